/*
 * Shows a cloud server's traffic as a text form. The presenter loads the statistics and calls
 * showTraffic, which rebuilds the form with a monthly total and one row per day in descending key
 * order.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet

import net.ralnoren.api.services.cloudservers.CloudServer

class TrafficStatisticsFragment : FormViewFragment(), TrafficStatisticsView {
    private var presenter: TrafficStatisticsPresenter? = null

    override fun createPresenter() {
        // Falls back to -1 when the arguments carry no service id.
        presenter = TrafficStatisticsPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()

        presenter?.attach(this)
    }

    /**
     * Left empty because the rows are added in showTraffic once data arrives.
     */
    override fun buildForm(builder: FormBuilder) {

    }

    override fun showTraffic(traffic: CloudServer.TrafficStatistics) {
        // Clearing first keeps a refresh from appending a second copy of every row.
        builder?.reset()

        // Dividing by 1024 gives the figure shown with the GB label, while the daily rows below
        // stay in MB.
        val currentTotal = (traffic.currentMonth.used / 1024).toString() + " GB"
        val availableTotal = (traffic.currentMonth.available / 1024).toString() + " GB"

        builder?.addText(i18n(R.string.cloudserverTrafficTotal))?.detail = "$currentTotal / $availableTotal"
        builder?.addText(i18n(R.string.cloudserverTrafficIncoming) + " | " + i18n(R.string.cloudserverTrafficOutgoing))

        val keys = ArrayList(HashSet(traffic.last31Days.keys))
        // Descending order: keys "a", "c", "b" come out as "c", "b", "a".
        Collections.sort(keys, Comparator { lhs, rhs -> rhs.compareTo(lhs) })

        for (key in keys) {
            val day = traffic.last31Days.get(key)
            val incoming = day?.incoming.toString() + " MB"
            val outgoing = day?.outgoing.toString() + " MB"

            builder?.addText(key)?.detail = "$incoming | $outgoing"
        }

        updateDisplay()
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverTrafficStatistics
    }

    override fun getTitle(): Int {
        return R.string.navCloudserverTrafficStatistics
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detached and then cleared, so a later onRefresh reaches no presenter after destruction.
        presenter?.detach()
        presenter = null
    }

    companion object {
        fun newInstance(serviceId: Int): TrafficStatisticsFragment {
            val fragment = TrafficStatisticsFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)

            return fragment
        }
    }
}
