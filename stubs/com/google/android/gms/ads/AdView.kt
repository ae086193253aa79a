// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner whose load gives a
// blank ad, so the view shows nothing and never fails.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var adListener: AdListener = object : AdListener() {}

    /**
     * No request is sent and no callback ever fires.
     */
    fun loadAd(adRequest: AdRequest) {}
}
