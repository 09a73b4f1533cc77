/*
 * Checks the navigation drawer entries for each service type and its roles, and the event log
 * reached through the drawer. entries walks the drawer menu depth-first, adding each item and then
 * its submenu's items. This lets a whole menu be compared with one list: Services, then the
 * service's own entries, then the fixed footer. Opening a service adds its entries, and going back
 * to Services must remove them again.
 */
package com.ralnoren.nitradoservermanager.service

import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.widget.TextView
import com.google.gson.JsonPrimitive
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.service.eventlog.EventLogFragment
import com.ralnoren.nitradoservermanager.service.gameserver.GameserverDashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h1600dp")
class DrawerMenuTest : AppTestBase() {
    /**
     * These entries follow any service entries in every expected menu.
     */
    private val footer = listOf("Order", "Add credit", "Account overview", "Settings", "Log out")

    /** The drawer's entries in order, a submenu's entries after its title. */
    private fun entries(activity: MainActivity): List<String> {
        val out = ArrayList<String>()
        // Recursion puts a submenu's entries right after its title, keeping drawer order.
        fun walk(menu: android.view.Menu) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                out.add(item.title.toString())
                item.subMenu?.let { walk(it) }
            }
        }
        walk(activity.findViewById<NavigationView>(R.id.navigationView).menu)
        return out
    }

    private fun openAndCheckMenu(activity: MainActivity, typeHuman: String, expected: List<String>) {
        waitForText(activity, typeHuman)
        clickText(activity, typeHuman)
        // The whole menu is compared at once. Going back to Services must restore the plain menu
        // before the next service is opened.
        waitFor { entries(activity) == listOf("Services") + expected + footer }
        menu(activity, R.id.navServices)
        waitFor { activity.currentFragment is ServiceListFragment && entries(activity) == listOf("Services") + footer }
    }

    @Test
    fun eachServiceGetsTheEntriesOfItsTypeAndRoles() {
        // Without the logs-read role the voice server's menu has no Event log, while the webspace,
        // which keeps its roles, still has one.
        synchronized(server.state()) { service(1004).getAsJsonArray("roles").remove(JsonPrimitive("ROLE_WEBINTERFACE_LOGS_READ")) }
        val activity = signedIn()
        waitFor { entries(activity) == listOf("Services") + footer }
        openAndCheckMenu(activity, "Gameserver 10 Slots", listOf("Dashboard", "Graphs", "Event log", "Log files", "Server settings",
                "Config files", "Games", "Tools", "Live console", "File manager", "Players", "Extend", "Upgrade"))
        openAndCheckMenu(activity, "Cloud Server", listOf("Dashboard", "Extend", "Upgrade"))
        openAndCheckMenu(activity, "Webspace 5 GB", listOf("Dashboard", "Event log", "Extend", "Upgrade"))
        openAndCheckMenu(activity, "Voiceserver 10 Slots", listOf("Dashboard", "Extend", "Upgrade"))
        // A suspended gameserver gets only Dashboard and Reactivate in place of its usual tools.
        openAndCheckMenu(activity, "Gameserver 4 Slots", listOf("Dashboard", "Reactivate"))
    }

    @Test
    fun eventLogListsNewestFirstAndDashboardAndServicesGoBack() {
        val activity = signedIn()
        waitForText(activity, "Gameserver 10 Slots")
        clickText(activity, "Gameserver 10 Slots")
        waitForText(activity, "Test Island")
        activity.findViewById<TextView>(R.id.restartButton).performClick()
        idle()
        answerDialog(true)
        // The restart adds a second log entry next to the seeded start entry.
        waitFor { synchronized(server.state()) { service(1001).getAsJsonArray("logs").size() == 2 } }

        menu(activity, R.id.navEventLogs)
        waitFor { activity.currentFragment is EventLogFragment && texts(activity).contains("Server started") }
        // Only the two messages are kept from all texts, in screen order, so the newest, the
        // restart, must come first.
        val rows = texts(activity).filter { it == "Restart" || it == "Server started" }
        assertEquals(listOf("Restart", "Server started"), rows)
        clickText(activity, "Server started")
        val message = (lastDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The detail dialog shows the message, then date, category, user and IP address on
        // separate lines. Only the date is left open.
        assertTrue(message, message.startsWith("Server started\nDate: ") && message.endsWith("\nCategory: gameserver\nUser: testuser\nIP address: 127.0.0.1"))

        // Drawer entries switch the fragment without any wait.
        menu(activity, R.id.navDashboard)
        assertTrue(activity.currentFragment is GameserverDashboardFragment)
        menu(activity, R.id.navServices)
        assertTrue(activity.currentFragment is ServiceListFragment)
    }
}
