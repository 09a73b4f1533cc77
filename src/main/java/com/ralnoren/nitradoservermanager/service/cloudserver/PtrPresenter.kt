/*
 * Lists a cloud server's IP addresses and lets the user change the PTR entry of any of them.
 * loadData stores the server and hands its IP list to the view. A click on an IP asks the view for
 * a change dialog, and the entered value comes back through doChangePtr, which sends it to the
 * stored server.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class PtrPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<PtrView>(appContext, serviceId) {

    private var server: CloudServer? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_ptr")

        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Kept for doChangePtr. Until loadData sets it, server is null and the safe call there
        // skips the PTR change.
        server = service as CloudServer

        NitrapiFetchTask({
            service.ips
        }, { ips ->
            view?.showIps(ips!!)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    fun onIpClicked(ip: CloudServer.Ip) {
        view?.showChangePtrDialog(ip)
    }

    fun doChangePtr(ip: CloudServer.Ip, ptr: String) {
        NitrapiExecTask({
            server?.changePTREntry(ip.address, ptr)
        }, {
            view?.showPtrChanged()
        }).start(this)
    }

    override fun destroy() {

    }
}
