/*
 * Loads a banner into the given AdView and hides the view, freeing its layout space, when the ad
 * fails to load.
 */
package uy.com.branovio.blockapp.utils

import android.view.View

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

fun loadBannerAd(adView: AdView) {
    adView.loadAd(AdRequest.Builder().build())
    adView.adListener = object : AdListener() {
        override fun onAdFailedToLoad(errorCode: Int) {
            adView.visibility = View.GONE
        }
    }
}
