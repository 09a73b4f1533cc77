/*
 * Screen contract for the PTR presenter: list the IPs, open a change dialog for one IP and confirm
 * a finished change.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.cloudservers.CloudServer

interface PtrView : MvpView {
    fun showIps(ips: Array<CloudServer.Ip>)
    fun showChangePtrDialog(ip: CloudServer.Ip)

    fun showPtrChanged()
}
