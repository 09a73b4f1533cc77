/*
 * Callbacks the world manager presenter drives: rendering loaded Minecraft data with a backup
 * write flag, and confirming each backup action.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.gameservers.minecraft.Minecraft

interface WorldManagerView : MvpView {
    fun showMinecraft(minecraft: Minecraft, writeAccess: Boolean)
    fun showCreatingBackup()
    fun showDeletingBackup()
    fun showRestoringBackup()
}
