/*
 * Callbacks the remote toolkit presenter uses to fill the screen, lock editing, confirm a save, or
 * report missing toolkit data.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.gameservers.minecraft.RemoteToolkit

interface RemoteToolkitView : MvpView {
    fun showRemoteToolkit(remoteToolkit: RemoteToolkit)
    fun hideWriteButtons()
    fun showSettingsSaved()
    fun showMinecraftRTKError()
}
