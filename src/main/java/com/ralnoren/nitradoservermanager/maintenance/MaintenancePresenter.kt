/*
 * Checks whether the API can be reached again when retry is pressed. A ping on a background thread
 * either sends the user to login or brings back the maintenance message and the retry button.
 */
package com.ralnoren.nitradoservermanager.maintenance

import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import net.ralnoren.api.Nitrapi
import net.ralnoren.api.common.exceptions.NitrapiException

class MaintenancePresenter : BasePresenter<MaintenanceView>() {

    override fun setup() {}

    override fun loadData() {
        view?.hideLoadingIndicator()
    }

    fun onRetryButtonClicked() {
        view?.showLoadingIndicator()
        view?.hideRetryButton()
        view?.showCheckingOnlineText()

        val nitrapi = Nitrapi("no-access-token")
        Thread {
            var isOnline = true
            try {
                nitrapi.ping()
            } catch (ignored: NitrapiException) {
                isOnline = false
                try {
                    Thread.sleep(2000)
                } catch (ignored1: InterruptedException) {
                }

            }

            if (isOnline) {
                view?.goToLogin()
            } else {
                // These view updates are posted to the UI thread because this code runs on the
                // worker thread.
                Utils.runOnUiThread(Runnable {
                    view?.showMaintenanceText()
                    view?.showRetryButton()
                    view?.hideLoadingIndicator()
                })
            }
        }.start()

    }

    override fun destroy() {}
}
