/*
 * Shows a game server's config files as a plain text list and opens a tapped one in the file
 * editor. It builds a ConfigFilesPresenter from the service id in its arguments and attaches
 * itself. The presenter then calls showConfigFiles with the found files. A tapped row goes back to
 * the presenter, which calls goToFile to switch to the editor, and onDestroy detaches the
 * presenter and drops it.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.service.filemanager.FileEditorFragment
import java.util.ArrayList
import kotlin.jvm.JvmField

class ConfigFilesFragment : BaseFragment(R.layout.fragment_logfiles), ConfigFilesView
{
    @BindView(R.id.serviceTypeList)
    @JvmField
    var serviceTypeList: ListView? = null

    private var presenter: ConfigFilesPresenter? = null


    override fun createPresenter()
    {
        // If there is no service id argument, the presenter gets -1.
        presenter = ConfigFilesPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter()
    {
        if (presenter != null)
        {
            presenter!!.attach(this)
        }
        if (activity != null)
        {
            // Refresh is switched off for this screen as soon as the presenter is attached.
            activity!!.setRefreshEnabled(false)
        }
    }

    override fun showConfigFiles(configfiles: ArrayList<LogFilesFragment.Logfile>)
    {
        if (serviceTypeList != null)
        {
            // simple_list_item_1 shows each entry's toString(), so the Logfile's text decides what
            // a row reads.
            serviceTypeList!!.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, configfiles)
        }

        if (serviceTypeList != null)
        {
            // The listener reads the same list handed to the adapter, so a row's position indexes
            // the right entry.
            serviceTypeList!!.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view, position, id ->
                if (presenter != null)
                {
                    presenter!!.onConfigFileClicked(configfiles[position])
                }
            })
        }
    }

    override fun goToFile(serviceId: Int, configfile: LogFilesFragment.Logfile)
    {
        if (activity != null)
        {
            // The editor is given the entry's full path, not the short name shown in the list.
            activity!!.switchMainFragment(FileEditorFragment.newInstance(serviceId, configfile.file), true)
        }
    }

    override fun onRefresh()
    {
        if (presenter != null)
        {
            presenter!!.loadData()
        }
    }

    override fun onDestroy()
    {
        super.onDestroy()

        if (presenter != null)
        {
            presenter!!.detach()
        }
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int
    {
        return R.id.navConfigFiles
    }

    override fun getTitle(): Int
    {
        return R.string.navConfigFiles
    }


    companion object
    {

        // The service id is passed through fragment arguments so that it is still there when the
        // fragment is recreated.
        fun newInstance(serviceId: Int): ConfigFilesFragment
        {
            val fragment = ConfigFilesFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }
}
