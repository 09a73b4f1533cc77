/*
 * The screen side of the MVP pair. Presenters show and hide its loading indicator and report
 * errors through it.
 */
package com.ralnoren.nitradoservermanager.common.mvp

import com.ralnoren.nitradoservermanager.common.RalnorenError

interface MvpView {

    fun createPresenter()
    fun attachPresenter()

    fun showLoadingIndicator()
    fun hideLoadingIndicator()
    fun showError(error: RalnorenError)

    fun refresh()
}
