/*
 * Callbacks the presenter uses to drive the ident list screen: render idents, open the add screen,
 * confirm actions and report results.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.bouncers.BouncerInstance

interface IdentListView : MvpView {
    fun showIdents(bouncers: Array<BouncerInstance>, maxBouncers: Int)

    fun goToAddIdent()

    fun askDeleteIdent(ident: BouncerInstance)

    fun showIdentDeleted()

    fun askChangePassword(ident: BouncerInstance)

    fun showPasswordChanged()
}
