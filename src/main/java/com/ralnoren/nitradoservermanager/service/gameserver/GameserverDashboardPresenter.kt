/*
 * Drives the gameserver dashboard screen. setup registers a websocket listener that forwards
 * pushed status and query updates into updateStatus and updateQuery. loadData keeps the
 * Gameserver, restarts the websocket for it and, once the customer is fetched, passes the server
 * and an extend flag to the view. Each button handler first asks the view for confirmation,
 * choosing the message dialog when the server supports restart messages. The confirmed do* methods
 * then run the action through NitrapiExecTask.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.websocket.WebsocketListener
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.Query

class GameserverDashboardPresenter(
        private val appContext: AppContext,
        serviceId: Int
) : BaseServicePresenter<GameserverDashboardView>(appContext, serviceId) {
    /**
     * Set by loadData and null before the first load, so actions and pushed updates do nothing to
     * the server until then.
     */
    private var server: Gameserver? = null
    private var websocketListener: WebsocketListener? = null

    override fun setup() {
        appContext.analyticsService.eventService("dashboard_gameserver", serviceId)

        // show menu
        appContext.menuService.showServiceMenu(serviceId)

        // The listener is built once and reused, so calling setup again re-registers the same
        // instance.
        if (websocketListener == null) {
            // The nitrapi must already be cached here, because the non-null assertion throws if it
            // is missing.
            websocketListener = object : GameserverWebsocketListener(appContext.nitrapiCache.nitrapi!!) {
                override fun onStatus(status: Gameserver.Status) {
                    updateStatus(status)
                }

                override fun onQuery(query: Query) {
                    updateQuery(query)
                }
            }
        }
        appContext.websocketService.addListener(websocketListener)
    }

    override fun destroy() {
        // Undoes the addListener in setup, then stops the websocket as well.
        appContext.websocketService.removeListener(websocketListener)
        appContext.websocketService.stopWebsocket()
    }

    public override fun loadData(service: Service) {
        // The cast throws if the service is not a Gameserver.
        server = service as Gameserver

        // Missing fields are logged as "-null-" rather than left out.
        appContext.analyticsService.debugInfo("debug", "gameserver", mapOf(
                "status" to (server?.status?.value ?: "-null-"),
                "owner-id" to (server?.userId?.toString() ?: "-null-"),
                "game" to (server?.game ?: "-null-")
        ))

        // refresh websocket
        appContext.websocketService.startWebsocketForService(service)

        // The view update waits for the customer because the extend flag needs it, so the loading
        // indicator stays until the customer arrives.
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.hideLoadingIndicator()
            view?.showGameserver(service as Gameserver, Utils.canExtend(customer, service))
        }
    }

    fun onRefresh() {
        // Drops the cached service, and loadData then runs again with the reloaded copy.
        appContext.nitrapiCache.invalidateServiceAndReload(this, serviceId) { service -> loadData(service) }
    }

    fun onStartButtonClicked() {
        view?.askStart()
    }

    fun onRestartButtonClicked() {
        // Comparing with true treats a null server as having no message support, so the plain
        // dialog is shown.
        if (server?.hasRestartMessageSupport() == true)
            view?.askRestartWithMessage()
        else
            view?.askRestart()
    }

    fun onStopButtonClicked() {
        if (server?.hasRestartMessageSupport() == true)
            view?.askStopWithMessage()
        else
            view?.askStop()
    }

    /**
     * Called once the user confirms askStart, and it shows the starting state after the call.
     */
    fun doStart() {
        view?.showLoadingIndicator()
        NitrapiExecTask(
                { server?.doRestart() },
                {
                    view?.hideLoadingIndicator()
                    view?.showStarting()
                }
        )
                .start(this)
    }

    fun doRestart() {
        view?.showLoadingIndicator()
        NitrapiExecTask(
                { server?.doRestart() },
                {
                    view?.hideLoadingIndicator()
                    view?.showRestarting()
                }
        )
                .start(this)
    }

    /**
     * Called after askRestartWithMessage, and it passes the user's message on to the server.
     */
    fun doRestartWithMessage(message: String) {
        view?.showLoadingIndicator()
        NitrapiExecTask(
                { server?.doRestart(message) },
                {
                    view?.hideLoadingIndicator()
                    view?.showRestarting()
                }
        )
                .start(this)
    }

    fun doStop() {
        view?.showLoadingIndicator()
        NitrapiExecTask(
                { server?.doStop() },
                {
                    view?.hideLoadingIndicator()
                    view?.showStopping()
                }
        )
                .start(this)
    }

    /**
     * Called after askStopWithMessage, and it passes the message on to doStop.
     */
    fun doStopWithMessage(message: String) {
        view?.showLoadingIndicator()
        NitrapiExecTask(
                { server?.doStop(message) },
                {
                    view?.hideLoadingIndicator()
                    view?.showStopping()
                }
        )
                .start(this)
    }

    /**
     * Only the stored model changes here, and the view redraws the next time it becomes visible
     * instead of at once.
     */
    fun updateStatus(status: Gameserver.Status) {
        server?.updateStatus(status)
        view?.refreshOnNextVisible()
    }

    fun updateQuery(query: Query) {
        server?.updateQuery(query)
        view?.refreshOnNextVisible()
    }
}
