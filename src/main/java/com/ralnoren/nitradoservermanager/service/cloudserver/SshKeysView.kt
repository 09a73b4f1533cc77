package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.customer.SSHKeys

/**
 * Callbacks SshKeysPresenter uses for the key list, missing-scope error, add prompt and
 * confirmation.
 */
interface SshKeysView : MvpView {
    fun showKeys(keys: SSHKeys)
    fun showNoSshKeysScopeError()
    fun askAddKey()
    fun showKeyAdded()
}
