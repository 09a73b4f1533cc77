/*
 * Shows a game server's current players as buttons, one per player, each opening a dialog with
 * that player's known stats. The fragment creates a PlayerPresenter for its service id and
 * attaches itself. On refresh it asks the presenter to reload, and the presenter answers through
 * showPlayers, which adds the buttons and then redraws. In onDestroy the presenter is detached and
 * dropped.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import net.ralnoren.api.services.gameservers.Query

class PlayerFragment : FormViewFragment(), PlayerView {
    companion object {
        /**
         * The service id travels in the arguments bundle so it is restored when Android recreates
         * the fragment.
         */
        fun newInstance(serviceId: Int): PlayerFragment {
            val fragment = PlayerFragment()
            val args = Bundle()
            args.putInt("service_id", serviceId)
            fragment.arguments = args
            return fragment
        }
    }

    private var presenter: PlayerPresenter? = null

    override fun getSelectedMenuEntry() = R.id.navGeneralPlayers

    override fun getTitle() = R.string.navPlayers

    override fun createPresenter() {
        // Falls back to -1 when the arguments carry no service id.
        presenter = PlayerPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    /**
     * The form starts empty; player buttons are only added later in showPlayers.
     */
    override fun buildForm(builder: FormBuilder) {

    }

    override fun showPlayers(players: Array<Query.Player>) {
        players.forEach { player ->
            builder?.addButton(player.name)?.setCallback {
                // Each stat line is added only when its value is non-null, so a player with just a
                // score of 12 and a ping of 40 gets a two-line message.
                var msg = ""
                if (player.id != null) {
                    msg += i18n(R.string.playersId) + ": " + player.id + "\n"
                }
                if (player.score != null) {
                    msg += i18n(R.string.playersScore) + ": " + player.score + "\n"
                }
                if (player.frags != null) {
                    msg += i18n(R.string.playersFrags) + ": " + player.frags + "\n"
                }
                if (player.deaths != null) {
                    msg += i18n(R.string.playersDeaths) + ": " + player.deaths + "\n"
                }
                if (player.time != null) {
                    msg += i18n(R.string.playersTime) + ": " + player.time + "\n"
                }
                if (player.ping != null) {
                    msg += i18n(R.string.playersPing) + ": " + player.ping + "\n"
                }
                dialogBuilder.ok(msg)
                        .setTitle(player.name)
                        .show()
            }
        }
        // Redraws once, after every button has been added.
        updateDisplay()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching stops the presenter from calling back into this destroyed view.
        presenter?.detach()
        presenter = null
    }
}
