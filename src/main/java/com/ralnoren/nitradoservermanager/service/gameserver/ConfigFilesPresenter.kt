/*
 * Finds which of a game server's configured config files actually exist on its file server.
 * loadData takes the root directory from the server path, appends each configured relative name to
 * it, and probes every path with getFileSize. Paths that raise a Nitrapi error are left out of the
 * list. When the task finishes, the list goes to the view and the loading indicator is hidden. A
 * tapped file comes back through onConfigFileClicked and is passed to the view together with the
 * service id.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import java.util.ArrayList
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.fileserver.FileServer
import net.ralnoren.api.services.gameservers.Gameserver

class ConfigFilesPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<ConfigFilesView>(appContext, serviceId)
{
    private var configfiles: ArrayList<LogFilesFragment.Logfile>? = null   // List that will be sent to view
    private var fileServer: FileServer? = null
    private var gameserver: Gameserver? = null

    override fun setup()
    {
        appContext.getAnalyticsService().event("gameserver_configfiles")
        appContext.getMenuService().showServiceMenu(serviceId)
    }

    override fun loadData(service: Service)
    {
        // The cast throws for any service that is not a Gameserver, before the task starts.
        gameserver = service as Gameserver
        NitrapiExecTask({
            // Loading files with API
            fileServer = service.getFileServer()
            val rootPath = service.getPath()!!
            // Index just past "ftproot/" or, without FTP, "noftp/": "/x/ftproot/games" gives root
            // "/x/ftproot/", "/x/noftp/games" gives "/x/noftp/".
            val rootFolder = if (rootPath.contains("ftproot/")) "ftproot/" else "noftp/"
            // If the path contains neither folder, indexOf returns -1, so rootEnd is 5 and rootDir
            // is the path's first five characters.
            val rootEnd = rootPath.indexOf(rootFolder) + rootFolder.length
            val rootDir = rootPath.substring(0, rootEnd)
            // A fresh list on each load keeps refreshes from duplicating entries.
            configfiles = ArrayList()
            for (file in service.getConfigFiles()!!)
            {
                // The names are joined as given: "/x/ftproot/" + "cfg/a.ini" gives
                // "/x/ftproot/cfg/a.ini".
                val filePath = rootDir + file
                tryToAddConfigfile(filePath)
            }
        }, finished = {
            if (view != null)
            {
                view!!.showConfigFiles(configfiles!!)
            }

            if (this.view != null)
            {
                this.view!!.hideLoadingIndicator()
            }
        }).start(this)

    }

    // Adds the file to the list only if the file server knows it
    private fun tryToAddConfigfile(file: String)
    {
        try
        {
            if (fileServer != null)
            {
                // The size is discarded. The call serves as an existence check that throws for an
                // unknown path and so skips the add below. With no file server, the path is added
                // unchecked.
                fileServer!!.getFileSize(file)
            }
            if (configfiles != null)
            {
                // For "/x/ftproot/cfg/a.ini" the name is "a.ini". A path with no slash gives -1 +
                // 1 = 0, so the whole string is kept.
                val nameStart = file.lastIndexOf("/") + 1
                val fileName = file.substring(nameStart)
                configfiles!!.add(LogFilesFragment.Logfile(fileName, file))
            }
        }
        catch (e: NitrapiErrorException)
        {
            // Only Nitrapi errors are caught here; any other exception escapes and fails the whole
            // load.
            DebugLog.w("Config file " + file + " does not exist")
        }
    }

    fun onConfigFileClicked(configfile: LogFilesFragment.Logfile)
    {
        if (view != null)
        {
            view!!.goToFile(serviceId, configfile)
        }
    }

    /**
     * Nothing to release; the list and file server are simply replaced on the next load.
     */
    override fun destroy()
    {

    }
}
