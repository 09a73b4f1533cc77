/*
 * Declares what ServiceListPresenter can ask its screen to do: render services, show one of two
 * errors, or open a dashboard.
 */
package com.ralnoren.nitradoservermanager.service

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

import net.ralnoren.api.services.Service

interface ServiceListView : MvpView {
    fun showServices(services: List<Service>)

    fun showServiceNotManageableError()

    fun showServicePreorderedError()

    fun goToDashboard(service: Service)
}
