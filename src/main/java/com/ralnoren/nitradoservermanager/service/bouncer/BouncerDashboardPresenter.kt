/*
 * Presenter for the bouncer dashboard. setup logs an analytics event and shows the service menu.
 * loadData casts the service to Bouncer, fetches the customer, and passes the bouncer with the
 * canExtend result to the view. onRefresh invalidates the cached service and sends the reloaded
 * one through loadData again.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer

class BouncerDashboardPresenter(
    private val appContext: AppContext,
    serviceId: Int
) : BaseServicePresenter<BouncerDashboardView>(appContext, serviceId) {
    private var server: Bouncer? = null

    override fun setup() {
        appContext.analyticsService.eventService("dashboard_bouncer", serviceId)
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Throws ClassCastException if the service is not a Bouncer.
        this.server = service as Bouncer
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.hideLoadingIndicator()
            view?.showBouncer(service, Utils.canExtend(customer, service))
        }
    }

    fun onRefresh() {
        appContext.nitrapiCache.invalidateServiceAndReload(this, serviceId) {
            loadData(it)
        }
    }

    override fun destroy() {

    }
}
