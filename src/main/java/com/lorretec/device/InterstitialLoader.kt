/*
 * Tracks one interstitial ad per loader: pendingRequest is set while a request runs, the listener
 * clears it on either answer and keeps the ad only on success.
 */
package com.lorretec.device

import android.app.Activity

/** Holds the home screen's interstitial ad and its request while it loads. */
class InterstitialLoader(val activity: Activity) {
    var loadedAd: InterstitialAd? = null
    var pendingRequest: InterstitialRequest? = null

    companion object {
        var instance: InterstitialLoader? = null
    }
}

/** Receives the ad SDK's answer to a request of [loader]. */
class InterstitialListener(private val loader: InterstitialLoader) : InterstitialAdListener {
    override fun onAdLoaded(ad: InterstitialAd) {
        loader.loadedAd = ad
        loader.pendingRequest = null
    }

    override fun onAdFailed(error: ErrorResult) {
        loader.pendingRequest = null
    }
}
