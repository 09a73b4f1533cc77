/*
 * Lists the screen operations MaintenancePresenter calls during a reachability check: retry button
 * state, message text and login navigation.
 */
package com.ralnoren.nitradoservermanager.maintenance

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface MaintenanceView : MvpView {
    fun goToLogin()

    fun showRetryButton()

    fun hideRetryButton()

    fun showMaintenanceText()

    fun showCheckingOnlineText()
}
