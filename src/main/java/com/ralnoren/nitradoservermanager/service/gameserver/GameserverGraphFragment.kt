/*
 * Shows gameserver graphs on top of BaseGraphFragment. newInstance stores the service id in the
 * arguments, and createPresenter reads it back to build the presenter it shares with the base
 * class. The fragment supplies graph labels, refresh and navigation ids.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.service.BaseGraphFragment

class GameserverGraphFragment : BaseGraphFragment() {
    companion object {
        fun newInstance(serviceId: Int): GameserverGraphFragment {
            val fragment = GameserverGraphFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    private var presenter: GameserverGraphPresenter? = null

    override fun createPresenter() {
        // If the arguments are missing, the service id becomes -1.
        presenter = GameserverGraphPresenter(appContext, arguments?.getInt("service_id") ?: -1)
        basePresenter = presenter
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    /**
     * Unknown graph keys get an empty label.
     */
    override fun localizeGraph(graph: String): String {
        return when (graph) {
            "players" -> i18n(R.string.gameserverGraphsPlayers)
            "cpu"     -> i18n(R.string.gameserverGraphsCPU)
            "ram"     -> i18n(R.string.gameserverGraphsRAM)

            else      -> ""
        }
    }

    override fun localizeTime(time: String): String {
        // For example, "24" becomes "24h".
        return "${time}h"
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaches and clears the presenter so it no longer points at the destroyed fragment.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navGameserverGraphs
    }

    override fun getTitle(): Int {
        return R.string.navGameserverGraphs
    }
}
