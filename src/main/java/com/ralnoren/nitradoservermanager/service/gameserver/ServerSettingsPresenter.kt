/*
 * Supplies the settings page address to the view for one service. setup records an analytics event
 * and shows the service menu. loadData builds the web interface URL with the cached access token
 * and the language, then hides the loading indicator.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import net.ralnoren.api.services.Service

class ServerSettingsPresenter(private val appContext: AppContext,
                              serviceId: Int,
                              private val language: String) : BaseServicePresenter<ServerSettingsView>(appContext, serviceId)
{
    override fun setup()
    {
        appContext.getAnalyticsService().event("gameserver_settings")
        appContext.getMenuService().showServiceMenu(serviceId)
    }

    override fun loadData(service: Service)
    {
        // Throws when the cache holds no nitrapi.
        view?.showUrl("https://webinterface.ralnoren.net/${serviceId}/app/settings?access_token=${appContext.getNitrapiCache().nitrapi!!.accessToken}&language=$language")
        view?.hideLoadingIndicator()
    }

    override fun destroy()
    {

    }
}
