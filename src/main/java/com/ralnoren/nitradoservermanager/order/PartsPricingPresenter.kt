/*
 * Drives a product order or upgrade pricing screen. loadData fetches data in a chain: cloud server
 * images first for cloud server types, then the customer, then the service when upgrading, then
 * the locations. Choosing a location loads that location's price list, which shows parts, images
 * and rental times. Choosing a rental time or a part count reprices the order against the
 * customer's credit and toggles the order and charge buttons. Callbacks share price, service,
 * images and currentRentalTime, so images must be loaded before loadPricing runs for cloud server
 * types.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.UnexpectedExceptionException
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask
import net.ralnoren.api.common.exceptions.NitrapiException
import net.ralnoren.api.order.Location
import net.ralnoren.api.order.Part
import net.ralnoren.api.order.PartPricing
import net.ralnoren.api.order.PriceList
import net.ralnoren.api.order.products.CloudServerDynamicProduct
import net.ralnoren.api.order.products.CloudServerProduct
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.cloudservers.CloudServer

class PartsPricingPresenter(
  private val appContext: AppContext,
  private val pricing: PartPricing,
  private val serviceId: Int?,
  private val type: String
) : BasePresenter<PartsPricingView>() {

  private var price: PriceList? = null
  /**
   * Zero means no rental time has been chosen, and recalc does nothing until one is.
   */
  private var currentRentalTime: Int = 0
  /**
   * Set only when upgrading; passed to the pricing calls that take a service.
   */
  private var service: Service? = null
  /**
   * Filled only for cloud server types, before the customer is loaded.
   */
  private var images: List<CloudServer.Image>? = null

  private fun isUpgrade(): Boolean {
    return serviceId != null
  }

  override fun setup() {
    appContext.analyticsService.event("order_${type}_start")

    if (serviceId != null) {
      appContext.menuService.showServiceMenu(serviceId)
    } else {
      appContext.menuService.showGeneralMenu()
    }
  }

  override fun loadData() {
    // Drops the cached customer so the next fetch returns current credit and phone status.
    appContext.nitrapiCache.invalidateCustomer()

    if (isCloudServer()) {
      loadImages()
    } else {
      loadCustomer()
    }
  }

  private fun loadImages() {
    appContext.nitrapiCache.getImages(this) {
      images = it.asList()
      loadCustomer()
    }
  }

  private fun loadCustomer() {
    appContext.nitrapiCache.getCustomer(this) {
      if (isCloudServer()){
        // A missing phone counts as unverified, so cloud server orders stop here and go to phone
        // verification.
        val phoneIsVerified = it.phone?.isVerified == true
        if (!phoneIsVerified) {
          view?.goToVerifyPhone()
          return@getCustomer
        }
      }

      if (serviceId != null) {
        // The service is fetched before the locations, so it is already set when loadPricing
        // builds upgrade prices.
        appContext.nitrapiCache.getService(this@PartsPricingPresenter, serviceId) { service ->
          this.service = service

          loadLocations()
        }
      } else {
        loadLocations()
      }
    }
  }

  internal fun loadLocations() {
    NitrapiFetchTask<List<Location>>({
      pricing.locations.asList()
    }, {
      if (it.isEmpty()) {
        view?.showNotAvailableInAnyLocationError()
        appContext.analyticsService.error(UnexpectedValueException("$type is not available in any location."))
      } else {
        // Uses the location saved by onLocationSelected; if none is saved (0) or no location
        // matches, the first location is preselected.
        val hostingLocationId = appContext.preferencesService.getInt("${type}_hosting_location") ?: 0
        view?.showLocations(it, it.find { it.id == hostingLocationId } ?: it[0])

        // Only hides the loading indicator; prices are loaded later by onLocationSelected.
        init()
      }
    }).start(this)
  }

  private fun loadPricing(locationId: Int) {
    pricing.setLocationId(locationId)

    NitrapiFetchTask({
      if (isUpgrade()) pricing.getPrices(service) else pricing.prices
    }, {
      price = it

      view?.hideAllParts()

      // Each part is registered at its minimum count; parts with no steps are shown as checkboxes
      // and the rest as pickers.
      for (part in price!!.parts) {
        pricing.addPart(part.type, part.minCount)
        if (part.steps.isEmpty()) {
          view?.showCheckboxPart(part)
        } else {
          view?.showPickerPart(part)
        }
      }

      //Cloud Server
      if (isCloudServer()) {
        view?.let {
          // Falls back to the first image when none is marked default; images were loaded in
          // loadData for cloud server types.
          val defaultImage = images!!.firstOrNull { it.isDefault } ?: images!![0]
          it.showImages(images!!, defaultImage)
        }
        view?.showAddNotice()
        view?.hideNotice()
      }

      // Preselect 720 as rental time when offered, otherwise the first one
      view?.let {
        // For example, rental times [168, 720] preselect 720, and [24, 48] preselect 24.
        it.showRentalTimes(price!!.rentalTimes.asList(), if(!price!!.rentalTimes.contains(720)) price!!.rentalTimes[0] else 720)
      }

    }).start(this)
  }

  private fun init() {
    view?.hideLoadingIndicator()
  }

  fun onLocationSelected(location: Location) {
    appContext.preferencesService.putInt("${type}_hosting_location", location.id)

    pricing.setLocationId(location.id)
    loadPricing(location.id)
  }

  fun onRentalTimeSelected(rentalTime: Int) {
    currentRentalTime = rentalTime
    recalc()
  }

  fun onPartSelected(part: Part, selected: Int) {
    // Stores the chosen count for this part type, then reprices.
    pricing.addPart(part.type, selected)
    recalc()
  }

  fun onImageSelected(image: CloudServer.Image) {
    if (type == PartsPricingFragment.PRODUCT_CLOUD_SERVER) {
      (pricing as CloudServerProduct).setImage(image.id)
    } else if (type == PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC) {
      (pricing as CloudServerDynamicProduct).setImage(image.id)
    }

    // Images without a daemon show the notice, and images with one hide it.
    if (image.hasDaemon()) {
      view?.hideNotice()
    } else {
      view?.showNotice()
    }
  }

  fun onOrderButtonClicked() {
    // Passes the product type, the pricing object, the optional service and the chosen rental time
    // to the confirmation step.
    view?.goToOrderConfirmation(Configuration(type, pricing, service, currentRentalTime))
  }

  fun onChargeButtonClicked() {
    // The price call runs off the UI thread; a NitrapiException is reported to analytics and the
    // total counts as 0.
    Utils.runOnNewThread {
      val totalDue = try {
        (if (isUpgrade()) {
          pricing.getPrice(service, currentRentalTime)
        } else {
          pricing.getPrice(currentRentalTime)
        })
      } catch (e: NitrapiException) {
        appContext.analyticsService.error(UnexpectedExceptionException(e))
        0
      }
      appContext.nitrapiCache.getCustomer(this) {
        Utils.runOnUiThread {
          // For example, a total of 500 with a credit of 200 needs a charge of 300; a null credit
          // counts as 0.
          val amountNeeded = totalDue - (it.credit ?: 0)
          view?.goToCharge(amountNeeded)
        }
      }
    }
  }

  private fun recalc() {
    if (currentRentalTime == 0)
      return

    NitrapiFetchTask({
      if (isUpgrade()) {
        pricing.getPrice(service, currentRentalTime)
      } else {
        pricing.getPrice(currentRentalTime)
      }
    }, { totalDue: Int ->
      appContext.nitrapiCache.getCustomer(this@PartsPricingPresenter) { customer ->
        val accountBefore = if (appContext.isDemoMode) {
          // Demo mode ignores the real credit and uses a fixed balance.
          1337
        } else {
          customer.credit ?: 0
        }

        val accountAfter = accountBefore - totalDue

        view?.showTotal(totalDue, customer)
        view?.showAccountBefore(accountBefore, customer)
        view?.showAccountAfter(accountAfter, customer)

        // For example, a credit of 1000 and a total of 1200 give -200, so the charge button is
        // shown instead of the order button.
        if (accountAfter >= 0)
          view?.showOrderHideChargeButton()
        else
          view?.showChargeHideOrderButton()
      }
    }).start(this)
  }

  override fun destroy() {

  }

  /**
   * True for both the plain and the dynamic cloud server product types.
   */
  internal fun isCloudServer(): Boolean = type.equals(PartsPricingFragment.PRODUCT_CLOUD_SERVER) || type.equals(PartsPricingFragment.PRODUCT_CLOUD_SERVER_DYNAMIC)

}
