/*
 * Lets a presenter hand its view a URL to load.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface ServerSettingsView : MvpView
{
    fun showUrl(url: String)
}
