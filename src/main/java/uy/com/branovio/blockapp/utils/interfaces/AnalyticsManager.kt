/*
 * Declares one analytics call that reports a list of blocked apps, given as strings.
 */
package uy.com.branovio.blockapp.utils.interfaces

interface AnalyticsManager {
  fun logAppsBlocked(apps: ArrayList<String>)
}
