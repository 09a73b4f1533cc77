/*
 * Drives the SSH key screen of a cloud server. loadData stores the server and the fetched key
 * collection in fields, and the add, enable, disable and delete actions work on that stored
 * collection. Adding a key uploads it and then reloads through loadData, while the other changes
 * ask the view to refresh. Without the "ssh_keys" scope the view shows a scope error instead.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.customer.SSHKey
import net.ralnoren.api.customer.SSHKeys
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class SshKeysPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<SshKeysView>(appContext, serviceId) {
    /**
     * Stays null until a fetch returns keys; while null, the ?. calls below skip the API request.
     */
    private var keys: SSHKeys? = null
    private var server: CloudServer? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_ssh_keys")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        server = service as CloudServer

        NitrapiFetchTask({
            // The keys can only be fetched when the access token has the "ssh_keys" scope
            if (appContext.nitrapiCache.nitrapi?.accessTokenInfo?.scopes!!.contains("ssh_keys"))
                appContext.nitrapiCache.nitrapi?.sshKeys
            else
                null
        }, {
            this.keys = it

            if (it == null) {
                view?.showNoSshKeysScopeError()

                return@NitrapiFetchTask
            }

            DebugLog.i("Show keys")
            view?.showKeys(it)
            view?.hideLoadingIndicator()
        }).start(this)
    }


    fun onAddButtonClicked() {
        view?.askAddKey()
    }

    fun doAddKey(key: String) {
        NitrapiFetchTask({
            keys?.uploadKey(key)
        }, {
            // Reloads with the server saved by loadData so the new key appears; skipped if
            // loadData never ran.
            server?.let { loadData(it) }

            view?.showKeyAdded()
        }).start(this)
    }

    fun doEnableKey(key: SSHKey) {
        NitrapiExecTask({
            // Sends the key's id and public key back with the enabled flag set to true; !! throws
            // for a key without an id.
            keys?.updateKey(key.id!!, key.fullPublicKey, true)
        }, {
            view?.refresh()
        }).start(this)
    }

    fun doDisableKey(key: SSHKey) {
        NitrapiExecTask({
            keys?.updateKey(key.id!!, key.fullPublicKey, false)
        }, {
            view?.refresh()
        }).start(this)
    }

    fun doDeleteKey(key: SSHKey) {
        NitrapiExecTask({
            keys?.deleteKey(key.id!!)
        }, {
            view?.refresh()
        }).start(this)
    }

    override fun destroy() {
    }
}
