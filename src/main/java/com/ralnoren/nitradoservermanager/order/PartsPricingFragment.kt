/*
 * Shows a form for pricing and ordering a configurable product, or for upgrading an existing
 * service when a service id is passed. createPresenter reads the arguments, makes sure a Nitrapi
 * client exists, picks the title and pricing object for the product type, and hands them to
 * PartsPricingPresenter. buildForm then creates the fixed location, rental time, price, credit and
 * button elements. The presenter drives the screen through the PartsPricingView callbacks: it
 * inserts part and image pickers ahead of the rental time picker, and user picks flow back to it
 * through the picker callbacks. Confirmation gathers the current picks into label/value pairs.
 */
package com.ralnoren.nitradoservermanager.order

import android.os.Bundle
import com.ralnoren.nitradoservermanager.R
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
import net.ralnoren.api.order.Location
import net.ralnoren.api.order.Part
import net.ralnoren.api.order.PartPricing
import net.ralnoren.api.order.products.BouncerProduct
import net.ralnoren.api.order.products.CloudServerDynamicProduct
import net.ralnoren.api.order.products.CloudServerProduct
import net.ralnoren.api.order.products.MumbleProduct
import net.ralnoren.api.order.products.MusicbotProduct
import net.ralnoren.api.order.products.Teamspeak3Product
import net.ralnoren.api.order.products.VentriloProduct
import net.ralnoren.api.order.products.WebspaceProduct
import net.ralnoren.api.services.cloudservers.CloudServer

class PartsPricingFragment : FormViewFragment(), PartsPricingView {
    /**
     * Stays -1 until createPresenter sets it from the product type; getTitle, the activity title
     * and the confirmation details all read it.
     */
    private var titleRes: Int = -1
    private var type: String? = null
    /**
     * A null value means a new order, and any value switches to upgrade mode through isUpgrade,
     * which changes the menu entry and the title.
     */
    private var serviceId: Int? = null
    private var pricing: PartPricing? = null
    private var presenter: PartsPricingPresenter? = null

    private var chargeButton: ButtonFormElement? = null
    private var creditAfterText: TextFormElement? = null
    private var creditBeforeText: TextFormElement? = null
    private var locationPicker: PickerFormElement<Location>? = null
    private var notice: TextFormElement? = null
    private var orderButton: ButtonFormElement? = null
    private var rentalTimesPicker: PickerFormElement<KeyValuePair>? = null
    private var totalPriceText: TextFormElement? = null

    /**
     * Holds the pickers inserted for parts and images so hideAllParts can remove them and
     * goToOrderConfirmation can list their selections. The notice element is not added here.
     */
    private val addedParts = ArrayList<FormElement>()

    override fun getTitle(): Int {
        return titleRes
    }

    override fun getSelectedMenuEntry(): Int {
        return if (isUpgrade) R.id.navUpgrade else R.id.navPricing
    }

    private val isUpgrade: Boolean
        get() = serviceId != null

    /**
     * Reads serviceId before building the title, because isUpgrade depends on it.
     */
    override fun createPresenter() {
        val arguments = arguments
        type = arguments?.getString(TYPE)

        // Checks containsKey first because getInt returns 0 for a missing key, which would
        // otherwise turn every new order into an upgrade.
        if (arguments != null && arguments.containsKey("service_id")) {
            serviceId = arguments.getInt("service_id")
        }

        // When the cache has no client, it is set up with the stored access token (or an empty
        // string if none) and the locale, then read again; a second null aborts with an exception.
        var nitrapi = appContext.nitrapiCache.nitrapi
        if (nitrapi == null) {
            appContext.nitrapiCache.setup(
                appContext.analyticsService,
                appContext.preferencesService.getSecretString("access_token") ?: "",
                Utils.getLocale(context)
            )

            nitrapi = appContext.nitrapiCache.nitrapi

            if (nitrapi == null) {
                throw NullPointerException()
            }
        }

        // Each known type sets both the title and the pricing object. An unknown type throws, so
        // no presenter is created.
        when (type) {
            PRODUCT_TEAMSPEAK3 -> {
                titleRes = R.string.serviceGroupTeamspeak
                pricing = Teamspeak3Product(nitrapi, 2)
            }

            PRODUCT_MUMBLE -> {
                titleRes = R.string.serviceGroupMumble
                pricing = MumbleProduct(nitrapi, 2)
            }

            PRODUCT_VENTRILO -> {
                titleRes = R.string.serviceGroupVentrilo
                pricing = VentriloProduct(nitrapi, 2)
            }

            PRODUCT_MUSICBOT -> {
                titleRes = R.string.serviceGroupMusicbot
                pricing = MusicbotProduct(nitrapi, 2)
            }

            PRODUCT_BOUNCER -> {
                titleRes = R.string.serviceGroupBouncer
                pricing = BouncerProduct(nitrapi, 2)
            }

            PRODUCT_WEBSPACE -> {
                titleRes = R.string.serviceGroupWebspace
                pricing = WebspaceProduct(nitrapi, 2)
            }

            PRODUCT_CLOUD_SERVER -> {
                titleRes = R.string.productCloudServer
                pricing = CloudServerProduct(nitrapi, 2)
            }

            PRODUCT_CLOUD_SERVER_DYNAMIC -> {
                titleRes = R.string.productCloudServerDynamic
                pricing = CloudServerDynamicProduct(nitrapi, 2)
            }

            else -> throw NitrapiErrorException("Type " + type + " unknown.")
        }

        // The product name is passed as the format argument to either the upgrade or the order
        // title string.
        activity?.title = getString(
            if (isUpgrade) R.string.orderUpgradeTitle else R.string.orderTitle,
            getString(getTitle())
        )

        // pricing and type are both set at this point, because the when above either assigns them
        // or throws.
        presenter = PartsPricingPresenter(appContext, pricing ?: throw NullPointerException(), serviceId, type ?: throw NullPointerException())
    }

