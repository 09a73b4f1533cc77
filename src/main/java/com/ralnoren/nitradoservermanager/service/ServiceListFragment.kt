/*
 * Shows the account's services as an expandable list that opens fully expanded, and forwards
 * refreshes and child clicks to a ServiceListPresenter. The presenter is built in createPresenter,
 * receives this view in attachPresenter once the list is configured, and is detached in onDestroy.
 * Data comes back through showServices, which replaces the adapter. Clicks go to the presenter and
 * come back as an error toast or a dashboard navigation. A scroll listener is added on each resume
 * and removed on each pause.
 */
package com.ralnoren.nitradoservermanager.service

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ExpandableListView
import android.widget.TextView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.Service

class ServiceListFragment :
        BaseFragment(R.layout.fragment_servicelist), ServiceListView {

    private var presenter: ServiceListPresenter? = null
    @BindView(R.id.empty) @JvmField var emptyText: TextView? = null
    @BindView(R.id.serviceList) @JvmField var serviceList: ExpandableListView? = null

    // Allows pull-to-refresh only while the list is scrolled to the top
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun createPresenter() {
        presenter = ServiceListPresenter(appContext)
    }

    override fun attachPresenter() {
        // The list gets its empty view and click listener before the presenter is attached, so
        // services delivered during attach land in a configured list.
        setupList()
        presenter?.attach(this)
    }

    private fun setupList() {
        serviceList?.setEmptyView(emptyText)
        serviceList?.setGroupIndicator(null)
        serviceList?.setChildDivider(ColorDrawable(0x40000000))
        // While the activity is refreshing, a child click returns false and is not consumed.
        // Otherwise it is consumed even when the child is not a Service, and only Service children
        // reach the presenter.
        serviceList?.setOnChildClickListener { _: ExpandableListView, _: View, groupPosition: Int, childPosition: Int, _: Long ->
            if (activity?.isRefreshing == true) false
            else {
                (serviceList?.expandableListAdapter?.getChild(groupPosition, childPosition) as? Service)?.let { service ->
                    presenter?.onServiceClicked(service)
                }
                true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, serviceList)
    }

    override fun onPause() {
        super.onPause()
        // Removes the listener stored in onResume; keeping this pair matched stops each resume
        // from stacking another scroll listener.
        Utils.removeTreeObserverListeners(serviceList, onScrollChangedListener)
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun showServices(services: List<Service>) {
        // The empty-list message is set only when data arrives, so an empty result shows this text
        // through the empty view wired in setupList.
        emptyText?.setText(R.string.serviceListEmpty)
        serviceList?.setAdapter(ServiceListAdapter(activity!!, services))
        // Every group is expanded after the adapter is replaced; with no adapter the count falls
        // back to 0 and nothing expands.
        for (i in 0 until (serviceList?.expandableListAdapter?.groupCount ?: 0)) {
            serviceList?.expandGroup(i)
        }
    }

    override fun showServiceNotManageableError() {
        dialogBuilder.toast(i18n(R.string.errorServiceNotManageable)).show()
    }

    override fun showServicePreorderedError() {
        dialogBuilder.toast(i18n(R.string.errorServicePreordered)).show()
    }

    override fun goToDashboard(service: Service) {
        try {
            goToServiceDashboard(appContext, service)
        } catch (e: UnsupportedServiceException) {
            showServiceNotManageableError()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    override fun getTitle(): Int = R.string.navServices
    override fun getSelectedMenuEntry(): Int = R.id.navServices

    companion object {
        /**
         * Equals this class's qualified name; other screens hand it to the navigator to return
         * here.
         */
        const val FULL_NAME = "com.ralnoren.nitradoservermanager.service.ServiceListFragment"
        /**
         * Holds -1 until the first pull-to-refresh, then the epoch milliseconds of the latest one,
         * written by ServiceListPresenter.onRefresh.
         */
        var lastTimeServicesRefreshed: Long = -1
    }
}
