// Stand-in for the provider's API server: product prices, orders, switches, extensions and credit charges.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.Locale;

import standin.ApiServer.ApiError;
import standin.ApiServer.Req;

/**
 * State keys: "locations", "products" ({product: {service_type, type_human, locations[], rental_times[], dimensions[],
 * parts[], base (cents per 720 h), part_prices {type: cents per unit}, unit_dimension, rate_dimension,
 * unit_prices {rate value: cents per unit}, default {dimensions, parts} for services seeded without an order}}), "payment_countries", "payment_methods", and the issued "charges".
 * Prices are per 720 hours and scale with the rental time.
 */
final class OrderRoutes {
    private static final String P = "order/pricing/([a-z0-9_]+)";

    private OrderRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject state = server.state();

        server.route("GET", P + "/locations", r -> {
            JsonArray locations = new JsonArray();
            JsonArray ids = product(state, r).getAsJsonArray("locations");
            for (JsonElement location : CustomerRoutes.array(state, "locations")) {
                if (ids.contains(location.getAsJsonObject().get("id"))) {
                    locations.add(location);
                }
            }
            return CustomerRoutes.wrap("locations", locations);
        });

        server.route("GET", P, r -> {
            JsonObject product = product(state, r);
            checkLocation(product, r);
            service(state, r);
            JsonObject prices = new JsonObject();
            for (String key : new String[]{"rental_times", "dimensions", "parts"}) {
                prices.add(key, product.has(key) ? product.get(key).deepCopy() : new JsonArray());
            }
            return CustomerRoutes.wrap("prices", prices);
        });

        server.route("GET", P + "/price", r -> {
            service(state, r);
            JsonObject data = new JsonObject();
            data.addProperty("price", price(product(state, r), r));
            return data;
        });

        server.route("GET", P + "/extend", r -> {
            JsonObject product = product(state, r);
            JsonObject service = service(state, r);
            if (service == null) {
                throw new ApiError(400, "Missing parameter service_id.");
            }
            JsonArray times = new JsonArray();
            if (r.params.containsKey("rental_time")) {
                times.add(Integer.parseInt(r.params.get("rental_time")));
            } else {
                times = product.getAsJsonArray("rental_times");
            }
            JsonObject prices = new JsonObject();
            for (JsonElement time : times) {
                prices.addProperty(time.getAsString(), extendPrice(product, service, time.getAsInt()));
            }
            return CustomerRoutes.wrap("prices", prices);
        });

