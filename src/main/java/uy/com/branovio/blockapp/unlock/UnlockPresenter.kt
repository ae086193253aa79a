/*
 * Drives the unlock screen from the stored locked-app list. With no list, it clears the locked
 * state and returns to the main screen; otherwise it shows the list. On unlock, it shows the
 * interstitial only when the ad is ready and enough apps are locked.
 */
package uy.com.branovio.blockapp.unlock

import uy.com.branovio.blockapp.utils.interfaces.PersistentDataManager

class UnlockPresenter(
        internal var view: UnlockContract.View?,
        private val persistentDataManager: PersistentDataManager
) : UnlockContract.Presenter {

    private val maxLockedWithoutAds = 1

    override fun onStart() {
        if (persistentDataManager.getLockedApps() == null) {
            persistentDataManager.setLocked(false)
            persistentDataManager.setLockedApps(null)
            view?.goToMainView()
        } else {
            view?.setAppsInformation(persistentDataManager.getLockedApps()!!)
        }
    }

    override fun onInterstitialAdClosed() {
        view?.goToQuestionView()
    }

    override fun onUnlockClicked(isInterstitialAdLoaded: Boolean) {
        val lockedApps = persistentDataManager.getLockedApps()
        val lockedCount = lockedApps?.size ?: 0

        // With maxLockedWithoutAds = 1, a loaded ad and 2 locked apps show the ad, and the
        // question screen follows when it closes. With 1 app, 0 apps or no loaded ad, the user
        // goes straight to the question screen.
        if (isInterstitialAdLoaded && lockedCount > maxLockedWithoutAds) {
            view?.showInterstitialAd()
        } else {
            view?.goToQuestionView()
        }
    }

    override fun onDestroy() {
        view = null
    }

}
