/*
 * Contract the webspace dashboard presenter uses to render a webspace and whether it can be
 * extended.
 */
package com.ralnoren.nitradoservermanager.service.webspace

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.webspaces.Webspace

interface WebspaceDashboardView : MvpView {
    fun showWebspace(webspace: Webspace, canExtend: Boolean)
}
