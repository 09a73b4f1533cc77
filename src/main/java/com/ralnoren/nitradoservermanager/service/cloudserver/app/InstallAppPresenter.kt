/*
 * Loads the description of one app type for a cloud server, plus the IPv4 addresses it may bind
 * to, and hands both to the view. It then checks an install request against the hardware minimums,
 * a name pattern and the names of installed apps before starting installation. The fields server,
 * appManager, app and ips are set by loadData and read later, so loadData must finish before
 * onInstallClicked.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.app

import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.apps.AppsManager

class InstallAppPresenter(private val appContext: AppContext, serviceId: Int, private val appType: String) : BaseServicePresenter<InstallAppView>(appContext, serviceId) {
	private var server: CloudServer? = null
	private var ips: ArrayList<CloudServer.Ip>? = null
	private var appManager: AppsManager? = null
	private var app: AppsManager.AppDescription? = null

	override fun setup() {
		appContext.menuService.showServiceMenu(serviceId)
	}

	override fun loadData(service: Service) {
		server = service as CloudServer
		NitrapiFetchTask({
			appManager = server!!.appsManager
			for (app in appManager!!.availableApps) {
				if (app.appType == appType) {
					// Only apps that support IP binding get an address list; for any other app ips
					// stays null and the view receives null.
					if (app.isSupportsIpBinding == true) {
						ips = ArrayList()
						// Wildcard address offered as the first choice for binding
						ips!!.add(appContext.nitrapiCache.nitrapi!!.fromJson(JsonParser().parse("{address: \"0.0.0.0\"}"), CloudServer.Ip::class.java))
						for (ip in server!!.ips!!) {
							// Only version 4 addresses are offered alongside the wildcard.
							if (ip.version == 4) {
								ips!!.add(ip)
							}
						}
					}

					return@NitrapiFetchTask app
				}
			}

			// Null when no available app has the requested type.
			return@NitrapiFetchTask null
		}, {
			app = it
			view?.showApp(it!!, server!!.hardware, ips)
			view?.hideLoadingIndicator()
		}).start(this)
	}

	fun onInstallClicked(appName: String, ports: HashMap<String, String>, ip: String?) {
		val hardware = server!!.hardware
		val minimumRequirements = app!!.minimumRequirements
		// If hardware or minimumRequirements is null, every requirement check is skipped.
		if (hardware != null) {
			if (minimumRequirements != null) {
				// A missing minimum counts as 0, so that check passes. Checks run in the order
				// CPU, RAM, SSD and stop at the first shortfall; for example, cpu 2 against a
				// minimum of 4 shows only the CPU error.
				if (hardware.cpu < (minimumRequirements.cpu ?: 0)) {
					view?.showCPURequirementError(hardware.cpu, minimumRequirements.cpu ?: 0)
					return
				}
				if (hardware.ram < (minimumRequirements.ram ?: 0)) {
					view?.showRAMRequirementError(hardware.ram, minimumRequirements.ram ?: 0)
					return
				}
				if (hardware.ssd < (minimumRequirements.ssd ?: 0)) {
					view?.showSSDRequirementError(hardware.ssd, minimumRequirements.ssd ?: 0)
					return
				}
			}
		}

		// Names must be 1 to 32 letters, digits or underscores, so "my_app" passes and "my-app"
		// fails.
		val match = Regex("^[a-zA-Z0-9_]{1,32}$").matches(appName)
		if (!match) {
			view?.showInvalidNameError()
			return
		}

		// Installation starts only after the fetched list shows no installed app with the same
		// name.
		NitrapiFetchTask({ appManager?.installedApps }, { apps ->
			for (it in apps!!) {
				if (it.appName == appName) {
					view?.showNameTakenError()
					return@NitrapiFetchTask
				}
			}

			doInstall(appName, ports, ip)
		}).start(this)
	}

	private fun doInstall(appName: String, ports: HashMap<String, String>, ip: String?) {
		// The view is told about the installation only after the install call has run.
		NitrapiExecTask({ appManager?.install(app!!.appType, appName, ip, ports) }, {
			view?.showInstalling()
		}).start(this)
	}

	override fun destroy() {}
}
