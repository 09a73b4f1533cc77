/*
 * Calls the file editor presenter makes on its screen: filename, contents, missing-file and saved
 * messages, and save button visibility.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface FileEditorView : MvpView {
    fun showFilename(filename: String)
    fun showContents(contents: String)
    fun showFileDoesNotExistError(filename: String)
    fun showFileSaved()

    fun hideSaveButton()
    fun showSaveButton()
}
