/*
 * Implements Navigator by handing each call straight to MainActivity. The refresh variants call
 * the same goBackOne or goBackTo methods as the plain ones, adding refresh = true. controllerName
 * is passed through unchanged.
 */
package com.ralnoren.nitradoservermanager.common.navigation

import com.ralnoren.nitradoservermanager.common.ui.NitrapiFragment
import com.ralnoren.nitradoservermanager.main.MainActivity

class AndroidNavigator(private val activity: MainActivity) : Navigator {

    override fun goTo(fragment: NitrapiFragment) {
        activity.goTo(fragment)
    }

    override fun goBack() {
        activity.goBackOne()
    }

    override fun goBackAndRefresh() {
        activity.goBackOne(refresh = true)
    }

    override fun goBackTo(controllerName: String) {
        activity.goBackTo(controllerName)
    }

    override fun goBackToAndRefresh(controllerName: String) {
        activity.goBackTo(controllerName, refresh = true)
    }

}
