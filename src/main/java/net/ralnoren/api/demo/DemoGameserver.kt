/*
 * Gameserver built from an id, a display name, a game name and a short folder key. It always
 * reports active and started, and it grants any role. IP, port and address are computed from the
 * id by Utils helpers. getGame returns the folder key, while the game name only reaches the
 * details object.
 */
package net.ralnoren.api.demo

import com.ralnoren.nitradoservermanager.common.Utils
import java.util.Calendar
import java.util.GregorianCalendar
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.Service
import net.ralnoren.api.services.ServiceDetails
import net.ralnoren.api.services.gameservers.Gameserver

class DemoGameserver(override val id: Int, private val name: String, gameName: String, private val fldrShort: String) : Gameserver() {
    override fun hasPermission(needRole: Role?): Boolean {
        return true
    }

    override val typeHuman: String
        get() = name

    override val status = Service.Status.ACTIVE

    override val gameserverStatus: Gameserver.Status?
        get() = Gameserver.Status.STARTED

    override val ip: String?
        get() = Utils.genIp(id)

    override val port: Int?
        get() = Utils.genPort(id)

    /**
     * The query port is genPort's value plus one, so it sits just above the game port for the same
     * id.
     */
    override fun getQueryPort(): Int? {
        return Utils.genPort(id) + 1
    }

    override fun getGame(): String? {
        return fldrShort
    }

    val demoDetails: ServiceDetails = object : ServiceDetails {
        override val folderShort: String
            get() = fldrShort
        override val game: String
            get() = gameName
        override val address: String
            get() = Utils.genAddress(id)
    }

    override fun getDetails(): ServiceDetails {
        return demoDetails
    }

    /**
     * Builds a fresh calendar on each call, set to one month from now at 13:37, with seconds and
     * milliseconds kept from the current time.
     */
    override fun getSuspendDate(): GregorianCalendar {
        val c = GregorianCalendar()
        c.add(Calendar.MONTH, 1)
        c.set(Calendar.HOUR_OF_DAY, 13)
        c.set(Calendar.MINUTE, 37)
        return c
    }
}
