/*
 * Navigation contract: open a NitrapiFragment, or go back one step or to a named controller, each
 * way back also having a refresh variant.
 */
package com.ralnoren.nitradoservermanager.common.navigation

import com.ralnoren.nitradoservermanager.common.ui.NitrapiFragment

interface Navigator {
    fun goTo(fragment: NitrapiFragment)
    fun goBack()
    fun goBackAndRefresh()
    fun goBackTo(controllerName: String)
    fun goBackToAndRefresh(controllerName: String)
}
