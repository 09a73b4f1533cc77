/*
 * Contract PlayerPresenter uses to hand the current player list to the screen.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.gameservers.Query

interface PlayerView : MvpView {
    fun showPlayers(players: Array<Query.Player>)
}
