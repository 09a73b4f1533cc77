/*
 * Builds the auto-extend form for one service: a picker for the extend method, a rental-time
 * picker that is shown or hidden per method, and a save button. Picker choices and the save click
 * go to AutoExtendPresenter, which drives the form back through the AutoExtendView calls. The
 * presenter is created from the fragment arguments, then attached. onDestroy detaches and nulls
 * it, so any callback firing afterwards does nothing.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement
import net.ralnoren.api.customer.Customer
import net.ralnoren.api.services.AutoExtendMethod

class AutoExtendFragment : FormViewFragment(), AutoExtendView {
    private var presenter: AutoExtendPresenter? = null

    private var extendMethodPicker: PickerFormElement<AutoExtendMethod>? = null
    private var rentalTimesPicker: PickerFormElement<RentalTime>? = null
    private var saveButton: ButtonFormElement? = null

    companion object {
        /**
         * The service id is stored in the arguments by ArgumentBuilder, and createPresenter reads
         * it back from there under the key service_id.
         */
        fun newInstance(serviceId: Int): AutoExtendFragment {
            val fragment = AutoExtendFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            return fragment
        }
    }

    override fun getSelectedMenuEntry(): Int
        = R.id.navAutoExtend

    override fun getTitle(): Int
        = R.string.navAutoExtend

    override fun createPresenter() {
        // The fallback of -1 applies only when there are no arguments at all; a Bundle without the
        // key yields 0 from getInt.
        presenter = AutoExtendPresenter(appContext, arguments?.getInt("service_id") ?: -1)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun buildForm(builder: FormBuilder) {
        extendMethodPicker = builder.addPicker(i18n(R.string.orderAutoExtendMethod))
        extendMethodPicker?.setCallback {
            presenter?.onMethodSelected(it)
        }

        rentalTimesPicker = builder.addPicker(i18n(R.string.orderRentalTime))
        // Only the numeric rentalTime reaches the presenter, not the formatted label shown in the
        // picker.
        rentalTimesPicker?.setCallback {
            presenter?.onRentalTimeSelected(it.rentalTime)
        }

        // The button gets no callback here; showMethods attaches it, so the button does nothing
        // until the methods have loaded.
        saveButton = builder.addButton(i18n(R.string.save))
    }

    override fun showMethods(methods: Array<AutoExtendMethod>) {
        DebugLog.d("showMethods()")
        extendMethodPicker?.setValues(methods.asList())

        // preselect the first active method
        for (method in methods) {
            // If no method is active, the picker is left without a selection.
            if (method.isActive) {
                extendMethodPicker?.setSelected(method)
                break
            }
        }

        saveButton?.setCallback {
            presenter?.onSaveButtonClicked()
        }
    }

    /**
     * Each map entry maps a rental time to its price and becomes one item labelled with the
     * formatted time, " / " and the money formatted for the customer; for example, 72 mapped to
     * 500 gives formatRentalTime(72) + " / " + formatMoney(customer, 500).
     */
    override fun showRentalTimes(rentalTimes: MutableMap<Int, Int>, selected: Int?, customer: Customer) {
        DebugLog.d("showRentalTimes()")
        val values = ArrayList<RentalTime>(rentalTimes.size)

        var selectedRentalTime: RentalTime? = null

        for ((rentalTime, price) in rentalTimes) {
            val rentalTimeItem = RentalTime(rentalTime, Utils.formatRentalTime(context, rentalTime) + " / " + Utils.formatMoney(customer, price))

            // selected is the service's current extension duration; if it is not a key of the map,
            // nothing is preselected.
            if (selected != null && rentalTime == selected) {
                selectedRentalTime = rentalTimeItem
            }

            values.add(rentalTimeItem)
        }

        // Sorting ascending by rental time gives a stable order regardless of how the map iterates
        // its entries.
        values.sortWith(Comparator { a, b -> a.rentalTime - b.rentalTime })

        rentalTimesPicker?.setValues(values)

        if (selectedRentalTime != null) {
            rentalTimesPicker?.setSelected(selectedRentalTime)
        }

        // Changing visibility alone is not enough; updateDisplay is called after it so the form
        // shows the change.
        rentalTimesPicker?.visible = true
        updateDisplay()
    }

    override fun hideRentalTimes() {
        DebugLog.d("hideRentalTimes()")
        rentalTimesPicker?.visible = false
        updateDisplay()
    }

    override fun askSaveAutoExtend(method: String) {
        // The method description is inserted into the question, and only a yes answer triggers the
        // save request.
        dialogBuilder.yesNo(i18n(R.string.orderAutoExtendQuestion, method)).setCallback {
            presenter?.doSaveAutoExtend()
        }.show()
    }

    override fun showSavedAutoExtend() {
        dialogBuilder.toast(i18n(R.string.orderAutoExtendSuccess)).show()
        // After a successful save, navigation returns to the Dashboard screen and refreshes it.
        appContext.navigator.goBackToAndRefresh("Dashboard")
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
        presenter = null
    }
}