        server.route("POST", "order/order/([a-z0-9_]+)", r -> {
            JsonObject product = product(state, r);
            int rentalTime = rentalTime(product, r);
            int price = price(product, r);
            pay(state, price, null, rentalTime);
            JsonArray services = CustomerRoutes.array(state, "services");
            int id = 1;
            for (JsonElement s : services) {
                id = Math.max(id, s.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject service = new JsonObject();
            service.addProperty("id", id);
            service.addProperty("type", product.get("service_type").getAsString());
            service.addProperty("type_human", product.get("type_human").getAsString());
            service.addProperty("status", "installing");
            service.add("user_id", state.getAsJsonObject("customer").get("user_id"));
            OffsetDateTime suspend = OffsetDateTime.now().withNano(0).plusHours(rentalTime);
            service.addProperty("suspend_date", suspend.toString());
            service.addProperty("delete_date", suspend.plusDays(14).toString());
            service.addProperty("auto_extension", false);
            JsonArray roles = new JsonArray();
            roles.add("ROLE_OWNER");
            service.add("roles", roles);
            service.add("details", new JsonObject());
            service.add("logs", new JsonArray());
            service.add("order", choices(r));
            services.add(service);
            return CustomerRoutes.wrap("order", CustomerRoutes.wrap("service_id", new JsonPrimitive(id)));
        });

        server.route("POST", "order/switch/([a-z0-9_]+)", r -> {
            JsonObject product = product(state, r);
            JsonObject service = service(state, r);
            if (service == null) {
                throw new ApiError(400, "Missing parameter service_id.");
            }
            int rentalTime = rentalTime(product, r);
            pay(state, price(product, r), service, rentalTime);
            String type = product.get("service_type").getAsString();
            if (!type.equals(service.get("type").getAsString())) {
                // Another kind of service: it is set up anew, its old details go.
                service.remove(service.get("type").getAsString());
                service.add("details", new JsonObject());
                service.addProperty("status", "installing");
            }
            service.addProperty("type", type);
            service.addProperty("type_human", product.get("type_human").getAsString());
            service.addProperty("suspend_date", OffsetDateTime.now().withNano(0).plusHours(rentalTime).toString());
            service.add("order", choices(r));
            return null;
        });

        server.route("POST", "order/extend/([a-z0-9_]+)", r -> {
            JsonObject product = product(state, r);
            JsonObject service = service(state, r);
            if (service == null) {
                throw new ApiError(400, "Missing parameter service_id.");
            }
            int rentalTime = Integer.parseInt(r.param("rental_time"));
            int price = extendPrice(product, service, rentalTime);
            if (price != Integer.parseInt(r.param("price"))) {
                throw new ApiError(409, "The price has changed.");
            }
            pay(state, price, service, rentalTime);
            service.addProperty("suspend_date", OffsetDateTime.parse(service.get("suspend_date").getAsString())
                    .plusHours(rentalTime).toString());
            if ("suspended".equals(service.get("status").getAsString())) {
                service.addProperty("status", "active");
            }
            return null;
        });

        server.route("GET", "order/payment/countries", r -> {
            JsonArray countries = new JsonArray();
            for (JsonElement iso : CustomerRoutes.array(state, "payment_countries")) {
                JsonObject country = new JsonObject();
                country.add("iso_code", iso);
                country.addProperty("name", new Locale("", iso.getAsString()).getDisplayCountry(Locale.ENGLISH));
                countries.add(country);
            }
            return CustomerRoutes.wrap("countries", countries);
        });

        server.route("GET", "order/payment/methods", r ->
                CustomerRoutes.wrap("methods", CustomerRoutes.array(state, "payment_methods").deepCopy()));

        server.route("POST", "order/payment/charge", r -> {
            String method = r.param("method");
            int amount = Integer.parseInt(r.param("amount"));
            boolean known = false;
            for (JsonElement m : CustomerRoutes.array(state, "payment_methods")) {
                known |= m.getAsJsonObject().get("id").getAsString().equals(method);
            }
            if (!known || amount <= 0) {
                throw new ApiError(400, "Unknown payment method or amount.");
            }
            JsonArray charges = CustomerRoutes.array(state, "charges");
            JsonObject charge = new JsonObject();
            charge.addProperty("id", charges.size() + 1);
            charge.addProperty("method", method);
            charge.addProperty("amount", amount);
            charge.addProperty("country", r.param("country"));
            charge.addProperty("bank", r.params.get("bank"));
            charge.addProperty("status", "unpaid");
            charges.add(charge);
            JsonObject payment = new JsonObject();
            payment.addProperty("url", server.url() + "order/payment/charges/" + charges.size() + "?access_token=" + r.token);
            return CustomerRoutes.wrap("payment", payment);
        });

        server.route("GET", "order/payment/charges/(\\d+)", r -> {
            JsonArray charges = CustomerRoutes.array(state, "charges");
            int id = Integer.parseInt(r.match.group(1));
            if (id < 1 || id > charges.size()) {
                throw new ApiError(404, "Charge not found.");
            }
            JsonObject charge = charges.get(id - 1).getAsJsonObject();
            // The charge page only displays the stored charge and takes no payment. This route
            // never changes the charge's unpaid status.
            r.raw = ("<html><body><h1>Charge " + id + "</h1><p>" + charge.get("amount").getAsInt() + " cents by "
                    + charge.get("method").getAsString() + ": " + charge.get("status").getAsString()
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            r.rawType = "text/html; charset=utf-8";
            return null;
        });
    }

    private static JsonObject product(JsonObject state, Req r) throws ApiError {
        JsonObject products = CustomerRoutes.object(state, "products");
        String name = r.match.group(1);
        if (!products.has(name)) {
            throw new ApiError(404, "Product " + name + " not found.");
        }
        return products.getAsJsonObject(name);
    }

    /** The service named by service_id, or null when none is given. */
    private static JsonObject service(JsonObject state, Req r) throws ApiError {
        String id = r.params.get("service_id");
        return id == null ? null : ApiServer.service(state, id);
    }

    private static void checkLocation(JsonObject product, Req r) throws ApiError {
        if (!product.getAsJsonArray("locations").contains(new JsonPrimitive(Integer.parseInt(r.param("location_id"))))) {
            throw new ApiError(400, "The product is not offered at this location.");
        }
    }

    private static int rentalTime(JsonObject product, Req r) throws ApiError {
        int rentalTime = Integer.parseInt(r.param("rental_time"));
        if (!product.getAsJsonArray("rental_times").contains(new JsonPrimitive(rentalTime))) {
            throw new ApiError(400, "Rental time " + rentalTime + " is not offered.");
        }
        return rentalTime;
    }

    /** The chosen dimensions and parts as {"dimensions": {..}, "parts": {..}}. */
    private static JsonObject choices(Req r) {
        JsonObject dimensions = new JsonObject();
        JsonObject parts = new JsonObject();
        r.params.forEach((key, value) -> {
            if (key.startsWith("dimensions[") && key.endsWith("]")) {
                dimensions.addProperty(key.substring(11, key.length() - 1), value);
            } else if (key.startsWith("parts[") && key.endsWith("]")) {
                parts.addProperty(key.substring(6, key.length() - 1), value);
            }
        });
        JsonObject choices = new JsonObject();
        choices.add("dimensions", dimensions);
        choices.add("parts", parts);
        return choices;
    }

    private static int price(JsonObject product, Req r) throws ApiError {
        checkLocation(product, r);
        return price(product, choices(r), rentalTime(product, r));
    }

    /** Prices the choices; a part outside its limits or a missing dimension is refused. */
    private static int price(JsonObject product, JsonObject choices, int rentalTime) throws ApiError {
        long per720 = product.has("base") ? product.get("base").getAsInt() : 0;
        JsonObject parts = choices.has("parts") ? choices.getAsJsonObject("parts") : new JsonObject();
        for (JsonElement p : product.has("parts") ? product.getAsJsonArray("parts") : new JsonArray()) {
            JsonObject part = p.getAsJsonObject();
            String type = part.get("type").getAsString();
            int count = parts.has(type) ? parts.get(type).getAsInt() : part.get("min_count").getAsInt();
            if (count < part.get("min_count").getAsInt() || count > part.get("max_count").getAsInt()) {
                throw new ApiError(400, "Part " + type + " must lie between its minimum and maximum.");
            }
            per720 += (long) count * product.getAsJsonObject("part_prices").get(type).getAsInt();
        }
        if (product.has("unit_dimension")) {
            JsonObject dimensions = choices.has("dimensions") ? choices.getAsJsonObject("dimensions") : new JsonObject();
            String unit = product.get("unit_dimension").getAsString();
            String rate = product.get("rate_dimension").getAsString();
            if (!dimensions.has(unit) || !dimensions.has(rate)
                    || !product.getAsJsonObject("unit_prices").has(dimensions.get(rate).getAsString())) {
                throw new ApiError(400, "Choose " + unit + " and " + rate + " first.");
            }
            per720 += (long) Integer.parseInt(dimensions.get(unit).getAsString())
                    * product.getAsJsonObject("unit_prices").get(dimensions.get(rate).getAsString()).getAsInt();
        }
        return (int) Math.round(per720 * rentalTime / 720.0);
    }

    /** Extending keeps the service's ordered choices; a seeded service without them is priced by the product's "default". */
    static int extendPrice(JsonObject product, JsonObject service, int rentalTime) throws ApiError {
        return price(product, service.has("order") ? service.getAsJsonObject("order") : product.getAsJsonObject("default"), rentalTime);
    }

    /** Takes the price from the credit and books it in the account overview; without enough credit nothing happens. */
    private static void pay(JsonObject state, int price, JsonObject service, int rentalTime) throws ApiError {
        JsonObject customer = state.getAsJsonObject("customer");
        int credit = customer.get("credit").getAsInt();
        if (credit < price) {
            throw new ApiError(402, "Not enough credit.");
        }
        customer.addProperty("credit", credit - price);
        JsonObject payment = new JsonObject();
        payment.addProperty("method", "internal");
        payment.addProperty("last_status", "PAYMENT_STATUS_DONE");
        if (service != null) {
            payment.add("service_id", service.get("id"));
        }
        payment.addProperty("inc_or_dec", "decrease");
        payment.addProperty("date", OffsetDateTime.now().withNano(0).toString());
        payment.addProperty("amount", price);
        payment.add("currency", customer.get("currency"));
        payment.addProperty("duration", rentalTime * 3600); // seconds, as the account overview reads it
        CustomerRoutes.array(state, "payments").add(payment);
    }
}
