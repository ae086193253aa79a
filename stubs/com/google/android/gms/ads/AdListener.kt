// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the callbacks the app overrides.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdClosed() {}
}
