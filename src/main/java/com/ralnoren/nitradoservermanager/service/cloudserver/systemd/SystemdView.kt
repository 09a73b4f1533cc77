/*
 * Lets the systemd presenter list units, open a unit's details, and confirm a daemon reload or a
 * failed-unit reset.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.cloudservers.systemd.Systemd

interface SystemdView : MvpView {

    fun showUnits(units: List<Systemd.Unit>)

    fun goToUnitDetails(serverId: Int, unitName: String)

    fun showDaemonReloading()

    fun showResettingFailedUnits()
}
