/*
 * Gathers a game server's non-empty log files and hands them to the view as a list the user can
 * open. loadData runs a NitrapiExecTask: its first block builds the base directory from the
 * server's username and FTP flag, then checks each candidate path through tryToAddLogfile. Its
 * second block passes the collected list to the view and hides the loading indicator. The logfiles
 * list and fileServer are shared between those two blocks and the helper.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.fileserver.FileServer
import net.ralnoren.api.services.gameservers.Gameserver

class LogFilesPresenter(private val appContext: AppContext, serviceId: Int)
    : BaseServicePresenter<LogFilesView>(appContext, serviceId) {
    private var logfiles: ArrayList<LogFilesFragment.Logfile>? = null
    private var gameserver: Gameserver? = null
    private var fileServer: FileServer? = null

    override fun setup() {
        appContext.analyticsService.event("gameserver_logfiles")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        gameserver = service as Gameserver
        NitrapiExecTask({
            if (gameserver == null)
                throw NitrapiErrorException("No File Browser available.")
            fileServer = gameserver!!.fileServer

            // Example: username "gs1" with FTP gives "/games/gs1/ftproot/", without FTP
            // "/games/gs1/noftp/"; each log file name is appended directly.
            var directory = "/games/" + gameserver!!.username
            directory += if (gameserver?.hasFtp() == true) "/ftproot/" else "/noftp/"

            // A fresh list on every load, so a refresh replaces earlier results instead of
            // appending to them.
            logfiles = ArrayList()
            for (fileName in gameserver?.logFiles ?: arrayOf()) {
                tryToAddLogfile(directory + fileName)
            }
            // restart.log is always looked up under ftproot, whatever hasFtp returns.
            tryToAddLogfile("/games/" + gameserver!!.username + "/ftproot/restart.log")
        }, {
            view?.showLogfiles(logfiles!!)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    /**
     * The display name is the text after the last slash, e.g. "/games/gs1/ftproot/server.log"
     * becomes "server.log", while the full path is kept for opening the file.
     */
    private fun tryToAddLogfile(file: String) {
        try {
            // Only add if file not Empty
            if (fileServer!!.getFileSize(file) > 0) {
                logfiles!!.add(LogFilesFragment.Logfile(file.substring(file.lastIndexOf("/") + 1), file))
            } else {
                DebugLog.w("Logfile $file is empty.")
            }
        } catch (e: NitrapiErrorException) {
            DebugLog.w("Logfile $file does not exist.")
        }

    }

    /**
     * Passes the service id along so the file screen knows which server the path belongs to.
     */
    fun onLogFileClicked(logfile: LogFilesFragment.Logfile) {
        view?.goToFile(serviceId, logfile)
    }

    override fun destroy() {
    }
}
