/*
 * Screen contract for the cloud server dashboard. showCloudServer renders the server and whether
 * it can be extended. Each action pairs an ask method for confirmation with a show method for the
 * requested state.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.CloudServer
import java.util.GregorianCalendar

interface CloudServerDashboardView : MvpView {

    fun showCloudServer(cloudServer: CloudServer, canExtend: Boolean)

    fun askStart()
    fun showStarting()

    fun askRestart()
    fun showRestarting()

    fun askStop()
    fun showStopping()

    fun askReset()
    fun showResetting()

    /**
     * expiresAt comes from the presenter's support authorization lookup.
     */
    fun askSupportAuthorizationDisable(expiresAt: GregorianCalendar)
    fun showSupportAuthorizationDisabled()

    fun askSupportAuthorizationEnable()
    fun showSupportAuthorizationEnabled()

    fun askCancelService()
    fun showCancellingService()
}
