// Stand-in for the ad SDK, which is not rebuilt: requests answer at once with a plain ad, and view
// controllers hand their errors to a listener.
package com.lorretec.device

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

class ErrorResult(val code: Int, val message: String)

class ViewParams(val vendor: String)

abstract class ViewController(val params: ViewParams) {
    var errorListener: ((type: Int, error: ErrorResult) -> Unit)? = null

    abstract fun attachView(context: Context, viewGroup: ViewGroup)

    abstract fun release()

    fun reportError(type: Int, error: ErrorResult) {
        errorListener?.invoke(type, error)
    }
}

class InterstitialAd(val placement: String) {
    var isConsumed = false

    fun release() {}
}

interface InterstitialAdListener {
    fun onAdLoaded(ad: InterstitialAd)
    fun onAdFailed(error: ErrorResult)
}

class InterstitialRequest(private val placement: String) {
    fun load(activity: Activity, listener: InterstitialAdListener) {
        listener.onAdLoaded(InterstitialAd(placement))
    }
}
