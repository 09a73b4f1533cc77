/*
 * A form screen for adding and verifying a phone number, in which all decisions come from
 * PhoneVerificationPresenter. The fragment creates the presenter in createPresenter, attaches it
 * in attachPresenter and drops it in onDestroy. The presenter calls back into the view methods,
 * which clear and rebuild the form through builder. A successful add or verify calls refresh,
 * which runs onRefresh and then loadData again, so the form is rebuilt from the customer's new
 * phone state.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.TextFieldFormElement

class PhoneVerificationFragment : FormViewFragment(), PhoneVerificationView {
    private var presenter: PhoneVerificationPresenter? = null

    private var phoneNumberField: TextFieldFormElement? = null
    private var codeField: TextFieldFormElement? = null

    override fun getTitle(): Int = R.string.phoneVerification
    override fun getSelectedMenuEntry(): Int = R.id.navPricing

    override fun createPresenter() {
        presenter = PhoneVerificationPresenter(appContext)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    /**
     * The form starts empty. Fields are only added once the presenter calls showCodeField or
     * showPhoneNumberField after loading.
     */
    override fun buildForm(builder: FormBuilder) {

    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    /**
     * Raised when the token lacks the user_edit scope. Confirming the dialog only offers a logout
     * through the main activity.
     */
    override fun showNoUserEditScopeError() {
        dialogBuilder
                .yesNo(i18n(R.string.cloudserverPublicKeyScopeMissing))
                .setTitle(i18n(R.string.errorTitle))
                .setCallback {
                    mainActivity?.askLogout()
                }
                .show()
    }

    override fun hideAllFields() {
        builder?.reset()
    }

    override fun showCodeField() {
        codeField = builder
                ?.addTextField(i18n(R.string.phoneVerificationCode))
                ?.setHint(i18n(R.string.phoneVerificationCodeExample))

        builder
                ?.addButton(i18n(R.string.phoneVerifyCode))
                ?.setCallback {
                    // A missing field is sent as an empty string rather than null, so the
                    // presenter always receives a String.
                    presenter?.onVerifyCodeClicked(codeField?.value ?: "")
                }

        builder?.addText()
    }

    override fun showPhoneNumberField(currentPhoneNumber: String?) {
        phoneNumberField = builder
                ?.addTextField(i18n(R.string.phoneNumber))
                ?.setHint(i18n(R.string.phoneNumberExample))
        // The button label shows "add" when no number is stored yet and "change" otherwise.
        builder
                ?.addButton(i18n(if (currentPhoneNumber == null) R.string.phoneAddNumber else R.string.phoneChangeNumber))
                ?.setCallback {
                    presenter?.onAddPhoneNumberClicked(phoneNumberField?.value ?: "")
                }
        // Only this method refreshes the display. showCodeField relies on the presenter always
        // calling this one afterwards.
        updateDisplay()
    }

    override fun goToRequestUserUpdateToken() {
        // Pending fragment transactions are flushed first. The switch is then posted back to the
        // UI thread from a separate thread, so it runs after the current UI work has finished.
        mainActivity?.fragmentManager?.executePendingTransactions()
        val t = Thread(Runnable {
            mainActivity?.runOnUiThread {
                mainActivity?.switchMainFragment(UserUpdateTokenFragment.newInstance(), true)
            }
        })
        t.start()
    }

    override fun goBackAlreadyVerified() {
        appContext.navigator.goBack()
    }

    override fun showPhoneNumberAdded() {
        dialogBuilder
                .ok(i18n(R.string.phoneNumberAdded))
                .show()
        // Reloading makes the presenter see the newly stored number, so the code field now
        // appears.
        refresh()
    }

    override fun showPhoneNumberVerified() {
        dialogBuilder
                .ok(i18n(R.string.phoneNumberVerified))
                .show()
        refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    companion object {
        fun newInstance(): PhoneVerificationFragment {
            return PhoneVerificationFragment()
        }
    }
}
