/*
 * Builds the side menu of MainActivity from data fetched through the activity's Nitrapi cache.
 * Without a service id it shows a service list and a footer. With one it loads the customer, then
 * the service, and for Minecraft game servers also the Minecraft data. It then hands all of this
 * to the activity's menu builder.
 */
package com.ralnoren.nitradoservermanager.common.menu

import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.DummyTaskHost
import com.ralnoren.nitradoservermanager.main.MainActivity

import net.ralnoren.api.services.gameservers.Gameserver

class AndroidMenuService(private val context: MainActivity) : MenuService {
    override fun showGeneralMenu() {
        DebugLog.d("Show general menu.")

        // The menu is built inside the callback, once the customer is available. Each cache call
        // in this class is given a DummyTaskHost.
        context.appContext.nitrapiCache.getCustomer(DummyTaskHost(), { customer ->
            context.getMenuBuilder(customer, null)
                    .serviceList()
                    .footer()
        })
    }

    override fun showServiceMenu(serviceId: Int?) {
        // A null id means no service is selected, so the general menu is shown instead.
        if (serviceId == null) {
            showGeneralMenu()
            return
        }

        context.appContext.nitrapiCache.getCustomer(DummyTaskHost(), { customer ->
            context.appContext.nitrapiCache.getService(DummyTaskHost(), serviceId, { service ->
                if (service is Gameserver && service.isMinecraftGame) {
                    // Minecraft servers get extra menu entries; without the Minecraft data the plain menu is shown.
                    context.appContext.nitrapiCache.getMinecraft(DummyTaskHost({
                        context.getMenuBuilder(customer, null)
                                .service(service)
                    }), serviceId, { minecraft ->
                        context.getMenuBuilder(customer, minecraft)
                                .service(service)
                    })
                } else {
                    // Any other service, including game servers that are not Minecraft, gets the
                    // menu with null as its Minecraft data.
                    context.getMenuBuilder(customer, null)
                            .service(service)
                }
            })
        })

        DebugLog.d("Show service menu for $serviceId.")
    }
}
