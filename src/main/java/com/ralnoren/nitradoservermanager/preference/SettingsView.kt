/*
 * Lets the settings presenter ask its view to open the licenses dialog or the user editor.
 */
package com.ralnoren.nitradoservermanager.preference

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface SettingsView : MvpView {
    fun showLicensesDialog()
    fun showUserEdit()
}
