/*
 * Compares the device's API level with Lollipop or O; a device at exactly that level counts as
 * newer.
 */
package uy.com.branovio.blockapp.utils

import android.os.Build

fun isLollipopVersionOrNewer() = isXVersionOrNewer(Build.VERSION_CODES.LOLLIPOP)

fun isOVersionOrNewer() = isXVersionOrNewer(Build.VERSION_CODES.O)

private fun isXVersionOrNewer(versionCode: Int) = Build.VERSION.SDK_INT >= versionCode
