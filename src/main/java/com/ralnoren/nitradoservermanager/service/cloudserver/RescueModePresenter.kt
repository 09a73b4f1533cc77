/*
 * Handles rescue mode for one cloud-server service. loadData stores the service as a server,
 * fetches the customer, then tells the view which buttons to show and hides the loading indicator.
 * Activation first checks for SSH keys, then asks for confirmation, then runs doRescue in a
 * NitrapiExecTask and reports back to the view. Deactivation skips the key check.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class RescueModePresenter(private val appContext: AppContext, serviceId: Int)
    : BaseServicePresenter<RescueModeView>(appContext, serviceId)
{
    private var server: CloudServer? = null
    private var customer: Customer? = null

    override fun setup()
    {
        appContext.analyticsService.event("cloudserver_rescue")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service : Service)
    {
        // A service that is not a CloudServer leaves server null, so both flags are false and the
        // exec tasks call nothing.
        server = service as? CloudServer
        appContext.nitrapiCache.getCustomer(this) { obj: Customer -> customer = obj
            // The buttons appear only after the customer fetch returns, so the loading indicator
            // stays up until then.
            view?.showRescue(isRescueActivatable(), isRescueDeactivatable())
            view?.hideLoadingIndicator() }
    }

    fun onActivateRescueClicked()
    {
        customerHasSSHKeys { hasSSHKeys ->
            if (!hasSSHKeys)
                view?.showErrorNoSSHKeys()
            else
                view?.askActivateRescue()
        }
    }

    fun doActivateRescueMode()
    {
        NitrapiExecTask( { server?.doRescue() }, { view?.showActivatingRescue() }).start(this)
    }

    fun onDeactivateRescueClicked()
    {
        view?.askDeactivateRescue()
    }

    fun doDeactivateRescueMode()
    {
        NitrapiExecTask( { server?.doUnrescue() }, { view?.showDeactivatingRescue() }).start(this)
    }

    /**
     * A null server compares unequal, giving false; only RUNNING or STOPPED give true.
     */
    fun isRescueActivatable() = server?.cloudserverStatus == CloudServer.CloudserverStatus.RUNNING
            || server?.cloudserverStatus == CloudServer.CloudserverStatus.STOPPED

    fun isRescueDeactivatable() = server?.cloudserverStatus == CloudServer.CloudserverStatus.RESCUE

    fun customerHasSSHKeys(callback: (hasKeys: Boolean) -> Unit)
    {
        // A null nitrapi or key list counts as zero keys, so the callback gets false; two keys
        // give true.
        NitrapiFetchTask({ appContext.nitrapiCache.nitrapi?.sshKeys }
                , { sshKeys -> callback((sshKeys?.keys?.size ?: 0) > 0) }).start(this)
    }

    override fun destroy()
    {
    }
}
