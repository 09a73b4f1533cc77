/*
 * Loads the customer and picks which phone verification state the view shows. It then performs the
 * add and verify actions. The customer field is set only by a successful loadData. Both click
 * handlers dereference it with !!, so loadData must have completed first.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.customer.Customer

class PhoneVerificationPresenter(private val appContext: AppContext) : BasePresenter<PhoneVerificationView>() {
    private var customer: Customer? = null

    override fun setup() {
        appContext.analyticsService.event("phone_verification")
        appContext.menuService.showGeneralMenu()
    }

    override fun destroy() {}

    override fun loadData() {
        val getTokenScopeTask = NitrapiFetchTask(
                {
                    // Returning null when the user_edit scope is missing makes a null result in
                    // the callback mean "no scope".
                    if (appContext.nitrapiCache.nitrapi?.accessTokenInfo?.scopes?.contains("user_edit") == true)
                        appContext.nitrapiCache.nitrapi?.customer
                    else
                        null
                },
                {
                    if (it == null) {
                        view?.showNoUserEditScopeError()
                        return@NitrapiFetchTask
                    }

                    // Adding a number needs userUpdateToken, so without it the view is sent to
                    // obtain one before anything is stored.
                    if (appContext.userUpdateToken == null) {
                        view?.goToRequestUserUpdateToken()
                        return@NitrapiFetchTask
                    }

                    customer = it
                    if (customer!!.phone?.isVerified == true) {
                        view?.goBackAlreadyVerified()
                        return@NitrapiFetchTask
                    }

                    view?.hideAllFields()

                    // With no number, only the phone field with an "add" button appears. With an
                    // unverified number, the code field appears first and then the phone field
                    // with a "change" button.
                    if (customer!!.phone?.number != null) {
                        view?.showCodeField()
                    }

                    view?.showPhoneNumberField(customer!!.phone?.number)

                    view?.hideLoadingIndicator()
                }
        )
        getTokenScopeTask.start(this)
    }

    fun onAddPhoneNumberClicked(phoneNumber: String) {
        NitrapiExecTask(
                {
                    // An existing number is deleted before the new one is added, so only one
                    // number remains.
                    if (customer!!.phone?.number != null) {
                        customer!!.deletePhoneNumber(appContext.userUpdateToken!!)
                    }
                    customer!!.addPhoneNumber(phoneNumber, appContext.userUpdateToken!!)
                },
                {
                    view?.showPhoneNumberAdded()
                }
        ).start(this)
    }

    fun onVerifyCodeClicked(code: String) {
        NitrapiExecTask(
                {
                    customer!!.verifyPhoneNumber(code)
                },
                {
                    view?.showPhoneNumberVerified()
                }
        ).start(this)
    }
}
