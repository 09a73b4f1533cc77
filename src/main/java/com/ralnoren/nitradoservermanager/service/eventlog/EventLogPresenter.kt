/*
 * Loads a service's logs in the background and hands them to the attached view. setup records an
 * analytics event and shows the service menu. loadData fetches service.logs through
 * NitrapiFetchTask, and on the result it shows the logs and hides the loading indicator.
 */
package com.ralnoren.nitradoservermanager.service.eventlog

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.services.Logs
import net.ralnoren.api.services.Service

/**
 * Presenter for EventLog
 */
class EventLogPresenter(
        private val appContext: AppContext,
        serviceId: Int)
    : BaseServicePresenter<EventLogView>(appContext, serviceId) {

    private var service: Service? = null
    private var logs: Logs? = null

    override fun destroy() {}

    override fun setup() {
        appContext.analyticsService.event("service_eventlog")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {

        NitrapiFetchTask({ service.logs },
                {logs ->
                    view?.showLogs(logs)
                    view?.hideLoadingIndicator()
                })
                .start(this)
    }
}
