/*
 * Robolectric tests that drive the file manager screens of MainActivity against the fake server
 * state that AppTestBase provides. Each test first opens a service through open, which signs in,
 * picks the service and switches to the file manager. It then works the UI through clicks, long
 * presses and dialog helpers. Results are checked twice: in the list the screen shows, and in the
 * service's JSON state read through file(). Every read or change of that state holds the lock on
 * server.state(). Tests that change a service's setup do so before open, so the app finds the
 * change when it first loads the service.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.main.MainActivity
import net.ralnoren.api.services.fileserver.FileEntry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.BaseCursor
import java.io.ByteArrayInputStream
import java.io.SequenceInputStream
import java.net.URL

/**
 * Gives the screen a tall height, because a ListView only lays out rows that fit, and the text
 * helpers can only click rows that have views.
 */
@Config(qualifiers = "h1600dp")
class FileManagerTest : AppTestBase() {
    /**
     * Absolute key of the gameserver's start folder in service 1001's flat "files" map; in the
     * app's dialogs the same folder shows as /arkse.
     */
    private val arkse = "/games/gs1001/ftproot/arkse"

    /**
     * Goes from sign-in to the file manager of one service: it clicks the entry whose type label
     * is typeHuman, waits for a detail text of that service, opens the file manager from the menu,
     * and returns once the listing contains name.
     */
    private fun open(typeHuman: String, shown: String, name: String): MainActivity {
        val activity = signedIn()
        waitForText(activity, typeHuman)
        clickText(activity, typeHuman)
        waitForText(activity, shown)
        menu(activity, R.id.navFileManager)
        waitFor { names(activity).contains(name) }
        return activity
    }

    /**
     * Service 1001, whose file manager starts in the arkse folder.
     */
    private fun gameserver() = open("Gameserver 10 Slots", "Test Island", "ShooterGame.log")

    private fun cloudServer(): MainActivity {
        // Set before open so the app first loads service 1003 with this flag already false.
        synchronized(server.state()) { service(1003).getAsJsonObject("cloud_server").addProperty("password_available", false) }
        return open("Cloud Server", "srv1003.example.net", "root")
    }

    private fun list(activity: Activity) = activity.findViewById<ListView>(R.id.filesList)

    private fun names(activity: Activity): List<String> {
        // Returns an empty list while the view or its adapter is not there yet, so waitFor polls
        // instead of throwing.
        val list = list(activity) ?: return emptyList()
        // Names come in adapter order, so tests can assert on the sorting the screen uses.
        return (0 until (list.adapter?.count ?: 0)).map { (list.adapter.getItem(it) as FileEntry).name }
    }

    /**
     * The "files" object is keyed by full path, so a moved or deleted entry gives null and a
     * created one appears under its new path.
     */
    private fun file(id: Int, path: String): JsonObject? = synchronized(server.state()) { service(id).getAsJsonObject("files").getAsJsonObject(path) }

    private fun longPress(activity: Activity, name: String) {
        val list = list(activity)
        val position = names(activity).indexOf(name)
        // Calls the listener directly with a null view, so the fragment has to work out the entry
        // from the position alone.
        list.onItemLongClickListener.onItemLongClick(list, null, position, position.toLong())
        idle()
    }

    private fun click(activity: Activity, id: Int) {
        // idle runs the work the click posted before the test checks anything.
        activity.findViewById<Button>(id).performClick()
        idle()
    }

    @Test
    fun browsesDirectoriesFirstAndGoesUp() {
        val activity = gameserver()
        // ".." comes first, then directories, then files in name order.
        assertEquals(listOf("..", "saves", "GameUserSettings.ini", "ServerCrash.log", "ShooterGame.log"), names(activity))
        clickText(activity, "saves")
        waitFor { names(activity) == listOf("..", "TheIsland.ark") }
        clickText(activity, "..")
        waitFor { names(activity).contains("ShooterGame.log") }
        clickText(activity, "..")
        // At the top of ftproot there is no ".." entry.
        waitFor { names(activity) == listOf("arkse", "restart.log") }
    }

