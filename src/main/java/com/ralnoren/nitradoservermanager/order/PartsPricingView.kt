/*
 * Contract a parts pricing screen implements. Through it, a presenter shows rental times,
 * locations, parts, images, totals and account balances. It switches between the order and charge
 * buttons and navigates onward to charging, order confirmation or phone verification. Prices and
 * balances are plain Int amounts passed with the Customer they belong to.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.order.Location
import net.ralnoren.api.order.Part
import net.ralnoren.api.services.cloudservers.CloudServer

interface PartsPricingView : MvpView {
    fun showRentalTimes(rentalTimes: List<Int>, selected: Int)
    fun showLocations(locations: List<Location>, selected: Location)
    fun showCheckboxPart(part: Part)
    fun showPickerPart(part: Part)
    fun showImages(images: List<CloudServer.Image>, selected: CloudServer.Image)
    fun showTotal(totalPrice: Int, customer: Customer)
    fun showAccountAfter(after: Int, customer: Customer)
    fun showAccountBefore(before: Int, customer: Customer)
    fun hideAllParts()
    fun showAddNotice()
    fun showNotice()
    fun hideNotice()
    fun showNotAvailableInAnyLocationError()
    fun showOrderHideChargeButton()
    fun showChargeHideOrderButton()
    fun goToCharge(missingAmount: Int)
    fun goToOrderConfirmation(configuration: Configuration)
    fun goToVerifyPhone()
}
