package com.ralnoren.nitradoservermanager.notification

/**
 * This is the base Notification class and represents a notification.
 */
interface Notification
