/*
 * Lets the user change the owner, group and permission bits of the file held in
 * FilePermissionFragment.fileEntry on a game or cloud server. loadData resolves the service's file
 * server, and for cloud servers its user list, in a fetch task, then hands the users to the view
 * and hides the loading indicator. onSaveButtonClicked reuses the fileServer that loadData stored,
 * so it must run after loading has finished. It calls chown and then chmod, and returns the view
 * back when the task finishes.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.fileserver.FileEntry
import net.ralnoren.api.services.fileserver.FileServer
import net.ralnoren.api.services.gameservers.Gameserver

class FilePermissionsPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<FilePermissionsView>(appContext, serviceId)
{

    /**
     * Assigned only inside loadData's task, and dereferenced with !! when saving.
     */
    private var fileServer: FileServer? = null
    /**
     * Stays null for game servers, so the view then gets an empty array.
     */
    private var users: Array<CloudServer.User>? = null

    override fun setup()
    {
        appContext.getAnalyticsService().event("filebrowser_permissions")
        appContext.getMenuService().showServiceMenu(serviceId)
    }

    override fun loadData(service: Service)
    {

        NitrapiFetchTask({
            if (service is Gameserver)
            {
                fileServer = service.fileServer
            }
            else if (service is CloudServer)
            {
                fileServer = service.fileServer
                users = service.users

            }
            else
            {
                // Any service that is neither a Gameserver nor a CloudServer fails the fetch here.
                throw NitrapiErrorException("No File Browser available.")
            }
            // The task's result is the file entry already held statically by
            // FilePermissionFragment, not one fetched from the server.
            return@NitrapiFetchTask FilePermissionFragment.fileEntry

        }, finished = {
            val view = view
            if (view != null)
            {
                view.showUsers(users ?: emptyArray())
            }

            if (this.view != null)
            {
                this.view!!.hideLoadingIndicator()
            }
        }).start(this)

    }

    fun onSaveButtonClicked(username: String, group: String, userExecute: Boolean, userWrite: Boolean, userRead: Boolean, groupExecute: Boolean, groupWrite: Boolean, groupRead: Boolean, othersExecute: Boolean, othersWrite: Boolean, othersRead: Boolean)
    {
        NitrapiExecTask({
            // Ownership changes first; if chown throws, chmod is never reached.
            fileServer!!.chown(FilePermissionFragment.fileEntry!!.getPath(), username, group)

            // Each class gets one digit, the sum of its bits: read and write alone give 4 + 2 = 6.
            var userPermission = 0
            var groupPermission = 0
            var othersPermission = 0

            // Execute = 1, Write = 2, Read = 4
            if (userExecute)
            {
                userPermission += 1
            }
            if (userWrite)
            {
                userPermission += 2
            }
            if (userRead)
            {
                userPermission += 4
            }
            if (groupExecute)
            {
                groupPermission += 1
            }
            if (groupWrite)
            {
                groupPermission += 2
            }
            if (groupRead)
            {
                groupPermission += 4
            }
            if (othersExecute)
            {
                othersPermission += 1
            }
            if (othersWrite)
            {
                othersPermission += 2
            }
            if (othersRead)
            {
                othersPermission += 4
            }
            // The mode string is a type prefix followed by three digits: a regular file with user
            // rwx and group and others r-x gives "100" + "7" + "5" + "5" = "100755", and the same
            // bits on a directory give "40755".
            fileServer!!.chmod(FilePermissionFragment.fileEntry!!.getPath(), (if (FilePermissionFragment.fileEntry!!.getType() == FileEntry.Type.DIR) "40" else "100")
                    + userPermission.toString() + "" + groupPermission + "" + othersPermission)

        }, finished = {
            if (view != null)
            {
                // Runs only from the finished callback, once chown and chmod have returned.
                view!!.goBack()
            }
        }).start(this)

    }

    /**
     * Nothing to release, because the tasks are started against this presenter and no other
     * resources are held.
     */
    override fun destroy()
    {

    }


}
