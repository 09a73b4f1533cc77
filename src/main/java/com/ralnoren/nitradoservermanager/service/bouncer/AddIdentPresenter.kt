/*
 * Presenter behind the add-ident form. loadData keeps the loaded service as a Bouncer and hides
 * the loading indicator. onAddButtonClicked sends the ident and password to that bouncer and
 * reports success to the view.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.bouncers.Bouncer

class AddIdentPresenter(
    private val appContext: AppContext,
    serviceId: Int
) : BaseServicePresenter<AddIdentView>(appContext, serviceId) {
    private var bouncer: Bouncer? = null

    override fun setup() {
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun loadData(service: Service) {
        // The service must be a Bouncer, because any other type makes this cast throw
        // ClassCastException.
        bouncer = service as Bouncer
        view?.hideLoadingIndicator()
    }

    fun onAddButtonClicked(ident: String, password: String) {
        NitrapiExecTask({
            bouncer?.addIdent(ident, password)
        }, {
            view?.showIdentAdded()
        }).start(this)
    }

    override fun destroy() {
    }
}
