/*
 * Drives the detail screen for one systemd unit on a cloud server. loadData fetches the unit
 * through the server's Systemd handle and hands it to the view. Most actions are split into an
 * on…Clicked step that asks the view to confirm and a do… step that sends the command. Every
 * action shares the Systemd handle fetched in loadData, so no command is sent until that fetch has
 * run.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.systemd.Systemd

class SystemdDetailPresenter(private val appContext: AppContext, serviceId: Int, private val unitName: String): BaseServicePresenter<SystemdDetailView>(appContext, serviceId) {
    private var server: CloudServer? = null
    /**
     * Set inside the fetch in loadData; while it is null, every do… method and the reset action do
     * nothing, because each call goes through systemd?.
     */
    private var systemd: Systemd? = null

    /**
     * Holds the last fetched unit, or null if the fetch returned none; only the journal link reads
     * it.
     */
    private var unit: Systemd.Unit? = null

    override fun setup() {
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // Unchecked cast: a Service that is not a CloudServer throws ClassCastException here.
        server = service as CloudServer

        // The first block's result, the unit or null, is passed as it to the second block.
        NitrapiFetchTask({
            systemd = server?.getSystemd()

            systemd?.getUnit(unitName)
        }, {
            unit = it

            // The indicator is hidden even when no unit came back, leaving the screen without unit
            // data.
            view?.hideLoadingIndicator()
            if (unit != null) {
                view?.showUnit(unit!!)
            }
        }).start(this)
    }

    override fun destroy() {

    }

    fun onOpenJournalClicked() {
        // Before the fetch completes, the server id falls back to 0 and the unit name to an empty
        // string.
        view?.goToJournal(server?.id ?: 0, unit?.name ?: "")
    }

    fun onStartClicked() {
        view?.askStart()
    }

    /**
     * Runs after the view's start confirmation; the command targets unitName, not the fetched
     * unit's name.
     */
    fun doStart() {
        NitrapiExecTask({
            systemd?.startUnit(unitName, false)
        }, {
            view?.showStarting()
        }).start(this)
    }

    fun onRestartClicked() {
        view?.askRestart()
    }

    fun doRestart() {
        NitrapiExecTask({
            systemd?.restartUnit(unitName, false)
        }, {
            view?.showRestarting()
        }).start(this)
    }

    fun onStopClicked() {
        view?.askStop()
    }

    fun doStop() {
        NitrapiExecTask({
            systemd?.stopUnit(unitName, false)
        }, {
            view?.showStopping()
        }).start(this)
    }

    fun onResetFailedUnitClicked() {
        // Unlike the other actions, this one sends the reset at once, with no ask step.
        NitrapiExecTask({
            systemd?.resetUnitFailedState(unitName)
        }, {
            view?.showResettingFailedUnit()
        }).start(this)
    }

    fun onReloadClicked() {
        view?.askReload()
    }

    fun doReload() {
        NitrapiExecTask({
            systemd?.reloadUnit(unitName, false)
        }, {
            view?.showReloading()
        }).start(this)
    }

    fun onKillClicked() {
        view?.askKill()
    }

    /**
     * Passes signal through unchanged, together with the literal target "all".
     */
    fun doKill(signal: Int) {
        NitrapiExecTask({
            systemd?.killUnit(unitName, "all", signal)
        }, {
            view?.showKilling()
        }).start(this)
    }

    fun onEnableClicked() {
        view?.askEnable()
    }

    fun doEnable() {
        NitrapiExecTask({
            systemd?.enableUnit(unitName)
        }, {
            view?.showEnabling()
        }).start(this)
    }

    fun onDisableClicked() {
        view?.askDisable()
    }

    fun doDisable() {
        NitrapiExecTask({
            systemd?.disableUnit(unitName)
        }, {
            view?.showDisabling()
        }).start(this)
    }

    fun onUnmaskClicked() {
        view?.askUnmask()
    }

    fun doUnmask() {
        NitrapiExecTask({
            systemd?.unmaskUnit(unitName)
        }, {
            view?.showUnmasking()
        }).start(this)
    }

    fun onMaskClicked() {
        view?.askMask()
    }

    fun doMask() {
        NitrapiExecTask({
            systemd?.maskUnit(unitName)
        }, {
            view?.showMasking()
        }).start(this)
    }
}
