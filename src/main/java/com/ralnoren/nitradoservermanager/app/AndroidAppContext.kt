/*
 * Builds every Android service from one MainActivity and hands them out through AppContext. The
 * API cache is the only service that can be swapped: it starts as AndroidNitrapiCache, set up at
 * construction with the stored access token and the activity's language, and activateDemoMode
 * replaces it with a demo cache. The demo flag and the user update token live only in this object,
 * so they are gone once it is.
 */
package com.ralnoren.nitradoservermanager.app

import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.analytics.AndroidAnalyticsService
import com.ralnoren.nitradoservermanager.common.imageloading.AndroidImageLoadingService
import com.ralnoren.nitradoservermanager.common.menu.AndroidMenuService
import com.ralnoren.nitradoservermanager.common.navigation.AndroidNavigator
import com.ralnoren.nitradoservermanager.common.nitrapi.AndroidNitrapiCache
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiCache
import com.ralnoren.nitradoservermanager.common.preferences.AndroidPreferencesService
import com.ralnoren.nitradoservermanager.common.websocket.AndroidWebsocketService
import com.ralnoren.nitradoservermanager.login.oauth.Credentials
import com.ralnoren.nitradoservermanager.main.MainActivity
import net.ralnoren.api.demo.DemoNitrapiCache

class AndroidAppContext(activity: MainActivity) : AppContext {
    private val analytics = AndroidAnalyticsService(activity)
    private val preferences = AndroidPreferencesService(activity)
    private val menu = AndroidMenuService(activity)
    private val navigatorService = AndroidNavigator(activity)
    private val imageLoading = AndroidImageLoadingService(activity)
    private val websocket = AndroidWebsocketService(activity)
    /**
     * A var because activateDemoMode replaces it; a reference fetched before that call still
     * points to the old cache.
     */
    private var cache: NitrapiCache = AndroidNitrapiCache()
    private var demoMode = false
    private var updateToken: String? = null

    /**
     * Runs after the property initializers above, so analytics and preferences already exist here;
     * with no stored token the cache gets an empty token.
     */
    init {
        cache.setup(analytics, preferences.getSecretString(Credentials.ACCESS_TOKEN) ?: "", Utils.getLocale(activity))
    }

    override fun getNitrapiCache(): NitrapiCache = cache

    override fun getAnalyticsService() = analytics

    override fun getMenuService() = menu

    override fun getNavigator() = navigatorService

    override fun getPreferencesService() = preferences

    override fun getImageLoadingService() = imageLoading

    override fun getWebsocketService() = websocket

    override fun isDemoMode() = demoMode

    /**
     * The customer listener moves to the demo cache, so the drawer header shows the demo customer.
     */
    override fun activateDemoMode() {
        val demoCache = DemoNitrapiCache()
        demoCache.customerListener = cache.customerListener
        cache = demoCache
        // Nothing sets demoMode back to false; a second call builds a fresh demo cache and carries
        // the listener over again.
        demoMode = true
    }

    override fun getUserUpdateToken() = updateToken

    override fun setUserUpdateToken(userUpdateToken: String?) {
        updateToken = userUpdateToken
    }
}
