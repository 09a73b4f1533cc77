/*
 * Opens each kind of service dashboard from the service list, checks the values it shows and
 * presses its action buttons. Each effect is then confirmed in the server state: a log entry, a
 * changed status, a changed date or a removed service. open signs in, taps the service by its type
 * name and waits for a text that marks the dashboard as loaded. press clicks a button and accepts
 * the confirmation that follows. The last test shows that a service the app cannot manage and a
 * preordered one only raise a toast and stay on the list.
 */
package com.ralnoren.nitradoservermanager.service

import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.TextView
import com.google.gson.JsonObject
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.order.ExtendFragment
import com.ralnoren.nitradoservermanager.service.gameserver.ServerSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** A tall screen, so the service list shows every service. */
@Config(qualifiers = "h1600dp")
class DashboardTest : AppTestBase() {
    private fun open(typeHuman: String, shown: String): MainActivity {
        val activity = signedIn()
        waitForText(activity, typeHuman)
        clickText(activity, typeHuman)
        waitForText(activity, shown)
        return activity
    }

    /**
     * The click raises a confirmation dialog, which is answered yes after idle().
     */
    private fun press(activity: MainActivity, button: Int) {
        activity.findViewById<Button>(button).performClick()
        idle()
        answerDialog(true)
    }

    /**
     * Reads the service's type-specific object, such as gameserver or cloud_server.
     */
    private fun detail(id: Int, type: String): JsonObject = synchronized(server.state()) { service(id).getAsJsonObject(type) }

    /**
     * True once any log message of the service starts with the prefix, so anything the server
     * appends to a message does not matter.
     */
    private fun logged(id: Int, message: String) = synchronized(server.state()) {
        service(id).getAsJsonArray("logs").any { it.asJsonObject.get("message").asString.startsWith(message) }
    }

    private fun assertShown(activity: MainActivity, vararg shown: String) {
        // Narrow no-break spaces, which formatted times can contain, become plain spaces so the
        // expected strings can use ordinary ones. The failure message names the missing text and
        // lists every shown text.
        val texts = texts(activity).map { it.replace('\u202f', ' ') }
        for (text in shown) assertTrue("$text in $texts", texts.contains(text))
    }

    @Test
    fun gameserverDashboardShowsTheServerAndItsButtonsReachTheServer() {
        val activity = open("Gameserver 10 Slots", "Test Island")
        assertShown(activity, "Started", "203.0.113.10", "10000", "ARK: Survival Evolved", "1/10", "Jan 15, 2027, 12:00 PM")
        press(activity, R.id.restartButton)
        waitFor { logged(1001, "Restart") }
        press(activity, R.id.stopButton)
        waitFor { detail(1001, "gameserver").get("status").asString == "stopped" }
        // The stop is first confirmed in the server state. The dashboard shows Stopped after a
        // refresh.
        activity.refresh()
        waitForText(activity, "Stopped")
        press(activity, R.id.startButton)
        waitFor { detail(1001, "gameserver").get("status").asString == "started" }
        clickText(activity, "Server settings")
        assertTrue(activity.currentFragment is ServerSettingsFragment)
    }

