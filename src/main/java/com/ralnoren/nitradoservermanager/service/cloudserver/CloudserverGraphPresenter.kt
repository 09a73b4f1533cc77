/*
 * Loads cloud server resource usage for a chosen time span and turns one resource type into chart
 * entries. loadData sets the four span labels, fetches the first span and builds the graph list
 * from the resource types that came back. Later spans are fetched through loadDataForTime and
 * cached in stats, which hasValueForTime checks. getCurrentData reads stats for the current span
 * and graph, so it gives null until that span's fetch has stored a result.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.github.mikephil.charting.data.Entry
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import com.ralnoren.nitradoservermanager.service.BaseGraphPresenter
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.Resource

class CloudserverGraphPresenter(private val appContext: AppContext, serviceId: Int) : BaseGraphPresenter(appContext, serviceId) {

    private var server: CloudServer? = null

    /**
     * Cache keyed by span label, with one entry per fetched span; fetching the same span again
     * overwrites its entry.
     */
    private val stats = HashMap<String, Array<Resource>>()

    override fun setup() {
        appContext.analyticsService.event("cloudserver_graphs")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as CloudServer

        times = listOf("1h", "4h", "1d", "7d")

        val initTime = times!![0]

        currentTime = times!![0]

        view?.showTimes(times!!)

        loadDataForTime(initTime) {
            val res = ArrayList<String>()
            this.graphs = res

            // The graph names are the non-null resource types of the first span, in the order
            // returned.
            for (resource in stats[initTime]!!) {
                if (resource.type != null) {
                    res.add(resource.type!!)
                }
            }

            view?.showGraphs(res)

            if (res.isNotEmpty()) {
                currentGraph = res[0]
            }

            view?.hideLoadingIndicator()
        }
    }

    override fun loadDataForTime(time: String, callback: () -> Unit) {
        NitrapiFetchTask(
                { server?.getResourceUsage(time) },
                { res ->
                    stats[time] = res!!
                    callback()
                }
        ).start(this)
    }

    override fun hasValueForTime(time: String): Boolean = stats.containsKey(time)

    override fun getCurrentData(): List<Entry>? {
        // Null when the current span has not been fetched yet. It is also null further down if no
        // resource has the current graph's type, and only the first match is used.
        val res = stats[currentTime] ?: return null

        for (stat in res) {
            if (stat.type == currentGraph) {
                val entries = ArrayList<Entry>()
                val times = ArrayList(stat.datapoints!!.keys)
                Collections.sort(times)

                var initial: Long = -1
                for (time in times) {
                    var ms = time.timeInMillis
                    // Adding the zone offset makes x follow local wall-clock time, and x is
                    // seconds since the first sorted point. For example, points at local seconds
                    // 1000 and 1060 give x 0 and 60, and 1000 goes to setInitialValue.
                    ms += time.timeZone.getOffset(ms)
                    if (initial == -1L) {
                        initial = ms / 1000
                        view?.setInitialValue(initial)
                    }

                    val value = stat.datapoints!![time]

                    entries.add(Entry((ms / 1000 - initial).toFloat(), value!!))
                }

                return entries
            }
        }

        return null
    }

    override fun destroy() {
    }
}
