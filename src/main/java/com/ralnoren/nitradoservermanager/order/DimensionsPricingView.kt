/*
 * Lists what an order pricing presenter can ask its screen to do. It covers showing dimensions,
 * games, locations and rental times with a current selection, the total, and the account balance
 * before and after ordering. It also switches between the order and charge buttons, reports
 * errors, and navigates to charging or to order confirmation. Dimensions are addressed by an
 * integer index, dim.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.order.Dimension
import net.ralnoren.api.order.Location

interface DimensionsPricingView : MvpView {
    /**
     * values may be null, unlike the array passed to showSimpleDimension.
     */
    fun showComplexDimension(dim: Int, dimension: Dimension, values: Array<Dimension.NameDescription>?)
    fun showSimpleDimension(dim: Int, dimension: Dimension, vals: Array<Int>)
    /**
     * Holds the index of a dimension that has nothing to offer, without showing anything.
     */
    fun showEmptyDimension(dim: Int)
    fun showGames(selectableGames: List<KeyValuePair>, selected: KeyValuePair)
    fun showLocations(locations: List<Location>, selected: Location)
    fun showRentalTimes(rentalTimes: List<Int>, selected: Int)
    fun showTotal(totalPrice: Int, customer: Customer)
    fun showAccountBefore(before: Int, customer: Customer)
    fun showAccountAfter(after: Int, customer: Customer)
    fun hideDimension(dim: Int)
    fun hideAllDimensions()
    fun showARKMobileNotice(show: Boolean)

    fun showChargeHideOrderButton()
    fun showOrderHideChargeButton()
    fun showGameNotInstallableError(game: String)
    fun showNotAvailableInAnyLocationError()
    /**
     * missingAmount is the sum still needed before the order can be paid.
     */
    fun goToCharge(missingAmount: Int)
    fun goToOrderConfirmation(configuration: Configuration)

    /**
     * Only these three members return values; they give the presenter error text from the screen.
     */
    fun getNotEnoughSlotsError(minSlots: Int): String
    val onlyPublicserverError: String
    val locationError: String
}
