/*
 * A form for adding a firewall rule to a cloud server. The presenter sends the server's IPs to
 * showIps, which fills the target IP spinner and also the protocol spinner. addButton reads the
 * form and hands the raw values to the presenter, which checks them. It answers with an error
 * dialog when both source IP and target port are missing, or with showRuleAdding. showRuleAdding
 * shows a toast and goes back to the rule list with a refresh.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall

import android.widget.EditText
import android.widget.Spinner
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.IpAdapter
import com.ralnoren.nitradoservermanager.service.cloudserver.ProtocolAdapter
import kotlin.jvm.JvmField
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.firewall.Firewall

class FirewallRuleAddFragment : BaseFragment(R.layout.fragment_firewall_addrule), FirewallRuleAddView {

    private var presenter: FirewallRuleAddPresenter? = null

    @BindView(R.id.sourceIpText)
    @JvmField
    var sourceIpText: EditText? = null

    @BindView(R.id.targetIpSpinner)
    @JvmField
    var targetIpSpinner: Spinner? = null

    @BindView(R.id.protocolSpinner)
    @JvmField
    var protocolSpinner: Spinner? = null

    @BindView(R.id.targetPortText)
    @JvmField
    var targetPortText: EditText? = null

    @BindView(R.id.commentText)
    @JvmField
    var commentText: EditText? = null

    companion object {
        fun newInstance(serviceId: Int): FirewallRuleAddFragment {
            val fragment = FirewallRuleAddFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    override fun createPresenter() {
        // If the arguments hold no service id, -1 is used.
        presenter = FirewallRuleAddPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showIps(ips: Array<CloudServer.Ip?>) {
        targetIpSpinner?.adapter = IpAdapter(context, ips)
        // The protocol list is fixed and set together with the IPs, so both spinners stay empty
        // until showIps runs. The first entry, TCP, is selected by default.
        protocolSpinner?.adapter = ProtocolAdapter(
            context,
            arrayOf(
                Firewall.FirewallProtocol.TCP,
                Firewall.FirewallProtocol.UDP,
                Firewall.FirewallProtocol.ICMP,
                Firewall.FirewallProtocol.ANY
            )
        )
    }

    @OnClick(R.id.addButton)
    fun addButton() {
        var targetPort: Int? = null

        try {
            // "8080" becomes 8080. Empty or non-numeric text throws and leaves null. No range
            // check is done here, so "99999" passes as 99999.
            targetPort = Integer.parseInt(targetPortText?.text.toString())
        } catch (e: NumberFormatException) {
            // no valid port entered, targetPort stays null
        }

        // Before showIps has run the target IP spinner has no selection, and the tap does nothing.
        // An empty comment field is passed as "".
        val targetIp = targetIpSpinner?.selectedItem as CloudServer.Ip? ?: return
        // The source IP goes through as typed, so an empty field arrives as "" rather than null.
        presenter?.onAddButtonClicked(
            targetPort,
            sourceIpText?.text?.toString(),
            targetIp.address,
            protocolSpinner?.selectedItem as Firewall.FirewallProtocol,
            commentText?.text.toString()
        )
    }

    override fun showMissingSourceIpOrTargetPortError() {
        dialogBuilder.ok(i18n(R.string.errorNeedSourceIpOrTargetPort))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }


    override fun showRuleAdding() {
        dialogBuilder.toast(i18n(R.string.firewallAdding)).show()
        // Going back with a refresh makes the firewall list reload and show the new rule.
        appContext.navigator.goBackAndRefresh()
    }


    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverFirewallRules
    }

    override fun getTitle(): Int {
        return R.string.navCloudserverFirewallRules
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching before dropping the reference stops the presenter from calling into this
        // fragment after it is destroyed.
        presenter?.detach()
        presenter = null
    }
}
