/*
 * Lets the user extend the rental of an existing service by choosing a rental time, seeing the
 * price and credit, and then ordering or going to a top-up. newInstance maps the service's
 * concrete type to a product id and stores it with the service id in the arguments bundle, and
 * createPresenter reads both back to build ExtendPresenter. buildForm creates the form rows once.
 * The presenter then fills them through the ExtendView show methods and receives user actions
 * through the picker and button callbacks. The presenter is created, attached, then detached and
 * dropped in onDestroy.
 */
package com.ralnoren.nitradoservermanager.order

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement
import com.ralnoren.nitradoservermanager.common.form.TextFormElement
import com.ralnoren.nitradoservermanager.payment.PaymentFragment
import com.ralnoren.nitradoservermanager.service.ServiceDescriptionCreator
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.gameservers.Gameserver
import net.ralnoren.api.services.voiceservers.Voiceserver
import net.ralnoren.api.services.webspaces.Webspace

class ExtendFragment : FormViewFragment(), ExtendView {

    /**
     * Nullable so that every callback below uses a safe call, which turns clicks arriving after
     * onDestroy into no-ops.
     */
    private var presenter: ExtendPresenter? = null

    private var titleText: TextFormElement? = null
    private var row1Text: TextFormElement? = null
    private var row2Text: TextFormElement? = null

    private var rentalTimesPicker: PickerFormElement<RentalTime>? = null
    private var creditBeforeText: TextFormElement? = null
    private var totalPriceText: TextFormElement? = null
    private var creditAfterText: TextFormElement? = null
    private var orderButton: ButtonFormElement? = null
    private var chargeButton: ButtonFormElement? = null

