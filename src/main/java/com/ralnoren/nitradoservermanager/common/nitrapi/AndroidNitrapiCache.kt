/*
 * Keeps one Nitrapi client and memoizes its answers in nullable fields and in a map keyed by
 * service id. Each getter either hands back a stored value at once or starts a NitrapiFetchTask on
 * the given host, stores the non-null result and then calls back. setup must run first: until it
 * does, nitrapi is null, every fetch lambda yields null and no callback fires. A null fetch result
 * leaves the cache empty and skips the callback. The invalidate and clear methods drop entries so
 * that the next getter fetches again.
 */
package com.ralnoren.nitradoservermanager.common.nitrapi

import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.gameservers.GlobalGameList
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class AndroidNitrapiCache : NitrapiCache {
    override var nitrapi: Nitrapi? = null
        private set
    private var serviceCache: List<Service>? = null
    private var minecraftCache = HashMap<Int, Minecraft>()
    private var gamesCache: GlobalGameList? = null
    private var imagesCache: Array<CloudServer.Image>? = null
    private var customerCache: Customer? = null

    override var customerListener: ((Customer) -> Unit)? = null

    override fun setup(analyticsService: AnalyticsService, accessToken: String, locale: String) {
        // With the same token as the current client, the client and all caches are kept as they
        // are.
        if (nitrapi != null && nitrapi?.accessToken.equals(accessToken)) {
            return
        }

        this.nitrapi = Nitrapi(accessToken)
        this.nitrapi?.setHttpClient(AdvancedHttpClient(analyticsService))
        this.nitrapi?.setApplicationName("Android App")
        this.nitrapi?.setLanguage(locale)
        // Only the Minecraft map is reset for a new token; the other caches keep their values
        // until clear runs.
        this.minecraftCache = HashMap()
    }

    override fun clear() {
        this.nitrapi = null
        this.serviceCache = null
        this.minecraftCache = HashMap()
        this.gamesCache = null
        this.imagesCache = null
        this.customerCache = null
    }

    override fun invalidateServiceCache() {
        this.serviceCache = null
    }

    override fun getServices(host: NitrapiTaskHost, callback: (List<Service>) -> Unit) {
        if (serviceCache == null) {
            NitrapiFetchTask(
                    { nitrapi?.services },
                    { result ->
                        serviceCache = result?.asList()
                        // asList turns the fetched array into the cached list; if the fetch gives
                        // null, the cache stays null and the callback is skipped, so the next call
                        // fetches again.
                        serviceCache?.let { callback(it) }
                    }
            ).start(host)
        } else {
            serviceCache?.let { callback(it) }
        }
    }

    override fun getService(host: NitrapiTaskHost, id: Int, callback: (Service) -> Unit) {
        serviceCache?.firstOrNull { it.id == id }?.let {
            callback(it)
            return
        }

        // A cache miss fetches just that one service without adding it to serviceCache.
        NitrapiFetchTask(
                { nitrapi?.getService(id) },
                { result -> result?.let { callback(it) } }
        ).start(host)
    }

    override fun getServiceOrNull(id: Int): Service? {
        return serviceCache?.firstOrNull { it.id == id }
    }

    override fun getMinecraft(host: NitrapiTaskHost, serviceId: Int, callback: (Minecraft) -> Unit) {
        if (minecraftCache.containsKey(serviceId)) {
            minecraftCache[serviceId]?.let { callback(it) }
        } else {
            // Resolves the service first; only a Gameserver yields a Minecraft value, so for other
            // services nothing is cached and the callback never runs.
            getService(host, serviceId) {
                NitrapiFetchTask(
                        { (it as? Gameserver)?.minecraft },
                        { result ->
                            if (result != null) {
                                minecraftCache[serviceId] = result
                                callback(result)
                            }
                        }
                ).start(host)
            }
        }
    }

    override fun clearMinecraft(serviceId: Int) {
        if (minecraftCache.containsKey(serviceId)) {
            minecraftCache.remove(serviceId)
        }
    }

    override fun getGames(host: NitrapiTaskHost, callback: (GlobalGameList) -> Unit) {
        if (gamesCache != null) {
            callback(gamesCache!!)
        } else {
            NitrapiFetchTask(
                    { nitrapi?.games },
                    { result ->
                        if (result != null) {
                            gamesCache = result
                            callback(result)
                        }
                    }
            ).start(host)
        }
    }

    override fun getImages(host: NitrapiTaskHost, callback: (Array<CloudServer.Image>) -> Unit) {
        if (imagesCache != null) {
            callback(imagesCache!!)
        } else {
            NitrapiFetchTask(
                    { nitrapi?.images },
                    { result ->
                        if (result != null) {
                            imagesCache = result
                            callback(result)
                        }
                    }
            ).start(host)
        }
    }

    override fun getCustomer(host: NitrapiTaskHost, callback: (Customer) -> Unit) {
        if (customerCache != null) {
            callback(customerCache!!)
            return
        }

        NitrapiFetchTask(
                { nitrapi?.customer },
                { result ->
                    customerCache = result
                    // The callback runs before customerListener, and both run only after a fresh
                    // fetch, not on a cache hit.
                    customerCache?.let { callback(it); customerListener?.invoke(it) }
                }
        ).start(host)
    }

    override fun invalidateCustomer() {
        customerCache = null
    }

    override fun reloadCustomer(host: NitrapiTaskHost) {
        invalidateCustomer()
        // The empty callback means only customerListener sees the reloaded customer.
        getCustomer(host) {}
    }

    override fun invalidateServiceAndReload(host: NitrapiTaskHost, id: Int, callback: (Service) -> Unit) {
        // Dropping the entry forces getService to fetch, and the result is appended: with cached
        // ids 1, 2, 3 and id 2 the list becomes 1, 3, 2, while a null serviceCache stays null.
        serviceCache = serviceCache?.filter { it.id != id }
        getService(host, id) { serviceCache = serviceCache?.plus(it); callback(it) }
    }
}
