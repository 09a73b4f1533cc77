// Stand-in for the provider's API server: the cloud server tools under services/{id}/cloud_servers/, acting on the
// service's "cloud_server" object in the state. Routes are listed in stubs/apiserver/SERVICE_ROUTES.md.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CloudServerRoutes {
    private static final String CS = "services/(\\d+)/cloud_servers/";

    private final ApiServer server;

    private CloudServerRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        CloudServerRoutes r = new CloudServerRoutes(server);
        server.route("GET", CS + "users", q -> wrap("users", r.array(q, "users")));
    }

    private JsonObject cloudServer(ApiServer.Req q) throws ApiServer.ApiError {
        String id = q.match.group(1);
        for (JsonElement s : server.state().getAsJsonArray("services")) {
            JsonObject service = s.getAsJsonObject();
            if (service.get("id").getAsString().equals(id) && service.has("cloud_server")
                    && "active".equals(service.get("status").getAsString())) {
                return service.getAsJsonObject("cloud_server");
            }
        }
        throw new ApiServer.ApiError(404, "Cloud server " + id + " not found.");
    }

    private JsonArray array(ApiServer.Req q, String key) throws ApiServer.ApiError {
        JsonObject cloudServer = cloudServer(q);
        if (!cloudServer.has(key)) {
            cloudServer.add(key, new JsonArray());
        }
        return cloudServer.getAsJsonArray(key);
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject data = new JsonObject();
        data.add(key, value);
        return data;
    }
}
