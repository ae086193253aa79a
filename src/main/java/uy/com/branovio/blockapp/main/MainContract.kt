/*
 * Sets out the roles on the main screen. The activity implements View, and the presenter calls
 * back through it. The Presenter receives the user's actions, and an Interactor supplies the
 * installed apps. The nested Adapter lets the presenter switch a grid cell's selection highlight
 * on or off by position.
 */
package uy.com.branovio.blockapp.main

import uy.com.branovio.blockapp.models.App

interface MainContract {

    interface View {

        fun finishActivity()
        fun startLockService()
        fun loadInstalledApps(apps: List<App>)
        fun showNoAppsInstalled()
        fun onItemClicked(position: Int, app: App)
        fun showNoAppsHaveBeenSelected()
        fun showConfirmationDialog(apps: ArrayList<App>)
        fun goToUnlock()
        fun goToSetPermission(apps: List<App>)
        fun onAcceptLock(apps: List<App>)
        fun showAppsAreLocked()

        interface Adapter {
            fun setHighlighted(position: Int, selectedForBlock: Boolean)
            fun onDestroy()
        }
    }

    interface Presenter {

        fun onSelectApps(appsStr: String)
        fun onItemClicked(position: Int, app: App)
        fun onLockClicked()
        fun onSelectAll()
        fun onUnselectAll()
        fun onPreviouslySelectedAppsChecked()
        fun onPreviouslySelectedAppsUnchecked()
        fun onLockAccepted()
        fun onDestroy()
    }

    interface Interactor {

        fun getInstalledApps(): List<App>

    }
}
