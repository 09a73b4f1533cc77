/*
 * Key-value settings contract with a plain group and a parallel secret group, each with its own
 * getters, setters and removal. getBoolean and getSecretStringSet take a caller default for
 * missing keys.
 */
package com.ralnoren.nitradoservermanager.common.preferences

interface PreferencesService {
    fun getInt(key: String): Int?
    fun putInt(key: String, value: Int)
    fun getString(key: String): String?
    fun putString(key: String, value: String)
    fun getBoolean(key: String, default: Boolean): Boolean
    fun remove(key: String)

    fun getSecretString(key: String): String?
    fun putSecretString(key: String, value: String)
    fun getSecretLong(key: String): Long?
    fun putSecretLong(key: String, value: Long)
    fun removeSecret(key: String)
    fun getSecretStringSet(key: String, default: Set<String>): Set<String>
    fun putSecretStringSet(key: String, values: Set<String>)
}
