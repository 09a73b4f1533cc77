/*
 * Drives the reinstall screen. It loads cached images, hides Windows images unless the server
 * hardware is Windows, and tracks the selected image and whether it has a daemon. A reinstall
 * starts only after the user types the server's main IPv4 address. loadData has to run before
 * doReinstall, because mainIp and the reinstall call both read the server it stores.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class ReinstallPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<ReinstallView>(appContext, serviceId) {

    private var server: CloudServer? = null
    private var selectedImage: CloudServer.Image? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_reinstall")

        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as CloudServer

        appContext.nitrapiCache.getImages(this) { result ->
            val hardware = server?.hardware
            var images: Array<CloudServer.Image> = result

            // Missing hardware counts as non-Windows, so Windows images are removed in that case
            // too. Only hardware with isWindows true keeps the full list.
            if (hardware == null || !hardware.isWindows) {
                images = getNonWindowsImages(result)
            }

            view?.showImages(images)
            view?.hideLoadingIndicator()
        }
    }

    /**
     * Keeps the order of result and drops each image flagged isWindows.
     */
    private fun getNonWindowsImages(result: Array<CloudServer.Image>): Array<CloudServer.Image> {
        val images = ArrayList<CloudServer.Image>()

        for (image in result) {
            if (image.isWindows) {
                continue
            }
            images.add(image)
        }

        return images.toTypedArray()
    }

    fun onImageSelected(image: CloudServer.Image) {
        selectedImage = image

        // The notice is switched on or off on each selection, so it always matches the most
        // recently chosen image.
        if (image.hasDaemon()) {
            view?.hideDaemonNotice()
        } else {
            view?.showDaemonNotice()
        }
    }

    fun onReinstallButtonClicked() {
        view?.askReinstall()
    }

    fun doReinstall(result: String) {
        // The reinstall is only confirmed if the entered text is the server's main IPv4 address
        if (result != mainIp) {
            view?.showReinstallFailedError(mainIp)

            return
        }

        // Reached only when the typed text equals mainIp. The image sent is the one last passed to
        // onImageSelected.
        NitrapiExecTask({
            server?.doReinstall(selectedImage?.id!!)
        }, {
            view?.showReinstalling()
        }).start(this)
    }

    /**
     * Recomputed on every read by scanning server.ips for the first address that is both main and
     * version 4. If nothing matches, the loop falls through to an empty result.
     */
    private val mainIp: String
        get() {
            for (ip in server?.ips ?: throw NullPointerException()) {
                if (ip.isMainIp && ip.version == 4) {
                    return ip.address
                }
            }

            return ""
        }

    override fun destroy() {

    }
}
