/*
 * Drives the main screen for MainPresenter's view. setup points the shared API cache at the stored
 * access token and locale, sends customer updates to the view, and registers an FCM token on a
 * background thread. loadData fetches the customer, then picks what the screen shows first.
 * doLogout wipes the stored secrets and the Firebase instance, logs the event, empties the cache
 * and returns to login.
 */
package com.ralnoren.nitradoservermanager.main

import com.google.firebase.iid.FirebaseInstanceId
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DummyTaskHost
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import com.ralnoren.nitradoservermanager.notification.Notification
import com.ralnoren.nitradoservermanager.notification.fcm.FcmSettingsManager
import java.io.IOException

class MainPresenter(
    private val appContext: AppContext,
    private val locale: String,
    private val notification: Notification?,
    private val restored: Boolean
) : BasePresenter<MainView>() {
    override fun setup() {
        // If no access token is stored, orEmpty passes an empty string rather than null.
        appContext.nitrapiCache.setup(
            appContext.analyticsService,
            appContext.preferencesService.getSecretString("access_token").orEmpty(),
            locale
        )
        // This listener stays registered until destroy clears it. Later customer updates from the
        // cache keep reaching the view, and the ?. drops them while no view is attached.
        appContext.nitrapiCache.customerListener = { customer -> view?.showUserInformation(customer) }
        // Subscribe user's fcm token
        Thread {
            val userToken = appContext.preferencesService.getSecretString("FCM_TOKEN")
            // A stored FCM_TOKEN takes precedence. Only when none is stored is Firebase asked for
            // its instance token, and if that is also null nothing is registered.
            if (userToken != null)
                FcmSettingsManager.getInstance(
                    userToken,
                    appContext.analyticsService,
                    appContext.nitrapiCache.nitrapi!!
                )
            else {
                val fcmToken = FirebaseInstanceId.getInstance().token
                if (fcmToken != null)
                    FcmSettingsManager.getInstance(
                        fcmToken,
                        appContext.analyticsService,
                        appContext.nitrapiCache.nitrapi!!
                    )
            }
        }.start()
    }

    override fun destroy() {
        // Clearing the listener stops the cache from calling into this presenter once it is
        // destroyed.
        appContext.nitrapiCache.customerListener = null
    }

    override fun loadData() {
        // When the customer arrives, a pending notification wins over a restored fragment, and a
        // restored fragment wins over the default service list.
        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.showUserInformation(customer)
            if (notification != null)
                view?.showNotification(notification)
            else if (restored)
                view?.restoreFragment()
            else
                view?.showServiceList()
        }
    }

    fun doLogout() {
        // All credentials, the FCM token and the subscribed topics are removed, so no secret from
        // this session stays in preferences.
        appContext.preferencesService.removeSecret(Credentials.ACCESS_TOKEN)
        appContext.preferencesService.removeSecret(Credentials.REFRESH_TOKEN)
        appContext.preferencesService.removeSecret(Credentials.EXPIRING_DATE)
        appContext.preferencesService.removeSecret("FCM_TOKEN")
        appContext.preferencesService.removeSecret("subscribed_topics")

        view?.clearNotifications()
        // deleteInstanceId blocks, so it runs on its own thread. An IOException is only reported
        // to analytics, and logout carries on regardless.
        Thread {
            try {
                val iid = FirebaseInstanceId.getInstance()
                iid.deleteInstanceId()
            } catch (e: IOException) {
                appContext.analyticsService.error(e)
            }
        }.start()

        // A DummyTaskHost is passed instead of this presenter. The request is issued before clear
        // below, and the logout event is logged with the username once the customer is delivered.
        appContext.nitrapiCache.getCustomer(DummyTaskHost()) { customer ->
            appContext.analyticsService.eventUser("logout", customer.username)
        }
        appContext.nitrapiCache.clear()
        view?.goToLogin()
    }
}