    @Test
    fun cloudServerDashboardShowsPasswordThenServerAndItsActions() {
        val activity = open("Cloud Server", "Initial root password")
        // The root password is revealed only after a confirmation. Acknowledging it switches the
        // dashboard to the server details.
        clickText(activity, "Initial root password")
        answerDialog(true)
        waitForText(activity, "Xq7-stand-in-root")
        clickText(activity, "I have saved the password")
        waitForText(activity, "srv1003.example.net")
        assertShown(activity, "Running", "Debian 12", "4096 MB", "2", "50 GB", "Jan 15, 2027, 12:00 PM")

        press(activity, R.id.restartButton)
        waitFor { logged(1003, "Reboot") }
        press(activity, R.id.resetButton)
        waitFor { logged(1003, "Hard reset") }
        press(activity, R.id.stopButton)
        waitFor { detail(1003, "cloud_server").get("status").asString == "stopped" }
        activity.refresh()
        waitForText(activity, "Stopped")
        press(activity, R.id.startButton)
        waitFor { detail(1003, "cloud_server").get("status").asString == "running" }

        // Support access works as a toggle. Granting it adds support_authorization, and asking
        // again shows until when access lasts and, once confirmed, removes the entry.
        clickText(activity, "Support access")
        waitFor { dialogMessage() == "Allow support to access this server?" }
        answerDialog(true)
        waitFor { detail(1003, "cloud_server").has("support_authorization") }
        clickText(activity, "Support access")
        waitFor { dialogMessage().startsWith("Support may access this server until") }
        answerDialog(true)
        waitFor { !detail(1003, "cloud_server").has("support_authorization") }

        // Marking the server as dynamic and refreshing makes Cancel service appear.
        synchronized(server.state()) { detail(1003, "cloud_server").addProperty("dynamic", true) }
        activity.refresh()
        waitForText(activity, "Cancel service")
        clickText(activity, "Cancel service")
        answerDialog(true)
        waitFor { activity.currentFragment is ServiceListFragment }
        // Cancelling sets the delete date equal to the suspend date.
        assertEquals(service(1003).get("suspend_date"), service(1003).get("delete_date"))
    }

    /**
     * The server details are shown even while the root password is still waiting to be
     * acknowledged.
     */
    @Test
    fun cloudServerDashboardShowsTheServerWhileThePasswordIsAvailable() {
        val activity = open("Cloud Server", "Initial root password")
        assertShown(activity, "Running", "Debian 12", "4096 MB", "50 GB", "Jan 15, 2027, 12:00 PM", "Support access")
    }

    @Test
    fun voiceserverDashboardShowsTheServerAndRestartsAndStopsIt() {
        val activity = open("Voiceserver 10 Slots", "203.0.113.20:9987")
        assertShown(activity, "Teamspeak3", "10", "Jan 15, 2027, 12:00 PM")
        press(activity, R.id.restartButton)
        waitFor { logged(1004, "Restart") }
        press(activity, R.id.stopButton)
        waitFor { !detail(1004, "voiceserver").get("started").asBoolean }
    }

    @Test
    fun webspaceDashboardShowsQuotasAndDomains() {
        val activity = open("Webspace 5 GB", "5120 MB")
        assertShown(activity, "example.org", "2", "10", "3", "Jan 15, 2027, 12:00 PM")
    }

    /**
     * A suspended server offers reactivation through the extend screen, which names its game.
     * Deleting it removes service 1007 from the server, and after a refresh the other gameserver
     * is still listed.
     */
    @Test
    fun suspendedDashboardReactivatesAndDeletes() {
        val activity = open("Gameserver 4 Slots", "Suspended")
        assertShown(activity, "203.0.113.12:10100")
        clickText(activity, "Reactivate")
        waitFor { activity.currentFragment is ExtendFragment && texts(activity).contains("Farming Simulator 17") }
        activity.onBackPressed()
        idle()
        waitForText(activity, "Delete service")
        clickText(activity, "Delete service")
        answerDialog(true)
        waitFor { activity.currentFragment is ServiceListFragment }
        assertTrue(synchronized(server.state()) { server.state().getAsJsonArray("services").none { it.asJsonObject.get("id").asInt == 1007 } })
        activity.refresh()
        waitFor { !texts(activity).contains("Gameserver 4 Slots") && texts(activity).contains("Gameserver 10 Slots") }
    }

    @Test
    fun unsupportedAndPreorderedServicesOnlyToast() {
        val activity = signedIn()
        waitForText(activity, "Storage 100 GB")
        clickText(activity, "Storage 100 GB")
        // Neither tap opens a dashboard; each only raises its own toast.
        assertEquals("This service cannot be managed in the app.", ShadowToast.getTextOfLatestToast())
        clickText(activity, "Voiceserver 20 Slots")
        assertEquals("This service is preordered and not ready yet.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.currentFragment is ServiceListFragment)
        assertFalse(texts(activity).contains("Dashboard"))
    }
}
