/*
 * Splits the unlock screen into a View that renders locked apps and navigates, and a Presenter
 * that receives lifecycle and click events and picks the View call.
 */
package uy.com.branovio.blockapp.unlock

import uy.com.branovio.blockapp.models.App

interface UnlockContract {

    interface View {
        fun setAppsInformation(apps: List<App>)

        fun showInterstitialAd()

        fun goToMainView()

        fun goToQuestionView()
    }

    interface Presenter {
        fun onStart()

        fun onInterstitialAdClosed()

        fun onUnlockClicked(isInterstitialAdLoaded: Boolean)

        fun onDestroy()
    }

}
