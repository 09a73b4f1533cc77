/*
 * Callbacks the journal presenter uses to show a page of journal entries or the details of one
 * entry.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.cloudservers.systemd.Journald

/**
 * Systemd journal view.
 */
interface SystemdJournaldView : MvpView {
    fun showDetails(entry: Journald.JournalEntry)
    fun showEntries(entries: List<Journald.JournalEntry>)
}
