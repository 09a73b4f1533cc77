package com.ralnoren.nitradoservermanager.notification

/**
 * This class represents a notification after which the given service should be extended
 *
 * @param serviceId the service ID that you want to extend
 */
class ExtendServiceNotification(
        /**
         * @return the service id for this notification
         */
        val serviceId: Int) : Notification
