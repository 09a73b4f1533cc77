package com.ralnoren.nitradoservermanager.common

/**
 * Picker item: value is shown, key is what the code works with.
 */
class KeyValuePair(val key: String, val value: String?) {
    override fun toString(): String {
        return value ?: ""
    }
}
