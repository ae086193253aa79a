/*
 * Checks whether this app has usage-stats access and guides the user through granting it.
 * handleUsagePermission posts a runnable that registers an app-ops watcher, opens the usage-access
 * settings and finishes the caller. When the op changes and access is allowed, the watcher
 * restarts the caller's activity class with the apps as JSON. Otherwise it swaps itself for a
 * fresh runnable. alreadyCalledMain is shared across those re-posts and keeps the restart to one
 * per instance.
 */
package uy.com.branovio.blockapp.utils

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v7.app.AppCompatActivity

import com.google.gson.Gson

import uy.com.branovio.blockapp.constants.APPS_TO_BLOCK
import uy.com.branovio.blockapp.models.App

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PermissionManager(val context: Context) {

    private val appOps: AppOpsManager = context
            .getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

    /**
     * Once set, later grant callbacks on this instance only stop watching and return.
     */
    private var alreadyCalledMain = false

    fun hasUsagePermission(): Boolean {
        val mode = appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                context.packageName
        )

        // Every mode other than MODE_ALLOWED, including MODE_DEFAULT, counts as not granted.
        return mode == AppOpsManager.MODE_ALLOWED
    }

    fun handleUsagePermission(activity: AppCompatActivity?, apps: List<App>) {
        // A Handler built without arguments uses the calling thread's Looper, so this must be
        // called from a thread that has one, such as the main thread.
        Handler().post(getRunnable(appOps, activity, apps))
    }

    private fun getRunnable(appOps: AppOpsManager, activity: AppCompatActivity?, apps: List<App>): Runnable = Runnable {
        appOps.startWatchingMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                context.applicationContext.packageName,
                object : AppOpsManager.OnOpChangedListener {
                    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                    override fun onOpChanged(op: String, packageName: String) {
                        if (hasUsagePermission()) {
                            appOps.stopWatchingMode(this)
                            if (alreadyCalledMain) return

                            // The relaunched activity is the caller's own class, so activity must
                            // be non-null here or !! throws. NEW_TASK is needed to start it from
                            // this context, and CLEAR_TASK drops the old stack.
                            val intent = Intent(context, activity!!::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK

                            // The list travels as a Gson JSON string under APPS_TO_BLOCK, so the
                            // relaunched activity reads it from that extra.
                            val json = Gson().toJson(apps)
                            intent.putExtra(APPS_TO_BLOCK, json)

                            context.startActivity(intent)
                            alreadyCalledMain = true
                        } else {
                            // While access is still missing, this watcher is replaced: the runnable
                            // is queued again on the main thread, as this callback runs on a binder
                            // thread. It registers a new watcher and reopens the settings screen.
                            appOps.stopWatchingMode(this)
                            Handler(Looper.getMainLooper()).post(getRunnable(appOps, activity, apps))
                        }
                    }
                })

        // Runs on every pass of the runnable, so each re-post from the watcher opens the settings
        // screen again.
        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)

        // The caller is finished right away; the watcher, not this activity, carries the flow on
        // after the user returns from settings.
        activity?.finish()
    }

}
