/*
 * Loads a cloud server's backups and sends create, restore and delete requests for a BackupView.
 * loadData caches the server and the fetched array. Click handlers only route to view dialogs,
 * while the do* methods and onCreateBackupClicked start Nitrapi tasks on the cached server whose
 * callbacks tell the view.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.Backup
import net.ralnoren.api.services.cloudservers.CloudServer

class BackupPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<BackupView>(appContext, serviceId) {
    /**
     * Set by loadData; the action methods reach it through ?., so before the first load they make
     * no server call.
     */
    private var server: CloudServer? = null
    private var backups: Array<Backup>? = null
    override fun setup() {
        appContext.analyticsService.event("cloudserver_backups")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // A service that is not a CloudServer makes this cast throw ClassCastException.
        server = service as CloudServer
        NitrapiFetchTask<Array<Backup>?>({ server?.backups }) { result: Array<Backup>? ->
            backups = result
            // Servers whose hardware includes no backup slots cannot create backups
            if (server?.hardware?.backup == 0) {
                view?.hideBackups()
            } else {
                view?.showBackups(backups!!)
            }
            // Runs in both branches so the indicator is cleared whether or not backups are shown.
            view?.hideLoadingIndicator()
        }.start(this)
    }

    fun onBackupClicked(backup: Backup) {
        view?.showBackupDialog(backup)
    }

    fun onRestoreClicked(backup: Backup) {
        view?.askRestoreBackup(backup)
    }

    fun doRestore(backup: Backup) {
        NitrapiExecTask({ server?.restoreBackup(backup.id) }) { view?.showRestoringBackup() }.start(this)
    }

    fun onDeleteClicked(backup: Backup) {
        view?.askDeleteBackup(backup)
    }

    fun doDelete(backup: Backup) {
        NitrapiExecTask({ server?.deleteBackup(backup.id) }) { view?.showDeletingBackup() }.start(this)
    }

    fun onCreateBackupClicked() {
        NitrapiExecTask({ server?.createBackup() }) { view?.showCreatingBackup() }.start(this)
    }

    public override fun destroy() {}
}
