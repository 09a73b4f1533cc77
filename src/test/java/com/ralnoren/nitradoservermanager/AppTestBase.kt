package com.ralnoren.nitradoservermanager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.widget.TextView
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import com.ralnoren.nitradoservermanager.main.MainActivity
import com.squareup.picasso.PicassoProvider
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.ApiServer
import standin.StandIn

/** Starts the stand-in API server for each test and drives the app as a user would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var server: ApiServer
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startStandIn() {
        server = StandIn.start()
        // The secret preferences are kept in a static field; each test starts with a fresh app.
        Class.forName("com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesServiceKt")
                .getDeclaredField("staticSecretPreferences").apply { isAccessible = true }.set(null, null)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.ralnoren.nitradoservermanager.com.squareup.picasso")
    }

    @After
    fun stopStandIn() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        idle()
        server.stop()
    }

    fun storeToken(token: String = StandIn.TOKEN) =
            AndroidPreferencesService(RuntimeEnvironment.getApplication()).putSecretString(Credentials.ACCESS_TOKEN, token)

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    /** MainActivity signed in with the stand-in's token, its service list shown. */
    fun signedIn(intent: Intent? = null): MainActivity {
        storeToken()
        val activity = start(MainActivity::class.java, intent)
        // Without a notification intent the first screen is the service list: wait until it holds the services.
        waitFor {
            activity.currentFragment != null && !activity.isRefreshing &&
                    (intent != null || activity.findViewById<android.widget.ExpandableListView>(R.id.serviceList)?.expandableListAdapter != null)
        }
        return activity
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; background tasks post their results there. */
    fun waitFor(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
            Thread.sleep(20)
        }
    }

    fun waitForText(activity: Activity, text: String) = waitFor { texts(activity).any { it.contains(text) } }

    /** Every text shown in the activity's window, dialogs left out. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun clickText(activity: Activity, text: String) {
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var view = find(activity.window.decorView) ?: throw AssertionError("no view shows $text: ${texts(activity)}")
        // A row's click listener sits on the row or on a list around it.
        while (true) {
            val parent = view.parent
            if (view.hasOnClickListeners() || parent !is View) break
            if (parent is android.widget.AdapterView<*>) {
                parent.performItemClick(view, parent.getPositionForView(view), parent.getItemIdAtPosition(parent.getPositionForView(view)))
                idle()
                return
            }
            view = parent
        }
        view.performClick()
        idle()
    }

    fun lastDialog(): Dialog = ShadowDialog.getLatestDialog() ?: throw AssertionError("no dialog")

    fun answerDialog(yes: Boolean) {
        val dialog = lastDialog() as AlertDialog
        dialog.getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
    }

    fun dialogMessage(): String = lastDialog().findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    fun dialogTexts() = texts(lastDialog().window!!.decorView)

    /** Taps an option of the list dialog on top. */
    fun pickInDialog(option: String) {
        val list = (lastDialog() as AlertDialog).listView
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == option }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        idle()
    }

    /** Types into the text dialog on top and confirms it. */
    fun typeInDialog(text: String) {
        lastDialog().findViewById<android.widget.EditText>(R.id.dialogText).setText(text)
        answerDialog(true)
    }

    fun menu(activity: MainActivity, id: Int) {
        val navigation = activity.findViewById<android.support.design.widget.NavigationView>(R.id.navigationView)
        activity.onNavigationItemSelected(navigation.menu.findItem(id) ?: throw AssertionError("no menu entry $id"))
        idle()
    }

    fun service(id: Int): JsonObject = synchronized(server.state()) {
        server.state().getAsJsonArray("services").map { it.asJsonObject }.first { it.get("id").asInt == id }
    }

    /** A GET request of a WebView page (mainFrame) or of something on it, for its client's error callbacks. */
    fun webRequest(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
