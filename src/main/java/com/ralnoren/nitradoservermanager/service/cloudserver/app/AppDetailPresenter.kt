/*
 * Shows one installed app of a cloud server and carries out the user's actions on it. loadData
 * stores the server, its apps manager and the first installed app whose name matches appName, then
 * passes that app to the view. Each action takes two steps: an on*Clicked method asks the view to
 * confirm, and the view then calls the matching do* method. That method runs the apps-manager call
 * in a NitrapiExecTask and reports progress to the view when it finishes. Every action reads the
 * state stored by loadData, so loadData has to run first.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import java.util.HashMap

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class AppDetailPresenter(
    private val appContext: AppContext,
    serviceId: Int,
    private var appName: String
) : BaseServicePresenter<AppDetailView>(appContext, serviceId) {

    /**
     * These three fields are set only in loadData. The action and navigation methods read them
     * later.
     */
    private var appManager: AppsManager? = null
    private var app: AppsManager.App? = null
    private var server: CloudServer? = null

    override fun setup() {
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as CloudServer

        NitrapiFetchTask(
            {
                appManager = service.appsManager
                // Returns null when no installed app has this name, and that null is passed on to
                // showDetails.
                appManager!!.installedApps.firstOrNull { app -> app.appName == appName }
            },
            { app ->
                this@AppDetailPresenter.app = app

                view?.showDetails(app)
                view?.hideLoadingIndicator()
            }
        ).start(this)
    }

    override fun destroy() {

    }

    fun onRestartClicked() {
        view?.askRestart()
    }

    /**
     * The view calls this after askRestart is confirmed. The first lambda calls the API and the
     * second tells the view the restart has begun. Stop, update and uninstall follow the same
     * pattern.
     */
    fun doRestart() {
        NitrapiExecTask(
            {
                appManager?.restart(app?.appName!!)
            },
            { view?.showRestarting() }
        ).start(this)
    }

    fun onStopClicked() {
        view?.askStop()
    }

    fun doStop() {
        NitrapiExecTask(
            {
                appManager?.stop(app?.appName!!)
            },
            { view?.showStopping() }
        ).start(this)
    }

    fun onUpdateClicked() {
        view?.askUpdate()
    }

    fun doUpdate() {
        NitrapiExecTask(
            {
                appManager?.update(app?.appName!!)
            },
            { view?.showUpdating() }
        ).start(this)
    }

    fun onUninstallClicked() {
        view?.askUninstall()
    }

    fun doUninstall() {
        NitrapiExecTask(
            {
                appManager?.uninstall(app?.appName!!)
            },
            { view?.showUninstalling() }
        ).start(this)
    }

    fun onSaveSettingsClicked(params: HashMap<String, String>, cmd: String) {
        // The comparison with true handles a nullable flag, so a null value counts as not modified
        // and the settings are saved at once. If it is true, the view is given params and cmd so
        // it can call doSaveSettings after confirmation.
        if (app!!.isSystemdModified == true) {
            view?.askSaveWhileSystemdModified(params, cmd)
            return
        }

        doSaveSettings(params, cmd)
    }

    fun doSaveSettings(params: HashMap<String, String>, cmd: String) {
        NitrapiExecTask(
            {
                appManager!!.configure(app!!.appName, cmd, params)
            },
            { view?.showSettingsSaved() }
        ).start(this)
    }

    fun onServiceFileClicked() {
        // Navigates using the server id and the app's systemd path, both stored by loadData.
        view?.goToServiceFile(server!!.id, app!!.systemdPath!!)
    }

    fun onConfigurationFileClicked(filename: String) {
        view?.goToConfigurationFile(server!!.id, filename)
    }
}
