/*
 * Drives the cloud server dashboard. loadData keeps the service as a CloudServer and, once the
 * customer is available, shows it together with an extend flag. Each action has two steps: an
 * on...Clicked method only asks the view to confirm, and the matching do... method shows the
 * loading indicator and runs the API call. On success, the do... method hides the indicator and
 * reports the requested state. Refreshing drops the cached service and runs loadData again with
 * the reloaded one.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiErrorHandler
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class CloudServerDashboardPresenter(private val appContext: AppContext, serviceId: Int)
    : BaseServicePresenter<CloudServerDashboardView>(appContext, serviceId) {

    /**
     * Null until loadData runs. Until then, the safe call in every action lambda skips the API
     * call.
     */
    private var server: CloudServer? = null

    override fun setup() {
        appContext.analyticsService.eventService("dashboard_cloudserver", serviceId)
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun destroy() {
    }

    override fun loadData(service: Service) {
        // Later actions call this stored reference. The cast throws if the service is not a
        // CloudServer.
        server = service as CloudServer

        // The customer is loaded first because Utils.canExtend needs both customer and service to
        // decide the flag passed to showCloudServer.
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.hideLoadingIndicator()
            view?.showCloudServer(service, Utils.canExtend(customer, service))
        }
    }

    fun onRefresh() {
        // Invalidates the cached service for serviceId and reloads it. The fresh service then goes
        // back through loadData, which replaces server.
        appContext.nitrapiCache.invalidateServiceAndReload(this, serviceId) {
            loadData(it)
        }
    }

    fun onStartButtonClicked() {
        // This step only asks for confirmation; the boot call itself is made in doStart.
        view?.askStart()
    }

    fun doStart() {
        view?.showLoadingIndicator()

        NitrapiExecTask({
            server?.doBoot()
        }, {
            // The success lambda hides the indicator shown just before the call and tells the view
            // that a boot was requested.
            view?.hideLoadingIndicator()
            view?.showStarting()
        }).start(this)
    }

    fun onRestartButtonClicked() {
        view?.askRestart()
    }

    fun doRestart() {
        view?.showLoadingIndicator()

        NitrapiExecTask({
            server?.doReboot()
        }, {
            view?.hideLoadingIndicator()
            view?.showRestarting()
        }).start(this)
    }

    fun onStopButtonClicked() {
        view?.askStop()
    }

    fun doStop() {
        view?.showLoadingIndicator()

        NitrapiExecTask({
            server?.doShutdown()
        }, {
            view?.hideLoadingIndicator()
            view?.showStopping()
        }).start(this)
    }

    fun onResetButtonClicked() {
        view?.askReset()
    }

    fun doReset() {
        view?.showLoadingIndicator()

        NitrapiExecTask({
            server?.doReset()
        }, {
            view?.hideLoadingIndicator()
            view?.showResetting()
        }).start(this)
    }

    fun onSupportAuthorizationButtonClicked() {
        // An existing authorization offers disabling; a failed lookup offers enabling
        NitrapiFetchTask({
            server?.supportAuthorization
        }, {
            // Success means an authorization exists, and its expiresAt is passed to the disable
            // prompt.
            view?.askSupportAuthorizationDisable(it!!.expiresAt)
        }).apply {
            // apply installs the handler before start runs the task, so a failed lookup leads to
            // the enable prompt.
            setErrorHandler(object : NitrapiErrorHandler {
                override fun onError(error: RalnorenError) {
                    view?.askSupportAuthorizationEnable()
                }
            })
        }.start(this)
    }

    fun doDisableSupportAuthorization() {
        view?.showLoadingIndicator()

        NitrapiExecTask({
            server?.deleteSupportAuthorization()
        }, {
            view?.hideLoadingIndicator()
            view?.showSupportAuthorizationDisabled()
        }).start(this)
    }

    fun doEnableSupportAuthorization() {
        view?.showLoadingIndicator()

        NitrapiExecTask({
            server?.createSupportAuthorization()
        }, {
            view?.hideLoadingIndicator()
            view?.showSupportAuthorizationEnabled()
        }).start(this)
    }

    fun onCancelServiceClicked() {
        view?.askCancelService()
    }

    fun doCancelService() {
        view?.showLoadingIndicator()

        // Cancels the service through the API, and showCancellingService runs only in the success
        // lambda.
        NitrapiExecTask({
            server?.cancel()
        }, {
            view?.hideLoadingIndicator()
            view?.showCancellingService()
        }).start(this)
    }
}
