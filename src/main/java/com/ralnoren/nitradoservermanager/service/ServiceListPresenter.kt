/*
 * Drives the service list. On setup it logs an analytics event and shows the general menu. It
 * loads services from the shared cache into the view and decides what a clicked service leads to.
 */
package com.ralnoren.nitradoservermanager.service

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.voiceservers.Voiceserver
import net.ralnoren.api.services.webspaces.Webspace

class ServiceListPresenter(private val appContext: AppContext) : BasePresenter<ServiceListView>() {
    override fun setup() {
        appContext.analyticsService.event("servicelist")
        appContext.menuService.showGeneralMenu()
    }

    override fun destroy() {

    }

    override fun loadData() {
        // Each view call is null-safe, so a result arriving while no view is attached changes
        // nothing.
        appContext.nitrapiCache.getServices(this) { services ->
            view?.hideLoadingIndicator()
            view?.showServices(services)
        }
    }

    fun onRefresh() {
        // The cache is invalidated before loadData so the following getServices call does not
        // start from the stored list.
        appContext.nitrapiCache.invalidateServiceCache()
        ServiceListFragment.lastTimeServicesRefreshed = System.currentTimeMillis()
        loadData()
    }

    fun onServiceClicked(service: Service) {
        appContext.analyticsService.eventService("open_service", service.id)
        // Type is checked before status. A preordered Gameserver gets the preordered error, while
        // a preordered service of any type outside these five gets the not-manageable error.
        if (service !is Gameserver && service !is Bouncer && service !is Voiceserver && service !is Webspace && service !is CloudServer) {
            view?.showServiceNotManageableError()
        } else if (service.status == Service.Status.PREORDERED) {
            view?.showServicePreorderedError()
        } else {
            view?.goToDashboard(service)
        }
    }
}
