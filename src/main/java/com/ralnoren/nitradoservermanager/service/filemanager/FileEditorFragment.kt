/*
 * Shows one of a service's files in a text field, either editable with save and cancel buttons or
 * read-only. The arguments carry the service id, the filename and whether the file was opened from
 * the log files, and that flag picks the title and the highlighted menu entry. The presenter
 * receives these values and calls back to show the name, the contents, the buttons or an open
 * error. Save hands the edited text to doSave, and showFileSaved then navigates back.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

class FileEditorFragment : BaseFragment(R.layout.fragment_fileeditor), FileEditorView {

    companion object {
        private const val TAG = "FileEditorFragment"
        private const val ARG_FILENAME = "filename"
        private const val ARG_FROM_LOGFILES = "fromLogfiles"
        /**
         * This is the same as the three-argument form with fromLogfiles set to false.
         */
        fun newInstance(serviceId: Int, filename: String): FileEditorFragment {
            val fragment = FileEditorFragment()
            val args = Bundle()
            args.putInt("service_id", serviceId)
            args.putString(ARG_FILENAME, filename)
            args.putBoolean(ARG_FROM_LOGFILES, false)
            fragment.arguments = args
            return fragment
        }
        fun newInstance(serviceId: Int, filename: String, fromLogfiles: Boolean): FileEditorFragment {
            val fragment = FileEditorFragment()
            val args = Bundle()
            args.putInt("service_id", serviceId)
            args.putString(ARG_FILENAME, filename)
            args.putBoolean(ARG_FROM_LOGFILES, fromLogfiles)
            fragment.arguments = args
            return fragment
        }
    }

    @BindView(R.id.filenameText) @JvmField var filenameText: TextView? = null
    @BindView(R.id.saveButton) @JvmField var saveButton: Button? = null
    @BindView(R.id.cancelButton) @JvmField var cancelButton: Button? = null
    @BindView(R.id.editText) @JvmField var editText: EditText? = null

    private var presenter: FileEditorPresenter? = null

    override fun getTitle(): Int {
        // With no arguments, or no flag stored, the comparison is false, so the file manager title
        // is used.
        if(arguments?.getBoolean(ARG_FROM_LOGFILES) == true)
            return R.string.navLogFiles
        return R.string.navFileManager
    }

    override fun getSelectedMenuEntry(): Int {
        if(arguments?.getBoolean(ARG_FROM_LOGFILES) == true)
            return R.id.navLogFiles
        return R.id.navFileManager
    }

    /**
     * When arguments are missing, the defaults are -1, "undefined_filename" and false.
     */
    override fun createPresenter() { presenter = FileEditorPresenter(
            appContext,
            argServiceId() ?: -1,
            arguments?.getString(ARG_FILENAME) ?: "undefined_filename",
            arguments?.getBoolean(ARG_FROM_LOGFILES) ?: false)
    }
    /**
     * Refresh is switched off for this screen right after the presenter is attached.
     */
    override fun attachPresenter() { presenter?.attach(this); activity?.setRefreshEnabled(false) }

    override fun showFileDoesNotExistError(filename: String) {
        // Only the part after the last slash is shown; for example, "cfg/server.ini" gives
        // lastIndexOf 3 and substring(4), which is "server.ini". A name with no slash gives
        // -1+1=0, so the whole name is shown.
        dialogBuilder.ok(i18n(R.string.fileFailedOpen, filename.substring(filename.lastIndexOf("/") +1))).show()
        appContext.navigator.goBack()
    }
    override fun showContents(contents: String) {
        // With state saving off, the field does not restore its own text after recreation, so the
        // contents come only from the presenter.
        editText?.isSaveEnabled = false
        editText?.setText(contents)
    }
    override fun showFilename(filename: String) {
        filenameText?.text = filename
    }

    override fun showSaveButton() {
        saveButton?.visibility = View.VISIBLE
        cancelButton?.visibility = View.VISIBLE
    }

    override fun hideSaveButton() {
        // Clearing the key listener stops typing, which makes the field read-only along with the
        // hidden buttons.
        editText?.keyListener = null
        saveButton?.visibility = View.GONE
        cancelButton?.visibility = View.GONE
    }

    @OnClick(R.id.saveButton)
    fun saveButton() {
        presenter?.doSave(editText?.text.toString())
    }

    override fun showFileSaved() {
        // The toast names the file by the text set in showFilename.
        dialogBuilder.toast(i18n(R.string.fileSaved, filenameText?.text.toString())).show()
        appContext.navigator.goBack()
    }

    @OnClick(R.id.cancelButton)
    fun cancelButton() {
        appContext.navigator.goBack()
    }

    override fun onRefresh() { presenter?.loadData() }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }
}
