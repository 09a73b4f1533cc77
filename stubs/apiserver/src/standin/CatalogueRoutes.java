// Stand-in for the provider's API server: the game and image catalogues and the automatic extension of services.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.ApiServer.ApiError;

/** State keys: "games" (every orderable game), "images" (cloud server images), "auto_extend_methods" ({id, name, description}). */
final class CatalogueRoutes {
    private CatalogueRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject state = server.state();
        server.route("GET", "gameserver/games", r ->
                CustomerRoutes.wrap("games", CustomerRoutes.wrap("all_games", CustomerRoutes.array(state, "games").deepCopy())));
        server.route("GET", "cloud_servers/images", r -> CustomerRoutes.wrap("images", CustomerRoutes.array(state, "images").deepCopy()));

        server.route("GET", "services/(\\d+)/auto_extend", r -> {
            JsonObject service = service(state, r.match.group(1));
            JsonArray methods = new JsonArray();
            for (JsonElement m : CustomerRoutes.array(state, "auto_extend_methods")) {
                JsonObject method = m.getAsJsonObject().deepCopy();
                method.addProperty("active", method.get("id").getAsString().equals(activeMethod(service)));
                method.add("rental_times", rentalTimes(state, service, method));
                methods.add(method);
            }
            return CustomerRoutes.wrap("methods", methods);
        });

        server.route("POST", "services/(\\d+)/auto_extend", r -> {
            JsonObject service = service(state, r.match.group(1));
            JsonObject method = null;
            for (JsonElement m : CustomerRoutes.array(state, "auto_extend_methods")) {
                if (m.getAsJsonObject().get("id").getAsString().equals(r.param("method"))) {
                    method = m.getAsJsonObject();
                }
            }
            if (method == null) {
                throw new ApiError(400, "Unknown auto-extend method.");
            }
            boolean off = "NONE".equals(method.get("name").getAsString());
            if (!off && !rentalTimes(state, service, method).has(r.param("rental_time"))) {
                throw new ApiError(400, "This rental time is not offered.");
            }
            service.addProperty("auto_extension", !off);
            service.addProperty("auto_extension_duration", off ? null : Integer.valueOf(r.param("rental_time")));
            service.addProperty("auto_extension_method", method.get("id").getAsString());
            return null;
        });
    }

    private static String activeMethod(JsonObject service) {
        if (service.get("auto_extension").getAsBoolean() && service.has("auto_extension_method")) {
            return service.get("auto_extension_method").getAsString();
        }
        return service.get("auto_extension").getAsBoolean() ? "credit" : "none";
    }

    /** Rental time -> price of the extension the method pays; none for the method that switches it off. */
    private static JsonObject rentalTimes(JsonObject state, JsonObject service, JsonObject method) throws ApiError {
        JsonObject times = new JsonObject();
        if ("NONE".equals(method.get("name").getAsString())) {
            return times;
        }
        JsonObject product = CustomerRoutes.object(state, "products").getAsJsonObject(product(service));
        for (JsonElement time : product.getAsJsonArray("rental_times")) {
            times.addProperty(time.getAsString(), OrderRoutes.extendPrice(product, service, time.getAsInt()));
        }
        return times;
    }

    /** The product a service was ordered as. */
    private static String product(JsonObject service) {
        JsonObject details = service.getAsJsonObject("details");
        return switch (service.get("type").getAsString()) {
            case "gameserver" -> details.has("folder_short") && "ts3musicbot".equals(details.get("folder_short").getAsString())
                    ? "musicbot" : "gameserver";
            case "voiceserver" -> details.get("type").getAsString();
            case "cloud_server" -> service.has("cloud_server") && service.getAsJsonObject("cloud_server").get("dynamic").getAsBoolean()
                    ? "cloud_server_dynamic" : "cloud_server";
            default -> service.get("type").getAsString();
        };
    }

    private static JsonObject service(JsonObject state, String id) throws ApiError {
        return ApiServer.service(state, id);
    }
}
