/*
 * Shows a cloud server's systemd journal entries as colored bars placed above a separator and a
 * load-more button. The fragment builds a SystemdJournaldPresenter from its arguments, attaches
 * itself as its view, and forwards load-more, entry and refresh actions to it. The presenter
 * answers through showEntries and showDetails. onDestroy detaches and drops the presenter.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import android.graphics.Color
import android.os.Bundle

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.ColoredBarButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.TextFormElement

import java.util.GregorianCalendar

import net.ralnoren.api.services.cloudservers.systemd.Journald

class SystemdJournaldFragment : FormViewFragment(), SystemdJournaldView {

    companion object {
        private var UNIT = "unit"

        fun newInstance(serviceId: Int): SystemdJournaldFragment {
            val fragment = SystemdJournaldFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }

        fun newInstance(serviceId: Int, unit: String): SystemdJournaldFragment {
            val fragment = SystemdJournaldFragment()

            val args = Bundle()
            args.putInt("service_id", serviceId)
            args.putString(SystemdJournaldFragment.UNIT, unit)

            fragment.arguments = args

            return fragment
        }
    }

    private var presenter: SystemdJournaldPresenter? = null

    private lateinit var separator : TextFormElement

    override fun createPresenter() {
        val serviceId = arguments?.getInt("service_id") ?: -1
        // If no unit string was stored in the arguments, the presenter gets the literal
        // undefined_unit.
        val unit = arguments?.getString(UNIT) ?: "undefined_unit"
        presenter = SystemdJournaldPresenter(appContext, serviceId, unit)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        // Kept as the anchor that every entry is inserted in front of, so buildForm must have run
        // before showEntries.
        separator = builder.addText()

        val button = builder.addButton(i18n(R.string.systemdJournalLoadMore))
        button.setCallback {
            presenter?.onLoadMoreClicked()
        }
    }

    override fun showEntries(entries: List<Journald.JournalEntry>) {
        for (entry in entries) {
            val bar = ColoredBarButtonFormElement(listView!!)
            bar.label = entry.message ?: ""
            // Color.parseColor throws if the string returned by Utils.serviceToRGB is not a valid
            // color.
            bar.barColor = Color.parseColor(Utils.serviceToRGB(entry.systemdUnit))
            bar.setCallback {
                presenter?.onEntryClicked(entry)
            }

            // Each entry lands directly above the separator, so batches append in order and the
            // load-more button stays last.
            builder?.addBefore(separator, bar)
        }
        updateDisplay()
    }

    override fun showDetails(entry: Journald.JournalEntry) {
        var title = ""
        if (entry.systemdUnit != null) {
            title = entry.systemdUnit
        }
        var message = ""
        val timestamp = entry.realtimeTimestamp
        if (timestamp != null && timestamp != 0) {
            val calendar = GregorianCalendar()
            // timestamp is in seconds
            calendar.timeInMillis = timestamp.toLong() * 1000
            message = Utils.formatDateTime(calendar) + "\n"
        }
        if (entry.message != null) {
            message += entry.message + "\n"
        }

        // The time and the message each end with a newline and either may be absent; the title is
        // the unit name or empty.
        dialogBuilder.ok(message).setTitle(title).show()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter turns later presenter calls into no-ops after destruction.
        presenter?.detach()
        presenter = null
    }

    override fun getSelectedMenuEntry() = R.id.navCloudserverSystemdJournal

    override fun getTitle() = R.string.navCloudserverSystemdJournal
}
