/*
 * Shows the games that can be installed on one service in a searchable grid and turns the user's
 * choices into calls on a GameswitchingPresenter. The presenter calls back through the
 * GameswitchingView methods here to draw the games, the install count and errors, and to open
 * dialogs. A grid click goes to the presenter, which can open the action list in askGameAction.
 * Its options lead to yes/no dialogs that end in doInstall, doUninstall or doActivate. The
 * matching show… methods then toast and go back to "Dashboard". onDestroy removes the search
 * watcher and detaches and drops the presenter.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.nitrapi.Callback
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.gameservers.Game

class GameswitchingFragment : BaseFragment(R.layout.fragment_gameswitching), GameswitchingView {
    @BindView(R.id.gamesGrid)
    @JvmField
    var gamesGrid: GridView? = null

    @BindView(R.id.installedText)
    @JvmField
    var installedText: TextView? = null

    @BindView(R.id.searchText)
    @JvmField
    var searchText: EditText? = null
    private var presenter: GameswitchingPresenter? = null
    private var textWatcher: TextWatcher? = null
    override fun createPresenter() {
        // If the arguments hold no service id, the presenter gets -1; newInstance is what sets the
        // id.
        presenter = GameswitchingPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)

        // Turns off the host activity's refresh for this screen, though onRefresh below still
        // forwards to loadData if it is called.
        activity?.setRefreshEnabled(false)

        // The watcher is kept in a field so onDestroy can remove this same instance from
        // searchText.
        textWatcher = object : TextWatcher {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // The whole current text goes to the presenter on every change; no filtering
                // happens in this class.
                presenter?.onTextChanged(text.toString())
            }

            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        }
        searchText?.addTextChangedListener(textWatcher)
    }

    override fun showGames(games: List<Game>) {
        run {
            gamesGrid?.apply {
                // Each call builds a new adapter over an array copy of the list; the adapter's
                // callback hands the chosen game to the presenter.
                adapter = GameAdapter(
                    activity as Context,
                    appContext.imageLoadingService,
                    games.toTypedArray(),
                    object : Callback<Game> {
                        override fun finished(game: Game) {
                            presenter?.onGameClicked(game)
                        }
                    })
            }
        }
        // The grid is made visible again here because showCurrentlyInstallingError hides it.
        gamesGrid?.visibility = View.VISIBLE
    }

    override fun showInstalledNumbers(currentlyInstalled: Int, maximumInstalled: Int) {
        // Both numbers are formatted into one string, e.g. 2 and 5 fill the two slots of
        // gameswitchingInstalledCount.
        installedText?.text = i18n(R.string.gameswitchingInstalledCount, currentlyInstalled, maximumInstalled)
    }

    override fun showCurrentlyInstallingError() {
        installedText?.setText(R.string.gameswitchingErrorAlreadyInstalling)
        gamesGrid?.visibility = View.GONE
        activity?.isRefreshing = false
    }

    override fun askGameAction(game: Game) {
        dialogBuilder.list(game.name).apply {
            addOption(ListDialogOption(i18n(R.string.gameswitchingActionActivate)) {
                // The follow-up dialog opens only if the fragment is still attached when the
                // option is picked.
                if (!isDetached) {
                    askActivateGame(game)
                }
            })
            addOption(ListDialogOption(i18n(R.string.gameswitchingActionUninstall)) {
                if (!isDetached) {
                    askUninstallGame(game)
                }
            })
            addOption(ListDialogOption(i18n(R.string.gameswitchingActionReinstall)) {
                // Unlike activate and uninstall, reinstall has no confirmation or detach check
                // here; it goes straight to the presenter with true.
                presenter?.installGame(game, true)
            })
            addOption(ListDialogOption(i18n(R.string.cancel)) {})
            show()
        }
    }

    override fun showGameLimitError() {
        showError(i18n(R.string.gameswitchingErrorNoSpaceTitle), i18n(R.string.gameswitchingErrorNoSpace))
    }

    override fun showNotEnoughSlotsError(game: Game) {
        // A null minimumSlots is shown as 0 in the message.
        showError(i18n(R.string.gameswitchingNotEnoughSlotsTitle), i18n(R.string.gameswitchingNotEnoughSlots, game.minimumSlots ?: 0, game.name))
    }

    override fun askInstallWithModpack(reinstall: Boolean, game: Game) {
        dialogBuilder.list(i18n(if (reinstall) R.string.gameswitchingReinstall else R.string.gameswitchingInstall, game.name))
            .apply {
                // If modpacks is null the loop is skipped and the dialog opens with no modpack
                // options.
                game.modpacks?.forEach {
                    // Label: name, optional modpack version and optional game version
                    var name = it.name
                    // For a modpack "Pack" with modpackVersion "1.2" and gameVersion "3.0", the
                    // label becomes "Pack v.1.2 (3.0)".
                    if (it.modpackVersion != null) {
                        name += " v." + it.modpackVersion
                    }
                    if (it.gameVersion != null) {
                        name += " (" + it.gameVersion + ")"
                    }
                    // The picked modpack is passed along, whereas askInstallGame calls doInstall
                    // with the game alone.
                    addOption(ListDialogOption(name) { presenter?.doInstall(game, it) })
                }
                show()
            }
    }

    override fun askInstallGame(reinstall: Boolean, game: Game) {
        dialogBuilder
            .yesNo(i18n(if (reinstall) R.string.gameswitchingReinstall else R.string.gameswitchingInstall, game.name))
            .setCallback { presenter?.doInstall(game) }.show()
    }

    private fun askUninstallGame(game: Game) {
        dialogBuilder.yesNo(i18n(R.string.gameswitchingUninstall, game.name))
            .setCallback { presenter?.doUninstall(game) }.show()
    }

    private fun askActivateGame(game: Game) {
        dialogBuilder.yesNo(i18n(R.string.gameswitchingActivate, game.name))
            .setCallback { presenter?.doActivate(game) }.show()
    }

    private fun showError(title: String, message: String) {
        dialogBuilder.ok(message).setTitle(title).show()
    }

    override fun showInstalling(game: Game) {
        dialogBuilder.toast(i18n(R.string.gameswitchingInstallMessage, game.name)).show()
        run {
            // Each of these three methods returns to the screen named "Dashboard" and asks it to
            // refresh.
            appContext.navigator.goBackToAndRefresh("Dashboard")
        }
    }

    override fun showUninstalling(game: Game) {
        dialogBuilder.toast(i18n(R.string.gameswitchingUninstallMessage, game.name)).show()
        appContext.navigator.goBackToAndRefresh("Dashboard")
    }

    override fun showActivating(game: Game) {
        dialogBuilder.toast(i18n(R.string.gameswitchingActivateMessage, game.name)).show()
        appContext.navigator.goBackToAndRefresh("Dashboard")
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navGameswitching
    }

    override fun getTitle(): Int {
        return R.string.navGameswitching
    }

    override fun onDestroy() {
        // The watcher is removed before super.onDestroy; afterwards the presenter is detached and
        // set to null, so later ?. calls on it do nothing.
        searchText?.removeTextChangedListener(textWatcher)
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    companion object {
        fun newInstance(serviceId: Int): GameswitchingFragment {
            val fragment = GameswitchingFragment()
            // argServiceId reads these arguments back in createPresenter.
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}
