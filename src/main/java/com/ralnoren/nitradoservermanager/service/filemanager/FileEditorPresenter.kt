/*
 * Loads one file from a service's file server into the editor view and writes edited text back to
 * the same path. loadData chooses the file server by service type and reads the file in the first
 * block of a fetch task; the second block receives the text and fills the view. doSave uses the
 * fileServer field that loadData sets, so a save needs a completed load first. Read and write
 * failures are turned into Nitrapi exceptions.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import java.io.IOException
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.fileserver.FileServer
import net.ralnoren.api.services.gameservers.Gameserver

class FileEditorPresenter(private val appContext: AppContext, serviceId: Int, private val filename: String, private val fromLogfiles: Boolean) : BaseServicePresenter<FileEditorView>(appContext, serviceId) {
    private var service: Service? = null
    private var fileServer: FileServer? = null
    private var contents: String? = null


    // Path prefix stripped from the filename before it is displayed
    private var pathHead = ""

    override fun setup() {
        appContext.analyticsService.event("filebrowser_editor")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        NitrapiFetchTask<String>({

            // Only gameservers set pathHead; for cloud servers it stays empty, so indexOf finds it
            // at 0 and the full filename is shown.
            if(service is Gameserver){
                this.fileServer = service.fileServer
                this.pathHead = FileManagerFragment.ALLOWED_PATH_IDENTIFIER
            } else if(service is CloudServer) {
                this.fileServer = service.fileServer
            } else {
                throw NitrapiErrorException("No File Browser available.")
            }

            // An IOException keeps its message, and an OutOfMemoryError while reading a large file
            // becomes a "File too big" error.
            try {
                this.fileServer!!.readFile(filename)
            } catch (e: IOException) {
                throw NitrapiErrorException(e.message)
            } catch (e: OutOfMemoryError){
                throw NitrapiErrorException("File too big")
            }

        }, { contents ->
            if (contents == null) {
                view?.showFileDoesNotExistError(filename)
            } else {
                view?.showContents(contents)
                if(fromLogfiles) {
                    // Log files show only the last path part, e.g. "/logs/server.log" gives
                    // "server.log".
                    view?.showFilename(this.filename.substring(filename.lastIndexOf("/") + 1) )
                } else {
                    view?.showFilename(this.filename.substring(filename.indexOf(pathHead) + pathHead.length))
                }


                if (!service.hasPermission(Role.ROLE_WEBINTERFACE_FILEBROWSER_WRITE)) {
                    view?.hideSaveButton()
                } else {
                    view?.showSaveButton()
                }

                // Files opened from the log list never get a save button, whatever the write
                // permission.
                if(fromLogfiles){
                    view?.hideSaveButton()
                }
            }
            view?.hideLoadingIndicator()
        })
            .start(this)
    }

    fun doSave(content: String) {
        NitrapiExecTask({
            try {
                // The path is split at its last slash, e.g. "/cfg/a.ini" writes the name "a.ini"
                // into the directory "/cfg".
                fileServer!!.writeFile(
                    filename.substring(
                        0,
                        filename.lastIndexOf("/")
                    ), filename.substring(filename.lastIndexOf("/") + 1),
                    content
                )
            } catch (e: IOException) {
                throw NitrapiHttpException(e)
            }
        }, {
            view?.showFileSaved()

        })
            .start(this)
    }


    override fun destroy() {}
}
