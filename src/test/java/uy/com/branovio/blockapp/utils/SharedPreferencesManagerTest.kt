/*
 * Runs SharedPreferencesManager on a Robolectric application context to check two read-back rules:
 * a stored difficulty value outside the Level set reads as MEDIUM, and clearing removes both the
 * lock flag and the locked-app list.
 */
package uy.com.branovio.blockapp.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.models.App

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = SharedPreferencesManager(context)

    @Test
    fun anUnknownStoredLevelReadsAsMedium() {
        prefs.setLevel(Level.HARD)
        // Bypasses setLevel to store 7 under difficultyLevel in lock_app, where the manager is
        // expected to keep it; commit writes at once, so the next getLevel sees 7.
        context.getSharedPreferences("lock_app", Context.MODE_PRIVATE).edit().putInt("difficultyLevel", 7).commit()
        assertEquals(Level.MEDIUM, prefs.getLevel())
    }

    @Test
    fun clearingLeavesNoLockAndANullList() {
        prefs.setLocked(true)
        prefs.setLockedApps(listOf(App("Mail", "com.example.mail")))
        prefs.clearLockedAndLockedApps()
        assertFalse(prefs.getLocked())
        assertNull(prefs.getLockedApps())
    }
}
