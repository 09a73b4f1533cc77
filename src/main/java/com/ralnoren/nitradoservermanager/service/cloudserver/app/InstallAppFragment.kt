/*
 * Shows a form for installing one app on a cloud server. The form is built in showApp, called
 * through InstallAppView, not in buildForm. If the hardware falls short of any minimum
 * requirement, the form lists the requirements and a greyed button. Otherwise it adds a name
 * field, an optional IP picker and one text field per port. The install button collects those
 * values and passes them to the presenter, whose results come back through showInstalling or the
 * show…Error methods.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement
import com.ralnoren.nitradoservermanager.common.form.TextFieldFormElement
import java.util.HashMap
import java.util.Random
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class InstallAppFragment : FormViewFragment(), InstallAppView {
    companion object {
        private const val APP_TYPE = "appType"
        /**
         * Packs the service id and app type into the arguments; createPresenter reads them back,
         * falling back to -1 and "undefined_type" when they are absent.
         */
        fun newInstance(serviceId: Int, appType: String): InstallAppFragment {
            val f = InstallAppFragment()
            val args = Bundle()
            args.putInt("service_id", serviceId)
            args.putString(APP_TYPE, appType)
            f.arguments = args
            return f
        }
    }

    private var presenter: InstallAppPresenter? = null
    /**
     * Keyed by port name; ports without a name all share the empty key, so a later one replaces an
     * earlier one.
     */
    private var portFields: HashMap<String, TextFieldFormElement>? = null
    private var ipField: PickerFormElement<CloudServer.Ip>? = null
    private var nameTextField: TextFieldFormElement? = null

    override fun createPresenter() {
        presenter = InstallAppPresenter(appContext, argServiceId() ?: -1, arguments?.getString(APP_TYPE) ?: "undefined_type")
    }

    /**
     * Attaches only if createPresenter has already set the presenter, since the call is null-safe.
     */
    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        // the form is built in showApp instead
    }

    override fun showApp(app: AppsManager.AppDescription, hardware: CloudServer.Hardware?, ips: ArrayList<CloudServer.Ip>?) {
        // Clearing first makes each call rebuild the form instead of appending a second copy of
        // every element.
        builder?.reset()
        app.description?.let {
            builder?.addText(it)
        }

        var error = false

        // With no hardware info the requirement check is skipped and the install fields are always
        // shown.
        if (hardware != null) {
            val minReqs = app.minimumRequirements
            if (minReqs != null) {
                // A missing requirement counts as 0, so it never fails; e.g. RAM 2048 against a
                // required 4096 sets error even if CPU and SSD pass.
                if (hardware.cpu < (minReqs.cpu ?: 0) || hardware.ram < (minReqs.ram ?: 0) || hardware.ssd < (minReqs.ssd
                                ?: 0)) {
                    builder?.addText(i18n(R.string.appsMinimumRequirements))?.setDetail("CPU: ${minReqs.cpu} vCores\nRAM: ${minReqs.ram} MB\nSSD: ${minReqs.ssd} GB")
                    error = true
                }

            }
        }

        if (!error) {
            nameTextField = builder?.addTextField(i18n(R.string.appsName))?.setValue(getSuggestedAppName(app))

            if (app.isSupportsIpBinding == true) {
                ipField = builder?.addPicker(
                        i18n(R.string.appsIpBinding), ips!!.toTypedArray()
                )
            }

            portFields = HashMap()
            app.ports?.forEach {
                portFields?.put(it.name ?: "",
                        builder?.addTextField(it.name ?: "")?.setValue(it.recommended.toString())!!)
            }
        }

        builder?.addButton(i18n(R.string.appsInstallApp))?.setTextColor(Utils.getColor(
                context, if (error) R.color.dividerColor else R.color.ralnorenYellow
        ))?.setCallback {
            // When error is set, no port fields or IP are read, so the presenter receives empty
            // ports and a null IP.
            val ports = HashMap<String, String>()
            if (!error) {
                for (key in portFields!!.keys) {
                    val tf = portFields!![key]
                    ports.put(key, tf!!.value)
                }
            }
            val ip: String? =
                    if (!error && ipField != null && ipField!!.selected!!.address != "0.0.0.0") ipField!!.selected!!.address else null
            presenter?.onInstallClicked(nameTextField?.value ?: "", ports, ip)
        }

        updateDisplay()
    }

    private fun getSuggestedAppName(app: AppsManager.AppDescription): String {
        // Produces names such as "<appType>_1234", with the number ranging from 0 to 9998.
        val random = Random()
        return "${app.appType}_${random.nextInt(9999)}"
    }

    override fun showInstalling() {
        dialogBuilder.toast(i18n(R.string.appsInstalling)).show()
        // Returns by the fully qualified class name, so this string must match the apps list
        // fragment's class if it is renamed or moved.
        mainActivity?.goBackTo("com.ralnoren.nitradoservermanager.service.cloudserver.app.AppsFragment")
    }

    /**
     * The three requirement errors share one format string, filled with the resource label, the
     * server's value and the needed value.
     */
    override fun showCPURequirementError(got: Int, needed: Int) {
        dialogBuilder.ok(i18n(R.string.appsMinimumRequirementsError, "CPU", got, needed))
                .setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun showRAMRequirementError(got: Int, needed: Int) {
        dialogBuilder.ok(i18n(R.string.appsMinimumRequirementsError, "RAM", got, needed))
                .setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun showSSDRequirementError(got: Int, needed: Int) {
        dialogBuilder.ok(i18n(R.string.appsMinimumRequirementsError, "SSD", got, needed))
                .setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun showInvalidNameError() {
        dialogBuilder.ok(i18n(R.string.appsErrorNameInvalid))
                .setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun showNameTakenError() {
        dialogBuilder.ok(i18n(R.string.appsErrorNameTaken))
                .setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    /**
     * The presenter is detached and cleared so it holds no reference to this destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int
        = R.id.navCloudserverApps
    override fun getTitle(): Int
        = R.string.navCloudserverApps
}
