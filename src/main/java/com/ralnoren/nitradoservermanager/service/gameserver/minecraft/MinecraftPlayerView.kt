/*
 * Callbacks the player presenter drives: showData gets the loaded lists, showUsernameNotFound
 * reports a failed name check, and the ask methods prompt for an action on a clicked player.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.addons.Player
import net.ralnoren.api.services.gameservers.Query

interface MinecraftPlayerView : MvpView {
    fun showData(data: PlayerData)
    fun showUsernameNotFound(user: String)
    fun askOnlineAction(player: Query.Player, isOp: Boolean)
    fun askDeopPlayer(player: Player)
    fun askRemoveFromWhitelist(player: Player)
    fun askRemoveFromBanlist(player: Player)
}
