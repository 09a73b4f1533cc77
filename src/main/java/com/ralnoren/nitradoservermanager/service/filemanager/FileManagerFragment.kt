/*
 * Android screen that browses a game server's files and acts as the view half of a presenter pair.
 * Button clicks, list taps and refreshes are passed to FileManagerPresenter. The presenter calls
 * back into the view methods here, which show list dialogs, confirmations, toasts and errors. The
 * option chosen in each dialog is then passed back to the presenter. The presenter is created and
 * attached through the BaseFragment hooks and is detached and cleared in onDestroy, so every
 * presenter?. call after that does nothing. The companion holds the picker request code, the list
 * of text-file extensions and helpers for building the fragment, guessing a MIME type and
 * formatting a byte count.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.support.v4.app.ActivityCompat
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.dialog.ListDialog
import com.ralnoren.nitradoservermanager.common.dialog.ListDialogOption
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import java.text.DecimalFormat

import kotlin.jvm.JvmField

import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.fileserver.FileEntry

class FileManagerFragment : BaseFragment(R.layout.fragment_filemanager), FileManagerView {
    @BindView(R.id.filesList) @JvmField  var filesList: ListView? = null
    @BindView(R.id.currentPathText) @JvmField var currentPathText: TextView? = null
    @BindView(R.id.changeUserButton) @JvmField var changeUserButton: Button? = null
    @BindView(R.id.uploadButton) @JvmField var uploadButton: Button? = null
    @BindView(R.id.newButton) @JvmField var newButton: Button? = null
    @BindView(R.id.moveFileButton) @JvmField var moveFileButton: Button? = null

    /**
     * Kept so that onPause can remove the same listener that onResume installed.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    override fun getTitle(): Int = R.string.navFileManager
    /**
     * Becomes null after onDestroy, which is why every call to it is null-safe.
     */
    private var presenter: FileManagerPresenter? = null

    override fun createPresenter() {
        // If the arguments have no service id, the presenter gets -1.
        presenter = FileManagerPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun onBack(): Boolean {
        // Returns false when there is no presenter, so the back press is treated as not handled
        // here.
        return presenter?.onBackClicked() ?: false
    }

    @OnClick(R.id.newButton) fun newButton() {
        presenter?.onNewButtonClicked()
    }

    @OnClick(R.id.moveFileButton) fun moveFileButton() {
        presenter?.onMoveButtonClicked()
    }

    @OnClick(R.id.uploadButton) fun uploadButton() {
        // Opens the system content picker for any MIME type. The result arrives in
        // onActivityResult under PICKFILE_RESULT_CODE.
        val chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "*/*"
        startActivityForResult(chooseFile, PICKFILE_RESULT_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled picker or another request code does nothing.
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            // Asks only for the display name column, which is used to label the upload.
            val proj = arrayOf(OpenableColumns.DISPLAY_NAME)
            var cursor: Cursor? = null
            if (activity != null) {
                val cr = activity!!.contentResolver
                if (cr != null) {
                    cursor = cr.query(data?.data!!, proj, null, null, null)
                }
            }
            // Stays empty if the resolver or cursor is unavailable or returns no rows, and the
            // upload question is still shown.
            var filename = ""
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        filename = cursor.getString(0)
                    }
                } finally {
                    // The cursor is closed even if reading the column throws.
                    cursor.close()
                }
            }
            // The upload only starts after the user confirms, using the same content URI that was
            // picked.
            dialogBuilder.yesNo(i18n(R.string.fileUploadQuestion, filename))
                .setCallback({ presenter?.doUploadFile(data?.data, filename) }).show()
        }
    }

    @OnClick(R.id.changeUserButton) fun changeUserButton() {
        presenter?.onChangeUserClicked()
    }

    override fun hideUploadAndNewButton() {
        uploadButton?.visibility = View.GONE
        newButton?.visibility = View.GONE
    }

    override fun showChangeUserButton() {
        changeUserButton?.visibility = View.VISIBLE
    }

    override fun showFiles(files: List<FileEntry>) {
        // Each listener captures this exact list, so a position maps to the entry the adapter
        // built from the same list.
        filesList?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> presenter?.onFileClicked(files[position]) }
        filesList?.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
            presenter?.onFileLongClicked(files[position])
            // Returning true consumes the long press, so it does not also count as a normal click.
            true
        }
        filesList?.adapter = FilesAdapter(activity, files)
    }

    override fun showCurrentPath(path: String) {
        currentPathText?.text = i18n(R.string.fileCurrentPath,  path)
    }

    override fun showNotEnoughMemoryError() {
        dialogBuilder.ok(i18n(R.string.errorNotEnoughMemory))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }


    override fun askEditBigFile(file: FileEntry) {
        // The warning shows the size in readable form. Confirming lets the presenter edit the file
        // anyway.
        dialogBuilder.yesNo(i18n(R.string.fileTooBigEditWarning, readableFileSize(file.size)))
            .setCallback { presenter?.doEditFile(file) }
            .show()
    }

    override fun goToEditFile(serviceId: Int, file: FileEntry) {
        activity?.switchMainFragment(FileEditorFragment.newInstance(serviceId, file.path), true)
    }

    /**
     * Confirming starts the normal download path through onFileDownloadClicked, not doDownloadFile
     * directly.
     */
    override fun askDownloadBinaryFile(file: FileEntry) {
        dialogBuilder
            .yesNo(
                i18n(R.string.fileBinaryQuestion, file.name)
            ).setCallback { presenter?.onFileDownloadClicked(file) }
            .show()
    }

    override fun askDownloadBigFile(file: FileEntry) {
        // Unlike askDownloadBinaryFile, confirming calls doDownloadFile directly.
        dialogBuilder.yesNo(i18n(R.string.fileTooBigDownloadWarning, readableFileSize(file.size)))
            .setCallback({ presenter?.doDownloadFile(file) }).show()
    }

    override fun showNoWritePermissionsError() {
        dialogBuilder
            .ok(i18n(R.string.errorNoWritePermission))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }

    /**
     * Builds the directory menu: size, copy or cut, rename, delete, and permissions only when
     * supportsPermissions is true.
     */
    override fun askDirectoryAction(file: FileEntry, supportsPermissions: Boolean) {
        val dialog = dialogBuilder.list(i18n(R.string.fileDialogTitleDir, file.name))
        dialog.addOption(ListDialogOption(i18n(R.string.fileActionSize), { presenter?.onShowFileSizeClicked(file) }))
        dialog.addOption(ListDialogOption(i18n(R.string.fileActionCopyOrCut), {
            // Records the pending move in the presenter, then shows the move button labelled with
            // the directory so the user can browse to a target.
            presenter?.startMoveFile(file)
            moveFileButton?.text = i18n(R.string.fileDialogTitleDir, file.name)
            moveFileButton?.visibility = View.VISIBLE
        }))
        dialog.addOption(ListDialogOption(i18n(R.string.fileActionRename), {
            dialogBuilder.yesNoText(i18n(R.string.fileDialogRenameDir, file.name))
                .setHint(i18n(R.string.fileName))
                .setCallback { result -> presenter?.doRenameDirectory(file, result) }
                .show()
        }))
        dialog.addOption(ListDialogOption(i18n(R.string.fileActionDelete), {
            dialogBuilder
                .yesNo(i18n(R.string.fileDialogDeleteDir, file.name))
                .setTitle(i18n(R.string.fileDialogTitleDir, file.name))
                .setCallback { presenter?.doDeleteDirectory(file) }
                .show()
        }))
        if (supportsPermissions) {
            addPermissionsOption(file, dialog)
        }
        dialog.show()
    }

    /**
     * Offers only download and size for read-only files. The size is formatted locally from
     * file.size instead of being asked of the presenter.
     */
    override fun askReadOnlyFileAction(file: FileEntry) {
        val askFileAction = dialogBuilder.list(i18n(R.string.fileDialogTitle, file.name))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionDownload), { presenter?.onFileDownloadClicked(file) }))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionSize), {
            dialogBuilder
                .ok(i18n(R.string.fileSize, readableFileSize(file.size)))
                .setTitle(i18n(R.string.fileDialogTitle, file.name))
                .show()
        }))
        askFileAction.show()
    }

    /**
     * Same menu as for directories, but with a download option and the file-specific rename and
     * delete calls.
     */
    override fun askFileAction(file: FileEntry, supportsPermissions: Boolean) {
        val askFileAction = dialogBuilder.list(i18n(R.string.fileDialogTitle, file.name))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionDownload), { presenter?.onFileDownloadClicked(file) }))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionSize), {
            dialogBuilder
                .ok(i18n(R.string.fileSize, readableFileSize(file.size)))
                .setTitle(i18n(R.string.fileDialogTitle, file.name))
                .show()
        }))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionCopyOrCut), {
            presenter?.startMoveFile(file)
            moveFileButton?.text = i18n(R.string.fileDialogTitle, file.name)
            moveFileButton?.visibility = View.VISIBLE
        }))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionRename), {
            dialogBuilder.yesNoText(i18n(R.string.fileDialogRename, file.name))
                .setHint(i18n(R.string.fileName))
                .setCallback { result -> presenter?.doRenameFile(file, result) }
                .show()
        }))
        askFileAction.addOption(ListDialogOption(i18n(R.string.fileActionDelete), {
            dialogBuilder
                .yesNo(i18n(R.string.fileDialogDelete, file.name))
                .setTitle(i18n(R.string.fileDialogTitle, file.name))
                .setCallback { presenter?.doDeleteFile(file) }
                .show()
        }))
        if (supportsPermissions) {
            addPermissionsOption(file, askFileAction)
        }
        askFileAction.show()
    }

    override fun askChangeUser(users: Array<out CloudServer.User>) {
        val dialog = dialogBuilder.list(i18n(R.string.fileChangeSystemUser))
        // One option per system user, labelled and applied by username. An empty array gives a
        // dialog with no options.
        for (u in users) {
            dialog.addOption(ListDialogOption(u.username, { presenter?.doChangeUser(u.username) }))
        }
        dialog.show()
    }

    override fun showUsername(user: String) {
        changeUserButton?.text = i18n(R.string.fileSystemUser,  user)
    }

    override fun enqueueDownload(filename: String, downloadUrl: String) {
        // Hands the transfer to the system DownloadManager, so the download runs outside this
        // fragment.
        val manager = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(downloadUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(filename)
        // Saves into the shared Downloads folder under the server-side file name.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setMimeType(getMimeType(downloadUrl))
        manager.enqueue(request)
    }

    override fun showDownloading(filename: String) {
        dialogBuilder.toast(i18n(R.string.fileDownloading,  filename)).show()
    }

    override fun showFileSize(name: String, readableFileSize: String) {
        // The title uses the directory format because the presenter's size lookup is only reached
        // from the directory menu.
        dialogBuilder.ok(i18n(R.string.fileSize,  readableFileSize))
            .setTitle(i18n(R.string.fileDialogTitleDir, name))
            .show()
    }

    override fun askNewFile() {
        // Two-step flow: choose file or directory, then enter a name in a text prompt that goes to
        // the presenter.
        val dialog = dialogBuilder.list(i18n(R.string.fileNew))
        dialog.addOption(ListDialogOption(i18n(R.string.fileFile), {
            dialogBuilder.yesNoText(i18n(R.string.fileNewFile))
                .setHint(i18n(R.string.fileName))
                .setCallback { result -> presenter?.doNewFile(result) }
                .show()
        }))
        dialog.addOption(ListDialogOption(i18n(R.string.fileDir), {
            dialogBuilder.yesNoText(i18n(R.string.fileNewDir))
                .setHint(i18n(R.string.fileName))
                .setCallback { result -> presenter?.doNewDirectory(result) }
                .show()
        }))
        dialog.show()
    }

    override fun showNewFileCreated() {
        dialogBuilder.toast(i18n(R.string.fileNewFileFinished)).show()
    }

    override fun showWriteError(filename: String) {
        dialogBuilder
            .ok(i18n(R.string.fileFailedWrite, filename))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }

    override fun showNewDirectoryCreated() {
        dialogBuilder.toast(i18n(R.string.fileNewDirFinished)).show()
    }

    override fun askMoveDirectoryAction(toMove: FileEntry) {
        val dialog = dialogBuilder.list(i18n(R.string.fileDialogTitleDir, toMove.name))
        // The target label is the path text currently on screen, which is the formatted
        // fileCurrentPath string, not the raw path.
        dialog.addOption(ListDialogOption(i18n(R.string.fileCopyTo, currentPathText!!.text), { presenter?.onCopyDirClicked(toMove) }))
        dialog.addOption(ListDialogOption(i18n(R.string.fileMoveTo, currentPathText!!.text), { presenter?.onMoveDirClicked(toMove) }))
        // Cancel only hides the move button; no presenter method is called.
        dialog.addOption(ListDialogOption(i18n(R.string.cancel), { moveFileButton?.visibility = View.GONE}))
        dialog.show()
    }

    override fun askMoveFileAction(toMove: FileEntry) {
        val dialog = dialogBuilder.list(i18n(R.string.fileDialogTitle, toMove.name))
        // Same copy, move and cancel choices as for directories, but using the presenter's file
        // variants.
        dialog.addOption(ListDialogOption(i18n(R.string.fileCopyTo, currentPathText!!.text), { presenter?.onCopyFileClicked(toMove) }))
        dialog.addOption(ListDialogOption(i18n(R.string.fileMoveTo, currentPathText!!.text), { presenter?.onMoveFileClicked(toMove) }))
        dialog.addOption(ListDialogOption(i18n(R.string.cancel), { moveFileButton?.visibility = View.GONE}))
        dialog.show()
    }

    override fun hideMoveButton() {
        moveFileButton?.visibility = View.GONE
    }

    override fun showDirCopied() {
        dialogBuilder.toast(i18n(R.string.fileCopiedDir)).show()
    }

    override fun showDirMoved() {
        dialogBuilder.toast(i18n(R.string.fileMovedDir)).show()
    }

    override fun showFileCopied() {
        dialogBuilder.toast(i18n(R.string.fileCopied)).show()
    }

    override fun showFileMoved() {
        dialogBuilder.toast(i18n(R.string.fileMoved)).show()
    }

    override fun showFileReadError(filename: String) {
        dialogBuilder
            .ok(i18n(R.string.fileFailedRead, filename))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }

    override fun showFileUploaded() {
        dialogBuilder.toast(i18n(R.string.fileUploaded)).show()
    }

    override fun getContentResolver(): ContentResolver? {
        // Lets the presenter read the picked upload URI through the activity's resolver. Returns
        // null when the fragment has no activity.
        return activity?.contentResolver
    }

    override fun showDirRenamed(filename: String) {
        dialogBuilder.toast(i18n(R.string.fileRenamedDir, filename)).show()
    }

    override fun showDirDeleted(filename: String) {
        dialogBuilder.toast(i18n(R.string.fileDeletedDir, filename)).show()
    }

    override fun goToFilePermissions(serviceId: Int, file: FileEntry) {
        activity?.switchMainFragment(FilePermissionFragment.newInstance(serviceId, file), true)
    }

    override fun showFileRenamed(filename: String) {
        dialogBuilder.toast(i18n(R.string.fileRenamed, filename)).show()
    }

    override fun showFileDeleted(filename: String) {
        dialogBuilder.toast(i18n(R.string.fileDeleted, filename)).show()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
    }

    override fun isStoragePermissionGranted(): Boolean {
        // Below API 23, storage permission is granted at install time, so it counts as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity != null && activity!!.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // Starts the runtime permission request with code 1 and returns false at once. The
                // caller gets no result here and must ask again after the user answers.
                ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                return false
            }
        } else {
            return true
        }
    }

    //add file permissions option to dialog
    private fun addPermissionsOption(file: FileEntry, builder: ListDialog) {
        // Shared by the file and directory menus so both open permissions through the same
        // presenter call.
        builder.addOption(ListDialogOption(i18n(R.string.filePermissions), { presenter?.onFilePermissionsClicked(file) }))
    }

    override fun onResume() {
        super.onResume()
        // A new listener is installed on each resume and stored for removal in onPause.
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, filesList)
    }

    override fun onPause() {
        super.onPause()
        // Removes the listener stored by onResume so it is not left registered while paused.
        Utils.removeTreeObserverListeners(filesList, onScrollChangedListener)
    }

    override fun onRefresh() {
        // Pull-to-refresh reloads the current listing through the presenter.
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detach runs before the reference is dropped, so the presenter stops addressing this
        // view.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navFileManager
    }

    companion object {
        /**
         * Request code that ties the picker started in uploadButton to its result.
         */
        private var PICKFILE_RESULT_CODE = 1
        /**
         * Readable everywhere but can only be changed inside this class.
         */
        var ALLOWED_PATH_IDENTIFIER = "ftproot"
            private set
        /**
         * Lower-case extensions without dots, filled once when the companion is initialised.
         */
        val TEXT_FILE_EXTENSIONS = ArrayList<String>()

        init {
            TEXT_FILE_EXTENSIONS.add("txt")
            TEXT_FILE_EXTENSIONS.add("cfg")
            TEXT_FILE_EXTENSIONS.add("ini")
            TEXT_FILE_EXTENSIONS.add("xml")
            TEXT_FILE_EXTENSIONS.add("yml")
            TEXT_FILE_EXTENSIONS.add("json")
            TEXT_FILE_EXTENSIONS.add("converted")
            TEXT_FILE_EXTENSIONS.add("properties")
            TEXT_FILE_EXTENSIONS.add("log")
            TEXT_FILE_EXTENSIONS.add("sqf")
            TEXT_FILE_EXTENSIONS.add("rpt")
            TEXT_FILE_EXTENSIONS.add("spm")
            TEXT_FILE_EXTENSIONS.add("ext")
            TEXT_FILE_EXTENSIONS.add("hpp")
        }

        fun newInstance(serviceId: Int): FileManagerFragment {
            val fragment = FileManagerFragment()
            // The service id goes into the fragment arguments, where createPresenter reads it back
            // through argServiceId.
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }

        /**
         * Tries to guess the mime type based on the extension in the url
         *
         * @param url url to guess the mime type from
         * @return a guess of the mime type
         */
        fun getMimeType(url: String): String {
            var type: String? = null
            // The extension comes from the URL text, for example "txt" from a URL ending in
            // "a.txt", which maps to "text/plain".
            val extension = MimeTypeMap.getFileExtensionFromUrl(url)
            if (extension != null) {
                val mime = MimeTypeMap.getSingleton()
                type = mime.getMimeTypeFromExtension(extension)
            }
            if (type == null || type == "application/octet-stream") {
                type = "*/*"
            }
            return type
        }

        /**
         * Returns human readable file size (eg 1024 bytes = 1 kB)
         *
         * @param sizeBytes size in bytes
         * @return Human readable file size with unit
         */
        fun readableFileSize(sizeBytes: Long): String {
            // Zero and negative sizes return "0" with no unit, which also keeps log10 away from
            // non-positive input.
            if (sizeBytes <= 0) return "0"
            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            // Picks the unit by powers of 1024. For 1536 bytes, log10(1536)/log10(1024) is about
            // 1.06, which truncates to 1, giving kB.
            val digitGroups = (Math.log10(sizeBytes.toDouble()) / Math.log10(1024.0)).toInt()

            // Divides by 1024^digitGroups and keeps at most one decimal with grouping. For
            // example, 1536 becomes "1.5 kB" and 1023 becomes "1,023 B". Separators follow the
            // default locale.
            return DecimalFormat("#,##0.#").format(sizeBytes / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
        }
    }
}
