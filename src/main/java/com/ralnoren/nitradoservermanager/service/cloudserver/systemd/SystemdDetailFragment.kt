/*
 * Shows one systemd unit of a cloud server as a form and passes each user action to a
 * SystemdDetailPresenter. newInstance stores the service id and unit name in the arguments, and
 * createPresenter reads them back to build the presenter; attachPresenter then links it to this
 * view. buildForm creates the text and button elements and keeps references to the ones that
 * showUnit later fills in or hides. The ask methods show a confirmation or choice dialog whose
 * callback calls the matching do method on the presenter. The show methods post a toast and call
 * refresh; onRefresh asks the presenter to load the data again.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.TextFormElement
import net.ralnoren.api.services.cloudservers.systemd.Systemd

class SystemdDetailFragment : FormViewFragment(), SystemdDetailView {
    /**
     * Set in createPresenter and cleared in onDestroy. Every callback uses a safe call, so a click
     * or dialog answer that arrives after destruction does nothing.
     */
    private var presenter: SystemdDetailPresenter? = null
    /**
     * These element references stay null until buildForm runs. Because of the safe calls, showUnit
     * changes nothing on the form before then.
     */
    private var nameText: TextFormElement? = null
    private var descriptionText: TextFormElement? = null
    private var statusText: TextFormElement? = null
    private var startButton: ButtonFormElement? = null
    private var restartButton: ButtonFormElement? = null
    private var stopButton: ButtonFormElement? = null
    private var resetFailedUnitButton: ButtonFormElement? = null
    private var enableButton: ButtonFormElement? = null
    private var disableButton: ButtonFormElement? = null
    private var maskButton: ButtonFormElement? = null
    private var unmaskButton: ButtonFormElement? = null


    override fun createPresenter() {
        // The fallbacks -1 and "undefined_unit" apply only when the arguments are missing or lack
        // the keys. newInstance always sets both.
        presenter = SystemdDetailPresenter(
            appContext,
            this.arguments?.getInt("service_id") ?: -1,
            this.arguments?.getString(UNIT_NAME) ?: "undefined_unit"
        )
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        // The description is added above the name. Both get no label here; showUnit sets them from
        // the unit.
        descriptionText = builder.addText()
        nameText = builder.addText()
        statusText = builder.addText(i18n(R.string.systemdStatus))

        // Adds an element with an empty label, which sits between the status line and the buttons.
        builder.addText("")

        // The journal, reload and kill buttons are not stored, so showUnit never hides them and
        // they show for every unit state.
        builder.addButton(i18n(R.string.systemdOpenJournal)).setCallback {
            presenter?.onOpenJournalClicked()
        }

        startButton = builder.addButton(i18n(R.string.actionStart)).setCallback {
            presenter?.onStartClicked()
        }

        restartButton = builder.addButton(i18n(R.string.actionRestart)).setCallback {
            presenter?.onRestartClicked()
        }

        stopButton = builder.addButton(i18n(R.string.actionStop)).setCallback {
            presenter?.onStopClicked()
        }

        resetFailedUnitButton = builder.addButton(i18n(R.string.systemdResetFailedUnit)).setCallback {
            presenter?.onResetFailedUnitClicked()
        }

        builder.addButton(i18n(R.string.systemdReload)).setCallback {
            presenter?.onReloadClicked()
        }

        builder.addButton(i18n(R.string.systemdKill)).setCallback {
            presenter?.onKillClicked()
        }

        enableButton = builder.addButton(i18n(R.string.systemdEnable)).setCallback {
            presenter?.onEnableClicked()
        }

        disableButton = builder.addButton(i18n(R.string.systemdDisable)).setCallback {
            presenter?.onDisableClicked()
        }

        // Unmask is added before mask. showUnit shows exactly one of the two, because their
        // conditions are opposites.
        unmaskButton = builder.addButton(i18n(R.string.systemdUnmask)).setCallback {
            presenter?.onUnmaskClicked()
        }

        maskButton = builder.addButton(i18n(R.string.systemdMask)).setCallback {
            presenter?.onMaskClicked()
        }
    }

    /**
     * Example: with activeState "active" and unitState "enabled", restart, stop, disable and mask
     * are shown, while start, reset-failed, enable and unmask are hidden. A unitState other than
     * "enabled" or "disabled" hides both the enable and the disable button.
     */
    override fun showUnit(unit: Systemd.Unit) {
        val description = unit.description

        // A null description keeps the label from the last call instead of clearing it.
        if (description != null) {
            descriptionText?.label = description
        }

        nameText?.label = unit.name

        val subState = unit.subState

        // A null subState likewise keeps the previous status detail.
        if (subState != null) {
            val statusString = getStatusString(subState)
            statusText?.setDetail(statusString)

        }

        // Start needs activeState "inactive", so a "failed" unit shows only reset-failed among
        // these four buttons. A masked unit also gets no start button.
        startButton?.visible = unit.activeState == "inactive" && unit.unitState != "masked"
        restartButton?.visible = unit.activeState == "active"
        stopButton?.visible = unit.activeState == "active"
        resetFailedUnitButton?.visible = unit.activeState == "failed"

        enableButton?.visible = unit.unitState == "disabled"
        disableButton?.visible = unit.unitState == "enabled"

        maskButton?.visible = unit.unitState != "masked"
        unmaskButton?.visible = unit.unitState == "masked"

        // Called after all label and visibility changes so the form shows them together.
        updateDisplay()
    }

    /**
     * Maps a sub-state to a translated string. An unknown sub-state gives "", which blanks the
     * status detail rather than showing the raw value.
     */
    private fun getStatusString(subState: String): String {
        return when (subState) {
            "running" -> {
                i18n(R.string.systemdStatusRunning)
            }
            "active" -> {
                i18n(R.string.systemdStatusActive)
            }
            "waiting" -> {
                i18n(R.string.systemdStatusWaiting)
            }
            "exited" -> {
                i18n(R.string.systemdStatusExited)
            }
            "dead" -> {
                i18n(R.string.systemdStatusDead)
            }
            "listening" -> {
                i18n(R.string.systemdStatusListening)
            }
            "mounted" -> {
                i18n(R.string.systemdStatusMounted)
            }
            "stop" -> {
                i18n(R.string.systemdStatusStop)
            }
            "failed" -> {
                i18n(R.string.systemdStatusFailed)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Each ask method below works the same way: a yes/no dialog whose positive answer calls the
     * presenter's do method for that action.
     */
    override fun askStart() {
        dialogBuilder.yesNo(i18n(R.string.systemdStartQuestion)).setTitle(i18n(R.string.actionStart))
            .setCallback { presenter?.doStart() }.show()
    }

    /**
     * Each show method below posts a toast and then calls refresh so the form is shown again after
     * the action.
     */
    override fun showStarting() {
        dialogBuilder.toast(i18n(R.string.systemdStarting)).show()
        refresh()
    }

    override fun askRestart() {
        dialogBuilder.yesNo(i18n(R.string.systemdRestartQuestion)).setTitle(i18n(R.string.actionRestart))
            .setCallback { presenter?.doRestart() }.show()
    }

    override fun showRestarting() {
        dialogBuilder.toast(i18n(R.string.systemdRestarting)).show()
        refresh()
    }

    override fun askStop() {
        dialogBuilder.yesNo(i18n(R.string.systemdStopQuestion)).setTitle(i18n(R.string.actionStop))
            .setCallback { presenter?.doStop() }.show()
    }

    override fun showStopping() {
        dialogBuilder.toast(i18n(R.string.systemdStopping)).show()
        refresh()
    }

    override fun askReload() {
        dialogBuilder.yesNo(i18n(R.string.systemdReloadQuestion)).setTitle(i18n(R.string.systemdReload))
            .setCallback { presenter?.doReload() }.show()
    }

    override fun showReloading() {
        dialogBuilder.toast(i18n(R.string.systemdReloading)).show()
        refresh()
    }

    /**
     * There is no yes/no step here; picking an option is the confirmation. The number sent is the
     * Linux signal number for that signal, for example 9 for SIGKILL and 15 for SIGTERM.
     */
    override fun askKill() {
        val dialog =
            dialogBuilder.list(i18n(R.string.systemdKillQuestion))
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGHUP)) { presenter?.doKill(1) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGINT)) { presenter?.doKill(2) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGQUIT)) { presenter?.doKill(3) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGABRT)) { presenter?.doKill(6) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGKILL)) { presenter?.doKill(9) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGALRM)) { presenter?.doKill(14) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGTERM)) { presenter?.doKill(15) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGCONT)) { presenter?.doKill(18) })
        dialog.addOption(ListDialogOption(i18n(R.string.systemdSignalSIGSTOP)) { presenter?.doKill(19) })
        dialog.show()
    }

    override fun showKilling() {
        dialogBuilder.toast(i18n(R.string.systemdKilling)).show()
        refresh()
    }

    /**
     * Unlike the other show methods, this one posts no toast and only calls refresh.
     */
    override fun showResettingFailedUnit() {
        refresh()
    }

    override fun askEnable() {
        dialogBuilder.yesNo(i18n(R.string.systemdEnableQuestion)).setTitle(i18n(R.string.systemdEnable))
            .setCallback { presenter?.doEnable() }.show()
    }

    override fun showEnabling() {
        dialogBuilder.toast(i18n(R.string.systemdEnabling)).show()
        refresh()
    }

    override fun askDisable() {
        dialogBuilder.yesNo(i18n(R.string.systemdDisableQuestion)).setTitle(i18n(R.string.systemdDisable))
            .setCallback { presenter?.doDisable() }.show()
    }

    override fun showDisabling() {
        dialogBuilder.toast(i18n(R.string.systemdDisabling)).show()
        refresh()
    }

    override fun askMask() {
        dialogBuilder.yesNo(i18n(R.string.systemdMaskQuestion)).setTitle(i18n(R.string.systemdMask))
            .setCallback { presenter?.doMask() }.show()
    }

    override fun showMasking() {
        dialogBuilder.toast(i18n(R.string.systemdMasking)).show()
        refresh()
    }

    override fun askUnmask() {
        dialogBuilder.yesNo(i18n(R.string.systemdUnmaskQuestion)).setTitle(i18n(R.string.systemdUnmask))
            .setCallback { presenter?.doUnmask() }.show()
    }

    override fun showUnmasking() {
        dialogBuilder.toast(i18n(R.string.systemdUnmasking)).show()
        refresh()
    }

    /**
     * Opens the journal screen for the same service id and unit name that this fragment holds.
     */
    override fun goToJournal(serviceId: Int, unitName: String) {
        activity?.switchMainFragment(SystemdJournaldFragment.newInstance(serviceId, unitName), true)
    }

    /**
     * Loading is done by the presenter, which is expected to hand the result back through
     * showUnit.
     */
    override fun onRefresh() {
        presenter?.loadData()
    }

    /**
     * The presenter is detached after the superclass teardown and then set to null, so any pending
     * dialog callbacks become no-ops.
     */
    override fun onDestroy() {
        super.onDestroy()

        presenter?.detach()
        presenter = null
    }

    /**
     * String resource id used as the screen title.
     */
    override fun getTitle(): Int {
        return R.string.navCloudserverSystemd
    }

    /**
     * Menu item id that is marked as selected while this screen is shown.
     */
    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverSystemd
    }

    companion object {
        /**
         * Bundle key for the unit name, shared by newInstance and createPresenter. The service id
         * uses the literal key "service_id" in both places.
         */
        private var UNIT_NAME = "unitName"

        /**
         * Use this to create the fragment so that createPresenter finds both arguments.
         */
        fun newInstance(serviceId: Int, unitName: String): SystemdDetailFragment {
            val fragment = SystemdDetailFragment()

            val arguments = Bundle()
            arguments.putInt("service_id", serviceId)
            arguments.putString(UNIT_NAME, unitName)
            fragment.arguments = arguments

            return fragment
        }
    }
}
