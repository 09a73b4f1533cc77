/*
 * Runs a remote file browser for one Nitrapi service. It picks the service's file server, fetches
 * directory listings through NitrapiFetchTask and pushes sorted entries to the view. loadData must
 * run first, because it sets service, fileServer and the user flags that later actions force
 * non-null. Each change (create, copy, move, rename, delete, upload) runs its server call in a
 * NitrapiExecTask and then reloads the current directory through switchFileList, which rebuilds
 * the list in updateFileList. currentPath is the shared target directory for those writes, and
 * currentUser is passed with them.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import android.net.Uri

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import java.io.IOException
import java.io.InputStream
import java.util.Arrays
import java.util.Collections

import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.fileserver.FileEntry
import net.ralnoren.api.services.fileserver.FileServer
import net.ralnoren.api.services.gameservers.Gameserver

/**
 * Bound to one service id. The view can be null at any time, so every view call goes through a
 * safe call.
 */
class FileManagerPresenter(private val appContext: AppContext, serviceId: Int) :
    BaseServicePresenter<FileManagerView>(appContext, serviceId) {
    /**
     * Set by loadData from the service. It is null before that, and most listing code forces it
     * with !!.
     */
    @JvmField
    var fileServer: FileServer? = null
    /**
     * Empty means "ask the server for its default listing". After a listing arrives it becomes the
     * parent directory of the first entry: an absolute path with no trailing slash.
     */
    @JvmField
    var currentPath: String = ""
    /**
     * Sent as the user for writes. Only doChangeUser sets it, and init calls that with "root" for
     * cloud servers, so it stays null for game servers.
     */
    @JvmField
    var currentUser: String? = null
    /**
     * Raw entries of the last fetched directory. updateFileList sorts this array in place.
     */
    private var currentFileList: Array<FileEntry>? = null
    private var service: Service? = null

    /**
     * What the view shows: an optional ".." entry followed by currentFileList. onBackClicked reads
     * its first element.
     */
    private var files: ArrayList<FileEntry>? = null
    /**
     * Set only by loadData and cleared at the end of updateFileList. While it is set, click
     * handlers ignore input.
     */
    private var isRefreshing: Boolean = false

    /**
     * Entry picked by startMoveFile. onMoveButtonClicked forces it non-null, so startMoveFile has
     * to come first.
     */
    private var toMove: FileEntry? = null
    /**
     * True only for cloud servers. It gates the change-user button in init.
     */
    private var supportsUser = false
    /**
     * Cloud server users, sorted by username in loadData. onChangeUserClicked forces it non-null.
     */
    private var users: Array<CloudServer.User>? = null

    override fun setup() {
        this.appContext.analyticsService.event("gameserver_filemanager")
        this.appContext.menuService.showServiceMenu(this.serviceId)
    }

    /**
     * The first lambda picks the file server and returns a listing. The second lambda receives
     * that array, settles currentPath and builds the screen through init.
     */
    public override fun loadData(service: Service) {
        this.service = service
        this.isRefreshing = true
        NitrapiFetchTask({
            if (service is Gameserver) {
                this@FileManagerPresenter.fileServer = service.fileServer
            } else if (service is CloudServer) {
                this@FileManagerPresenter.fileServer = service.fileServer
                this@FileManagerPresenter.supportsUser = true
                this@FileManagerPresenter.users = service.users

                // String.compareTo orders by character code, so capital letters come first, e.g.
                // "Zed" before "alice".
                Arrays.sort(
                    this@FileManagerPresenter.users!!,
                    Comparator<CloudServer.User> { user, user1 ->
                        user.username.compareTo(user1.username)
                    })
            } else {
                // Any service that is neither a game server nor a cloud server ends the fetch body
                // here without a listing.
                throw NitrapiErrorException("No File Browser available.")
            }

            // The same choice as in switchFileList: the default listing when no path is known yet,
            // otherwise the listing of that directory.
            if (this@FileManagerPresenter.currentPath == "") {
                this@FileManagerPresenter.fileServer!!.fileList
            } else {
                this@FileManagerPresenter.fileServer!!.getFileList(this@FileManagerPresenter.currentPath)
            }
        }, { fileList: Array<FileEntry> ->
            this@FileManagerPresenter.currentFileList = fileList
            // The path is the first entry's parent, e.g. "/srv/game/server.cfg" gives "/srv/game".
            // An empty listing resets it to "", so the next reload asks for the default listing
            // again.
            if (fileList.isNotEmpty()) {
                this@FileManagerPresenter.currentPath = fileList[0].path
                    .substring(0, fileList[0].path.lastIndexOf("/"))
            } else {
                this@FileManagerPresenter.currentPath = ""
            }

            // Called only after currentPath is settled, because updateFileList derives the shown
            // path and the ".." entry from it.
            this@FileManagerPresenter.init()
            this@FileManagerPresenter.view?.hideLoadingIndicator()
        }).start(this)
    }


    fun init() {
        // Without the file browser write role, the upload and new buttons are hidden.
        if (!this.service!!.hasPermission(Role.ROLE_WEBINTERFACE_FILEBROWSER_WRITE)) {
            this.view?.hideUploadAndNewButton()
        }

        if (this.supportsUser) {
            this.view?.showChangeUserButton()
            // Each loadData resets cloud servers to "root", whatever user was chosen before.
            this.doChangeUser("root")
        }

        this.updateFileList()
    }

    private fun updateFileList() {
        if (this.currentPath == "") {
            this.view?.showCurrentPath("/")
        } else {
            // For game servers getCurrentPath drops everything up to the allowed identifier, so a
            // path ending exactly there shows as "/".
            var path = this.getCurrentPath()
            if (path == "") {
                path = "/"
            }
            this.view?.showCurrentPath(path)
        }

        this.files = ArrayList()

        // Entry for navigating one level up
        if (this.currentPath.length > 1) {
            // The parent is the text before the last slash, e.g. "/a/b" gives "/a", while "/a"
            // gives "", which becomes "/". The length check means "/" itself gets no ".." entry.
            var upLevelPath = this.currentPath.substring(
                0,
                this.currentPath.lastIndexOf("/")
            )
            if (upLevelPath == "") {
                upLevelPath = "/"
            }

            // For game servers the parent is offered only while it still contains the allowed
            // identifier, so navigation stays inside that subtree.
            if (this.isAllowedDir(upLevelPath)) {
                this.files!!.add(
                    FileEntry(
                        "..",
                        upLevelPath
                    )
                )
            }
        }

        // Directories first, then files, each sorted by name
        Arrays.sort(
            this.currentFileList!!,
            Comparator<FileEntry> { o1, o2 ->
                if (o1.type == FileEntry.Type.DIR) {
                    // A directory sorts before a file, and a file after a directory. Same-type
                    // pairs fall through to the name comparison, e.g. directory "zlib" comes
                    // before file "a.txt", and "a.txt" before "b.txt".
                    if (o2.type == FileEntry.Type.FILE) {
                        return@Comparator -1
                    }
                }
                if (o1.type == FileEntry.Type.FILE) {
                    if (o2.type == FileEntry.Type.DIR) {
                        return@Comparator 1
                    }
                }
                o1.name.compareTo(o2.name)
            })
        // The sorted entries go after the optional ".." entry, so ".." always stays on top.
        Collections.addAll(this.files!!, *this.currentFileList!!)
        this.view?.showFiles(this.files!!)
        // Cleared only here, after the view has a list, which unlocks the click handlers.
        this.isRefreshing = false
    }

    fun onFileClicked(file: FileEntry) {
        if (this.isRefreshing) {
            return
        }

        if (file.type == FileEntry.Type.DIR) {
            this.switchFileList(file.path)
        } else {
            // The extension is the text after the last dot, e.g. "server.cfg" gives "cfg". A name
            // with no dot yields the whole name, because lastIndexOf returns -1 and +1 makes it 0.
            val ext = file.name.substring(file.name.lastIndexOf(".") + 1)
            if (FileManagerFragment.TEXT_FILE_EXTENSIONS.contains(ext)) {
                // Checked in order: larger than the currently free heap is refused; above 2 MiB
                // (2,097,152 bytes) asks first; anything else opens the editor directly.
                if (file.size > Runtime.getRuntime()
                        .freeMemory()
                ) {
                    this.view?.showNotEnoughMemoryError()
                } else if (file.size > 2 * 1024 * 1024) {
                    this.view?.askEditBigFile(file)
                } else {
                    this.doEditFile(file)
                }
            } else {
                // Files with an extension not in the text list are offered only for download.
                this.view?.askDownloadBinaryFile(file)
            }
        }
    }

    fun onFileLongClicked(file: FileEntry) {
        if (this.isRefreshing) {
            return
        }

        // Without the write role, a long click on a directory goes straight to the size lookup.
        // With the role, an action menu opens that also knows whether permissions are supported.
        if (file.type == FileEntry.Type.DIR) {
            if (!this.service!!.hasPermission(Role.ROLE_WEBINTERFACE_FILEBROWSER_WRITE)) {
                this.onShowFileSizeClicked(file)
            } else {
                this.view?.askDirectoryAction(
                    file,
                    this.fileServer!!.supportsPermissions()
                )
            }
        } else {
            if (!this.service!!.hasPermission(Role.ROLE_WEBINTERFACE_FILEBROWSER_WRITE)) {
                this.view?.askReadOnlyFileAction(file)
            } else {
                this.view?.askFileAction(file, this.fileServer!!.supportsPermissions())
            }
        }
    }

    fun doEditFile(file: FileEntry) {
        this.view?.goToEditFile(this.serviceId, file)
    }

    fun onFileDownloadClicked(file: FileEntry) {
        // A null view also yields "not true", so it takes the error branch. Files above 5 MiB
        // (5,242,880 bytes) need a confirmation.
        if (this.view?.isStoragePermissionGranted() != true) {
            this.view?.showNoWritePermissionsError()
        } else if (file.size > 5 * 1024 * 1024) {
            this.view?.askDownloadBigFile(file)
        } else {
            this.doDownloadFile(file)
        }
    }

    fun doDownloadFile(file: FileEntry) {
        // The last path segment, e.g. "/a/b/log.txt" gives "log.txt". It names the download and
        // the message.
        val filename = file.path.substring(file.path.lastIndexOf("/") + 1)
        this.view?.showLoadingIndicator()

        NitrapiFetchTask(
            {
                // The server returns a download URL, and the view enqueues the actual transfer.
                this@FileManagerPresenter.fileServer?.getDownloadUrl(
                    file.path
                )
            },
            { url: String? ->
                this@FileManagerPresenter.view?.enqueueDownload(filename, url!!)
                this@FileManagerPresenter.view?.hideLoadingIndicator()
                this@FileManagerPresenter.view?.showDownloading(filename)
            }
        ).start(this)
    }

    /**
     * The size is fetched from the server and formatted with readableFileSize before it is shown.
     */
    fun onShowFileSizeClicked(file: FileEntry) {
        this.view?.showLoadingIndicator()

        NitrapiFetchTask(
            {
                this@FileManagerPresenter.fileServer?.getFileSize(
                    file.path
                )
            },
            { fileSize: Long? ->
                this@FileManagerPresenter.view?.showFileSize(
                    file.name,
                    FileManagerFragment.readableFileSize(fileSize!!)
                )
                this@FileManagerPresenter.view?.hideLoadingIndicator()
            }
        ).start(this)
    }

    /**
     * Returns true only when it navigated. On false the caller handles back itself. It moves up
     * only when the first entry is "..", e.g. with currentPath "/a/b" it switches to "/a".
     */
    fun onBackClicked(): Boolean {
        if (this.files != null && this.files!!.isNotEmpty()) {
            if (this.files!![0].name == "..") {
                // A path shorter than two characters is the top level, with nothing left above it.
                if (this.currentPath.length < 2) {
                    return false
                }

                val path = this.files!![0].path
                if (this.isAllowedDir(path)) {
                    this.switchFileList(path)
                    return true
                }
            }
        }
        return false
    }

    fun onNewButtonClicked() {
        this.view?.askNewFile()
    }

    fun doNewFile(filename: String) {
        this.view?.showLoadingIndicator()
        // A local flag captured by both lambdas. It turns true only when writeFile returns without
        // an IOException.
        var written = false
        NitrapiExecTask({
            // The IOException is caught inside the task body so it completes normally, and the
            // file is then not announced as created. The error is shown via the UI thread because
            // this body runs off it.
            try {
                this.fileServer?.writeFile(
                    this.currentPath,
                    filename,
                    "",
                    this.currentUser
                )
                written = true
            } catch (e: IOException) {
                this.appContext.analyticsService.error(e)
                Utils.runOnUiThread { this.view?.showWriteError(filename) }
            }
        }, {
            if (written) {
                this.view?.showNewFileCreated()
            }
            // Reloads whether or not the write worked, so the list shows the server's real state.
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun doNewDirectory(filename: String) {
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // Created under currentPath as currentUser. Reloading comes before the message, unlike
            // the copy and move actions.
            this.fileServer?.createDirectory(
                this.currentPath,
                filename,
                this.currentUser
            )
        }, {
            this.switchFileList(this.currentPath)
            this.view?.showNewDirectoryCreated()
        }).start(this)
    }

    fun onMoveButtonClicked() {
        // The dialog is chosen by whether the remembered entry is a directory or a file.
        if (this.toMove!!.type == FileEntry.Type.DIR) {
            this.view?.askMoveDirectoryAction(this.toMove!!)
        } else {
            this.view?.askMoveFileAction(this.toMove!!)
        }
    }

    fun onChangeUserClicked() {
        this.view?.askChangeUser(this.users!!)
    }

    /**
     * Stores the name without checking it against users, and shows it in the view.
     */
    fun doChangeUser(user: String) {
        this.currentUser = user
        this.view?.showUsername(user)
    }

    fun onCopyDirClicked(file: FileEntry) {
        // The move button is hidden as soon as a copy or move starts, ending the pending action.
        this.view?.hideMoveButton()
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // The source keeps its name and is copied into the directory now shown.
            this.fileServer?.copyDirectory(
                file.path,
                this.currentPath,
                file.name,
                this.currentUser
            )
        }, {
            this.view?.showDirCopied()
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun onMoveDirClicked(file: FileEntry) {
        this.view?.hideMoveButton()
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // moveDirectory takes a full destination path, unlike moveFile. E.g. currentPath "/a"
            // and name "x" give "/a/x".
            this.fileServer?.moveDirectory(
                file.path,
                this.currentPath + "/" + file.name,
                this.currentUser
            )
        }, {
            this.view?.showDirMoved()
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun onCopyFileClicked(file: FileEntry) {
        this.view?.hideMoveButton()
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // Copies the file into currentPath under its own name.
            this.fileServer?.copyFile(
                file.path,
                this.currentPath,
                file.name,
                this.currentUser
            )
        }, {
            this.view?.showFileCopied()
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun onMoveFileClicked(file: FileEntry) {
        this.view?.hideMoveButton()
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // Moves the file into currentPath, keeping its name.
            this.fileServer?.moveFile(
                file.path,
                this.currentPath,
                file.name,
                this.currentUser
            )
        }, {
            this.view?.showFileMoved()
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun doUploadFile(uri: Uri?, filename: String) {
        this.view?.showLoadingIndicator()
        var uploaded = false
        NitrapiExecTask({
            try {
                // An upload token for currentPath and filename is requested before the local file
                // is read.
                val uploadToken = this.fileServer!!.getUploadToken(
                    this.currentPath,
                    filename,
                    this.currentUser
                )
                val inputStream: InputStream? =
                    this.view?.getContentResolver()?.openInputStream(uri!!)
                // If the content resolver yields no stream, nothing is posted and uploaded stays
                // false, so no success message is shown.
                if (inputStream != null) {
                    // use closes the stream after readBytes has loaded the whole file into memory.
                    // The bytes are then posted to the token's URL.
                    val rawData = inputStream.use { it.readBytes() }
                    this.appContext.nitrapiCache.nitrapi?.rawPost(
                        uploadToken.url,
                        uploadToken.token,
                        rawData
                    )
                    uploaded = true
                }
            } catch (e: IOException) {
                this.appContext.analyticsService.error(e)
                Utils.runOnUiThread { this.view?.showFileReadError(filename) }
            }
        }, {
            if (uploaded) {
                this.view?.showFileUploaded()
            }
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun doRenameDirectory(file: FileEntry, newName: String) {
        this.view?.showLoadingIndicator()
        NitrapiExecTask({
            // The new path keeps the parent and swaps the last segment, e.g. "/a/old" with "new"
            // gives "/a/new".
            this.fileServer!!.moveDirectory(
                file.path,
                file.path.substring(
                    0,
                    file.path.lastIndexOf("/")
                ) + "/" + newName,
                this.currentUser
            )
        }, {
            this.view?.showDirRenamed(file.name)
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun doDeleteDirectory(file: FileEntry) {
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // Deletes by full path. The message uses the old entry's name.
            this.fileServer?.deleteDirectory(
                file.path
            )
        }, {
            this.view?.showDirDeleted(file.name)
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun startMoveFile(file: FileEntry) {
        // Only records the entry, with no server call. The copy or move happens later through the
        // on…Clicked handlers.
        this.toMove = file
    }

    fun onFilePermissionsClicked(file: FileEntry) {
        this.view?.goToFilePermissions(this.serviceId, file)
    }

    fun doRenameFile(file: FileEntry, newName: String) {
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            // A rename is a move into the same parent directory under the new name.
            this.fileServer?.moveFile(
                file.path,
                file.path.substring(
                    0,
                    file.path.lastIndexOf("/")
                ), newName, this.currentUser
            )
        }, {
            this.view?.showFileRenamed(file.name)
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    fun doDeleteFile(file: FileEntry) {
        this.view?.showLoadingIndicator()

        NitrapiExecTask({
            this.fileServer?.deleteFile(
                file.path
            )
        }, {
            this.view?.showFileDeleted(file.name)
            this.switchFileList(this.currentPath)
        }).start(this)
    }

    private fun switchFileList(path: String) {
        // Assigned before the fetch so that the task body reads the new path. Unlike loadData,
        // this does not set isRefreshing and does not run init.
        this.currentPath = path
        this.view?.showLoadingIndicator()
        NitrapiFetchTask({
            if (this@FileManagerPresenter.currentPath.isEmpty()) {
                this@FileManagerPresenter.fileServer!!.fileList
            } else {
                this@FileManagerPresenter.fileServer!!.getFileList(this@FileManagerPresenter.currentPath)
            }
        }, { fileList: Array<FileEntry> ->
            this@FileManagerPresenter.currentFileList = fileList
            // A requested path is kept as it is. Only an empty one is replaced by the parent of
            // the first entry.
            if (this@FileManagerPresenter.currentPath.isEmpty() && fileList.isNotEmpty()) {
                this@FileManagerPresenter.currentPath = fileList[0].path.substring(
                    0,
                    fileList[0].path.lastIndexOf("/")
                )
            }

            this@FileManagerPresenter.updateFileList()
            this@FileManagerPresenter.view?.hideLoadingIndicator()
        }).start(this)
    }

    // For gameservers the shown path starts after the allowed path identifier
    private fun getCurrentPath(): String {
        if (this.service is Gameserver) {
            // Everything up to and including the identifier is dropped. If the identifier is
            // missing, the full path is returned.
            val startSubPath = this.currentPath.indexOf(FileManagerFragment.ALLOWED_PATH_IDENTIFIER)
            if (startSubPath > -1) {
                return this.currentPath.substring(
                    startSubPath + FileManagerFragment.ALLOWED_PATH_IDENTIFIER.length
                )
            }
        }
        return this.currentPath
    }

    private fun isAllowedDir(path: String): Boolean {
        // Any path is allowed for services that are not game servers.
        return if (this.service is Gameserver) {
            path.contains(FileManagerFragment.ALLOWED_PATH_IDENTIFIER)
        } else true
    }

    override fun destroy() {

    }
}
