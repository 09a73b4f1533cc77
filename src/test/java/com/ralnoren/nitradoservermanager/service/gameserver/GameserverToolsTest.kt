/*
 * Drives the app's game server tools end to end as a signed-in user, then checks both the screens
 * and the JSON state of the test server behind them. Most tests open the dashboard of service 1001
 * through openGameserver or openTool, act on a tool's views, and wait until the server state or
 * the shown text changes. Changes to server state are made inside synchronized(server.state()),
 * and some are made before the dashboard opens so the app loads the changed data. Websocket tests
 * find the connections of service 1001 by the Int attachment that each connection carries.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import android.content.Intent
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceResponse
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.service.ServiceListFragment
import com.ralnoren.nitradoservermanager.service.filemanager.FileEditorFragment
import io.sentry.Sentry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

class GameserverToolsTest : AppTestBase() {
    /** The dashboard of game server 1001, its websocket logged in unless websockets are off. */
    private fun openGameserver(websocket: Boolean = true): MainActivity {
        val activity = signedIn()
        waitForText(activity, "203.0.113.10:10000")
        clickText(activity, "203.0.113.10:10000")
        // Waiting for both the fragment type and the server name keeps later steps from acting on
        // a dashboard whose data has not arrived yet.
        waitFor { activity.currentFragment is GameserverDashboardFragment && texts(activity).contains("Test Island") }
        // A connection counts as the dashboard's socket once it carries 1001 as its attachment;
        // without this wait, a test could push on the socket before the app is connected.
        if (websocket) waitFor { server.console().connections.any { it.getAttachment<Int>() == 1001 } }
        return activity
    }

    /**
     * The drawer item is awaited first because findItem can return null until the dashboard has
     * added the game server entries.
     */
    private fun openTool(navId: Int, websocket: Boolean = true): MainActivity {
        val activity = openGameserver(websocket)
        val navigation = activity.findViewById<NavigationView>(R.id.navigationView)
        waitFor { navigation.menu.findItem(navId) != null }
        menu(activity, navId)
        return activity
    }

    /**
     * Both read the JSON of service 1001 directly; game picks the all_games entry whose
     * folder_short matches, and first throws NoSuchElementException when none matches.
     */
    private fun gameserver() = service(1001).getAsJsonObject("gameserver")
    private fun game(folder: String) = service(1001).getAsJsonObject("games").getAsJsonArray("all_games")
            .map { it.asJsonObject }.first { it.get("folder_short").asString == folder }

    @Test
    fun graphsShowCpuRamAndPlayersOverTheChosenHours() {
        val activity = openTool(R.id.navGameserverGraphs)
        val graphs = activity.currentFragment as GameserverGraphFragment
        // Returns the entries of the first data set, or null while the chart has no data yet.
        fun entries() = graphs.chart!!.data?.dataSets?.get(0)?.entries
        waitFor { entries() != null }
        assertEquals(13, entries()!!.size) // 1 h, a record each 5 minutes
        assertEquals(20f, entries()!![0].y)
        // Position 1 switches to another data set, whose first record is 1536 instead of 20.
        graphs.graphSpinner!!.setSelection(1)
        waitFor { entries()!![0].y == 1536f }
        graphs.timeSpinner!!.setSelection(3)
        // 24 * 12 + 1 = 289 entries: position 3 spans 24 hours at one record per 5 minutes,
        // counting both ends, just as one hour gave 12 + 1 = 13.
        waitFor { entries()!!.size == 24 * 12 + 1 }
        // The last x is 86400, so x counts seconds from the start of the chosen span.
        assertEquals(24 * 3600f, entries()!!.last().x)
    }

    @Test
    fun graphsOfAServerWithoutRecordsAreEmpty() {
        // A JSON null in cpu_usage gives a server without records.
        synchronized(server.state()) { service(1001).getAsJsonObject("stats").add("cpu_usage", JsonNull.INSTANCE) }
        val activity = openTool(R.id.navGameserverGraphs)
        val graphs = activity.currentFragment as GameserverGraphFragment
        // With no records the entries never appear, so the wait is on the chart's data alone; it
        // must still be set, only with no entries.
        waitFor { graphs.chart!!.data != null }
        assertEquals(0, graphs.chart!!.data!!.dataSets[0].entries.size)
    }

    @Test
    fun logFilesListTheNonEmptyOnesAndOpenReadOnly() {
        val activity = openTool(R.id.navLogFiles)
        waitForText(activity, "restart.log")
        assertTrue(texts(activity).contains("ShooterGame.log"))
        // As the test name says, ServerCrash.log is left out as an empty file.
        assertFalse(texts(activity).contains("ServerCrash.log"))
        clickText(activity, "ShooterGame.log")
        waitFor { (activity.currentFragment as? FileEditorFragment)?.editText?.text?.contains("Server started") == true }
        val editor = activity.currentFragment as FileEditorFragment
        // Read-only shows in two ways: the save button is gone, and a null keyListener means the
        // EditText takes no typed input.
        assertEquals(View.GONE, editor.saveButton!!.visibility)
        assertNull(editor.editText!!.keyListener)
    }

    @Test
    fun configFileIsSavedOnTheServer() {
        val activity = openTool(R.id.navConfigFiles)
        waitForText(activity, "GameUserSettings.ini")
        clickText(activity, "GameUserSettings.ini")
        waitFor { (activity.currentFragment as? FileEditorFragment)?.editText?.text?.contains("DifficultyOffset=0.5") == true }
        val editor = activity.currentFragment as FileEditorFragment
        editor.editText!!.setText("[ServerSettings]\nDifficultyOffset=1.0\n")
        editor.saveButton!!.performClick()
        // The editor saves under the server path plus the file name, and the new content replaces
        // DifficultyOffset=0.5, so finding 1.0 there shows the save reached the server.
        val path = "/games/gs1001/ftproot/arkse/GameUserSettings.ini"
        waitFor { synchronized(server.state()) { service(1001).getAsJsonObject("files").getAsJsonObject(path).get("content").asString.contains("1.0") } }
    }

    @Test
    fun configFilesOfAServerWithoutFtpAreListedAndOpen() {
        synchronized(server.state()) { // 1001 as a server without FTP: path and files under noftp/
            service(1001).getAsJsonObject("gameserver").addProperty("path", "/games/gs1001/noftp/arkse")
            val files = service(1001).getAsJsonObject("files")
            // toList copies the keys first; changing the object while iterating its live keySet
            // would fail during the loop.
            files.keySet().toList().forEach { files.add(it.replace("/ftproot", "/noftp"), files.remove(it)) }
        }
        val activity = openTool(R.id.navConfigFiles)
        waitForText(activity, "GameUserSettings.ini")
        clickText(activity, "GameUserSettings.ini")
        waitFor { (activity.currentFragment as? FileEditorFragment)?.editText?.text?.contains("DifficultyOffset=0.5") == true }
    }

    @Test
    fun serverSettingsLoadTheWebinterfaceWithTokenAndOpenOutsideLinksInTheBrowser() {
        val activity = openGameserver()
        clickText(activity, activity.getString(R.string.navServerSettings))
        val settings = activity.currentFragment as ServerSettingsFragment
        val web = shadowOf(settings.webView!!)
        waitFor { web.lastLoadedUrl != null }
        // The loaded URL carries the access token and the app language as query parameters.
        assertEquals("https://webinterface.ralnoren.net/1001/app/settings?access_token=test-token&language=en", web.lastLoadedUrl)
        // Returning true means the app handles the link itself, and it then starts an ACTION_VIEW
        // intent with the link as data.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(settings.webView!!, "https://example.org/help"))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://example.org/help", browser.dataString)
        // A mailto link goes the same way.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(settings.webView!!, "mailto:help@example.org"))
        assertEquals("mailto:help@example.org", shadowOf(activity).nextStartedActivity.dataString)
    }

    /**
     * Waits for the first load, so callers get a webView whose url and history are already set.
     */
    private fun openServerSettings(activity: MainActivity): ServerSettingsFragment {
        clickText(activity, activity.getString(R.string.navServerSettings))
        val settings = activity.currentFragment as ServerSettingsFragment
        waitFor { shadowOf(settings.webView!!).lastLoadedUrl != null }
        return settings
    }

    @Test
    fun serverSettingsErrorReportsLeaveOutTheToken() {
        val settings = openServerSettings(openGameserver())
        val reports = ArrayList<String>()
        // The callback records each event's message and returns true, so the event still goes on
        // to be sent.
        Sentry.getStoredClient().addShouldSendEventCallback { reports.add(it.message); true }
        shadowOf(settings.webView!!).webViewClient.onReceivedHttpError(settings.webView, webRequest(settings.webView!!.url, mainFrame = true),
                WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", emptyMap(), null))
        // The reported URL ends at the path: the access_token and language parameters of the
        // loaded URL are left out.
        assertEquals(listOf("WebResourceResponse: 502 Bad Gateway https://webinterface.ralnoren.net/1001/app/settings"), reports)
    }

    @Test
    fun backInServerSettingsReturnsToTheLastOtherPage() {
        val activity = openGameserver()
        val settings = openServerSettings(activity)
        val web = shadowOf(settings.webView!!)
        val start = web.lastLoadedUrl
        // The page's own navigation: another page, then a section of it.
        for (url in listOf(start, "https://webinterface.ralnoren.net/1001/app/settings/ports", "https://webinterface.ralnoren.net/1001/app/settings/ports#query")) {
            web.pushEntryToHistory(url)
        }
        // History is start, /ports and /ports#query; back skips /ports, which differs from the
        // current entry only by its fragment, and lands on start.
        activity.onBackPressed()
        idle()
        // Back is used up inside the web view, so the settings screen stays open.
        assertTrue(activity.currentFragment is ServerSettingsFragment)
        assertEquals(start, settings.webView!!.url)
    }

    @Test
    fun gameSwitchingInstallsActivatesUninstallsAndReinstalls() {
        val activity = openTool(R.id.navGameswitching)
        fun switching() = activity.currentFragment as GameswitchingFragment
        // The row is found by its gameText, so the test does not depend on grid positions; the
        // pair of down and up events on the image makes one tap.
        fun tapGame(name: String) {
            val grid = switching().gamesGrid!!
            val row = (0 until grid.childCount).map { grid.getChildAt(it) }
                    .first { it.findViewById<TextView>(R.id.gameText).text == name }
            val image = row.findViewById<ImageView>(R.id.gameImage)
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
            idle()
        }
        // Each confirmed action ends on the dashboard, so the tool is opened again and the grid
        // filled before the next tap.
        fun reopen() {
            waitFor { activity.currentFragment is GameserverDashboardFragment }
            menu(activity, R.id.navGameswitching)
            waitFor { (switching().gamesGrid?.childCount ?: 0) > 0 }
        }
        waitForText(activity, "2 of 3 games installed")
        assertEquals(listOf("ARK: Survival Evolved", "Farming Simulator 17", "Arena Sixteen", "Minecraft"),
                (0 until switching().gamesGrid!!.childCount).map { switching().gamesGrid!!.getChildAt(it).findViewById<TextView>(R.id.gameText).text })
        switching().searchText!!.setText("mine")
        idle()
        // The filter "mine" leaves one of the four rows.
        assertEquals(1, switching().gamesGrid!!.childCount)

        switching().searchText!!.setText("")
        idle()
        tapGame("Arena Sixteen")
        // The string is formatted with the slot count 16 and the game name.
        assertTrue(dialogTexts().contains(activity.getString(R.string.gameswitchingNotEnoughSlots, 16, "Arena Sixteen")))

        // A game that is not installed asks only for confirmation, then becomes the server's
        // active game and the app returns to the dashboard, which shows the new game.
        tapGame("Minecraft")
        answerDialog(true)
        waitFor { game("mcr").get("active").asBoolean }
        assertEquals("mcr", gameserver().get("game").asString)
        waitFor { activity.currentFragment is GameserverDashboardFragment && texts(activity).contains("Minecraft") }

        reopen()
        tapGame("Farming Simulator 17")
        // An installed game first offers a choice of actions, then asks for confirmation.
        pickInDialog(activity.getString(R.string.gameswitchingActionUninstall))
        answerDialog(true)
        waitFor { !game("lws17").get("installed").asBoolean }

        reopen()
        tapGame("ARK: Survival Evolved")
        pickInDialog(activity.getString(R.string.gameswitchingActionActivate))
        answerDialog(true)
        waitFor { game("arkse").get("active").asBoolean }

        reopen()
        // Tapping the active game asks only for confirmation, and confirming reinstalls it.
        tapGame("ARK: Survival Evolved")
        answerDialog(true)
        // installs may be missing until the first reinstall, hence the safe call.
        waitFor { game("arkse").get("installs")?.asInt == 1 }
    }

    @Test
    fun consoleShowsTheServersLinesAndSendsCommands() {
        val activity = openTool(R.id.navConsole)
        val console = activity.currentFragment as ConsoleFragment
        waitFor { console.logText!!.text.toString() == "Server started.\nLoading map TheIsland" }
        console.commandText!!.setText("saveworld")
        console.sendCommandButton!!.performClick()
        // A sent command is echoed into the log with a "> " prefix, on a line of its own.
        waitFor { console.logText!!.text.toString() == "Server started.\nLoading map TheIsland\n> saveworld" }
        assertEquals("", console.commandText!!.text.toString())
        // The server's console array ends with the same line.
        assertEquals(JsonPrimitive("> saveworld"), service(1001).getAsJsonArray("console").last())
    }

    @Test
    fun consoleStaysOffWithoutWebsockets() {
        // commit writes the setting synchronously, so it is in place before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("use_websockets", false).commit()
        val activity = openTool(R.id.navConsole, websocket = false)
        val console = activity.currentFragment as ConsoleFragment
        waitFor { console.logText!!.text.toString() == activity.getString(R.string.errorNoWebsockets) }
        assertFalse(console.sendCommandButton!!.isEnabled)
        // With websockets off, not even the console opens a connection.
        assertTrue(server.console().connections.isEmpty())
    }

    @Test
    fun consoleOpenedWhileTheDashboardStillConnectsLeavesNoSocketOpenAfterLeaving() {
        val hold = CountDownLatch(1)
        server.console().handshakeHold = hold // a slow network: the dashboard's socket still connects
        // openGameserver must not wait for the socket here, because the held handshake keeps it
        // from appearing.
        val activity = openTool(R.id.navConsole, websocket = false)
        // Releasing the latch lets the dashboard's handshake finish only after the console screen
        // has opened.
        hold.countDown()
        waitFor { (activity.currentFragment as ConsoleFragment).logText!!.text.toString() == "Server started.\nLoading map TheIsland" }
        activity.onBackPressed()
        waitFor { activity.currentFragment is GameserverDashboardFragment }
        activity.onBackPressed()
        // Going back to the service list must close every connection tagged 1001, including the
        // one that was still connecting when the console opened.
        waitFor { activity.currentFragment is ServiceListFragment && server.console().connections.none { it.getAttachment<Int>() == 1001 } }
    }

    @Test
    fun socketReconnectedAfterAResetClosesWhenLeavingTheDashboard() {
        val activity = openGameserver()
        // single also asserts that there is exactly one connection for 1001 before the reset.
        val first = server.console().connections.single { it.getAttachment<Int>() == 1001 }
        server.console().reset(1001)
        // The reconnect shows as a connection for 1001 that is not the same object as first.
        waitFor { server.console().connections.any { it !== first && it.getAttachment<Int>() == 1001 } }
        activity.onBackPressed()
        waitFor { activity.currentFragment is ServiceListFragment && server.console().connections.none { it.getAttachment<Int>() == 1001 } }
    }

    @Test
    fun statusPushWithTheConsoleOpenReachesTheDashboard() {
        val activity = openGameserver()
        // The listeners sit in a HashSet: each new console listener lands at another place.
        for (status in listOf("stopped", "started", "stopped", "started", "stopped")) {
            menu(activity, R.id.navConsole)
            waitFor { activity.currentFragment is ConsoleFragment && server.console().connections.any { it.getAttachment<Int>() == 1001 } }
            server.console().push(1001, "status", JsonPrimitive(status))
            server.console().push(1001, "console", JsonParser.parseString("""{"message":"$status","buffer":false}"""))
            // The pushed message becomes the whole log, which shows that the push reached this
            // console screen.
            waitFor { (activity.currentFragment as ConsoleFragment).logText!!.text.toString() == status }
            activity.onBackPressed()
            // Each status string pushed over the socket maps to its own shown string.
            val shown = activity.getString(if (status == "stopped") R.string.gameserverStatusStopped else R.string.gameserverStatusStarted)
            waitFor { activity.currentFragment is GameserverDashboardFragment && texts(activity).contains(shown) }
        }
    }

    @Test
    fun dashboardFollowsStatusAndQueryFromTheWebsocket() {
        val activity = openGameserver()
        server.console().push(1001, "status", JsonPrimitive("stopped"))
        server.console().push(1001, "query", JsonParser.parseString("""{"server_name":"Renamed Island","player_current":0,"players":[]}"""))
        // Both pushes arrive on the socket without any reload: the server name comes from the
        // query and the shown status from the status push.
        waitFor { texts(activity).contains("Renamed Island") && texts(activity).contains(activity.getString(R.string.gameserverStatusStopped)) }
    }

    @Test
    fun playersShowTheQueryPlayersAndTheirDetails() {
        val activity = openTool(R.id.navGeneralPlayers)
        waitForText(activity, "Player One")
        clickText(activity, "Player One")
        val details = dialogTexts().joinToString("\n")
        // The joined dialog text is passed as the message, so a failure shows what the dialog
        // contained.
        assertTrue(details, details.contains(activity.getString(R.string.playersScore) + ": 12"))
        assertTrue(details, details.contains(activity.getString(R.string.playersPing) + ": 40"))
    }
}
