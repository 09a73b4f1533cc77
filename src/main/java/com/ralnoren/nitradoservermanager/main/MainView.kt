/*
 * Lists what MainPresenter can ask of the main screen: show the customer's details, choose the
 * initial content, clear notifications, and leave for login or ask about logging out.
 */
package com.ralnoren.nitradoservermanager.main

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import com.ralnoren.nitradoservermanager.notification.Notification
import net.ralnoren.api.customer.Customer

interface MainView : MvpView {
    fun showUserInformation(customer: Customer)

    fun showServiceList()

    fun restoreFragment()

    fun showNotification(notification: Notification)

    fun clearNotifications()

    fun goToLogin()

    fun askLogout()
}
