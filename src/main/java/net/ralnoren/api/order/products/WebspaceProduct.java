/*
 * Part-priced product under the name webspace; all behaviour is inherited from PartPricing and
 * Pricing.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class WebspaceProduct extends PartPricing {
    public WebspaceProduct(Nitrapi api, int locationId) {
        super(api, "webspace", locationId);
    }
}
