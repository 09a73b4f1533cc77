/*
 * Graph screen for one cloud server. newInstance packs the service id into the arguments,
 * createPresenter builds the presenter from them and shares it with the base class, and refresh
 * reloads through the presenter.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.service.BaseGraphFragment

class CloudserverGraphFragment : BaseGraphFragment() {

    companion object {
        fun newInstance(serviceId: Int): CloudserverGraphFragment {
            val fragment = CloudserverGraphFragment()

            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)

            return fragment
        }
    }

    private var presenter: CloudserverGraphPresenter? = null

    override fun createPresenter() {
        // Bundle.getInt returns 0 for a missing key, so -1 appears only when the fragment has no
        // arguments at all.
        presenter = CloudserverGraphPresenter(appContext, arguments?.getInt("service_id") ?: -1)
        // basePresenter is the base class's reference to this same presenter.
        basePresenter = presenter
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // After detaching and nulling, later onRefresh or attachPresenter calls do nothing.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverGraphs
    }

    override fun getTitle(): Int {
        return R.string.navCloudserverGraphs
    }

    /**
     * Graph and time labels are returned unchanged.
     */
    override fun localizeGraph(graph: String): String {
        return graph
    }

    override fun localizeTime(time: String): String {
        return time
    }
}
