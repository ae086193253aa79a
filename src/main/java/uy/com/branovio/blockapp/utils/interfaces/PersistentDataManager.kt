package uy.com.branovio.blockapp.utils.interfaces

import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.models.App

interface PersistentDataManager {
  /**
   * Nullable, so null stays distinct from an empty list; callers must handle both.
   */
  var lockedApps: List<App>?

  var previouslySelectedApps: List<App>?

  var locked: Boolean

  var justUpgraded: Boolean

  var level: Level

  fun setLockedToDefaultValue()

  fun setLockedAppsToDefaultValue()

  fun clearLockedAndLockedApps()
}
