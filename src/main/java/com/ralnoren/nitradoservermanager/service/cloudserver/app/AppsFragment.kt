/*
 * Lists a cloud server's installed apps as a form. The presenter loads the apps and calls
 * showApps, which rebuilds the form with an install button followed by one image button per app.
 * Button callbacks go back to the presenter, which calls goToInstall or goToApp to switch the main
 * fragment. A pull-to-refresh reloads through the presenter.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import android.graphics.Color

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment

import net.ralnoren.api.services.cloudservers.apps.AppsManager

class AppsFragment : FormViewFragment(), AppsView {

    private var presenter: AppsPresenter? = null

    companion object {
        fun newInstance(serviceId: Int): AppsFragment {
            val fragment = AppsFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    override fun createPresenter() {
        // Falls back to -1 when the fragment has no service id argument.
        presenter = AppsPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()

        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {

    }

    override fun showApps(apps: Array<AppsManager.App>) {
        // Resetting first clears the previous buttons, so a refresh redraws the list instead of
        // adding to it.
        builder?.reset()

        builder?.addButton(getString(R.string.appsInstall))?.setCallback { presenter?.onInstallAppClicked() }

        // An empty text row separates the install button from the app buttons.
        builder?.addText("")

        for (app in apps) {
            builder?.addImageButton(
                app.appName,
                AvailableAppsFragment.getUrl(app.appType)
            )?.setTextColor(Color.WHITE)?.setCallback { presenter?.onAppClicked(app) }
        }

        updateDisplay()
    }

    override fun goToInstall(id: Int) {
        mainActivity?.switchMainFragment(AvailableAppsFragment.newInstance(id), true)
    }

    override fun goToApp(id: Int, app: AppsManager.App) {
        mainActivity?.switchMainFragment(AppDetailFragment.newInstance(id, app.appName), true)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverApps
    }

    override fun getTitle(): Int {
        return R.string.navCloudserverApps
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching and clearing the reference stops later presenter callbacks from reaching a
        // destroyed fragment.
        presenter?.detach()
        presenter = null
    }
}
