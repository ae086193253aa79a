/*
 * A shared test helper that registers a package so a launcher query resolves it. Screens that list
 * launchable apps then show it under the given label.
 */
package uy.com.branovio.blockapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Installs a launcher app with the given label in the package manager. */
fun installLauncherApp(packageName: String, label: String) {
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply {
            this.packageName = packageName
            // A non-localized label is returned as the app's label without any resource lookup.
            nonLocalizedLabel = label
        }
    })
    // The activity is named after the package, e.g. com.example.mail.Main. The MAIN/LAUNCHER
    // filter added below is what lets a launcher query find it.
    val component = ComponentName(packageName, "$packageName.Main")
    packageManager.addActivityIfNotPresent(component)
    packageManager.addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
}
