package com.lorretec.device

// The HTTP client's own names for the okhttp3 4.12 types it uses.
typealias Response = okhttp3.Response
typealias Call = okhttp3.Call
typealias Callback = okhttp3.Callback
typealias EventListener = okhttp3.EventListener
typealias HttpMethod = okhttp3.internal.http.HttpMethod
typealias ResponseBodyWrapper = okhttp3.internal.http.RealResponseBody
