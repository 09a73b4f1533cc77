/*
 * Contract the overview-map presenter calls to fill the settings form, confirm and report
 * rendering, report saving, open the viewer and lock editing.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.gameservers.minecraft.Overviewmap

interface OverviewMapView : MvpView {
    fun showOverviewMap(overviewmap: Overviewmap)

    fun goToShowOverviewMap(serviceId: Int)

    fun showRenderingOverviewmap()

    fun showSettingsSaved()

    fun askRenderOverviewMap()

    fun hideWriteButtons()
}
