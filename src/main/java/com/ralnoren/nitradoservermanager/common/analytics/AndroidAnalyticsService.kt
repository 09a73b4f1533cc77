/*
 * Every event method ends in breadcrumb(), which logs the entry verbosely and records it on the
 * shared Sentry context; only error() sends a report right away, carrying the breadcrumbs, tags
 * and user set so far. logState and logUser change that same context, so they affect every later
 * report, not just one event.
 */
package com.ralnoren.nitradoservermanager.common.analytics

import android.content.Context
import com.ralnoren.nitradoservermanager.common.DebugLog
import io.sentry.Sentry
import io.sentry.android.AndroidSentryClientFactory
import io.sentry.event.Breadcrumb
import io.sentry.event.BreadcrumbBuilder
import io.sentry.event.UserBuilder

/**
 * Hands events to Sentry as breadcrumbs, so they travel with the next error report.
 */
class AndroidAnalyticsService(context: Context) : AnalyticsService {
    init {
        // Sentry is global and each activity builds its own instance; the class lock together with
        // the isInitialized check lets only the first instance initialize it.
        synchronized(AndroidAnalyticsService::class.java) {
            if (!Sentry.isInitialized()) {
                // The application context outlives the activity, so it is preferred when present.
                Sentry.init(AndroidSentryClientFactory(context.applicationContext ?: context))
            }
        }
    }

    override fun event(name: String) {
        breadcrumb("event", name, emptyMap(), Breadcrumb.Type.USER)
    }

    override fun error(throwable: Throwable) {
        DebugLog.e("Error: $throwable")
        Sentry.capture(throwable)
    }

    override fun eventService(name: String, serviceId: Int) {
        // Ids and names travel as strings in the breadcrumb data; a null username becomes an empty
        // string.
        breadcrumb("event", name, mapOf("service_id" to serviceId.toString()), Breadcrumb.Type.USER)
    }

    override fun eventUser(name: String, username: String?) {
        breadcrumb("event", name, mapOf("username" to (username ?: "")), Breadcrumb.Type.USER)
    }

    override fun eventUrl(name: String, url: String) {
        breadcrumb("event", name, mapOf("url" to url), Breadcrumb.Type.USER)
    }

    override fun eventType(name: String, type: String) {
        breadcrumb("event", name, mapOf("type" to type), Breadcrumb.Type.USER)
    }

    override fun logState(key: String, value: String) {
        Sentry.getContext().addTag(key, value)
    }

    override fun logUser(userId: Int, username: String?) {
        Sentry.getContext().user = UserBuilder().setId(userId.toString()).setUsername(username).build()
    }

    override fun debugInfo(category: String, message: String, data: Map<String, String>, type: Breadcrumb.Type) {
        breadcrumb(category, message, data, type)
    }

    private fun breadcrumb(category: String, message: String, data: Map<String, String>, type: Breadcrumb.Type) {
        DebugLog.v("$category: $message $data")
        Sentry.getContext().recordBreadcrumb(BreadcrumbBuilder()
                .setCategory(category)
                .setMessage(message)
                .setData(data)
                .setType(type)
                .build())
    }
}
