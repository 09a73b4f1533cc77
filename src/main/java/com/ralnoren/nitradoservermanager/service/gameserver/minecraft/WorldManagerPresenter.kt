/*
 * Drives the Minecraft world backup screen. loadData fetches the server's Minecraft data and hands
 * it to the view, along with whether the user may write backups. The do* actions create, delete or
 * restore a backup through NitrapiExecTask. Both fields are filled only by loadData, so an action
 * fired before the cache callback finds minecraft null and skips its API call.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.minecraft.Minecraft
import net.ralnoren.api.services.gameservers.minecraft.World

class WorldManagerPresenter(private val appContext: AppContext, serviceId : Int) : BaseServicePresenter<WorldManagerView>(appContext, serviceId) {

    private var minecraft : Minecraft? = null
    private var gameserver : Gameserver? = null

    override fun setup() {
        appContext.analyticsService.event("minecraft_worldmanager")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The cast throws ClassCastException if the service passed in is not a gameserver.
        gameserver = service as Gameserver
        appContext.nitrapiCache.getMinecraft(this, serviceId) { result ->
            minecraft = result

            // Both fields were assigned just before this use, so the non-null assertions hold
            // here.
            view?.showMinecraft(minecraft!!, gameserver!!.hasPermission(Role.ROLE_WEBINTERFACE_BACKUPS_WRITE))
            view?.hideLoadingIndicator()
        }
    }

    override fun destroy() {
        // nothing
    }

    fun doCreate(world: World) {
        NitrapiExecTask({
            // The backup name is built as game/world, e.g. game "minecraft" and world "survival"
            // give "minecraft/survival".
            minecraft?.createBackup("${world.game}/${world.world}")
        } ,{
            view?.showCreatingBackup()
        }).start(this)
    }

    fun doDelete(world: World) {
        NitrapiExecTask({
            // Delete and restore identify a backup by its timestamp, not by name.
            minecraft?.destroyBackup(world.timestamp)
        } ,{
            view?.showDeletingBackup()
        }).start(this)
    }

    fun doRestore(world: World) {
        NitrapiExecTask({
            minecraft?.restoreBackup(world.timestamp)
        } ,{
            view?.showRestoringBackup()
        }).start(this)
    }
}
