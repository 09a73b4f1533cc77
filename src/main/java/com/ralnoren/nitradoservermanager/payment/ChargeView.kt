/*
 * What ChargePresenter asks of the payment screen: load, step back, report failure.
 */
package com.ralnoren.nitradoservermanager.payment

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface ChargeView : MvpView {
    fun showUrl(url: String)
    fun goBack()
    fun goBackTwice()
    fun showPaymentError()
}
