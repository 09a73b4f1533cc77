package com.ralnoren.nitradoservermanager.common.nitrapi

/**
 * A host that tasks bind to, which by default also handles their errors.
 */
interface NitrapiTaskHost: NitrapiErrorHandler {
    fun bind(task: NitrapiTask)
}
