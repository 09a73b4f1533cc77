/*
 * The contract for the available-apps screen: render installable apps against optional server
 * hardware, and open one by service id.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

interface AvailableAppsView : MvpView {
    fun showApps(apps: Array<AppsManager.AppDescription>, hardware: CloudServer.Hardware?)

    fun goToApp(id: Int, app: AppsManager.AppDescription)
}
