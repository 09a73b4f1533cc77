/*
 * Robolectric tests of the sign-in flow against the test server from AppTestBase. Browser sign-in
 * goes in two steps. First, tapping the retry button makes LoginActivity start an activity for the
 * server's oauth/authorize address; the test then requests that address itself with redirects
 * turned off. Second, it starts LoginActivity again with the Location header as a VIEW intent. The
 * other tests seed a token with storeToken or switch on maintenance. They then read which activity
 * is started next by polling shadowOf(...).nextStartedActivity inside waitFor.
 */
package com.ralnoren.nitradoservermanager

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.login.LoginActivity
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.maintenance.MaintenanceActivity
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTestBase() {
    /**
     * Reads the access token from secret preferences. After a refused sign-in, a refused token or
     * a logout it is expected to be null.
     */
    private fun secretToken() = AndroidPreferencesService(RuntimeEnvironment.getApplication()).getSecretString(Credentials.ACCESS_TOKEN)

    /** Taps sign in and returns the address the browser is asked to open. */
    private fun signInAddress(login: LoginActivity): String {
        waitFor { login.findViewById<Button>(R.id.retryButton).isEnabled }
        login.findViewById<Button>(R.id.retryButton).performClick()
        var started: Intent? = null
        // nextStartedActivity hands out each started intent once, so the poll keeps the first
        // non-null one in started rather than asking again.
        waitFor { shadowOf(login).nextStartedActivity?.also { started = it } != null }
        return started!!.data.toString()
    }

    /** What the stand-in's sign-in page sends the browser back to. */
    private fun redirectFrom(address: String): Uri {
        val connection = URL(address).openConnection() as HttpURLConnection
        // With redirects off, the 302 itself is returned, and its Location header holds the app
        // callback address instead of being followed.
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        return Uri.parse(connection.getHeaderField("Location"))
    }

    @Test
    fun withoutTokenTheSignInButtonIsEnabled() {
        val login = start(LoginActivity::class.java)
        waitFor { login.findViewById<Button>(R.id.retryButton).isEnabled }
    }

    @Test
    fun signInThroughTheBrowserOpensTheServiceList() {
        val address = signInAddress(start(LoginActivity::class.java))
        // The browser must be sent to the test server's authorize path, so the rest of the flow
        // runs against it.
        assertTrue(address, address.startsWith(server.url() + "oauth/authorize"))

        // The callback is delivered as a VIEW intent, as the browser would deliver it after the
        // redirect.
        val back = start(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, redirectFrom(address)))
        var main: Intent? = null
        waitFor { shadowOf(back).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // A successful code exchange must leave a non-empty token stored before MainActivity
        // starts.
        assertTrue(secretToken()!!.isNotEmpty())

        val activity = start(MainActivity::class.java, main)
        // The game server group heading appearing is the sign that the service list has loaded.
        waitForText(activity, activity.getString(R.string.serviceGroupGameserver))
        val header = activity.findViewById<android.support.design.widget.NavigationView>(R.id.navigationView).getHeaderView(0)
        // The header shows the test account's name, credit and user id from the server.
        assertEquals("testuser", header.findViewById<TextView>(R.id.usernameText).text.toString())
        assertTrue(header.findViewById<TextView>(R.id.creditText).text.contains("25"))
        assertTrue(header.findViewById<TextView>(R.id.userIdText).text.contains("4711"))
        val list = activity.findViewById<ExpandableListView>(R.id.serviceList).expandableListAdapter
        // Service groups must come in exactly this order, and all six are listed.
        assertEquals(listOf(R.string.serviceGroupGameserver, R.string.serviceGroupCloudserver, R.string.serviceGroupVoiceserver,
                R.string.serviceGroupBouncer, R.string.serviceGroupWebspace, R.string.serviceGroupOther),
                (0 until list.groupCount).map { list.getGroup(it) })
    }

    @Test
    fun aRedirectWithAnotherStateShowsTheErrorAndEnablesTheButton() {
        val address = signInAddress(start(LoginActivity::class.java))
        // A real code from the server, paired with a state the app did not issue, must be
        // rejected.
        val code = redirectFrom(address).getQueryParameter("code")
        val back = start(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("ralnorenapp://oauth?code=$code&state=forged")))
        waitFor { back.findViewById<Button>(R.id.retryButton).isEnabled }
        // The mismatch shows the generic unknown error, re-enables the button and stores no token.
        assertEquals(back.getString(R.string.errorUnknown), back.findViewById<TextView>(R.id.errorText).text.toString())
        assertNull(secretToken())
    }

    @Test
    fun aStoredTokenSignsInWithoutTheBrowser() {
        // With a valid stored token the browser is skipped and MainActivity is started directly.
        storeToken()
        val login = start(LoginActivity::class.java)
        var next: Intent? = null
        waitFor { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun aRefusedTokenLeadsBackToSignIn() {
        // The server refuses this token. The app then starts a VIEW intent for browser sign-in
        // again and removes the stored token.
        storeToken("expired-token")
        val login = start(LoginActivity::class.java)
        var next: Intent? = null
        waitFor { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(Intent.ACTION_VIEW, next!!.action)
        assertNull(secretToken())
    }

    @Test
    fun maintenanceOpensTheMaintenanceScreenUntilItEnds() {
        storeToken()
        // Maintenance is switched on before LoginActivity starts, so its first check meets it.
        server.setMaintenance(true)
        val login = start(LoginActivity::class.java)
        var next: Intent? = null
        waitFor { shadowOf(login).nextStartedActivity?.also { next = it } != null }
        assertEquals(MaintenanceActivity::class.java.name, next!!.component!!.className)

        val maintenance = start(MaintenanceActivity::class.java)
        // Maintenance ends before retry is tapped, so the retry leads back to LoginActivity.
        server.setMaintenance(false)
        maintenance.findViewById<Button>(R.id.retryButton).performClick()
        waitFor { shadowOf(maintenance).nextStartedActivity?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }
}
