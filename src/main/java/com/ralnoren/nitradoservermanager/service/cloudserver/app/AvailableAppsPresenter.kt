/*
 * Loads the apps that can be installed on a cloud server for AvailableAppsView, and turns app taps
 * into navigation with the service id.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class AvailableAppsPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<AvailableAppsView>(appContext, serviceId) {
    override fun setup() {
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun destroy() {}

    override fun loadData(service: Service) {
        // Only the app list is fetched. The hardware is read from the same CloudServer when the
        // result arrives; a null value makes the fragment treat every app as eligible.
        NitrapiFetchTask({ (service as CloudServer).appsManager.availableApps }, {
            view?.showApps(it, (service as CloudServer).hardware)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    fun onAppClicked(app: AppsManager.AppDescription) {
        view?.goToApp(serviceId, app)
    }
}
