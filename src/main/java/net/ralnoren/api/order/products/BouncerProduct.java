/*
 * Part-priced product under the name bouncer; all pricing and ordering behaviour comes from
 * PartPricing and Pricing.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class BouncerProduct extends PartPricing {
    public BouncerProduct(Nitrapi api, int locationId) {
        super(api, "bouncer", locationId);
    }
}
