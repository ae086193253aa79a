/*
 * Lists the device's launchable apps as App models, leaving out this app, and looks up an app's
 * label from its package name. The launcher query can return several activities from one package,
 * so neighbouring entries from the same package are collapsed into one before each is converted
 * with convertToApp.
 */
package uy.com.branovio.blockapp.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.utils.interfaces.AppInfoSource

class AppInfoManager(private val context: Context) : AppInfoSource {

    override val listOfInstalledApps: List<App>
        get() {
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            // Matches every activity that handles MAIN with the LAUNCHER category, meaning the
            // ones a home screen shows.
            val pkgAppList: List<ResolveInfo> = context.packageManager
                    .queryIntentActivities(mainIntent, PackageManager.GET_META_DATA)

            val uniqueApps: ArrayList<ResolveInfo> = arrayListOf()
            // An empty result returns early because the first entry is taken below before any
            // check; the own-package check applies to it at the end.
            if (pkgAppList.isEmpty()) {
                return emptyList()
            }
            uniqueApps.add(pkgAppList[0])

            val size = pkgAppList.size
            // Index of the last entry kept; duplicates are only checked against it
            var j = 0
            // Only neighbours are compared: packages a, a, b, a become a, b, a. Entries for this
            // app are skipped and never become the comparison target.
            for (i in 1 until size) {
                val packageName = pkgAppList[i].activityInfo.packageName
                if (packageName != uniqueApps[j].activityInfo.packageName
                        && packageName != context.packageName) {
                    uniqueApps.add(pkgAppList[i])
                    j++
                }
            }

            // The first entry bypassed the own-package check in the loop, so this filter removes
            // it when it belongs to this app.
            return uniqueApps.filter { it.activityInfo.packageName != context.packageName }.map {
                convertToApp(context, it)
            }
        }

    override fun getAppName(packageName: String): String {
        // getApplicationInfo throws NameNotFoundException for a package that is not installed, and
        // nothing here catches it.
        return context.packageManager.getApplicationLabel(
                context.packageManager.getApplicationInfo(
                        packageName, PackageManager.GET_META_DATA))
                .toString()
    }
}
