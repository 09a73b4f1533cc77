/*
 * Loads the Minecraft data for the map viewer and passes only the overview-map URL to the view.
 * Unlike the settings presenter, it checks no permissions and asserts nothing non-null.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class OverviewMapShowPresenter internal constructor(private val appContext: AppContext, serviceId: Int) :
    BaseServicePresenter<OverviewMapShowView>(appContext, serviceId) {

    private var minecraft: Minecraft? = null
    private var gameserver: Gameserver? = null

    override fun destroy() {}

    override fun setup() {
        appContext.analyticsService.event("minecraft_overviewmap_show")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The cast throws if the service is not a Gameserver.
        gameserver = service as Gameserver

        appContext.nitrapiCache.getMinecraft(this, serviceId) { result ->
            minecraft = result

            // A null result, map or URL anywhere in the chain gives a null URL.
            view?.showOverviewMap(minecraft?.overviewmap?.url)

            view?.hideLoadingIndicator()
        }
    }
}
