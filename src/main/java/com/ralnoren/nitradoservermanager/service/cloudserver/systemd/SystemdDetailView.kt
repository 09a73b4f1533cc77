/*
 * Declares what the systemd detail presenter calls on its screen: ask… methods request
 * confirmation before the matching do… runs, and show… methods report that a command was sent.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.cloudservers.systemd.Systemd

interface SystemdDetailView: MvpView {
    fun showUnit(unit: Systemd.Unit)

    /**
     * serviceId is 0 when the presenter has no server loaded.
     */
    fun goToJournal(serviceId: Int, unitName: String)

    fun askStart()
    fun askRestart()
    fun askStop()
    fun askReload()
    fun askKill()
    fun askEnable()
    fun askDisable()
    fun askUnmask()
    fun askMask()

    fun showStarting()
    fun showRestarting()
    fun showStopping()
    fun showResettingFailedUnit()
    fun showReloading()
    fun showKilling()
    fun showEnabling()
    fun showDisabling()
    fun showUnmasking()
    fun showMasking()
}
