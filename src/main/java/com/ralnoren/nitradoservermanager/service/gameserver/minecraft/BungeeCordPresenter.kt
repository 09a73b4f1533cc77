/*
 * Loads a Minecraft service's data through the shared nitrapi cache, fills the BungeeCord view
 * from it and keeps the loaded object for saving. Saving runs changeBungeeCord in a
 * NitrapiExecTask. It then clears the cached Minecraft entry so the next load fetches fresh data,
 * and confirms the save to the view.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.minecraft.BungeeCord
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class BungeeCordPresenter(private val appContext: AppContext, serviceId: Int): BaseServicePresenter<BungeeCordView>(appContext, serviceId)  {

    private var minecraft: Minecraft? = null
    /**
     * The list order fixes the spinner positions: OFF is 0, ON_SELF is 1 and ON_IP is 2, so a
     * loaded ON_IP firewall leads to showStatus(2).
     */
    private var statuses: List<BungeeCord.FirewallStatus> = listOf(BungeeCord.FirewallStatus.OFF, BungeeCord.FirewallStatus.ON_SELF, BungeeCord.FirewallStatus.ON_IP)


    override fun setup() {
        appContext.analyticsService.event("minecraft_bungeecord")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        appContext.nitrapiCache.getMinecraft(this, serviceId) { result ->
            this.minecraft = result
            view?.showStatuses(statuses)
            view?.showBungeeCord(result.bungeeCord)
            // indexOf returns -1 when the firewall is null or not in the list.
            view?.showStatus(statuses.indexOf(result.bungeeCord?.firewall))

            // Controls are filled first and only then locked, so users without write permission
            // still see the current settings.
            if (!service.hasPermission(Role.ROLE_WEBINTERFACE_SETTINGS_WRITE)) {
                view?.hideWriteButtons()
            }

            view?.hideLoadingIndicator()
        }
    }

    fun onSaveButtonClicked(enabled: Boolean, onlyBox: Boolean, status: BungeeCord.FirewallStatus, ip: String) {
        NitrapiExecTask(
            {
                // Before any data has loaded, minecraft is null and changeBungeeCord is not
                // called.
                minecraft?.changeBungeeCord(enabled, onlyBox, status, ip)
            },
            {
                // The cache entry is dropped after the change so later reads do not show the old
                // settings.
                appContext.nitrapiCache.clearMinecraft(serviceId)
                view?.showSettingsSaved()
            }
        ).start(this)
    }


    override fun destroy() {

    }

}
