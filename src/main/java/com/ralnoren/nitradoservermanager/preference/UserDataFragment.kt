/*
 * Lets the user edit their customer profile through a form built from text fields, pickers and a
 * save button. The presenter is created and attached through the base fragment's hooks, fills the
 * pickers and fields through the UserDataView methods, and receives the collected values when save
 * is tapped. The state picker is shown only while the selected country key is "US". The presenter
 * is detached and released in onDestroy.
 */
package com.ralnoren.nitradoservermanager.preference

import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.form.FormBuilder
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.common.form.PickerFormElement
import com.ralnoren.nitradoservermanager.common.form.TextFieldFormElement
import com.ralnoren.nitradoservermanager.order.UserUpdateTokenFragment
import net.ralnoren.api.customer.Customer

class UserDataFragment : FormViewFragment(), UserDataView {

    /**
     * Cleared in onDestroy, so every use goes through a safe call and does nothing afterwards.
     */
    private var presenter: UserDataPresenter? = null

    /**
     * All form elements stay null until buildForm runs, so any show method called before that does
     * nothing.
     */
    private var nameField: TextFieldFormElement? = null
    private var streetField: TextFieldFormElement? = null
    private var postcodeField: TextFieldFormElement? = null
    private var cityField: TextFieldFormElement? = null
    private var timezoneField: PickerFormElement<String>? = null
    private var countryField: PickerFormElement<KeyValuePair>? = null
    private var stateField: PickerFormElement<KeyValuePair>? = null
    private var donationsField: PickerFormElement<String>? = null


    companion object {
        fun newInstance(): UserDataFragment {
            return UserDataFragment()
        }
    }


    override fun createPresenter() {
        presenter = UserDataPresenter(appContext)
    }

    override fun attachPresenter() {
        super.attachPresenter()
        presenter?.attach(this)
    }

    override fun onRefresh() {
    }

    override fun buildForm(builder: FormBuilder) {
        nameField = builder.addTextField(i18n(R.string.serviceName))
        streetField = builder.addTextField(i18n(R.string.userStreet))
        postcodeField = builder.addTextField(i18n(R.string.userPostcode))
        cityField = builder.addTextField(i18n(R.string.userCity))

        countryField = builder.addPicker(i18n(R.string.userCountry))
        stateField = builder.addPicker(i18n(R.string.userState))
        // Picking the country with key "US" shows the state picker and any other key hides it;
        // updateDisplay then redraws the form so the change appears.
        countryField?.setCallback { country -> stateField?.visible = country.key == "US"; updateDisplay() }
        timezoneField = builder.addPicker(i18n(R.string.userTimezone))

        // The picker holds translated strings, so the saved flag is true only when the selection
        // equals the translated "yes"; a null selection gives false.
        donationsField = builder.addPicker(i18n(R.string.userDonations), listOf(i18n(R.string.no), i18n(R.string.yes)))

        val saveButton = builder.addButton(i18n(R.string.save))
        // Values are passed raw and may be null; the argument order must match the presenter's
        // parameter order, because several of them are plain strings.
        saveButton.callback = {
            presenter?.onSaveButtonClicked(
                    nameField?.value,
                    stateField?.selected?.key,
                    streetField?.value,
                    countryField?.selected?.key,
                    postcodeField?.value,
                    cityField?.value,
                    timezoneField?.selected,
                    donationsField?.selected == i18n(R.string.yes)
            )
        }
    }

    override fun showCountries(countries: ArrayList<KeyValuePair>) {
        countryField?.setValues(countries)
    }

    override fun showStates(states: ArrayList<KeyValuePair>) {
        stateField?.setValues(states)
    }

    override fun showTimezones(timezones: ArrayList<String>) {
        timezoneField?.setValues(timezones)
    }

    /**
     * Null profile strings become empty fields, and a picker is changed only when a non-null value
     * is supplied.
     */
    override fun showUserData(profile: Customer.Profile, country: KeyValuePair?, state: KeyValuePair?, timezone: String?, donations: Boolean?) {
        nameField?.value = profile.getName() ?: ""

        state?.let { stateField?.setSelected(it) }

        streetField?.value = profile.getStreet() ?: ""
        country?.let { countryField?.setSelected(it) }
        postcodeField?.value = profile.getPostcode() ?: ""
        cityField?.value = profile.getCity() ?: ""

        // Set directly from the given country, so a null country hides the state picker.
        stateField?.visible = country?.key == "US"

        timezone?.let { timezoneField?.setSelected(it) }
        // Both null and false select "no".
        donationsField?.setSelected(i18n(if (donations == true) R.string.yes else R.string.no))
        updateDisplay()
    }

    override fun showSettingsChanged() {
        dialogBuilder.toast(i18n(R.string.minecraftSettingsSaved)).show()
    }

    override fun goToRequestUserUpdateToken() {
        // Runs pending fragment transactions first, then queues the navigation through a new
        // thread back to the UI thread, so it runs after this call returns.
        mainActivity?.fragmentManager?.executePendingTransactions()
        Utils.runOnNewThread { Utils.runOnUiThread { appContext.navigator.goTo(UserUpdateTokenFragment.newInstance()) } }
    }


    override fun onDestroy() {
        super.onDestroy()

        presenter?.detach()
        presenter = null
    }


    override fun getTitle() = R.string.userEdit

    override fun getSelectedMenuEntry() = R.id.navSettings

}
