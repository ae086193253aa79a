/*
 * Drives the app-selection screen. On construction it either sends the user to unlock or loads the
 * installed apps into the view. Each handler then keeps listOfSelectedApps in step with the
 * adapter's highlighting. Locking saves the selection to shared preferences, starts the lock
 * service and logs package names. apps is only assigned in init when view is non-null, and the
 * handlers that read it depend on that; onDestroy nulls view and adapter so later calls skip them.
 */
package uy.com.branovio.blockapp.main

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.utils.PermissionManager
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.interfaces.AnalyticsManager

@SuppressLint("NewApi")
class MainPresenter(
    var view: MainContract.View?,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val permissionManager: PermissionManager?,
    interactor: MainContract.Interactor,
    private var adapter: MainContract.View.Adapter?,
    private val analyticsManager: AnalyticsManager
) : MainContract.Presenter {
    var listOfSelectedApps = ArrayList<App>()
    lateinit var apps: List<App>

    init {
        // A pending upgrade overrides the lock: the user goes to unlock only when locked and not
        // just upgraded.
        if (!sharedPreferencesManager.getJustUpgraded() && sharedPreferencesManager.getLocked())
            view?.goToUnlock()
        else {
            // After an upgrade the flag is reset and the stored lock state is cleared, so old
            // locks do not carry over.
            if (sharedPreferencesManager.getJustUpgraded()) {
                sharedPreferencesManager.setJustUpgraded(false)
                sharedPreferencesManager.clearLockedAndLockedApps()
            }

            if (view != null) {
                apps = interactor.getInstalledApps()
                if (apps.isNotEmpty())
                    view?.loadInstalledApps(apps)
                else
                    view?.showNoAppsInstalled()
            }
        }
    }

    override fun onSelectApps(appsStr: String) {
        // appsStr must be a JSON array of App. Only packageName is compared, and break stops at
        // the first match for each installed app.
        val appsGson = Gson().fromJson<List<App>>(appsStr, object : TypeToken<List<App>>() {}.type)
        for (i in apps.indices)
            for (appGson in appsGson)
                if (apps[i].packageName == appGson.packageName) {
                    adapter?.setHighlighted(i, true)
                    if (!listOfSelectedApps.contains(apps[i]))
                        listOfSelectedApps.add(apps[i])
                    break
                }
    }

    override fun onLockClicked() {
        //If there are no selected apps, notify the user
        if (listOfSelectedApps.isEmpty()) {
            view?.showNoAppsHaveBeenSelected()
        } else {
            //Check if usage permission is granted
            if (permissionManager != null && !permissionManager.hasUsagePermission())
                view?.goToSetPermission(listOfSelectedApps)
            else
                view?.showConfirmationDialog(listOfSelectedApps) //Show confirmation dialog to lock
        }
    }

    override fun onLockAccepted() {
        // The same selection is stored as the locked apps and as the previous selection that
        // onPreviouslySelectedAppsChecked reads back.
        sharedPreferencesManager.setLocked(true)
        sharedPreferencesManager.setLockedApps(listOfSelectedApps)
        sharedPreferencesManager.setPreviouslySelectedApps(listOfSelectedApps)

        view?.showAppsAreLocked()
        view?.finishActivity()
        view?.startLockService()

        val blockedNamesList = ArrayList<String>()
        for (app in listOfSelectedApps)
            blockedNamesList.add(app.packageName)

        analyticsManager.logAppsBlocked(blockedNamesList)
    }

    override fun onItemClicked(position: Int, app: App) {
        var removed = false
        // Matching is by packageName: a hit removes and unhighlights the app; otherwise the app is
        // added and highlighted.
        for (i in listOfSelectedApps.indices)
            if (listOfSelectedApps[i].packageName == app.packageName) {
                listOfSelectedApps.removeAt(i)
                adapter?.setHighlighted(position, false)
                removed = true
                break
            }

        if (!removed) {
            listOfSelectedApps.add(app)
            adapter?.setHighlighted(position, true)
        }
    }

    override fun onSelectAll() {
        // Apps already flagged selectedForBlock are not re-highlighted, yet every app not already
        // in the list is added.
        for (i in 0 until apps.size)
            if (!apps[i].selectedForBlock)
                adapter?.setHighlighted(i, true)

        val toAdd: MutableList<App> = apps.filter { !listOfSelectedApps.contains(it) }.toMutableList()
        for (app in toAdd)
            listOfSelectedApps.add(app)
    }

    override fun onUnselectAll() {
        // Only apps flagged selectedForBlock are unhighlighted, but the whole selection is
        // cleared.
        for (i in apps.size - 1 downTo 0)
            if (apps[i].selectedForBlock)
                adapter?.setHighlighted(i, false)
        listOfSelectedApps.clear()
    }

    override fun onPreviouslySelectedAppsChecked() {
        val prevSelected = sharedPreferencesManager.getPreviouslySelectedApps()
        for (i in apps.indices)
            // prevSelected!! throws if preferences return no previous selection.
            for (prevBlockedApp in prevSelected!!)
                if (apps[i].packageName == prevBlockedApp.packageName) {
                    adapter?.setHighlighted(i, true)
                    if (!listOfSelectedApps.contains(apps[i]))
                        listOfSelectedApps.add(apps[i])
                    break
                }
    }

    override fun onPreviouslySelectedAppsUnchecked() {

        val prevSelected = sharedPreferencesManager.getPreviouslySelectedApps()
        for (i in apps.indices)
            for (prevBlockedApp in prevSelected!!)
                if (apps[i].packageName == prevBlockedApp.packageName) {
                    adapter?.setHighlighted(i, false)
                    // Matching uses packageName, but removal relies on App equality, so an app is
                    // removed only if an equal instance is in the list.
                    if (listOfSelectedApps.contains(apps[i]))
                        listOfSelectedApps.remove(apps[i])
                    break
                }
    }

    override fun onDestroy() {
        // Dropping these references lets the view and adapter be released after the screen is
        // destroyed.
        this.view = null
        this.adapter = null
    }
}
