/*
 * Shows one cloud server's dashboard and forwards the user's actions to a presenter. The presenter
 * delivers a CloudServer through showCloudServer, which picks a header image, a status glyph, the
 * state of the power buttons, and a list of info and click rows. Each button tap goes to the
 * presenter, which answers with an askX call. Confirming that yes/no dialog calls the matching
 * doX, and progress comes back through the showX toasts. The presenter is built in
 * createPresenter, attached in attachPresenter, and detached and dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.view.View
import android.widget.Button
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.EnumToLocalizedString
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.FontAwesome
import com.ralnoren.nitradoservermanager.service.BaseDashboardFragment
import com.ralnoren.nitradoservermanager.service.ServiceListFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.cloudservers.CloudServer
import java.util.GregorianCalendar

class CloudServerDashboardFragment : BaseDashboardFragment(), CloudServerDashboardView {
    /**
     * Null before createPresenter and after onDestroy. Every use is a safe call, so taps or
     * callbacks outside that window do nothing.
     */
    private var presenter: CloudServerDashboardPresenter? = null

    @BindView(R.id.bigStatusIcon) @JvmField var bigStatusIcon: TextView? = null
    @BindView(R.id.nameText) @JvmField var nameText: TextView? = null
    @BindView(R.id.startButton) @JvmField var startButton: Button? = null
    @BindView(R.id.restartButton) @JvmField var restartButton: Button? = null
    @BindView(R.id.stopButton) @JvmField var stopButton: Button? = null
    @BindView(R.id.resetButton) @JvmField var resetButton: Button? = null

    companion object {
        /**
         * Maps a raw status value to the string shown in the status row. A value missing here, or
         * a null status, yields null, and the row is then skipped.
         */
        private val statusEnum = EnumToLocalizedString().apply {
            put(CloudServer.CloudserverStatus.RUNNING.value, R.string.cloudserverStatusRunning)
            put(CloudServer.CloudserverStatus.STOPPED.value, R.string.cloudserverStatusStopped)
            put(CloudServer.CloudserverStatus.INSTALLING.value, R.string.cloudserverStatusInstalling)
            put(CloudServer.CloudserverStatus.REINSTALLING.value, R.string.cloudserverStatusReinstalling)
            put(CloudServer.CloudserverStatus.FLAVOUR_CHANGE.value, R.string.cloudserverStatusFlavourChange)
            put(CloudServer.CloudserverStatus.RESTORING.value, R.string.cloudserverStatusRestoring)
            put(CloudServer.CloudserverStatus.ERROR_FC.value, R.string.cloudserverStatusErrorFlavourChange)
            put(CloudServer.CloudserverStatus.ERROR_DELETE.value, R.string.cloudserverStatusErrorDelete)
            put(CloudServer.CloudserverStatus.ERROR_INSTALL.value, R.string.cloudserverStatusErrorInstall)
            put(CloudServer.CloudserverStatus.ERROR_REINSTALL.value, R.string.cloudserverStatusErrorReinstall)
            put(CloudServer.CloudserverStatus.RESCUE.value, R.string.cloudserverStatusRescue)
        }

        /**
         * Stores the service id in the fragment arguments. createPresenter and the
         * initial-password row read it back under "service_id".
         */
        fun newInstance(serviceId: Int): CloudServerDashboardFragment
        = CloudServerDashboardFragment().apply {
            arguments = ArgumentBuilder.serviceArgument(serviceId)
        }
    }

    override fun createPresenter() {
        // -1 only applies when the fragment has no arguments at all. If the arguments lack the
        // key, Bundle.getInt returns 0 instead.
        this.presenter = CloudServerDashboardPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        this.presenter?.attach(this)
    }

    /**
     * Builds the whole dashboard from one CloudServer and the presenter's canExtend flag. The rows
     * are appended in the order written here, and the status icon and buttons are set before any
     * row.
     */
    override fun showCloudServer(cloudServer: CloudServer, canExtend: Boolean) {
        super.createPresenter()

        // isDynamic is nullable, so null counts as not dynamic and gets the plain header.
        if (cloudServer.isDynamic == true)
            loadHeadersPlain("cloud-serverdynamic-bg.jpg", null)
        else
            loadHeadersPlain("cloud-server-bg.jpg", null)

        nameText?.setText(cloudServer.typeHuman)

        // Without a bound status icon the method stops here. Buttons and rows are then left
        // untouched as well.
        if (bigStatusIcon == null)
            return

        FontAwesome.textView(bigStatusIcon)

        // Each known status gets a glyph. Any other status, including null, is reported to
        // analytics and the icon text is left unchanged.
        when (cloudServer.cloudserverStatus){
            CloudServer.CloudserverStatus.RUNNING -> bigStatusIcon?.setText(R.string.ni_play)
            CloudServer.CloudserverStatus.STOPPED -> bigStatusIcon?.setText(R.string.ni_playstop)
            CloudServer.CloudserverStatus.INSTALLING,
            CloudServer.CloudserverStatus.REINSTALLING,
            CloudServer.CloudserverStatus.FLAVOUR_CHANGE,
            CloudServer.CloudserverStatus.RESTORING -> bigStatusIcon?.setText(R.string.ni_hourglass)
            CloudServer.CloudserverStatus.ERROR_FC,
            CloudServer.CloudserverStatus.ERROR_DELETE,
            CloudServer.CloudserverStatus.ERROR_INSTALL,
            CloudServer.CloudserverStatus.ERROR_REINSTALL -> bigStatusIcon?.setText(R.string.ni_deny)
            CloudServer.CloudserverStatus.RESCUE -> bigStatusIcon?.setText(R.string.ni_lifebelt)
            else -> appContext.analyticsService.error(UnexpectedValueException("Cloudserver status ${cloudServer.cloudserverStatus?.value} unknown."))
        }

        // Button state by status: RUNNING or RESCUE hides start and shows restart, with stop and
        // reset enabled. STOPPED shows start enabled and hides restart, with stop and reset
        // disabled. INSTALLING shows start disabled, with stop and reset disabled too.
        startButton?.visibility = if (cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RUNNING || cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RESCUE) View.GONE else View.VISIBLE
        restartButton?.visibility = if (cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RUNNING || cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RESCUE) View.VISIBLE else View.GONE
        startButton?.isEnabled = cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.STOPPED || cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RESCUE
        stopButton?.visibility = View.VISIBLE
        resetButton?.visibility = View.VISIBLE
        stopButton?.isEnabled = cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RUNNING || cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RESCUE
        resetButton?.isEnabled = cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RUNNING || cloudServer.cloudserverStatus == CloudServer.CloudserverStatus.RESCUE

        statusEnum[cloudServer.cloudserverStatus?.value]?.let {
            addInfoRow(R.string.ni_server_04, R.string.serviceStatus, getString(it))
        }

        // While the initial password is available, its row takes the place of the hostname row
        if(cloudServer.isPasswordAvailable == true) {
            // Confirming the dialog opens InitialPasswordFragment for this same service id.
            // Declining leaves the dashboard as is.
            addClickRow(R.string.ni_key, R.string.cloudserverInitialPassword, View.OnClickListener {
                dialogBuilder.yesNo(i18n(R.string.cloudserverInitialPasswordQuestion))
                        .setTitle(i18n(R.string.cloudserverInitialPasswordTitle))
                        .setCallback {
                            mainActivity?.switchMainFragment(InitialPasswordFragment.newInstance(arguments?.getInt("service_id") ?: -1), true)
                        }
                        .show()
            })
        } else {
            // Demo mode always shows a fixed placeholder host. Otherwise a null hostname shows as
            // an empty string.
            val hostname = if (appContext.isDemoMode) "demo12345.host.example" else cloudServer.hostname ?: ""
            addInfoRow(R.string.ni_edit_03, R.string.cloudserverHostname, hostname)
        }

        // The operating-system row appears only when both image and its name are present.
        cloudServer.image?.name?.let {
            addInfoRow(R.string.ni_desktop, R.string.cloudserverOperatingSystem, it)
        }

        // Each hardware row is added only when its value is non-null. For example, ram 2048
        // becomes "2048 MB" and ssd 50 becomes "50 GB", while cpu is shown as a bare number.
        cloudServer.hardware?.ram?.let { addInfoRow(R.string.ni_ram, R.string.cloudserverRAM, String.format("%d MB", it)) }
        cloudServer.hardware?.cpu?.let { addInfoRow(R.string.ni_chipcpu, R.string.cloudserverCPU, String.format("%d", it)) }
        cloudServer.hardware?.ssd?.let { addInfoRow(R.string.ni_ssd, R.string.cloudserverSSD, String.format("%d GB", it)) }

        // The runtime and "other" rows are always added, whatever the status. The "other" row just
        // opens the main menu.
        addInfoRow(R.string.ni_calendar, R.string.serviceRuntime, Utils.formatDateTime(cloudServer.suspendDate))
        addClickRow(R.string.ni_burger, R.string.serviceOther, View.OnClickListener {
            mainActivity?.openMenu()
        })

        // The presenter decides whether tapping this row enables or disables authorization, and it
        // then calls one of the two ask methods below.
        if (cloudServer.hasPermission(Role.ROLE_SUPPORT_AUTHORIZATION)) {
            addClickRow(R.string.ni_support, R.string.supportAuthorization, View.OnClickListener {
                presenter?.onSupportAuthorizationButtonClicked()
            })
        }

        // canExtend comes from the presenter. The extend and upgrade rows are built by the base
        // class from the same server.
        if(canExtend)
            extendAndUpgradeRows(cloudServer)

        // Cancelling is offered only for dynamic servers, and only to a user holding the owner
        // role.
        if(cloudServer.isDynamic == true && cloudServer.hasPermission(Role.ROLE_OWNER))
            addClickRow(R.string.ni_trash, R.string.serviceCancel, View.OnClickListener {
                presenter?.onCancelServiceClicked()
            })
    }

    /**
     * Each button handler only forwards the tap. The presenter decides whether to ask for
     * confirmation.
     */
    @OnClick(R.id.startButton)
    fun startButton() {
        presenter?.onStartButtonClicked()
    }

    /**
     * Only a "yes" answer calls doStart, and a "no" sends nothing to the presenter. The restart,
     * stop and reset dialogs below follow the same pattern, using the shared gameserver question
     * strings for start, restart and stop.
     */
    override fun askStart() {
        dialogBuilder.yesNo(i18n(R.string.gameserverActionStartQuestion)).setCallback {
            presenter?.doStart()
        }.show()
    }

    override fun showStarting() {
        dialogBuilder.toast(i18n(R.string.gameserverActionStartRunning)).show()
    }

    @OnClick(R.id.restartButton)
    fun restartButton() {
        presenter?.onRestartButtonClicked()
    }

    override fun askRestart() {
        dialogBuilder.yesNo(i18n(R.string.gameserverActionRestartQuestion)).setCallback {
            presenter?.doRestart()
        }.show()
    }

    override fun showRestarting() {
        dialogBuilder.toast(i18n(R.string.gameserverActionRestartRunning)).show()
    }

    @OnClick(R.id.stopButton)
    fun stopButton() {
        presenter?.onStopButtonClicked()
    }

    override fun askStop() {
        dialogBuilder.yesNo(i18n(R.string.gameserverActionStopQuestion)).setCallback {
            presenter?.doStop()
        }.show()
    }

    override fun showStopping() {
        dialogBuilder.toast(i18n(R.string.gameserverActionStopRunning)).show()
    }

    @OnClick(R.id.resetButton)
    fun resetButton() {
        presenter?.onResetButtonClicked()
    }

    /**
     * Reset uses cloud-server-specific strings, unlike the start, restart and stop dialogs.
     */
    override fun askReset() {
        dialogBuilder.yesNo(i18n(R.string.cloudserverActionResetQuestion)).setCallback {
            presenter?.doReset()
        }.show()
    }

    override fun showResetting() {
        dialogBuilder.toast(i18n(R.string.cloudserverActionResetRunning)).show()
    }

    /**
     * expiresAt is formatted into the question text so the user sees when the current
     * authorization ends.
     */
    override fun askSupportAuthorizationDisable(expiresAt: GregorianCalendar) {
        dialogBuilder.yesNo(i18n(R.string.supportAuthorizationDisableQuestion, Utils.formatDateTime(expiresAt)))
                .setTitle(i18n(R.string.supportAuthorization))
                .setCallback {
                    presenter?.doDisableSupportAuthorization()
                }
                .show()
    }

    override fun askSupportAuthorizationEnable() {
        dialogBuilder.yesNo(i18n(R.string.supportAuthorizationEnableQuestion))
                .setTitle(i18n(R.string.supportAuthorization))
                .setCallback {
                    presenter?.doEnableSupportAuthorization()
                }
                .show()
    }

    override fun showSupportAuthorizationDisabled() {
        dialogBuilder.toast(i18n(R.string.supportAuthorizationDisabled)).show()
    }

    override fun showSupportAuthorizationEnabled() {
        dialogBuilder.toast(i18n(R.string.supportAuthorizationEnabled)).show()
    }

    /**
     * Only confirming calls doCancelService. The presenter then replies through
     * showCancellingService.
     */
    override fun askCancelService() {
        dialogBuilder.yesNo(i18n(R.string.serviceCancelQuestion))
                .setTitle(i18n(R.string.serviceCancel))
                .setCallback {
                    presenter?.doCancelService()
                }
                .show()
    }

    /**
     * After the toast, navigation returns to the service list, because this dashboard is left once
     * cancelling starts.
     */
    override fun showCancellingService() {
        dialogBuilder.toast(i18n(R.string.serviceCanceling)).show()

        appContext.navigator.goBackTo(ServiceListFragment::class.java.name)
    }

    /**
     * A refresh is forwarded to the presenter, which is expected to call showCloudServer again.
     */
    override fun onRefresh() {
        this.presenter?.onRefresh()
    }

    /**
     * Detaching and nulling the presenter makes any later tap or dialog callback a no-op.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.presenter?.detach()
        this.presenter = null
    }

    /**
     * Marks the dashboard entry as selected in the navigation menu.
     */
    override fun getSelectedMenuEntry(): Int {
        return R.id.navDashboard
    }

    override fun getTitle(): Int = R.string.navDashboard
}
