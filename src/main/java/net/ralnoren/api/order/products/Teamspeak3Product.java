/*
 * Part-priced product under the name teamspeak3; all behaviour is inherited from PartPricing and
 * Pricing.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class Teamspeak3Product extends PartPricing {
    public Teamspeak3Product(Nitrapi api, int locationId) {
        super(api, "teamspeak3", locationId);
    }
}
