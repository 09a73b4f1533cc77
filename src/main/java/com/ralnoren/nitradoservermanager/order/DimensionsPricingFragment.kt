/*
 * Shows the order or upgrade form for one product type and hands every decision to
 * DimensionsPricingPresenter, which drives the view through the show and hide methods here.
 * createPresenter reads the arguments, makes sure the API client exists, picks the pricing object
 * for the type and builds the presenter. buildForm lays out the fixed elements, and the presenter
 * later inserts dimension and game pickers above the rental time picker. Those runtime pickers are
 * tracked in addedDimensions, whose positions must match the presenter's dimension indices. User
 * picks go back to presenter callbacks, and goToOrderConfirmation reads the current selections to
 * build a summary.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormElement
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement
import com.ralnoren.nitradoservermanager.common.form.TextFormElement
import com.ralnoren.nitradoservermanager.payment.PaymentFragment
import net.ralnoren.api.common.exceptions.NitrapiErrorException
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.order.Dimension
import net.ralnoren.api.order.DimensionPricing
import net.ralnoren.api.order.Location
import net.ralnoren.api.order.products.GameserverProduct

class DimensionsPricingFragment : FormViewFragment(), DimensionsPricingView {

    companion object {
        /**
         * The only type createPresenter accepts; any other value makes it throw
         * NitrapiErrorException.
         */
        const val PRODUCT_GAMESERVER = "gameserver"

        /**
         * No service id is stored, so isUpgrade is false and the form is a new order.
         */
        fun newInstance(type: String): DimensionsPricingFragment {
            val fragment = DimensionsPricingFragment()
            fragment.arguments = ArgumentBuilder.typeArgument(type)
            return fragment
        }

        /**
         * Storing a service id turns on upgrade mode, which selects navUpgrade and the
         * orderUpgradeTitle string.
         */
        fun newInstance(type: String, serviceId: Int): DimensionsPricingFragment {
            val fragment = DimensionsPricingFragment()
            fragment.arguments = ArgumentBuilder.serviceAndTypeArgument(serviceId, type)
            return fragment
        }
    }

    private var type: String? = null
    /**
     * Stays null for a new order; it is set only when the arguments hold "service_id".
     */
    private var serviceId: Int? = null
    private var presenter: DimensionsPricingPresenter? = null

    private var pricing: DimensionPricing? = null
    private var locationPicker: PickerFormElement<Location>? = null
    private var rentalTimesPicker: PickerFormElement<KeyValuePair>? = null
    private var totalPriceText: TextFormElement? = null
    private var creditBeforeText: TextFormElement? = null
    private var creditAfterText: TextFormElement? = null
    private var arkMobileNotice: TextFormElement? = null
    private var orderButton: ButtonFormElement? = null
    private var chargeButton: ButtonFormElement? = null

    /**
     * Stays -1 until createPresenter matches a known type; getTitle returns it as is.
     */
    private var titleRes: Int = -1

    /**
     * Runtime pickers in the order the presenter adds them. hideDimension removes by position, so
     * each dimension index must equal its position here.
     */
    private val addedDimensions = ArrayList<FormElement>()

    override fun getTitle() = titleRes

    override fun getSelectedMenuEntry() = if (isUpgrade()) R.id.navUpgrade else R.id.navPricing

    private fun isUpgrade() = serviceId != null

    override fun createPresenter() {
        val arguments = arguments
        type = arguments?.getString("type")
        // The key is checked first because Bundle.getInt returns 0 for a missing key, which would
        // make a new order look like an upgrade.
        if (arguments?.containsKey("service_id") == true) {
            serviceId = arguments?.getInt("service_id")
        }

        // When the cache is empty it is set up with the stored access token, or an empty string if
        // none, and the current locale; a cache still empty afterwards throws
        // NullPointerException.
        var nitrapi = appContext.nitrapiCache.nitrapi
        if (nitrapi == null) {
            appContext.nitrapiCache.setup(appContext.analyticsService, appContext.preferencesService.getSecretString("access_token") ?: "", Utils.getLocale(context))
            nitrapi = appContext.nitrapiCache.nitrapi ?: throw NullPointerException()
        }

        // titleRes is set inside the branch, so the getString(titleRes) call below runs only for a
        // known type, because the else branch throws.
        pricing = when (type) {
            PRODUCT_GAMESERVER -> {
                titleRes = R.string.serviceGroupGameserver
                GameserverProduct(nitrapi, 2)
            }
            else -> throw NitrapiErrorException("Type " + type + " unknown.")
        }

        activity?.title = getString(if (isUpgrade()) R.string.orderUpgradeTitle else R.string.orderTitle, getString(titleRes))

        // Both assertions hold here, since a null or unknown type has already thrown in the when
        // block.
        presenter = DimensionsPricingPresenter(appContext, pricing!!, serviceId, type!!)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        // Picker callbacks pass the user's choice straight to the presenter. The rental time key
        // is the integer written as text by showRentalTimes, so 72 becomes "72" and toInt gives
        // back 72.
        locationPicker = builder.addPicker<Location>(i18n(R.string.orderLocation))
        locationPicker?.setCallback {
            presenter?.onLocationSelected(it)
        }
        rentalTimesPicker = builder.addPicker<KeyValuePair>(i18n(R.string.orderRentalTime))
        rentalTimesPicker?.setCallback {
            presenter?.onRentalTimeSelected(it.key.toInt())
        }

        totalPriceText = builder.addText(i18n(R.string.orderTotalPrice))
        creditBeforeText = builder.addText(i18n(R.string.orderCreditBefore))
        creditAfterText = builder.addText(i18n(R.string.orderCreditAfter))
        arkMobileNotice = builder.addText()

        orderButton = builder.addButton(i18n(R.string.orderButton)).setCallback { presenter?.onOrderButtonClicked() }
        chargeButton = builder.addButton(i18n(R.string.orderChargeButton)).setCallback { presenter?.onChargeButtonClicked() }
    }

    /**
     * Detaching before dropping the reference stops the presenter from calling this view after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun showLocations(locations: List<Location>, selected: Location) {
        locationPicker?.setValues(locations)
        locationPicker?.setSelected(selected)
    }

    override fun showSimpleDimension(dim: Int, dimension: Dimension, vals: Array<Int>) {
        // Without a list view nothing is built or tracked.
        val listView = this.listView ?: return
        val picker = PickerFormElement<Int>(listView)
        picker.label = dimension.name
        picker.setValues(vals.asList())
        picker.setCallback { presenter?.onSimpleDimensionSelected(dim, dimension, it) }
        addedDimensions.add(picker)
        // Inserting before the rental time picker keeps all dimension pickers above it, in the
        // order they are shown.
        builder?.addBefore(rentalTimesPicker, picker)
        picker.setSelected(vals[0])
    }

    override fun showComplexDimension(dim: Int, dimension: Dimension, values: Array<Dimension.NameDescription>?) {
        val listView = this.listView ?: return
        val picker = PickerFormElement<Dimension.NameDescription>(listView)
        picker.label = dimension.name
        picker.setValues(values!!.asList())
        picker.setCallback { presenter?.onComplexDimensionSelected(dim, dimension, it) }
        addedDimensions.add(picker)
        builder?.addBefore(rentalTimesPicker, picker)
        // For the dimension with id "type" the second value is preselected, which needs at least
        // two values. Every other dimension starts on its first value.
        if (dimension.id == "type") {
            picker.setSelected(values[1])
        } else {
            picker.setSelected(values[0])
        }
    }

    override fun showEmptyDimension(dim: Int) {
        val listView = this.listView ?: return
        // The element is never added to the form; it only keeps the positions in addedDimensions
        // equal to the dimension indices.
        addedDimensions.add(TextFormElement(listView))
    }

    /**
     * Removal shifts later entries down one place. With five tracked elements, removing index 2
     * moves the old index 3 to 2.
     */
    override fun hideDimension(dim: Int) {
        val element = addedDimensions.removeAt(dim)
        builder?.removeFormElements(element)
    }

    /**
     * Placeholders from showEmptyDimension are passed to removeFormElements as well, and the list
     * is then emptied so new pickers start again at index 0.
     */
    override fun hideAllDimensions() {
        for (element in addedDimensions) {
            builder?.removeFormElements(element)
        }
        addedDimensions.clear()
    }

    /**
     * Each entry keys on the raw rental value and shows it formatted. The selected value must be
     * in rentalTimes, or first throws NoSuchElementException.
     */
    override fun showRentalTimes(rentalTimes: List<Int>, selected: Int) {
        val rentalPeriods = ArrayList<KeyValuePair>(rentalTimes.size)
        for (rental in rentalTimes) {
            rentalPeriods.add(KeyValuePair(rental.toString(), Utils.formatRentalTime(context, rental)))
        }
        rentalTimesPicker?.setValues(rentalPeriods)
        rentalTimesPicker?.setSelected(rentalPeriods.first { it.key == selected.toString() })
    }

    /**
     * The game picker is also tracked in addedDimensions, so it takes a position there and appears
     * in the confirmation summary.
     */
    override fun showGames(selectableGames: List<KeyValuePair>, selected: KeyValuePair) {
        val listView = this.listView ?: return
        val picker = PickerFormElement<KeyValuePair>(listView)
        picker.label = i18n(R.string.orderInitialGame)
        picker.setValues(selectableGames)
        picker.setCallback { presenter?.onGameSelected(it) }
        addedDimensions.add(picker)
        builder?.addBefore(rentalTimesPicker, picker)
        picker.setSelected(selected)
    }

    /**
     * The detail text is reset on every call, and updateDisplay refreshes the form after the
     * visibility change.
     */
    override fun showARKMobileNotice(show: Boolean) {
        arkMobileNotice?.visible = show
        arkMobileNotice?.detail = i18n(R.string.arkMobileOrderNotice)
        updateDisplay()
    }

    /**
     * The amount is formatted for this customer by Utils.formatMoney; the two credit methods below
     * do the same.
     */
    override fun showTotal(totalPrice: Int, customer: Customer) {
        totalPriceText?.detail = Utils.formatMoney(customer, totalPrice)
    }

    override fun showAccountBefore(before: Int, customer: Customer) {
        creditBeforeText?.detail = Utils.formatMoney(customer, before)
    }

    override fun showAccountAfter(after: Int, customer: Customer) {
        creditAfterText?.detail = Utils.formatMoney(customer, after)
    }

    /**
     * Exactly one of the two buttons stays visible, and showChargeHideOrderButton below swaps
     * them.
     */
    override fun showOrderHideChargeButton() {
        orderButton?.visible = true
        chargeButton?.visible = false
        updateDisplay()
    }

    override fun showChargeHideOrderButton() {
        orderButton?.visible = false
        chargeButton?.visible = true
        updateDisplay()
    }

    override fun showNotAvailableInAnyLocationError() {
        dialogBuilder.ok(i18n(R.string.errorProductNotAvailable)).setTitle(i18n(R.string.errorTitle)).show()
    }

    override fun showGameNotInstallableError(game: String) {
        dialogBuilder.ok(i18n(R.string.orderErrorGameNotInstallable, game)).setTitle(i18n(R.string.errorTitle)).show()
    }

    /**
     * Opens the payment screen with the missing amount.
     */
    override fun goToCharge(missingAmount: Int) {
        activity?.switchMainFragment(PaymentFragment.newInstance(missingAmount), true)
    }

    /**
     * The summary order is type, location, each tracked element, rental time, then total price. A
     * placeholder element is not a picker, so its row shows "???".
     */
    override fun goToOrderConfirmation(configuration: Configuration) {
        val summary = ArrayList<KeyValuePair>()
        summary.add(KeyValuePair(i18n(R.string.orderType), i18n(getTitle())))
        summary.add(KeyValuePair(i18n(R.string.orderLocation), locationPicker?.selected.toString()))
        for (element in addedDimensions) {
            summary.add(KeyValuePair(element.label, if (element is PickerFormElement<*>) element.selected.toString() else "???"))
        }
        summary.add(KeyValuePair(i18n(R.string.orderRentalTime), rentalTimesPicker?.selected.toString()))
        summary.add(KeyValuePair(i18n(R.string.orderTotalPrice), totalPriceText?.detail))
        activity?.switchMainFragment(OrderConfirmationFragment.newInstance(type!!, configuration, summary), true)
    }

    /**
     * Error text the presenter asks for; the two members below serve the same purpose.
     */
    override val onlyPublicserverError get() = i18n(R.string.orderErrorOnlyPublicserver)

    override fun getNotEnoughSlotsError(minSlots: Int) = i18n(R.string.orderErrorNotEnoughtSlots, minSlots)

    override val locationError get() = i18n(R.string.orderErrorLocation)
}
