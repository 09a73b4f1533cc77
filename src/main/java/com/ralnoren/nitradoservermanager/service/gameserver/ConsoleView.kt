/*
 * The calls the console presenter makes on the screen: showing log text, clearing input and
 * reporting disabled websockets.
 */
package com.ralnoren.nitradoservermanager.service.gameserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView

interface ConsoleView : MvpView {

    fun showNoWebsocketsError()

    fun setText(message: String)

    fun appendText(message: String)

    fun clearCommandText()
}
