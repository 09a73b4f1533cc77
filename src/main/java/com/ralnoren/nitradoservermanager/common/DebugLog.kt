/*
 * Thin wrappers over android.util.Log, one per level, all under the fixed tag below, so filtering
 * logcat by that tag shows every message sent through here.
 */
package com.ralnoren.nitradoservermanager.common

import android.util.Log

/**
 * Log output under one tag.
 */
object DebugLog {
    private const val TAG = "ServerManager"

    @JvmStatic fun d(message: String) { Log.d(TAG, message) }
    @JvmStatic fun i(message: String) { Log.i(TAG, message) }
    @JvmStatic fun v(message: String) { Log.v(TAG, message) }
    @JvmStatic fun w(message: String) { Log.w(TAG, message) }
    @JvmStatic fun e(message: String) { Log.e(TAG, message) }
    @JvmStatic fun wtf(message: String) { Log.wtf(TAG, message) }
}
