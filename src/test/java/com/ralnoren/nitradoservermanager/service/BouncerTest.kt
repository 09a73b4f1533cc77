/*
 * Walks through the bouncer administration of service 1006, starting from the service list. It
 * checks the shown usage and the seeded ident, changes its password, has an empty add form
 * refused, adds a second ident, and finally deletes the first. After each step it reads the
 * server's bouncer list. The tall screen qualifier gives the service list room for its entries.
 */
package com.ralnoren.nitradoservermanager.service

import android.support.v7.app.AlertDialog
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.service.bouncer.AddIdentFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h1600dp")
class BouncerTest : AppTestBase() {
    /**
     * Reads the idents of service 1006 in server order, under the state's lock.
     */
    private fun idents(): List<JsonObject> = synchronized(server.state()) {
        service(1006).getAsJsonObject("bouncer").getAsJsonArray("bouncers").map { it.asJsonObject }
    }

    @Test
    fun identsAreListedAddedChangedAndDeleted() {
        val activity = signedIn()
        waitForText(activity, "IRC Bouncer")
        clickText(activity, "IRC Bouncer")
        waitForText(activity, "Bouncer administration")
        clickText(activity, "Bouncer administration")
        waitForText(activity, "1 of 3 idents in use")
        listOf("alice", "alice-pw", "irc.example.net:6667").forEach { waitForText(activity, it) }

        clickText(activity, "Change password")
        lastDialog().findViewById<EditText>(R.id.dialogText).setText("new-pw")
        answerDialog(true)
        // Both the server and the screen must show the new password.
        waitFor { idents()[0].get("password").asString == "new-pw" && texts(activity).contains("new-pw") }

        clickText(activity, "Add ident")
        waitFor { activity.currentFragment is AddIdentFragment }
        // Pressing add on the empty form shows a dialog, and the check after the real add shows
        // that no empty ident was stored.
        clickText(activity, "Add ident")
        waitFor { (lastDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text == "Ident and password must not be empty." }
        lastDialog().dismiss()
        // Takes the form's editable fields in view order: the ident first, then the password.
        val fields = (activity.currentFragment as AddIdentFragment).listView!!.touchables.filterIsInstance<EditText>()
        fields[0].setText("bob")
        fields[1].setText("bob-pw")
        clickText(activity, "Add ident")
        waitForText(activity, "2 of 3 idents in use")
        assertEquals(listOf("alice", "bob"), idents().map { it.get("ident").asString })

        clickText(activity, "Delete ident")
        answerDialog(true)
        waitForText(activity, "1 of 3 idents in use")
        // The delete removes alice, the first ident, and leaves only bob, which the usage line
        // reflects.
        assertEquals(listOf("bob"), idents().map { it.get("ident").asString })
    }
}
