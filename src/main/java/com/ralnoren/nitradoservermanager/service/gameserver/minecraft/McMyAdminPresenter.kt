/*
 * Loads a service's Minecraft data for the McMyAdmin view and saves changed McMyAdmin settings.
 * Setup logs an analytics event and shows the service menu. loadData reads the Minecraft object
 * from nitrapiCache, keeps it, and pushes its McMyAdmin settings to the view. A save calls
 * changeMcMyAdmin on that kept object through NitrapiExecTask, then clears the cached Minecraft
 * entry and reports success.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class McMyAdminPresenter(private val appContext: AppContext, serviceId: Int) :
    BaseServicePresenter<McMyAdminView>(appContext, serviceId) {

    /**
     * Holds the last loaded Minecraft object, which is the one a save calls changeMcMyAdmin on.
     */
    private var minecraft: Minecraft? = null

    override fun destroy() {
    }

    override fun setup() {
        appContext.analyticsService.event("minecraft_mcmyadmin")

        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        appContext.nitrapiCache.getMinecraft(this, serviceId) {
            minecraft = it
            // With no McMyAdmin settings present, the view keeps its fields, but the permission
            // check and loading indicator below still run.
            minecraft?.mcMyAdmin?.let {
                view?.showMcMyAdmin(it)
            }

            if (!service.hasPermission(Role.ROLE_WEBINTERFACE_SETTINGS_WRITE))
                view?.hideWriteButtons()

            view?.hideLoadingIndicator()
        }
    }

    fun onSaveButtonClicked(enabled: Boolean, username: String, password: String) {
        // Before the Minecraft data has loaded, nothing is sent and no success is shown.
        if (minecraft == null) {
            return
        }
        NitrapiExecTask({
            minecraft?.changeMcMyAdmin(enabled, username, password)
        }, {
            // The cached Minecraft entry for this service is cleared before the saved message is
            // shown.
            appContext.nitrapiCache.clearMinecraft(serviceId)
            view?.showSettingsSaved()
        }).start(this)
    }
}