    override fun attachPresenter() {
        super.attachPresenter()

        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        // addPicker may return null, in which case locationPicker stays null and no location
        // callback is registered.
        locationPicker = builder.addPicker<Location>(i18n(R.string.orderLocation))?.also {
            it.setCallback { location: Location ->
                presenter?.onLocationSelected(location)
            }
        }

        // The key holds the rental time as decimal text (see showRentalTimes), so toInt recovers
        // the number the presenter expects.
        rentalTimesPicker = builder.addPicker<KeyValuePair>(i18n(R.string.orderRentalTime))?.also {
            it.setCallback { rentalTime: KeyValuePair ->
                presenter?.onRentalTimeSelected(rentalTime.key.toInt())
            }
        }

        totalPriceText = builder.addText(i18n(R.string.orderTotalPrice))

        creditBeforeText = builder.addText(i18n(R.string.orderCreditBefore))

        creditAfterText = builder.addText(i18n(R.string.orderCreditAfter))

        // The order and charge buttons only forward clicks; the presenter decides which one is
        // visible via showOrderHideChargeButton or showChargeHideOrderButton.
        orderButton = builder.addButton(i18n(R.string.orderButton)).setCallback {
            presenter?.onOrderButtonClicked()
        }

        chargeButton = builder.addButton(i18n(R.string.orderChargeButton)).setCallback {
            presenter?.onChargeButtonClicked()
        }
    }

    override fun showLocations(locations: List<Location>, selected: Location) {
        locationPicker?.setValues(locations)
        locationPicker?.setSelected(selected)
    }

    /**
     * Removes every inserted part picker from the form and forgets it, so that reloaded parts do
     * not pile up on top of old ones.
     */
    override fun hideAllParts() {
        for (element in addedParts) {
            builder?.removeFormElements(element)
        }
        addedParts.clear()
    }

    /**
     * For example, rentalTimes [7, 30] with selected 30 gives keys "7" and "30", each with a
     * formatted label, and the pair keyed "30" is selected.
     */
    override fun showRentalTimes(rentalTimes: List<Int>, selected: Int) {
        val rentalTimeMap = ArrayList<KeyValuePair>(rentalTimes.size)

        for (rentalTime in rentalTimes) {
            rentalTimeMap.add(
                KeyValuePair(
                    rentalTime.toString(),
                    Utils.formatRentalTime(context, rentalTime)
                )
            )
        }

        rentalTimesPicker?.setValues(rentalTimeMap)

        // first throws if selected is not among rentalTimes, so the presenter must pass a listed
        // value.
        rentalTimesPicker?.setSelected(rentalTimeMap.first {
            it.key == selected.toString()
        })
    }

