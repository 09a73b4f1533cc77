/*
 * Loads a cloud server's traffic statistics, hands them to the view and then hides the loading
 * indicator. setup records an analytics event and shows the service menu.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class TrafficStatisticsPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<TrafficStatisticsView>(appContext, serviceId) {
    override fun setup() {
        appContext.analyticsService.event("cloudserver_traffic")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        NitrapiFetchTask({
            (service as CloudServer).trafficStatistics
        }, {
            view?.showTraffic(it)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    override fun destroy() {
    }
}
