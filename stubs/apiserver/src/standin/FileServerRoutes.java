// Stand-in for the provider's file servers: the files of each service as an in-memory tree, the service's "files"
// object in the state (absolute path -> {type dir|file, owner, group, chmod, content}), under the gameserver and cloud
// server paths {fs} of stubs/apiserver/SERVICE_ROUTES.md. Uploads and downloads go through one-time addresses under
// transfer/, which need no access token (as the client fetches them without one).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class FileServerRoutes {
    private static final String FS = "services/(\\d+)/(?:gameservers|cloud_servers)/file_server/";

    private final ApiServer server;
    /** Token -> {service id, directory, name, user}. */
    private final Map<String, String[]> uploads = new HashMap<>();
    /** Token -> {service id, path}. */
    private final Map<String, String[]> downloads = new HashMap<>();

    private FileServerRoutes(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        FileServerRoutes r = new FileServerRoutes(server);
        server.route("GET", FS + "list", q -> {
            JsonObject files = r.files(q);
            String dir = q.params.containsKey("dir") ? trim(q.params.get("dir")) : r.home(q);
            if (!"dir".equals(type(files, dir))) {
                throw new ApiServer.ApiError(404, "Directory " + dir + " not found.");
            }
            JsonArray entries = new JsonArray();
            for (String path : files.keySet()) {
                if (parent(path).equals(dir) && !path.equals(dir)) {
                    entries.add(r.entry(files, path));
                }
            }
            JsonObject data = new JsonObject();
            data.add("entries", entries);
            return data;
        });
        server.route("GET", FS + "size", q -> {
            JsonObject files = r.files(q);
            String path = r.existing(files, q.param("path"));
            JsonObject data = new JsonObject();
            data.addProperty("size", size(files, path));
            return data;
        });
        server.route("GET", FS + "download", q -> {
            String path = r.existing(r.files(q), q.param("file"));
            String token = UUID.randomUUID().toString().replace("-", "");
            r.downloads.put(token, new String[]{q.match.group(1), path});
            JsonObject url = new JsonObject();
            url.addProperty("url", server.url() + "transfer/download/" + token);
            JsonObject data = new JsonObject();
            data.add("token", url);
            return data;
        });
        server.route("POST", FS + "upload", q -> {
            JsonObject files = r.files(q);
            String dir = trim(q.param("path"));
            if (!"dir".equals(type(files, dir))) {
                throw new ApiServer.ApiError(404, "Directory " + dir + " not found.");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            r.uploads.put(token, new String[]{q.match.group(1), dir, q.param("file"), q.params.get("user")});
            JsonObject upload = new JsonObject();
            upload.addProperty("url", server.url() + "transfer/upload");
            upload.addProperty("token", token);
            JsonObject data = new JsonObject();
            data.add("token", upload);
            return data;
        });
        server.route("GET", "transfer/download/(\\w+)", q -> {
            String[] download = r.downloads.remove(q.match.group(1));
            JsonObject file = download == null ? null : r.files(download[0]).getAsJsonObject(download[1]);
            if (file == null) {
                throw new ApiServer.ApiError(404, "Unknown download.");
            }
            q.raw = content(file).getBytes(StandardCharsets.UTF_8);
            return null;
        });
        server.route("POST", "transfer/upload", q -> {
            String[] upload = r.uploads.remove(String.valueOf(q.headers.getFirst("Token")));
            if (upload == null) {
                throw new ApiServer.ApiError(403, "Unknown upload token.");
            }
            JsonObject files = r.files(upload[0]);
            String path = child(upload[1], upload[2]);
            if ("dir".equals(type(files, path))) {
                throw new ApiServer.ApiError(400, path + " is a directory.");
            }
            JsonObject file = files.has(path) ? files.getAsJsonObject(path) : r.created(files, upload[1], "file", upload[3]);
            file.addProperty("content", new String(q.body, StandardCharsets.UTF_8));
            files.add(path, file);
            return null;
        });
        server.route("POST", FS + "mkdir", q -> {
            JsonObject files = r.files(q);
            String dir = r.existing(files, q.param("path"));
            String path = child(dir, q.param("name"));
            if (files.has(path)) {
                throw new ApiServer.ApiError(400, path + " exists already.");
            }
            files.add(path, r.created(files, dir, "dir", q.params.get("user")));
            return null;
        });
        server.route("POST", FS + "copy", q -> r.transfer(q, false));
        server.route("POST", FS + "move", q -> r.transfer(q, true));
        server.route("DELETE", FS + "delete", q -> {
            JsonObject files = r.files(q);
            for (String path : under(files, r.existing(files, q.param("path")))) {
                files.remove(path);
            }
            return null;
        });
        server.route("POST", FS + "chown", q -> {
            JsonObject files = r.files(q);
            JsonObject file = files.getAsJsonObject(r.existing(files, q.param("path")));
            file.addProperty("owner", q.param("username"));
            file.addProperty("group", q.param("group"));
            return null;
        });
        server.route("POST", FS + "chmod", q -> {
            JsonObject files = r.files(q);
            String mode = q.param("chmod");
            if (!mode.matches("[0-7]{3,6}")) {
                throw new ApiServer.ApiError(400, "Invalid mode " + mode + ".");
            }
            files.getAsJsonObject(r.existing(files, q.param("path"))).addProperty("chmod", mode);
            return null;
        });
    }

    private JsonElement transfer(ApiServer.Req q, boolean move) throws ApiServer.ApiError {
        JsonObject files = files(q);
        String source = existing(files, q.param("source_path"));
        String target = trim(q.param("target_path"));
        if (files.has(target)) {
            throw new ApiServer.ApiError(400, target + " exists already.");
        }
        if (!"dir".equals(type(files, parent(target))) || (target + "/").startsWith(source + "/")) {
            throw new ApiServer.ApiError(400, "Cannot put " + source + " at " + target + ".");
        }
        String user = q.params.get("user");
        for (String path : under(files, source)) {
            JsonObject copy = files.getAsJsonObject(path).deepCopy();
            if (user != null && !move) {
                copy.addProperty("owner", user);
            }
            files.add(target + path.substring(source.length()), copy);
            if (move) {
                files.remove(path);
            }
        }
        return null;
    }

    private JsonObject service(String id) throws ApiServer.ApiError {
        return ApiServer.service(server.state(), id);
    }

    private JsonObject files(String id) throws ApiServer.ApiError {
        JsonObject s = service(id);
        if (!s.has("files")) {
            throw new ApiServer.ApiError(400, "Service " + id + " has no file server.");
        }
        return s.getAsJsonObject("files");
    }

    private JsonObject files(ApiServer.Req q) throws ApiServer.ApiError {
        return files(q.match.group(1));
    }

    /** The listing without a directory: a gameserver's path, else "/". */
    private String home(ApiServer.Req q) throws ApiServer.ApiError {
        JsonObject gameserver = service(q.match.group(1)).getAsJsonObject("gameserver");
        return gameserver != null && gameserver.has("path") ? gameserver.get("path").getAsString() : "/";
    }

    private String existing(JsonObject files, String path) throws ApiServer.ApiError {
        path = trim(path);
        if (!files.has(path)) {
            throw new ApiServer.ApiError(404, "File " + path + " not found.");
        }
        return path;
    }

    /** A new entry in dir, owned by user or else by the directory's owner. */
    private JsonObject created(JsonObject files, String dir, String type, String user) {
        JsonObject parent = files.getAsJsonObject(dir);
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("owner", user != null ? user : parent.get("owner").getAsString());
        entry.addProperty("group", user != null ? user : parent.get("group").getAsString());
        entry.addProperty("chmod", type.equals("dir") ? "0755" : "0644");
        if (type.equals("file")) {
            entry.addProperty("content", "");
        }
        return entry;
    }

    private JsonObject entry(JsonObject files, String path) {
        JsonObject file = files.getAsJsonObject(path);
        JsonObject entry = new JsonObject();
        entry.addProperty("name", path.substring(path.lastIndexOf('/') + 1));
        entry.addProperty("path", path);
        entry.add("type", file.get("type"));
        entry.addProperty("size", size(files, path));
        entry.add("owner", file.get("owner"));
        entry.add("group", file.get("group"));
        entry.add("chmod", file.get("chmod"));
        return entry;
    }

    /** The path and every path below it. */
    private static List<String> under(JsonObject files, String path) {
        List<String> paths = new ArrayList<>();
        for (String p : files.keySet()) {
            if (p.equals(path) || p.startsWith(path.equals("/") ? "/" : path + "/")) {
                paths.add(p);
            }
        }
        return paths;
    }

    private static long size(JsonObject files, String path) {
        long size = 0;
        for (String p : under(files, path)) {
            size += content(files.getAsJsonObject(p)).getBytes(StandardCharsets.UTF_8).length;
        }
        return size;
    }

    private static String content(JsonObject file) {
        return file.has("content") ? file.get("content").getAsString() : "";
    }

    private static String type(JsonObject files, String path) {
        return files.has(path) ? files.getAsJsonObject(path).get("type").getAsString() : null;
    }

    private static String trim(String path) {
        return path.isEmpty() ? "/" : path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String parent(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String child(String dir, String name) {
        return dir.equals("/") ? "/" + name : dir + "/" + name;
    }
}
