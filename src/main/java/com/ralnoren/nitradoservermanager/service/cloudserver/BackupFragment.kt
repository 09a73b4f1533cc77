/*
 * Shows a cloud server's backups in a list and lets the user create, restore or delete them,
 * acting as the view half of BackupPresenter. Button presses, list item clicks, dialog options and
 * yes/no confirmations are passed to the presenter, which calls back into the BackupView methods
 * here. Each of the three progress callbacks shows a toast and then calls refresh. The presenter
 * is built from the service id in the fragment arguments and detached and dropped in onDestroy. A
 * scroll listener is added in onResume and removed again in onPause.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import butterknife.BindView
import butterknife.OnClick
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.ListDialog
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.cloudservers.Backup

class BackupFragment : BaseFragment(R.layout.fragment_backup), BackupView {
    @BindView(R.id.backupList)
    @JvmField
    var backupList: ListView? = null

    @BindView(R.id.createBackupButton)
    @JvmField
    var createBackupButton: Button? = null

    /**
     * Null until createPresenter runs and again after onDestroy; every call goes through ?. so
     * clicks or dialog callbacks after destruction do nothing.
     */
    private var presenter: BackupPresenter? = null
    /**
     * Kept so onPause removes exactly the listener that onResume registered.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun createPresenter() {
        // A missing service id argument becomes -1.
        presenter = BackupPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showBackups(backups: Array<Backup>) {
        backupList?.adapter = BackupAdapter(context, backups)
        // The click handler captures this same array, so position i indexes the backups the
        // adapter was built from.
        backupList?.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ -> presenter?.onBackupClicked(backups.get(i)) }
    }

    override fun hideBackups() {
        // Only disables creating backups; a list already on screen is left as it is.
        createBackupButton?.isEnabled = false
    }

    override fun showBackupDialog(backup: Backup) {
        // The title uses the backup name, or its id when the name is null.
        val dialog: ListDialog = dialogBuilder.list(i18n(R.string.backupTitle, if (backup.name == null) backup.id else backup.name))
        dialog.addOption(ListDialogOption(i18n(R.string.backupRestore)) { presenter?.onRestoreClicked(backup) })
        dialog.addOption(ListDialogOption(i18n(R.string.backupDelete)) { presenter?.onDeleteClicked(backup) })
        dialog.show()
    }

    override fun askRestoreBackup(backup: Backup) {
        dialogBuilder.yesNo(i18n(R.string.backupRestoreQuestion))
                .setTitle(i18n(R.string.backupTitle, if (backup.name == null) backup.id else backup.name))
                .setCallback { presenter?.doRestore(backup) }
                .show()
    }

    override fun showRestoringBackup() {
        dialogBuilder.toast(i18n(R.string.backupRestoring)).show()
        // Reached from the presenter's restore task callback; the toast is shown before refresh is
        // triggered.
        refresh()
    }

    override fun askDeleteBackup(backup: Backup) {
        dialogBuilder.yesNo(i18n(R.string.backupDeleteQuestion))
                .setTitle(i18n(R.string.backupTitle, if (backup.name == null) backup.id else backup.name))
                .setCallback { presenter?.doDelete(backup) }
                .show()
    }

    override fun showDeletingBackup() {
        dialogBuilder.toast(i18n(R.string.backupDeleting)).show()
        refresh()
    }

    @OnClick(R.id.createBackupButton)
    fun createBackupButton() {
        // Creation starts at once with no confirmation dialog, unlike restore and delete.
        presenter?.onCreateBackupClicked()
    }

    override fun showCreatingBackup() {
        dialogBuilder.toast(i18n(R.string.backupCreating)).show()
        refresh()
    }

    override fun onResume() {
        super.onResume()
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, backupList)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(backupList, onScrollChangedListener)
    }

    override fun onRefresh() {
        // Asks the presenter to fetch again; results come back through showBackups or hideBackups.
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverBackups
    }

    override fun getTitle(): Int {
        return R.string.navCloudserverBackups
    }

    companion object {
        fun newInstance(serviceId: Int): BackupFragment {
            val fragment = BackupFragment()
            // The service id travels in the arguments bundle so createPresenter can read it back
            // through argServiceId.
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}
