/*
 * Stores plain settings in the app's default SharedPreferences and secret values in a
 * SecurePreferences store. The secret store is created once per process and shared by every
 * instance through a top-level variable. The plain and secret methods mirror each other, and every
 * write uses apply, so it is committed asynchronously. The numeric getters return 0 for a missing
 * key, so a missing key and a stored 0 read the same.
 */
package com.ralnoren.nitradoservermanager.common.preferences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.securepreferences.SecurePreferences

private var staticSecretPreferences: SecurePreferences? = null

fun getSecretPreferences(context: Context): SecurePreferences {
    // Only the first caller's context builds the store; contexts passed later are ignored.
    if (staticSecretPreferences == null) {
        staticSecretPreferences = SecurePreferences(context, null as String?, "magic")
    }
    return staticSecretPreferences!!
}

class AndroidPreferencesService(context: Context) : PreferencesService {
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val secretPreferences: SharedPreferences = getSecretPreferences(context)

    override fun getInt(key: String): Int? {
        // Declared nullable, but an absent key returns 0, never null.
        return preferences.getInt(key, 0)
    }

    override fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    override fun getString(key: String): String? {
        return preferences.getString(key, null)
    }

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        return preferences.getBoolean(key, default)
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun getSecretString(key: String): String? {
        return secretPreferences.getString(key, null)
    }

    override fun putSecretString(key: String, value: String) {
        secretPreferences.edit().putString(key, value).apply()
    }

    override fun getSecretLong(key: String): Long? {
        // An absent key returns 0, never null.
        return secretPreferences.getLong(key, 0)
    }

    override fun putSecretLong(key: String, value: Long) {
        secretPreferences.edit().putLong(key, value).apply()
    }

    override fun removeSecret(key: String) {
        secretPreferences.edit().remove(key).apply()
    }

    override fun getSecretStringSet(key: String, default: Set<String>): Set<String> {
        // The caller's default is returned when the key is absent.
        return secretPreferences.getStringSet(key, default)
    }

    override fun putSecretStringSet(key: String, values: Set<String>) {
        secretPreferences.edit().putStringSet(key, values).apply()
    }
}
