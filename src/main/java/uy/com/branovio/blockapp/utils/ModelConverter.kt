package uy.com.branovio.blockapp.utils

import android.content.Context
import android.content.pm.ResolveInfo

import uy.com.branovio.blockapp.models.App

/**
 * The label comes from the owning application, not the activity. Every new App starts not
 * selected for blocking.
 */
fun convertToApp(context: Context, resolveInfo: ResolveInfo): App {
    val appName = resolveInfo.activityInfo.applicationInfo
            .loadLabel(context.packageManager).toString()
    val packageName = resolveInfo.activityInfo.packageName
    return App(appName, packageName, selectedForBlock = false)
}
