/*
 * NitrapiCache that serves a fixed in-memory list of three gameservers, one cloud server, one
 * voiceserver and one constant customer. It invokes callbacks directly, inside the calling method,
 * without using the task host. The Nitrapi instance gets a literal token and is never called here.
 * The image, game and Minecraft loaders never invoke their callbacks, and the invalidate, setup
 * and clear methods do nothing.
 */
package net.ralnoren.api.demo

import com.ralnoren.nitradoservermanager.common.analytics.AnalyticsService
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiCache
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTaskHost
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.GlobalGameList
import net.ralnoren.api.services.gameservers.minecraft.Minecraft

class DemoNitrapiCache : NitrapiCache {
        override var customerListener: ((Customer) -> Unit)? = null

    override val nitrapi = Nitrapi("no-access-token")
    private val services: List<Service> = listOf(
            DemoGameserver(123, "Publicserver 4 Slots", "Empyrion - Galactic Survival", "empyrion"),
            DemoGameserver(234, "Publicserver 10 Slots", "ARK: Survival Evolved (PC)", "arkse"),
            DemoGameserver(345, "Publicserver 4 Slots", "Farming Simulator 17", "lws17"),
            DemoCloudserver(456, 1024, 20),
            DemoVoiceserver(567, 4)
    )
    private val customer = DemoCustomer()

    override fun getServices(host: NitrapiTaskHost, callback: (List<Service>) -> Unit) {
        callback(services)
    }

    /**
     * Calls back once for each service with a matching id. The ids here are distinct, so this
     * happens at most once, and an unknown id leaves the callback uncalled.
     */
    override fun getService(host: NitrapiTaskHost, id: Int, callback: (Service) -> Unit) {
        for(service in services) {
            if(service.id == id) {
                callback(service)
            }
        }
    }

    override fun getServiceOrNull(id: Int): Service? {
        for(service in services) {
            if(service.id == id) {
                return service
            }
        }

        return null
    }

    override fun getImages(host: NitrapiTaskHost, callback: (Array<CloudServer.Image>) -> Unit) {

    }

    override fun getGames(host: NitrapiTaskHost, callback: (GlobalGameList) -> Unit) {

    }

    override fun getMinecraft(host: NitrapiTaskHost, serviceId: Int, callback: (Minecraft) -> Unit) {

    }

    override fun invalidateCustomer() {

    }

    /**
     * The listener fires after the direct callback, so a caller that is also the registered
     * listener receives the same customer twice.
     */
    override fun getCustomer(host: NitrapiTaskHost, callback: (Customer) -> Unit) {
        callback(customer)
        customerListener?.invoke(customer)
    }

    /**
     * Nothing is reloaded; the listener simply gets the constant customer again, and with no
     * listener set the call does nothing.
     */
    override fun reloadCustomer(host: NitrapiTaskHost) {
        customerListener?.invoke(customer)
    }

    override fun invalidateServiceCache() {

    }

    override fun invalidateServiceAndReload(host: NitrapiTaskHost, id: Int, callback: (Service) -> Unit) {

    }

    override fun setup(analyticsService: AnalyticsService, accessToken: String, locale: String) {

    }

    override fun clearMinecraft(serviceId: Int) {

    }

    override fun clear() {

    }
}
