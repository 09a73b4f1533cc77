/*
 * Contract the gameswitching presenter uses to drive its screen: installed counts and game list,
 * confirmation prompts, and error and progress messages.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.gameservers.Game

interface GameswitchingView : MvpView {

    fun showCurrentlyInstallingError()

    fun showInstalledNumbers(currentlyInstalled: Int, maximumInstalled: Int)

    fun showGames(games: List<Game>)

    /**
     * reinstall is true when the game is already active and false for a fresh install.
     */
    fun askInstallGame(reinstall: Boolean, game: Game)

    fun askInstallWithModpack(reinstall: Boolean, game: Game)

    fun showActivating(game: Game)

    fun showUninstalling(game: Game)

    fun showInstalling(game: Game)

    fun askGameAction(game: Game)

    fun showGameLimitError()

    fun showNotEnoughSlotsError(game: Game)
}
