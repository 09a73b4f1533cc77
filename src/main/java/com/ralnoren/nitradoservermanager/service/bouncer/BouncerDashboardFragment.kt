/*
 * Dashboard screen for a bouncer service, built on the header and row helpers of
 * BaseDashboardFragment. The presenter calls showBouncer with the loaded bouncer and an extension
 * flag. The screen then fills the header, a runtime row taken from the suspend date, a row that
 * opens the ident list, and extend and upgrade rows only when the flag allows them. Refresh is
 * forwarded to the presenter.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.bouncers.Bouncer

class BouncerDashboardFragment : BaseDashboardFragment(), BouncerDashboardView {
    companion object {
        fun newInstance(serviceId: Int): BouncerDashboardFragment {
            return BouncerDashboardFragment().apply {
                arguments = ArgumentBuilder.serviceArgument(serviceId)
            }
        }
    }

    @BindView(R.id.nameText)
    @JvmField
    var nameText: TextView? = null

    @BindView(R.id.statusBar)
    @JvmField
    var statusBar: LinearLayout? = null

    private var presenter: BouncerDashboardPresenter? = null

    override fun createPresenter() {
        // Reads the "service_id" argument directly, and -1 is passed when no arguments are set.
        presenter = BouncerDashboardPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showBouncer(bouncer: Bouncer, canExtend: Boolean) {
        super.createPresenter()

        loadGameHeaders("neutral-bg.png", "neutral-logo.png")
        nameText?.setText(R.string.serviceGroupBouncer)

        addInfoRow(R.string.ni_calendar, R.string.serviceRuntime, Utils.formatDateTime(bouncer.suspendDate))
        // Opens IdentListFragment for the same service id taken from the arguments.
        addClickRow(R.string.ni_tool, R.string.navBouncerAdminitration) {
            activity?.goTo(
                IdentListFragment.newInstance(
                    argServiceId() ?: -1
                )
            )
        }
        if (canExtend) {
            extendAndUpgradeRows(bouncer)
        }

        statusBar?.visibility = View.GONE
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navDashboard
    }

    override fun getTitle(): Int {
        return R.string.navDashboard
    }
}
