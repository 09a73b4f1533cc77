/*
 * Drives the webspace dashboard: setup logs an analytics event and shows the service menu.
 * loadData fetches the customer and hands the webspace and its extend permission to the view.
 * onRefresh invalidates the cached service, then runs loadData again on the reloaded copy.
 */
package com.ralnoren.nitradoservermanager.service.webspace

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.webspaces.Webspace

class WebspaceDashboardPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<WebspaceDashboardView>(appContext, serviceId) {
    private var server : Webspace? = null

    override fun setup() {
        appContext.analyticsService.eventService("dashboard_webspace", serviceId)
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The cast throws if the service is not a Webspace.
        this.server = service as Webspace
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.hideLoadingIndicator()
            view?.showWebspace( service, Utils.canExtend(customer, service))
        }
    }

    override fun destroy() {
    }

    fun onRefresh() {
        appContext.nitrapiCache.invalidateServiceAndReload(this, serviceId) { service ->
            loadData(service)
        }
    }
}
