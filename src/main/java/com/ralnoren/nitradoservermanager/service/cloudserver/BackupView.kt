/*
 * Callbacks BackupPresenter uses to drive the backup screen: showing the list, per-backup dialogs,
 * confirmations and progress messages.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.Backup

interface BackupView : MvpView {
    fun showBackups(backups: Array<Backup>)
    fun hideBackups()
    fun showBackupDialog(backup: Backup)
    fun askRestoreBackup(backup: Backup)
    fun showRestoringBackup()
    fun askDeleteBackup(backup: Backup)
    fun showDeletingBackup()
    fun showCreatingBackup()
}
