/*
 * Stores the app's lock settings in one private SharedPreferences file: the difficulty level as an
 * int, the locked and upgrade flags as booleans, and two app lists as Gson JSON text. Every setter
 * writes through one shared editor and saves at once, and every getter falls back to a default
 * when its key is absent. Clearing resets the locked flag and the locked list but keeps the level
 * and previously selected apps.
 */
package uy.com.branovio.blockapp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.utils.interfaces.PersistentDataManager

/**
 * Lint is silenced because the editor is created once in a field rather than beside each save
 * call.
 */
@SuppressLint("CommitPrefEdits")
class SharedPreferencesManager constructor(context: Context) :
        PersistentDataManager {
    private val privateMode = Context.MODE_PRIVATE
    private val preferencesName = "lock_app"
    private val difficultyLevel = "difficultyLevel"
    private val locked = "locked"
    private val lockedApps = "lockedApps"
    private val previouslySelectedApps = "previouslySelectedApps"
    private val justUpgraded = "justUpgraded"

    private val pref: SharedPreferences = context.getSharedPreferences(preferencesName, privateMode)
    /**
     * Every setter reuses this editor, so each put is followed by apply or commit to persist it.
     */
    private val editor: SharedPreferences.Editor = pref.edit()

    override fun setLevel(level: Level) {
        editor.putInt(difficultyLevel, level.number)
        editor.apply()
    }

    override fun getLevel(): Level {
        // An absent key reads as MEDIUM, and a stored number matching none of the four levels also
        // falls through to MEDIUM.
        val i = pref.getInt(difficultyLevel, Level.MEDIUM.number)
        when (i) {
            Level.EASY.number -> return Level.EASY
            Level.MEDIUM.number -> return Level.MEDIUM
            Level.HARD.number -> return Level.HARD
            Level.EXTRA_HARD.number -> return Level.EXTRA_HARD
        }
        return Level.MEDIUM
    }

    override fun setLocked(locked: Boolean) {
        editor.putBoolean(this.locked, locked)
        editor.apply()
    }

    override fun getLocked(): Boolean {
        return pref.getBoolean(this.locked, false)
    }

    override fun setLockedToDefaultValue() {
        setLocked(false)
    }

    override fun setLockedApps(lockedApps: List<App>?) {
        // Gson writes a null list as the JSON text null, which reads back as null, so the default
        // value is no list at all.
        val json = Gson().toJson(lockedApps)
        editor.putString(this.lockedApps, json)
        editor.apply()
    }

    override fun getLockedApps(): List<App>? {
        return Gson().fromJson(pref.getString(this.lockedApps, ""), object : TypeToken<List<App>>() {

        }.type)
    }

    override fun setLockedAppsToDefaultValue() {
        setLockedApps(null)
    }

    override fun setPreviouslySelectedApps(previouslySelectedApps: List<App>?) {
        val json = Gson().toJson(previouslySelectedApps)
        editor.putString(this.previouslySelectedApps, json)
        editor.apply()
    }

    override fun getPreviouslySelectedApps(): List<App>? {
        return Gson().fromJson(pref.getString(this.previouslySelectedApps, ""),
                object : TypeToken<List<App>>() {

                }.type)
    }

    override fun setJustUpgraded(justUpgraded: Boolean) {
        editor.putBoolean(this.justUpgraded, justUpgraded)
        // Unlike the other setters, commit writes to disk synchronously before returning.
        editor.commit()
    }

    override fun getJustUpgraded(): Boolean {
        return pref.getBoolean(this.justUpgraded, false)
    }

    override fun clearLockedAndLockedApps() {
        setLockedToDefaultValue()
        setLockedAppsToDefaultValue()
    }
}
