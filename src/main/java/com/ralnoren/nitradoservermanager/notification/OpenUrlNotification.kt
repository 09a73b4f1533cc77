package com.ralnoren.nitradoservermanager.notification

/**
 * This class represents a notification with an external url for further information.
 *
 * @param url the url that this notification should point to
 */
class OpenUrlNotification(
        /**
         * @return return the url for this notification
         */
        val url: String) : Notification
