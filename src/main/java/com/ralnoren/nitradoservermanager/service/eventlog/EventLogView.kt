package com.ralnoren.nitradoservermanager.service.eventlog

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.Logs

/**
 * View Interface for EventLog list
 */
interface EventLogView : MvpView {

    /**
     * Receives the fetched logs for display as a list.
     */
    fun showLogs(logs: Logs)
}
