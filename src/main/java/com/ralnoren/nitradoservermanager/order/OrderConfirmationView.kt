/*
 * Operations the order confirmation presenter calls on its screen, implemented by
 * OrderConfirmationFragment.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface OrderConfirmationView : MvpView {
    fun showLines()

    fun goBack()

    fun goToTos()

    fun hideTos()

    fun showOrderButton()

    fun hideOrderButton()

    fun showOrderFinished()
}
