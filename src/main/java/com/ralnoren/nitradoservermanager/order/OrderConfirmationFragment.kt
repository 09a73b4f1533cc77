/*
 * Shows an order summary as a form with a terms-of-service picker and order and cancel buttons,
 * and passes the user's choices to OrderConfirmationPresenter. newInstance stores the
 * configuration in the companion's currentConfiguration and puts the summary lines and product
 * type into the arguments. The presenter reads that shared configuration when it places the order.
 * The presenter's loadData calls showLines to rebuild the form, then the presenter toggles
 * elements through the show and hide methods, each of which ends with updateDisplay. The presenter
 * is detached and dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.order

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement

class OrderConfirmationFragment : FormViewFragment(), OrderConfirmationView {
    private var presenter: OrderConfirmationPresenter? = null
    /**
     * Kept from showLines so the presenter's show and hide calls can change visibility; these stay
     * null, and those calls do nothing, until showLines has run.
     */
    private var tosPicker: PickerFormElement<String>? = null
    private var orderButton: ButtonFormElement? = null
    private var tosButton: ButtonFormElement? = null

    override fun getTitle(): Int {
        return R.string.orderConfirmation
    }

    override fun createPresenter() {
        // Without a configuration from newInstance there is nothing to confirm, so the fragment
        // navigates back.
        if (currentConfiguration == null) {
            goBack()
        }

        // A missing type becomes "undefined", which matches neither cloud server constant, so the
        // presenter hides the terms elements.
        presenter = OrderConfirmationPresenter(appContext, arguments?.getString("type") ?: "undefined")
    }

    override fun attachPresenter() {
        super.attachPresenter()

        if (presenter != null) {
            presenter!!.attach(this)
        }
    }

    override fun showLines() {
        // Reads back the list newInstance stored; a missing or differently typed value gives null
        // and no lines are added.
        val lines = arguments?.getSerializable("lines") as? ArrayList<KeyValuePair>

        // The builder is reset first because showLines runs again on every loadData.
        builder?.reset()

        lines?.forEach {
            // Each line shows its key as the text and the whole pair's toString() as the detail.
            builder?.addText(it.key)?.setDetail(it.toString())
        }

        tosPicker = builder?.addPicker(i18n(R.string.cloudserverToS), listOf(i18n(R.string.no), i18n(R.string.yes)))
        // The picker reports the chosen label, so acceptance is found by comparing it with the
        // localized "yes" string.
        tosPicker?.callback = { value -> presenter?.onAcceptTos(value == i18n(R.string.yes)) }
        tosButton = builder?.addButton(i18n(R.string.cloudserverToSOpen))?.setCallback { presenter?.onTosButtonClicked() }

        builder?.addText()

        orderButton = builder?.addButton(i18n(R.string.orderButton))?.setCallback {
            // Demo mode stops here with an error dialog and never reaches the presenter.
            if (appContext.isDemoMode) {
                dialogBuilder.ok("Can't order in demo mode.").setTitle(i18n(R.string.errorTitle)).show()
            } else {
                presenter?.onOrderButtonClicked()
            }
        }
        builder?.addButton(i18n(R.string.cancel))?.setCallback { presenter?.onCancelButtonClicked() }

        updateDisplay()
    }

    override fun showOrderFinished() {
        dialogBuilder.toast(i18n(R.string.orderOrderSuccess)).show()
        mainActivity?.reloadMoney()
        // Returns to the service list, named by class, and refreshes it so the new or changed
        // service appears.
        appContext.navigator.goBackToAndRefresh("com.ralnoren.nitradoservermanager.service.ServiceListFragment")
    }

    override fun goBack() {
        appContext.navigator.goBack()
    }

    override fun goToTos() {
        // Opens the cloud server terms page in the language given by the websiteLanguageCode
        // string resource.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://server.example/" + i18n(R.string.websiteLanguageCode) + "/pages/cloud_server_tos")))
    }

    override fun showOrderButton() {
        orderButton?.visible = true
        updateDisplay()
    }

    override fun hideOrderButton() {
        orderButton?.visible = false
        updateDisplay()
    }

    override fun hideTos() {
        tosPicker?.visible = false
        tosButton?.visible = false
        updateDisplay()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (presenter != null) {
            presenter!!.detach()
            presenter = null
        }
    }

    /**
     * Left empty because the form is built in showLines when the presenter asks for it.
     */
    override fun buildForm(builder: FormBuilder) {

    }

    companion object {
        // Configuration being ordered, shared with the presenter
        var currentConfiguration: Configuration? = null

        fun newInstance(type: String, configuration: Configuration, lines: ArrayList<KeyValuePair>): OrderConfirmationFragment {
            // The configuration is held statically, not in the Bundle, so a later call replaces it
            // for any confirmation screen still open.
            currentConfiguration = configuration

            val fragment = OrderConfirmationFragment()
            val args = Bundle()
            args.putSerializable("lines", lines)
            args.putString("type", type)
            fragment.arguments = args
            return fragment
        }
    }
}
