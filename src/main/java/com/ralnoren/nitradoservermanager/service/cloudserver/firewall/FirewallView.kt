/*
 * The screen contract for one firewall: display it, ask about enabling, disabling or removing a
 * rule, show each action in progress, and open rule adding by service id.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.firewall.Firewall

interface FirewallView : MvpView {
    fun showFirewall(firewall: Firewall)
    fun askEnable()
    fun askDisable()
    fun showEnabling()
    fun showDisabling()
    fun askRemoveRule(rule: Firewall.FirewallRule)
    fun showRemovingRule()
    fun goToAddRule(serviceId: Int)
}
