/*
 * Robolectric test of the notification actions MainActivity handles when it is started with them.
 * OPEN_SERVICE opens a service dashboard, OPEN_EXTEND opens the extend form and OPEN_URL passes a
 * link on as a VIEW intent. In each case the service list stays underneath.
 */
package com.ralnoren.nitradoservermanager.main

import android.content.Intent
import com.ralnoren.nitradoservermanager.AppTestBase
import com.ralnoren.nitradoservermanager.order.ExtendFragment
import com.ralnoren.nitradoservermanager.service.ServiceListFragment
import com.ralnoren.nitradoservermanager.service.gameserver.GameserverDashboardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class NotificationIntentTest : AppTestBase() {
    /**
     * Builds a MainActivity intent with a custom action and one string extra, as a notification
     * would carry.
     */
    private fun intent(action: String, key: String, value: String) =
            Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).setAction(action).putExtra(key, value)

    @Test
    fun notificationActionsOpenServiceExtendAndUrl() {
        val dashboard = signedIn(intent("com.ralnoren.OPEN_SERVICE", "service_id", "1001"))
        // Waits both for the dashboard fragment and for service 1001's content, so the data has
        // loaded too.
        waitFor { dashboard.currentFragment is GameserverDashboardFragment && texts(dashboard).contains("Test Island") }
        dashboard.onBackPressed()
        idle()
        // Going back from the opened dashboard must land on the service list.
        assertTrue(dashboard.currentFragment is ServiceListFragment)

        val extend = signedIn(intent("com.ralnoren.OPEN_EXTEND", "service_id", "1004"))
        // The extend form for service 1004 shows that service's address once loaded.
        waitFor { extend.currentFragment is ExtendFragment && texts(extend).contains("203.0.113.20:9987") }

        val url = signedIn(intent("com.ralnoren.OPEN_URL", "url", "https://example.org/news"))
        val started = shadowOf(url).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://example.org/news", started.dataString)
        // The link is handed on as a VIEW intent with the same address, while MainActivity stays
        // on the service list.
        assertTrue(url.currentFragment is ServiceListFragment)
    }
}
