/*
 * Contract through which the rest of the app records user steps, errors, state tags and the
 * signed-in user; the Android implementation turns events into breadcrumbs.
 */
package com.ralnoren.nitradoservermanager.common.analytics

import io.sentry.event.Breadcrumb

/**
 * Records what the user does and what goes wrong, for error reports.
 */
interface AnalyticsService {
    fun event(name: String)
    fun error(throwable: Throwable)
    fun eventService(name: String, serviceId: Int)
    fun eventUser(name: String, username: String?)
    fun eventUrl(name: String, url: String)
    fun eventType(name: String, type: String)
    fun logState(key: String, value: String)
    fun logUser(userId: Int, username: String?)
    /**
     * Callers that leave out type get Breadcrumb.Type.DEFAULT.
     */
    fun debugInfo(category: String, message: String, data: Map<String, String>, type: Breadcrumb.Type = Breadcrumb.Type.DEFAULT)
}
