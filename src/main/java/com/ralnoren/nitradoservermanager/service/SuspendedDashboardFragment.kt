package com.ralnoren.nitradoservermanager.service

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.order.ExtendFragment

import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.services.Service

/**
 * Dashboard for a service that only gets a status summary; the rows added depend on its status.
 */
class SuspendedDashboardFragment : BaseDashboardFragment(), SuspendedDashboardView {
    private var presenter: SuspendedDashboardPresenter? = null
    @BindView(R.id.statusBar) @JvmField var statusBar: LinearLayout? = null
    @BindView(R.id.nameText) @JvmField var nameText: TextView? = null

    override fun createPresenter() {
        // -1 when the fragment was not built with newInstance and has no "service_id" argument.
        presenter = SuspendedDashboardPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showService(service: Service, canExtend: Boolean) {
        super.createPresenter()
        loadGameHeaders("neutral-bg.png", "neutral-logo.png")
        nameText?.text = service.typeHuman


        // An unknown status adds no status row and is only reported to analytics.
        when {
            service.status == Service.Status.ACTIVE -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusActive))
            service.status == Service.Status.INSTALLING -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusInstalling))
            service.status == Service.Status.SUSPENDED -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusSuspended))
            service.status == Service.Status.ADMINLOCKED -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusAdminlocked))
            service.status == Service.Status.ADMINLOCKED_SUSPENDED -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusAdminlockedSuspended))
            service.status == Service.Status.DELETED -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusDeleted))
            service.status == Service.Status.SUSPENDING -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusSuspending))
            service.status == Service.Status.DELETING -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusDeleting))
            service.status == Service.Status.PREORDERED -> addInfoRow(R.string.ni_server_04, R.string.serviceStatus, i18n(R.string.serviceStatusPreordered))
            else -> appContext.analyticsService.error(UnexpectedValueException("Service status " + service.status.value + " unknown."))
        }

        // Do grayscale in the suspended mode
        if (service.status == Service.Status.SUSPENDED
                || service.status == Service.Status.ADMINLOCKED
                || service.status == Service.Status.ADMINLOCKED_SUSPENDED
                || service.status == Service.Status.SUSPENDING
                || service.status == Service.Status.DELETING) {
            // Only locked, suspended or winding-down statuses are greyed; ACTIVE, INSTALLING,
            // DELETED and PREORDERED keep their colours.
            Utils.grayscaleFilter(headerImage)
            Utils.grayscaleFilter(headerBackgroundImage)
        }

        // In demo mode the real address is replaced by one generated from the service id.
        if (service.details != null && service.details.address != null) {
            val addressText =
                    if (appContext.isDemoMode) Utils.genAddress(service.id)
                    else service.details.address
            addInfoRow(R.string.ni_connect, R.string.serviceAddress, addressText)
        }

        // Active or installing services show when their runtime ends (suspendDate). Locked or
        // deleted ones show deleteDate. Other statuses get no date row.
        if (service.status == Service.Status.ACTIVE || service.status == Service.Status.INSTALLING) {
            val deleteDateText = Utils.formatDateTime(service.suspendDate)
            addInfoRow(R.string.ni_calendar, R.string.serviceRuntime, deleteDateText)
        } else if (service.status == Service.Status.ADMINLOCKED
                || service.status == Service.Status.ADMINLOCKED_SUSPENDED
                || service.status == Service.Status.DELETED) {
            val deleteDateText = Utils.formatDateTime(service.deleteDate)
            addInfoRow(R.string.ni_calendar, R.string.serviceDeleteTime, deleteDateText)
        }

        // Reactivate and delete are offered only for a suspended service the user is allowed to
        // extend.
        if (service.status == Service.Status.SUSPENDED && canExtend) {
            addClickRow(R.string.ni_time, R.string.serviceReactivate, View.OnClickListener {
                try {
                    activity?.switchMainFragment(ExtendFragment.newInstance(service), true)
                } catch (e: NitrapiErrorException) {
                    appContext.analyticsService.error(e)
                    dialogBuilder
                            .ok(i18n(R.string.errorUnknown))
                            .setTitle(i18n(R.string.errorTitle))
                            .show()
                }
            })
            addClickRow(R.string.ni_flame, R.string.serviceDelete, View.OnClickListener {
                presenter?.onDeleteServiceClicked()
            })
        }

        // The status bar stays hidden on this dashboard.
        statusBar?.visibility = View.GONE
    }



    override fun askDeleteService() {
        dialogBuilder
                .yesNo(i18n(R.string.serviceDeleteQuestion))
                .setTitle(i18n(R.string.serviceDelete))
                .setCallback { presenter?.doDeleteService() }
                .show()
    }

    override fun showDeletingService() {
        dialogBuilder.toast(i18n(R.string.serviceDeleting)).show()
        // After the delete starts, the user returns to the service list rather than this
        // dashboard.
        appContext.navigator.goBackTo(ServiceListFragment.FULL_NAME)
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        // Cleared so row clicks arriving after destruction do nothing.
        presenter = null
    }

    override fun getTitle(): Int = R.string.navDashboard
    override fun getSelectedMenuEntry(): Int = R.id.navDashboard


    companion object {
        fun newInstance(id: Int): SuspendedDashboardFragment {
            val fragment = SuspendedDashboardFragment()
            val arguments = Bundle()
            // The key must match the one createPresenter reads.
            arguments.putInt("service_id", id)
            fragment.arguments = arguments
            return fragment
        }
    }
}
