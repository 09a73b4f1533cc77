/*
 * Shows a cloud server's boot log text in a scrollable text view, driven by BootLogsPresenter
 * through the BootLogsView callback. The presenter is built from the service id argument and is
 * detached and dropped in onDestroy. Refreshing asks it to reload, and a scroll listener added in
 * onResume is removed in onPause.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView
import butterknife.BindView
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import kotlin.jvm.JvmField

class BootLogsFragment : BaseFragment(R.layout.fragment_bootlog), BootLogsView {
    @BindView(R.id.textView)
    @JvmField
    var textView: TextView? = null

    @BindView(R.id.scrollView)
    @JvmField
    var scrollView: ScrollView? = null

    private var presenter: BootLogsPresenter? = null
    /**
     * Holds the listener returned in onResume so onPause removes that same one.
     */
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null
    override fun createPresenter() {
        // A missing service id argument becomes -1.
        presenter = BootLogsPresenter(appContext, argServiceId() ?: -1)
    }

    override fun attachPresenter() {
        presenter?.attach(this)
    }

    override fun showLogs(lines: String) {
        // Replaces the whole text with the given log each time rather than appending.
        textView?.text = lines
    }

    override fun onResume() {
        super.onResume()
        // Tracks the scroll view's position, not the text view's.
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, scrollView)
    }

    override fun onPause() {
        super.onPause()
        Utils.removeTreeObserverListeners(scrollView, onScrollChangedListener)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        // Dropping the reference makes later onRefresh calls do nothing.
        presenter = null
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navCloudserverBootLogs
    }

    override fun getTitle(): Int {
        return R.string.navCloudserverBootLogs
    }

    companion object {
        fun newInstance(serviceId: Int): BootLogsFragment {
            val fragment = BootLogsFragment()
            fragment.setArguments(ArgumentBuilder.serviceArgument(serviceId))
            return fragment
        }
    }
}
