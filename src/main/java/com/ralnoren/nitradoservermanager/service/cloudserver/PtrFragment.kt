/*
 * Lists a cloud server's IPs and lets the user edit each one's PTR record through a text dialog. A
 * tap goes to PtrPresenter.onIpClicked, which may answer with showChangePtrDialog. The entered
 * text goes to doChangePtr, and showPtrChanged shows a toast and refreshes. The presenter lives
 * from createPresenter to onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ListView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import kotlin.jvm.JvmField
import net.ralnoren.api.services.cloudservers.CloudServer.Ip

class PtrFragment : BaseFragment(R.layout.fragment_list), PtrView {

    private var presenter: PtrPresenter? = null

    /**
     * Returned by enableRefreshOnlyWhenAtTop in onResume and passed to removeTreeObserverListeners
     * in onPause, so each resume's listener is removed on the matching pause.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    @BindView(R.id.listView)
    @JvmField
    var listView: ListView? = null

    override fun getSelectedMenuEntry(): Int = R.id.navCloudserverPtrRecords

    override fun getTitle(): Int = R.string.navCloudserverPtrRecords

    override fun createPresenter() {
        presenter = PtrPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showIps(ips: Array<Ip>) {
        listView?.adapter = PtrAdapter(context, ips)
        // The click lambda captures the same ips array as the adapter, so position points to the
        // item that was shown. Each call replaces both the adapter and the listener.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, _ ->
            presenter?.onIpClicked(ips[position])
        }
    }

    override fun showChangePtrDialog(ip: Ip) {
        dialogBuilder.yesNoText(i18n(R.string.cloudserverPtrTitle))
                .setCallback { text ->
                    presenter?.doChangePtr(ip, text)
                }
                .show()
    }

    override fun showPtrChanged() {
        dialogBuilder.toast(i18n(R.string.cloudserverPtrChanged)).show()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun onResume() {
        super.onResume()
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, listView)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(listView, onScrollChangedListener)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    companion object {
        fun newInstance(serviceId: Int): PtrFragment {
            val fragment = PtrFragment()

            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)

            return fragment
        }
    }
}
