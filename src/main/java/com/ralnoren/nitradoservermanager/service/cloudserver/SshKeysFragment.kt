/*
 * Shows the SSH public keys of one service in a list and turns user actions on them into presenter
 * calls. The presenter is built from the service_id argument and attached to this view. It pushes
 * keys back through showKeys and asks for a new key through askAddKey. Tapping a row opens an
 * option dialog whose actions call the presenter directly or go through copyKey and askDeleteKey.
 * A scroll listener lives only between onResume and onPause, and the presenter is dropped in
 * onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewTreeObserver
import android.widget.ListView
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import net.ralnoren.api.customer.SSHKey
import net.ralnoren.api.customer.SSHKeys

class SshKeysFragment : BaseFragment(R.layout.fragment_ssh_keys), SshKeysView {
    @JvmField @BindView(R.id.listView) var listView: ListView? = null

    /**
     * Kept so that onPause removes exactly the listener instance that onResume registered.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    internal var presenter: SshKeysPresenter? = null

    override fun createPresenter() {
        // Falls back to -1 when the fragment has no arguments or no service_id entry.
        presenter = SshKeysPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showKeys(keys: SSHKeys) {
        listView?.apply {
            adapter = SshKeyAdapter(this@SshKeysFragment.context, keys.keys)
            setOnItemClickListener { _, _, i, _ ->
                val dialog = dialogBuilder.list(i18n(R.string.navCloudserverPublicKeys))
                // The row position i indexes keys.keys directly, because the adapter was built
                // from that same list.
                val key = keys.keys!![i]
                // A null isEnabled counts as disabled, so such a key gets the Enable option.
                if (key.isEnabled == true) {
                    dialog.addOption(ListDialogOption(i18n(R.string.actionDisable)) { presenter?.doDisableKey(key) })
                } else {
                    dialog.addOption(ListDialogOption(i18n(R.string.actionEnable)) { presenter?.doEnableKey(key) })
                }
                dialog.addOption(ListDialogOption(i18n(R.string.cloudserverPublicKeyCopy)) { copyKey(key) })
                dialog.addOption(ListDialogOption(i18n(R.string.actionDelete)) { askDeleteKey(key) })
                dialog.show()
            }
        }
    }

    fun copyKey(key: SSHKey) {
        val clipboard = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("SSH key", key.fullPublicKey)
        clipboard.primaryClip = clip
        dialogBuilder.toast(i18n(R.string.cloudserverPublicKeyCopied)).show()
    }

    fun askDeleteKey(key: SSHKey) {
        // A key without a comment gets a blank title, and the presenter deletes only after the
        // user confirms.
        dialogBuilder.yesNo(i18n(R.string.cloudserverPublicKeyDeleteQuestion))
                .setTitle(key.comment ?: "")
                .setCallback { presenter?.doDeleteKey(key) }
                .show()
    }

    override fun getTitle(): Int
        = R.string.navCloudserverPublicKeys

    override fun onResume() {
        super.onResume()
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, listView)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(listView, onScrollChangedListener)
    }

    @OnClick(R.id.addButton)
    fun addButton() {
        presenter?.onAddButtonClicked()
    }

    override fun getSelectedMenuEntry(): Int
        = R.id.navCloudserverPublicKeys

    override fun askAddKey() {
        val dialog = dialogBuilder.yesNoText(i18n(R.string.cloudserverPublicKeyAdd))
        dialog.setHint(i18n(R.string.cloudserverPublicKey))
        // The result is the text typed into the dialog, passed unchanged to the presenter.
        dialog.setCallback { result -> presenter?.doAddKey(result) }
        dialog.show()
    }

    override fun showKeyAdded() {
        dialogBuilder.toast(i18n(R.string.cloudserverPublicKeyAdded)).show()
    }

    override fun showNoSshKeysScopeError() {
        // Confirming this error dialog asks the activity to log out.
        dialogBuilder.yesNo(i18n(R.string.cloudserverPublicKeyScopeMissing))
                .setTitle(i18n(R.string.errorTitle))
                .setCallback { activity?.askLogout() }
                .show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Nulling the presenter after detach turns the presenter?. calls in dialogs that are still
        // open into no-ops once the fragment is destroyed.
        presenter?.detach()
        presenter = null
    }

    companion object {
        fun newInstance(serviceId: Int): SshKeysFragment {
            return SshKeysFragment().apply {
                arguments = ArgumentBuilder.serviceArgument(serviceId)
            }
        }
    }
}
