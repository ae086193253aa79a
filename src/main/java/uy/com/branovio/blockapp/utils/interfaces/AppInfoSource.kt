/*
 * Declares a source of the installed apps and of an app's name, looked up by package name.
 */
package uy.com.branovio.blockapp.utils.interfaces

import uy.com.branovio.blockapp.models.App

interface AppInfoSource {
  val listOfInstalledApps: List<App>

  fun getAppName(packageName: String): String
}
