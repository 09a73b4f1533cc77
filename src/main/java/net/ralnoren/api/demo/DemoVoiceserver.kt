/*
 * Voiceserver with a given id and slot count that always reports active, started and TEAMSPEAK3
 * type. Its single ServiceDetails object overrides only the address, which Utils.genAddress
 * computes from the id.
 */
package net.ralnoren.api.demo

import com.ralnoren.nitradoservermanager.common.Utils
import net.ralnoren.api.services.ServiceDetails
import net.ralnoren.api.services.voiceservers.Voiceserver

class DemoVoiceserver(override val id: Int, override val slots: Int) : Voiceserver() {
    private val demoDetails = object : ServiceDetails {
        override val address: String
            get() = Utils.genAddress(id)
    }

    override fun getDetails(): ServiceDetails {
        return demoDetails
    }
    override val typeHuman: String
        get() = "Voiceserver"

    override val status = Status.ACTIVE

    override val isStarted: Boolean?
        get() = true

    override fun getVoiceserverType(): VoiceserverType? {
        return VoiceserverType.TEAMSPEAK3
    }
}
