/*
 * Checks push registration, the settings screen, the user data form and incoming push messages
 * against the local server's state. Before each test the app's stored token and topics are wiped,
 * a new instance ID is made, and the instance-ID event that results is replayed through the app's
 * listener service. The server then holds push settings for that token, and the default news topic
 * is subscribed. The settings tests toggle preferences and read the server's push settings for
 * that token. The user data tests first pass a password step that yields an update token, and the
 * push tests feed messages to the messaging service and inspect the notifications and their
 * intents.
 */
package com.ralnoren.nitradoservermanager.preference

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.support.v7.preference.CheckBoxPreference
import android.support.v7.preference.Preference
import android.widget.EditText
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.formRows
import com.ralnoren.nitradoservermanager.formRow
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.ralnoren.nitradoservermanager.notification.fcm.MyFcmListenerService
import com.ralnoren.nitradoservermanager.notification.fcm.MyInstanceIDListenerService
import com.ralnoren.nitradoservermanager.order.UserUpdateTokenFragment
import com.ralnoren.nitradoservermanager.pick
import com.ralnoren.nitradoservermanager.press
import com.ralnoren.nitradoservermanager.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class SettingsTest : AppTestBase() {
    /**
     * Holds the current device token. newDeviceToken sets it before each test, the maintenance
     * test replaces it, and pushSettings looks up the server's entry under it.
     */
    private lateinit var token: String

    private fun MainActivity.s(id: Int) = getString(id)
    /**
     * Returns null until the app has registered this token, and also when the push_tokens object
     * is missing.
     */
    private fun pushSettings() = synchronized(server.state()) { server.state().getAsJsonObject("push_tokens")?.getAsJsonObject(token) }

    /** A fresh device token, which Firebase hands to the app's instance-ID service. */
    @Before
    fun newDeviceToken() {
        storeToken()
        // Clears the app's stored token, its topic list and every Firebase subscription, so
        // nothing left from an earlier test counts toward this test's registration.
        AndroidPreferencesService(RuntimeEnvironment.getApplication()).run { removeSecret("FCM_TOKEN"); removeSecret("subscribed_topics") }
        FirebaseMessaging.getInstance().subscribedTopics.forEach { FirebaseMessaging.getInstance().unsubscribeFromTopic(it) }
        FirebaseInstanceId.getInstance().deleteInstanceId()
        // Deleting the instance ID and reading the token again queues the instance-ID event that
        // the next lines check.
        token = FirebaseInstanceId.getInstance().token
        val event = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", event.action)
        // Robolectric only records the started service, so the listener is built with the recorded
        // intent and started by hand.
        Robolectric.buildService(MyInstanceIDListenerService::class.java, event).create().startCommand(0, 1)
        // Registration counts as done once the server has settings for the token and the news
        // topic is subscribed.
        waitFor { pushSettings() != null && FirebaseMessaging.getInstance().subscribedTopics.contains("news_en") }
    }

    private fun settings(a: MainActivity): SettingsFragment {
        menu(a, R.id.navSettings)
        waitFor { a.currentFragment is SettingsFragment }
        return a.currentFragment as SettingsFragment
    }

    @Test
    fun newTokenIsRegisteredAndTheTopicsFollowTheirDefaults() {
        // By default the suspended notice is on at the server, and the offers topic is not
        // subscribed.
        assertTrue(pushSettings()!!.get("service_suspended").asBoolean)
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains("offers_en"))
    }

    @Test
    fun settingsShowAndSaveThePushSettingsAndTopics() {
        val a = signedIn()
        val settings = settings(a)
        assertTrue(settings.findPreference("use_websockets") is CheckBoxPreference)
        val suspended = settings.findPreference("notification_service_suspended") as CheckBoxPreference
        assertEquals("Service suspended", suspended.title)
        // The suspended notice and the offers topic are both toggled here, but they are checked
        // only after leaving settings, by waiting for the server flag to turn false and the offers
        // topic to appear.
        suspended.performClick()
        (settings.findPreference("subscribe_offers") as CheckBoxPreference).performClick()
        settings.findPreference("licenses").performClick()
        // The licenses preference opens a dialog, and its view tree must contain the licenses
        // string.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(a.s(R.string.prefLicenses)))
        menu(a, R.id.navServices)
        waitFor { !pushSettings()!!.get("service_suspended").asBoolean && FirebaseMessaging.getInstance().subscribedTopics.contains("offers_en") }
        // The expiring notice was not touched, so it must still be on after the save.
        assertTrue(pushSettings()!!.get("service_expiring").asBoolean)
    }

    @Test
    fun tokenWhoseRegistrationFailedIsRegisteredOnTheNextRefresh() {
        // With the server in maintenance the registration attempt fails, which shows up as a
        // maintenance exception logged under the ServerManager tag.
        server.setMaintenance(true)
        FirebaseInstanceId.getInstance().deleteInstanceId()
        token = FirebaseInstanceId.getInstance().token
        Robolectric.buildService(MyInstanceIDListenerService::class.java).create().startCommand(0, 1)
        waitFor { ShadowLog.getLogsForTag("ServerManager").any { it.msg.contains("NitrapiMaintenanceException") } }
        server.setMaintenance(false)
        // Once maintenance is over, the next start of the listener must register the token that
        // failed before.
        Robolectric.buildService(MyInstanceIDListenerService::class.java).create().startCommand(0, 1)
        waitFor { pushSettings() != null }
    }

    /** The user data form, after the password gave an update token. */
    private fun userData(): MainActivity {
        val a = signedIn()
        // Editing the user first asks for the password. Verifying it leads to the data form.
        settings(a).findPreference("userEdit").performClick()
        idle()
        waitFor { a.currentFragment is UserUpdateTokenFragment }
        a.findViewById<EditText>(R.id.passwordText).setText("test-password")
        a.findViewById<android.view.View>(R.id.verifyButton).performClick()
        waitFor { a.currentFragment is UserDataFragment && formRows(a).any { it.label == a.s(R.string.userTimezone) } }
        // The name row uses the serviceName label. The form is ready once that field shows the
        // name from the loaded profile.
        waitFor { formRow(a, a.s(R.string.serviceName)).findViewById<EditText>(R.id.editText).text.toString() == "Test User" }
        return a
    }

    @Test
    fun userDataLoadsAndSavesTheProfileWithTheUpdateToken() {
        val a = userData()
        // The loaded country has no state row; picking the United States adds one.
        assertFalse(formRows(a).any { it.label == a.s(R.string.userState) })
        pick(a, a.s(R.string.userCountry), "United States")
        pick(a, a.s(R.string.userState), "Texas")
        pick(a, a.s(R.string.userTimezone), "America/Chicago")
        pick(a, a.s(R.string.userDonations), a.s(R.string.yes))
        formRow(a, a.s(R.string.userCity)).findViewById<EditText>(R.id.editText).setText("Austin")
        press(a, a.s(R.string.save))
        // The donations flag turning true shows that the save has arrived. The rest is then read
        // from one deep copy taken under the lock.
        waitFor { synchronized(server.state()) { server.state().getAsJsonObject("customer").get("donations").asBoolean } }
        val customer = synchronized(server.state()) { server.state().getAsJsonObject("customer").deepCopy() }
        // Country and state are stored as codes, US and TX, rather than as the shown names.
        assertEquals(listOf("Test User", "Austin", "US", "TX"), listOf("name", "city", "country", "state").map { customer.getAsJsonObject("profile").get(it).asString })
        assertEquals("America/Chicago", customer.get("timezone").asString)
    }

    /**
     * Picking another country redraws the form's rows. The city typed beforehand must survive that
     * redraw and be saved together with the new country code AT.
     */
    @Test
    fun userDataKeepsTheTypedCityWhenTheFormRedrawsForAnotherCountry() {
        val a = userData()
        type(a, a.s(R.string.userCity), "Vienna")
        pick(a, a.s(R.string.userCountry), "Austria")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the list draws its rows anew
        press(a, a.s(R.string.save))
        waitFor { synchronized(server.state()) { server.state().getAsJsonObject("customer").getAsJsonObject("profile").get("country").asString } == "AT" }
        assertEquals("Vienna", synchronized(server.state()) { server.state().getAsJsonObject("customer").getAsJsonObject("profile").get("city").asString })
    }

    @Test
    fun pushMessageShowsANotificationThatOpensItsTarget() {
        val service = Robolectric.buildService(MyFcmListenerService::class.java).create().get()
        // The data carries the service id and the notification names a click action. The content
        // intent must open MainActivity with that action and id.
        service.onMessageReceived(RemoteMessage(mapOf("service_id" to "1004"),
                RemoteMessage.Notification("Expiring", "Your server expires soon", null, "com.ralnoren.OPEN_EXTEND")))
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Expiring", shadowOf(notification).contentTitle.toString())
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("com.ralnoren.OPEN_EXTEND", intent.action)
        assertEquals("1004", intent.getStringExtra("service_id"))
    }

    /**
     * Two messages for different services raise two notifications. When they are opened in the
     * opposite order to their arrival, each must still start the activity with its own service id.
     */
    @Test
    fun twoPushMessagesEachOpenTheirOwnService() {
        val service = Robolectric.buildService(MyFcmListenerService::class.java).create().get()
        for (id in listOf("1001", "1004")) {
            service.onMessageReceived(RemoteMessage(mapOf("service_id" to id),
                    RemoteMessage.Notification("Server $id", "Your server was restarted", null, "com.ralnoren.OPEN_SERVICE")))
        }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (id in listOf("1004", "1001")) {
            shadowOf(manager).allNotifications.single { shadowOf(it).contentTitle.toString() == "Server $id" }.contentIntent.send()
            assertEquals(id, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("service_id"))
        }
    }
}
