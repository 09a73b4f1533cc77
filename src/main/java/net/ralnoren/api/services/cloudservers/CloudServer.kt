/*
 * Declares the value types that a cloud server's API answers are read into, and exposes the parsed
 * status. Every request and the Info snapshot live in CloudServerBase. Its refresh() must run
 * before cloudserverStatus or the other detail getters return anything but null. Hardware and Ip
 * are interfaces, so Gson fills private classes in CloudServerBase that implement them.
 */
package net.ralnoren.api.services.cloudservers

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.GregorianCalendar

/**
 * A cloud server; details from GET services/{id}/cloud_servers -> data.cloud_server.
 * Kotlin so that subclasses can implement [Hardware] and [Ip] with properties; the members are in [CloudServerBase].
 */
open class CloudServer : CloudServerBase() {
    enum class CloudserverStatus(val value: String) {
        @SerializedName("running") RUNNING("running"),
        @SerializedName("stopped") STOPPED("stopped"),
        @SerializedName("rescue") RESCUE("rescue"),
        @SerializedName("installing") INSTALLING("installing"),
        @SerializedName("reinstalling") REINSTALLING("reinstalling"),
        @SerializedName("restoring") RESTORING("restoring"),
        @SerializedName("flavour_change") FLAVOUR_CHANGE("flavour_change"),
        @SerializedName("error_fc") ERROR_FC("error_fc"),
        @SerializedName("error_delete") ERROR_DELETE("error_delete"),
        @SerializedName("error_install") ERROR_INSTALL("error_install"),
        @SerializedName("error_reinstall") ERROR_REINSTALL("error_reinstall")
    }

    /** ram in MB, ssd in GB, backup = number of backup slots. */
    interface Hardware {
        val ram: Int
        val ssd: Int
        val cpu: Int get() = 0
        val backup: Int? get() = null
        val isWindows: Boolean get() = false
    }

    /**
     * Gson cannot instantiate an interface, so this annotation routes every Ip it meets to
     * IpDeserializer, which builds a concrete class instead.
     */
    @JsonAdapter(CloudServerBase.IpDeserializer::class)
    interface Ip {
        val version: Int
        val isMainIp: Boolean
        val address: String
        val ptr: String? get() = null
    }

    class Image {
        val id: Int = 0
        val name: String = ""
        @SerializedName("windows") val isWindows: Boolean = false
        @SerializedName("default") val isDefault: Boolean = false
        private val daemon: Boolean = false

        fun hasDaemon(): Boolean = daemon

        override fun toString(): String = name
    }

    class User {
        val username: String = ""
        val groups: Array<Group> = arrayOf()

        class Group {
            val name: String = ""
        }
    }

    /** Traffic in MB. */
    class TrafficStatistics {
        val currentMonth: Month = Month()
        val last31Days: Map<String, Day> = mapOf()

        class Month {
            val used: Long = 0
            val available: Long = 0
        }

        class Day {
            val incoming: Long = 0
            val outgoing: Long = 0
        }
    }

    class SupportAuthorization {
        val expiresAt: GregorianCalendar = GregorianCalendar()
    }

    /**
     * Reads the status from the detail snapshot, so it is null before the first refresh() and
     * stays unchanged after an action such as doBoot until refresh() runs again.
     */
    open val cloudserverStatus: CloudserverStatus?
        get() = info.status
}
