/*
 * Drives the payment screen. It loads the customer, the payment countries and the payment methods,
 * then narrows the choices step by step as the user picks a country, a method, an amount and
 * possibly a bank. Loaded data and selections are kept in fields that later callbacks read, so the
 * calls must come in that order: onCountrySelected needs loadData to have finished, and the amount
 * and charge handlers need a method to have been chosen. The charge request posts all the
 * selections and passes the returned URL to the view.
 */
package com.ralnoren.nitradoservermanager.payment

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import java.text.ParseException
import net.ralnoren.api.common.http.Parameter
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.payment.Country
import net.ralnoren.api.payment.PaymentMethod

/**
 * Presenter for the [PaymentView]
 */
class PaymentPresenter(
    private val appContext: AppContext,
    private val price: Int?
) : BasePresenter<PaymentView>() {

    /**
     * Filled by loadData; these stay null until its fetch task has finished.
     */
    private var paymentMethods: Array<PaymentMethod>? = null
    private var countries: Array<Country>? = null
    private var customer: Customer? = null

    /**
     * User choices, set by the callbacks below and sent together by onChargeButtonClicked.
     */
    private var selectedCountry: Country? = null
    private var selectedPaymentMethod: PaymentMethod? = null
    private var selectedAmount: Int? = null
    private var selectedBank: String? = null

    override fun setup() {
        appContext.menuService.showGeneralMenu()
        appContext.analyticsService.event("payment_view")
    }

    override fun loadData() {
        // The customer is fetched first because onPaymentMethodSelected later uses it to format
        // the tariff labels.
        appContext.nitrapiCache.getCustomer(this) { customer ->
            this.customer = customer
            NitrapiFetchTask<Array<PaymentMethod>>(
                {
                    // Both lists are fetched in the background step; countries is set here as a
                    // side effect and only read in the result step below.
                    countries = appContext.nitrapiCache.nitrapi!!.paymentCountries
                    appContext.nitrapiCache.nitrapi!!.paymentMethods
                },
                { paymentMethods ->
                    this.paymentMethods = paymentMethods

                    view?.hideLoadingIndicator()
                    // With no price given, the amount shown defaults to 500.
                    view?.showAmount(price ?: 500)
                    view?.showCountries(countries!!.asList())
                }
            ).start(this)
        }
    }

    override fun destroy() {}

    fun onCountrySelected(country: Country) {
        this.selectedCountry = country

        val filteredPaymentMethods = arrayListOf<PaymentMethod>()

        // A method with no country list is offered for every country; otherwise it is kept only if
        // its list holds the chosen country's ISO code.
        for (paymentMethod in paymentMethods!!) {
            if (paymentMethod.countries != null) {
                if (!paymentMethod.countries!!.contains(country.isoCode)) {
                    continue
                }
            }
            filteredPaymentMethods.add(paymentMethod)
        }

        view?.showPaymentMethods(filteredPaymentMethods)
    }

    fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        selectedPaymentMethod = paymentMethod

        if (paymentMethod.tariffs == null) {
            view?.showAmountTextHidePicker()
        } else {
            // Each tariff becomes a pair whose key is the raw number as text and whose value is
            // the label formatted for the customer.
            val amounts = ArrayList<KeyValuePair>(paymentMethod.tariffs!!.size)
            for (tariff in paymentMethod.tariffs!!) {
                amounts.add(KeyValuePair(tariff.toString(), Utils.formatMoney(customer, tariff)))
            }

            view?.showAmountPickerHideText(amounts)
        }

        if (paymentMethod.banks != null) {
            val banks = ArrayList<KeyValuePair>(paymentMethod.banks!!.size)
            for ((key, value) in paymentMethod.banks!!) {
                banks.add(KeyValuePair(key, value))
            }

            view?.showBanks(banks)
        } else {
            // A bank picked for an earlier method is not sent with this one.
            selectedBank = null
            view?.hideBanks()
        }

        view?.updateDisplay()
    }

    fun onAmountSelected(amount: Int) {
        selectedAmount = amount
    }

    fun onAmountEntered(amountText: String) {
        var selectedAmount = 0
        try {
            // Accepts a comma or a dot as the decimal mark and scales by 100, so "12,50" becomes
            // 1250; text that does not parse leaves the amount at 0.
            selectedAmount = (amountText.replace(',', '.').toFloat() * 100).toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        this.selectedAmount = selectedAmount

        // 0 covers both unparseable text and an entered zero.
        if (selectedAmount == 0) {
            view?.showNotNumberError()
        } else if (selectedAmount < selectedPaymentMethod!!.minAmount) {
            view?.showTooSmallError()
        } else if (selectedPaymentMethod!!.maxAmount != 0 && selectedAmount > selectedPaymentMethod!!.maxAmount) {
            // A maximum of 0 means no limit, as in onChargeButtonClicked.
            view?.showTooBigError()
        } else {
            view?.hideError()
        }
    }

    fun onBankSelected(bank: String) {
        this.selectedBank = bank
    }

    fun onChargeButtonClicked() {
        // The range check runs only when both limits are non-zero; an out-of-range amount returns
        // without any message.
        if (selectedPaymentMethod!!.minAmount != 0 && selectedPaymentMethod!!.maxAmount != 0) {
            if (selectedAmount!! < selectedPaymentMethod!!.minAmount) {
                //leave
                return
            } else if (selectedAmount!! > selectedPaymentMethod!!.maxAmount) {
                //leave
                return
            }
        }

        NitrapiFetchTask(
            {
                val country = selectedCountry!!.isoCode
                val method = selectedPaymentMethod!!.id
                val amount = selectedAmount.toString()
                val bank = selectedBank

                val nitrapi = appContext.nitrapiCache.nitrapi!!
                // Bank is null when the chosen method has no banks.
                val json = nitrapi.dataPost(
                    "order/payment/charge",
                    Parameter("method", method),
                    Parameter("amount", amount),
                    Parameter("country", country),
                    Parameter("bank", bank)
                )
                // The response's payment.url is the page the view opens for the charge.
                json.get("payment").asJsonObject.get("url").asString
            },
            { chargeUrl ->
                view?.goToCharge(chargeUrl)
            }
        ).start(this)
    }
}
