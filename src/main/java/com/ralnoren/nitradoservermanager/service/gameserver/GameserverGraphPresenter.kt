/*
 * Supplies chart entries for a gameserver's CPU, RAM and player graphs. loadData takes the service
 * as a Gameserver and gives the view the graph names and time ranges. loadDataForTime fetches
 * Stats for one range in the background, caches them under that time string, then calls back.
 * getCurrentData reads the cached Stats for currentTime and picks the series for currentGraph;
 * until a range is fetched it returns null.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.github.mikephil.charting.data.Entry
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import com.ralnoren.nitradoservermanager.service.BaseGraphPresenter
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.Stats

class GameserverGraphPresenter(private val appContext: AppContext, serviceId: Int) : BaseGraphPresenter(appContext, serviceId) {

    private var server: Gameserver? = null
    private val stats = HashMap<String, Stats>()

    override fun destroy() {

    }

    override fun getCurrentData(): List<Entry>? {
        // Null until loadDataForTime has stored stats for this time.
        val data = stats[currentTime] ?: return null
        val records = when (currentGraph) {
            "players" -> data.currentPlayers
            "cpu" -> data.cpuUsage
            "ram" -> data.memoryUsage
            else -> null
        } ?: return null
        val result = ArrayList<Entry>()
        // An empty series (a new or idle server) gives no entries.
        view?.setInitialValue(records.firstOrNull()?.get(1) ?: 0)
        // x is taken relative to the first record's value, y is the record's first value
        for (e in records) {
            result += Entry(
                    (if (e[1] == null) 0 else (e[1] ?: 0) - (records[0][1] ?: 0)).toFloat(),
                    (e[0] ?: 0).toFloat()
            )
        }
        return result
    }

    override fun hasValueForTime(time: String): Boolean {
        return stats.containsKey(time)
    }

    override fun loadData(service: Service) {
        // Throws ClassCastException if the service is not a Gameserver.
        server = service as Gameserver
        graphs = listOf("cpu", "ram", "players")
        times = listOf("1", "4", "12", "24")
        view?.showGraphs(graphs!!)
        view?.showTimes(times!!)
    }

    override fun loadDataForTime(time: String, callback: (() -> (Unit))) {
        NitrapiFetchTask({ server?.getStats(time.toInt()) }, {
            // A null fetch result leaves the cache unchanged and skips the callback.
            it?.let {
                stats[time] = it
                callback()
            }
        }).start(this)
    }

    override fun setup() {
        appContext.analyticsService.event("gameserver_graphs")
        appContext.menuService.showServiceMenu(serviceId)
    }

}
