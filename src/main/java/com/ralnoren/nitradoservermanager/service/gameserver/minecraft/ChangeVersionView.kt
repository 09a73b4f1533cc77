/*
 * Callbacks a version-change view receives: a version error, an array of versions to list, and a
 * saved confirmation.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.gameservers.minecraft.Version

interface ChangeVersionView : MvpView {
    fun showMinecraftVersionError()

    fun showVersions(versions: Array<Version>)

    fun showSettingsSaved()
}
