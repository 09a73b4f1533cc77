/*
 * The contract the apps presenter drives: show the installed apps, and navigate by service id to
 * installing or opening one.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.apps.AppsManager

interface AppsView : MvpView {
    fun showApps(apps: Array<AppsManager.App>)

    fun goToInstall(id: Int)

    fun goToApp(id: Int, app: AppsManager.App)
}
