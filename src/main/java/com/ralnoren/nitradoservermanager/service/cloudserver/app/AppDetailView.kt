/*
 * Calls the app detail presenter makes to its screen. Each ask method requests confirmation for an
 * action and the paired show method reports that the action has started.
 * askSaveWhileSystemdModified keeps the pending settings so the save can resume.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import java.util.HashMap

import net.ralnoren.api.services.cloudservers.apps.AppsManager

interface AppDetailView : MvpView {
    fun showDetails(app: AppsManager.App?)

    fun askStop()
    fun showStopping()

    fun askRestart()
    fun showRestarting()

    fun askUpdate()
    fun showUpdating()

    fun askUninstall()
    fun showUninstalling()

    fun showSettingsSaved()

    fun askSaveWhileSystemdModified(params: HashMap<String, String>, cmd: String)

    fun goToServiceFile(id: Int, systemdPath: String)

    fun goToConfigurationFile(id: Int, filename: String)
}
