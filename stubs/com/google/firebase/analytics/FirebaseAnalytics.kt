// Stand-in for Firebase Analytics (not served here): each event is recorded in the device log under
// the tag FirebaseAnalytics, with its name and its parameters.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    fun logEvent(name: String, params: Bundle) {
        // Any event name is logged as given, while the real SDK drops invalid names.
        Log.i("FirebaseAnalytics", name + " " + params.keySet().sorted().joinToString { "$it=${params.get(it)}" })
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context) = instance
    }
}
