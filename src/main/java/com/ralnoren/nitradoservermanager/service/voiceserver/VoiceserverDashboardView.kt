/*
 * Contract the voiceserver dashboard presenter uses to show the server, confirm restart or stop,
 * and report each.
 */
package com.ralnoren.nitradoservermanager.service.voiceserver

import com.ralnoren.nitradoservermanager.common.mvp.MvpView
import net.ralnoren.api.services.voiceservers.Voiceserver

interface VoiceserverDashboardView : MvpView {
    fun showVoiceserver(voiceserver: Voiceserver, canExtend: Boolean)
    fun askRestart()
    fun showRestarting()

    fun askStop()
    fun showStopping()
}
