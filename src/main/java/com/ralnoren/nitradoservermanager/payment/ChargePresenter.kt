/*
 * Drives the payment screen: loadData hides the loading indicator and loads the URL passed in. The
 * page's success, cancel and failure callbacks each log an analytics event and step back. Success
 * also reloads the cached customer and returns two levels instead of one.
 */
package com.ralnoren.nitradoservermanager.payment

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter

class ChargePresenter(private val appContext: AppContext, private val url: String) : BasePresenter<ChargeView>() {

    override fun setup() {
        appContext.analyticsService.event("payment_start")
        appContext.menuService.showGeneralMenu()
    }

    override fun loadData() {
        view?.hideLoadingIndicator()
        view?.showUrl(url)
    }

    fun onSuccess() {
        appContext.analyticsService.event("payment_success")
        appContext.nitrapiCache.reloadCustomer(this)
        view?.goBackTwice()
    }

    fun onCancelled() {
        appContext.analyticsService.event("payment_cancelled")
        view?.goBack()
    }

    fun onFailed() {
        appContext.analyticsService.event("payment_error")
        view?.showPaymentError()
        view?.goBack()
    }

    public override fun destroy() {

    }
}