    /**
     * Does nothing until the list view exists. Otherwise it shows the part as a No/Yes picker.
     */
    override fun showCheckboxPart(part: Part) {
        if (listView == null) {
            return
        }

        val picker = PickerFormElement<String>(listView ?: throw NullPointerException())

        picker.label = if (isCloudServer) {
            specialCloudServerPartName(part.name)
        } else {
            part.name
        }

        val entries = ArrayList<String>(2)

        entries.add(i18n(R.string.no))
        entries.add(i18n(R.string.yes))

        picker.setValues(entries)

        // The comparison uses the translated "yes" text: Yes sends part.maxCount and No sends
        // part.minCount to the presenter.
        picker.setCallback { value: String ->
            presenter?.onPartSelected(part, if (value == i18n(R.string.yes)) part.maxCount else part.minCount)
        }

        addedParts.add(picker)
        // Placed ahead of the rental time picker, and kept in addedParts for later removal and
        // confirmation.
        builder?.addBefore(rentalTimesPicker, picker)

        // "No" is the initial entry, set after the picker is in the form.
        picker.setSelected(entries[0])
    }

    override fun showPickerPart(part: Part) {
        if (listView == null) {
            return
        }

        val picker = PickerFormElement<String>(listView ?: throw NullPointerException())

        picker.label = if (isCloudServer) {
            specialCloudServerPartName(part.name)
        } else {
            part.name
        }

        // Builds one label per step. Cloud servers use unit-aware names, and other products use
        // the part's step names.
        val steps = part.steps

        val entries = ArrayList<String>(steps.size)

        for (i in steps.indices) {
            var name = if (isCloudServer) {
                specialCloudServerStepName(part.name, steps[i])
            } else {
                part.getStepName(i)
            }
            // A step without a name falls back to its number, e.g. step 4 becomes "4".
            if (name == null) {
                name = "" + steps[i]
            }
            entries.add(name)
        }

        picker.setValues(entries)

        // Maps the chosen label back to its step by position; if two labels are equal, indexOf
        // returns the first.
        picker.setCallback { value: String ->
            presenter?.onPartSelected(part, part.steps[entries.indexOf(value)])
        }

        addedParts.add(picker)
        builder?.addBefore(rentalTimesPicker, picker)

        picker.setSelected(entries[0])
    }

    /**
     * Adds an operating system picker listing the image names; user choices are mapped back to the
     * image by position.
     */
    override fun showImages(images: List<CloudServer.Image>, selected: CloudServer.Image) {
        if (listView == null) {
            return
        }

        val picker = PickerFormElement<String>(listView ?: throw NullPointerException())

        picker.label = i18n(R.string.cloudserverOperatingSystem)

        val entries = ArrayList<String>(images.size)

        for (i in images.indices) {
            entries.add(images[i].name)
        }

        picker.setValues(entries)

        picker.setCallback { value: String ->
            presenter?.onImageSelected(images[entries.indexOf(value)])
        }

        // selected must be in images; otherwise indexOf gives -1 and the entry lookup throws.
        // Unlike the part pickers, this one is selected before it is inserted.
        picker.setSelected(entries[images.indexOf(selected)])
        addedParts.add(picker)
        builder?.addBefore(rentalTimesPicker, picker)
    }

    /**
     * Creates the notice text once and inserts it ahead of the rental time picker. Because it is
     * not in addedParts, hideAllParts leaves it in place, and showNotice and hideNotice only
     * toggle its visibility.
     */
    override fun showAddNotice() {
        if (listView == null) {
            return
        }

        notice = TextFormElement(listView ?: throw NullPointerException())

        notice?.label = i18n(R.string.cloudserverImageWithoutDaemonNotice)

        builder?.addBefore(rentalTimesPicker, notice ?: throw NullPointerException())
    }

    override fun showNotice() {
        notice?.visible = true
        updateDisplay()
    }

    override fun hideNotice() {
        notice?.visible = false
        updateDisplay()
    }

    /**
     * All three amount texts are formatted for the given customer through Utils.formatMoney.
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

    override fun goToCharge(missingAmount: Int) {
        activity?.switchMainFragment(PaymentFragment.newInstance(missingAmount), true)
    }

    /**
     * The pairs run in this order: type, location, one pair per inserted element, rental time and
     * total price. Elements that are not pickers show "???".
     */
    override fun goToOrderConfirmation(configuration: Configuration) {
        val details = ArrayList<KeyValuePair>()

        details.add(KeyValuePair(i18n(R.string.orderType), i18n(getTitle())))

        // A null picker or selection becomes the text "null" through toString on the nullable
        // value.
        details.add(KeyValuePair(i18n(R.string.orderLocation), locationPicker?.selected.toString()))

        for (formElement in addedParts) {
            val label = formElement.label
            var value = "???"

            if (formElement is PickerFormElement<*>) {
                value = formElement.selected.toString()
            }

            details.add(KeyValuePair(label, value))
        }

        details.add(KeyValuePair(i18n(R.string.orderRentalTime), rentalTimesPicker?.selected.toString()))

        details.add(KeyValuePair(i18n(R.string.orderTotalPrice), totalPriceText?.detail.toString()))
        
        activity?.switchMainFragment(OrderConfirmationFragment.newInstance(type ?: throw NullPointerException(), configuration, details), true)
    }

