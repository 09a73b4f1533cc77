/*
 * Drives the user profile edit screen. loadData asks the view for an update token when none is
 * held; otherwise it loads countries, states, timezones and the customer strictly in turn, each
 * step started from the previous one's success callback. The lists are kept in fields so the
 * customer's country and state codes can be matched against them. Saving sends the profile,
 * timezone and donation flag with the token, then invalidates the cached customer.
 */
package com.ralnoren.nitradoservermanager.preference

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.customer.Customer

class UserDataPresenter(private val appContext: AppContext) : BasePresenter<UserDataView>() {
    /**
     * Set only by loadCustomer; until then the customer?. update calls in onSaveButtonClicked are
     * skipped.
     */
    private var customer: Customer? = null
    private var countries = ArrayList<KeyValuePair>()
    private var states = ArrayList<KeyValuePair>()
    private var timezones = ArrayList<String>()

    override fun setup() {
        appContext.analyticsService.event("user_edit")
        appContext.menuService.showGeneralMenu()
    }

    override fun loadData() {
        if (appContext.userUpdateToken == null) {
            view?.goToRequestUserUpdateToken()
            return
        }
        loadCountries()
    }

    override fun destroy() {}

    private fun loadCountries() {
        NitrapiFetchTask({
            appContext.nitrapiCache.nitrapi?.countries
        }, { result ->
            countries = ArrayList()
            for ((key, value) in result!!) {
                countries.add(KeyValuePair(key, value))
            }
            view?.showCountries(countries)
            // States are loaded only after countries, and the customer last, so both lists are
            // filled before loadCustomer matches codes against them.
            loadStates()
        }).start(this)
    }

    private fun loadStates() {
        NitrapiFetchTask({
            appContext.nitrapiCache.nitrapi?.states
        }, { result ->
            states = ArrayList()
            for ((key, value) in result!!) {
                states.add(KeyValuePair(key, value))
            }
            view?.showStates(states)
            loadTimezones()
        }).start(this)
    }

    private fun loadTimezones() {
        NitrapiFetchTask({
            appContext.nitrapiCache.nitrapi?.timezones
        }, { result ->
            timezones = ArrayList()
            // Each region key is joined with each of its zone names, e.g. key "Europe" with values
            // ["Berlin", "Paris"] gives "Europe/Berlin" and "Europe/Paris".
            for ((key, value) in result!!) {
                for (z in value) {
                    timezones.add(key + "/" + z)
                }
            }
            view?.showTimezones(timezones)
            loadCustomer()
        }).start(this)
    }

    private fun loadCustomer() {
        appContext.nitrapiCache.getCustomer(this) { customer: Customer ->
            this.customer = customer
            val profile = customer.profile
            if (profile != null) {
                // Country and state are matched by key and passed as null when no pair matches;
                // with a null profile nothing is shown, but the loading indicator is still hidden.
                view?.showUserData(
                    profile,
                    countries.firstOrNull { kv -> kv.key == profile.country }, states.firstOrNull { kv -> kv.key == profile.state },
                    customer.timezone, customer.isDonations
                )
            }
            view?.hideLoadingIndicator()
        }
    }

    fun onSaveButtonClicked(
        name: String?,
        state: String?,
        street: String?,
        country: String?,
        postcode: String?,
        city: String?,
        timezone: String?,
        donations: Boolean
    ) {
        NitrapiExecTask({
            customer?.updateProfile(appContext.userUpdateToken!!, name, street, postcode, city, country, state)
            // A null timezone leaves the stored timezone unchanged, while the donations flag is
            // sent on every save.
            if (timezone != null)
                customer?.updateTimezone(timezone, appContext.userUpdateToken!!)
            customer?.updateDonations(donations, appContext.userUpdateToken!!)

            // Runs after all updates inside the task, before the view reports the change.
            appContext.nitrapiCache.invalidateCustomer()
        }, {
            view?.showSettingsChanged()
        }).start(this)
    }
}
