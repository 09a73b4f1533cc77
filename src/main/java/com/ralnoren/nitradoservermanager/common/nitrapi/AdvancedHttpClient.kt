package com.ralnoren.nitradoservermanager.common.nitrapi

import com.google.gson.JsonObject
import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import io.sentry.event.Breadcrumb
import java.io.IOException
import java.net.HttpURLConnection
import net.ralnoren.api.common.exceptions.NitrapiException
import net.ralnoren.api.common.http.Parameter
import net.ralnoren.api.common.http.ProductionHttpClient

/**
 * Extends the default [ProductionHttpClient] by passing additional information about every request to the
 * [AnalyticsService].
 */
class AdvancedHttpClient(private val analyticsService: AnalyticsService)
    : ProductionHttpClient(arrayOf(Parameter("X-Client-Version", "5.4.8"), Parameter("X-Client-Name", "Android"))) {
    @Throws(IOException::class, NitrapiException::class)
    override fun parseResult(response: StringBuffer, connection: HttpURLConnection): JsonObject? {
        var url = connection.url.toString()
        // Cut off the access token so it does not end up in the logged URL
        if (url.contains("token"))
            url = url.substring(startIndex = 0, endIndex = url.indexOf("token"))

        analyticsService.debugInfo("NitrAPI", url, mapOf(
                "url" to url,
                "method" to connection.requestMethod,
                "status_code" to connection.responseCode.toString(),
                "reason" to connection.responseMessage
        ), type = Breadcrumb.Type.HTTP)
        // Logging runs before parsing, so the request is recorded even when parseResult throws.
        return super.parseResult(response, connection)
    }
}
