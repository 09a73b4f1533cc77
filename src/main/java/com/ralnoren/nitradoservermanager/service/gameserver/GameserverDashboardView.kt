/*
 * Lists the calls the dashboard presenter makes: showGameserver renders the data, the ask methods
 * request confirmation, and the show methods report a started action.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.gameservers.Gameserver

interface GameserverDashboardView : MvpView {
    fun showGameserver(server: Gameserver, canExtend: Boolean)

    fun askStart()
    fun askRestart()
    fun askRestartWithMessage()
    fun askStop()
    fun askStopWithMessage()
    fun showStarting()
    fun showRestarting()
    fun showStopping()

    fun refreshOnNextVisible()
}