    override fun showNotAvailableInAnyLocationError() {
        dialogBuilder
            .ok(i18n(R.string.errorProductNotAvailable))
            .setTitle(i18n(R.string.errorTitle))
            .show()
    }

    /**
     * Runs pending fragment transactions first. It then starts a thread that posts the navigation
     * to the UI thread, so it runs after the current UI work and not inside this call.
     */
    override fun goToVerifyPhone() {
        activity?.fragmentManager?.executePendingTransactions()

        Thread {
            activity?.runOnUiThread {
                activity?.goTo(
                    PhoneVerificationFragment.newInstance(),
                    PhoneVerificationFragment::class.java
                )
            }
        }.start()
    }

    /**
     * Turns the cloud server part keys into localized labels; any other name is returned
     * unchanged.
     */
    private fun specialCloudServerPartName(name: String): String {
        when (name) {
            "backup" -> return i18n(R.string.orderCloudServerBackups)
            "traffic" -> return i18n(R.string.orderCloudServerTraffic)
            "cpu" -> return i18n(R.string.orderCloudServerCpu)
            "ram" -> return i18n(R.string.orderCloudServerRam)
            "ssd" -> return i18n(R.string.orderCloudServerSsd)
            "ipv4" -> return i18n(R.string.orderCloudServerIpv4)
            "windows" -> return i18n(R.string.orderCloudServerWindows)
        }
        return name
    }

    /**
     * Examples: ram 2048 gives "2 GB" while 1536 stays "1536 MB"; cpu 1 gives "1 vCore"; traffic 5
     * gives "5 TB"; backup 0 returns only the no-backups text.
     */
    private fun specialCloudServerStepName(type: String, value: Int): String {
        var unit = ""
        // Shadows the parameter so the ram branch can rescale megabytes to gigabytes.
        var value = value
        when (type) {
            "backup" -> if (value == 0) {
                return i18n(R.string.orderCloudServerNoBackups)
            } else if (value == 1) {
                unit = i18n(R.string.orderCloudServerBackup)
            } else {
                unit = i18n(R.string.orderCloudServerBackups)
            }

            "traffic" -> unit = "TB"
            "cpu" -> if (value == 1) {
                unit = "vCore"
            } else {
                unit = "vCores"
            }

            "ram" -> if (value % 1024 == 0) {
                value /= 1024
                unit = "GB"
            } else {
                unit = "MB"
            }

            "ssd" -> unit = "GB"
            "ipv4" -> if (value == 1) {
                unit = i18n(R.string.orderCloudServerAddress)
            } else {
                unit = i18n(R.string.orderCloudServerAddresses)
            }
        }
        return value.toString() + " " + unit
    }

    /**
     * Both cloud server types share the unit-aware part and step naming.
     */
    private val isCloudServer: Boolean
        get() = type == PRODUCT_CLOUD_SERVER || type == PRODUCT_CLOUD_SERVER_DYNAMIC

    override fun onRefresh() {
        presenter?.loadData()
    }

    /**
     * Detaches the presenter and drops it, so later presenter?. calls from form callbacks or
     * refresh do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }

    /**
     * The product strings must match the when in createPresenter, or creation throws.
     */
    companion object {
        val PRODUCT_TEAMSPEAK3 = "teamspeak3"
        val PRODUCT_MUMBLE = "mumble"
        val PRODUCT_VENTRILO = "ventrilo"
        val PRODUCT_MUSICBOT = "musicbot"
        val PRODUCT_BOUNCER = "bouncer"
        val PRODUCT_WEBSPACE = "webspace"
        val PRODUCT_CLOUD_SERVER = "cloud_server"
        val PRODUCT_CLOUD_SERVER_DYNAMIC = "cloud_server_dyn"

        private val TYPE = "type"

        fun newInstance(type: String): PartsPricingFragment {
            val fragment = PartsPricingFragment()
            val args = Bundle()
            args.putString(TYPE, type)
            fragment.arguments = args
            return fragment
        }

        /**
         * Adding service_id puts the fragment in upgrade mode for that service.
         */
        fun newInstance(type: String, serviceId: Int): PartsPricingFragment {
            val fragment = PartsPricingFragment()
            val args = Bundle()
            args.putString(TYPE, type)
            args.putInt("service_id", serviceId)
            fragment.arguments = args
            return fragment
        }
    }
}
