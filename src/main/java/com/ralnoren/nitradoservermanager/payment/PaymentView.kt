/*
 * Declares the screen operations that PaymentPresenter calls to show the loaded choices, amount
 * errors and the charge page.
 */
package com.ralnoren.nitradoservermanager.payment

import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.payment.Country
import net.ralnoren.api.payment.PaymentMethod

interface PaymentView : MvpView {
    fun showPaymentMethods(paymentMethods: List<PaymentMethod>)
    fun showAmount(price: Int)
    fun showCountries(countries: List<Country>)
    fun showAmountTextHidePicker()
    /**
     * Keys are tariff values as text, values their formatted labels.
     */
    fun showAmountPickerHideText(amounts: List<KeyValuePair>)
    fun showBanks(banks: List<KeyValuePair>)
    fun hideBanks()
    fun showNotNumberError()
    fun showTooSmallError()
    fun showTooBigError()
    fun hideError()
    fun updateDisplay()
    /**
     * Receives the URL read from the charge response.
     */
    fun goToCharge(chargeUrl: String)
    fun showChargeButton()
    fun hideChargeButton()
}
