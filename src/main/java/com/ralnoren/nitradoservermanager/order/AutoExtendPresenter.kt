/*
 * Holds the auto-extend state of one service and runs the API calls for it. loadData keeps the
 * service, invalidates the cached customer and fetches the extend methods in a background task,
 * then hands them to the view. Picker callbacks update currentMethod and currentRentalTime, and
 * the save button asks for confirmation before doSaveAutoExtend sends the change. A method named
 * "NONE" hides the rental times and, once saved, marks the service as not auto-extending.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.UnexpectedExceptionException
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.mvp.BaseServicePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiExecTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.services.AutoExtendMethod
import net.ralnoren.api.services.Service

class AutoExtendPresenter(private val appContext: AppContext, serviceId: Int) : BaseServicePresenter<AutoExtendView>(appContext, serviceId) {
    private var service: Service? = null
    private var methods: Array<AutoExtendMethod>? = null
    private var currentMethod: AutoExtendMethod? = null
    /**
     * Stays null until the user picks a rental time; the save request then falls back to 72.
     */
    private var currentRentalTime: Int? = null

    override fun setup() {
        appContext.analyticsService.event("auto_extend_start")
        appContext.menuService.showServiceMenu(serviceId)
    }

    override fun destroy() {
    }

    override fun loadData(service: Service) {
        this.service = service
        // The cached customer is invalidated on every load, before any rental times are shown with
        // customer data.
        appContext.nitrapiCache.invalidateCustomer()

        NitrapiFetchTask<Array<AutoExtendMethod>>(
                {
                    service.getAutoExtendMethods()
                },
                {
                    methods = it
                    // On success the loading indicator is hidden first, then the methods are
                    // passed to the view.
                    view?.hideLoadingIndicator()
                    view?.showMethods(it)
                }
        ).start(this)
    }

    fun onMethodSelected(method: AutoExtendMethod) {
        DebugLog.d("onMethodSelected")
        currentMethod = method
        // The "NONE" method has no rental times, so the picker is hidden and no customer lookup is
        // made.
        if (method.name == "NONE") {
            view?.hideRentalTimes()
            return
        }

        appContext.nitrapiCache.getCustomer(this) { customer ->
            view?.showRentalTimes(method.rentalTimes, service?.autoExtensionDuration, customer)
        }
    }

    fun onRentalTimeSelected(rentalTime: Int) {
        currentRentalTime = rentalTime
    }

    fun onSaveButtonClicked() {
        // With no method selected yet, the confirmation question gets an empty description.
        view?.askSaveAutoExtend(currentMethod?.description ?: "")
    }

    fun doSaveAutoExtend() {
        view?.showLoadingIndicator()

        NitrapiExecTask(
                {
                    val method = currentMethod
                    val rentalTime = currentRentalTime

                    if (method != null) {
                        // If no rental time was picked, 72 is sent; for example, choosing a method
                        // and saving at once sends that method's id with 72.
                        service?.changeAutoExtendMethod(method.id, rentalTime ?: 72)

                    } else {
                        // With no method chosen, nothing is sent to the API and the task fails, so
                        // an error is reported and shown instead of the success message.
                        throw UnexpectedExceptionException(UnexpectedValueException("Method: $method rentalTime: $rentalTime"))
                    }

                },
                {
                    view?.hideLoadingIndicator()
                    // Analytics reads currentMethod when the task completes, not when the save
                    // started.
                    if (currentMethod?.name == "NONE") {
                        appContext.analyticsService.event("auto_extend_disabled")

                    } else {
                        appContext.analyticsService.event("auto_extend_enabled")
                    }

                    // A null method never reaches this point because the task throws first, so the
                    // flag is false only for "NONE".
                    service?.isAutoExtension = currentMethod?.name != "NONE"
                    view?.showSavedAutoExtend()
                }
        ).start(this)
    }
}
