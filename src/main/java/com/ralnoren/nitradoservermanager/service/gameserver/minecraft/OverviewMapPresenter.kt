/*
 * Loads a Minecraft server's data for the overview-map settings screen and turns its button
 * actions into API calls. loadData casts the service to Gameserver, then fetches the Minecraft
 * object through nitrapiCache. The callback stores that object, fills the view, locks editing
 * without the settings-write role and hides the loading indicator. Rendering and saving use the
 * stored object, so they do nothing until that callback has run.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class OverviewMapPresenter internal constructor(private val appContext: AppContext, serviceId: Int) :
    BaseServicePresenter<OverviewMapView>(appContext, serviceId) {

    private var minecraft: Minecraft? = null
    private var gameserver: Gameserver? = null

    override fun destroy() {}

    override fun setup() {
        appContext.analyticsService.event("minecraft_overviewmap")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The cast throws if the service is not a Gameserver.
        gameserver = service as Gameserver

        appContext.nitrapiCache.getMinecraft(this, serviceId) { result ->
            minecraft = result

            // The assertion throws if the cache hands back null.
            view?.showOverviewMap(minecraft!!.overviewmap)

            if (!gameserver!!.hasPermission(Role.ROLE_WEBINTERFACE_SETTINGS_WRITE)) {
                view?.hideWriteButtons()
            }

            view?.hideLoadingIndicator()
        }
    }

    fun onShowButtonClicked() {
        view?.goToShowOverviewMap(serviceId)
    }

    fun onRenderButtonClicked() {
        // Only asks for confirmation; the render itself is started in doRenderOverviewmap.
        view?.askRenderOverviewMap()
    }

    fun doRenderOverviewmap() {
        // Before the Minecraft data has loaded, no render call is made and no success is shown.
        if (minecraft == null) {
            return
        }
        NitrapiExecTask({ minecraft?.renderOverviewMap() }, {
            view?.showRenderingOverviewmap()
        }).start(this)
    }

    fun onSaveButtonClicked(enabled: Boolean, signs: Boolean, reset: Boolean, ips: String) {
        // The same guard as for rendering: saving before the data loads makes no call.
        if (minecraft == null) {
            return
        }
        NitrapiExecTask({ minecraft?.changeOverviewMap(enabled, signs, reset, ips) }, {
            // gameserver is set before minecraft in loadData, so it is non-null here. Clearing the
            // cache entry makes the next getMinecraft fetch the changed settings.
            appContext.nitrapiCache.clearMinecraft(gameserver!!.id)
            view?.showSettingsSaved()
        }).start(this)
    }

}