    @Test
    fun cloudServerUserSwitcherListsItsUsersAndCreatesAsTheChosenOne() {
        val activity = cloudServer()
        assertEquals(listOf("etc", "home", "root"), names(activity))
        click(activity, R.id.changeUserButton)
        // Picking a user in the dialog changes the label and the owner used for later creates.
        pickInDialog("alice")
        waitForText(activity, "User: alice")
        clickText(activity, "home")
        waitFor { names(activity).contains("alice") }
        click(activity, R.id.newButton)
        pickInDialog("Directory")
        typeInDialog("www")
        waitFor { file(1003, "/home/www") != null }
        // The new directory is owned by the user picked above, not by the default one.
        assertEquals("alice", file(1003, "/home/www")!!.get("owner").asString)
    }

    @Test
    fun editsAndSavesATextFileCancelLeavesItAndABinaryFileOffersTheDownload() {
        val activity = gameserver()
        clickText(activity, "GameUserSettings.ini")
        waitFor { activity.currentFragment is FileEditorFragment && activity.findViewById<EditText>(R.id.editText).text.contains("DifficultyOffset") }
        activity.findViewById<EditText>(R.id.editText).setText("[ServerSettings]\nDifficultyOffset=1.0\n")
        click(activity, R.id.saveButton)
        // Saving writes the edited text back to the server's content and then returns to the
        // listing.
        waitFor { file(1001, "$arkse/GameUserSettings.ini")!!.get("content").asString.contains("1.0") }
        waitFor { activity.currentFragment is FileManagerFragment && names(activity).contains("ShooterGame.log") }

        clickText(activity, "ShooterGame.log")
        waitFor { activity.findViewById<EditText>(R.id.editText)?.text?.contains("Server started") == true }
        activity.findViewById<EditText>(R.id.editText).setText("changed")
        // Cancel drops the edit, so the stored log must still hold its original text.
        click(activity, R.id.cancelButton)
        waitFor { activity.currentFragment is FileManagerFragment && names(activity).contains("saves") }
        assertTrue(file(1001, "$arkse/ShooterGame.log")!!.get("content").asString.contains("Server started"))

        clickText(activity, "saves")
        waitFor { names(activity).contains("TheIsland.ark") }
        clickText(activity, "TheIsland.ark")
        // A binary file opens no editor; the screen stays and asks to download instead.
        assertTrue(activity.currentFragment is FileManagerFragment)
        assertEquals("TheIsland.ark is not a text file. Download it instead?", dialogMessage())
    }

    @Test
    fun createsAFileAndADirectoryInTheCurrentFolder() {
        val activity = gameserver()
        click(activity, R.id.newButton)
        pickInDialog("File")
        typeInDialog("notes.txt")
        waitFor { names(activity).contains("notes.txt") }
        // A new file starts with empty content.
        assertEquals("", file(1001, "$arkse/notes.txt")!!.get("content").asString)
        click(activity, R.id.newButton)
        pickInDialog("Directory")
        typeInDialog("mods")
        waitFor { names(activity).contains("mods") }
        assertEquals("dir", file(1001, "$arkse/mods")!!.get("type").asString)
    }

