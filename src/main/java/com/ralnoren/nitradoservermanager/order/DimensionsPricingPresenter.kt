/*
 * Drives an order or upgrade form whose price depends on a chain of dimensions chosen one after
 * another. Loading runs from games, to the service when upgrading, to locations. Picking a
 * location fetches a price list and builds dimension 0. Each selection rebuilds every row after it
 * and builds the next one, until the index passes the last dimension and the game list appears.
 * The pricing product, selectedDimensions and addedDimensions are shared state kept aligned by
 * index. Once the game row is shown, recalc fetches the price and credit and picks between the
 * order and charge buttons.
 */
package com.ralnoren.nitradoservermanager.order

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.KeyValuePair
import com.ralnoren.nitradoservermanager.common.UnexpectedExceptionException
import com.ralnoren.nitradoservermanager.common.UnexpectedValueException
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiFetchTask

import net.ralnoren.api.common.exceptions.NitrapiException
import net.ralnoren.api.order.Dimension
import net.ralnoren.api.order.DimensionPricing
import net.ralnoren.api.order.Location
import net.ralnoren.api.order.PriceList
import net.ralnoren.api.order.products.GameserverProduct
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.gameservers.Game

/**
 * A non-null serviceId makes this an upgrade of that service. The type string prefixes analytics
 * events and the preference key that remembers the location.
 */
