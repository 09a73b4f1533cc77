/*
 * Shows a cloud server's console logs. setup records an analytics event and shows the service
 * menu. loadData fetches the logs, hands them to the view and then hides the loading indicator.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class BootLogsPresenter(private val appContext: AppContext, serviceId: Int)
    : BaseServicePresenter<BootLogsView>(appContext, serviceId)  {

    override fun setup() {
        appContext.analyticsService.event("cloudserver_bootlogs")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun destroy() {
    }

    override fun loadData(service: Service) {
        // The first lambda fetches from the service cast to CloudServer, and the cast throws for
        // any other service type. The second lambda receives that result as it.
        NitrapiFetchTask({
            (service as CloudServer).getConsoleLogs(20)
        }, {
            view?.showLogs(it)
            view?.hideLoadingIndicator()
        }).start(this)
    }
}
