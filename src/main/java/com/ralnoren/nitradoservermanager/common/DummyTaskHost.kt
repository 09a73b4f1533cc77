package com.ralnoren.nitradoservermanager.common

import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTaskHost

/**
 * Host for tasks whose owner does not track them; an error only runs onError.
 */
class DummyTaskHost(private val onError: () -> Unit = {}) : NitrapiTaskHost {
    override fun bind(task: NitrapiTask) {
    }

    override fun onError(error: RalnorenError) {
        DebugLog.e("Task failed: " + error.throwable)
        onError()
    }
}
