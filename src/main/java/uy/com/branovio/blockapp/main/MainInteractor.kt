/*
 * Returns the installed-app list straight from an AppInfoManager, without filtering or caching it.
 */
package uy.com.branovio.blockapp.main

import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.utils.AppInfoManager

class MainInteractor(private val appInfoManager: AppInfoManager): MainContract.Interactor {

    override fun getInstalledApps(): List<App> {
        return appInfoManager.listOfInstalledApps
    }
}
