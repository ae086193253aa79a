// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a load is reported later on
// the main thread, after which the ad is loaded; showing a loaded ad closes it at once.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context) {

    var adUnitId: String = ""
    var adListener: AdListener = object : AdListener() {}
    var isLoaded = false
        private set

    fun loadAd(adRequest: AdRequest) {
        // The load always succeeds and calls no listener method, unlike the SDK's network load.
        Handler(Looper.getMainLooper()).post { isLoaded = true }
    }

    fun show() {
        if (isLoaded) {
            isLoaded = false
            adListener.onAdClosed()
        }
    }
}
