/*
 * Builds a payment form of pickers for country, payment method, amount and bank, plus a free-text
 * amount field and a charge button, and forwards each user change to a PaymentPresenter. The
 * presenter calls back through the PaymentView methods to fill pickers, switch between the amount
 * picker and the text field, show amount errors, and finally open ChargeFragment with a charge
 * URL. The presenter is created with an optional price from the arguments, attached after the base
 * class attaches, and detached and dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.payment

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement
import com.ralnoren.nitradoservermanager.common.form.TextFieldFormElement
import net.ralnoren.api.payment.Country
import net.ralnoren.api.payment.PaymentMethod

class PaymentFragment : FormViewFragment(), PaymentView {
    private var presenter: PaymentPresenter? = null

    /**
     * Form elements are assigned in buildForm and stay null before that, so view methods called
     * earlier do nothing.
     */
    private var countryPicker: PickerFormElement<Country>? = null
    private var paymentMethodPicker: PickerFormElement<PaymentMethod>? = null
    private var amountPicker: PickerFormElement<KeyValuePair>? = null
    private var amountText: TextFieldFormElement? = null
    private var bankPicker: PickerFormElement<KeyValuePair>? = null
    private var chargeButton: ButtonFormElement? = null

    companion object {
        fun newInstance() = PaymentFragment()
        /**
         * Stores the price under "price" for createPresenter; the no-argument newInstance leaves
         * arguments unset, so the presenter gets null.
         */
        fun newInstance(price: Int): PaymentFragment {
            val fragment = PaymentFragment()
            val args = Bundle()
            args.putInt("price", price)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getTitle(): Int = R.string.navPayment
    override fun getSelectedMenuEntry(): Int = R.id.navPayment

    override fun createPresenter() {
        val args = arguments
        // A price is passed only when the key is present, so a stored 0 still counts as a given
        // price.
        this.presenter = PaymentPresenter(appContext,
                if (args != null && args.containsKey("price")) args.getInt("price") else null)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        countryPicker = builder.addPicker<Country>(i18n(R.string.paymentCountry)).setCallback {
            presenter?.onCountrySelected(it)
        }

        paymentMethodPicker = builder.addPicker<PaymentMethod>(i18n(R.string.paymentMethod)).setCallback {
            presenter?.onPaymentMethodSelected(it)
        }

        amountPicker = builder.addPicker<KeyValuePair>(i18n(R.string.paymentAmount)).setCallback {
            // Amount options carry the amount as their key string, converted to Int here.
            presenter?.onAmountSelected(it.key.toInt())
        }

        amountText = builder.addTextField(i18n(R.string.paymentAmount)).setCallback {
            // A null text is sent as an empty string, leaving validation to the presenter.
            presenter?.onAmountEntered(it ?: "")
        }

        bankPicker = builder.addPicker<KeyValuePair>(i18n(R.string.paymentBank)).setCallback {
            presenter?.onBankSelected(it.key)
        }

        chargeButton = builder.addButton(i18n(R.string.paymentChargeButton)).setCallback {
            presenter?.onChargeButtonClicked()
        }

    }

    override fun showAmount(price: Int) {
        // The price is in hundredths, so 1234 is shown as 12.34; String.format uses the default
        // locale, so the separator may be a comma.
        amountText?.value = String.format("%.2f", price.toFloat() / 100)
    }

    override fun showCountries(countries: List<Country>) {
        countryPicker?.setValues(countries)

        // The first entry is preselected so the picker has a value; an empty list leaves the
        // selection unchanged.
        if (countries.isNotEmpty()) {
            countryPicker?.setSelected(countries[0])
        }
    }

    override fun showPaymentMethods(paymentMethods: List<PaymentMethod>) {
        paymentMethodPicker?.setValues(paymentMethods)

        if (paymentMethods.isNotEmpty()) {
            paymentMethodPicker?.setSelected(paymentMethods[0])
        }
    }

    override fun showAmountTextHidePicker() {
        amountText?.visible = true
        amountPicker?.visible = false
        // Revalidates the current text at once; "5.00" is used only when the text field is null.
        presenter?.onAmountEntered(amountText?.value ?: "5.00")
    }

    override fun showAmountPickerHideText(amounts: List<KeyValuePair>) {
        amountText?.visible = false
        amountPicker?.visible = true
        // Unlike showCountries there is no empty check, so amounts must hold at least one entry.
        amountPicker?.setValues(amounts)?.setSelected(amounts[0])
    }

    override fun showBanks(banks: List<KeyValuePair>) {
        // As with amounts, banks must not be empty because the first entry is selected.
        bankPicker?.setValues(banks)?.setSelected(banks[0])
        bankPicker?.visible = true
    }

    override fun hideBanks() {
        bankPicker?.visible = false
    }

    override fun showNotNumberError() {
        amountText?.error = i18n(R.string.paymentErrorNumber)
    }

    override fun showTooSmallError() {
        amountText?.error = i18n(R.string.paymentErrorTooSmall)
    }

    override fun showTooBigError() {
        amountText?.error = i18n(R.string.paymentErrorTooBig)
    }

    override fun hideError() {
        amountText?.error = null
    }

    override fun showChargeButton() {

        // refresh the display only when the visibility actually changes
        val wasHidden = chargeButton?.visible == false
        chargeButton?.visible = true

        if (wasHidden) {
            updateDisplay()
        }
    }

    override fun hideChargeButton() {
        // Mirrors showChargeButton: updateDisplay runs only on a real change, and a null button
        // counts as not visible.
        val wasVisible = chargeButton?.visible == true
        chargeButton?.visible = false

        if (wasVisible) {
            updateDisplay()
        }
    }

    override fun goToCharge(chargeUrl: String) {
        // When the fragment has no activity, navigation is skipped.
        activity?.switchMainFragment(ChargeFragment.newInstance(chargeUrl), true)
    }

    override fun onRefresh() {
        // A refresh reloads all form data through the presenter.
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dropping the presenter turns any later form callbacks into no-ops.
        presenter?.detach()
        presenter = null
    }
}
