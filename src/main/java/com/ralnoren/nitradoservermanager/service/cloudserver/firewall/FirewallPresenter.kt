/*
 * Loads a cloud server's firewall and drives FirewallView. loadData fetches the Firewall in a
 * NitrapiFetchTask and caches it. The remove, enable and disable calls later act on that cached
 * object. Each on...Clicked method only asks the view to confirm. The matching do... method runs
 * the API call in a NitrapiExecTask and reports success through the view. Before the first load
 * finishes, firewall is null, so the do... calls skip the API call.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.firewall.Firewall

class FirewallPresenter(private val appContext: AppContext, serviceId: Int) :
    BaseServicePresenter<FirewallView>(appContext, serviceId) {

    private var firewall: Firewall? = null

    private var server: CloudServer? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_firewall")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Throws a ClassCastException if the service is not a CloudServer.
        server = service as CloudServer

        NitrapiFetchTask<Firewall>(
            {
                server!!.firewall
            },
            {
                // Cached so later actions reuse this object instead of fetching the firewall
                // again.
                firewall = it
                view?.showFirewall(it)
                view?.hideLoadingIndicator()
            }).start(this)
    }

    fun onRemoveRuleClicked(rule: Firewall.FirewallRule) {
        // rules whose comment starts with "@FileServer" are not offered for removal
        if (rule.comment != null && rule.comment!!.startsWith("@FileServer")) {
            return
        }

        view?.askRemoveRule(rule)
    }

    fun doRemoveRule(rule: Firewall.FirewallRule) {
        NitrapiExecTask(
            { firewall?.deleteRule(rule.number!!) },
            {
                view?.showRemovingRule()
            })
            .start(this)
    }

    fun onEnableButtonClicked() {
        view?.askEnable()
    }

    fun doEnable() {
        NitrapiExecTask(
            { firewall?.enableFirewall() },
            {
                view?.showEnabling()
            })
            .start(this)
    }

    fun onDisableButtonClicked() {
        view?.askDisable()
    }

    fun doDisable() {
        NitrapiExecTask(
            { firewall?.disableFirewall() },
            {
                view?.showDisabling()
            })
            .start(this)
    }

    fun onAddButtonClicked() {
        // The presenter's own serviceId is passed on, so the add screen works on the same server.
        view?.goToAddRule(serviceId)
    }

    override fun destroy() {

    }
}
