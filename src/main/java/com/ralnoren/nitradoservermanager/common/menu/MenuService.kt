/*
 * Shows either the general menu or the menu for one service.
 */
package com.ralnoren.nitradoservermanager.common.menu

interface MenuService {
    fun showGeneralMenu()

    fun showServiceMenu(serviceId: Int?)
}
