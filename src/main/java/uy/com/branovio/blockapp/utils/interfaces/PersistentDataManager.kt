/*
 * Declares getter and setter pairs for the locked and previously selected app lists, the locked
 * and just-upgraded flags and the level, plus three reset methods.
 */
package uy.com.branovio.blockapp.utils.interfaces

import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.models.App

interface PersistentDataManager {
  /**
   * Both app lists are nullable, so callers must handle a null result.
   */
  fun getLockedApps(): List<App>?
  fun setLockedApps(lockedApps: List<App>?)

  fun getPreviouslySelectedApps(): List<App>?
  fun setPreviouslySelectedApps(previouslySelectedApps: List<App>?)

  fun getLocked(): Boolean
  fun setLocked(locked: Boolean)

  fun getJustUpgraded(): Boolean
  fun setJustUpgraded(justUpgraded: Boolean)

  fun getLevel(): Level
  fun setLevel(level: Level)

  fun setLockedToDefaultValue()

  fun setLockedAppsToDefaultValue()

  fun clearLockedAndLockedApps()
}
