/*
 * Loads a Minecraft service through the nitrapi cache and gives its version list to the view, or
 * an error when the list is null. The loaded object is kept for saving. onSaveButtonClicked runs
 * changeVersion in a NitrapiExecTask, then clears the cached entry and confirms the save.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class ChangeVersionPresenter(private val appContext: AppContext, serviceId: Int): BaseServicePresenter<ChangeVersionView>(appContext, serviceId) {

    private var minecraft: Minecraft? = null

    override fun setup() {
        appContext.analyticsService.event("minecraft_changeversion")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        appContext.nitrapiCache.getMinecraft(this, serviceId) { result ->
            this.minecraft = result
            // The loading indicator is hidden on both paths, before the error here and after the
            // versions below.
            if (this.minecraft?.versions == null) {
                view?.hideLoadingIndicator()
                view?.showMinecraftVersionError()
                return@getMinecraft
            }

            // The !! relies on the null check just above.
            view?.showVersions(this.minecraft!!.versions)
            view?.hideLoadingIndicator()
        }
    }

    fun onSaveButtonClicked(md5: String?) {
        NitrapiExecTask(
            {
                // The md5 is passed on unchanged, and nothing is called if no data has loaded yet.
                minecraft?.changeVersion(md5)
            },
            {
                // Clearing the cache makes the next load show the newly installed version.
                appContext.nitrapiCache.clearMinecraft(serviceId)
                view?.showSettingsSaved()
            }
        ).start(this)
    }

    override fun destroy() {

    }

}
