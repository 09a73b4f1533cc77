/*
 * Loads the systemd journal of a cloud server, optionally for one unit, and pages through it for a
 * SystemdJournaldView. loadData fetches the first page in a NitrapiFetchTask, stores the
 * CloudServer and its Journald, and keeps the parsed entries. onLoadMoreClicked relies on all of
 * these being set, because it reuses journald and reads the cursor of the last stored entry. Each
 * page is read as raw text with one JSON entry per line, and the order is reversed while parsing.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver.systemd

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.cloudservers.systemd.Journald
import net.ralnoren.api.services.cloudservers.systemd.Journald.JournalEntry

class SystemdJournaldPresenter(private val appContext: AppContext, serviceId: Int, private val unit: String?) : BaseServicePresenter<SystemdJournaldView>(appContext, serviceId) {

    private var entries: ArrayList<JournalEntry>? = null
    private var server: CloudServer? = null
    private var journald: Journald? = null

    override fun setup() {
        appContext.analyticsService.event("cloudserver_journal")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // If the service is not a CloudServer, this throws a ClassCastException.
        server = service as CloudServer
        NitrapiFetchTask<ArrayList<JournalEntry>>({
            journald = server?.journald
            val data = readJournal(journald!!.getUrl(unit, null, 20, 20))
            parseEntries(data)
        }, { entries ->
            this.entries = entries
            view?.hideLoadingIndicator()
            view?.showEntries(entries)
        }).start(this)
    }

    private fun parseEntries(data: String): ArrayList<JournalEntry> {
        val entries = ArrayList<JournalEntry>()

        // dropLastWhile removes the empty string left after the trailing "\n" that readJournal
        // appends. Lines shorter than 5 characters are skipped.
        data.split("\n".toRegex()).dropLastWhile { it.isEmpty() }.forEach {
            if (it.length >= 5) {
                val json = it.substring(5) // The JSON data starts after the first 5 characters of each line
                val jsonObject = JsonParser().parse(json) as JsonObject
                // Inserting at index 0 reverses the order: response lines A, B, C become the list
                // C, B, A.
                entries.add(0, appContext.nitrapiCache.nitrapi!!.fromJson(jsonObject, JournalEntry::class.java))
            }
        }
        return entries
    }

    fun onLoadMoreClicked() {
        view?.showLoadingIndicator()
        NitrapiFetchTask<ArrayList<JournalEntry>>({
            // The cursor of the last stored entry is where the next page starts. This needs
            // loadData to have finished, otherwise entries and journald are still null.
            val lastId = entries!![entries!!.size - 1].cursor
            val data = readJournal(journald!!.getUrl(unit, lastId, 20, 20))
            parseEntries(data)
        }, { newEntries ->
            newEntries.removeAt(0)
            entries?.addAll(newEntries)

            // The view gets only the new page, not the combined list.
            view?.showEntries(newEntries)
            view?.hideLoadingIndicator()
        }).start(this)
    }

    fun onEntryClicked(entry: JournalEntry) {
        view?.showDetails(entry)
    }

    private fun readJournal(url: String): String {
        try {
            // Lines are joined with "\n" whatever their original line endings were, and an
            // IOException during the read is rethrown as NitrapiHttpException.
            val downloadStream = appContext.nitrapiCache.nitrapi!!.rawGet(url)
            val inputStream = BufferedReader(InputStreamReader(downloadStream))
            val response = StringBuilder()
            inputStream.use {
                var line = inputStream.readLine()
                while (line != null) {
                    response.append(line)
                    response.append("\n")
                    line = inputStream.readLine()
                }
            }
            return response.toString()
        } catch (e: IOException) {
            throw NitrapiHttpException(e)
        }
    }

    override fun destroy() {
    }
}
