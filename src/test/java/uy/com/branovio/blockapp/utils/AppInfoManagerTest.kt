/*
 * Checks how AppInfoManager builds the installed-app list from launcher resolve entries. The
 * entries are added straight to the shadow package manager, which lets the test set their order
 * and repeats, unlike installLauncherApp.
 */
package uy.com.branovio.blockapp.utils

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppInfoManagerTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds a resolve entry like one a launcher query returns: an activity named packageName.Main
     * with a non-localized label.
     */
    private fun launcherEntry(packageName: String, label: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply {
            this.packageName = packageName
            name = "$packageName.Main"
            applicationInfo = ApplicationInfo().apply {
                this.packageName = packageName
                nonLocalizedLabel = label
            }
        }
    }

    @Test
    fun skipsAdjacentEntriesOfOnePackageAndThisAppEvenWhenFirst() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // This app comes first and Mail appears twice in a row. The expected Mail, Maps shows this
        // app dropped and the adjacent Mail repeat collapsed to one.
        listOf(launcherEntry(context.packageName, "BlockApp"), launcherEntry("com.example.mail", "Mail"),
                launcherEntry("com.example.mail", "Mail"), launcherEntry("com.example.maps", "Maps"))
                .forEach { shadowOf(context.packageManager).addResolveInfoForIntent(launcher, it) }

        assertEquals(listOf("Mail", "Maps"), AppInfoManager(context).listOfInstalledApps.map { it.name })
    }
}
