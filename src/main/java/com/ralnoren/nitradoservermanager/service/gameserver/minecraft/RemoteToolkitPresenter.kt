/*
 * Loads a Minecraft gameserver's remote toolkit settings through the shared nitrapi cache and
 * writes changes back. loadData keeps the service as a Gameserver and the fetched Minecraft object
 * in fields. onSaveButtonClicked needs that stored Minecraft. After a successful save, it clears
 * the cached Minecraft for this service and confirms to the view.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class RemoteToolkitPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<RemoteToolkitView>(appContext, serviceId) {

    private var gameserver: Gameserver? = null
    private var minecraft: Minecraft? = null

    override fun setup() {
        appContext.analyticsService.event("minecraft_rtk")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The cast throws ClassCastException if the service is not a Gameserver.
        this.gameserver = service as Gameserver
        appContext.nitrapiCache.getMinecraft(this, service.id) { minecraft ->
            this.minecraft = minecraft
            // A missing toolkit ends loading with an error dialog, and the permission check below
            // is skipped.
            if (this.minecraft!!.remoteToolkit == null) {
                view?.hideLoadingIndicator()
                view?.showMinecraftRTKError()
                return@getMinecraft
            }
            view?.showRemoteToolkit(this.minecraft!!.remoteToolkit)
            // Without the settings write role, the values are still shown but editing is locked.
            if (!gameserver!!.hasPermission(Role.ROLE_WEBINTERFACE_SETTINGS_WRITE)) {
                view?.hideWriteButtons()
            }
            view?.hideLoadingIndicator()
        }
    }

    fun onSaveButtonClicked(enabled: Boolean, username: String, password: String) {
        // Before the Minecraft data has loaded, nothing is sent and no success is shown.
        if (minecraft == null) {
            return
        }
        // The first block makes the remote change, the second then clears the cache and shows the
        // confirmation; start(this) runs the task with this presenter.
        NitrapiExecTask({
            minecraft?.changeRemoteToolkit(enabled, username, password)
        }, {
            // Drops the cached Minecraft for this service so its pre-save settings are not kept.
            appContext.nitrapiCache.clearMinecraft(serviceId)
            view?.showSettingsSaved()
        }).start(this)
    }

    override fun destroy() {

    }
}