    override fun createPresenter() {
        // Missing arguments fall back to -1 and "undefined", and these values are passed to the
        // presenter unchanged.
        val serviceId = arguments?.getInt("service_id") ?: -1
        val type = arguments?.getString("type") ?: "undefined"
        presenter = ExtendPresenter(appContext, serviceId, type)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    /**
     * The order of builder calls sets the on-screen order, so total price appears above the two
     * credit rows.
     */
    override fun buildForm(builder: FormBuilder) {
        titleText = builder.addText()
        row1Text = builder.addText()
        row2Text = builder.addText()

        rentalTimesPicker = builder.addPicker<RentalTime>(i18n(R.string.orderRentalTime))
        totalPriceText = builder.addText(i18n(R.string.orderTotalPrice))
        creditBeforeText = builder.addText(i18n(R.string.orderCreditBefore))
        creditAfterText = builder.addText(i18n(R.string.orderCreditAfter))
        // Both buttons are always built; the presenter decides which one is visible through
        // showOrderHideChargeButton or showChargeHideOrderButton.
        orderButton = builder.addButton(i18n(R.string.orderButton)).setCallback { presenter?.onOrderButtonClicked() }
        chargeButton = builder.addButton(i18n(R.string.orderChargeButton)).setCallback { presenter?.onChargeButtonClicked() }
    }

    override fun showExtendingService(service: Service) {
        val d = ServiceDescriptionCreator.getDescription(activity, service)
        titleText?.label = d.line1
        row1Text?.label = d.line2
        row2Text?.label = d.line3
    }

    override fun showRentalTimes(rentalTimes: List<Int>) {
        // l is built by map, so it stays index-aligned with rentalTimes; the preselection loop
        // below depends on this to pick l[i] for a matching rentalTimes[i].
        val l = rentalTimes.map { RentalTime(it, Utils.formatRentalTime(context, it)) }
        rentalTimesPicker?.setValues(l)
        rentalTimesPicker?.setCallback { presenter?.onRentalTimeSelected(it.rentalTime) }

        // Preselect the 720 rental time when it is offered
        for (i in rentalTimes.indices) {
            // Only the first match is selected, and if no value matches, the picker keeps whatever
            // selection it had.
            if (rentalTimes[i] == 12 * 60) {
                rentalTimesPicker?.setSelected(l[i])
                break
            }
        }
    }

    override fun showTotalPrice(total: Int, customer: Customer) {
        totalPriceText?.setDetail(Utils.formatMoney(customer, total))
    }

    override fun showCreditBefore(credit: Int, customer: Customer) {
        creditBeforeText?.setDetail(Utils.formatMoney(customer, credit))
    }

    override fun showCreditAfter(credit: Int, customer: Customer) {
        creditAfterText?.setDetail(Utils.formatMoney(customer, credit))
    }

    override fun showOrderHideChargeButton() {
        orderButton?.visible = true
        chargeButton?.visible = false
        // The form is redrawn after the visibility change so the swap takes effect.
        updateDisplay()
    }

    override fun showChargeHideOrderButton() {
        orderButton?.visible = false
        chargeButton?.visible = true
        updateDisplay()
    }

    override fun askOrder(rentalTime: Int, price: Int, customer: Customer) {
        // In demo mode the dialog returns early, so no confirmation is shown and presenter.doOrder
        // is never reached.
        if (appContext.isDemoMode) {
            dialogBuilder.ok("Can't order in demo mode.")
                    .setTitle(i18n(R.string.errorTitle))
                    .show()
            return
        }

        val rentalTimeLabel = Utils.formatRentalTime(activity, rentalTime)
        // doOrder runs only from the yes callback, so dismissing the dialog leaves the order
        // unplaced.
        dialogBuilder.yesNo(i18n(R.string.orderExtendText, rentalTimeLabel, Utils.formatMoney(customer, price)))
                .setTitle(i18n(R.string.orderExtendQuestion))
                .setCallback { presenter?.doOrder() }
                .show()
    }

    override fun showOrdering() {
        dialogBuilder.toast(i18n(R.string.orderExtendSuccess)).show()

        // The balance is reloaded before navigating back to "Dashboard", which is refreshed as it
        // is shown.
        activity?.reloadMoney()

        appContext.navigator.goBackToAndRefresh("Dashboard")
    }

    override fun goToCharge(missing: Int) {
        // missing is the amount handed to the payment screen.
        activity?.switchMainFragment(PaymentFragment.newInstance(missing), true)
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    companion object {
        /**
         * The only throw in this method is for a Voiceserver whose type is not one of the three
         * handled names.
         */
        @Throws(NitrapiErrorException::class)
        fun newInstance(service: Service): ExtendFragment {
            val f = ExtendFragment()

            val args = Bundle()
            args.putInt("service_id", service.id)

            var productId: String
            if (service is Gameserver) {
                val details = service.details
                // A Gameserver whose folderShort is "ts3musicbot" is priced as the music bot
                // product, not as "gameserver".
                if (details != null && "ts3musicbot" == details.folderShort) {
                    productId = PartsPricingFragment.PRODUCT_MUSICBOT
                } else {
                    productId = "gameserver"
                }
            } else if (service is Voiceserver) {
                // For example, a voiceserver of type "mumble" yields PRODUCT_MUMBLE, while any
                // other unlisted type aborts creation of the fragment.
                productId = when (service.details.type) {
                    "teamspeak3" -> PartsPricingFragment.PRODUCT_TEAMSPEAK3
                    "mumble" -> PartsPricingFragment.PRODUCT_MUMBLE
                    "ventrilo" -> PartsPricingFragment.PRODUCT_VENTRILO
                    else -> throw NitrapiErrorException("Extending voiceserver with type " + service.details.type + " not supported.")
                }
            } else if (service is Bouncer) {
                productId = PartsPricingFragment.PRODUCT_BOUNCER
            } else if (service is Webspace) {
                productId = PartsPricingFragment.PRODUCT_WEBSPACE
            } else if (service is CloudServer) {
                // Comparing with true makes a null isDynamic count as a non-dynamic cloud server.
                productId = if (service.isDynamic == true) {
                    PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC
                } else {
                    PartsPricingFragment.PRODUCT_CLOUD_SERVER
                }
            } else {
                // Any other service type falls back to its fully qualified class name as the
                // product id.
                productId = service.javaClass.name
            }
            args.putString("type", productId)

            f.arguments = args
            return f
        }
    }

    override fun getSelectedMenuEntry(): Int {
        return R.id.navExtend
    }

    override fun getTitle(): Int {
        return R.string.orderExtendTitle
    }
}
