/*
 * Callbacks the permissions presenter uses to list selectable users and leave the screen.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.CloudServer

interface FilePermissionsView : MvpView
{
    fun showUsers(users: Array<CloudServer.User>)
    fun goBack()

}
