package com.ralnoren.nitradoservermanager.login.oauth

/**
 * The access token a sign-in produced; isAutomaticLogin tells whether it was a stored one.
 */
class Credentials(val accessToken: String, val isAutomaticLogin: Boolean) {
    companion object {
        // Keys in the secret preferences.
        const val ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val EXPIRING_DATE = "expiring_date"
    }
}
