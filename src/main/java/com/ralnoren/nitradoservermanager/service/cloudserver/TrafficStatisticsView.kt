package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.cloudservers.CloudServer

/**
 * Implemented by TrafficStatisticsFragment; TrafficStatisticsPresenter calls showTraffic once the
 * statistics are fetched.
 */
interface TrafficStatisticsView : MvpView {
    fun showTraffic(traffic: CloudServer.TrafficStatistics)
}
