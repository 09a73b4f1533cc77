package net.ralnoren.api.order;

import net.ralnoren.api.Nitrapi;

/**
 * A product priced by the count of each part (e.g. slots, RAM, SSD).
 */
public abstract class PartPricing extends Pricing {
    protected PartPricing(Nitrapi api, String product, int locationId) {
        super(api, product, locationId);
    }

    public void addPart(String type, int count) {
        parts.put(type, count);
    }
}
