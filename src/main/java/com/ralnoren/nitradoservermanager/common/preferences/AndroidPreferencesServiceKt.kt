@file:JvmName("AndroidPreferencesServiceKt")

package com.ralnoren.nitradoservermanager.common.preferences

import android.content.Context
import com.securepreferences.SecurePreferences

private var staticSecretPreferences: SecurePreferences? = null

/**
 * Created once on first call and reused; later contexts are ignored.
 */
fun getSecretPreferences(context: Context): SecurePreferences {
    if (staticSecretPreferences == null) {
        staticSecretPreferences = SecurePreferences(context, null as String?, "magic")
    }
    return staticSecretPreferences!!
}
