// Stand-in for the provider's API server: the cloud server tools under services/{id}/cloud_servers/, acting on the
// service's "cloud_server" object in the state (users, usage, traffic, console_logs, firewall, backups, units,
// journal, apps, available_apps) (images: standin.CatalogueRoutes). Routes are listed in stubs/apiserver/SERVICE_ROUTES.md.
package standin;

import static standin.CustomerRoutes.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

final class CloudServerRoutes {
    private static final String CS = "services/(\\d+)/cloud_servers/";
    private static final Map<String, Duration> TIMES = Map.of("1h", Duration.ofHours(1), "4h", Duration.ofHours(4),
            "1d", Duration.ofDays(1), "7d", Duration.ofDays(7));

    private final ApiServer server;

    private CloudServerRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        CloudServerRoutes r = new CloudServerRoutes(server);
        server.route("GET", CS + "users", q -> wrap("users", r.array(q, "users")));
        server.route("GET", CS + "traffic", q -> wrap("traffic", r.cloudServer(q).get("traffic")));
        server.route("GET", CS + "console", q -> {
            JsonObject data = new JsonObject();
            data.addProperty("url", server.url() + "novnc/vnc.html?service=" + q.match.group(1));
            return data;
        });
        server.route("GET", CS + "console_logs", q -> {
            String[] lines = r.cloudServer(q).get("console_logs").getAsString().split("\n");
            int count = Math.min(lines.length, Integer.parseInt(q.param("lines")));
            JsonObject data = new JsonObject();
            data.addProperty("console_logs", String.join("\n", java.util.Arrays.copyOfRange(lines, lines.length - count, lines.length)));
            return data;
        });
        // Each usage series (type -> values, oldest first) is spread evenly over the asked time up to now.
        server.route("GET", CS + "resources", q -> {
            Duration time = TIMES.get(q.param("time"));
            if (time == null) {
                throw new ApiServer.ApiError(400, "Invalid time " + q.params.get("time") + ".");
            }
            // The timestamps are not recorded measurements but are made up from the current minute
            // at each call, so the same stored values come back under times that shift with the
            // clock.
            OffsetDateTime now = OffsetDateTime.now().truncatedTo(ChronoUnit.MINUTES);
            JsonArray resources = new JsonArray();
            for (Map.Entry<String, JsonElement> usage : r.cloudServer(q).getAsJsonObject("usage").entrySet()) {
                JsonArray values = usage.getValue().getAsJsonArray();
                JsonObject points = new JsonObject();
                for (int i = 0; i < values.size(); i++) {
                    OffsetDateTime at = now.minus(time.multipliedBy(values.size() - 1 - i).dividedBy(Math.max(1, values.size() - 1)));
                    points.add(at.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), values.get(i));
                }
                JsonObject resource = new JsonObject();
                resource.addProperty("type", usage.getKey());
                resource.add("datapoints", points);
                resources.add(resource);
            }
            return wrap("resources", resources);
        });
        server.route("POST", CS + "ptr/([^/]+)", q -> {
            for (JsonElement ip : r.cloudServer(q).getAsJsonArray("ips")) {
                if (ip.getAsJsonObject().get("address").getAsString().equals(q.match.group(2))) {
                    ip.getAsJsonObject().addProperty("ptr", q.param("hostname"));
                    return null;
                }
            }
            throw new ApiServer.ApiError(404, "The IP " + q.match.group(2) + " is not this server's.");
        });
        server.route("POST", CS + "rescue", q -> r.status(q, "rescue", "running", "stopped"));
        server.route("POST", CS + "unrescue", q -> r.status(q, "running", "rescue"));
        server.route("POST", CS + "reinstall", q -> {
            JsonObject cloudServer = r.cloudServer(q);
            for (JsonElement image : r.state("images")) {
                if (image.getAsJsonObject().get("id").getAsString().equals(q.param("image_id"))) {
                    cloudServer.add("image", image.deepCopy());
                    cloudServer.addProperty("status", "reinstalling");
                    return null;
                }
            }
            throw new ApiServer.ApiError(404, "Image " + q.params.get("image_id") + " not found.");
        });

        String firewall = CS + "firewall";
        server.route("GET", firewall, q -> wrap("firewall", r.cloudServer(q).get("firewall")));
        server.route("POST", firewall + "/enable", q -> r.firewall(q, true));
        server.route("POST", firewall + "/disable", q -> r.firewall(q, false));
        server.route("POST", firewall + "/rules", q -> {
            JsonArray rules = r.cloudServer(q).getAsJsonObject("firewall").getAsJsonArray("rules");
            String protocol = q.param("protocol");
            if (!protocol.matches("tcp|udp|icmp|any")) {
                throw new ApiServer.ApiError(400, "Invalid protocol " + protocol + ".");
            }
            JsonObject rule = new JsonObject();
            rule.addProperty("number", nextId(rules, "number"));
            rule.addProperty("source_ip", q.params.get("source_ip"));
            rule.addProperty("target_ip", q.params.get("target_ip"));
            rule.addProperty("target_port", q.params.containsKey("target_port") ? Integer.valueOf(q.params.get("target_port")) : null);
            rule.addProperty("protocol", protocol);
            rule.addProperty("comment", q.params.get("comment"));
            rules.add(rule);
            return null;
        });
        server.route("DELETE", firewall + "/rules/(\\d+)", q -> {
            JsonArray rules = r.cloudServer(q).getAsJsonObject("firewall").getAsJsonArray("rules");
            rules.remove(find(rules, "number", q.match.group(2)));
            return null;
        });

        server.route("GET", CS + "backups", q -> wrap("backups", r.array(q, "backups")));
        server.route("POST", CS + "backups", q -> {
            JsonObject cloudServer = r.cloudServer(q);
            JsonArray backups = r.array(q, "backups");
            if (backups.size() >= cloudServer.getAsJsonObject("hardware").get("backup").getAsInt()) {
                throw new ApiServer.ApiError(400, "All backup slots are in use.");
            }
            JsonObject backup = new JsonObject();
            backup.addProperty("id", nextId(backups, "id"));
            backup.addProperty("name", "Backup " + (backups.size() + 1));
            backup.addProperty("created_at", OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            backups.add(backup);
            return null;
        });
        server.route("POST", CS + "backups/(\\d+)/restore", q -> {
            find(r.array(q, "backups"), "id", q.match.group(2));
            r.cloudServer(q).addProperty("status", "restoring");
            return null;
        });
        server.route("DELETE", CS + "backups/(\\d+)", q -> {
            r.array(q, "backups").remove(find(r.array(q, "backups"), "id", q.match.group(2)));
            return null;
        });

        String units = CS + "systemd/units";
        server.route("GET", units, q -> wrap("units", r.array(q, "units")));
        server.route("GET", units + "/([^/]+)", q -> wrap("unit", r.unit(q)));
        // action -> {active_state, sub_state} or {unit_state}; "" keeps the value.
        String[][] actions = {{"start", "active", "running", ""}, {"restart", "active", "running", ""},
                {"stop", "inactive", "dead", ""}, {"reload", "active", "running", ""}, {"kill", "failed", "failed", ""},
                {"reset_failed", "inactive", "dead", ""}, {"enable", "", "", "enabled"}, {"disable", "", "", "disabled"},
                {"mask", "inactive", "dead", "masked"}, {"unmask", "", "", "disabled"}};
        for (String[] action : actions) {
            server.route("POST", units + "/([^/]+)/" + action[0], q -> {
                JsonObject unit = r.unit(q);
                String state = unit.get("unit_state").getAsString();
                if (state.equals("masked") && !action[0].equals("unmask")) {
                    throw new ApiServer.ApiError(400, "Unit " + unit.get("name").getAsString() + " is masked.");
                }
                if ((action[0].equals("reload") || action[0].equals("kill")) && !"active".equals(unit.get("active_state").getAsString())) {
                    throw new ApiServer.ApiError(400, "Unit " + unit.get("name").getAsString() + " is not active.");
                }
                if (action[0].equals("reset_failed") && !"failed".equals(unit.get("active_state").getAsString())) {
                    return null;
                }
                if (!action[1].isEmpty()) {
                    unit.addProperty("active_state", action[1]);
                    unit.addProperty("sub_state", action[2]);
                }
                if (!action[3].isEmpty()) {
                    unit.addProperty("unit_state", action[3]);
                }
                String signal = action[0].equals("kill") ? " with signal " + q.param("signal") : "";
                r.journal(q, unit.get("name").getAsString(), action[0] + signal + ": " + unit.get("description").getAsString());
                return null;
            });
        }
        server.route("POST", CS + "systemd/daemon_reload", q -> {
            r.journal(q, "init.scope", "Reloading.");
            return null;
        });
        server.route("POST", CS + "systemd/reset_all_failed", q -> {
            for (JsonElement unit : r.array(q, "units")) {
                if ("failed".equals(unit.getAsJsonObject().get("active_state").getAsString())) {
                    unit.getAsJsonObject().addProperty("active_state", "inactive");
                    unit.getAsJsonObject().addProperty("sub_state", "dead");
                }
            }
            return null;
        });
        // Raw text, one entry a line: the lines_before entries up to and with the cursor's (the newest without one).
        // The app asks for the whole journal with unit "undefined_unit".
        server.route("GET", CS + "journald", q -> {
            String unit = "undefined_unit".equals(q.params.get("unit")) ? null : q.params.get("unit");
            String cursor = q.params.get("cursor");
            JsonArray entries = new JsonArray();
            int end = -1;
            for (JsonElement e : r.array(q, "journal")) {
                if (unit == null || unit.equals(e.getAsJsonObject().get("systemd_unit").getAsString())) {
                    entries.add(e);
                    if (e.getAsJsonObject().get("cursor").getAsString().equals(cursor)) {
                        end = entries.size();
                    }
                }
            }
            if (cursor != null && end < 0) {
                throw new ApiServer.ApiError(404, "Cursor " + cursor + " not found.");
            }
            end = cursor == null ? entries.size() : end;
            StringBuilder text = new StringBuilder();
            for (int i = Math.max(0, end - Integer.parseInt(q.param("lines_before")) - (cursor == null ? 0 : 1)); i < end; i++) {
                text.append("data:").append(entries.get(i)).append('\n');
            }
            q.raw = text.toString().getBytes(StandardCharsets.UTF_8);
            q.rawType = "text/plain";
            return null;
        });

        String apps = CS + "apps";
        server.route("GET", apps, q -> wrap("apps", r.array(q, "apps")));
        server.route("GET", apps + "/available", q -> wrap("apps", r.array(q, "available_apps")));
        server.route("POST", apps, q -> {
            String name = q.param("app_name");
            JsonArray installed = r.array(q, "apps");
            if (!name.matches("[a-zA-Z0-9_]{1,32}") || findOrNull(installed, "app_name", name) != null) {
                throw new ApiServer.ApiError(400, "The app name " + name + " is invalid or taken.");
            }
            JsonObject available = find(r.array(q, "available_apps"), "app_type", q.param("app_type"));
            JsonObject app = new JsonObject();
            app.addProperty("app_name", name);
            app.add("app_type", available.get("app_type"));
            app.addProperty("status", "installing");
            app.addProperty("ip", q.params.get("ip"));
            JsonObject ports = new JsonObject();
            q.params.forEach((key, value) -> {
                if (key.startsWith("ports[") && key.endsWith("]")) {
                    ports.addProperty(key.substring(6, key.length() - 1), value);
                }
            });
            app.add("ports", ports);
            app.addProperty("cmd", "./start.sh");
            app.add("configurations", new JsonObject());
            app.add("parameters", new JsonObject());
            app.addProperty("systemd_modified", false);
            app.addProperty("systemd_path", "/etc/systemd/system/" + name + ".service");
            installed.add(app);
            return null;
        });
        server.route("POST", apps + "/(\\w+)/configure", q -> {
            JsonObject app = find(r.array(q, "apps"), "app_name", q.match.group(2));
            app.addProperty("cmd", q.param("cmd"));
            JsonObject parameters = app.getAsJsonObject("parameters");
            q.params.forEach((key, value) -> {
                if (key.startsWith("parameters[") && key.endsWith("]")) {
                    parameters.addProperty(key.substring(11, key.length() - 1), value);
                }
            });
            return null;
        });
        for (String[] action : new String[][]{{"restart", "running"}, {"stop", "stopped"}, {"update", "updating"}}) {
            server.route("POST", apps + "/(\\w+)/" + action[0], q -> {
                find(r.array(q, "apps"), "app_name", q.match.group(2)).addProperty("status", action[1]);
                return null;
            });
        }
        server.route("DELETE", apps + "/(\\w+)", q -> {
            r.array(q, "apps").remove(find(r.array(q, "apps"), "app_name", q.match.group(2)));
            return null;
        });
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

    private JsonArray state(String key) {
        return server.state().has(key) ? server.state().getAsJsonArray(key) : new JsonArray();
    }

    private JsonElement status(ApiServer.Req q, String to, String... from) throws ApiServer.ApiError {
        JsonObject cloudServer = cloudServer(q);
        String status = cloudServer.get("status").getAsString();
        if (!java.util.List.of(from).contains(status)) {
            throw new ApiServer.ApiError(400, "Not possible while the server is " + status + ".");
        }
        if (to.equals("rescue") && state("ssh_keys").isEmpty()) {
            throw new ApiServer.ApiError(400, "The rescue system needs an SSH key.");
        }
        cloudServer.addProperty("status", to);
        return null;
    }

    private JsonElement firewall(ApiServer.Req q, boolean enabled) throws ApiServer.ApiError {
        cloudServer(q).getAsJsonObject("firewall").addProperty("enabled", enabled);
        return null;
    }

    private JsonObject unit(ApiServer.Req q) throws ApiServer.ApiError {
        return find(array(q, "units"), "name", q.match.group(2));
    }

    /** Adds a journal entry of the unit, dated now. */
    private void journal(ApiServer.Req q, String unit, String message) throws ApiServer.ApiError {
        JsonArray journal = array(q, "journal");
        JsonObject entry = new JsonObject();
        entry.addProperty("cursor", "c" + (journal.size() + 1));
        entry.addProperty("message", message);
        entry.addProperty("systemd_unit", unit);
        entry.addProperty("realtime_timestamp", System.currentTimeMillis() / 1000);
        journal.add(entry);
    }

    private static int nextId(JsonArray array, String key) {
        int max = 0;
        for (JsonElement e : array) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    private static JsonObject findOrNull(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray array, String key, String value) throws ApiServer.ApiError {
        JsonObject found = findOrNull(array, key, value);
        if (found == null) {
            throw new ApiServer.ApiError(404, value + " not found.");
        }
        return found;
    }

}
