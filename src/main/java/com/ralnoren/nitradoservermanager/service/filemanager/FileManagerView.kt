/*
 * Lists what the file manager presenter can ask of its screen. It can show a directory listing and
 * the current path, confirm deletes, renames, copies, moves, uploads and downloads, and ask the
 * user which action to take on an entry. It can also report errors and reach platform pieces such
 * as the storage permission, the content resolver and the download queue.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import android.content.ContentResolver
import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.fileserver.FileEntry

interface FileManagerView : MvpView {
    fun showFiles(files: List<FileEntry>)
    fun showCurrentPath(path: String)
    fun showDirDeleted(filename: String)
    fun showFileDeleted(filename: String)
    fun showDownloading(filename: String)
    fun showFileUploaded()
    fun enqueueDownload(filename: String, downloadUrl: String)
    fun goToEditFile(serviceId: Int, file: FileEntry)

    fun goToFilePermissions(serviceId: Int, file: FileEntry)

    fun showNoWritePermissionsError()
    fun showNotEnoughMemoryError()
    fun isStoragePermissionGranted(): Boolean
    fun showFileReadError(filename: String)

    fun showNewDirectoryCreated()

    fun showDirRenamed(filename: String)
    fun showFileRenamed(filename: String)
    fun askNewFile()
    /**
     * The flag tells the screen whether a permissions action can be offered for this entry.
     */
    fun askDirectoryAction(file: FileEntry, supportsPermissions: Boolean)
    fun askFileAction(file: FileEntry, supportsPermissions: Boolean)
    fun showWriteError(filename: String)

    fun askMoveFileAction(toMove: FileEntry)
    fun askMoveDirectoryAction(toMove: FileEntry)
    fun showDirCopied()
    fun showNewFileCreated()
    fun showFileCopied()

    fun hideMoveButton()

    fun showChangeUserButton()
    fun askDownloadBigFile(file: FileEntry)
    fun askDownloadBinaryFile(file: FileEntry)
    fun askEditBigFile(file: FileEntry)
    fun askChangeUser(users: Array<out CloudServer.User>)
    fun showUsername(user: String)
    fun askReadOnlyFileAction(file: FileEntry)
    fun hideUploadAndNewButton()
    fun showDirMoved()
    fun showFileMoved()

    /**
     * May return null, so callers must handle a missing resolver.
     */
    fun getContentResolver(): ContentResolver?

    fun showFileSize(name: String, readableFileSize: String)
}
