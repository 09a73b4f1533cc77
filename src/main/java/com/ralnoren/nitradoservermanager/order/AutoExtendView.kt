/*
 * Screen calls the auto-extend presenter makes: listing methods, showing or hiding priced rental
 * times, confirming and reporting a save.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.AutoExtendMethod

interface AutoExtendView : MvpView {
    fun showMethods(methods: Array<AutoExtendMethod>)
    fun showRentalTimes(rentalTimes: MutableMap<Int, Int>, selected: Int?, customer: Customer)
    fun hideRentalTimes()
    fun askSaveAutoExtend(method: String)
    fun showSavedAutoExtend()
}
