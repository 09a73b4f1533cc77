package net.ralnoren.api.services

/** Short description of a service, as the service list shows it. */
interface ServiceDetails {
    val address: String
    val game: String? get() = null
    val folderShort: String? get() = null
    val type: String? get() = null
}
