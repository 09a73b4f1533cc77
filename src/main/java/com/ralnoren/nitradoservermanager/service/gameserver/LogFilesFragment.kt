/*
 * Fragment listing a game server's log files. It creates its presenter for the service id taken
 * from its arguments, using -1 when none is set. On attach it disables refresh in the main
 * activity. The list arrives through showLogfiles, taps go back to the presenter, and goToFile
 * opens the chosen file in the file editor.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.widget.ArrayAdapter
import android.widget.ListView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.service.filemanager.FileEditorFragment
import kotlin.jvm.JvmField

class LogFilesFragment : BaseFragment(R.layout.fragment_logfiles), LogFilesView {

    companion object {
        fun newInstance(serviceId: Int): LogFilesFragment {
            val fragment = LogFilesFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    private var presenter: LogFilesPresenter? = null

    @BindView(R.id.serviceTypeList)
    @JvmField
    var serviceTypeList: ListView? = null

    override fun createPresenter() {
        presenter = LogFilesPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
        mainActivity?.setRefreshEnabled(false)
    }

    override fun showLogfiles(logfiles: ArrayList<Logfile>) {
        // ArrayAdapter shows each entry through toString, which is the Logfile's name.
        serviceTypeList?.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, logfiles)

        // Position i indexes the list passed to this call, so the listener is replaced every time
        // a new list is shown.
        serviceTypeList?.setOnItemClickListener { _, _, i, _ ->
            presenter?.onLogFileClicked(logfiles[i])
        }
    }

    override fun goToFile(serviceId: Int, logfile: Logfile) {
        mainActivity?.switchMainFragment(FileEditorFragment.newInstance(serviceId, logfile.file, true), true)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached and cleared, so later calls through presenter?. do nothing.
        presenter?.detach()
        presenter = null
    }

    /**
     * name is what the list shows; file is the path handed to the editor.
     */
    class Logfile(var name: String, var file: String) {

        override fun toString(): String {
            return name
        }
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navLogFiles
    }

    override fun getTitle(): Int {
        return R.string.navLogFiles
    }
}
