/*
 * Presenter for the dashboard of a suspended service. setup logs an analytics event and shows the
 * service menu. loadData stores the service and fetches the customer, then passes both the service
 * and the canExtend result to the view. onRefresh invalidates the cached service and sends the
 * reloaded one back through loadData. Deleting takes two steps: onDeleteServiceClicked only asks
 * the view to confirm, and doDeleteService makes the delete call.
 */
package com.ralnoren.nitradoservermanager.service

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import net.ralnoren.api.services.Service

class SuspendedDashboardPresenter(
    private val appContext: AppContext,
    serviceId: Int
) : BaseServicePresenter<SuspendedDashboardView>(appContext, serviceId) {

    /**
     * Set by loadData so that doDeleteService acts on the last loaded service; it is null until
     * the first load.
     */
    private var service: Service? = null

    override fun setup() {
        appContext.analyticsService.eventService("dashboard_suspended", serviceId)
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        this.service = service
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.hideLoadingIndicator()
            view?.showService(service, Utils.canExtend(customer, service))
        }
    }

    fun onRefresh() {
        appContext.nitrapiCache.invalidateServiceAndReload(this, serviceId) {
            loadData(it)
        }
    }

    fun onDeleteServiceClicked() {
        view?.askDeleteService()
    }

    fun doDeleteService() {
        view?.showLoadingIndicator()
        NitrapiExecTask({
            service?.delete()
        }, {
            view?.hideLoadingIndicator()
            view?.showDeletingService()
        }).start(this)
    }

    override fun destroy() {

    }
}
