/*
 * Builds the requests for one product. Subclasses fix the product name, callers fill the
 * dimensions, parts and extra maps, and parameters flattens these maps with location, rental time
 * and service into one parameter array. Pricing, ordering and switching therefore use whatever
 * selection is held at call time. The extend calls send only the service, the rental time and,
 * when ordering, the price.
 */
package net.ralnoren.api.order;

import com.google.gson.JsonObject;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;
import net.ralnoren.api.services.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prices, orders, switches and extends one product at one location, with the dimensions or parts chosen so far.
 * Routes: order/pricing/{product}[/locations|/price|/extend] and order/{order|switch|extend}/{product}.
 */
public abstract class Pricing {
    protected final Nitrapi api;
    protected final String product;
    /**
     * Keyed by dimension id; each entry becomes a dimensions[id] parameter. LinkedHashMap keeps
     * the parameters in insertion order.
     */
    protected final Map<String, String> dimensions = new LinkedHashMap<>();
    protected final Map<String, Integer> parts = new LinkedHashMap<>();
    /**
     * Top-level parameters set by product subclasses and sent under their own key; reset leaves
     * them in place.
     */
    protected final Map<String, String> extra = new LinkedHashMap<>();
    /**
     * Not final, so setLocationId can move the same selection to another location before the next
     * request.
     */
    private int locationId;

    protected Pricing(Nitrapi api, String product, int locationId) {
        this.api = api;
        this.product = product;
        this.locationId = locationId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public Location[] getLocations() throws NitrapiException {
        return api.fromJson(api.dataGet("order/pricing/" + product + "/locations", null).get("locations"), Location[].class);
    }

    public PriceList getPrices() throws NitrapiException {
        return getPrices(null);
    }

    /** With a service: the prices of switching that service to this product. */
    public PriceList getPrices(Service service) throws NitrapiException {
        // serviceParameter builds service_id even for a null service, with a null value.
        Parameter[] parameters = {new Parameter("location_id", locationId), serviceParameter(service)};
        return api.fromJson(api.dataGet("order/pricing/" + product, parameters).get("prices"), PriceList.class);
    }

    public int getPrice(int rentalTime) throws NitrapiException {
        return getPrice(null, rentalTime);
    }

    public int getPrice(Service service, int rentalTime) throws NitrapiException {
        // Sends the full selection, so the price follows the current dimensions, parts and extras;
        // it is read as an int from the price key.
        return api.dataGet("order/pricing/" + product + "/price", parameters(service, rentalTime)).get("price").getAsInt();
    }

    /**
     * extra is not cleared, so a game or image set earlier stays for the next order.
     */
    public void reset() {
        dimensions.clear();
        parts.clear();
    }

    public void orderService(int rentalTime) throws NitrapiException {
        // A null service still yields service_id, with a null value.
        api.dataPost("order/order/" + product, parameters(null, rentalTime));
    }

    public void switchService(Service service, int rentalTime) throws NitrapiException {
        api.dataPost("order/switch/" + product, parameters(service, rentalTime));
    }

    /** The price is sent along, so the order fails when it no longer matches. */
    public void doExtendService(Service service, int rentalTime, int price) throws NitrapiException {
        api.dataPost("order/extend/" + product, new Parameter[]{serviceParameter(service),
                new Parameter("rental_time", rentalTime), new Parameter("price", price)});
    }

    /** Rental time (hours) -> price for extending the service. */
    public Map<Integer, Integer> getExtendPricesForService(int serviceId) throws NitrapiException {
        // Here service_id goes as a raw int, while the other calls build it through
        // serviceParameter as a string.
        JsonObject prices = api.dataGet("order/pricing/" + product + "/extend",
                new Parameter[]{new Parameter("service_id", serviceId)}).getAsJsonObject("prices");
        Map<Integer, Integer> result = new HashMap<>();
        // Keys are rental times as strings, so {"720": 1500} becomes 720 -> 1500; a key that is
        // not a number makes parseInt throw NumberFormatException.
        for (String rentalTime : prices.keySet()) {
            result.put(Integer.parseInt(rentalTime), prices.get(rentalTime).getAsInt());
        }
        return result;
    }

    public int getExtendPricesForService(Service service, int rentalTime) throws NitrapiException {
        JsonObject prices = api.dataGet("order/pricing/" + product + "/extend", new Parameter[]{
                serviceParameter(service), new Parameter("rental_time", rentalTime)}).getAsJsonObject("prices");
        // Throws rather than returning a default when the server lists no price for the asked
        // rental time, for example 24 when only 720 is present.
        if (!prices.has(String.valueOf(rentalTime))) {
            throw new NitrapiException("No price for " + rentalTime + " hours.");
        }
        return prices.get(String.valueOf(rentalTime)).getAsInt();
    }

    private Parameter[] parameters(Service service, int rentalTime) {
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("location_id", locationId));
        parameters.add(new Parameter("rental_time", rentalTime));
        parameters.add(serviceParameter(service));
        // Each map entry becomes a bracketed parameter: dimensions {slots=16} gives
        // dimensions[slots]=16, and parts {ram=4} gives parts[ram]=4.
        dimensions.forEach((id, value) -> parameters.add(new Parameter("dimensions[" + id + "]", value)));
        parts.forEach((type, count) -> parameters.add(new Parameter("parts[" + type + "]", count)));
        extra.forEach((key, value) -> parameters.add(new Parameter(key, value)));
        return parameters.toArray(new Parameter[0]);
    }

    private static Parameter serviceParameter(Service service) {
        // The id is sent as text; a null service keeps the service_id key with a null value
        // instead of leaving it out.
        return new Parameter("service_id", service == null ? null : String.valueOf(service.getId()));
    }
}
