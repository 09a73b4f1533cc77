package net.ralnoren.api.order;

import net.ralnoren.api.Nitrapi;

/**
 * A product priced by chosen dimension values (e.g. slots and type of a gameserver).
 */
public abstract class DimensionPricing extends Pricing {
    protected DimensionPricing(Nitrapi api, String product, int locationId) {
        super(api, product, locationId);
    }

    public void addDimension(String id, String value) {
        dimensions.put(id, value);
    }

    public void removeDimension(String id) {
        dimensions.remove(id);
    }

    public String getSelectedDimension(String id) {
        return dimensions.get(id);
    }
}
