/*
 * Runs the order confirmation step for one product type. loadData has the view draw the summary
 * and hides the terms elements unless the type is a cloud server. onAcceptTos records acceptance
 * and shows or hides the order button. onOrderButtonClicked runs the order in a NitrapiExecTask
 * using OrderConfirmationFragment.currentConfiguration, then logs an analytics event and has the
 * view report success.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

class OrderConfirmationPresenter(private var appContext: AppContext, private val type: String) : BasePresenter<OrderConfirmationView>() {
    // Cloud server orders start without the terms accepted, as the picker starts at "no".
    private var tosAcceptanceMissing: Boolean = isCloudServer

    override fun setup() {
        appContext.menuService.showGeneralMenu()
    }

    override fun destroy() {

    }

    override fun loadData() {
        view?.showLines()

        if (!isCloudServer) {
            view?.hideTos()
        }

        view?.hideLoadingIndicator()
    }

    fun onAcceptTos(accepted: Boolean) {
        // Stored so onOrderButtonClicked can refuse an order while the terms are not accepted.
        tosAcceptanceMissing = !accepted

        if (accepted) {
            view?.showOrderButton()
        } else {
            view?.hideOrderButton()
        }
    }

    fun onTosButtonClicked() {
        view?.goToTos()
    }

    fun onOrderButtonClicked() {
        // A tap without accepted terms only hides the button again and places no order.
        if (tosAcceptanceMissing) {
            view?.hideOrderButton()
            return
        }

        view?.showLoadingIndicator()

        NitrapiExecTask({
                    // Upgrade an existing service, otherwise order a new one
                    if (OrderConfirmationFragment.currentConfiguration?.service != null) {
                        // The rental time falls back to 0 when the configuration gives none.
                        OrderConfirmationFragment.currentConfiguration?.pricing?.switchService(OrderConfirmationFragment.currentConfiguration?.service, OrderConfirmationFragment.currentConfiguration?.currentRentalTime ?: 0)
                    } else {
                        OrderConfirmationFragment.currentConfiguration?.pricing?.orderService(OrderConfirmationFragment.currentConfiguration?.currentRentalTime ?: 0)
                    }
                },
                {
                    // The event name is built as order_ plus the configuration's type plus
                    // _success; a null type yields the text "null" in the middle.
                    appContext.analyticsService.event("order_" + OrderConfirmationFragment.currentConfiguration?.type + "_success")
                    view?.showOrderFinished()
                }).start(this)
    }

    fun onCancelButtonClicked() {
        view?.goBack()
    }

    private val isCloudServer: Boolean
        get() = type == PartsPricingFragment.PRODUCT_CLOUD_SERVER || type == PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC
}
