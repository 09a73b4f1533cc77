/*
 * Callback through which the bouncer dashboard presenter hands over the bouncer and its extension
 * flag.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.bouncers.Bouncer

interface BouncerDashboardView : MvpView {
    fun showBouncer(bouncer: Bouncer, canExtend: Boolean)
}
