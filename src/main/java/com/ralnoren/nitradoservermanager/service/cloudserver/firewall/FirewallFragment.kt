/*
 * Shows a cloud server's firewall and passes user actions to FirewallPresenter. The presenter
 * fetches the firewall and calls showFirewall, which shows either the enable or the disable button
 * and fills the rule list. Tapping a rule or the enable, disable or add button goes to the
 * presenter first, which answers with askRemoveRule, askEnable, askDisable or goToAddRule.
 * Confirming a dialog calls the matching do method on the presenter. Its success callback then
 * shows a toast and calls refresh, which runs onRefresh and reloads the data. The presenter is
 * built and attached through the base class hooks and is detached in onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.firewall

import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.cloudservers.firewall.Firewall

class FirewallFragment : BaseFragment(R.layout.fragment_firewall), FirewallView {

    private var presenter: FirewallPresenter? = null

    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    @BindView(R.id.listView)
    @JvmField
    var listView: ListView? = null

    //BUTTONS

    @BindView(R.id.enableButton)
    @JvmField
    var enableButton: Button? = null

    @BindView(R.id.disableButton)
    @JvmField
    var disableButton: Button? = null

    companion object {
        fun newInstance(serviceId: Int): FirewallFragment {
            val fragment = FirewallFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    override fun createPresenter() {
        // If no service id was passed in the arguments, -1 is used.
        presenter = FirewallPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showFirewall(firewall: Firewall) {
        // Comparing with true makes a null isEnabled count as disabled, so the enable button is
        // shown.
        if (firewall.isEnabled == true) {
            enableButton?.visibility = View.GONE
            disableButton?.visibility = View.VISIBLE
        } else {
            enableButton?.visibility = View.VISIBLE
            disableButton?.visibility = View.GONE
        }

        // A new adapter is set on every call, so each reload replaces the whole list instead of
        // merging into it.
        listView?.adapter = FirewallRuleAdapter(context, firewall.rules)

        // Tapping any row starts removal of that rule. The presenter may quietly ignore the tap
        // for protected rules, so no dialog appears. The cast assumes every adapter item is a
        // FirewallRule.
        listView?.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    presenter?.onRemoveRuleClicked(parent.adapter.getItem(position) as Firewall.FirewallRule)
                }
    }

    //REMOVE RULE

    override fun askRemoveRule(rule: Firewall.FirewallRule) {
        dialogBuilder.yesNo(i18n(R.string.firewallRemoveQuestion))
                .setTitle(i18n(R.string.firewallRemoveTitle))
                .setCallback { presenter?.doRemoveRule(rule) }
                .show()
    }

    override fun showRemovingRule() {
        dialogBuilder.toast(i18n(R.string.firewallRemoving)).show()
        // The presenter calls this only after the delete task succeeds, so the reload shows the
        // firewall after the change.
        refresh()
    }

    //ENABLE

    @OnClick(R.id.enableButton)
    fun enableButton() {
        presenter?.onEnableButtonClicked()
    }

    override fun askEnable() {
        dialogBuilder.yesNo(i18n(R.string.firewallEnableQuestion))
                .setTitle(i18n(R.string.firewallEnableTitle))
                .setCallback { presenter?.doEnable() }
                .show()
    }

    override fun showEnabling() {
        dialogBuilder.toast(i18n(R.string.firewallEnabling)).show()
        refresh()
    }

    //DISABLE

    @OnClick(R.id.disableButton)
    fun disableButton() {
        presenter?.onDisableButtonClicked()
    }


    override fun askDisable() {
        dialogBuilder.yesNo(i18n(R.string.firewallDisableQuestion))
                .setTitle(i18n(R.string.firewallDisableTitle))
                .setCallback { presenter?.doDisable() }
                .show()
    }

    override fun showDisabling() {
        dialogBuilder.toast(i18n(R.string.firewallDisabling)).show()
        refresh()
    }

    //ADD

    @OnClick(R.id.addButton)
    fun addButton() {
        presenter?.onAddButtonClicked()
    }

    override fun goToAddRule(serviceId: Int) {
        activity?.let { it.switchMainFragment(FirewallRuleAddFragment.newInstance(serviceId), true) }
    }

    //REGULAR STUFF

    override fun onResume() {
        super.onResume()
        // The returned listener is kept so that onPause can give the same instance back to Utils
        // for removal.
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, listView)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(listView, onScrollChangedListener)
    }

    override fun onRefresh() {
        // Both pull-to-refresh and the refresh calls after each action come here.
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
        // Detaching first stops the presenter from calling back into this fragment once it is
        // gone. Its view calls are null-safe, so late task results are simply dropped.
        presenter?.detach()
        presenter = null
    }
}
