/*
 * Screen for reinstalling a cloud server with an OS image picked from a spinner; its views are
 * bound through Butter Knife. It builds a ReinstallPresenter from the service id in its arguments
 * and passes spinner selections, button clicks and refreshes to it. It shows whatever the
 * presenter asks for: the image list, a notice for images without a daemon, a two-step
 * confirmation, a failure message, and the start of the reinstall.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.view.View
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick
import butterknife.OnItemSelected

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.cloudservers.CloudServer

class ReinstallFragment : BaseFragment(R.layout.fragment_reinstall), ReinstallView {
    @BindView(R.id.imageSpinner)
    @JvmField
    var imageSpinner: Spinner? = null

    @BindView(R.id.reinstallButton)
    @JvmField
    var reinstallButton: Button? = null

    @BindView(R.id.noDaemonText)
    @JvmField
    var noDaemonText: TextView? = null

    private var presenter: ReinstallPresenter? = null

    override fun getTitle(): Int {
        return R.string.navCloudserverReinstall
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverReinstall
    }

    override fun createPresenter() {
        // The -1 applies only when arguments is null. A Bundle that lacks the key gives 0 from
        // getInt, so use newInstance to supply the id.
        presenter = ReinstallPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showImages(images: Array<CloudServer.Image>) {
        imageSpinner?.adapter = ImageAdapter(context, images)

        // Preselects the first image flagged as default. For example, with defaults at indices 2
        // and 5, index 2 is selected. If no image is flagged, the spinner keeps the selection the
        // adapter gives it.
        for (i in images.indices) {
            if (images[i].isDefault) {
                imageSpinner?.setSelection(i)

                break
            }
        }
    }

    @OnClick(R.id.reinstallButton)
    fun reinstallButton() {
        presenter?.onReinstallButtonClicked()
    }

    @OnItemSelected(R.id.imageSpinner)
    fun imageSelected() {
        // The cast relies on every ImageAdapter item being a CloudServer.Image. The presenter
        // stores this item as the image to reinstall.
        presenter?.onImageSelected(imageSpinner?.selectedItem as CloudServer.Image)
    }

    /**
     * Chains two dialogs. The yes/no dialog's callback opens a text dialog, and the typed text
     * goes to doReinstall, where the presenter compares it with the main IPv4 address.
     */
    override fun askReinstall() {
        dialogBuilder.yesNo(i18n(R.string.cloudserverReinstallQuestion))
                .setTitle(i18n(R.string.cloudserverActionReinstall))
                .setCallback {
                    dialogBuilder.yesNoText(i18n(R.string.cloudserverReinstallConfirm))
                            .setCallback { result -> presenter?.doReinstall(result) }
                            .show()
                }
                .show()
    }

    override fun showReinstallFailedError(ip: String) {
        dialogBuilder.ok(i18n(R.string.cloudserverReinstallConfirmFailed, ip))
                .setTitle(i18n(R.string.errorTitle))
                .show()
    }

    override fun showReinstalling() {
        dialogBuilder.toast(i18n(R.string.cloudserverReinstalling))
                .show()

        // Once the reinstall has been started, returns to the entry named Dashboard and refreshes
        // it.
        appContext.navigator.goBackToAndRefresh("Dashboard")
    }

    override fun showDaemonNotice() {
        noDaemonText?.visibility = View.VISIBLE
    }

    override fun hideDaemonNotice() {
        noDaemonText?.visibility = View.GONE
    }

    /**
     * Uses the presenter's no-argument loadData from its base class rather than the
     * loadData(service) override.
     */
    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this the reference is cleared, so later clicks, selections or refreshes reach no
        // presenter.
        presenter?.detach()
        presenter = null
    }

    companion object {
        /**
         * Puts serviceId into the arguments that createPresenter reads.
         */
        fun newInstance(serviceId: Int): ReinstallFragment {
            val fragment = ReinstallFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)

            return fragment
        }
    }
}
