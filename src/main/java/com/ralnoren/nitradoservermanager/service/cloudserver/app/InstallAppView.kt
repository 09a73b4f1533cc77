/*
 * Display callbacks that the install-app presenter uses to show the loaded app and each validation
 * outcome.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

interface InstallAppView : MvpView {
	fun showApp(app: AppsManager.AppDescription, hardware: CloudServer.Hardware?, ips: ArrayList<CloudServer.Ip>?)
	/**
	 * Each requirement error receives the server's value first and the app's minimum second.
	 */
	fun showCPURequirementError(got: Int, needed: Int)
	fun showRAMRequirementError(got: Int, needed: Int)
	fun showSSDRequirementError(got: Int, needed: Int)
	fun showInvalidNameError()
	fun showNameTakenError()
	fun showInstalling()
}
