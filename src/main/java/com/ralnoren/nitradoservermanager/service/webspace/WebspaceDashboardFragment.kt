/*
 * Android fragment that renders a webspace dashboard as a list of info rows. newInstance stores
 * the service_id argument, and the presenter is built from it and attached to this fragment. In
 * onDestroy the presenter is detached and dropped. Refresh requests go through the presenter,
 * which calls showWebspace back with fresh data.
 */
package com.ralnoren.nitradoservermanager.service.webspace

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment
import net.ralnoren.api.services.webspaces.Webspace
import kotlin.jvm.JvmField

class WebspaceDashboardFragment : BaseDashboardFragment(), WebspaceDashboardView {
    @BindView(R.id.statusBar)
    @JvmField
    var statusBar: LinearLayout? = null

    @BindView(R.id.nameText)
    @JvmField
    var nameText: TextView? = null

    private var presenter: WebspaceDashboardPresenter? = null

    override fun getSelectedMenuEntry(): Int {
        return R.id.navDashboard
    }

    override fun getTitle(): Int {
        return R.string.navDashboard
    }

    override fun createPresenter() {
        super.createPresenter()
        // The presenter is built only when arguments exist, as newInstance ensures; otherwise it
        // stays null and every presenter call in this fragment is skipped.
        if (arguments != null) presenter = WebspaceDashboardPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showWebspace(webspace: Webspace, canExtend: Boolean) {
        super.createPresenter()
        loadGameHeaders("neutral-bg.png", "neutral-logo.png")
        nameText?.setText(R.string.serviceGroupWebspace)
        webspace.name?.let {
            addInfoRow(R.string.ni_box, R.string.webspacePackage, it)
        }
        addInfoRow(R.string.ni_hdd, R.string.webspaceMaxSpace, "${webspace.quota?.maxSpace} MB")
        addInfoRow(R.string.ni_domain, R.string.webspaceMaxDomains, "${webspace.quota?.maxDomains}")
        addInfoRow(R.string.ni_mailclose, R.string.webspaceMaxMailAccounts, "${webspace.quota?.maxMailAccounts}")
        addInfoRow(R.string.ni_folderdownload, R.string.webspaceMaxFtpAccounts, "${webspace.quota?.maxFtpAccounts}")
        addInfoRow(R.string.ni_server_03, R.string.webspaceMaxDatabases, "${webspace.quota?.maxDatabases}")
        // Domain names are joined into one comma-separated row, so two domains "a" and "b" give
        // "a, b"; in demo mode the row is left blank.
        val domains = ArrayList<String?>()
        webspace.domains?.forEach { domain ->
            domains.add(domain?.domain)
        }
        addInfoRow(R.string.ni_domain, R.string.webspaceDomains, if (appContext.isDemoMode) "" else TextUtils.join(", ", domains))
        addInfoRow(R.string.ni_calendar, R.string.serviceRuntime, Utils.formatDateTime(webspace.suspendDate))
        // Extend and upgrade rows appear only when the presenter found that the customer may
        // extend this service.
        if(canExtend)
            extendAndUpgradeRows(webspace)
        statusBar?.visibility = View.GONE
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached and then cleared, so an onRefresh arriving after destruction
        // finds it null and does nothing.
        presenter?.detach()
        presenter = null
    }

    companion object {

        fun newInstance(serviceId: Int): WebspaceDashboardFragment {
            val fragment = WebspaceDashboardFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}
