/*
 * Callbacks the phone verification presenter uses to rebuild the form, report results and navigate
 * away.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface PhoneVerificationView : MvpView {
    fun showNoUserEditScopeError()
    fun hideAllFields()
    fun showCodeField()
    fun showPhoneNumberField(currentPhoneNumber: String?)
    fun goToRequestUserUpdateToken()
    fun goBackAlreadyVerified()
    fun showPhoneNumberAdded()
    fun showPhoneNumberVerified()
}
