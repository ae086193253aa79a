/*
 * Records in shared preferences that the app was just upgraded, but only when the broadcast's data
 * string contains this app's own package name.
 */
package uy.com.branovio.blockapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import uy.com.branovio.blockapp.utils.SharedPreferencesManager

class UpgradeReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.dataString.contains(context.packageName)) {
            val sharedPreferences = SharedPreferencesManager(context)
            sharedPreferences.setJustUpgraded(true)
        }
    }
}
