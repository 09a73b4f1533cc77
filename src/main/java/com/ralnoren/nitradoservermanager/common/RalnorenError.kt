package com.ralnoren.nitradoservermanager.common

import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTask

/**
 * A failure of a background task, kept together with the task so it can be restarted.
 */
class RalnorenError(val throwable: Throwable, val task: NitrapiTask)
