/*
 * Calls the BungeeCord presenter makes on its screen: show settings, status choices and selected
 * index, confirm saving, lock inputs.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.gameservers.minecraft.BungeeCord

interface BungeeCordView: MvpView {
    fun showBungeeCord(bungeeCord: BungeeCord)
    fun showStatuses(statuses: List<BungeeCord.FirewallStatus>)
    fun showStatus(status: Int)
    fun showSettingsSaved()
    fun hideWriteButtons()
}
