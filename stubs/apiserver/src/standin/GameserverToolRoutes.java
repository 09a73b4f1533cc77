// Stand-in for the provider's API server: the game server tools (console, game switching, stats, Minecraft settings,
// and the file reads and writes the log, config and player files need), acting on the "services" array of the state.
// A service keeps its tool data beside its details: "console" (lines), "games", "stats", "minecraft",
// "minecraft_accounts" (name -> uuid) and "files" (absolute path -> {type dir|file, owner, group, chmod, content}, the
// file manager's shape). Routes: stubs/apiserver/SERVICE_ROUTES.md.
package standin;

import static standin.CustomerRoutes.wrap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;

final class GameserverToolRoutes {
    private static final String GS = "services/(\\d+)/gameservers";
    private static final String MC = GS + "/minecraft";

    private final ApiServer server;
    /** Upload token -> absolute path the upload writes. */

    private GameserverToolRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        GameserverToolRoutes r = new GameserverToolRoutes(server);
        server.route("GET", GS + "/app_server", q -> {
            if (!r.gameserver(q).getAsJsonObject("features").get("application_server").getAsBoolean()) {
                throw new ApiServer.ApiError(400, "This game server has no application server.");
            }
            // The console's keep-alive: the whole console is sent again to the service's websocket clients.
            server.console().push(r.service(q).get("id").getAsInt(), "console", ConsoleSocket.line(consoleText(r.service(q)), false));
            return null;
        });
        server.route("POST", GS + "/app_server/command", q -> {
            r.command(q, q.param("command"));
            return null;
        });
        r.games();
        r.stats();
        r.minecraft();
    }

    private void games() {
        server.route("GET", GS + "/games", q -> {
            JsonObject games = service(q).getAsJsonObject("games").deepCopy();
            games.addProperty("currently_installed", installedCount(games));
            return wrap("games", games);
        });
        server.route("POST", GS + "/games/install", q -> {
            JsonObject game = game(q);
            JsonObject games = service(q).getAsJsonObject("games");
            if (!game.get("enough_slots").getAsBoolean()) {
                throw new ApiServer.ApiError(400, "The game needs more slots.");
            }
            if (!game.get("installed").getAsBoolean() && installedCount(games) >= games.get("maximum_installed").getAsInt()) {
                throw new ApiServer.ApiError(400, "No room for another game.");
            }
            game.addProperty("installed", true);
            game.addProperty("installs", game.has("installs") ? game.get("installs").getAsInt() + 1 : 1);
            activate(q, game);
            return null;
        });
        server.route("POST", GS + "/games/start", q -> {
            JsonObject game = game(q);
            if (!game.get("installed").getAsBoolean()) {
                throw new ApiServer.ApiError(400, "The game is not installed.");
            }
            activate(q, game);
            return null;
        });
        server.route("DELETE", GS + "/games/uninstall", q -> {
            JsonObject game = game(q);
            if (!game.get("installed").getAsBoolean() || game.get("active").getAsBoolean()) {
                throw new ApiServer.ApiError(400, "Only an installed game that is not active can be uninstalled.");
            }
            game.addProperty("installed", false);
            return null;
        });
    }

    /** Makes the game the server's active one. */
    private void activate(ApiServer.Req q, JsonObject game) throws ApiServer.ApiError {
        for (JsonElement other : service(q).getAsJsonObject("games").getAsJsonArray("all_games")) {
            other.getAsJsonObject().addProperty("active", false);
        }
        game.addProperty("active", true);
        JsonObject gameserver = gameserver(q);
        gameserver.add("game", game.get("folder_short"));
        gameserver.add("game_readable", game.get("name"));
        service(q).getAsJsonObject("details").add("folder_short", game.get("folder_short"));
        service(q).getAsJsonObject("details").add("game", game.get("name"));
    }

    private JsonObject game(ApiServer.Req q) throws ApiServer.ApiError {
        String folder = q.param("game");
        for (JsonElement game : service(q).getAsJsonObject("games").getAsJsonArray("all_games")) {
            if (folder.equals(game.getAsJsonObject().get("folder_short").getAsString())) {
                return game.getAsJsonObject();
            }
        }
        throw new ApiServer.ApiError(404, "Game " + folder + " not found.");
    }

    private static int installedCount(JsonObject games) {
        int count = 0;
        for (JsonElement game : games.getAsJsonArray("all_games")) {
            count += game.getAsJsonObject().get("installed").getAsBoolean() ? 1 : 0;
        }
        return count;
    }

    /** One record per 5 minutes over the last hours, [value, unix time], from the seeded base values. */
    private void stats() {
        server.route("GET", GS + "/stats", q -> {
            int hours = Integer.parseInt(q.param("hours"));
            JsonObject base = service(q).getAsJsonObject("stats");
            long now = OffsetDateTime.now().truncatedTo(ChronoUnit.MINUTES).toEpochSecond();
            JsonObject stats = new JsonObject();
            for (String key : base.keySet()) {
                JsonArray records = new JsonArray();
                if (base.get(key).isJsonNull()) { // no records yet, as for a new server
                    stats.add(key, records);
                    continue;
                }
                long value = base.get(key).getAsLong();
                // The stats history is made up from the seeded base rather than measured. For
                // hours = 2 the loop makes 25 records, with values cycling base, base+1, base+2
                // and times running from now minus 7200 s up to now in 300 s steps.
                for (int i = 0; i <= hours * 12; i++) {
                    JsonArray record = new JsonArray();
                    record.add(value + i % 3);
                    record.add(now - (hours * 12L - i) * 300);
                    records.add(record);
                }
                stats.add(key, records);
            }
            return wrap("stats", stats);
        });
    }

    private void minecraft() {
        server.route("GET", MC, q -> wrap("minecraft", minecraftOf(q).deepCopy()));
        server.route("POST", MC + "/change_version", q -> {
            String md5 = q.param("md5");
            JsonObject chosen = null;
            for (JsonElement v : minecraftOf(q).getAsJsonArray("versions")) {
                if (md5.equals(v.getAsJsonObject().get("md5").getAsString())) {
                    chosen = v.getAsJsonObject();
                }
            }
            if (chosen == null) {
                throw new ApiServer.ApiError(404, "Version not found.");
            }
            for (JsonElement v : minecraftOf(q).getAsJsonArray("versions")) {
                v.getAsJsonObject().addProperty("installed", v == chosen);
            }
            return null;
        });
        server.route("POST", MC + "/bungeecord", q -> {
            JsonObject bungee = minecraftOf(q).getAsJsonObject("bungee_cord");
            bungee.addProperty("enabled", flag(q, "enabled"));
            bungee.addProperty("only", flag(q, "only"));
            String firewall = q.param("firewall");
            if (!firewall.matches("off|on_self|on_ip")) {
                throw new ApiServer.ApiError(400, "Unknown firewall status " + firewall + ".");
            }
            bungee.addProperty("firewall", firewall);
            bungee.addProperty("firewall_ip", q.params.get("firewall_ip"));
            return null;
        });
        server.route("POST", MC + "/mcmyadmin", q -> login(q, minecraftOf(q).getAsJsonObject("mc_my_admin")));
        server.route("POST", MC + "/rtk", q -> login(q, minecraftOf(q).getAsJsonObject("remote_toolkit")));
        server.route("POST", MC + "/overviewmap", q -> {
            JsonObject map = minecraftOf(q).getAsJsonObject("overviewmap");
            map.addProperty("enabled", flag(q, "enabled"));
            map.addProperty("signs", flag(q, "signs"));
            map.addProperty("reset", flag(q, "reset"));
            JsonArray ips = new JsonArray();
            for (String ip : q.params.getOrDefault("ipsonly", "").split("\\s+")) {
                if (!ip.isEmpty()) {
                    ips.add(ip);
                }
            }
            map.add("ipsonly", ips);
            return null;
        });
        server.route("POST", MC + "/overviewmap_render", q -> {
            if (!minecraftOf(q).getAsJsonObject("overviewmap").get("enabled").getAsBoolean()) {
                throw new ApiServer.ApiError(400, "The overview map is disabled.");
            }
            // Only a status flag is set here. This stub draws no map and produces no render
            // output.
            gameserver(q).addProperty("status", "overviewmap_render");
            return null;
        });
        server.route("GET", MC + "/user_to_uuid", q -> {
            JsonObject user = new JsonObject();
            user.addProperty("id", uuid(q, q.param("username")));
            return wrap("user", user);
        });
        server.route("POST", MC + "/backup", q -> {
            String[] world = q.param("world").split("/", 2);
            JsonObject found = null;
            for (JsonElement w : minecraftOf(q).getAsJsonArray("all_worlds")) {
                JsonObject o = w.getAsJsonObject();
                if (world.length == 2 && o.get("game").getAsString().equals(world[0]) && o.get("world").getAsString().equals(world[1])) {
                    found = o;
                }
            }
            if (found == null) {
                throw new ApiServer.ApiError(404, "World " + q.param("world") + " not found.");
            }
            JsonObject backup = found.deepCopy();
            backup.addProperty("timestamp", OffsetDateTime.now().toEpochSecond());
            minecraftOf(q).getAsJsonArray("world_backups").add(backup);
            return null;
        });
        server.route("POST", MC + "/backup/(\\d+)/restore", q -> {
            JsonObject backup = backup(q);
            for (JsonElement w : minecraftOf(q).getAsJsonArray("all_worlds")) {
                if (w.getAsJsonObject().get("world").equals(backup.get("world"))) {
                    // A restore here only copies the backup's size back onto each world of the
                    // same name, because there is no world data to put back.
                    w.getAsJsonObject().add("size", backup.get("size"));
                }
            }
            gameserver(q).addProperty("status", "backup_restore");
            return null;
        });
        server.route("DELETE", MC + "/backup/(\\d+)", q -> {
            minecraftOf(q).getAsJsonArray("world_backups").remove(backup(q));
            return null;
        });
    }

    private JsonObject backup(ApiServer.Req q) throws ApiServer.ApiError {
        for (JsonElement b : minecraftOf(q).getAsJsonArray("world_backups")) {
            if (b.getAsJsonObject().get("timestamp").getAsString().equals(q.match.group(2))) {
                return b.getAsJsonObject();
            }
        }
        throw new ApiServer.ApiError(404, "Backup " + q.match.group(2) + " not found.");
    }

    private static JsonElement login(ApiServer.Req q, JsonObject settings) throws ApiServer.ApiError {
        settings.addProperty("enabled", flag(q, "enabled"));
        settings.addProperty("username", q.param("username"));
        String password = q.params.get("password");
        if (password != null && !password.isEmpty()) {
            settings.addProperty("password", password);
        }
        return null;
    }

    private static boolean flag(ApiServer.Req q, String name) throws ApiServer.ApiError {
        return "1".equals(q.param(name));
    }

    private JsonObject minecraftOf(ApiServer.Req q) throws ApiServer.ApiError {
        JsonObject service = service(q);
        if (!gameserver(q).get("minecraft_game").getAsBoolean() || !service.has("minecraft")) {
            throw new ApiServer.ApiError(400, "Service " + service.get("id") + " runs no Minecraft.");
        }
        return service.getAsJsonObject("minecraft");
    }

    private String uuid(ApiServer.Req q, String name) throws ApiServer.ApiError {
        JsonObject accounts = service(q).getAsJsonObject("minecraft_accounts");
        if (accounts == null || !accounts.has(name)) {
            throw new ApiServer.ApiError(404, "There is no Minecraft player named " + name + ".");
        }
        return accounts.get(name).getAsString();
    }

    /** Runs a console command: it is logged on the console, and a Minecraft server changes its player lists. */
    private void command(ApiServer.Req q, String command) throws ApiServer.ApiError {
        JsonObject service = service(q);
        if (!gameserver(q).getAsJsonObject("features").get("application_server").getAsBoolean()) {
            throw new ApiServer.ApiError(400, "This game server has no application server.");
        }
        String answer = gameserver(q).get("minecraft_game").getAsBoolean() ? minecraftCommand(q, command) : null;
        for (String line : answer == null ? new String[]{"> " + command} : new String[]{"> " + command, answer}) {
            if (!service.has("console")) {
                service.add("console", new JsonArray());
            }
            service.getAsJsonArray("console").add(line);
            server.console().push(service.get("id").getAsInt(), "console", ConsoleSocket.line(line, true));
        }
    }

    /** op, deop, whitelist add/remove, ban, pardon and kick on the server's ops.json, whitelist.json and banned-players.json. */
    private String minecraftCommand(ApiServer.Req q, String command) throws ApiServer.ApiError {
        String[] words = command.trim().split("\\s+", 3);
        boolean whitelist = words[0].equals("whitelist") && words.length > 2;
        String name = whitelist ? words[2] : words.length > 1 ? words[1] : null;
        String action = whitelist ? "whitelist " + words[1] : words[0];
        String file = switch (action) {
            case "op", "deop" -> "ops.json";
            case "whitelist add", "whitelist remove" -> "whitelist.json";
            case "ban", "pardon" -> "banned-players.json";
            case "kick" -> null;
            default -> "";
        };
        if ("".equals(file) || name == null) {
            return "Unknown command.";
        }
        if (!service(q).getAsJsonObject("minecraft_accounts").has(name)) {
            return "That player does not exist.";
        }
        if (file == null) {
            return "Kicked " + name + (words.length > 2 ? ": " + words[2] : "");
        }
        JsonObject service = service(q);
        JsonObject gameserver = gameserver(q);
        String path = "/games/" + gameserver.get("username").getAsString() + "/ftproot/"
                + service.getAsJsonObject("details").get("folder_short").getAsString() + "/" + file;
        JsonArray list = files(q).has(path) ? JsonParser.parseString(file(q, path)).getAsJsonArray() : new JsonArray();
        JsonElement present = null;
        for (JsonElement e : list) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                present = e;
            }
        }
        if (action.equals("deop") || action.equals("whitelist remove") || action.equals("pardon")) {
            list.remove(present);
        } else if (present == null) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", uuid(q, name));
            entry.addProperty("name", name);
            if (action.equals("ban")) {
                entry.addProperty("reason", words.length > 2 ? words[2] : "Banned by an operator.");
            }
            list.add(entry);
        }
        write(q, path, list.toString());
        return "Done: " + command;
    }

    static String consoleText(JsonObject service) {
        StringBuilder text = new StringBuilder();
        if (service.has("console")) {
            for (JsonElement line : service.getAsJsonArray("console")) {
                text.append(text.length() == 0 ? "" : "\n").append(line.getAsString());
            }
        }
        return text.toString();
    }

    private JsonObject files(ApiServer.Req q) throws ApiServer.ApiError {
        JsonObject service = service(q);
        if (!service.has("files")) {
            service.add("files", new JsonObject());
        }
        return service.getAsJsonObject("files");
    }

    private String file(ApiServer.Req q, String path) throws ApiServer.ApiError {
        JsonObject file = files(q).getAsJsonObject(path);
        if (file == null || !"file".equals(file.get("type").getAsString())) {
            throw new ApiServer.ApiError(404, "File " + path + " not found.");
        }
        return file.get("content").getAsString();
    }

    /** Writes a file, made by the game server's user when it is new. */
    private void write(ApiServer.Req q, String path, String content) throws ApiServer.ApiError {
        JsonObject file = files(q).getAsJsonObject(path);
        if (file == null) {
            String user = gameserver(q).get("username").getAsString();
            file = new JsonObject();
            file.addProperty("type", "file");
            file.addProperty("owner", user);
            file.addProperty("group", user);
            file.addProperty("chmod", "0644");
            files(q).add(path, file);
        }
        file.addProperty("content", content);
    }

    private JsonObject service(ApiServer.Req q) throws ApiServer.ApiError {
        return ApiServer.service(server.state(), q.match.group(1));
    }

    /** The details of an active game server. */
    private JsonObject gameserver(ApiServer.Req q) throws ApiServer.ApiError {
        JsonObject s = service(q);
        if (!s.has("gameserver") || !"active".equals(s.get("status").getAsString())) {
            throw new ApiServer.ApiError(400, "Service " + s.get("id") + " is not an active game server.");
        }
        return s.getAsJsonObject("gameserver");
    }

}
