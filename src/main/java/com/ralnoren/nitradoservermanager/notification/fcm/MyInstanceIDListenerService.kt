/*
 * Reacts to a refreshed FCM token by reusing the stored token or registering the new one with the
 * Nitrapi endpoint and then storing it, all on a background thread. After a registration,
 * handleSubscriptions reconciles topic subscriptions. It walks the topics FcmSettingsManager
 * reports for the stored token and decides each one from a "subscribe_<prefix>" preference that
 * defaults to the topic's auto-subscribe flag. handleTopic moves names from the stored set of old
 * subscriptions into a new set. Whatever is still in the old set afterwards is unsubscribed, and
 * the new set replaces the stored one.
 */
package com.ralnoren.nitradoservermanager.notification.fcm

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.google.firebase.messaging.FirebaseMessaging
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import com.ralnoren.nitradoservermanager.common.analytics.AndroidAnalyticsService
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.common.preferences.PreferencesService
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import java.util.HashSet
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.common.http.Parameter

class MyInstanceIDListenerService : FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        sendRegistrationToServer(refreshedToken)
    }

    private fun sendRegistrationToServer(token: String?) {
        DebugLog.i("FCM token refreshed")
        // The preference reads and Nitrapi calls run on the thread created here, not on the thread
        // that calls onTokenRefresh.
        val thread = Thread(
                Runnable {
                    val preferencesService = AndroidPreferencesService(this@MyInstanceIDListenerService)
                    val analyticsService = AndroidAnalyticsService(applicationContext)

                    val oldToken = preferencesService.getSecretString(FCM_TOKEN)
                    val accessToken = preferencesService.getSecretString(Credentials.ACCESS_TOKEN)

                    val nitrapi = Nitrapi(accessToken)
                    // A matching token skips registration. getInstance only rebuilds the cached
                    // FcmSettingsManager when none exists or its token differs.
                    if (oldToken != null && oldToken == token) {
                        // token equals the non-null stored token here
                        FcmSettingsManager.getInstance(token!!, analyticsService, nitrapi)
                    } else {
                        // register new token at the API
                        try {
                            nitrapi.dataPost("push_notification/add_token",
                                    arrayOf(Parameter("token", token)))

                            // store new token in preferences only once the API has it, so a
                            // failed registration is tried again on the next refresh.
                            // handleSubscriptions reads the token back from preferences, which is
                            // why the token is stored before this call.
                            preferencesService.putSecretString(FCM_TOKEN, token ?: "")
                            handleSubscriptions(preferencesService, analyticsService, nitrapi)
                        } catch (e: Exception) {
                            analyticsService.error(e)
                        }

                    }
                })

        // Returns right after starting the thread, so the caller does not wait for registration or
        // subscription handling.
        thread.start()

    }

    companion object {
        private const val TAG = "InstanceIDListener"

        const val FCM_TOKEN = "FCM_TOKEN"

        /**
         * set the subscription to the servers
         *
         * @param preferencesService
         * the general preferences
         * @param analyticsService
         * the service that should be used when errors happen
         * @param nitrapi
         * the nitrapi object that should be used
         */
        fun handleSubscriptions(preferencesService: PreferencesService,
                                analyticsService: AnalyticsService,
                                nitrapi: Nitrapi) {
            // With no stored token the empty string yields a manager with empty topic lists. The
            // loop below then does nothing, and every previously subscribed topic is unsubscribed
            // afterwards.
            val token = preferencesService.getSecretString("FCM_TOKEN") ?: ""

            val newTopics = HashSet<String>()
            // A mutable copy, so handleTopic can take out each topic it has dealt with. Whatever
            // remains is no longer among the reported topics.
            val oldTopics = preferencesService.getSecretStringSet("subscribed_topics",
                    HashSet()).toMutableSet()

            val fcmPubSub = FirebaseMessaging.getInstance()

            for (topic in FcmSettingsManager.getInstance(token, analyticsService,
                    nitrapi)
                    .getTopics()) {
                val topicName = topic.topic
                // The preference key uses the part before the first underscore. For example,
                // "server_42" gives name "server" and key "subscribe_server", so all topics
                // sharing a prefix follow one switch.
                val name = topic.topic.substring(0, topic.topic.indexOf("_"))
                val shouldBeSubscribed = preferencesService.getBoolean("subscribe_$name",
                        topic.isAutoSubscribe)
                handleTopic(topicName, shouldBeSubscribed, fcmPubSub, oldTopics,
                        newTopics)
            }

            // Only topics absent from the current list reach this loop. A failure is reported and
            // the loop continues with the next topic.
            for (topic in oldTopics) {
                Log.i(TAG, "Was still subscribed to $topic. removing...")
                try {
                    fcmPubSub.unsubscribeFromTopic(topic)
                } catch (e: Exception) {
                    analyticsService.event(
                            "name == " + (if (topic == null) "null" else "not null") + " ; " + topic)

                    analyticsService.error(e)
                }

            }

            // Overwrites the stored set, so unsubscribed and stale topics are dropped and only
            // topics handleTopic added stay recorded.
            preferencesService.putSecretStringSet("subscribed_topics", newTopics)
        }

        /**
         * Keeps oldTopics and newTopics consistent. A topic that should be subscribed always lands
         * in newTopics, and any topic handled here is removed from oldTopics.
         */
        private fun handleTopic(topicName: String, shouldBeSubscribed: Boolean,
                                fcmPubSub: FirebaseMessaging, oldTopics: MutableSet<String>, newTopics: MutableSet<String>) {
            if (shouldBeSubscribed) {
                // Already subscribed, so it is only carried over without another subscribe call.
                if (oldTopics.contains(topicName)) {
                    oldTopics.remove(topicName)
                    newTopics.add(topicName)
                    Log.i(TAG, topicName + " is subscribed as should be.")
                } else {
                    Log.i(TAG, "subscribing to " + topicName + "...")
                    newTopics.add(topicName)
                    fcmPubSub.subscribeToTopic(topicName)
                }
            } else {
                // Removing it from oldTopics here keeps the later cleanup loop from unsubscribing
                // it a second time.
                if (oldTopics.contains(topicName)) {
                    Log.i(TAG, "unsubscribing from " + topicName + "...")
                    oldTopics.remove(topicName)
                    fcmPubSub.unsubscribeFromTopic(topicName)
                } else {
                    Log.i(TAG, "not subscribed to " + topicName + " as should be.")
                }
            }
        }
    }
}
