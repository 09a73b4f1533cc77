/*
 * Shows and edits a Minecraft server's remote toolkit settings (enabled flag, username and
 * password) as the view half of a presenter pair. createPresenter builds a RemoteToolkitPresenter
 * for the service id taken from the fragment arguments, and attachPresenter hands it this view;
 * the presenter then drives the screen through the RemoteToolkitView callbacks. The save button
 * reads the three widgets and passes their values to the presenter. onDestroy detaches and drops
 * the presenter, so later clicks and refreshes do nothing.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import kotlin.jvm.JvmField

import net.ralnoren.api.services.gameservers.minecraft.RemoteToolkit

class RemoteToolkitFragment : BaseFragment(R.layout.fragment_minecraft_remotetoolkit), RemoteToolkitView {

    @BindView(R.id.enabledBox)
    @JvmField
    var enabledBox : CheckBox? = null

    @BindView(R.id.usernameText)
    @JvmField
    var usernameText : EditText? = null

    @BindView(R.id.passwordText)
    @JvmField
    var passwordText : EditText? = null

    @BindView(R.id.saveButton)
    @JvmField
    var saveButton : Button? = null

    private var presenter: RemoteToolkitPresenter? = null

    override fun createPresenter() {
        // If the arguments carry no service id, -1 is passed on as the id.
        this.presenter = RemoteToolkitPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    /**
     * Overwrites whatever the user has typed with the loaded values.
     */
    override fun showRemoteToolkit(remoteToolkit: RemoteToolkit) {
        enabledBox?.isChecked = remoteToolkit.isEnabled
        usernameText?.setText(remoteToolkit.username)
        passwordText?.setText(remoteToolkit.password)
    }

    /**
     * The inputs and save button stay visible but are disabled, so the loaded values can be read
     * but not changed.
     */
    override fun hideWriteButtons() {
        enabledBox?.isEnabled = false
        usernameText?.isEnabled = false
        passwordText?.isEnabled = false
        saveButton?.isEnabled = false
    }

    @OnClick(R.id.saveButton)
    fun saveButton() {
        // An unbound checkbox is sent as disabled, so the presenter always receives a concrete
        // Boolean.
        presenter?.onSaveButtonClicked(enabledBox?.isChecked ?: false, usernameText?.text.toString(), passwordText?.text.toString())
    }

    override fun showSettingsSaved() {
        dialogBuilder.toast(i18n(R.string.minecraftSettingsSaved)).show()
    }

    override fun showMinecraftRTKError() {
        dialogBuilder.ok(i18n(R.string.minecraftRTKError)).setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field after detaching turns the presenter?. calls in saveButton and
        // onRefresh into no-ops.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navRemoteToolkit
    }

    override fun getTitle(): Int {
        return R.string.navRemoteToolkit
    }

    companion object {
        /**
         * The service id travels in the fragment arguments so that argServiceId can read it back
         * in createPresenter.
         */
        fun newInstance(serviceId: Int): RemoteToolkitFragment {
            val fragment = RemoteToolkitFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}
