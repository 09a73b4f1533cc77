/*
 * Loads the service with serviceId from appContext.nitrapiCache, passing this presenter along, and
 * forwards the result to the subclass's loadData(service).
 */
package com.ralnoren.nitradoservermanager.common.mvp

import com.ralnoren.nitradoservermanager.app.AppContext
import net.ralnoren.api.services.Service

abstract class BaseServicePresenter<T: MvpView>(private var appContext: AppContext, val serviceId: Int)
  : BasePresenter<T>() {

  override fun loadData() {
    appContext.nitrapiCache.getService(this, serviceId) { result ->
      loadData(result)
    }
  }

  abstract fun loadData(service: Service)
}
