/*
 * Defines the calls the presenter makes on the profile screen. The country, state and timezone
 * lists arrive first, in that order, then showUserData with already-matched pairs, which may be
 * null.
 */
package com.ralnoren.nitradoservermanager.preference

import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.customer.Customer

interface UserDataView : MvpView {

    fun goToRequestUserUpdateToken()
    fun showCountries(countries: ArrayList<KeyValuePair>)
    fun showStates(states: ArrayList<KeyValuePair>)
    fun showTimezones(timezones: ArrayList<String>)
    fun showUserData(
        profile: Customer.Profile,
        country: KeyValuePair?,
        state: KeyValuePair?,
        timezone: String?,
        donations: Boolean?
    )

    fun showSettingsChanged()
}