    @Test
    fun uploadsAPickedFile() {
        val activity = gameserver()
        val uri = Uri.parse("content://picker/7")
        val resolver = shadowOf(activity.contentResolver)
        // The picker's stream hands its data over in parts, as one from a pipe does.
        resolver.registerInputStream(uri, SequenceInputStream(ByteArrayInputStream("hello ".toByteArray()), ByteArrayInputStream("world".toByteArray())))
        // The cursor reports "motd.txt" for any column, so it stands in as the picked file's
        // display name.
        resolver.setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getString(columnIndex: Int) = "motd.txt"
            override fun close() {}
        })
        click(activity, R.id.uploadButton)
        // Takes the picker intent the upload button started and answers it with the registered
        // uri, as the system picker would.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        idle()
        // Confirms the upload prompt.
        answerDialog(true)
        waitFor { names(activity).contains("motd.txt") }
        // Both parts of the stream have to arrive: "hello " plus "world".
        assertEquals("hello world", file(1001, "$arkse/motd.txt")!!.get("content").asString)
        longPress(activity, "motd.txt")
        pickInDialog("Show size")
        // 11 bytes: 6 from "hello " and 5 from "world".
        assertEquals("Size: 11 B", dialogMessage())
    }

    @Test
    fun downloadHandsTheFilesAddressToTheDownloadManager() {
        // The permission is granted before the screen opens, so the download goes ahead without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = gameserver()
        longPress(activity, "ShooterGame.log")
        pickInDialog("Download")
        val manager = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitFor { manager.requestCount == 1 }
        val address = shadowOf(manager.getRequest(0)).uri.toString()
        // The address given to DownloadManager must serve the file's stored content when fetched.
        assertEquals(file(1001, "$arkse/ShooterGame.log")!!.get("content").asString, URL(address).readText())
    }

    @Test
    fun showsTheSizeOfAFileAndOfADirectory() {
        val activity = gameserver()
        longPress(activity, "GameUserSettings.ini")
        pickInDialog("Show size")
        assertEquals("Size: 38 B", dialogMessage())
        longPress(activity, "saves")
        pickInDialog("Show size")
        // A folder's size is worked out by the app after the dialog choice, so the test polls; 5 B
        // is the total of what the saves folder holds.
        waitFor { dialogMessage() == "Size: 5 B" }
    }

    @Test
    fun copiesAFileAndMovesADirectoryToTheCurrentFolder() {
        val activity = gameserver()
        longPress(activity, "GameUserSettings.ini")
        pickInDialog("Copy or move")
        clickText(activity, "saves")
        waitFor { names(activity).contains("TheIsland.ark") }
        click(activity, R.id.moveFileButton)
        // The copy option names the target folder in the arkse-relative form.
        pickInDialog("Copy to /arkse/saves")
        waitFor { names(activity).contains("GameUserSettings.ini") }
        assertTrue(file(1001, "$arkse/saves/GameUserSettings.ini") != null)

        clickText(activity, "..")
        waitFor { names(activity).contains("ShooterGame.log") }
        click(activity, R.id.newButton)
        pickInDialog("Directory")
        typeInDialog("mods")
        waitFor { names(activity).contains("mods") }
        longPress(activity, "saves")
        pickInDialog("Copy or move")
        clickText(activity, "mods")
        // The new mods folder is empty, so only ".." shows.
        waitFor { names(activity) == listOf("..") }
        click(activity, R.id.moveFileButton)
        pickInDialog("Move to /arkse/mods")
        waitFor { names(activity).contains("saves") }
        // Moving a folder keeps its contents under the new path and removes the old key.
        assertTrue(file(1001, "$arkse/mods/saves/TheIsland.ark") != null)
        assertTrue(file(1001, "$arkse/saves") == null)
    }

    @Test
    fun renamesAFileAndADirectory() {
        val activity = gameserver()
        longPress(activity, "ShooterGame.log")
        pickInDialog("Rename")
        typeInDialog("old.log")
        waitFor { names(activity).contains("old.log") }
        longPress(activity, "saves")
        pickInDialog("Rename")
        typeInDialog("worlds")
        waitFor { names(activity).contains("worlds") }
        assertTrue(file(1001, "$arkse/worlds/TheIsland.ark") != null)
        // Renaming removes the entry under its old path.
        assertTrue(file(1001, "$arkse/ShooterGame.log") == null)
    }

    @Test
    fun deletesAFileAndADirectoryOnlyWhenConfirmed() {
        val activity = gameserver()
        longPress(activity, "ShooterGame.log")
        pickInDialog("Delete")
        // Declining the confirmation leaves the file on the server.
        answerDialog(false)
        assertTrue(file(1001, "$arkse/ShooterGame.log") != null)
        longPress(activity, "ShooterGame.log")
        pickInDialog("Delete")
        answerDialog(true)
        waitFor { !names(activity).contains("ShooterGame.log") }
        longPress(activity, "saves")
        pickInDialog("Delete")
        answerDialog(true)
        waitFor { !names(activity).contains("saves") }
        // Deleting a folder also removes what it held.
        assertTrue(file(1001, "$arkse/saves/TheIsland.ark") == null)
    }

    @Test
    fun cloudServerPermissionsChownAndChmod() {
        val activity = cloudServer()
        clickText(activity, "root")
        waitFor { names(activity).contains("notes.txt") }
        longPress(activity, "notes.txt")
        pickInDialog("Permissions")
        // Waits until the user list has loaded, with two users in it.
        waitFor { activity.currentFragment is FilePermissionFragment && activity.findViewById<Spinner>(R.id.usernameSpinner).adapter?.count == 2 }
        assertTrue(activity.findViewById<CheckBox>(R.id.userWriteCheckBox).isChecked)
        assertFalse(activity.findViewById<CheckBox>(R.id.othersWriteCheckBox).isChecked)
        activity.findViewById<Spinner>(R.id.usernameSpinner).setSelection(0)
        // Index 2 of the group list is "www-data", as the check below confirms.
        activity.findViewById<Spinner>(R.id.groupSpinner).setSelection(2)
        activity.findViewById<CheckBox>(R.id.userExecuteCheckBox).isChecked = true
        activity.findViewById<CheckBox>(R.id.othersReadCheckBox).isChecked = false
        click(activity, R.id.saveButton)
        // "100" is the regular-file type in octal mode bits, and 740 means user rwx, group read
        // and others nothing once others' read is cleared.
        waitFor { file(1003, "/root/notes.txt")!!.get("chmod").asString == "100740" }
        val notes = file(1003, "/root/notes.txt")!!
        // Index 0 of the user list is "alice".
        assertEquals("alice", notes.get("owner").asString)
        assertEquals("www-data", notes.get("group").asString)
    }

    @Test
    fun permissionsKeepAnOwnerWhoIsNoListedUserAndComeBackAfterTheProcessEnded() {
        // Gives the file an owner and a group that are not among the listed ones.
        synchronized(server.state()) { file(1003, "/etc/hostname")!!.apply { addProperty("owner", "nobody"); addProperty("group", "nogroup") } }
        val activity = cloudServer()
        clickText(activity, "etc")
        waitFor { names(activity).contains("hostname") }
        longPress(activity, "hostname")
        pickInDialog("Permissions")
        waitFor { activity.currentFragment is FilePermissionFragment && activity.findViewById<Spinner>(R.id.usernameSpinner).adapter != null }
        // Android ends the app's process in the background and later brings the screen back from its saved state.
        FilePermissionFragment.fileEntry = null
        // The recreated activity is a new instance, so the resumed one has to be looked up.
        activity.recreate()
        idle()
        val restored = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).single() as MainActivity
        waitFor { restored.currentFragment is FilePermissionFragment && restored.findViewById<Spinner>(R.id.usernameSpinner)?.adapter != null }
        // The restored screen still shows the owner and group that were not in the list.
        assertEquals("nobody", restored.findViewById<Spinner>(R.id.usernameSpinner).selectedItem.toString())
        assertEquals("nogroup", restored.findViewById<Spinner>(R.id.groupSpinner).selectedItem.toString())
        click(restored, R.id.saveButton)
        waitFor { restored.currentFragment is FileManagerFragment }
        val hostname = file(1003, "/etc/hostname")!!
        // Saving without changes keeps owner, group and mode as they were.
        assertEquals(listOf("nobody", "nogroup", "100644"), listOf("owner", "group", "chmod").map { hostname.get(it).asString })
    }

    @Test
    fun withoutTheWriteRoleOnlyReadingIsOffered() {
        synchronized(server.state()) {
            // Removed before open, so the service loads without the write role.
            service(1001).getAsJsonArray("roles").remove(com.google.gson.JsonPrimitive("ROLE_WEBINTERFACE_FILEBROWSER_WRITE"))
        }
        val activity = gameserver()
        // The upload and create buttons are hidden without the write role.
        assertFalse(activity.findViewById<Button>(R.id.uploadButton).isShown)
        assertFalse(activity.findViewById<Button>(R.id.newButton).isShown)
        longPress(activity, "ShooterGame.log")
        val options = (lastDialog() as AlertDialog).listView.adapter
        // Only the reading options remain in the long-press menu.
        assertEquals(listOf("Download", "Show size"), (0 until options.count).map { options.getItem(it).toString() })
    }
}
