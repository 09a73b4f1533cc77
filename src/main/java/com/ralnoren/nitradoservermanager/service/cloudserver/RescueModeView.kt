/*
 * The screen operations the rescue-mode presenter calls to draw buttons, show errors, ask for
 * confirmation and report a started change.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface RescueModeView : MvpView
{
    fun showRescue(rescueActivatable: Boolean, rescueDeactivatable: Boolean)
    fun showErrorNoSSHKeys()
    fun askActivateRescue()
    fun askDeactivateRescue()
    fun showActivatingRescue()
    fun showDeactivatingRescue()
}
