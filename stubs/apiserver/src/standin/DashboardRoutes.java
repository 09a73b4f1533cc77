// Stand-in for the provider's API server: the cloud server calls of the dashboard (initial password, support
// authorization, cancel), acting on the "services" array of the state. Listed in stubs/apiserver/SERVICE_ROUTES.md.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

final class DashboardRoutes {
    private static final String CLOUD = "services/(\\d+)/cloud_servers/";
    private static final String AUTHORIZATION = "support_authorization";

    private DashboardRoutes() {
    }

    static void register(ApiServer server) {
        // The initial root password is handed out once; afterwards the server no longer offers it.
        server.route("GET", CLOUD + "password", q -> {
            JsonObject service = service(server, q);
            JsonObject cloud = cloudServer(service);
            if (!cloud.get("password_available").getAsBoolean() || !service.has("initial_password")) {
                throw new ApiServer.ApiError(404, "The initial password is no longer available.");
            }
            JsonObject data = new JsonObject();
            data.add("password", service.remove("initial_password"));
            cloud.addProperty("password_available", false);
            return data;
        });
        server.route("GET", CLOUD + AUTHORIZATION, q -> {
            JsonObject cloud = cloudServer(service(server, q));
            if (!cloud.has(AUTHORIZATION)) {
                throw new ApiServer.ApiError(404, "No support authorization exists.");
            }
            JsonObject data = new JsonObject();
            data.add(AUTHORIZATION, cloud.get(AUTHORIZATION).deepCopy());
            return data;
        });
        server.route("POST", CLOUD + AUTHORIZATION, q -> {
            JsonObject authorization = new JsonObject();
            authorization.addProperty("expires_at", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).plusDays(7).toString());
            cloudServer(service(server, q)).add(AUTHORIZATION, authorization);
            return null;
        });
        server.route("DELETE", CLOUD + AUTHORIZATION, q -> {
            if (cloudServer(service(server, q)).remove(AUTHORIZATION) == null) {
                throw new ApiServer.ApiError(404, "No support authorization exists.");
            }
            return null;
        });
        // Only a dynamic cloud server can be cancelled, by its owner: it is deleted at the end of its rental time.
        server.route("POST", CLOUD + "cancel", q -> {
            JsonObject service = service(server, q);
            if (!cloudServer(service).get("dynamic").getAsBoolean()) {
                throw new ApiServer.ApiError(400, "Only a dynamic cloud server can be cancelled.");
            }
            if (!service.getAsJsonArray("roles").contains(new JsonPrimitive("ROLE_OWNER"))) {
                throw new ApiServer.ApiError(403, "Only the owner can cancel the service.");
            }
            service.add("delete_date", service.get("suspend_date"));
            service.addProperty("auto_extension", false);
            return null;
        });
    }

    private static JsonObject service(ApiServer server, ApiServer.Req q) throws ApiServer.ApiError {
        return ApiServer.service(server.state(), q.match.group(1));
    }

    /** The details of an active cloud server. */
    private static JsonObject cloudServer(JsonObject service) throws ApiServer.ApiError {
        if (!service.has("cloud_server") || !"active".equals(service.get("status").getAsString())) {
            throw new ApiServer.ApiError(400, "Service " + service.get("id") + " is not an active cloud server.");
        }
        return service.getAsJsonObject("cloud_server");
    }
}
