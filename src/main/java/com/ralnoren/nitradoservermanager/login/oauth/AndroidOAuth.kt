/*
 * Both callbacks are set before startLoginFlow: browserCallback receives the sign-in page address,
 * successCallback receives the credentials and customer on the main thread. Between startLoginFlow
 * and onBrowserResult the only shared state is the state value kept in the secret preferences, so
 * the two halves may run in different instances. Tokens from the exchange are written to the
 * secret preferences under the Credentials keys before sign-in, and a later startLoginFlow reuses
 * the access token. Failures reach the caller as exceptions, not through a callback.
 */
package com.ralnoren.nitradoservermanager.login.oauth

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import com.ralnoren.nitradoservermanager.common.nitrapi.AdvancedHttpClient
import com.ralnoren.nitradoservermanager.common.preferences.PreferencesService
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.common.exceptions.NitrapiAccessTokenInvalidException
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.common.exceptions.NitrapiHttpException
import net.ralnoren.api.common.exceptions.NitrapiMaintenanceException
import net.ralnoren.api.customer.Customer

/**
 * OAuth code flow against the API: the browser signs the user in and hands back a code, which is
 * exchanged for an access token. A stored token signs in again without the browser. Calls block,
 * so they run off the UI thread.
 */
class AndroidOAuth(private val analyticsService: AnalyticsService, private val preferencesService: PreferencesService, private val locale: String) {

    /**
     * Thrown by onBrowserResult when no state is stored or the answer's state differs from the
     * stored one.
     */
    class StateParameterDoesNotMatchException : Exception("The state parameter does not match.")

    /**
     * Held until replaced; while a callback is null, the step that would call it does nothing.
     */
    private var browserCallback: ((String) -> Unit)? = null
    private var successCallback: ((Credentials, Customer) -> Unit)? = null

    fun setBrowserCallback(callback: (String) -> Unit) {
        browserCallback = callback
    }

    fun setSuccessCallback(callback: (Credentials, Customer) -> Unit) {
        successCallback = callback
    }

    /**
     * Signs in with the stored token; without one, or if it is no longer valid, the browser is
     * asked to open the sign-in page.
     */
    fun startLoginFlow() {
        val token = preferencesService.getSecretString(Credentials.ACCESS_TOKEN)
        if (token != null) {
            try {
                // true marks a stored token; any exception other than an invalid token leaves
                // signIn and this method, so the browser is not opened then.
                signIn(Credentials(token, true))
                return
            } catch (e: NitrapiAccessTokenInvalidException) {
                analyticsService.event("login_token_invalid")
                // All three stored values go, so the next start does not retry the rejected token.
                preferencesService.removeSecret(Credentials.ACCESS_TOKEN)
                preferencesService.removeSecret(Credentials.REFRESH_TOKEN)
                preferencesService.removeSecret(Credentials.EXPIRING_DATE)
            }
        }

        // The state is stored, because the browser's answer can arrive in a new activity.
        val state = UUID.randomUUID().toString()
        preferencesService.putSecretString(STATE, state)
        // Scopes are space separated and URLEncoder turns spaces into '+', so the scope part reads
        // service+user_info+service_order+ssh_keys+user_edit; the redirect becomes
        // ralnorenapp%3A%2F%2Foauth.
        browserCallback?.invoke(baseUrl() + "oauth/authorize?client_id=" + CLIENT_ID +
                "&redirect_uri=" + encode(REDIRECT_URI) +
                "&response_type=code" +
                "&scope=" + encode(SCOPES) +
                "&state=" + encode(state))
    }

    /**
     * Takes the code the browser brought back. The state is used up here, so the same answer
     * cannot be handed in twice.
     */
    fun onBrowserResult(code: String, state: String) {
        val expectedState = preferencesService.getSecretString(STATE)
        if (expectedState == null || expectedState != state) {
            // A mismatch throws before anything is removed, so the stored state survives a wrong
            // answer and the right one can still arrive.
            throw StateParameterDoesNotMatchException()
        }
        // Removed before the exchange, so even a failed exchange leaves the state used up.
        preferencesService.removeSecret(STATE)

        val token = requestToken(code)
        val accessToken = token.get("access_token").asString
        // Saved before signIn, so a failed sign-in still leaves the token for the next
        // startLoginFlow to try.
        preferencesService.putSecretString(Credentials.ACCESS_TOKEN, accessToken)
        if (token.has("refresh_token") && !token.get("refresh_token").isJsonNull) {
            preferencesService.putSecretString(Credentials.REFRESH_TOKEN, token.get("refresh_token").asString)
        }
        if (token.has("expires_in") && !token.get("expires_in").isJsonNull) {
            // expires_in is in seconds: 3600 stores now plus 3,600,000 ms as the expiry time.
            preferencesService.putSecretLong(Credentials.EXPIRING_DATE, System.currentTimeMillis() + token.get("expires_in").asLong * 1000)
        }

        signIn(Credentials(accessToken, false))
    }

    private fun signIn(credentials: Credentials) {
        val nitrapi = Nitrapi(credentials.accessToken)
        // The HTTP client is given the analytics service as well.
        nitrapi.setHttpClient(AdvancedHttpClient(analyticsService))
        nitrapi.setApplicationName("Android App")
        nitrapi.setLanguage(locale)
        val customer = nitrapi.customer
        // Posted to the main thread, so the callback runs on the UI thread after signIn has
        // returned, with the customer read here.
        Utils.runOnUiThread { successCallback?.invoke(credentials, customer) }
    }

    /**
     * Exchanges the code for tokens at {base}oauth/token; the answer is plain JSON.
     */
    private fun requestToken(code: String): JsonObject {
        // Form-encoded body that repeats the redirect and client id sent with the authorize
        // request.
        val body = "grant_type=authorization_code&code=" + encode(code) +
                "&redirect_uri=" + encode(REDIRECT_URI) + "&client_id=" + CLIENT_ID
        try {
            val connection = URL(baseUrl() + "oauth/token").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

            val status = connection.responseCode
            // Error answers come on errorStream, which can be null; then the text read is empty.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            connection.disconnect()

            // 503 maps to the maintenance exception before the body is looked at.
            if (status == HttpURLConnection.HTTP_UNAVAILABLE) {
                throw NitrapiMaintenanceException()
            }
            // An unparsable body becomes null and is reported below like any other failed answer.
            val json = try {
                JsonParser.parseString(text)
            } catch (e: RuntimeException) {
                null
            }
            if (status !in 200..299 || json == null || !json.isJsonObject || !json.asJsonObject.has("access_token")) {
                val error = json?.takeIf { it.isJsonObject }?.asJsonObject?.get("error")
                // Example: a 400 with {"error":"invalid_grant"} becomes "OAuth token request
                // failed: invalid_grant"; without an error field the message ends in "HTTP 400".
                throw NitrapiErrorException("OAuth token request failed: " + (error?.asString ?: "HTTP $status"))
            }
            return json.asJsonObject
        } catch (e: IOException) {
            // Network and stream failures arrive at the caller as NitrapiHttpException.
            throw NitrapiHttpException(e)
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    companion object {
        private const val STATE = "oauth_state"
        private const val CLIENT_ID = "android"
        private const val REDIRECT_URI = "ralnorenapp://oauth"
        private const val SCOPES = "service user_info service_order ssh_keys user_edit"

        private fun baseUrl(): String {
            // The nitrapi.url system property overrides the default base; a slash is appended when
            // missing, so the relative paths join cleanly.
            val url = System.getProperty("nitrapi.url", "https://api.ralnoren.net/")
            return if (url.endsWith("/")) url else "$url/"
        }
    }
}
