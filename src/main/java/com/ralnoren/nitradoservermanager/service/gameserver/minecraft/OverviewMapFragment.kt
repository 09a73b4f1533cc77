/*
 * Shows and edits a Minecraft server's overview-map settings: three checkboxes, a text field of
 * IPs, and show, render and save buttons. showOverviewMap fills the bound views from an
 * Overviewmap. Each click goes to an OverviewMapPresenter, which calls back into this view to ask
 * for confirmation, show toasts, lock the write controls or open OverviewMapShowFragment. The
 * presenter is built from the service-id argument that newInstance stores, and it is detached and
 * dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.text.TextUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.gameservers.minecraft.Overviewmap

class OverviewMapFragment : BaseFragment(R.layout.fragment_minecraft_overviewmap), OverviewMapView {

    @BindView(R.id.enabledBox)
    @JvmField
    var enabledBox: CheckBox? = null

    @BindView(R.id.signsBox)
    @JvmField
    var signsBox: CheckBox? = null

    @BindView(R.id.resetBox)
    @JvmField
    var resetBox: CheckBox? = null

    @BindView(R.id.ipsText)
    @JvmField
    var ipsText: TextView? = null

    @BindView(R.id.renderButton)
    @JvmField
    var renderButton: Button? = null

    @BindView(R.id.saveButton)
    @JvmField
    var saveButton: Button? = null

    private var presenter: OverviewMapPresenter? = null

    override fun createPresenter() {
        // If the service-id argument is absent, the presenter gets -1 instead of this call
        // failing.
        presenter =
            OverviewMapPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
        activity?.setRefreshEnabled(false)
    }

    override fun showOverviewMap(overviewmap: Overviewmap) {
        enabledBox?.isChecked = overviewmap.isEnabled
        signsBox?.isChecked = overviewmap.isSigns
        resetBox?.isChecked = overviewmap.isReset
        // Joins the IP list with newlines, one entry per line, so ["a","b"] becomes "a\nb". A null
        // list gives empty text.
        ipsText?.text = if (overviewmap.getIPsonly() != null) TextUtils.join("\n", overviewmap.getIPsonly()) else ""
        // Rendering is allowed only when the loaded map is enabled. The presenter calls
        // hideWriteButtons after this, so missing write permission still disables the button.
        renderButton?.isEnabled = overviewmap.isEnabled
    }

    @OnClick(R.id.showButton)
    fun showButton() {
        presenter?.onShowButtonClicked()
    }

    @OnClick(R.id.renderButton)
    fun renderButton() {
        presenter?.onRenderButtonClicked()
    }

    @OnClick(R.id.saveButton)
    fun saveButton() {
        // The bound views must exist when this runs, because the non-null assertions throw
        // otherwise. The IP text is sent exactly as typed, newlines included.
        presenter?.onSaveButtonClicked(
            enabledBox!!.isChecked,
            signsBox!!.isChecked,
            resetBox!!.isChecked,
            ipsText!!.text.toString()
        )
    }

    override fun hideWriteButtons() {
        // Disables every input plus the render and save buttons. The show button stays usable, so
        // the map can still be viewed without write permission.
        enabledBox?.isEnabled = false
        signsBox?.isEnabled = false
        resetBox?.isEnabled = false
        ipsText?.isEnabled = false
        renderButton?.isEnabled = false
        saveButton?.isEnabled = false
    }

    override fun goToShowOverviewMap(serviceId: Int) {
        activity?.switchMainFragment(OverviewMapShowFragment.newInstance(serviceId), true)
    }

    override fun askRenderOverviewMap() {
        // Nothing is rendered unless the user confirms. Answering yes calls doRenderOverviewmap on
        // the presenter.
        dialogBuilder
            .yesNo(i18n(R.string.mcOverviewMapQuestion))
            .setCallback { presenter?.doRenderOverviewmap() }
            .show()
    }

    override fun showRenderingOverviewmap() {
        dialogBuilder
            .toast(i18n(R.string.minecraftRenderingOverviewMap))
            .show()
    }

    override fun showSettingsSaved() {
        dialogBuilder
            .toast(i18n(R.string.minecraftSettingsSaved))
            .show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches before the reference is cleared, so the presenter stops holding this fragment.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int = R.id.navOverviewmap

    override fun getTitle(): Int = R.string.navOverviewmap

    companion object {
        /**
         * Stores the service id in the arguments, where createPresenter reads it back through
         * argServiceId.
         */
        fun newInstance(serviceId: Int) = OverviewMapFragment().apply {
            arguments = ArgumentBuilder.serviceArgument(serviceId)
        }
    }
}
