/*
 * Fetches a cloud server's noVNC URL and hands it to the view. setup records an analytics event
 * and shows the service menu. loadData casts the service to CloudServer and starts a
 * NitrapiFetchTask whose callback shows the URL and hides the loading indicator.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class VncPresenter(
    private val appContext: AppContext,
    serviceId: Int
) : BaseServicePresenter<VncView>(appContext, serviceId) {

    private var server: CloudServer? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_vnc")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // A service that is not a CloudServer throws ClassCastException here.
        this.server = service as CloudServer

        NitrapiFetchTask<String>({ service.noVNCUrl }, {
            // The view is nullable, so after a detach both calls are skipped.
            view?.showUrl(it)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    override fun destroy() {
    }

}
