/*
 * Callbacks the suspended dashboard presenter uses to render the service, ask for delete
 * confirmation and report the deletion.
 */
package com.ralnoren.nitradoservermanager.service

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.Service

interface SuspendedDashboardView : MvpView {
    fun showService(service: Service, canExtend: Boolean)
    fun askDeleteService()
    fun showDeletingService()
}
