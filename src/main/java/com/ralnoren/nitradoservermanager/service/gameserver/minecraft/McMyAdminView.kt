/*
 * Callbacks the McMyAdmin presenter drives: show loaded settings, disable editing controls, and
 * confirm a successful save.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.gameservers.minecraft.McMyAdmin

interface McMyAdminView : MvpView {
    fun showMcMyAdmin(admin: McMyAdmin)
    fun hideWriteButtons()

    fun showSettingsSaved()
}
