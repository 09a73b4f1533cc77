/*
 * Fetches the service's initial password for the view and, when the user confirms, refreshes the
 * server and sends the view back.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class InitialPasswordPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<InitialPasswordView>(appContext, serviceId) {

    private var server: CloudServer? = null

    override fun setup() {
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Stored so onRemeberedButtonClicked can refresh the same server; that method depends on
        // loadData having run first.
        server = service as CloudServer

        NitrapiFetchTask(
                { service.initialPassword },
                { res ->
                    view?.showInitialPassword(res)
                    view?.hideLoadingIndicator()
                }
        ).start(this)
    }

    override fun destroy() {
    }

    fun onRemeberedButtonClicked() {
        // The view's goBack is passed as the task's second lambda; in the fragment it leaves the
        // screen through goBackAndRefresh.
        NitrapiExecTask(
                { server?.refresh() },
                { view?.goBack() }
        ).start(this)
    }
}
