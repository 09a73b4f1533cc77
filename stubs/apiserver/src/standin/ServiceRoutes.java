// Stand-in for the provider's API server: the routes under services/ (the customer's rented services), acting on
// the "services" array of the state. Routes are listed in stubs/apiserver/SERVICE_ROUTES.md.
package standin;

import static standin.CustomerRoutes.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

final class ServiceRoutes {
    /** The keys of a service that GET services and GET services/{id} show; the type's details have their own route. */
    private static final String[] PUBLIC = {"id", "type", "type_human", "status", "user_id", "comment", "suspend_date",
            "delete_date", "auto_extension", "auto_extension_duration", "roles", "details"};
    private static final String ID = "services/(\\d+)";

    private final ApiServer server;

    private ServiceRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        ServiceRoutes r = new ServiceRoutes(server);
        server.route("GET", "services", q -> {
            JsonArray list = new JsonArray();
            for (JsonElement s : r.services()) {
                list.add(publicPart(s.getAsJsonObject()));
            }
            return wrap("services", list);
        });
        server.route("GET", ID, q -> wrap("service", publicPart(r.service(q))));
        server.route("DELETE", ID, q -> {
            JsonObject s = r.service(q);
            if (!"suspended".equals(str(s, "status"))) {
                throw new ApiServer.ApiError(400, "Only a suspended service can be deleted.");
            }
            r.services().remove(s);
            return null;
        });
        server.route("GET", ID + "/logs", q -> {
            JsonObject s = r.service(q);
            return wrap("logs", s.has("logs") ? s.get("logs") : new JsonArray());
        });

        for (String[] type : new String[][]{{"gameservers", "gameserver"}, {"cloud_servers", "cloud_server"},
                {"voiceservers", "voiceserver"}, {"webspaces", "webspace"}, {"bouncers", "bouncer"}}) {
            server.route("GET", ID + "/" + type[0], q -> wrap(type[1], r.detail(q, type[1])));
        }

        server.route("POST", ID + "/gameservers/restart", q -> r.gameserverStatus(q, "started", "Restart"));
        server.route("POST", ID + "/gameservers/stop", q -> r.gameserverStatus(q, "stopped", "Stop"));

        String[][] cloudActions = {{"boot", "running", "Boot"}, {"reboot", "running", "Reboot"},
                {"shutdown", "stopped", "Shutdown"}, {"hard_reset", "running", "Hard reset"}};
        for (String[] action : cloudActions) {
            server.route("POST", ID + "/cloud_servers/" + action[0], q -> {
                r.detail(q, "cloud_server").addProperty("status", action[1]);
                r.log(r.service(q), "cloud_server", action[2]);
                return null;
            });
        }

        server.route("POST", ID + "/voiceservers/restart", q -> r.voiceserverStarted(q, true));
        server.route("POST", ID + "/voiceservers/stop", q -> r.voiceserverStarted(q, false));

        server.route("POST", ID + "/bouncers", q -> {
            JsonObject bouncer = r.detail(q, "bouncer");
            String ident = q.param("ident");
            if (ident.isEmpty() || q.param("password").isEmpty()) {
                throw new ApiServer.ApiError(400, "Ident and password must not be empty.");
            }
            JsonArray idents = bouncer.getAsJsonArray("bouncers");
            if (findIdent(idents, ident) != null) {
                throw new ApiServer.ApiError(400, "The ident " + ident + " exists already.");
            }
            if (idents.size() >= bouncer.get("max_bouncer").getAsInt()) {
                throw new ApiServer.ApiError(400, "All bouncer slots are in use.");
            }
            JsonObject instance = new JsonObject();
            instance.addProperty("ident", ident);
            instance.addProperty("password", q.param("password"));
            instance.add("comment", null);
            instance.add("bouncer_server", bouncer.get("server").deepCopy());
            idents.add(instance);
            return null;
        });
        server.route("DELETE", ID + "/bouncers", q -> {
            JsonArray idents = r.detail(q, "bouncer").getAsJsonArray("bouncers");
            idents.remove(existingIdent(idents, q.param("ident")));
            return null;
        });
        server.route("PUT", ID + "/bouncers", q -> {
            JsonArray idents = r.detail(q, "bouncer").getAsJsonArray("bouncers");
            existingIdent(idents, q.param("ident")).addProperty("password", q.param("password"));
            return null;
        });
    }

    private JsonArray services() {
        return server.state().getAsJsonArray("services");
    }

    private JsonObject service(ApiServer.Req q) throws ApiServer.ApiError {
        return ApiServer.service(server.state(), q.match.group(1));
    }

    /** The details of an active service of the given type, e.g. "gameserver". */
    private JsonObject detail(ApiServer.Req q, String type) throws ApiServer.ApiError {
        JsonObject s = service(q);
        if (!type.equals(str(s, "type")) || !s.has(type)) {
            throw new ApiServer.ApiError(400, "Service " + s.get("id") + " is not a " + type + ".");
        }
        if (!"active".equals(str(s, "status"))) {
            throw new ApiServer.ApiError(400, "Service " + s.get("id") + " is not active.");
        }
        return s.getAsJsonObject(type);
    }

    private JsonElement gameserverStatus(ApiServer.Req q, String status, String action) throws ApiServer.ApiError {
        JsonObject gameserver = detail(q, "gameserver");
        String message = q.params.get("message");
        gameserver.addProperty("status", status);
        log(service(q), "gameserver", message == null || message.isEmpty() ? action : action + ": " + message);
        return null;
    }

    private JsonElement voiceserverStarted(ApiServer.Req q, boolean started) throws ApiServer.ApiError {
        detail(q, "voiceserver").addProperty("started", started);
        log(service(q), "voiceserver", started ? "Restart" : "Stop");
        return null;
    }

    /** Adds an event log entry by the customer, dated now; the log lists the newest entry first. */
    private void log(JsonObject service, String category, String message) {
        JsonObject entry = new JsonObject();
        entry.addProperty("category", category);
        entry.addProperty("message", message);
        JsonObject customer = server.state().getAsJsonObject("customer");
        entry.addProperty("user", customer == null ? null : str(customer, "username"));
        entry.addProperty("ip", "127.0.0.1");
        entry.addProperty("admin", false);
        entry.addProperty("created_at", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        JsonArray logs = new JsonArray();
        logs.add(entry);
        if (service.has("logs")) {
            logs.addAll(service.getAsJsonArray("logs"));
        }
        service.add("logs", logs);
    }

    private static JsonObject findIdent(JsonArray idents, String ident) {
        for (JsonElement e : idents) {
            if (ident.equals(str(e.getAsJsonObject(), "ident"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject existingIdent(JsonArray idents, String ident) throws ApiServer.ApiError {
        JsonObject found = findIdent(idents, ident);
        if (found == null) {
            throw new ApiServer.ApiError(404, "Ident " + ident + " not found.");
        }
        return found;
    }

    private static JsonObject publicPart(JsonObject s) {
        JsonObject copy = new JsonObject();
        for (String key : PUBLIC) {
            if (s.has(key)) {
                copy.add(key, s.get(key).deepCopy());
            }
        }
        return copy;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

}
