/*
 * Drives the voiceserver dashboard: setup logs an analytics event and shows the service menu, then
 * loadData fetches the customer and passes the voiceserver and its extend permission to the view.
 * Refresh drops the cached service and reruns loadData on the reloaded copy. Restart and stop take
 * two steps: a button click only asks the view to confirm, and the matching do call runs the API
 * action in a NitrapiExecTask, then hides the loading indicator and reports progress.
 */
package com.ralnoren.nitradoservermanager.service.voiceserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.voiceservers.Voiceserver

class VoiceserverDashboardPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<VoiceserverDashboardView>(appContext, serviceId) {
    /**
     * Set by loadData; until then it is null, so the safe calls in doRestart and doStop do
     * nothing.
     */
    private var server : Voiceserver? = null

    override fun setup() {
        appContext.analyticsService.eventService("dashboard_voiceserver", serviceId)
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        this.server = service as Voiceserver
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.hideLoadingIndicator()
            view?.showVoiceserver( service, Utils.canExtend(customer, service))
        }
    }

    override fun destroy() {
    }

    fun onRefresh() {
        appContext.nitrapiCache.invalidateServiceAndReload(this, serviceId) { service ->
            loadData(service)
        }
    }

    fun onRestartButtonClicked() {
        view?.askRestart()
    }

    fun doRestart() {
        view?.showLoadingIndicator()
        NitrapiExecTask({ server?.doRestart() }, {
            view?.hideLoadingIndicator()
            view?.showRestarting()
        }).start(this)
    }

    fun onStopButtonClicked() {
        view?.askStop()
    }

    fun doStop() {
        view?.showLoadingIndicator()
        NitrapiExecTask({ server?.doStop() }, {
            view?.hideLoadingIndicator()
            view?.showStopping()
        }).start(this)
    }
}
