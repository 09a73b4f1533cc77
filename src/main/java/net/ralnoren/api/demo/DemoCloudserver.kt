/*
 * Cloud server built from fixed values: it reports itself active and running, grants every role,
 * and exposes the constructor's RAM and SSD figures through one Hardware object created at
 * construction.
 */
package net.ralnoren.api.demo

import com.ralnoren.nitradoservermanager.common.Utils
import net.ralnoren.api.services.Role
import net.ralnoren.api.services.cloudservers.CloudServer

class DemoCloudserver(override val id: Int, hardwareRam: Int, hardwareSsd: Int) : CloudServer() {
    private val demoHardware = object : Hardware {
        override val ram = hardwareRam
        override val ssd = hardwareSsd
    }

    override val typeHuman = "Cloud Server"

    override val status = Status.ACTIVE

    override fun hasPermission(needRole: Role?): Boolean {
        return true
    }

    override val cloudserverStatus: CloudserverStatus?
        get() = CloudserverStatus.RUNNING

    override fun getHardware(): Hardware? {
        return demoHardware
    }

    override fun getIps(): Array<out Ip>? {
        // Each call builds a new one-element array holding a single IPv4 main address, which
        // Utils.genIp computes from the id on every read.
        return arrayOf(object : Ip {
            override val version = 4
            override val isMainIp: Boolean
                get() = true
            override val address: String
                get() = Utils.genIp(id)
        })
    }
}
