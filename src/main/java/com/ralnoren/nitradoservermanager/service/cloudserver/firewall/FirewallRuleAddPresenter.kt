/*
 * Backs the screen for adding a firewall rule to a cloud server. loadData fetches the server's
 * firewall in the background and hands the view a list of IP choices. onAddButtonClicked checks
 * the input, then sends the rule through the firewall stored during loading. Loading must finish
 * before a rule is added, because the add step relies on that firewall being set.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall

import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.firewall.Firewall

class FirewallRuleAddPresenter(private val appContext: AppContext, serviceId: Int) :
        BaseServicePresenter<FirewallRuleAddView>(appContext, serviceId) {

    private var server: CloudServer? = null
    private var firewall: Firewall? = null
    private var ips: Array<CloudServer.Ip?>? = null

    override fun setup() {
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as CloudServer
        NitrapiFetchTask< Firewall? >({
            firewall = server!!.firewall

            // The server's IPs, preceded by an "any address" entry
            val ips = server!!.ips
            // The array is one slot longer than the server's IP list, so two server IPs give an
            // array of three.
            this.ips = arrayOfNulls<CloudServer.Ip>(ips!!.size + 1)
            this.ips!![0] = appContext.nitrapiCache.nitrapi?.fromJson(JsonParser().parse("{address: \"0.0.0.0/0\"}"), CloudServer.Ip::class.java)
            // Server IPs fill indices 1 to n, which leaves index 0 for the any-address entry.
            System.arraycopy(ips, 0, this.ips, 1, ips.size)
            firewall
        }, {
            view?.showIps(ips!!)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    fun onAddButtonClicked(port: Int?, sourceIpParam: String?, targetIpParam: String?, protocol: Firewall.FirewallProtocol, comment: String?) {
        // The rule is rejected only when both the port and the source IP are missing; either one
        // alone is enough.
        if(port == null && (sourceIpParam == null || sourceIpParam.isEmpty())) {
            view?.showMissingSourceIpOrTargetPortError()
            return
        }
        NitrapiExecTask({
            // An empty or "*" source, and the any-address target offered at index 0, are sent as
            // null.
            val sourceIp = if (sourceIpParam.isNullOrEmpty() || sourceIpParam == "*") null else sourceIpParam
            val targetIp = if (targetIpParam == "0.0.0.0/0") null else targetIpParam
            firewall!!.addRule(sourceIp, targetIp, port, protocol, comment)
        }, {
            view?.showRuleAdding()
        }).start(this)
    }

    override fun destroy() {
    }
}
