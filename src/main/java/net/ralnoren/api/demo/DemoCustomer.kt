/*
 * Customer whose id, credit, currency and username are constants returned by every getter.
 */
package net.ralnoren.api.demo

import net.ralnoren.api.customer.Customer

class DemoCustomer : Customer() {
    override val userId: Int
        get() = 12345
    override val credit: Int?
        get() = 1337
    override val currency: String?
        get() = "EUR"
    override val username: String
        get() = "Jane Doe"
}
