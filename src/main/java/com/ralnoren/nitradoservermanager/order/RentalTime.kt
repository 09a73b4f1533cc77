/*
 * Pairs a rental time value with the text that toString displays.
 */
package com.ralnoren.nitradoservermanager.order

class RentalTime(internal val rentalTime: Int, private val display: String) {
    override fun toString(): String {
        return display
    }
}
