package net.ralnoren.api.order.products;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.order.DimensionPricing;

public class GameserverProduct extends DimensionPricing {
    public GameserverProduct(Nitrapi api, int locationId) {
        super(api, "gameserver", locationId);
    }

    /** The game to install, by its short name. */
    public void setGame(String game) {
        extra.put("game", game);
    }
}
