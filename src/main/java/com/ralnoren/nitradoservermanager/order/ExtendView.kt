/*
 * Callbacks that ExtendPresenter uses to show the service, the offered rental times, the price and
 * credit figures, and the order or charge choice, and to move on to charging.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service

interface ExtendView : MvpView {
    fun showExtendingService(service: Service)
    fun showRentalTimes(rentalTimes: List<Int>)
    fun showTotalPrice(total: Int, customer: Customer)
    fun showCreditBefore(credit: Int, customer: Customer)
    fun showCreditAfter(credit: Int, customer: Customer)
    fun showOrderHideChargeButton()
    fun showChargeHideOrderButton()
    fun askOrder(rentalTime: Int, price: Int, customer: Customer)
    fun showOrdering()
    /**
     * missing is the selected price minus the current credit.
     */
    fun goToCharge(missing: Int)
}
