/*
 * Lets VncPresenter pass the console URL to its view.
 */
package com.ralnoren.nitradoservermanager.service.cloudserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface VncView : MvpView {
    fun showUrl(url: String)
}
