// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): starting it does nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, applicationId: String) {}
}
