/*
 * Robolectric tests of MainActivity's navigation and service list, driven through AppTestBase
 * helpers: signedIn, menu, answerDialog and the test server. They cover logout, the demo mode
 * reached by refusing logout repeatedly, and pull-to-refresh after changing the server's JSON
 * state.
 */
package com.ralnoren.nitradoservermanager

import android.widget.ExpandableListView
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.login.LoginActivity
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class MainTest : AppTestBase() {
    /**
     * Counts the services on screen by summing the child counts of every group in the expandable
     * list.
     */
    private fun serviceCount(activity: android.app.Activity): Int {
        val list = activity.findViewById<ExpandableListView>(R.id.serviceList).expandableListAdapter
        return (0 until list.groupCount).sumOf { list.getChildrenCount(it) }
    }

    @Test
    fun logoutRemovesTheTokenAndGoesToLogin() {
        val activity = signedIn()
        menu(activity, R.id.navLogout)
        // Confirming the logout dialog must finish the activity, start LoginActivity and clear the
        // stored token.
        answerDialog(yes = true)
        waitFor { activity.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(AndroidPreferencesService(RuntimeEnvironment.getApplication()).getSecretString(Credentials.ACCESS_TOKEN))
    }

    @Test
    fun refusingLogoutFiveTimesOffersDemoModeWhichRunsWithoutServer() {
        val activity = signedIn()
        // Five refused logouts in a row lead to a further dialog; answering it yes switches to
        // demo mode, which is confirmed by a toast.
        repeat(5) {
            menu(activity, R.id.navLogout)
            answerDialog(yes = false)
        }
        answerDialog(yes = true)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nils Ralnoren"))
        // With the server stopped, the refreshed list can only come from demo data: five services,
        // including the named public server.
        server.stop()

        activity.currentFragment!!.onRefresh()
        waitForText(activity, "Publicserver 4 Slots")
        assertEquals(5, serviceCount(activity))
    }

    @Test
    fun pullToRefreshFetchesTheListAgain() {
        val activity = signedIn()
        assertEquals(9, serviceCount(activity))
        // Edits to the server state are made under its lock, because the server reads it on other
        // threads. The copy of service 1005 gets the new id 1010, so it becomes a tenth service.
        synchronized(server.state()) {
            val copy = service(1005).deepCopy()
            copy.addProperty("id", 1010)
            copy.addProperty("type_human", "Second webspace")
            server.state().getAsJsonArray("services").add(copy)
        }
        activity.currentFragment!!.onRefresh()
        // The list grows from 9 to 10 only once the refresh has fetched the list again.
        waitFor { serviceCount(activity) == 10 }
    }
}
