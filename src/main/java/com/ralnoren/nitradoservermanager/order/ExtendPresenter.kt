/*
 * Lets the user extend an existing rental. loadData picks a pricing product from the type string,
 * fetches the extension prices for the service, and hands the sorted rental times to the
 * ExtendView. Selecting a rental time stores the chosen time and its price, then compares that
 * price with the customer's credit to show either the order button or the charge button.
 * onOrderButtonClicked asks for confirmation, and doOrder sends the stored selection. So loadData
 * must finish, and a rental time must be chosen, before those calls.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.order.Pricing
import net.ralnoren.api.order.products.BouncerProduct
import net.ralnoren.api.order.products.CloudServerDynamicProduct
import net.ralnoren.api.order.products.CloudServerProduct
import net.ralnoren.api.order.products.GameserverProduct
import net.ralnoren.api.order.products.MumbleProduct
import net.ralnoren.api.order.products.MusicbotProduct
import net.ralnoren.api.order.products.Teamspeak3Product
import net.ralnoren.api.order.products.VentriloProduct
import net.ralnoren.api.order.products.WebspaceProduct
import net.ralnoren.api.services.Service

class ExtendPresenter(private val appContext: AppContext, serviceId: Int, private val type: String) : BaseServicePresenter<ExtendView>(appContext, serviceId) {
    /**
     * Rebuilt from scratch on each load and sorted ascending before the view receives it.
     */
    private val rentalTimes = ArrayList<Int>()
    private var pricing: Pricing? = null
    /**
     * Null until the fetch result arrives; maps each rental time to its price and has the same
     * keys as rentalTimes.
     */
    private var prices: HashMap<Int, Int>? = null
    /**
     * Price and rental time of the last selection; both stay 0 until onRentalTimeSelected runs,
     * and doOrder sends whatever they hold.
     */
    private var currentPrice: Int = 0
    private var currentRentalTime: Int = 0
    private var service: Service? = null

    override fun setup() {
        appContext.analyticsService.event("extend_start")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        this.service = service

        NitrapiFetchTask<HashMap<Int, Int>>(
                {
                    // Cleared first so a repeated load does not append duplicates to the list the
                    // view already shows.
                    rentalTimes.clear()
                    val prices = HashMap<Int, Int>()

                    // Gameserver
                    pricing = if (type == "gameserver")
                        GameserverProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Teamspeak3
                    else if (type == PartsPricingFragment.PRODUCT_TEAMSPEAK3)
                        Teamspeak3Product(appContext.nitrapiCache.nitrapi, 2)

                    // Mumble
                    else if (type == PartsPricingFragment.PRODUCT_MUMBLE)
                        MumbleProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Ventrilo
                    else if (type == PartsPricingFragment.PRODUCT_VENTRILO)
                        VentriloProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Musicbot
                    else if (type == PartsPricingFragment.PRODUCT_MUSICBOT)
                        MusicbotProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Bouncer
                    else if (type == PartsPricingFragment.PRODUCT_BOUNCER)
                        BouncerProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Webspace
                    else if (type == PartsPricingFragment.PRODUCT_WEBSPACE)
                        WebspaceProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Cloud server fixed
                    else if (type == PartsPricingFragment.PRODUCT_CLOUD_SERVER)
                        CloudServerProduct(appContext.nitrapiCache.nitrapi, 2)

                    // Cloud server dynamic
                    else if (type == PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC)
                        CloudServerDynamicProduct(appContext.nitrapiCache.nitrapi, 2)
                    else throw NitrapiErrorException("Extending is not possible for $type.")

                    // Dynamic cloud servers get a fixed list of multiples of 24, from 24 up to 90
                    // * 24 = 2160, and each one is priced by a separate call that takes the whole
                    // service.
                    if (type == PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC) {
                        rentalTimes.add(24)
                        rentalTimes.add(2 * 24)
                        rentalTimes.add(3 * 24)
                        rentalTimes.add(4 * 24)
                        rentalTimes.add(5 * 24)
                        rentalTimes.add(6 * 24)
                        rentalTimes.add(7 * 24)
                        rentalTimes.add(14 * 24)
                        rentalTimes.add(30 * 24)
                        rentalTimes.add(60 * 24)
                        rentalTimes.add(90 * 24)

                        for (rental in rentalTimes) {
                            prices[rental] = pricing!!.getExtendPricesForService(service, rental)
                        }
                    } else {
                        // Other products return the full price map for the service id in one call;
                        // its keys become the offered rental times.
                        val pricesForService = pricing!!.getExtendPricesForService(service.id)
                        for (rental in pricesForService.keys) rentalTimes.add(rental)
                        prices.putAll(pricesForService)
                    }

                    // HashMap keys come in no set order, so sorting keeps the list ascending; for
                    // example, keys {720, 168} become [168, 720].
                    rentalTimes.sort()

                    return@NitrapiFetchTask prices
                },
                {
                    // The map returned by the first lambda arrives here as it and is kept for
                    // onRentalTimeSelected.
                    this.prices = it

                    view?.showExtendingService(service)
                    view?.showRentalTimes(rentalTimes)

                    view?.hideLoadingIndicator()
                }
        ).start(this)
    }

    fun onRentalTimeSelected(rentalTime: Int) {
        this.currentRentalTime = rentalTime
        // Throws if called before loadData has stored prices, or with a time that has no price,
        // because both lookups use !!.
        this.currentPrice = prices!![currentRentalTime]!!

        appContext.nitrapiCache.getCustomer(this) {
            // Demo mode shows a fixed credit; otherwise a missing credit counts as 0.
            val creditBefore = if (appContext.isDemoMode) 1337 else (it.credit
                    ?: 0)
            val creditAfter = creditBefore - currentPrice

            view?.showTotalPrice(currentPrice, it)
            view?.showCreditBefore(creditBefore, it)
            view?.showCreditAfter(creditAfter, it)

            // Example: credit 500 and price 700 give creditAfter -200, so the charge button is
            // shown; credit 700 gives 0, which still allows ordering.
            if (creditAfter >= 0) view?.showOrderHideChargeButton()
            else view?.showChargeHideOrderButton()
        }
    }

    override fun destroy() {

    }

    fun onOrderButtonClicked() {
        appContext.nitrapiCache.getCustomer(this) {
            // Passes the stored selection and the fetched customer to the view for confirmation;
            // doOrder is the follow-up step.
            view?.askOrder(currentRentalTime, currentPrice, it)
        }
    }

    fun doOrder() {
        NitrapiExecTask(
                {
                    // If loadData never set pricing, the safe call skips the extension request.
                    pricing?.doExtendService(service, currentRentalTime, currentPrice)
                },
                {
                    appContext.analyticsService.event("extend_success")

                    view?.showOrdering()
                }
        ).start(this)
    }

    fun onChargeButtonClicked() {
        appContext.nitrapiCache.getCustomer(this) {
            val currentCredit = it.credit ?: 0
            // Amount missing for the selected price; for example, price 700 and credit 500 give
            // 200. Uses the customer's credit, with null counted as 0.
            val needed = (currentPrice - currentCredit)
            view?.goToCharge(needed)
        }
    }
}
