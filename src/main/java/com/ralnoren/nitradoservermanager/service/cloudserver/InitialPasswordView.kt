/*
 * Lets the initial-password presenter display the password and return from the screen.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface InitialPasswordView : MvpView {

    fun showInitialPassword(password: String)

    fun goBack()
}
