/*
 * Robolectric tests for the app-picker screen. Each test begins with two launcher apps, Mail and
 * Maps, and with usage access granted. Helpers build MainActivity from the launch intent or a
 * given one, and click grid cells. They read the selection back from the grid's AppsAdapter and
 * drain the main looper so posted work, such as dialogs, has run before asserting. The tests cover
 * the listing, selection, the confirmation dialog and saved lock state, and the detour through
 * usage-access settings. They also check where Back, the menu and a locked state lead.
 */
package uy.com.branovio.blockapp.main

import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.WindowManager
import android.widget.GridView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.adapters.AppsAdapter
import uy.com.branovio.blockapp.difficulty.DifficultyLevelActivity
import uy.com.branovio.blockapp.installLauncherApp
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.service.LockService
import uy.com.branovio.blockapp.unlock.UnlockActivity
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesManager(context)

    @Before
    fun installApps() {
        installLauncherApp("com.example.mail", "Mail")
        installLauncherApp("com.example.maps", "Maps")
        // Access is granted by default so that Lock reaches the confirmation; the usage-access
        // tests revoke it first.
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
    }

    private fun setUsageAccess(mode: Int) {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // The mode is set for this app's own uid and package, the pair a usage-access check asks
        // about. MODE_ALLOWED grants access; MODE_IGNORED and MODE_ERRORED don't.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)
    }

    /**
     * Defaults to the launcher intent, as a start from the device would. A test passes its own
     * intent to hand in extras or to replay a relaunch the activity requested.
     */
    private fun start(intent: Intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!) =
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun MainActivity.grid() = findViewById<GridView>(R.id.gridView)

    /**
     * Reads the adapter's model rather than the cells, so it also reports changes made through the
     * switches. Names come in grid order, e.g. [Mail, Maps].
     */
    private fun MainActivity.selected() = (grid().adapter as AppsAdapter).let { adapter ->
        (0 until adapter.count).map { adapter.getItem(it) }.filter { it.selectedForBlock }.map { it.name }
    }

    private fun MainActivity.click(vararg positions: Int) {
        // Positions are child indexes of the grid, so they work only for cells already laid out. 0
        // is Mail and 1 is Maps, matching the listing order checked below.
        positions.forEach { grid().getChildAt(it).performClick() }
        idle()
    }

    /**
     * Selects both cells and presses Lock. Idling before getLatestDialog lets the dialog the click
     * posted be shown first.
     */
    private fun MainActivity.openConfirmationOfMailAndMaps(): Dialog {
        click(0, 1)
        findViewById<View>(R.id.lockButton).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Selects Maps and presses Lock without usage access, which opens its settings screen. */
    private fun lockMapsWithoutUsageAccess(): MainActivity {
        // Access is revoked before start, so the screen sees no access from its very first check.
        setUsageAccess(AppOpsManager.MODE_IGNORED)
        val activity = start()
        activity.click(1)
        activity.findViewById<View>(R.id.lockButton).performClick()
        idle()
        // nextStartedActivity removes the intent it returns, so a later read in the same test sees
        // the following start, such as the relaunch.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        return activity
    }

    @Test
    fun startsFromTheLauncherAndListsInstalledAppsWithoutItself() {
        val activity = start()
        val adapter = activity.grid().adapter as AppsAdapter
        // The app's own launcher entry is left out, leaving only the two installed apps, in the
        // order Mail, Maps.
        assertEquals(listOf("Mail", "Maps"), (0 until adapter.count).map { adapter.getItem(it).name })
        // The cell at position 1 shows Maps, so grid order matches adapter order, which the click
        // positions rely on.
        assertEquals("Maps", activity.grid().getChildAt(1).findViewById<TextView>(R.id.appName).text)
    }

    @Test
    fun showsNoAppsInstalledWhenThereAreNone() {
        shadowOf(context.packageManager).deletePackage("com.example.mail")
        shadowOf(context.packageManager).deletePackage("com.example.maps")
        // A saved previous selection must not bring the switch back when nothing is installed; it
        // is hidden along with the picker.
        prefs.setPreviouslySelectedApps(listOf(App("Mail", "com.example.mail")))
        val activity = start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.noAppsInstalled).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.selectAppsGroup).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previouslySelectedAppsSwitch).visibility)
    }

    @Test
    fun cellsAndSelectAllToggleTheSelection() {
        val activity = start()
        activity.click(1)
        assertEquals(listOf("Maps"), activity.selected())
        // A selected icon is fully opaque and an unselected one is dimmed to 0.4.
        assertEquals(1f, activity.grid().getChildAt(1).findViewById<View>(R.id.appIcon).alpha)
        assertEquals(0.4f, activity.grid().getChildAt(0).findViewById<View>(R.id.appIcon).alpha)
        activity.click(1)
        assertEquals(emptyList<String>(), activity.selected())

        val selectAll = activity.findViewById<SwitchCompat>(R.id.switchButton)
        // Setting isChecked fires the switch's listener just as a tap would, so the selection
        // changes without a click.
        selectAll.isChecked = true
        assertEquals(listOf("Mail", "Maps"), activity.selected())
        selectAll.isChecked = false
        assertEquals(emptyList<String>(), activity.selected())
    }

    @Test
    fun previousSelectionSwitchSelectsTheSavedAppsThatAreInstalled() {
        // Gone isn't installed, so turning the switch on selects only Maps; saved apps are matched
        // against the installed list.
        prefs.setPreviouslySelectedApps(listOf(App("Maps", "com.example.maps"), App("Gone", "com.example.gone")))
        val activity = start()
        val previous = activity.findViewById<SwitchCompat>(R.id.previouslySelectedAppsSwitch)
        assertEquals(View.VISIBLE, previous.visibility)
        previous.isChecked = true
        assertEquals(listOf("Maps"), activity.selected())
        previous.isChecked = false
        assertEquals(emptyList<String>(), activity.selected())
    }

    @Test
    fun lockWithNothingSelectedShowsAToastAndStaysTouchable() {
        val activity = start()
        activity.findViewById<View>(R.id.lockButton).performClick()
        assertEquals("No app has been selected", ShadowToast.getTextOfLatestToast())
        // The window flags masked with FLAG_NOT_TOUCHABLE must be zero, so after an empty Lock the
        // screen still takes touches.
        assertEquals(0, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun cancelDismissesTheConfirmationAndSavesNothing() {
        val dialog = start().openConfirmationOfMailAndMaps()
        // The count in the message follows the selection, here 2 for Mail and Maps.
        assertEquals("2 apps will be blocked until you answer three sums. Continue?",
                dialog.findViewById<TextView>(R.id.question).text)
        dialog.findViewById<View>(R.id.leftButton).performClick()
        idle()
        assertFalse(dialog.isShowing)
        assertFalse(prefs.getLocked())
        // getLockedApps gives null, not an empty list, when nothing was saved.
        assertEquals(null, prefs.getLockedApps())
    }

    @Test
    fun acceptLocksTheSelectedAppsAndStartsTheLockService() {
        val activity = start()
        // There is no idle after accept, so saving, the toast, the events and the service start
        // must all happen within the click.
        activity.openConfirmationOfMailAndMaps().findViewById<View>(R.id.rightButton).performClick()

        assertTrue(prefs.getLocked())
        assertEquals(listOf("com.example.mail", "com.example.maps"), prefs.getLockedApps()!!.map { it.packageName })
        assertEquals(prefs.getLockedApps(), prefs.getPreviouslySelectedApps())
        assertEquals("Apps are blocked", ShadowToast.getTextOfLatestToast())
        // Events are read back from the log under the FirebaseAnalytics tag: one blocked_app line
        // per locked package, in selection order.
        assertEquals(listOf("blocked_app app=com.example.mail", "blocked_app app=com.example.maps"),
                ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg })
        assertTrue(activity.isFinishing)
        // The service start is recorded on the activity that requested it.
        assertEquals(LockService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
    }

    @Test
    fun missingUsageAccessOpensItsSettingsAndReturnsWithTheSelectionOnceGranted() {
        val activity = lockMapsWithoutUsageAccess()
        assertEquals("Allow BlockApp usage access to block apps", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)

        // Access is granted before the relaunch is replayed, as when the user comes back from
        // settings having allowed it.
        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        val relaunch = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // The relaunch intent carries the selection, so a new activity built from it starts with
        // Maps already selected.
        assertEquals(listOf("Maps"), start(relaunch).selected())
    }

    @Test
    fun usageAccessChangeOffTheMainThreadWithoutGrantOpensItsSettingsAgain() {
        val activity = lockMapsWithoutUsageAccess()

        // The system reports op changes on a binder thread.
        CompletableFuture.runAsync { setUsageAccess(AppOpsManager.MODE_ERRORED) }.get()
        // The change is made on a pool thread; idling the main looper runs whatever the screen
        // posted in response. MODE_ERRORED is still no grant, so settings open again.
        idle()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun selectionHandedOnMatchesByPackageOnly() {
        val intent = Intent(context, MainActivity::class.java)
                .putExtra("apps_to_block", """[{"name":"Renamed","packageName":"com.example.mail"}]""")
        assertEquals(listOf("Mail"), start(intent).selected())
    }

    @Test
    fun menuOpensTheDifficultyLevelAndBackGoesHome() {
        val activity = start()
        // Clicking the set_difficulty menu item starts DifficultyLevelActivity.
        shadowOf(activity).clickMenuItem(R.id.set_difficulty)
        assertEquals(DifficultyLevelActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Back doesn't return to an earlier screen; it starts the home screen and finishes.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startWhileLockedGoesToUnlock() {
        // With the locked flag saved before start, the screen forwards to UnlockActivity and
        // closes.
        prefs.setLocked(true)
        val activity = start()
        assertEquals(UnlockActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
