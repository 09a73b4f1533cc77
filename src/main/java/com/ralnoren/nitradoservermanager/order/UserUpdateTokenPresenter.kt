/*
 * Backs the verification screen; loadData only hides the loading indicator, because nothing is
 * fetched before the user submits a password.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask

class UserUpdateTokenPresenter(private val appContext: AppContext) : BasePresenter<UserUpdateTokenView>() {

    override fun setup() {
        appContext.analyticsService.event("request_update_token")
        appContext.menuService.showGeneralMenu()
    }

    override fun loadData() {
        view?.hideLoadingIndicator()
    }

    fun onVerifyButtonClicked(password: String) {
        // The first block stores the requested token in appContext.userUpdateToken, or null if the
        // cached client or customer is missing; the second reports success to the view.
        NitrapiExecTask({ appContext.userUpdateToken = appContext.nitrapiCache.nitrapi?.customer?.requestUserUpdateToken(password) }, {
            view?.showAccountVerified()
        }).start(this)
    }

    public override fun destroy() {

    }
}
