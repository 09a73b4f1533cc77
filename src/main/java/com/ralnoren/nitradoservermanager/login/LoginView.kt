/*
 * Screen operations the login presenter calls: navigation, the browser window, error messages and
 * the login button's enabled state.
 */
package com.ralnoren.nitradoservermanager.login

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface LoginView : MvpView {
    fun goToMainView()

    fun goToMaintenance()

    fun showBrowserWindow(url: String)

    fun showNoInternetError()

    fun showStateParameterDoesNotMatchError()

    fun hideError()

    fun enableLoginButton()

    fun disableLoginButton()
}
