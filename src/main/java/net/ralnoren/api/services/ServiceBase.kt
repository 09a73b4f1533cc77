package net.ralnoren.api.services

/**
 * The service values that subclasses (the demo services) override as Kotlin properties: a Kotlin property
 * cannot override a Java getter, so they are declared here and [Service] implements their getters.
 */
abstract class ServiceBase {
    abstract val id: Int
    abstract val typeHuman: String
    abstract val status: Service.Status
}
