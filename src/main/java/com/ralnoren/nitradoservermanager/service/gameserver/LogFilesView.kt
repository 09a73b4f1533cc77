/*
 * Contract the log files presenter uses to show the logs and open one.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface LogFilesView : MvpView {
    fun showLogfiles(logfiles: ArrayList<LogFilesFragment.Logfile>)
    fun goToFile(serviceId: Int, logfile: LogFilesFragment.Logfile)
}
