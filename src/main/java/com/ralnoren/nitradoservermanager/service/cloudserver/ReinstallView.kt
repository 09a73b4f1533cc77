/*
 * Screen contract for the reinstall presenter: the image list, the daemon notice, the two-step
 * confirmation, its failure message and the started reinstall.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.cloudservers.CloudServer

interface ReinstallView : MvpView {
    fun showImages(images: Array<CloudServer.Image>)
    fun showReinstallFailedError(ip: String)
    fun showReinstalling()
    fun showDaemonNotice()
    fun hideDaemonNotice()
    fun askReinstall()
}
