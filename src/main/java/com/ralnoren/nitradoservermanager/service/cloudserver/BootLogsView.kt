/*
 * View contract for the boot logs screen, which gets all logs as one string.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface BootLogsView : MvpView {
    fun showLogs(lines: String)
}
