/*
 * Runs the Minecraft tools of service 1002 through the app's screens and checks each change in the
 * test server's JSON state. Before each test, the server is marked as started with a query of two
 * online players, so the dashboard shows Block Land and the player tools have names to list.
 * openTool signs in, opens the dashboard and then a tool from the navigation drawer. minecraft and
 * names read back the saved settings and the player files, each under the server state lock.
 */
package com.ralnoren.nitradoservermanager.service.gameserver.minecraft

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.service.gameserver.GameserverDashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MinecraftToolsTest : AppTestBase() {
    @Before
    fun serverIsRunning() = synchronized(server.state()) {
        // The online list in the tests below comes from this query: Steve, then Alex.
        val gameserver = service(1002).getAsJsonObject("gameserver")
        gameserver.addProperty("status", "started")
        gameserver.add("query", JsonParser.parseString("""{"server_name":"Block Land","player_current":2,
            "players":[{"name":"Steve","time":60},{"name":"Alex","time":30}]}"""))
    }

    private fun openTool(navId: Int): MainActivity {
        val activity = signedIn()
        waitForText(activity, "203.0.113.11:25565")
        clickText(activity, "203.0.113.11:25565")
        // The wait on the server name makes sure the started query above has loaded before the
        // drawer is used.
        waitFor { activity.currentFragment is GameserverDashboardFragment && texts(activity).contains("Block Land") }
        val navigation = activity.findViewById<NavigationView>(R.id.navigationView)
        waitFor { navigation.menu.findItem(navId) != null }
        menu(activity, navId)
        return activity
    }

    private fun minecraft(key: String): JsonObject = synchronized(server.state()) { service(1002).getAsJsonObject("minecraft").getAsJsonObject(key) }
    private fun names(file: String) = synchronized(server.state()) {
        // The player files hold JSON arrays as text in content; each is parsed and reduced to the
        // name of each entry.
        JsonParser.parseString(service(1002).getAsJsonObject("files").getAsJsonObject("/games/gs1002/ftproot/mcr/$file").get("content").asString)
                .asJsonArray.map { it.asJsonObject.get("name").asString }
    }

    @Test
    fun playersAreListedFromTheServerFilesAndChangedByCommands() {
        val activity = openTool(R.id.navPlayers)
        val players = activity.currentFragment as MinecraftPlayerFragment
        // Gives an empty list while the list or its adapter is missing, so waits can begin before
        // the screen has loaded.
        fun items(list: ListView?) = (0 until (list?.adapter?.count ?: 0)).map { list!!.adapter.getItem(it).toString() }
        fun tap(list: ListView, name: String) {
            // The position comes from the adapter's items; a name that is not listed gives -1.
            list.performItemClick(null, items(list).indexOf(name), 0)
            idle()
        }
        /** Runs a user action that sends a command, and waits until the lists are loaded again. */
        fun command(action: () -> Unit) {
            val before = players.banlistList!!.adapter
            action()
            // Comparing by identity detects the reload even when the new lists hold the same
            // names.
            waitFor { players.banlistList!!.adapter !== before }
        }
        // banlistList loads last of the four in this check, so waiting on it and then reading the
        // others right away assumes one reload fills all lists.
        waitFor { items(players.banlistList) == listOf("Griefer") }
        assertEquals(listOf("Steve", "Alex"), items(players.onlinePlayerList))
        assertEquals(listOf("Steve"), items(players.operatorsList))
        assertEquals(listOf("Alex"), items(players.whitelistList))

        // Making Alex an operator goes through an action choice and a confirmation; kick and ban
        // instead take a typed reason.
        command { tap(players.onlinePlayerList!!, "Alex"); pickInDialog(activity.getString(R.string.playersActionOp)); answerDialog(true) }
        assertEquals(listOf("Steve", "Alex"), items(players.operatorsList))
        command { tap(players.onlinePlayerList!!, "Alex"); pickInDialog(activity.getString(R.string.playersActionKick)); typeInDialog("spamming") }
        // The kick goes out as a console command, with the reason appended after the name.
        assertTrue(synchronized(server.state()) { service(1002).getAsJsonArray("console").any { it.asString == "> kick Alex spamming" } })
        command { tap(players.onlinePlayerList!!, "Steve"); pickInDialog(activity.getString(R.string.playersActionBan)); typeInDialog("griefing") }
        assertEquals(listOf("Griefer", "Steve"), items(players.banlistList))
        // Tapping a name on the operator, whitelist or ban list asks only for confirmation and
        // removes that name.
        command { tap(players.operatorsList!!, "Steve"); answerDialog(true) }
        command { tap(players.whitelistList!!, "Alex"); answerDialog(true) }
        command { tap(players.banlistList!!, "Griefer"); answerDialog(true) }
        // Worked through: ops went from Steve and Alex to Alex, the whitelist lost Alex, and the
        // ban list went from Griefer and Steve to Steve.
        assertEquals(listOf(listOf("Alex"), listOf(), listOf("Steve")), listOf(names("ops.json"), names("whitelist.json"), names("banned-players.json")))

        // With tab 2 selected, addButton adds to the whitelist; in the next test, tab 1 targets
        // the operators.
        players.tabHost!!.currentTab = 2
        command { players.addButton!!.performClick(); typeInDialog("Steve") }
        assertEquals(listOf("Steve"), items(players.whitelistList))
    }

    @Test
    fun addingAnUnknownPlayerIsRefused() {
        val activity = openTool(R.id.navPlayers)
        val players = activity.currentFragment as MinecraftPlayerFragment
        // Waits for the operator list to load before switching tabs.
        waitFor { players.operatorsList?.adapter?.count == 1 }
        players.tabHost!!.currentTab = 1
        players.addButton!!.performClick()
        typeInDialog("Nobody")
        waitFor { dialogTexts().contains(activity.getString(R.string.playersUsernameNotFound, "Nobody")) }
        // The refused name leaves ops.json at its single entry.
        assertEquals(listOf("Steve"), names("ops.json"))
    }

    @Test
    fun overviewMapIsSavedRenderedAndShown() {
        val activity = openTool(R.id.navOverviewmap)
        val map = activity.currentFragment as OverviewMapFragment
        waitFor { map.ipsText!!.text.toString() == "198.51.100.7" }
        assertTrue(map.enabledBox!!.isChecked && map.renderButton!!.isEnabled)
        map.signsBox!!.isChecked = true
        // Each line of ipsText is saved as one entry, so two lines give an ipsonly array of size
        // 2.
        map.ipsText!!.text = "198.51.100.7\n198.51.100.8"
        map.saveButton!!.performClick()
        waitFor { minecraft("overviewmap").get("signs").asBoolean && minecraft("overviewmap").getAsJsonArray("ipsonly").size() == 2 }

        val dialogs = ShadowDialog.getShownDialogs().size
        map.renderButton!!.performClick()
        // The render button only opens a confirmation dialog; nothing is sent until it is
        // answered.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        answerDialog(true)
        waitFor { synchronized(server.state()) { service(1002).getAsJsonObject("gameserver").get("status").asString == "overviewmap_render" } }

        activity.findViewById<View>(R.id.showButton).performClick()
        idle()
        val show = activity.currentFragment as OverviewMapShowFragment
        // The map page is loaded from the server's address on its own port.
        waitFor { shadowOf(show.webView!!).lastLoadedUrl == "http://203.0.113.11:8123/" }
    }

    @Test
    fun worldBackupsAreCreatedRestoredAndDeleted() {
        val activity = openTool(R.id.navWorldManager)
        val worlds = (activity.currentFragment as WorldManagerFragment).worldList!!
        waitFor { worlds.childCount == 4 } // the worlds header, "world", the backups header, one backup
        fun tap(position: Int) {
            // Positions count the header rows: 1 is the world and 3 is the first backup.
            worlds.performItemClick(worlds.getChildAt(position), position, 0)
            idle()
        }
        fun backups() = synchronized(server.state()) {
            service(1002).getAsJsonObject("minecraft").getAsJsonArray("world_backups").map { it.asJsonObject.get("timestamp").asLong }
        }
        // Tapping the world and confirming creates a backup, so the list grows from one to two.
        tap(1)
        answerDialog(true)
        waitFor { backups().size == 2 }
        tap(3)
        // A restore is sent with no further confirmation and shows as the server status
        // backup_restore.
        pickInDialog(activity.getString(R.string.worldActionRestore))
        waitFor { synchronized(server.state()) { service(1002).getAsJsonObject("gameserver").get("status").asString == "backup_restore" } }
        tap(3)
        pickInDialog(activity.getString(R.string.worldActionDelete))
        answerDialog(true)
        // The delete targets the backup at position 3, found by its timestamp, and leaves the
        // newly created one.
        waitFor { !backups().contains(1765900000L) && backups().size == 1 }
    }

    @Test
    fun bungeeCordSettingsAreSaved() {
        val activity = openTool(R.id.navBungeeCord)
        val bungee = activity.currentFragment as BungeeCordFragment
        waitFor { bungee.firewallSpinner?.adapter != null }
        bungee.enabledBox!!.isChecked = true
        // Position 2 of the firewall spinner enables the IP field and is saved as on_ip together
        // with firewall_ip.
        bungee.firewallSpinner!!.setSelection(2)
        idle()
        assertTrue(bungee.firewallIpText!!.isEnabled)
        bungee.firewallIpText!!.text = "198.51.100.9"
        bungee.saveButton!!.performClick()
        waitFor { minecraft("bungee_cord").get("firewall").asString == "on_ip" }
        assertTrue(minecraft("bungee_cord").get("enabled").asBoolean)
        assertEquals("198.51.100.9", minecraft("bungee_cord").get("firewall_ip").asString)
    }

    @Test
    fun mcMyAdminIsSavedAndOpenedInTheBrowser() {
        val activity = openTool(R.id.navMcMyAdmin)
        val admin = activity.currentFragment as McMyAdminFragment
        waitFor { admin.usernameText!!.text.toString() == "admin" }
        admin.usernameText!!.setText("boss")
        admin.passwordText!!.setText("secret")
        admin.enabledBox!!.isChecked = false
        admin.saveButton!!.performClick()
        // Unchecking enabledBox saves enabled as false together with the new credentials.
        waitFor { minecraft("mc_my_admin").get("username").asString == "boss" }
        assertEquals("secret", minecraft("mc_my_admin").get("password").asString)
        assertFalse(minecraft("mc_my_admin").get("enabled").asBoolean)
        activity.findViewById<View>(R.id.viewButton).performClick()
        // The view button opens the admin page in the browser through an ACTION_VIEW intent.
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://203.0.113.11:8080/", browser.dataString)
    }

    @Test
    fun remoteToolkitIsSaved() {
        val activity = openTool(R.id.navRemoteToolkit)
        val rtk = activity.currentFragment as RemoteToolkitFragment
        waitFor { rtk.usernameText!!.text.toString() == "rtkadmin" }
        rtk.enabledBox!!.isChecked = true
        rtk.usernameText!!.setText("keeper")
        rtk.saveButton!!.performClick()
        waitFor { minecraft("remote_toolkit").get("username").asString == "keeper" }
        assertTrue(minecraft("remote_toolkit").get("enabled").asBoolean)
    }

    @Test
    fun versionIsChanged() {
        val activity = openTool(R.id.navChangeVersion)
        val versions = (activity.currentFragment as ChangeVersionFragment).versionSpinner!!
        waitFor { versions.selectedItem?.toString() == "1.12.2" }
        // Selecting index 1 and saving marks versions[1] as installed on the server.
        versions.setSelection(1)
        activity.findViewById<View>(R.id.saveButton).performClick()
        waitFor {
            synchronized(server.state()) {
                service(1002).getAsJsonObject("minecraft").getAsJsonArray("versions")[1].asJsonObject.get("installed").asBoolean
            }
        }
    }

    @Test
    fun savingBeforeTheDataHasLoadedSendsNothing() {
        val activity = openTool(R.id.navMcMyAdmin)
        val admin = activity.currentFragment as McMyAdminFragment
        waitFor { admin.usernameText!!.text.toString() == "admin" }
        /** Saves unchanged settings: the app then drops its Minecraft data and the next screen loads it anew. */
        fun save(button: View) {
            val toasts = ShadowToast.shownToastCount()
            button.performClick()
            waitFor { ShadowToast.shownToastCount() > toasts }
        }
        /** Opens the screen and taps save while the stand-in still holds back the Minecraft data. */
        fun saveBeforeLoad(navId: Int) = synchronized(server.state()) {
            menu(activity, navId)
            activity.findViewById<View>(R.id.saveButton).performClick()
            idle()
        }
        // McMyAdmin has loaded, so this save is sent; the new toast marks its end.
        save(admin.saveButton!!)
        saveBeforeLoad(R.id.navBungeeCord)
        val bungee = activity.currentFragment as BungeeCordFragment
        // Once the data has loaded, BungeeCord saves normally, which shows the early tap left the
        // screen usable.
        waitFor { bungee.firewallSpinner?.adapter != null }
        save(bungee.saveButton!!)
        saveBeforeLoad(R.id.navChangeVersion)
        waitFor { (activity.currentFragment as ChangeVersionFragment).versionSpinner!!.selectedItem?.toString() == "1.12.2" }
        // Only the first version stays installed: the early tap on the version screen sent no
        // change.
        assertEquals(listOf(true, false), synchronized(server.state()) {
            service(1002).getAsJsonObject("minecraft").getAsJsonArray("versions").map { it.asJsonObject.get("installed").asBoolean }
        })
    }

    @Test
    fun withoutTheSettingsWriteRoleTheSaveControlsAreOff() {
        // Without this role, each settings screen below must load with its save controls disabled.
        synchronized(server.state()) { service(1002).getAsJsonArray("roles").remove(com.google.gson.JsonPrimitive("ROLE_WEBINTERFACE_SETTINGS_WRITE")) }
        val activity = openTool(R.id.navOverviewmap)
        for (nav in listOf(R.id.navOverviewmap, R.id.navBungeeCord, R.id.navMcMyAdmin, R.id.navRemoteToolkit)) {
            menu(activity, nav)
            // Each of the four screens shows a disabled save button.
            waitFor { activity.findViewById<Button>(R.id.saveButton)?.isEnabled == false }
        }
        // The last screen opened is the remote toolkit, whose enabledBox is off too.
        assertFalse(activity.findViewById<View>(R.id.enabledBox).isEnabled)
    }
}
