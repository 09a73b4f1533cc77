/*
 * Lifecycle shared by background tasks: start bound to a host, then cancel or restart.
 */
package com.ralnoren.nitradoservermanager.common.nitrapi

interface NitrapiTask {
    fun start(bindTo: NitrapiTaskHost)
    fun cancel()
    fun restart()
}
