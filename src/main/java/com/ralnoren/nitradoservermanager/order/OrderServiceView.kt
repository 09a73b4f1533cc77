/*
 * Contract for the order screen: it renders the option list and navigates to pricing screens, and
 * the upgrade variants also receive the existing service id.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface OrderServiceView : MvpView {

    fun showOptions(options: Array<OrderServicePresenter.Type>)

    fun goToPartsPricingOrder(type: String)
    fun goToDimensionsPricingOrder(type: String)
    fun goToPartsPricingUpgrade(type: String, serviceId: Int)
    fun goToDimensionsPricingUpgrade(type: String, serviceId: Int)
}
