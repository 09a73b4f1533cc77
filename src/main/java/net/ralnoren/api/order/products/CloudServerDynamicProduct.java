/*
 * Part-priced product cloud_server_dynamic; setImage puts image_id into extra, which every order,
 * price and switch request sends and reset keeps.
 */
package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.PartPricing;

public class CloudServerDynamicProduct extends PartPricing {
    public CloudServerDynamicProduct(Nitrapi api, int locationId) {
        super(api, "cloud_server_dynamic", locationId);
    }

    /** The operating system image to install. */
    public void setImage(int imageId) {
        extra.put("image_id", String.valueOf(imageId));
    }
}
