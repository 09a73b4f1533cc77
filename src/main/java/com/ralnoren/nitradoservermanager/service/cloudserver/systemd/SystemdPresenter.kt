/*
 * Loads a cloud server's systemd units and handles the actions on the systemd screen. loadData
 * caches the server, its Systemd handle and the unit list, and later calls depend on them. Search
 * filtering works on the cached list. Daemon reload and failed-unit reset call through the cached
 * handle, so before loading completes they do nothing.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.systemd.Systemd

class SystemdPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<SystemdView>(appContext, serviceId) {

    private var server: CloudServer? = null
    private var systemd: Systemd? = null
    private var units: List<Systemd.Unit>? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_systemd")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Throws ClassCastException if the service is not a CloudServer.
        server = service as CloudServer

        NitrapiFetchTask({
            systemd = server?.systemd
            systemd?.units?.toList()
        }, {
            units = it
            view?.hideLoadingIndicator()

            if (it != null) {
                view?.showUnits(it)
            }
        }).start(this)
    }

    override fun destroy() {
    }

    fun onTextChanged(searchString: String) {
        units?.let { allUnits ->
            view?.let { view ->
                val filteredUnits  = allUnits.filter {
                    // Matches name or filename without regard to case, and a null filename counts
                    // as no match; for example, ssh matches sshd.service.
                    it.name.contains(searchString, true) || it.filename?.contains(searchString, true) == true
                }
                view.showUnits(filteredUnits)
            }
        }
    }

    fun onUnitClicked(unit: Systemd.Unit) {
        // Falls back to server id 0 when no server has been loaded.
        view?.goToUnitDetails(server?.id ?: 0, unit.name)
    }

    fun onReloadDeamonClicked() {
        NitrapiExecTask({
            systemd?.reloadDeamon()
        }, {
            view?.showDaemonReloading()
        }).start(this)
    }

    fun onResetFailedUnitsClicked() {
        NitrapiExecTask({
            systemd?.resetAllFailedUnits()
        }, {
            view?.showResettingFailedUnits()
        }).start(this)
    }
}
