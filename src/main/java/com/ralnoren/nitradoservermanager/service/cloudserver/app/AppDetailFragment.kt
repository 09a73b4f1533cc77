/*
 * Shows the details of one app on a cloud server and passes the user's actions to an
 * AppDetailPresenter, which calls back through the AppDetailView methods. newInstance puts the
 * service id and app name into the fragment arguments. createPresenter uses them, attachPresenter
 * connects the presenter after the base class's own step, and onDestroy releases it. Every call to
 * showDetails rebuilds the whole form: status rows, action buttons, one button per configuration
 * file, and editable command and parameter fields. Each restart, stop, update and uninstall goes
 * through an ask* confirmation dialog whose callback runs the matching do* method on the
 * presenter, and the show* methods then report the outcome.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.TextFieldFormElement
import com.ralnoren.nitradoservermanager.service.filemanager.FileEditorFragment
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class AppDetailFragment : FormViewFragment(), AppDetailView {
    override fun getSelectedMenuEntry(): Int = R.id.navCloudserverApps

    override fun getTitle(): Int = R.string.navCloudserverApps

    private var presenter: AppDetailPresenter? = null

    private var cmdText: TextFieldFormElement? = null
    private var parameterFields: HashMap<String, TextFieldFormElement>? = null

    override fun createPresenter() {
        // Missing arguments do not stop creation: the service id falls back to -1 and the app name
        // to "undefined_app_name".
        presenter = AppDetailPresenter(appContext, argServiceId() ?: -1, arguments?.getString(APP_NAME)
                ?: "undefined_app_name")
    }

    override fun attachPresenter() {
        super.attachPresenter()

        presenter?.attach(this)
    }

    /**
     * Left empty because the form can only be filled once app data arrives, which happens in
     * showDetails.
     */
    override fun buildForm(builder: FormBuilder) {
    }

    override fun showDetails(app: AppsManager.App?) {
        // A null app leaves the form as it is.
        app ?: return
        // Clearing the builder first keeps repeated loads from stacking a second copy of every
        // row.
        builder?.reset()
        val builder = builder!!

        builder.addText(i18n(R.string.appsName)).detail = app.appName
        builder.addText(i18n(R.string.serviceStatus)).detail = app.status?.value ?: ""

        builder.addButton(i18n(R.string.actionRestart)).callback = {
            presenter?.onRestartClicked()
        }

        builder.addButton(i18n(R.string.actionStop)).callback = {
            presenter?.onStopClicked()
        }

        builder.addButton(i18n(R.string.appsUpdate)).callback = {
            presenter?.onUpdateClicked()
        }

        builder.addButton(i18n(R.string.appsUninstall)).callback = {
            presenter?.onUninstallClicked()
        }

        builder.addButton(i18n(R.string.appsServiceFile)).callback = {
            presenter?.onServiceFileClicked()
        }

        // Each entry's value becomes the button label, and its key is captured for that button's
        // click, so each button opens its own configuration file.
        app.configurations?.forEach {
            val key = it.key
            val value = it.value
            builder.addButton(value).callback = {
                presenter?.onConfigurationFileClicked(key)
            }
        }

        builder.addText("")

        cmdText = builder.addTextField(i18n(R.string.appsCmd)).setValue(app.cmd ?: "")

        // A new map on every rebuild means saving reads only the fields of the form currently
        // shown.
        parameterFields = HashMap()

        app.parameters?.forEach {
            val key = it.key
            val value = it.value

            val element = builder.addTextField(key).setValue(value)

            parameterFields!![key] = element
        }

        builder.addButton(getString(R.string.saveSettingsButton)).callback = {
            val params = HashMap<String, String>()
            for (field in parameterFields!!) {
                // Reads each field's current text, so edits are picked up; for example, changing a
                // parameter to "2500" sends that value under its key, together with the command
                // field's text.
                params[field.key] = field.value.value
            }
            presenter?.onSaveSettingsClicked(params, cmdText!!.value)
        }

        updateDisplay()
    }

    override fun askRestart() {
        dialogBuilder.yesNo(i18n(R.string.appsRestartQuestion))
                .setTitle(i18n(R.string.actionRestart))
                .setCallback {
                    presenter?.doRestart()
                }.show()
    }

    override fun showRestarting() {
        dialogBuilder.toast(i18n(R.string.appsRestarting)).show()
        refresh()
    }

    override fun askStop() {
        dialogBuilder.yesNo(i18n(R.string.appsStopQuestion))
                .setTitle(i18n(R.string.actionStop))
                .setCallback {
                    presenter?.doStop()
                }.show()
    }

    override fun showStopping() {
        dialogBuilder.toast(i18n(R.string.appsStopping)).show()
        refresh()
    }

    override fun askUpdate() {
        dialogBuilder.yesNo(i18n(R.string.appsUpdateQuestion))
                .setTitle(i18n(R.string.appsUpdate))
                .setCallback {
                    presenter?.doUpdate()
                }.show()
    }

    override fun showUpdating() {
        dialogBuilder.toast(i18n(R.string.appsUpdating)).show()
        refresh()
    }

    override fun askUninstall() {
        dialogBuilder.yesNo(i18n(R.string.appsUninstallQuestion))
                .setTitle(i18n(R.string.appsUninstall))
                .setCallback {
                    presenter?.doUninstall()
                }.show()
    }

    override fun showUninstalling() {
        dialogBuilder.toast(i18n(R.string.appsUninstalling)).show()
        // The uninstalled app is no longer shown here, so the screen goes back and refreshes the
        // previous one instead of reloading itself.
        appContext.navigator.goBackAndRefresh()
    }

    /**
     * Confirming passes exactly the parameters and command collected at the save click to
     * doSaveSettings.
     */
    override fun askSaveWhileSystemdModified(params: HashMap<String, String>, cmd: String) {
        dialogBuilder.yesNo(i18n(R.string.appsSaveQuestion))
                .setTitle(i18n(R.string.saveSettingsButton))
                .setCallback {
                    presenter?.doSaveSettings(params, cmd)
                }.show()
    }

    override fun showSettingsSaved() {
        dialogBuilder.toast(i18n(R.string.minecraftSettingsSaved)).show()
        refresh()
    }

    /**
     * The service file and the configuration files both open in the same file editor, keyed by
     * service id and path.
     */
    override fun goToServiceFile(id: Int, systemdPath: String) {
        mainActivity?.switchMainFragment(FileEditorFragment.newInstance(id, systemdPath), true)
    }

    override fun goToConfigurationFile(id: Int, filename: String) {
        mainActivity?.switchMainFragment(FileEditorFragment.newInstance(id, filename), true)
    }

    /**
     * Loading is left to the presenter; this view only rebuilds when showDetails is called.
     */
    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching before the reference is cleared stops the presenter from calling back into a
        // destroyed view.
        presenter?.detach()
        presenter = null
    }

    companion object {
        private const val APP_NAME = "appName"

        fun newInstance(serviceId: Int, appName: String): AppDetailFragment {
            val fragment = AppDetailFragment()

            val args = Bundle()
            // The service id uses a literal key, while the app name uses the APP_NAME constant.
            args.putInt("service_id", serviceId)
            args.putString(APP_NAME, appName)
            fragment.arguments = args

            return fragment
        }
    }
}
