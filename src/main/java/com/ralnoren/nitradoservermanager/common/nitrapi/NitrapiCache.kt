/*
 * Declares a memoizing front for a Nitrapi client. setup binds the client to a token and locale,
 * and the callback getters deliver cached or fetched services, Minecraft data, games, images and
 * the customer. The invalidate and clear methods drop entries so that later getters fetch again.
 */
package com.ralnoren.nitradoservermanager.common.nitrapi

import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.GlobalGameList
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

interface NitrapiCache {
    val nitrapi: Nitrapi?
    var customerListener: ((Customer) -> Unit)?

    fun setup(analyticsService: AnalyticsService, accessToken: String, locale: String)
    fun clear()

    fun invalidateServiceCache()
    fun getServices(host: NitrapiTaskHost, callback: (List<Service>) -> Unit)
    fun getService(host: NitrapiTaskHost, id: Int, callback: (Service) -> Unit)
    /**
     * Unlike the callback getters, this takes no host and returns a nullable Service directly.
     */
    fun getServiceOrNull(id: Int): Service?
    fun getMinecraft(host: NitrapiTaskHost, serviceId: Int, callback: (Minecraft) -> Unit)
    fun clearMinecraft(serviceId: Int)
    fun getGames(host: NitrapiTaskHost, callback: (GlobalGameList) -> Unit)
    fun getImages(host: NitrapiTaskHost, callback: (Array<CloudServer.Image>) -> Unit)
    fun getCustomer(host: NitrapiTaskHost, callback: (Customer) -> Unit)
    fun invalidateCustomer()
    fun reloadCustomer(host: NitrapiTaskHost)
    fun invalidateServiceAndReload(host: NitrapiTaskHost, id: Int, callback: (Service) -> Unit)
}
