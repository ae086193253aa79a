/*
 * Logs one "blocked_app" Firebase Analytics event per app name, each carrying the name under the
 * "app" parameter. An empty list logs nothing.
 */
package uy.com.branovio.blockapp.utils

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import uy.com.branovio.blockapp.utils.interfaces.AnalyticsManager

class FirebaseAnalyticsManager(
        private val firebaseAnalytics: FirebaseAnalytics
) : AnalyticsManager {

    private val blockedApp = "blocked_app"
    private val app = "app"

    override fun logAppsBlocked(apps: ArrayList<String>) {
        apps.forEach { appName ->
            val bundle = Bundle()
            bundle.putString(app, appName)
            firebaseAnalytics.logEvent(blockedApp, bundle)
        }
    }

}
