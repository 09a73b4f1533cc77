/*
 * Exercises the cloud server tools of service 1003 from the drawer. Each test opens one tool,
 * works it through buttons, list rows and dialogs, and checks both the screen and the server's
 * cloud_server object. open first turns the password flag off so the dashboard shows the server
 * details, signs in, opens the server and then picks the tool. State reads go through cloud(read),
 * which holds the state's lock, and array returns deep copies so later server writes cannot change
 * what a test compares. The view search helpers walk the window's whole tree to find a field by
 * its row label or a view by its exact text.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.service.cloudserver.app.AppDetailFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.app.InstallAppFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.firewall.FirewallRuleAddFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.systemd.SystemdDetailFragment
import com.ralnoren.nitradoservermanager.service.cloudserver.systemd.SystemdJournaldFragment
import com.ralnoren.nitradoservermanager.service.filemanager.FileEditorFragment
import net.ralnoren.api.customer.SSHKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@Config(qualifiers = "h1600dp")
class CloudServerToolsTest : AppTestBase() {
    private fun open(entry: Int, shown: String): MainActivity {
        // With password_available false the dashboard shows the server details straight away,
        // including the host name that open waits for.
        synchronized(server.state()) { cloud().addProperty("password_available", false) }
        val activity = signedIn()
        waitForText(activity, "Cloud Server")
        clickText(activity, "Cloud Server")
        waitForText(activity, "srv1003.example.net")
        menu(activity, entry)
        waitForText(activity, shown)
        return activity
    }

    /**
     * Takes no lock itself. Callers hold the state's lock, as cloud(read) and the open helper do.
     */
    private fun cloud(): JsonObject = service(1003).getAsJsonObject("cloud_server")

    private fun <T> cloud(read: (JsonObject) -> T): T = synchronized(server.state()) { read(cloud()) }

    /**
     * A deep copy taken under the lock, so the returned array keeps the values it had when read.
     */
    private fun array(key: String): JsonArray = cloud { it.getAsJsonArray(key).deepCopy() }

    /**
     * Returns null when no entry's field has that string value.
     */
    private fun find(key: String, field: String, value: String) =
            array(key).map { it.asJsonObject }.firstOrNull { it.get(field).asString == value }

    /**
     * True only while the latest dialog exists and is showing and its message equals the text.
     * With no dialog the result is false.
     */
    private fun dialogSays(text: String) = ShadowDialog.getLatestDialog()?.isShowing == true && dialogMessage() == text

    /** Taps a button or row showing the text, then answers its yes/no question. */
    private fun confirm(activity: Activity, text: String, yes: Boolean = true) {
        clickText(activity, text)
        answerDialog(yes)
    }

    /** The text field of a form row with the given label. */
    private fun field(activity: Activity, label: String): EditText {
        fun find(v: View): EditText? {
            // A match is the label view with exactly this text. The field is then searched in the
            // label's parent, so label and field must sit in the same row.
            if (v is TextView && v.id == R.id.labelText && v.text.toString() == label) return (v.parent as View).findViewById(R.id.editText)
            // Searches depth-first through the children and returns the first match, so an earlier
            // row with the same label wins.
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(activity.window.decorView) ?: throw AssertionError("no field $label")
    }

    private fun textView(activity: Activity, text: String): TextView {
        fun find(v: View): TextView? {
            // Matches the first view in depth-first order whose whole text equals the given text.
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(activity.window.decorView) ?: throw AssertionError("no view shows $text")
    }

    @Test
    fun graphsShowEachResourceTypeForEachTime() {
        val activity = open(R.id.navCloudserverGraphs, "cpu")
        val chart = activity.findViewById<LineChart>(R.id.chart)
        // The default time range gives five points. Picking the fourth range changes the last x
        // value, which shows the chart was reloaded.
        waitFor { chart.data?.entryCount == 5 }
        assertEquals(3600f, chart.data.dataSets[0].entries.last().x)
        assertEquals(listOf("cpu", "ram", "ssd"), activity.findViewById<Spinner>(R.id.graphSpinner).let { s -> (0 until s.adapter.count).map { s.adapter.getItem(it).toString() } })
        val times = activity.findViewById<Spinner>(R.id.timeSpinner)
        assertEquals(4, times.adapter.count)
        times.setSelection(3)
        waitFor { chart.data?.dataSets?.get(0)?.entries?.last()?.x == 7 * 86400f }
        activity.findViewById<Spinner>(R.id.graphSpinner).setSelection(1)
        // The second graph type swaps in its own y values, while the number of points stays at
        // five.
        waitFor { chart.data.dataSets[0].entries.map { it.y } == listOf(40f, 42f, 45f, 44f, 50f) }
    }

    @Test
    fun trafficShowsThisMonthAndTheLastDays() {
        val activity = open(R.id.navCloudserverTrafficStatistics, "Traffic this month")
        // Both the monthly total and the rows for recent days appear, each day shown with its two
        // amounts.
        assertTrue(texts(activity).containsAll(listOf("1 GB / 4 GB", "2026-12-16", "420 MB | 330 MB", "2026-12-15")))
    }

    @Test
    fun bootLogsShowTheConsoleLogs() {
        val activity = open(R.id.navCloudserverBootLogs, "srv1003 login:")
        // The console output fills a single text view, starting from the first kernel line.
        assertTrue(activity.findViewById<TextView>(R.id.textView).text.startsWith("[    0.000000] Linux version"))
    }

    @Test
    fun ptrRecordsListTheIpsAndATapChangesOne() {
        val activity = open(R.id.navCloudserverPtrRecords, "198.51.100.23")
        // Both the IPv4 and the IPv6 address are listed. Tapping the IPv4 one and typing a name
        // sets its ptr on the server, and the list then shows the new name in place of the old
        // one.
        assertTrue(texts(activity).contains("2001:db8::23"))
        clickText(activity, "198.51.100.23")
        typeInDialog("www.example.net")
        waitFor { find("ips", "address", "198.51.100.23")!!.get("ptr").asString == "www.example.net" }
        waitFor { texts(activity).contains("www.example.net") && !texts(activity).contains("srv1003.example.net") }
    }

    @Test
    fun vncLoadsTheServersConsoleAddress() {
        val activity = open(R.id.navCloudserverVncConsole, "")
        val web = activity.findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        // The console page is loaded from the server's own URL, with the service id passed as a
        // query parameter.
        assertEquals(server.url() + "novnc/vnc.html?service=1003", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun firewallTogglesAddsAndRemovesRulesButNotTheFileServers() {
        val activity = open(R.id.navCloudserverFirewallRules, "SSH")
        // Disabling and enabling the firewall each need a confirmation. The enable button is
        // looked for only after a refresh.
        activity.findViewById<Button>(R.id.disableButton).performClick()
        idle()
        answerDialog(true)
        waitFor { cloud { !it.getAsJsonObject("firewall").get("enabled").asBoolean } }
        activity.refresh()
        waitFor { activity.findViewById<Button>(R.id.enableButton).isShown }
        activity.findViewById<Button>(R.id.enableButton).performClick()
        idle()
        answerDialog(true)
        waitFor { cloud { it.getAsJsonObject("firewall").get("enabled").asBoolean } }

        val rules = activity.findViewById<ListView>(R.id.listView)
        // Tapping row 1 opens no dialog, so that rule cannot be removed from the app. Tapping row
        // 0 asks for confirmation and deletes it, which leaves one rule.
        rules.performItemClick(null, 1, 1)
        idle()
        assertFalse(lastDialog().isShowing)
        rules.performItemClick(null, 0, 0)
        idle()
        answerDialog(true)
        waitFor { cloud { it.getAsJsonObject("firewall").getAsJsonArray("rules").size() == 1 } }

        activity.findViewById<Button>(R.id.addButton).performClick()
        // The add form is ready only once the target IP spinner holds its three entries.
        waitFor { activity.currentFragment is FirewallRuleAddFragment && activity.findViewById<Spinner>(R.id.targetIpSpinner)?.adapter?.count == 3 }
        activity.findViewById<Button>(R.id.addButton).performClick()
        idle()
        // Adding with the empty form shows an error dialog, and the rule count stays at one.
        assertTrue(lastDialog().isShowing)
        assertEquals(1, cloud { it.getAsJsonObject("firewall").getAsJsonArray("rules").size() })
        lastDialog().dismiss()
        activity.findViewById<EditText>(R.id.sourceIpText).setText("203.0.113.7")
        activity.findViewById<Spinner>(R.id.targetIpSpinner).setSelection(1)
        activity.findViewById<EditText>(R.id.targetPortText).setText("443")
        activity.findViewById<Spinner>(R.id.protocolSpinner).setSelection(0)
        activity.findViewById<EditText>(R.id.commentText).setText("HTTPS")
        activity.findViewById<Button>(R.id.addButton).performClick()
        waitFor { cloud { it.getAsJsonObject("firewall").getAsJsonArray("rules").size() == 2 } }
        val rule = cloud { it.getAsJsonObject("firewall").getAsJsonArray("rules")[1].asJsonObject }
        assertEquals("203.0.113.7 198.51.100.23 443 tcp HTTPS", listOf("source_ip", "target_ip", "target_port", "protocol", "comment").joinToString(" ") { rule.get(it).asString })
    }

    @Test
    fun firewallAddTappedBeforeTheIpsHaveLoadedAddsNothing() {
        val activity = open(R.id.navCloudserverFirewallRules, "SSH")
        // The stand-in answers no request while its state is held, so the form's IPs are still loading.
        synchronized(server.state()) {
            // The form opens and its add button is pressed while the IP list has not loaded yet.
            activity.findViewById<Button>(R.id.addButton).performClick()
            waitFor { activity.currentFragment is FirewallRuleAddFragment }
            activity.findViewById<EditText>(R.id.targetPortText).setText("443")
            activity.findViewById<Button>(R.id.addButton).performClick()
            idle()
        }
        // After the lock is released the IPs load, and both seeded rules are still the only ones,
        // so the early add stored nothing.
        waitFor { activity.findViewById<Spinner>(R.id.targetIpSpinner)?.adapter?.count == 3 }
        assertEquals(2, cloud { it.getAsJsonObject("firewall").getAsJsonArray("rules").size() })
    }

    @Test
    fun backupsListCreateRestoreAndDelete() {
        val activity = open(R.id.navCloudserverBackups, "Before update")
        val drawer = activity.findViewById<android.support.design.widget.NavigationView>(R.id.navigationView)
        // The drawer keeps the backups entry while this tool is open.
        assertNotNull(drawer.menu.findItem(R.id.navCloudserverBackups))
        clickText(activity, "Create backup")
        waitFor { array("backups").size() == 2 }
        // Restoring sets the server status to restoring. The first delete is declined and changes
        // nothing, and the second one, accepted, removes backup 1.
        clickText(activity, "Before update")
        pickInDialog("Restore backup")
        answerDialog(true)
        waitFor { cloud { it.get("status").asString } == "restoring" }
        clickText(activity, "Before update")
        pickInDialog("Delete backup")
        answerDialog(false)
        clickText(activity, "Before update")
        pickInDialog("Delete backup")
        answerDialog(true)
        waitFor { find("backups", "id", "1") == null }
    }

    @Test
    fun sshKeysListAddEnableDisableAndDelete() {
        val activity = open(R.id.navCloudserverPublicKeys, "test@laptop")
        activity.findViewById<View>(R.id.addButton).performClick()
        idle()
        // The full key text is typed into the add dialog, and the server's key list grows to two.
        typeInDialog("ssh-ed25519 AAAAC3NzaC1lZDI1NTE5AAAAIE5ld0tleUZvclRoZVRlc3Q new@phone")
        waitFor { synchronized(server.state()) { server.state().getAsJsonArray("ssh_keys").size() } == 2 }
        fun key(id: Int) = synchronized(server.state()) { server.state().getAsJsonArray("ssh_keys").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id } }
        // Reads the key objects held by the list adapter, so the checks see the app's own list and
        // not only the server's.
        fun shown(id: Int) = activity.findViewById<ListView>(R.id.listView).adapter?.let { a -> (0 until a.count).map { a.getItem(it) as SSHKey }.firstOrNull { it.id == id } }
        waitForText(activity, "new@phone")
        clickText(activity, "test@laptop")
        pickInDialog("Disable")
        // Both the server flag and the key shown in the list must change before the wait ends.
        waitFor { !key(1)!!.get("enabled").asBoolean && shown(1)?.isEnabled == false }
        clickText(activity, "test@laptop")
        pickInDialog("Enable")
        waitFor { key(1)!!.get("enabled").asBoolean && shown(1)?.isEnabled == true }
        clickText(activity, "test@laptop")
        pickInDialog("Delete")
        answerDialog(true)
        waitFor { key(1) == null }
    }

    @Test
    fun sshKeysWithoutTheScopeAreNotListed() {
        synchronized(server.state()) { server.state().getAsJsonArray("scopes").remove(com.google.gson.JsonPrimitive("ssh_keys")) }
        val activity = open(R.id.navCloudserverPublicKeys, "")
        waitFor { dialogSays(activity.getString(R.string.cloudserverPublicKeyScopeMissing)) }
        assertFalse(texts(activity).contains("test@laptop"))
    }

    @Test
    fun installRefusesAnAppAboveTheServersHardware() {
        val activity = open(R.id.navCloudserverApps, "web")
        clickText(activity, "Install a new app")
        waitForText(activity, "Large database server")
        clickText(activity, "Large database server")
        waitFor { activity.currentFragment is InstallAppFragment && texts(activity).contains("Install app") }
        // The install form shows the app's requirements. Installing on the server with two vCores
        // is refused with a dialog that names both counts, and the app list keeps its single
        // entry.
        assertTrue(texts(activity).contains("CPU: 8 vCores\nRAM: 32768 MB\nSSD: 200 GB"))
        clickText(activity, "Install app")
        assertEquals("Not enough CPU: the server has 2, the app needs 8.", dialogMessage())
        assertEquals(1, array("apps").size())
    }

    @Test
    fun appsInstallControlConfigureAndOpenTheirFiles() {
        val activity = open(R.id.navCloudserverApps, "web")
        clickText(activity, "Install a new app")
        waitForText(activity, "Large database server")
        // An app that is too large for the server is listed in the divider color.
        assertEquals(Utils.getColor(activity, R.color.dividerColor), textView(activity, "Large database server").currentTextColor)
        clickText(activity, "Web server")
        waitFor { activity.currentFragment is InstallAppFragment && texts(activity).contains("Install app") }
        assertTrue(texts(activity).contains("0.0.0.0")) // the IP picker shows the address
        // An invalid name is refused at once with no wait. A taken name is refused only after the
        // server answers, which is why that check waits for the dialog.
        field(activity, "Name").setText("bad name!")
        clickText(activity, "Install app")
        assertEquals(activity.getString(R.string.appsErrorNameInvalid), dialogMessage())
        lastDialog().dismiss()
        field(activity, "Name").setText("web")
        clickText(activity, "Install app")
        waitFor { dialogSays(activity.getString(R.string.appsErrorNameTaken)) }
        lastDialog().dismiss()
        field(activity, "Name").setText("shop")
        // The field labelled http carries the port, which is stored under ports.http.
        field(activity, "http").setText("8080")
        clickText(activity, "Install app")
        waitFor { find("apps", "app_name", "shop") != null }
        assertEquals("8080", find("apps", "app_name", "shop")!!.getAsJsonObject("ports").get("http").asString)

        menu(activity, R.id.navCloudserverApps)
        waitForText(activity, "web")
        clickText(activity, "web")
        waitFor { activity.currentFragment is AppDetailFragment && texts(activity).contains("Save settings") }
        // Stop, restart and update each need a confirmation, and each changes the app's status on
        // the server.
        confirm(activity, "Stop")
        waitFor { find("apps", "app_name", "web")!!.get("status").asString == "stopped" }
        confirm(activity, "Restart")
        waitFor { find("apps", "app_name", "web")!!.get("status").asString == "running" }
        confirm(activity, "Update")
        waitFor { find("apps", "app_name", "web")!!.get("status").asString == "updating" }
        // Saving settings stores both the command line and each named parameter.
        field(activity, "Command line").setText("nginx -c /etc/nginx/nginx.conf")
        field(activity, "worker_processes").setText("4")
        clickText(activity, "Save settings")
        waitFor { find("apps", "app_name", "web")!!.get("cmd").asString == "nginx -c /etc/nginx/nginx.conf" }
        assertEquals("4", find("apps", "app_name", "web")!!.getAsJsonObject("parameters").get("worker_processes").asString)
        clickText(activity, "nginx.conf")
        // The config file and the systemd service file each open in the editor with their content,
        // and back returns to the app's detail screen.
        waitFor { activity.currentFragment is FileEditorFragment && activity.findViewById<EditText>(R.id.editText).text.contains("worker_processes 2;") }
        activity.onBackPressed()
        waitForText(activity, "Open systemd service file")
        clickText(activity, "Open systemd service file")
        waitFor { activity.currentFragment is FileEditorFragment && activity.findViewById<EditText>(R.id.editText).text.contains("ExecStart") }
        activity.onBackPressed()
        waitForText(activity, "Uninstall")
        confirm(activity, "Uninstall")
        waitFor { find("apps", "app_name", "web") == null }
    }

    @Test
    fun systemdUnitsSearchDaemonAndEveryUnitAction() {
        val activity = open(R.id.navCloudserverSystemd, "A high performance web server")
        // The search filters units by text. Clearing it brings back the full list, which the later
        // tap on the web server row relies on.
        activity.findViewById<EditText>(R.id.searchText).setText("cron")
        waitFor { !texts(activity).contains("A high performance web server") && texts(activity).contains("Regular background program processing daemon") }
        activity.findViewById<EditText>(R.id.searchText).setText("")
        clickText(activity, "Reload systemd")
        waitFor { array("journal").last().asJsonObject.get("message").asString == "Reloading." }
        clickText(activity, "Reset all failed units")
        // Resetting the failed units turns the failed backup unit inactive.
        waitFor { find("units", "name", "backup.service")!!.get("active_state").asString == "inactive" }

        waitForText(activity, "A high performance web server")
        clickText(activity, "A high performance web server")
        waitFor { activity.currentFragment is SystemdDetailFragment && texts(activity).contains("Running") }
        // Joins the unit's state as active_state/unit_state, for example active/enabled.
        fun state() = find("units", "name", "nginx.service")!!.let { it.get("active_state").asString + "/" + it.get("unit_state").asString }
        // Each step waits for its button, confirms the action and waits for the expected joined
        // state.
        fun step(button: String, expected: String) {
            waitForText(activity, button)
            confirm(activity, button)
            waitFor { state() == expected }
        }
        step("Restart", "active/enabled")
        step("Reload", "active/enabled")
        step("Stop", "inactive/enabled")
        step("Start", "active/enabled")
        waitForText(activity, "Send signal")
        clickText(activity, "Send signal")
        // SIGKILL leaves the unit failed, and resetting the failed state makes it inactive.
        pickInDialog("SIGKILL (9)")
        waitFor { state() == "failed/enabled" }
        waitForText(activity, "Reset failed state")
        clickText(activity, "Reset failed state")
        waitFor { state() == "inactive/enabled" }
        step("Disable", "inactive/disabled")
        step("Enable", "inactive/enabled")
        step("Mask", "inactive/masked")
        // Unmask returns the unit to disabled rather than enabled, and the journal's last message
        // starts with unmask.
        step("Unmask", "inactive/disabled")
        assertTrue(array("journal").last().asJsonObject.get("message").asString.startsWith("unmask"))

        waitForText(activity, "Open journal")
        clickText(activity, "Open journal")
        // The journal opened from this unit shows the kill entry and none of cron's entries.
        waitFor { activity.currentFragment is SystemdJournaldFragment && texts(activity).any { it.startsWith("kill with signal 9") } }
        assertFalse(texts(activity).any { it.contains("cron.service") })
    }

    @Test
    fun journalShowsEntriesLoadsMoreAndShowsDetails() {
        val activity = open(R.id.navCloudserverSystemdJournal, "Message 22 of cron.service")
        assertFalse(texts(activity).contains("Message 2 of backup.service"))
        // The first load shows 20 entries, and Load more brings the count to 22.
        assertEquals(20, texts(activity).count { it.startsWith("Message ") })
        clickText(activity, "Load more")
        waitFor { texts(activity).contains("Message 1 of cron.service") }
        assertEquals(22, texts(activity).count { it.startsWith("Message ") })
        clickText(activity, "Message 22 of cron.service")
        // The entry's detail dialog ends with its message followed by a newline.
        assertTrue(dialogMessage().endsWith("Message 22 of cron.service\n"))
    }

    @Test
    fun rescueModeNeedsSshKeysThenActivatesAndDeactivates() {
        // With an empty key list, activating rescue mode shows an error and the status stays
        // running.
        synchronized(server.state()) { server.state().add("ssh_keys", JsonArray()) }
        val activity = open(R.id.navCloudserverRescueMode, "Activate rescue mode")
        clickText(activity, "Activate rescue mode")
        waitFor { dialogSays(activity.getString(R.string.cloudserverErrorNoSSHKeys)) }
        lastDialog().dismiss()
        assertEquals("running", cloud { it.get("status").asString })
        // Adding one enabled key lets activation go on to its confirmation question.
        synchronized(server.state()) { server.state().add("ssh_keys", JsonArray().apply { add(JsonObject().apply { addProperty("id", 5); addProperty("full_public_key", "ssh-ed25519 AAAA x"); addProperty("enabled", true) }) }) }
        clickText(activity, "Activate rescue mode")
        waitFor { dialogSays(activity.getString(R.string.cloudserverRescueActivateQuestion)) }
        answerDialog(true)
        waitFor { cloud { it.get("status").asString } == "rescue" }
        // The app goes back to the dashboard and reloads it.
        waitFor { activity.currentFragment is CloudServerDashboardFragment && texts(activity).contains(activity.getString(R.string.cloudserverStatusRescue)) }
        // Deactivation is reached by opening the tool again from the drawer.
        menu(activity, R.id.navCloudserverRescueMode)
        waitForText(activity, "Deactivate rescue mode")
        confirm(activity, "Deactivate rescue mode")
        waitFor { cloud { it.get("status").asString } == "running" }
    }

    @Test
    fun reinstallNeedsTheMainIpv4Typed() {
        val activity = open(R.id.navCloudserverReinstall, "Debian 12")
        val images = activity.findViewById<Spinner>(R.id.imageSpinner)
        assertEquals(listOf("Debian 12", "Ubuntu 24.04"), (0 until images.adapter.count).map { images.adapter.getItem(it).toString() })
        images.setSelection(1)
        idle()
        activity.findViewById<Button>(R.id.reinstallButton).performClick()
        idle()
        answerDialog(true)
        // The reinstall goes ahead only if the main IPv4 is typed. A mismatch ends with a message
        // and nothing changes, while the match starts reinstalling with the image picked in the
        // spinner.
        typeInDialog("198.51.100.24")
        assertEquals("The address did not match 198.51.100.23. Nothing was reinstalled.", dialogMessage())
        activity.findViewById<Button>(R.id.reinstallButton).performClick()
        idle()
        answerDialog(true)
        typeInDialog("198.51.100.23")
        waitFor { cloud { it.get("status").asString } == "reinstalling" }
        assertEquals("Ubuntu 24.04", cloud { it.getAsJsonObject("image").get("name").asString })
    }
}
