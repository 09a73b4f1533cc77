/*
 * Resolves string resource ids through the given Context, optionally substituting format
 * arguments, to implement LocalisationService.
 */
package com.ralnoren.nitradoservermanager.common.localisation

import android.content.Context

class AndroidLocalisationService(private val context: Context) : LocalisationService {
    override fun i18n(resId: Int): String {
        return context.getString(resId)
    }

    override fun i18n(resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }
}
