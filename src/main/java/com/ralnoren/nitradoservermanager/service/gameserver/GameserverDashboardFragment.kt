package com.ralnoren.nitradoservermanager.service.gameserver

import android.view.View
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.EnumToLocalizedString
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.gameservers.Gameserver

class GameserverDashboardFragment: BaseDashboardFragment(), GameserverDashboardView {

    companion object {
        private var MUSICBOT = "TS3 Music Bot"

        private val statusEnum = EnumToLocalizedString()

        /**
         * Maps each status value to its label. A status not listed here gets no status row, and an
         * error is reported instead.
         */
        init {
            statusEnum[Gameserver.Status.STARTED.value] = R.string.gameserverStatusStarted
            statusEnum[Gameserver.Status.STOPPED.value] = R.string.gameserverStatusStopped
            statusEnum[Gameserver.Status.STOPPING.value] = R.string.gameserverStatusStopping
            statusEnum[Gameserver.Status.RESTARTING.value] = R.string.gameserverStatusRestarting
            statusEnum[Gameserver.Status.SUSPENDED.value] = R.string.gameserverStatusSuspended
            statusEnum[Gameserver.Status.GUARDIAN_LOCKED.value] = R.string.gameserverStatusGuardianLocked
            statusEnum[Gameserver.Status.GS_INSTALLATION.value] = R.string.gameserverStatusGsInstallation
            statusEnum[Gameserver.Status.BACKUP_RESTORE.value] = R.string.gameserverStatusBackupRestore
            statusEnum[Gameserver.Status.BACKUP_CREATION.value] = R.string.gameserverStatusBackupCreation
            statusEnum[Gameserver.Status.CHUNKFIX.value] = R.string.gameserverStatusChunkfix
            statusEnum[Gameserver.Status.OVERVIEWMAP_RENDER.value] = R.string.gameserverStatusOverviewmapRender
            statusEnum[Gameserver.Status.HOST_DOWN.value] = R.string.gameserverStatusHostDown
            statusEnum[Gameserver.Status.UPDATING.value] = R.string.gameserverStatusUpdating
        }

        /**
         * The service id goes into the fragment arguments, so it survives when the system
         * recreates the fragment. createPresenter reads it back.
         */
        fun newInstance(serviceId: Int): GameserverDashboardFragment {
            val fragment = GameserverDashboardFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    private var presenter: GameserverDashboardPresenter? = null
    private var needsRefresh: Boolean = false

    @JvmField
    @BindView(R.id.startButton) var startButton: Button? = null

    @JvmField
    @BindView(R.id.restartButton) var restartButton: Button? = null

    @JvmField
    @BindView(R.id.stopButton) var stopButton: Button? = null

    @JvmField
    @BindView(R.id.nameText) var nameText: TextView? = null

    @JvmField
    @BindView(R.id.bigStatusIcon) var bigStatusIcon: TextView? = null

    override fun createPresenter() {
        // If the argument is missing, the presenter gets -1 as the service id.
        presenter = GameserverDashboardPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showGameserver(server: Gameserver, canExtend: Boolean) {
        super.createPresenter()

        // Header
        if (server.isMinecraftGame) {
            // All Minecraft variants share one asset pair. Other games use their game name as a
            // prefix, e.g. game "x" loads "x-bg.jpg" and "x-logo.png".
            loadGameHeaders("mcr-bg.jpg", "mcr-logo.png")
        } else {
            loadGameHeaders(server.game + "-bg.jpg", server.game + "-logo.png")
        }
        // Without the bound views, only the headers are loaded. No rows are added and the buttons
        // are left untouched.
        if (bigStatusIcon == null) {
            return
        }
        (bigStatusIcon as TextView).let { FontAwesome.textView(it) }

        // The music bot label takes precedence over any query server name.
        if (server.details?.game != null && server.details?.game == MUSICBOT) {
            nameText?.setText(i18n(R.string.serviceTs3Musicbot))
        } else if (server.query == null || server.query?.serverName == null || server.query?.serverName == "") {
            nameText?.setText(server.typeHuman)
        } else {
            nameText?.setText(server.query?.serverName)
        }

        // Info

        if (server.gameserverStatus?.value == Gameserver.Status.HOST_DOWN.value) {
            addErrorRow(R.string.ni_exclamationmark, R.string.gameserverStatusHostDown, R.color.stopRed)
        } else if (server.isPathAvailable == false) {
            addErrorRow(R.string.ni_exclamationmark, R.string.gameserverErrorPathUnavailable, R.color.stopRed)
        }

        if (server.updateStatus == Gameserver.UpdateStatus.IN_PROGRESS) {
            addErrorRow(R.string.ni_refresh_02, R.string.gameserverUpdatingMessage, R.color.restartGreen)
        }

        // A null status is only reported. The status row is skipped, all three buttons are hidden
        // below, and the big icon is not set.
        if (server.gameserverStatus == null) {
            if (server.type == null) {
                appContext.analyticsService.error(UnexpectedValueException("Gameserver status null, type: null"))
            } else {
                appContext.analyticsService.error(UnexpectedValueException("Gameserver status null, type: ${server.type}"))
            }
        } else {
            val statusString = statusEnum[server.gameserverStatus?.value]
            if (statusString == null) {
                appContext.analyticsService.error(UnexpectedValueException("No string for gameserver status ${server.gameserverStatus}"))
            } else {
                addInfoRow(R.string.ni_server_04, R.string.serviceStatus, getString(statusString))
            }

        }

        // Demo mode shows an address generated from the server id. A missing real ip is shown as
        // an empty string.
        val ip: String = if (appContext.isDemoMode) {
            Utils.genIp(server.id)
        } else {
            server.ip ?: ""
        }
        val gameServerPort = server.port

        addInfoRow(R.string.ni_connect, R.string.serviceIp, ip)
        addInfoRow(R.string.ni_lancable, R.string.serviceGamePort, gameServerPort.toString())
        addInfoRow(R.string.ni_lancable, R.string.serviceQueryPort, server.queryPort.toString())

        // The music bot gets neither a game row nor a player count.
        if (server.gameReadable != null && server.gameReadable != MUSICBOT) {
            addInfoRow(R.string.ni_controller, R.string.serviceGame, server.gameReadable!!)
        }
        if (server.query?.version != null) {
            addInfoRow(R.string.ni_clouddownload, R.string.serviceVersion, server.query!!.version)
        }
        if (server.lastUpdate != null) {
            addInfoRow(R.string.ni_calendar_02, R.string.gameserverLastUpdate, Utils.formatDateTime(server.lastUpdate))
        }

        if (server.query?.map != null) {
            addInfoRow(R.string.ni_mapgoal, R.string.serviceMap, server.query!!.map)
        }
        if (server.query != null && server.gameReadable != null && server.gameReadable != MUSICBOT) {
            // A player count of -1 is shown as 0. For example, -1 with 20 slots gives "0/20".
            val playersCurrent = if (server.query!!.playerCurrent == -1) {
                0
            } else {
                server.query!!.playerCurrent
            }
            val playersText = playersCurrent.toString() +
                    "/" +
                    server.slots.toString()
            addInfoRow(R.string.ni_people, R.string.servicePlayers, playersText)
        }

        addInfoRow(R.string.ni_calendar, R.string.serviceRuntime, Utils.formatDateTime(server.suspendDate))

        addClickRow(R.string.ni_tool, R.string.navServerSettings, View.OnClickListener {
            activity?.goTo(ServerSettingsFragment.newInstance(server.id))
        })

        addClickRow(R.string.ni_burger, R.string.serviceOther, View.OnClickListener {
            activity?.openMenu()
        })

        if (canExtend) {
            extendAndUpgradeRows(server)
        }

        // Without the control role, the buttons keep whatever state the layout or an earlier call
        // left them in.
        if (server.hasPermission(Role.ROLE_WEBINTERFACE_GENERAL_CONTROL)) {
            // Restart and stop must be re-enabled first. The status switch below disables them
            // again for busy or locked states, and a previous call may have left them disabled.
            restartButton?.isEnabled = true
            stopButton?.isEnabled = true

            if (server.gameserverStatus == null) {
                startButton?.visibility = View.GONE
                restartButton?.visibility = View.GONE
                stopButton?.visibility = View.GONE
            } else if (server.gameserverStatus == Gameserver.Status.STOPPED) {
                startButton?.visibility = View.VISIBLE
                restartButton?.visibility = View.GONE
                stopButton?.visibility = View.GONE
            } else {
                startButton?.visibility = View.GONE
                restartButton?.visibility = View.VISIBLE
                stopButton?.visibility = View.VISIBLE
            }
        }

        // The icon is set and the buttons are disabled even when the control role is absent.
        if (server.gameserverStatus != null) {
            when (server.gameserverStatus) {
                Gameserver.Status.STARTED -> bigStatusIcon?.setText(R.string.ni_play)
                Gameserver.Status.STOPPING -> {
                    bigStatusIcon?.setText(R.string.ni_playpause)
                    restartButton?.isEnabled = false
                    stopButton?.isEnabled = false
                }
                Gameserver.Status.RESTARTING,
                Gameserver.Status.GS_INSTALLATION,
                Gameserver.Status.BACKUP_RESTORE,
                Gameserver.Status.BACKUP_CREATION,
                Gameserver.Status.CHUNKFIX,
                Gameserver.Status.OVERVIEWMAP_RENDER,
                Gameserver.Status.UPDATING -> {
                    bigStatusIcon?.setText(R.string.ni_hourglass)
                    restartButton?.isEnabled = false
                    stopButton?.isEnabled = false
                }
                Gameserver.Status.STOPPED -> bigStatusIcon?.setText(R.string.ni_playstop)
                Gameserver.Status.GUARDIAN_LOCKED -> {
                    bigStatusIcon?.setText(R.string.ni_lockclose)
                    restartButton?.isEnabled = false
                    stopButton?.isEnabled = false
                }
                Gameserver.Status.SUSPENDED,
                Gameserver.Status.HOST_DOWN -> {
                    bigStatusIcon?.setText(R.string.ni_deny)
                    restartButton?.isEnabled = false
                    stopButton?.isEnabled = false
                }
                else -> appContext.analyticsService.error(UnexpectedValueException("Gameserver status " + (server.gameserverStatus?.value ?: "null") + " unknown."))
            }
        }
    }

    @OnClick(R.id.startButton)
    fun startButton() {
        presenter?.onStartButtonClicked()
    }

    override fun askStart() {
        dialogBuilder.yesNo(i18n(R.string.gameserverActionStartQuestion))
                .setCallback { presenter?.doStart() }
                .show()
    }

    override fun showStarting() {
        dialogBuilder.toast(i18n(R.string.gameserverActionStartRunning)).show()
    }

    @OnClick(R.id.restartButton)
    fun restartButton() {
        presenter?.onRestartButtonClicked()
    }

    override fun askRestart() {
        dialogBuilder.yesNo(i18n(R.string.gameserverActionRestartQuestion))
                .setCallback { presenter?.doRestart() }
                .show()
    }

    /**
     * The typed text is passed on as the restart message.
     */
    override fun askRestartWithMessage() {
        dialogBuilder.yesNoText(i18n(R.string.gameserverActionRestartQuestion))
                .setHint(i18n(R.string.gameserverActionRestartMessage))
                .setCallback { result -> presenter?.doRestartWithMessage(result) }
                .show()
    }

    override fun showRestarting() {
        dialogBuilder.toast(i18n(R.string.gameserverActionRestartRunning)).show()
    }

    @OnClick(R.id.stopButton)
    fun stopButton() {
        presenter?.onStopButtonClicked()
    }

    override fun askStop() {
        dialogBuilder.yesNo(i18n(R.string.gameserverActionStopQuestion))
                .setCallback { presenter?.doStop() }
                .show()
    }

    override fun askStopWithMessage() {
        dialogBuilder.yesNoText(i18n(R.string.gameserverActionStopQuestion))
                .setHint(i18n(R.string.gameserverActionStopMessage))
                .setCallback { result -> presenter?.doStopWithMessage(result) }
                .show()
    }

    override fun showStopping() {
        dialogBuilder.toast(i18n(R.string.gameserverActionStopRunning)).show()
    }

    override fun refreshOnNextVisible() {
        // Visibility is checked again inside the posted block because the fragment may be hidden
        // by the time it runs.
        if (isVisible) {
            activity?.runOnUiThread {
                if (isVisible) {
                    presenter?.loadData()
                }
            }
        } else {
            // While the fragment is hidden, the reload is deferred until the next onResume.
            needsRefresh = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh) {
            DebugLog.i("needsRefresh = true")
            presenter?.loadData()
            // The flag is cleared after loading, so one deferred refresh triggers exactly one
            // reload.
            needsRefresh = false
        }
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached and dropped. Later clicks and dialog callbacks go through
        // presenter?. and do nothing after this.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navDashboard
    }

    override fun getTitle(): Int {
        return R.string.navDashboard
    }
}
