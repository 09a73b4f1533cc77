/*
 * Single callback telling the form that the ident was added.
 */
package com.ralnoren.nitradoservermanager.service.bouncer

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface AddIdentView : MvpView {
    fun showIdentAdded()
}
