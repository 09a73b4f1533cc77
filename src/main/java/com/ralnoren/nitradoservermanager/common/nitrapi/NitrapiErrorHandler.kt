package com.ralnoren.nitradoservermanager.common.nitrapi

import com.ralnoren.nitradoservermanager.common.RalnorenError

/**
 * Receives errors as RalnorenError values.
 */
interface NitrapiErrorHandler {
    fun onError(error: RalnorenError)
}
