/*
 * Loads a bouncer service's idents into the view and carries out its actions. loadData casts the
 * service to Bouncer and keeps it. Delete, password change and refresh run on that stored object
 * as NitrapiExecTasks that notify the view afterwards, so they depend on loadData having run
 * first.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer
import net.ralnoren.api.services.bouncers.BouncerInstance

class IdentListPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<IdentListView>(appContext, serviceId) {

    private var bouncer: Bouncer? = null

    override fun setup() {
        appContext.analyticsService.event("bouncer_identlist")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The cast throws if the service is not a Bouncer.
        bouncer = service as Bouncer

        bouncer?.bouncers?.let {
            // The limit defaults to 0; with no ident array the view is not updated, but the
            // loading indicator is still hidden.
            view?.showIdents(it, bouncer?.maxBouncer ?: 0)
        }

        view?.hideLoadingIndicator()
    }

    override fun destroy() {

    }

    fun onAddIdentButtonClicked() {
        view?.goToAddIdent()
    }

    fun onChangePasswordButtonClicked(ident: BouncerInstance) {
        view?.askChangePassword(ident)
    }

    fun onDeleteIdentButtonClicked(ident: BouncerInstance) {
        view?.askDeleteIdent(ident)
    }

    fun doDeleteIdent(ident: BouncerInstance) {
        // ident!! throws when the ident has no name; a null bouncer turns the call into a no-op.
        NitrapiExecTask({ bouncer?.deleteIdent(ident.ident!!) }, { view?.showIdentDeleted() }).start(this)
    }

    fun doChangePassword(ident: BouncerInstance, password: String) {
        NitrapiExecTask({ bouncer?.editPassword(ident.ident!!, password) }, { view?.showPasswordChanged() }).start(this)
    }

    fun onRefresh() {
        // bouncer!! requires that loadData has already stored a bouncer.
        NitrapiExecTask({ bouncer?.refresh() }, { loadData(bouncer!!) }).start(this)
    }
}
