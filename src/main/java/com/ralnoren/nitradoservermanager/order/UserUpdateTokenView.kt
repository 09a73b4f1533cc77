/*
 * Callback through which the presenter reports a successful account verification.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface UserUpdateTokenView : MvpView {
    fun showAccountVerified()
}
