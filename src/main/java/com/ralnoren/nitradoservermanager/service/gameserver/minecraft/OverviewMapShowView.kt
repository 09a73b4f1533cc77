/*
 * Contract for the viewer screen: it receives the map URL, possibly null.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface OverviewMapShowView : MvpView {
    fun showOverviewMap(url: String?)
}
