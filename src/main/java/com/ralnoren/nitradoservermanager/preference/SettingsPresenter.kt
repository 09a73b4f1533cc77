/*
 * Handles presenter logic for the settings screen. It answers clicks by calling back into
 * SettingsView. On request, it copies the stored notification checkbox values to FCM on a
 * background thread. Its only state is the injected appContext.
 */
package com.ralnoren.nitradoservermanager.preference

import com.ralnoren.nitradoservermanager.app.AppContext
import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.Utils
import com.ralnoren.nitradoservermanager.common.mvp.BasePresenter
import com.ralnoren.nitradoservermanager.notification.fcm.FcmSettingsManager
import com.ralnoren.nitradoservermanager.notification.fcm.MyInstanceIDListenerService

class SettingsPresenter(private val appContext: AppContext) : BasePresenter<SettingsView>() {
    override fun setup() {
        appContext.analyticsService.event("settings_start")
        appContext.menuService.showGeneralMenu()
    }

    override fun loadData() {
        view?.hideLoadingIndicator()
    }

    override fun destroy() {
    }

    fun doUpdateSubscriptions() {
        // Without a cached nitrapi nothing is synced, not even the locally saved notification
        // settings.
        val nitrapi = appContext.nitrapiCache.nitrapi ?: return

        // Runs off the calling thread and returns at once, so the sync may finish after the screen
        // has closed.
        Utils.runOnNewThread {
            MyInstanceIDListenerService.handleSubscriptions(this.appContext.preferencesService, this.appContext.analyticsService, nitrapi)

            val instance = FcmSettingsManager.getInstance()
            instance?.let {
                for (notificationConfig in instance.getSettings()) {
                    // Default true mirrors the checkbox default in SettingsFragment, so a box
                    // never shown is still saved as enabled.
                    DebugLog.v("set " + notificationConfig.setting + " to " + this.appContext.preferencesService.getBoolean("notification_" + notificationConfig.setting, true))
                    instance.saveSetting(notificationConfig.setting, this.appContext.preferencesService.getBoolean("notification_" + notificationConfig.setting, true))
                }
            }
        }
    }

    fun onLicensesClicked() {
        view?.showLicensesDialog()
    }

    fun onUserEditClicked() {
        view?.showUserEdit()
    }

}
