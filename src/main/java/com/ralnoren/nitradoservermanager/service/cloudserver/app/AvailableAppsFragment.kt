/*
 * Shows the apps that can be installed on a cloud server as image buttons. Apps whose minimum CPU,
 * RAM or SSD exceed the server's hardware are greyed out. The fragment creates an
 * AvailableAppsPresenter, which fetches the list and calls showApps. A tap goes back to the
 * presenter, which calls goToApp to open the install screen for that app type.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import android.graphics.Color
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class AvailableAppsFragment : FormViewFragment(), AvailableAppsView {
    private var presenter: AvailableAppsPresenter? = null

    override fun getSelectedMenuEntry(): Int = R.id.navCloudserverApps

    override fun getTitle(): Int = R.string.navCloudserverApps

    override fun createPresenter() {
        // Without a service id argument, the presenter gets -1.
        presenter = AvailableAppsPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
    }

    override fun showApps(apps: Array<AppsManager.AppDescription>, hardware: CloudServer.Hardware?) {
        // Clears earlier buttons so that a refresh rebuilds the list instead of adding to it.
        this.builder?.reset()
        apps.forEach {
            // A null requirement field counts as 0, so it always passes. For example, hardware
            // with cpu 2, ram 4 and ssd 50 fails a requirement of cpu 4, and the label takes the
            // divider colour.
            val requirements = it.minimumRequirements
            // Apps are only greyed out when both hardware and requirements are known and not met
            val meetsRequirements = hardware == null || requirements == null ||
                    (hardware.cpu >= (requirements.cpu ?: 0) &&
                    hardware.ram >= (requirements.ram ?: 0) &&
                    hardware.ssd >= (requirements.ssd ?: 0))
            this.builder?.addImageButton(it.description ?: "", getUrl(it.appType))
                    ?.setTextColor(if (meetsRequirements) Color.WHITE else Utils.getColor(context, R.color.dividerColor))
                    ?.setCallback { presenter?.onAppClicked(it) }
        }
        // Called once, after every button has been added.
        updateDisplay()
    }

    override fun goToApp(id: Int, app: AppsManager.AppDescription) {
        activity?.switchMainFragment(InstallAppFragment.newInstance(id, app.appType), true)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    companion object {
        fun newInstance(serviceId: Int): AvailableAppsFragment {
            val fragment = AvailableAppsFragment()
            val args = ArgumentBuilder.serviceArgument(serviceId)
            fragment.arguments = args
            return fragment
        }

        fun getUrl(appType: String) = "https://static.gamehost.example/cdn/gameicons/120/${appType}.jpg"
    }
}
