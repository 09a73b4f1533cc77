/*
 * Part-priced product under the name ventrilo; all behaviour is inherited from PartPricing and
 * Pricing.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class VentriloProduct extends PartPricing {
    public VentriloProduct(Nitrapi api, int locationId) {
        super(api, "ventrilo", locationId);
    }
}
