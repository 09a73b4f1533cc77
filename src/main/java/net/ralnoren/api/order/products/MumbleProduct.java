/*
 * Part-priced product under the name mumble; everything else is inherited from PartPricing.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class MumbleProduct extends PartPricing {
    public MumbleProduct(Nitrapi api, int locationId) {
        super(api, "mumble", locationId);
    }
}
