/*
 * Robolectric tests for the blocking service and the package-replaced receiver. Helpers record a
 * usage entry with a last-used time, which is how the tests choose the app in front. Other helpers
 * deliver PACKAGE_REPLACED to each matching manifest receiver and move the main looper's clock.
 * The tests check that a locked app in front is sent home and that a second start adds no second
 * poll. They also check that an upgrade of this app leaves a flag, which clears the lock on the
 * next MainActivity start.
 */
package uy.com.branovio.blockapp.service

import android.app.Notification
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import uy.com.branovio.blockapp.installLauncherApp
import uy.com.branovio.blockapp.main.MainActivity
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LockServiceTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesManager(context)

    private fun use(packageName: String, lastTimeUsed: Long) {
        val usageStats = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // The entry spans from 0 to Long.MAX_VALUE so that any queried window contains it. The
        // tests treat the latest lastTimeUsed as the app in front, e.g. mail at 2000 over maps at
        // 1000.
        shadowOf(usageStats).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setLastTimeUsed(lastTimeUsed).build())
    }

    private fun broadcastPackageReplaced(packageName: String) {
        val intent = Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:$packageName"))
        // Robolectric registers manifest receivers by action only, so the package manager resolves
        // the manifest's whole filter, as the system does, and the broadcast goes to what it finds.
        context.packageManager.queryBroadcastReceivers(intent, 0).forEach {
            // Each receiver gets its own copy of the intent, keeping the action and data, with its
            // class set so delivery is explicit.
            context.sendBroadcast(Intent(intent).setClassName(context, it.activityInfo.name))
        }
        // Broadcasts are delivered on the main looper, so idling makes their effects visible
        // before the asserts.
        idleFor(0)
    }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun sendsHomeFromALockedAppInFrontUntilStopped() {
        installLauncherApp("com.example.mail", "Mail")
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail")))
        use("com.example.maps", 1000)
        // The command is started with flags 0 and start id 1.
        val service = Robolectric.buildService(LockService::class.java).create().startCommand(0, 1)
        val notification = shadowOf(service.get()).lastForegroundNotification
        assertEquals("Apps blocked", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Blocked apps: 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Maps is not locked and is the latest used, so the first poll starts nothing.
        idleFor(0)
        assertNull(shadowOf(context).nextStartedActivity)

        use("com.example.mail", 2000)
        // 200 ms lets at least one more poll run and see mail as the latest used.
        idleFor(200)
        val home = shadowOf(context).nextStartedActivity
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        // The flags must be exactly NEW_TASK, which starting an activity from a non-activity
        // context requires.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        assertEquals("Mail is blocked", ShadowToast.getTextOfLatestToast())

        service.destroy()
        // After destroy, a full second passes on the clock with no further home start, so polling
        // has ended.
        idleFor(1000)
        assertNull(shadowOf(context).nextStartedActivity)
    }

    @Test
    fun aSecondStartKeepsOnePollingLoop() {
        installLauncherApp("com.example.mail", "Mail")
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail")))
        use("com.example.mail", 1000)
        // Two commands reach the same service, with start ids 1 and 2.
        Robolectric.buildService(LockService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        // Drops any starts made so far, so the count covers only the next 200 ms; two polling
        // loops would send home twice.
        shadowOf(context).clearNextStartedActivities()
        idleFor(200)
        // generateSequence keeps taking started activities until none is left, so count is the
        // number started.
        assertEquals(1, generateSequence { shadowOf(context).nextStartedActivity }.count())
    }

    @Test
    fun upgradeOfThisAppClearsTheLockOnTheNextStart() {
        prefs.setLocked(true)
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail")))
        broadcastPackageReplaced("com.example.mail")
        // A replaced package other than this app leaves the flag unset.
        assertFalse(prefs.getJustUpgraded())
        broadcastPackageReplaced(context.packageName)
        assertTrue(prefs.getJustUpgraded())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity stays open despite the saved lock, because the upgrade flag clears the
        // lock, the locked apps and itself first.
        assertFalse(main.isFinishing)
        assertFalse(prefs.getLocked())
        assertNull(prefs.getLockedApps())
        assertFalse(prefs.getJustUpgraded())
    }
}
