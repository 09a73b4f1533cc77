/*
 * Shows and edits the McMyAdmin settings of one game service as the view side of
 * McMyAdminPresenter. The presenter is built from the service id in the fragment arguments and
 * attached to this fragment. A refresh asks it to load data. It then calls back with the loaded
 * settings, with a request to disable editing when write permission is missing, or with a saved
 * confirmation. The save button hands the checkbox state and both text fields to the presenter,
 * and the view button opens the shown URL. On destroy the presenter is detached and dropped.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.gameservers.minecraft.McMyAdmin

class McMyAdminFragment : BaseFragment(R.layout.fragment_minecraft_mcmyadmin), McMyAdminView {

    companion object {
        /**
         * The service id travels in the fragment arguments rather than a constructor parameter, so
         * it is built through ArgumentBuilder.
         */
        fun newInstance(serviceId: Int): McMyAdminFragment {
            val fragment = McMyAdminFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    @BindView(R.id.enabledBox)
    @JvmField
    var enabledBox: CheckBox? = null

    @BindView(R.id.urlText)
    @JvmField
    var urlText: TextView? = null

    @BindView(R.id.usernameText)
    @JvmField
    var usernameText: EditText? = null

    @BindView(R.id.passwordText)
    @JvmField
    var passwordText: EditText? = null

    @BindView(R.id.saveButton)
    @JvmField
    var saveButton: Button? = null

    private var presenter: McMyAdminPresenter? = null

    override fun getSelectedMenuEntry(): Int = R.id.navMcMyAdmin

    override fun getTitle(): Int = R.string.navMcMyAdmin

    override fun createPresenter() {
        // When no service id can be read, -1 is passed to the presenter instead of failing here.
        presenter = McMyAdminPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showMcMyAdmin(admin: McMyAdmin) {
        enabledBox?.isChecked = admin.isEnabled
        urlText?.text = admin.url
        usernameText?.setText(admin.username)
        // The password is always blanked, never filled from the loaded settings, so a save sends
        // an empty string unless the user types one.
        passwordText?.setText("")
    }

    override fun hideWriteButtons() {
        // Only the inputs and the save button are disabled; the view button stays usable for
        // reading accounts.
        enabledBox?.isEnabled = false
        urlText?.isEnabled = false
        usernameText?.isEnabled = false
        passwordText?.isEnabled = false
        saveButton?.isEnabled = false
    }

    override fun showSettingsSaved() {
        dialogBuilder.toast(i18n(R.string.minecraftSettingsSaved)).show()
    }

    @OnClick(R.id.saveButton)
    fun saveButton() {
        // An unbound checkbox counts as unchecked, so enabled is then sent as false.
        presenter?.onSaveButtonClicked(enabledBox?.isChecked ?: false, usernameText?.text.toString(), passwordText?.text.toString())
    }

    @OnClick(R.id.viewButton)
    fun viewButton() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(urlText?.text.toString())
        startActivity(intent)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field after detaching turns later clicks and refreshes into no-ops instead
        // of reaching a detached presenter.
        presenter?.detach()
        presenter = null
    }
}
