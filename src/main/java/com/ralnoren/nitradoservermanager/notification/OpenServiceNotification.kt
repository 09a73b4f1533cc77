package com.ralnoren.nitradoservermanager.notification

/**
 * This class represents a notification which links to the given service ID
 *
 * @param serviceId the service ID this notification will point to
 */
class OpenServiceNotification(
        /**
         * @return return the serviceID for this notification
         */
        val serviceId: Int) : Notification
