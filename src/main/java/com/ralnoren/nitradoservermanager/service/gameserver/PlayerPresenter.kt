/*
 * Feeds the players screen from the server's query data without a separate request. loadData casts
 * the service to Gameserver and sends its player list to the view, or an empty array when the
 * query or the list is null, then hides the loading indicator.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.Query

class PlayerPresenter(private val appContext: AppContext, serviceId: Int)
    : BaseServicePresenter<PlayerView>(appContext, serviceId) {
    private var server: Gameserver? = null

    override fun setup() {
        appContext.analyticsService.event("gameserver_players")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as Gameserver
        view?.showPlayers(server?.query?.players ?: arrayOf<Query.Player>())
        view?.hideLoadingIndicator()
    }

    override fun destroy() {
    }
}
