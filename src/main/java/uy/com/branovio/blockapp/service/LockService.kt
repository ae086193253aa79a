/*
 * Runs as a foreground service that checks the foreground app every 200 ms. If that package is in
 * the stored locked-app list, it sends the user to the home screen and shows a toast. onCreate
 * posts the ongoing notification showing the locked-app count. onStartCommand starts a
 * self-reposting Runnable on a Handler, and onDestroy removes it. Foreground detection uses usage
 * stats on Lollipop and newer, and the running-task list before that.
 */
package uy.com.branovio.blockapp.service

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import java.util.TreeMap
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.utils.AppInfoManager
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.ToastManager
import uy.com.branovio.blockapp.utils.isLollipopVersionOrNewer
import uy.com.branovio.blockapp.utils.isOVersionOrNewer

class LockService : Service() {

    private lateinit var toastManager: ToastManager
    /**
     * The no-argument Handler binds to the looper of the constructing thread, which for a service
     * is the main thread, so each poll runs there.
     */
    private val handler = Handler()

    override fun onCreate() {
        super.onCreate()

        toastManager = ToastManager(this)
        // The count in the notification is read once, at creation. It is not updated when the
        // locked list changes later.
        val amountOfLockedApps = SharedPreferencesManager(this).getLockedApps()!!.size
        val notificationText = resources.getString(R.string.amount_of_blocked_apps, amountOfLockedApps)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val CHANNEL_ID = "blockappchannel"

        // Notification channels exist only from Android O. Before that, NotificationCompat ignores
        // the channel id passed to the builder.
        if (isOVersionOrNewer()) {
            val NOTIFICATION_NAME = "CHANNEL_NAME"
            val NOTIFICATION_DESCRIPTION = "CHANNEL_DESCRIPTION"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(CHANNEL_ID, NOTIFICATION_NAME, importance)
            notificationChannel.description = NOTIFICATION_DESCRIPTION
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_lock)
                .setContentTitle(resources.getString(R.string.apps_blocked))
                .setContentText(notificationText)
                .build()

        // startForeground requires a non-zero notification id. A foreground service is far less
        // likely to be killed, which keeps the polling alive.
        startForeground(1, notification)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // A repeated start replaces the running polling loop instead of adding another one.
        handler.removeCallbacksAndMessages(null)
        handler.post(runnable())

        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // pass a null intent, which this method does not use.
        return Service.START_STICKY
    }

    private fun runnable(): Runnable {
        return object : Runnable {

            override fun run() {

                processCurrentApp()

                // The same Runnable reposts itself, so polling continues until the handler's
                // callbacks are removed in onStartCommand or onDestroy.
                handler.postDelayed(this, 200)
            }
        }
    }

    private fun processCurrentApp() {

        if (isLollipopVersionOrNewer()) {
            processCurrentAppPostLollipop()
        }
        else {
            processCurrentAppPreLollipop()
        }
    }

    @SuppressLint("NewApi")
    private fun processCurrentAppPostLollipop() {

        val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager

        val time = System.currentTimeMillis()
        // Queries daily buckets that overlap the last 300000 ms (5 minutes). Without usage access
        // granted, the result is empty and nothing is checked.
        val appUsages = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - (1000*60*5), time)

        if (appUsages != null && appUsages.isNotEmpty()) {
            val mySortedMap = TreeMap<Long, UsageStats>()
            for (usageStats in appUsages) {
                // Entries are keyed by lastTimeUsed, and an equal timestamp overwrites the earlier
                // entry. The largest key is then taken as the current foreground package.
                mySortedMap[usageStats.lastTimeUsed] = usageStats
            }
            if (!mySortedMap.isEmpty()) {
                val packageName = mySortedMap[mySortedMap.lastKey()]!!.packageName
                processCurrentPkg(packageName)
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun processCurrentAppPreLollipop() {

        val activityManager = baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for only the top running task and treats the package of its top activity as the
        // foreground app.
        val cn = activityManager.getRunningTasks(1)[0].topActivity
        val packageName = cn.packageName

        processCurrentPkg(packageName)
    }

    private fun processCurrentPkg(packageName: String) {

        // The list is reread from shared preferences on every tick, so changes such as the quiz
        // clearing it apply on the next poll. A null list means nothing is blocked.
        val lockedApps = SharedPreferencesManager(applicationContext).getLockedApps()

        if (lockedApps != null) {

            val currentAppInfo = lockedApps.filter { it.packageName == packageName }

            if (!currentAppInfo.isEmpty()) {

                goToHomeScreen()

                val appName = AppInfoManager(applicationContext).getAppName(packageName)
                val text = resources.getString(R.string.app_is_blocked, appName)
                toastManager.showShortToast(text)
            }
        }
    }

    private fun goToHomeScreen() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-activity
        // context such as this service.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending poll so the loop does not keep running after the service is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
