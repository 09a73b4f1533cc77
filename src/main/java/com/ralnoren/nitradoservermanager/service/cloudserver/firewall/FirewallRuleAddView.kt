/*
 * The add-rule presenter calls these to show the IP choices, the missing source-or-port error and
 * adding progress.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.CloudServer

interface FirewallRuleAddView : MvpView {
    fun showRuleAdding()
    fun showIps(ips: Array<CloudServer.Ip?>)
    fun showMissingSourceIpOrTargetPortError()
}
