/*
 * Part-priced product under the name musicbot; all behaviour is inherited from PartPricing and
 * Pricing.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class MusicbotProduct extends PartPricing {
    public MusicbotProduct(Nitrapi api, int locationId) {
        super(api, "musicbot", locationId);
    }
}
