/*
 * Wraps a private SharedPreferences file with typed get and put calls that keep working when the
 * file cannot be opened. The constructor tries to open it and logs a failure. Each later call
 * retries through ensurePreferences until one attempt succeeds. Every put writes to
 * SharedPreferences when present and always to memoryValues. Every get reads SharedPreferences
 * when present, and memoryValues only while the preferences field is null.
 */
package com.hv.galsarel.proto.prefs

import android.content.Context
import android.content.SharedPreferences
import com.bugsnag.android.Severity
import logging2.Logger

class Prefs2(ctx: Context) {
    private val appContext = ctx
    // in-memory fallback used when SharedPreferences is unavailable
    private val memoryValues = mutableMapOf<String, Any>()
    /**
     * Null until a getSharedPreferences call returns an instance; once set, it is never set back
     * to null.
     */
    private var preferences: SharedPreferences? = null

    init {
        try {
            preferences = ctx.getSharedPreferences("com.belritra.radio.preferences", Context.MODE_PRIVATE)

            // getSharedPreferences returns a platform type, so a null is turned into an exception
            // to reach the same error log.
            if (preferences == null) {
                throw NullPointerException("SharedPreferences return null object")
            }
        } catch (ex: Exception) {
            // Construction never fails. The field stays null and ensurePreferences retries later.
            Logger.logError(ex, Severity.ERROR)
        }
    }

    /**
     * Called first by every public method. It returns at once once the field is set, and a failed
     * retry is dropped without logging.
     */
    private fun ensurePreferences() {
        if (preferences != null) return
        try {
            val p = appContext.getSharedPreferences("com.belritra.radio.preferences", Context.MODE_PRIVATE)
            // A null result throws before the assignment, so the field only ever receives a real
            // instance.
            preferences = p
                ?: throw NullPointerException("SharedPreferences return null object (checkPref)")
        } catch (ignored: Exception) {
            // keep using the in-memory values
        }
    }

    /**
     * Like the other cached getters, this returns the default when the key is missing or holds
     * another type. For example, after putLong(key, 5L), getCachedInt gives the default.
     */
    private fun getCachedFloat(key: String, defaultValue: Float): Float {
        return when (val value = memoryValues[key]) {
            is Float -> value
            else -> defaultValue
        }
    }

    private fun getCachedInt(key: String, defaultValue: Int): Int {
        return when (val value = memoryValues[key]) {
            is Int -> value
            else -> defaultValue
        }
    }

    private fun getCachedLong(key: String, defaultValue: Long): Long {
        return when (val value = memoryValues[key]) {
            is Long -> value
            else -> defaultValue
        }
    }

    private fun getCachedString(key: String, defaultValue: String?): String? {
        return when (val value = memoryValues[key]) {
            is String -> value
            else -> defaultValue
        }
    }

    private fun getCachedBoolean(key: String, defaultValue: Boolean): Boolean {
        return when (val value = memoryValues[key]) {
            is Boolean -> value
            else -> defaultValue
        }
    }

    fun contains(key: String): Boolean {
        ensurePreferences()
        return preferences?.contains(key) ?: memoryValues.containsKey(key)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        ensurePreferences()
        // With storage present, getBoolean yields a non-null value, so the map is read only when
        // preferences is null.
        return preferences?.getBoolean(key, defaultValue)
            ?: getCachedBoolean(key, defaultValue)
    }

    fun getFloat(key: String, defaultValue: Float): Float {
        ensurePreferences()
        return preferences?.getFloat(key, defaultValue)
            ?: getCachedFloat(key, defaultValue)
    }

    fun getInt(key: String, defaultValue: Int): Int {
        ensurePreferences()
        return preferences?.getInt(key, defaultValue)
            ?: getCachedInt(key, defaultValue)
    }

    fun getLong(key: String, defaultValue: Long): Long {
        ensurePreferences()
        return preferences?.getLong(key, defaultValue)
            ?: getCachedLong(key, defaultValue)
    }

    fun getString(key: String, defaultValue: String?): String? {
        ensurePreferences()
        val prefs = preferences
        if (prefs != null) {
            // An explicit branch is used so that a null string from storage is returned as is and
            // does not fall through to the map, as an elvis would.
            return prefs.getString(key, defaultValue)
        }
        return getCachedString(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        ensurePreferences()
        // apply() writes to disk asynchronously. The map is updated on every call either way.
        preferences?.edit()?.putBoolean(key, value)?.apply()
        memoryValues[key] = value
    }

    fun putFloat(key: String, value: Float) {
        ensurePreferences()
        preferences?.edit()?.putFloat(key, value)?.apply()
        memoryValues[key] = value
    }

    fun putInt(key: String, value: Int) {
        ensurePreferences()
        preferences?.edit()?.putInt(key, value)?.apply()
        memoryValues[key] = value
    }

    fun putLong(key: String, value: Long) {
        ensurePreferences()
        preferences?.edit()?.putLong(key, value)?.apply()
        memoryValues[key] = value
    }

    fun putString(key: String, value: String?) {
        ensurePreferences()
        preferences?.edit()?.putString(key, value)?.apply()
        // The map holds only non-null values, so null removes the key. SharedPreferences also
        // treats a null putString as a remove.
        if (value != null) {
            memoryValues[key] = value
        } else {
            memoryValues.remove(key)
        }
    }

    /**
     * Clears both stores, so a later get returns the caller's default in either mode.
     */
    fun remove(key: String) {
        ensurePreferences()
        preferences?.edit()?.remove(key)?.apply()
        memoryValues.remove(key)
    }
}
