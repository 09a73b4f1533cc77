package com.ralnoren.nitradoservermanager.notification.fcm

import com.google.firebase.iid.FirebaseInstanceId
import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import java.io.IOException
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.addons.Setting
import net.ralnoren.api.addons.Topic
import net.ralnoren.api.common.exceptions.NitrapiAccessTokenInvalidException
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.common.http.Parameter

/**
 * Holds the push topics and settings for one FCM token. One instance is shared per process and is
 * replaced only when a different token is requested.
 */
class FcmSettingsManager {
    private var topics: List<Topic>? = null
    private var settings: List<Setting>? = null
    private val token: String?
    private val analyticsService: AnalyticsService
    private val nitrapi: Nitrapi

    /**
     * Constructor
     */
    private constructor(token: String?, analyticsService: AnalyticsService, nitrapi: Nitrapi) {
        this.token = token
        this.analyticsService = analyticsService
        this.nitrapi = nitrapi

        // A missing or empty token makes no API calls and leaves both lists empty.
        if (token == null || token == "") {
            this.topics = ArrayList(0)
            this.settings = ArrayList(0)
        } else {
            try {
                this.topics = nitrapi.fromJson(
                        nitrapi.dataGet("push_notification/topics", null).get("topics"),
                        Array<Topic>::class.java).asList()
                this.settings = nitrapi.fromJson(
                        nitrapi.dataGet("push_notification/settings",
                                arrayOf(Parameter("token", token))).get("settings"),
                        Array<Setting>::class.java).asList()
            } catch (e: NitrapiErrorException) {
                // An API error response is taken to mean the token is no longer valid, so a new
                // one is requested. A list whose load failed stays null, and its getter returns an
                // empty list.
                generateNewToken()
            } catch (e: NitrapiHttpException) {
            } catch (e: NitrapiAccessTokenInvalidException) {
            } catch (e: Exception) {
                analyticsService.error(e)
            }

        }
    }

    /**
     * @return the topics for the given token
     */
    fun getTopics(): List<Topic> {
        // A null list (load failed or skipped) is returned as an empty list.
        return if (topics == null) {
            mutableListOf()
        } else topics as List<Topic>

    }

    /**
     * @return the settings for the given token
     */
    fun getSettings(): List<Setting> {
        return if (settings == null) {
            mutableListOf()
        } else settings as List<Setting>

    }

    /**
     * save a specific setting
     *
     * @param setting
     * the setting that shall be changed
     * @param value
     * whether the given setting should be activated or not
     */
    fun saveSetting(setting: String, value: Boolean) {
        try {
            // The flag is sent as 1 or 0 under the key settings[name], e.g. settings[foo]=1.
            this.nitrapi.dataPost("push_notification/settings",
                    arrayOf(Parameter("token", this.token),
                            Parameter(
                                    "settings[$setting]",
                                    if (value) 1 else 0)))
        } catch (e: NitrapiErrorException) {
            generateNewToken()
        } catch (e: Exception) {
            this.analyticsService.error(e)
        }

    }

    /**
     * Generate a new token
     */
    private fun generateNewToken() {
        try {
            // Deleting the instance ID invalidates the current token. Reading token afterwards
            // starts creation of a fresh one.
            FirebaseInstanceId.getInstance().deleteInstanceId()
            val instanceID = FirebaseInstanceId.getInstance()
            instanceID.token
        } catch (e: IOException) {
            this.analyticsService.error(e)
        }

    }

    companion object {
        private var instance: FcmSettingsManager? = null

        /**
         * get the instance of FcmSettingsManager
         *
         * @return the FcmSettingsManager
         */
        fun getInstance(): FcmSettingsManager? {
            return instance
        }

        /**
         * get the instance for a given token and analyticsService
         *
         * @param token
         * the token that you need the settings for
         * @param analyticsService
         * the analyticsService that should be used if errors happen
         * @return the FcmSettingsManager for the given token
         */
        fun getInstance(token: String, analyticsService: AnalyticsService,
                        nitrapi: Nitrapi): FcmSettingsManager {
            val instance = getInstance()

            // A new manager, and so a new fetch, is made only when none exists or the token
            // differs. Otherwise the cached lists are kept and the analyticsService and nitrapi
            // arguments are ignored.
            if (instance == null || token != instance.token) {
                setInstance(FcmSettingsManager(token, analyticsService, nitrapi))
            }

            // Cannot be null here, since the instance was either present or just set.
            return getInstance()!!
        }

        /**
         * @return true if it is already set, otherwise false
         */
        val isInitialized: Boolean
            get() = getInstance() != null

        /**
         * set the instance
         *
         * @param instance
         * the FcmSettingsManager
         */
        private fun setInstance(instance: FcmSettingsManager) {
            Companion.instance = instance
        }
    }
}
