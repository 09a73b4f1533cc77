/*
 * Part-priced product cloud_server; setImage stores image_id in extra, sent with every order,
 * price and switch request and kept by reset.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class CloudServerProduct extends PartPricing {
    public CloudServerProduct(Nitrapi api, int locationId) {
        super(api, "cloud_server", locationId);
    }

    /** The operating system image to install. */
    public void setImage(int imageId) {
        extra.put("image_id", String.valueOf(imageId));
    }
}
