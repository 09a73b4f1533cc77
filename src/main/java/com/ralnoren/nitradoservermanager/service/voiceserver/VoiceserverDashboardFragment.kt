/*
 * Shows a voice server's dashboard: a status icon, header images, the name, and rows for address,
 * slots and runtime, with restart and stop controls gated by permission. A
 * VoiceserverDashboardPresenter built from the service_id argument pushes data in through
 * showVoiceserver. A button click goes to the presenter, which calls askRestart or askStop, and
 * the confirmed dialog's callback invokes doRestart or doStop. onDestroy detaches and drops the
 * presenter, so the null-safe calls in later clicks and dialog callbacks do nothing.
 */
package com.ralnoren.nitradoservermanager.service.voiceserver

import android.view.View
import android.widget.Button
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment

import kotlin.jvm.JvmField

import net.ralnoren.api.services.Role
import net.ralnoren.api.services.voiceservers.Voiceserver

class VoiceserverDashboardFragment : BaseDashboardFragment(), VoiceserverDashboardView {
    @BindView(R.id.bigStatusIcon)
    @JvmField
    var bigStatusIcon: TextView? = null

    @BindView(R.id.nameText)
    @JvmField
    var nameText: TextView? = null

    @BindView(R.id.startButton)
    @JvmField
    var startButton: Button? = null

    @BindView(R.id.stopButton)
    @JvmField
    var stopButton: Button? = null

    @BindView(R.id.restartButton)
    @JvmField
    var restartButton: Button? = null
    private var presenter: VoiceserverDashboardPresenter? = null

    override fun createPresenter() {
        // A missing arguments bundle yields -1, while Bundle.getInt returns 0 when only the key is
        // absent.
        presenter = VoiceserverDashboardPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showVoiceserver(voiceserver: Voiceserver, canExtend: Boolean) {
        super.createPresenter()
        // If the view was not bound, the method returns before anything is drawn.
        val bigStatusIcon = bigStatusIcon ?: return
        FontAwesome.textView(bigStatusIcon)
        // isStarted is nullable, and null is shown as stopped.
        if (voiceserver.isStarted == true) {
            bigStatusIcon.setText(R.string.ni_play)
        } else {
            bigStatusIcon.setText(R.string.ni_playstop)
        }
        // The type string from getType picks the header image, e.g. type "mumble" loads
        // "voiceserver-mumble.png".
        loadGameHeaders("voiceserver-bg.png", "voiceserver-" + VoiceserverDashboardFragment.getType(voiceserver) + ".png")

        // game/voiceserver name
        val type = VoiceserverDashboardFragment.getType(voiceserver)
        // Only the first character is upper-cased, e.g. "mumble" becomes "Mumble". A null type or
        // one of length 0 or 1 leaves the name blank.
        if (type != null && type.length > 1) {
            nameText?.text = String.format("%s%s", type.substring(0, 1).uppercase(), type.substring(1))
        } else {
            nameText?.text = ""
        }

        // address
        val addressText = if (appContext.isDemoMode) {
            Utils.genAddress(voiceserver.id)
        } else {
            "${voiceserver.ip}:${voiceserver.port}"
        }
        addInfoRow(R.string.ni_connect, R.string.serviceAddress, addressText)

        // slots
        addInfoRow(R.string.ni_people, R.string.serviceSlots, "" + voiceserver.slots)

        // Runtime
        val expireText = Utils.formatDateTime(voiceserver.suspendDate)
        addInfoRow(R.string.ni_calendar, R.string.serviceRuntime, expireText)
        // Extension and upgrade rows appear only when the presenter passes canExtend as true.
        if (canExtend) {
            extendAndUpgradeRows(voiceserver)
        }

        // controls
        startButton?.visibility = View.GONE
        if (voiceserver.hasPermission(Role.ROLE_WEBINTERFACE_GENERAL_CONTROL)) {
            // Mumble servers get no stop button but still get restart.
            if (voiceserver.voiceserverType == Voiceserver.VoiceserverType.MUMBLE) {
                stopButton?.visibility = View.GONE
            } else {
                stopButton?.visibility = View.VISIBLE
            }
            restartButton?.visibility = View.VISIBLE
            // Stop is disabled while the server is not started or its state is unknown (null).
            stopButton?.isEnabled = voiceserver.isStarted ?: false
        } else {
            // Without the general control permission, neither control is shown.
            stopButton?.visibility = View.GONE
            restartButton?.visibility = View.GONE
        }
    }

    override fun getSelectedMenuEntry(): Int
        = R.id.navDashboard
    override fun getTitle(): Int
        = R.string.navDashboard

    @OnClick(R.id.restartButton)
    fun restartButton() {
        presenter?.onRestartButtonClicked()
    }

    override fun askRestart() {
        dialogBuilder
                .yesNo(i18n(R.string.gameserverActionRestartQuestion))
                .setCallback { presenter?.doRestart() }
                .show()
    }

    override fun showRestarting() {
        dialogBuilder
                .toast(i18n(R.string.gameserverActionRestartRunning))
                .show()
    }

    @OnClick(R.id.stopButton)
    fun stopButton() {
        presenter?.onStopButtonClicked()
    }

    override fun askStop() {
        dialogBuilder
                .yesNo(i18n(R.string.gameserverActionStopQuestion))
                .setCallback { presenter?.doStop() }
                .show()
    }

    override fun showStopping() {
        dialogBuilder
                .toast(i18n(R.string.gameserverActionStopRunning))
                .show()
    }

    override fun onRefresh() {
        presenter?.onRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the presenter is nulled, the clicks and dialog callbacks above become no-ops.
        presenter?.detach()
        presenter = null
    }

    companion object {
        /**
         * The id travels in the argument bundle, which createPresenter reads back under
         * service_id.
         */
        fun newInstance(serviceId: Int): VoiceserverDashboardFragment {
            val fragment = VoiceserverDashboardFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }

        /**
         * When voiceserverType is null, this falls back to details.type; otherwise it returns the
         * enum's value. The result may be null.
         */
        fun getType(server: Voiceserver): String? {
            if (server.voiceserverType == null) {
                return server.details.type
            }
            return server.voiceserverType?.value
        }
    }
}
