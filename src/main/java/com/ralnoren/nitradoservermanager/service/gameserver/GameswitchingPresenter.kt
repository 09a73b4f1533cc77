/*
 * Drives the screen for switching the game a game server runs. loadData stops early while the
 * server is still installing. Otherwise it fetches the server's games in the background and works
 * out the installed counts and whether there is room for another game. It then filters and sorts
 * the list and hands it to the view. onGameClicked turns a tap into an error, a question to the
 * view, or installGame. The do* methods run the API call plus a refresh on a background task and
 * then report progress. The fetched list is cached for onTextChanged searches.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Game
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.Modpack

class GameswitchingPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<GameswitchingView>(appContext, serviceId) {
    /**
     * Set by loadData; the do* methods reach it through safe calls.
     */
    private var server: Gameserver? = null
    private var games: List<Game>? = null
    private var currentlyInstalled: Int = 0
    private var maximumInstalled: Int = 0
    /**
     * True only when the installed count is strictly below the maximum, with missing counts read
     * as 0: 2 of 3 gives true, 3 of 3 gives false, and both missing gives 0 < 0, which is false.
     */
    private var placeForMoreGames: Boolean = false

    override fun setup() {
        appContext.analyticsService.event("gameserver_gameswitching")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as Gameserver
        // While an installation runs, the error is shown and no games are fetched.
        if (server!!.gameserverStatus == Gameserver.Status.GS_INSTALLATION) {
            view?.showCurrentlyInstallingError()
            view?.hideLoadingIndicator()
            return
        }

        NitrapiFetchTask({ server!!.games }, { result ->
            placeForMoreGames = (result.currentlyInstalled ?: 0) < (result.maximumInstalled ?: 0)
            currentlyInstalled = result.currentlyInstalled ?: 0
            maximumInstalled = result.maximumInstalled ?: 0
            view?.showInstalledNumbers(currentlyInstalled, maximumInstalled)

            val filtered = ArrayList<Game>()
            for (game in result.allGames) {
                if (game.isVisible == true) {
                    filtered.add(game)
                }
            }
            // If no game is marked visible, the whole unfiltered list is used instead of an empty
            // one.
            val allGames = if (filtered.size != 0) filtered.toTypedArray<Game>() else result.allGames
            // Active games first, then installed ones, each group ordered by name
            allGames.sortWith(Comparator<Game> { lhs, rhs ->
                val aSortString = ((if (lhs.isActive == true) "1" else "2") + if (lhs.isInstalled == true) "1" else "2") + lhs.name
                // Sort key example: active and installed "11Ark", installed only "21Ark", neither
                // "22Ark". The name part compares case-sensitively, so uppercase letters sort
                // before lowercase ones within a group.
                val bSortString = ((if (rhs.isActive == true) "1" else "2") + if (rhs.isInstalled == true) "1" else "2") + rhs.name
                aSortString.compareTo(bSortString)
            })
            // Cached so onTextChanged can filter without another fetch.
            games = allGames.toList()
            view?.showGames(games!!)
            view?.hideLoadingIndicator()
        }).start(this)
    }


    fun onGameClicked(game: Game) {
        // Only an explicit false blocks here; a null slot flag falls through to the checks below.
        if (game.isEnoughSlots == false) {
            view?.showNotEnoughSlotsError(game)
        } else if (game.isActive == true || game.isInstalled == true) {
            // Installed but not active asks the user what to do; an already active game goes to
            // installGame as a reinstall.
            if (game.isActive != true) {
                view?.askGameAction(game)
            } else {
                installGame(game, true)
            }
        } else {
            // A new game may only be installed while the installation limit is not reached.
            if (!placeForMoreGames) {
                view?.showGameLimitError()
            } else {
                installGame(game, false)
            }
        }
    }

    fun installGame(game: Game, reinstall: Boolean) {
        // A game with at least one modpack asks for a modpack choice; otherwise only a plain
        // confirmation is asked.
        if (game.modpacks != null && game.modpacks.isNotEmpty()) {
            view?.askInstallWithModpack(reinstall, game)
        } else {
            view?.askInstallGame(reinstall, game)
        }
    }


    /**
     * Installs, then refreshes the server state; the view is told only from the task's completion
     * callback.
     */
    fun doInstall(game: Game) {
        NitrapiExecTask({
            server?.installGame(game.folderShort)
            server?.refresh()
        }, {
            view?.showInstalling(game)
        }).start(this)
    }

    /**
     * Same as the plain install, but also passes the chosen modpack's file.
     */
    fun doInstall(game: Game, pack: Modpack) {
        NitrapiExecTask({
            server?.installGame(game.folderShort, pack.modpackFile)
            server?.refresh()
        }, {
            view?.showInstalling(game)
        }).start(this)
    }

    fun doUninstall(game: Game) {
        NitrapiExecTask({
            server?.uninstallGame(game.folderShort)
            server?.refresh()
        }, {
            view?.showUninstalling(game)
        }).start(this)
    }

    fun doActivate(game: Game) {
        NitrapiExecTask({
            server?.startGame(game.folderShort)
            server?.refresh()
        }, {
            view?.showActivating(game)
        }).start(this)
    }

    /**
     * Filters the cached list by case-insensitive substring. An empty string matches every game,
     * and nothing happens before the first fetch.
     */
    fun onTextChanged(searchString: String) {
        games?.let { games ->
            view?.showGames(games.filter { game: Game ->
                game.name.contains(searchString,ignoreCase = true)
            })
        }
    }

    /**
     * Holds nothing that needs releasing.
     */
    override fun destroy() {

    }

}
