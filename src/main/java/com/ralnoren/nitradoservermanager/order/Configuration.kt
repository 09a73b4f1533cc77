/*
 * Groups an order's type, pricing, optional service and current rental time for confirmation.
 */
package com.ralnoren.nitradoservermanager.order

import net.ralnoren.api.order.Pricing
import net.ralnoren.api.services.Service

class Configuration(val type: String, val pricing: Pricing, val service: Service?, val currentRentalTime: Int)