class DimensionsPricingPresenter(
    val appContext: AppContext,
    private val pricing: DimensionPricing,
    private val serviceId: Int?,
    private val type: String
) : BasePresenter<DimensionsPricingView>() {

    /**
     * Set only when upgrading, and then passed to every price lookup.
     */
    private var service: Service? = null
    private var games: ArrayList<Game>? = null


    private var price: PriceList? = null
    private var selectedLocation = 0
    /**
     * Rental time that the price and charge calls use, in the unit the price list provides.
     */
    private var currentRentalTime = 0
    private var currentGame: KeyValuePair? = null
    /**
     * Count of rows currently shown, including the game row, which sits at index dimensions.size.
     */
    private var addedDimensions = 0
    /**
     * True only while the game row is shown, so rental time changes price only a complete
     * selection.
     */
    private var allDimensionsLoaded = false

    /**
     * Value chosen for each dimension index, or null for an empty one. It is passed to getValue so
     * the options of each dimension depend on earlier choices.
     */
    internal var selectedDimensions = ArrayList<String?>()

    private val isUpgrade: Boolean
        get() = serviceId != null

    override fun setup() {
        appContext.analyticsService.event("order_" + type + "_start")

        if (serviceId != null) {
            appContext.menuService.showServiceMenu(serviceId)
        } else {
            appContext.menuService.showGeneralMenu()
        }
    }

    override fun destroy() {
        // Nothing to destroy.
    }

    override fun loadData() {
        appContext.nitrapiCache.invalidateCustomer()
        appContext.nitrapiCache.getGames(this) { global ->
            games = ArrayList()
            // A null isVisible counts as hidden.
            for (game in global.allGames) {
                if (game.isVisible == true) {
                    games?.add(game)
                }
            }

            // If filtering leaves nothing, every game is offered instead.
            if (games != null && games!!.isEmpty()) {
                games?.addAll(global.allGames.toMutableList())
            }

            if (serviceId != null) {
                loadService(serviceId)
            } else {
                loadLocations()
            }
        }
    }

    private fun loadService(serviceId: Int) {
        appContext.nitrapiCache.getService(this, serviceId) { s ->
            service = s
            loadLocations()
        }
    }

    private fun loadLocations() {
        NitrapiFetchTask<List<Location>>({
            pricing.locations.toMutableList()
        }, {
            if (it.isEmpty()) {
                view?.showNotAvailableInAnyLocationError()
                appContext.analyticsService.error(UnexpectedValueException(type + " is not available in any location."))
            } else {
                // The saved location for this type is preselected when it is still offered.
                // Otherwise, including the default 0, the first location is used.
                val locationId = appContext.preferencesService.getInt(type + "_hosting_location")
                    ?: 0
                view?.showLocations(it, it.firstOrNull { it.id == locationId } ?: it[0])
            }
        }).start(this)
    }

    private fun loadPriceList() {
        NitrapiFetchTask<PriceList>(
            {
                if (service != null) {
                    pricing.getPrices(service)
                } else {
                    pricing.prices
                }
            }, {
                // A new price list voids all earlier choices: rows are hidden, pricing and
                // selections are reset, and building restarts at dimension 0.
                price = it
                allDimensionsLoaded = false
                view?.hideAllDimensions()

                addedDimensions = 0

                // 720 is preselected when the list offers it; otherwise the first rental time is.
                view?.showRentalTimes(
                    it.rentalTimes.toMutableList(), if (it.rentalTimes.contains(720)) {
                        720
                    } else {
                        it.rentalTimes[0]
                    }
                )

                pricing.reset()
                selectedDimensions.clear()

                createDimension(0)
            }
        ).start(this)
    }

    fun onLocationSelected(location: Location) {
        selectedLocation = location.id
        appContext.preferencesService.putInt(type + "_hosting_location", location.id)

        // The location is set on pricing before the price list is fetched, so that fetch runs with
        // the new location.
        pricing.setLocationId(location.id)
        loadPriceList()
    }

    fun onGameSelected(game: KeyValuePair) {
        currentGame = game

        view?.showARKMobileNotice(game.key == "arkmobile")
        (pricing as GameserverProduct).setGame(game.key)
    }

    fun onRentalTimeSelected(rentalTime: Int) {
        currentRentalTime = rentalTime
        // Before the game row exists, the value is only stored, and createDimension triggers the
        // first recalc.
        if (allDimensionsLoaded) {
            recalc()
        }
    }

    fun onChargeButtonClicked() {
        NitrapiFetchTask<Int>({
            try {
                return@NitrapiFetchTask if (isUpgrade) {
                    pricing.getPrice(service, currentRentalTime)
                } else {
                    pricing.getPrice(currentRentalTime)
                }
            } catch (e: NitrapiException) {
                appContext.analyticsService.error(UnexpectedExceptionException(e))
                // A failed price lookup is reported and fails the task, so no charge is opened.
                throw e
            }

        }, { price ->
            appContext.nitrapiCache.getCustomer(this) {
                // The charge covers only the shortfall, with null credit counted as 0: a price of
                // 500 and credit of 200 opens a charge of 300.
                view?.goToCharge(price - (it.credit ?: 0))
            }
        }).start(this)
    }

    fun onOrderButtonClicked() {
        // Without a chosen game, the final step was never reached and nothing happens.
        val currentGame = currentGame ?: return

        // Keys of "---" mark the unorderable entries built in generateSelectableGames.
        if (currentGame.key == "---") {
            view?.showGameNotInstallableError(currentGame.toString())
            return
        }

        view?.goToOrderConfirmation(Configuration(type, pricing, this.service, currentRentalTime))
    }

    /**
     * Walks down from the last shown row to dim, hiding each row and dropping its selection. It
     * removes the dimension from pricing only for real dimension indices, never for the game row.
     * With 3 dimensions, 4 rows and dim 1, rows 3, 2 and 1 are hidden, and dimensions 2 and 1 are
     * removed from pricing.
     */
    private fun removeDimensionsGreater(dim: Int) {
        for (i in addedDimensions - 1 downTo dim) {
            view?.hideDimension(i)
            addedDimensions--
            if (selectedDimensions.size > i) {
                selectedDimensions.removeAt(i)
            }
            if (price!!.dimensions.size > i) {
                val removeDim = price!!.dimensions[i]
                pricing.removeDimension(removeDim.id)
            }
        }
    }

    private fun createDimension(dim: Int) {
        allDimensionsLoaded = false
        removeDimensionsGreater(dim)

        // An index equal to the dimension count means every dimension is done, so the game row is
        // shown and the first price is calculated.
        if (dim >= price!!.dimensions.size) // we are at the game selection
        {
            val games = generateSelectableGames()
            // "arkse" is preselected if present, else the first entry.
            view?.showGames(games, games.firstOrNull { it.key == "arkse" } ?: games[0])
            addedDimensions++
            allDimensionsLoaded = true
            recalc()
            return
        }

        val currentlyRelevantDimension = price!!.dimensions[dim]
        // The options offered for this dimension are computed from all earlier selections.
        val dimensionValue = currentlyRelevantDimension.getValue(*selectedDimensions.toTypedArray())

        if (dimensionValue is Dimension.SimpleDimensionValue) {
            view?.showSimpleDimension(
                dim,
                currentlyRelevantDimension,
                dimensionValue.value.toTypedArray()
            )
            addedDimensions++

        } else if (dimensionValue is Dimension.ComplexDimensionValue) {
            view?.showComplexDimension(dim, currentlyRelevantDimension, dimensionValue.values)
            addedDimensions++

        } else if (dimensionValue == null) {
            // A null value means the dimension has nothing to offer for the current choices. Null
            // is stored and the empty dimension is counted, so later indices stay aligned, and the
            // next dimension is built at once.
            selectedDimensions.add(null)
            view?.showEmptyDimension(dim)
            addedDimensions++
            createDimension(dim + 1)

        } else {
            // For an unknown value type, the row is not counted and no later dimension is built.
            appContext.analyticsService.error(UnexpectedValueException("Dimension Value has no known type"))
        }
    }

    private fun generateSelectableGames(): List<KeyValuePair> {
        // If the slot value cannot be parsed, slots stay 0 and the type check never runs, so every
        // game needing a minimum of slots, or a public server, shows its error entry.
        var slots = 0
        var hasPublicserver = false
        try {
            slots = Integer.parseInt(pricing.getSelectedDimension("slot"))
            hasPublicserver = pricing.getSelectedDimension("type") != "basic"
        } catch (e: NumberFormatException) {
            DebugLog.e("Not everything has been selected yet.")
        }

        val selectableGames = ArrayList<KeyValuePair>()
        for (game in games!!) {
            // Games tagged only_for… are left out entirely rather than listed as unavailable.
            if (game.tags?.any { it.startsWith("only_for") } == true) {
                continue
            }

            // Checks run in order: public server, then slots, then location. The first one that
            // fails adds a "---" entry with its reason appended to the name.
            if (game.isPublicserverOnly == true && !hasPublicserver) {
                selectableGames.add(
                    KeyValuePair(
                        "---",
                        game.name + " (${view?.onlyPublicserverError})"
                    )
                )
                continue
            }

            val minSlots = game.minimumSlots ?: 0
            if (minSlots > slots) {
                selectableGames.add(
                    KeyValuePair(
                        "---",
                        game.name + " (${view?.getNotEnoughSlotsError(minSlots)})"
                    )
                )
                continue
            }

            if (game.locations?.any { it == this.selectedLocation } == true) {
                // An orderable entry is keyed by portlistShort, which onGameSelected passes to
                // setGame.
                selectableGames.add(KeyValuePair(game.portlistShort, game.name))
            } else {
                selectableGames.add(KeyValuePair("---", game.name + " (${view?.locationError})"))
            }

        }
        return selectableGames
    }

    fun onSimpleDimensionSelected(
        dim: Int,
        dimension: Dimension,
        itemAtPosition: Any?
    ) {
        view?.showLoadingIndicator()
        pricing.addDimension(
            dimension.id,
            itemAtPosition.toString()
        )
        // Selections at dim and after are dropped before appending, so the new value lands at
        // index dim. For [a, b, c] with dim 1, the list becomes [a] and then [a, x]. Later pricing
        // dimensions are removed by createDimension.
        for (i in selectedDimensions.size - 1 downTo dim) {
            selectedDimensions.removeAt(i)
        }
        selectedDimensions.add(itemAtPosition.toString())
        createDimension(dim + 1)
    }

    fun onComplexDimensionSelected(
        dim: Int,
        dimension: Dimension,
        nameDescription: Dimension.NameDescription
    ) {
        view?.showLoadingIndicator()
        pricing.addDimension(
            dimension.id,
            nameDescription.key
        )
        // Same trimming as for simple dimensions, storing the key of the chosen entry.
        for (i in selectedDimensions.size - 1 downTo dim) {
            selectedDimensions.removeAt(i)
        }
        selectedDimensions.add(nameDescription.key)
        createDimension(dim + 1)
    }

    private fun recalc() {
        // Same lookup as the charge path, but failures are not caught here.
        NitrapiFetchTask<Int>({
            if (isUpgrade) {
                pricing.getPrice(service, currentRentalTime)
            } else {
                pricing.getPrice(currentRentalTime)
            }
        }, { price ->
            appContext.nitrapiCache.getCustomer(this) {
                var credit = it.credit ?: 0
                // Demo mode replaces the real credit with a fixed amount.
                if (appContext.isDemoMode) {
                    credit = 1337
                }
                // Credit of 1000 and a price of 400 leave 600, which shows the order button; a
                // negative result shows the charge button.
                val remaining = credit - price
                view?.showTotal(price, it)
                view?.showAccountBefore(credit, it)
                view?.showAccountAfter(remaining, it)

                if (remaining >= 0) {
                    view?.showOrderHideChargeButton()
                } else {
                    view?.showChargeHideOrderButton()
                }


                // Hides the indicator that the selection handlers showed.
                view?.hideLoadingIndicator()
            }

        }).start(this)
    }
}
