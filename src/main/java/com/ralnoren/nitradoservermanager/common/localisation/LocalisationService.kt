/*
 * Looks up localised strings by string resource id, with optional format arguments.
 */
package com.ralnoren.nitradoservermanager.common.localisation

import android.support.annotation.StringRes

interface LocalisationService {
    fun i18n(@StringRes resId: Int): String

    fun i18n(@StringRes resId: Int, vararg formatArgs: Any): String
}
