package net.ralnoren.api.customer

/**
 * The customer values that subclasses (the demo customer) override as Kotlin properties.
 * Kotlin properties cannot override Java getters, so they are declared here and [Customer] extends this class.
 */
abstract class CustomerBase {
    open val userId: Int = 0
    open val username: String = ""
    open val credit: Int? = null
    open val currency: String? = null
}
