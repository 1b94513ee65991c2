/*
 * Performs the network step of an HTTP call on an already open exchange. It writes the request
 * headers, may wait for a reply to a 100-continue request, then writes the body and finishes the
 * request. After that it reads the response headers and wraps the response stream as the body.
 * Each I/O step that can fail reports to the event listener and to exchange.trackFailure before
 * rethrowing. Listener events come in order: request headers, response headers, then body start,
 * and responseHeadersStart fires once on every path.
 */
package com.lorretec.device

import java.io.IOException
import java.net.ProtocolException
import okhttp3.Response
import okhttp3.internal.EMPTY_RESPONSE
import okhttp3.internal.http.HttpMethod
import okhttp3.internal.http.RealResponseBody
import okio.buffer

class CallServerInterceptor(private val forWebSocket: Boolean) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The chain must be a RealInterceptorChain with an exchange already attached; otherwise
        // the cast or the !! throws.
        val realChain = chain as RealInterceptorChain
        val exchange = realChain.exchange!!
        val request = realChain.request
        val requestBody = request.body
        // Taken before the headers are written, and stamped on every response built below,
        // including the one that replaces a 100.
        val sentRequestMillis = System.currentTimeMillis()

        try {
            exchange.eventListener.requestHeadersStart(exchange.call)
            exchange.codec.writeRequestHeaders(request)
            exchange.eventListener.requestHeadersEnd(exchange.call, request)
        } catch (e: IOException) {
            exchange.eventListener.requestFailed(exchange.call, e)
            exchange.trackFailure(e)
            throw e
        }

        // Cleared once the 100-continue path has fired responseHeadersStart, so that event does
        // not fire a second time further down.
        var invokeStartEvent = true
        var responseBuilder: Response.Builder? = null
        if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
            if ("100-continue".equals(request.headers["Expect"], ignoreCase = true)) {
                try {
                    exchange.codec.flushRequest()
                } catch (e: IOException) {
                    exchange.eventListener.requestFailed(exchange.call, e)
                    exchange.trackFailure(e)
                    throw e
                }

                exchange.eventListener.responseHeadersStart(exchange.call)
                // A null builder lets the body be sent. A non-null one means a final response
                // arrived first, and the body is skipped.
                responseBuilder = exchange.readResponseHeaders(true)
                invokeStartEvent = false
            }
            if (responseBuilder == null) {
                // A duplex body is flushed and its stream left open, so it can keep writing while
                // the response is read. A plain body is closed right after writeTo.
                if (requestBody.isDuplex()) {
                    try {
                        exchange.codec.flushRequest()
                    } catch (e: IOException) {
                        exchange.eventListener.requestFailed(exchange.call, e)
                        exchange.trackFailure(e)
                        throw e
                    }

                    val bufferedRequestBody = exchange.createRequestBody(request, true).buffer()
                    requestBody.writeTo(bufferedRequestBody)
                } else {
                    val bufferedRequestBody = exchange.createRequestBody(request, false).buffer()
                    requestBody.writeTo(bufferedRequestBody)
                    bufferedRequestBody.close()
                }
            } else {
                // The declared body was never sent, so the request side is marked done. A
                // connection without HTTP/2 then takes no new exchanges.
                exchange.transmitter.exchangeMessageDone(exchange, true, false, null)
                if (exchange.connection()!!.http2Connection == null) {
                    exchange.codec.connection()!!.noNewExchanges()
                }
            }
        } else {
            exchange.transmitter.exchangeMessageDone(exchange, true, false, null)
        }

        // Duplex requests are not finished here because their body stream is still open.
        if (requestBody == null || !requestBody.isDuplex()) {
            try {
                exchange.codec.finishRequest()
            } catch (e: IOException) {
                exchange.eventListener.requestFailed(exchange.call, e)
                exchange.trackFailure(e)
                throw e
            }
        }

        if (invokeStartEvent) {
            exchange.eventListener.responseHeadersStart(exchange.call)
        }
        if (responseBuilder == null) {
            responseBuilder = exchange.readResponseHeaders(false)
        }
        var response = responseBuilder!!
            .request(request)
            .protocol(exchange.connection()!!.protocol)
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
        var code = response.code
        // A 100 status read here is interim, so the next header read replaces both the response
        // and its code.
        if (code == 100) {
            response = exchange.readResponseHeaders(false)!!
                .request(request)
                .protocol(exchange.connection()!!.protocol)
                .sentRequestAtMillis(sentRequestMillis)
                .receivedResponseAtMillis(System.currentTimeMillis())
                .build()
            code = response.code
        }

        exchange.eventListener.responseHeadersEnd(exchange.call, response)
        // A WebSocket upgrade answered with 101 gets an empty body, so the connection stream is
        // not consumed as a response body.
        response = if (forWebSocket && code == 101) {
            response.newBuilder().body(EMPTY_RESPONSE).build()
        } else {
            try {
                exchange.eventListener.responseBodyStart(exchange.call)
                val contentType = response.header("Content-Type")
                val contentLength = exchange.codec.reportedContentLength(response)
                val source = exchange.codec.openResponseBodySource(response)
                val rawSource = exchange.ResponseBodySource(source, contentLength)
                val body = RealResponseBody(contentType, contentLength, rawSource.buffer())
                response.newBuilder().body(body).build()
            } catch (e: IOException) {
                exchange.eventListener.responseFailed(exchange.call, e)
                exchange.trackFailure(e)
                throw e
            }
        }

        // Connection: close on either the request or the response stops this connection from
        // carrying further exchanges.
        if ("close".equals(response.request.headers["Connection"], ignoreCase = true) ||
            "close".equals(response.header("Connection"), ignoreCase = true)) {
            exchange.codec.connection()!!.noNewExchanges()
        }
        // 204 and 205 carry no content. A reported length of 12 throws, while 0, or -1 for an
        // unknown length or a null body, passes.
        if ((code == 204 || code == 205) && (response.body?.contentLength() ?: -1L) > 0L) {
            throw ProtocolException("HTTP $code had non-zero Content-Length: ${response.body?.contentLength()}")
        }
        return response
    }
}
