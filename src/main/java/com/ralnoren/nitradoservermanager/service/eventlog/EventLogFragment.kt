/*
 * Lists a service's event log and opens a detail dialog for a tapped entry. The fragment creates
 * an EventLogPresenter from its service id argument and attaches itself as the presenter's view.
 * The presenter then calls showLogs once the logs arrive, and a refresh asks it to load them
 * again. A scroll listener added in onResume allows refresh only while the list is at the top, and
 * onPause removes it. The presenter is detached and dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.service.eventlog

import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ListView

import butterknife.BindView

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment

import net.ralnoren.api.services.Logs

class EventLogFragment : BaseFragment(R.layout.fragment_listview), EventLogView {

    @BindView(R.id.listView) @JvmField var listView: ListView? = null

    companion object {
        fun newInstance(serviceId: Int): EventLogFragment {
            val fragment = EventLogFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    private var presenter: EventLogPresenter? = null
    private var onScrollChangedListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun getSelectedMenuEntry(): Int = R.id.navEventLogs
    override fun getTitle(): Int = R.string.navEventLogs

    /**
     * A missing service id argument becomes -1 rather than null.
     */
    override fun createPresenter() { presenter = EventLogPresenter(appContext, argServiceId() ?: -1) }
    override fun attachPresenter() { presenter?.attach(this) }

    override fun showLogs(logs: Logs) {
        // Each call swaps in a new adapter and click listener, so taps always read from the logs
        // passed most recently.
        listView?.adapter = EventLogAdapter(context, logs.logs)
        listView?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            val entry = logs.logs!![position]
            // The dialog text is the message, then date, category and user lines. The IP line
            // appears only when the IP is non-null, and the admin line only when isAdmin is
            // exactly true, so null counts as not admin.
            val sb = StringBuilder()
            sb.append(entry.message)
            sb.append("\n").append(i18n(R.string.eventDate)).append(": ").append(Utils.formatDateTime(entry.createdAt))
            sb.append("\n").append(i18n(R.string.eventCategory)).append(": ").append(entry.category)
            sb.append("\n").append(i18n(R.string.eventUser)).append(": ").append(entry.user)
            if(entry.ip != null) {
                sb.append("\n").append(i18n(R.string.eventIP)).append(": ").append(entry.ip)
            }
            if(entry.isAdmin == true) sb.append("\n").append(i18n(R.string.eventAdmin))
            dialogBuilder.ok(sb.toString()).setTitle(i18n(R.string.navEventLogs)).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The returned listener is kept so that onPause can remove the same instance.
        onScrollChangedListener = Utils.enableRefreshOnlyWhenAtTop(activity, listView)
    }

    override fun onPause() {
        super.onPause()
        // Removing the listener on every pause stops a new one from piling up on each resume.
        Utils.removeTreeObserverListeners(listView, onScrollChangedListener)
    }
    override fun onRefresh() { presenter?.loadData() }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

}
