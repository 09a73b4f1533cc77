/*
 * Presents the list of orderable service types and sends a selection to the matching pricing
 * screen, either for a new order or for upgrading an existing service. A non-null serviceId puts
 * the presenter in upgrade mode. That mode changes the analytics event, the menu shown in setup
 * and which option list loadData sends. In upgrade mode the list depends on whether the cached
 * service is a CloudServer. Each Type's isPartPricing flag picks parts-based or dimensions-based
 * pricing navigation.
 */
package com.ralnoren.nitradoservermanager.order

import android.content.Context
import android.support.annotation.StringRes

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter

import net.ralnoren.api.services.cloudservers.CloudServer

class OrderServicePresenter(private val appContext: AppContext, val serviceId: Int?):
        BasePresenter<OrderServiceView>() {

    /**
     * Shown for new orders; only the gameserver entry has isPartPricing false, so it alone leads
     * to dimensions pricing.
     */
    private val allOptions = arrayOf(
            Type("gameserver", false, R.string.serviceGroupGameserver),
            Type(PartsPricingFragment.PRODUCT_CLOUD_SERVER, true, R.string.productCloudServer),
            Type(PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC, true, R.string.productCloudServerDynamic),
            Type(PartsPricingFragment.PRODUCT_TEAMSPEAK3, true, R.string.serviceGroupTeamspeak),
            Type(PartsPricingFragment.PRODUCT_MUMBLE, true, R.string.serviceGroupMumble),
            Type(PartsPricingFragment.PRODUCT_VENTRILO, true, R.string.serviceGroupVentrilo),
            Type(PartsPricingFragment.PRODUCT_MUSICBOT, true, R.string.serviceGroupMusicbot),
            Type(PartsPricingFragment.PRODUCT_BOUNCER, true, R.string.serviceGroupBouncer),
            Type(PartsPricingFragment.PRODUCT_WEBSPACE, true, R.string.serviceGroupWebspace)
    )

    /**
     * Shown when the service being upgraded is a CloudServer, limiting the choice to the two cloud
     * server products.
     */
    private val cloudserverOptions = arrayOf(
            Type(PartsPricingFragment.PRODUCT_CLOUD_SERVER, true, R.string.productCloudServer),
            Type(PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC, true, R.string.productCloudServerDynamic)
    )

    private val otherOptions = arrayOf(
            Type("gameserver", false, R.string.serviceGroupGameserver),
            Type(PartsPricingFragment.PRODUCT_TEAMSPEAK3, true, R.string.serviceGroupTeamspeak),
            Type(PartsPricingFragment.PRODUCT_MUMBLE, true, R.string.serviceGroupMumble),
            Type(PartsPricingFragment.PRODUCT_VENTRILO, true, R.string.serviceGroupVentrilo),
            Type(PartsPricingFragment.PRODUCT_MUSICBOT, true, R.string.serviceGroupMusicbot),
            Type(PartsPricingFragment.PRODUCT_BOUNCER, true, R.string.serviceGroupBouncer),
            Type(PartsPricingFragment.PRODUCT_WEBSPACE, true, R.string.serviceGroupWebspace)
    )

    /**
     * Upgrade mode is defined only by serviceId being non-null; every mode branch below relies on
     * this.
     */
    private val isUpgrade: Boolean
        get() = serviceId != null

    override fun setup() {
        appContext.analyticsService.event("order_start_" + if (isUpgrade) "upgrade" else "new")
        if (isUpgrade) {
            appContext.menuService.showServiceMenu(serviceId)
        } else {
            appContext.menuService.showGeneralMenu()
        }
    }

    override fun loadData() {
        if (serviceId == null) {
            view?.showOptions(allOptions)
            view?.hideLoadingIndicator()
        } else {
            // The loading indicator is hidden only inside this callback, so it stays visible until
            // the cache delivers the service.
            appContext.nitrapiCache.getService(this, serviceId) {
                if (it is CloudServer) {
                    view?.showOptions(cloudserverOptions)
                } else {
                    view?.showOptions(otherOptions)
                }
                view?.hideLoadingIndicator()
            }
        }
    }

    override fun destroy() {

    }

    fun onOptionSelected(type: Type) {
        appContext.analyticsService.eventType("order_upgrade_select", type.name)

        if (isUpgrade) {
            if (type.isPartPricing) {
                // The non-null assertion holds because isUpgrade is true only when serviceId is
                // non-null.
                view?.goToPartsPricingUpgrade(type.name, serviceId!!)
            } else {
                view?.goToDimensionsPricingUpgrade(type.name, serviceId!!)
            }
        } else {
            if (type.isPartPricing) {
                view?.goToPartsPricingOrder(type.name)
            } else {
                view?.goToDimensionsPricingOrder(type.name)
            }
        }
    }

    /**
     * As an inner class, each Type keeps a reference to its presenter and must be created through
     * a presenter instance. The display resource id is resolved only when getString is called with
     * a context.
     */
    inner class Type(val name: String, val isPartPricing: Boolean, @StringRes val display: Int) {

        fun getString(context: Context): String = context.getString(display)
    }

}
