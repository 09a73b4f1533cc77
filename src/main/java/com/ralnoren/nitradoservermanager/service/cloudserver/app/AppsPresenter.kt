/*
 * Lists the apps installed on a cloud server. On load it fetches the installed apps through the
 * server's apps manager and passes them to the view. Taps on install or on an app become
 * navigation calls that carry the service id.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class AppsPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<AppsView>(appContext, serviceId) {
    override fun setup() {
        appContext.analyticsService.event("cloudserver_apps")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun destroy() {}

    override fun loadData(service: Service) {
        NitrapiFetchTask({
            // This assumes the service is a CloudServer; any other Service type makes the cast
            // throw inside the fetch lambda.
            val appManager = (service as CloudServer).appsManager
            appManager.installedApps
        }, {
            // The view may be detached by the time the result arrives, so each call is skipped
            // when the view is null.
            view?.showApps(it)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    fun onInstallAppClicked() {
        view?.goToInstall(serviceId)
    }

    fun onAppClicked(app: AppsManager.App) {
        view?.goToApp(serviceId, app)
    }
}
