// Stand-in for the provider's API server: push notification topics, the devices' tokens and their settings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.ApiServer.ApiError;

/**
 * State keys: "push_topics" ({topic, description, auto_subscribe}), "push_settings" ({setting, description}) and
 * "push_tokens" ({token: {setting: enabled}}), filled by add_token.
 */
final class PushRoutes {
    private PushRoutes() {
    }

    static void register(ApiServer server) {
        JsonObject state = server.state();
        server.route("GET", "push_notification/topics", r ->
                CustomerRoutes.wrap("topics", CustomerRoutes.array(state, "push_topics").deepCopy()));

        server.route("POST", "push_notification/add_token", r -> {
            JsonObject tokens = CustomerRoutes.object(state, "push_tokens");
            if (!tokens.has(r.param("token"))) {
                JsonObject settings = new JsonObject();
                for (JsonElement s : CustomerRoutes.array(state, "push_settings")) {
                    settings.addProperty(s.getAsJsonObject().get("setting").getAsString(), true);
                }
                tokens.add(r.param("token"), settings);
            }
            return null;
        });

        server.route("GET", "push_notification/settings", r -> {
            JsonObject enabled = token(state, r);
            JsonArray settings = new JsonArray();
            for (JsonElement s : CustomerRoutes.array(state, "push_settings")) {
                JsonObject setting = s.getAsJsonObject().deepCopy();
                setting.add("enabled", enabled.get(setting.get("setting").getAsString()));
                settings.add(setting);
            }
            return CustomerRoutes.wrap("settings", settings);
        });

        server.route("POST", "push_notification/settings", r -> {
            JsonObject enabled = token(state, r);
            for (String key : r.params.keySet()) {
                String name = key.startsWith("settings[") && key.endsWith("]") ? key.substring(9, key.length() - 1) : null;
                if (name != null && !enabled.has(name)) {
                    throw new ApiError(400, "Unknown setting " + name + ".");
                } else if (name != null) {
                    enabled.addProperty(name, "1".equals(r.params.get(key)));
                }
            }
            return null;
        });
    }

    /** The settings of a registered device token; an unknown token is an error, after which the app makes a new one. */
    private static JsonObject token(JsonObject state, ApiServer.Req r) throws ApiError {
        JsonObject tokens = CustomerRoutes.object(state, "push_tokens");
        if (!tokens.has(r.param("token"))) {
            throw new ApiError(404, "Unknown device token.");
        }
        return tokens.getAsJsonObject(r.param("token"));
    }
}
