/*
 * Thin wrapper over the app's default SharedPreferences, fetched anew on every call. When a key is
 * absent, the loaders return fixed defaults: false, -1, -1L, "" or an empty list. Lists are kept
 * as a single comma-separated string. Every write and remove uses apply, which updates the
 * in-memory value at once and writes to disk in the background.
 */
package jp.welverix.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceUtils {
    private fun getDefaultSharedPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun contains(context: Context, key: String): Boolean {
        return getDefaultSharedPreferences(context).contains(key)
    }

    /**
     * A missing key gives false, which looks the same as a stored false; call contains to tell the
     * two apart.
     */
    fun loadBoolean(context: Context, key: String): Boolean {
        return getDefaultSharedPreferences(context).getBoolean(key, false)
    }

    /**
     * A stored -1 looks the same as a missing key, because -1 is also the default.
     */
    fun loadInt(context: Context, key: String): Int {
        return getDefaultSharedPreferences(context).getInt(key, -1)
    }

    /**
     * Entries that are blank, non-numeric or negative are dropped, so " 3, x,-1,5" gives [3, 5]. A
     * missing key gives "", which splits to [""] and ends up as an empty list.
     */
    fun loadIntList(context: Context, key: String): List<Int> {
        return getDefaultSharedPreferences(context).getString(key, "")
            ?.split(",")
            ?.mapNotNull { it.trim().toIntOrNull() }
            ?.filter { it >= 0 } ?: emptyList()
    }

    fun loadLong(context: Context, key: String): Long {
        return getDefaultSharedPreferences(context).getLong(key, -1L)
    }

    fun loadString(context: Context, key: String): String {
        return getDefaultSharedPreferences(context).getString(key, "") ?: ""
    }

    /**
     * Blank entries are removed before trimming, so "a, ,b " gives [a, b]. A missing key gives an
     * empty list.
     */
    fun loadStringList(context: Context, key: String): List<String> {
        return getDefaultSharedPreferences(context).getString(key, "")
            ?.split(",")
            ?.filter { it.isNotBlank() }
            ?.map { it.trim() } ?: emptyList()
    }

    fun remove(context: Context, key: String) {
        val editor = getDefaultSharedPreferences(context).edit()
        editor.remove(key)
        editor.apply()
    }

    fun saveBoolean(context: Context, key: String, value: Boolean) {
        val editor = getDefaultSharedPreferences(context).edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun saveInt(context: Context, key: String, value: Int) {
        val editor = getDefaultSharedPreferences(context).edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun saveLong(context: Context, key: String, value: Long) {
        val editor = getDefaultSharedPreferences(context).edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun saveString(context: Context, key: String, value: String) {
        val editor = getDefaultSharedPreferences(context).edit()
        editor.putString(key, value)
        editor.apply()
    }
}
