// Stand-in for the provider's API server: an in-memory REST server seeded from stubs/apiserver/data.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes "METHOD path" to handlers; handlers return the answer's data, which is wrapped as
 * {"status":"success","data":..}. Every call needs a token from state "tokens", except oauth/*, ping and the file
 * servers' transfer/ addresses.
 */
public class ApiServer {
    public interface Handler {
        JsonElement handle(Req r) throws ApiError;
    }

    public static class ApiError extends Exception {
        public final int httpCode;

        public ApiError(int httpCode, String message) {
            super(message);
            this.httpCode = httpCode;
        }
    }

    public static class Req {
        public Matcher match;
        public Map<String, String> params = new LinkedHashMap<>();
        public byte[] body;
        public String token;
        public Headers headers;
        /** Set by a handler: answer 302 to this address instead. */
        public String redirect;
        /** Set by a handler: send the returned JSON as it is, without the envelope (an ApiError as {"error": message}). */
        public boolean plain;
        /** Set by a handler: send these bytes instead of JSON. */
        public byte[] raw;
        public String rawType = "application/octet-stream";

        public String param(String name) throws ApiError {
            String value = params.get(name);
            if (value == null) {
                throw new ApiError(400, "Missing parameter " + name + ".");
            }
            return value;
        }
    }

    private record Route(String method, Pattern path, Handler handler) {
    }

    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject state;
    private final List<Route> routes = new ArrayList<>();
    private final ConsoleSocket console;
    private volatile boolean maintenance;

    private ApiServer(int port, Path dataFile) throws IOException {
        state = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        CustomerRoutes.register(this);
        OrderRoutes.register(this);
        ServiceRoutes.register(this);
        DashboardRoutes.register(this);
        GameserverToolRoutes.register(this);
        console = ConsoleSocket.start(this);
        CatalogueRoutes.register(this);
        PushRoutes.register(this);
        FileServerRoutes.register(this);
        CloudServerRoutes.register(this);
    }

    public static ApiServer start(int port, Path dataFile) throws IOException {
        ApiServer apiServer = new ApiServer(port, dataFile);
        apiServer.server.start();
        return apiServer;
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Paths.get("stubs/apiserver/data.json"));
        System.out.println(apiServer.url() + " console " + apiServer.console().url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        console.close();
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** The console websocket of the game servers. */
    public ConsoleSocket console() {
        return console;
    }

    public void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
    }

    /** The live state; lock it while changing it from outside. */
    public JsonObject state() {
        return state;
    }

    /** The service with this id in the state; 404 when there is none. */
    static JsonObject service(JsonObject state, String id) throws ApiError {
        for (JsonElement s : state.getAsJsonArray("services")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        throw new ApiError(404, "Service " + id + " not found.");
    }

    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Req req = new Req();
        try {
            req.headers = exchange.getRequestHeaders();
            req.body = exchange.getRequestBody().readAllBytes();
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            String type = req.headers.getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            req.token = req.params.get("access_token");
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (maintenance) {
                sendError(exchange, 503, "The API is down for maintenance.");
                return;
            }
            Route route = null;
            for (Route candidate : routes) {
                Matcher matcher = candidate.path.matcher(path);
                if (candidate.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    route = candidate;
                    req.match = matcher;
                    break;
                }
            }
            if (route == null) {
                sendError(exchange, 404, "Not found: " + exchange.getRequestMethod() + " " + path);
                return;
            }
            JsonElement data;
            synchronized (state) {
                if (!path.startsWith("oauth/") && !path.equals("ping") && !path.startsWith("transfer/") && !validToken(req.token)) {
                    sendError(exchange, 401, "The access token is not valid.");
                    return;
                }
                data = route.handler.handle(req);
            }
            if (req.redirect != null) {
                exchange.getResponseHeaders().set("Location", req.redirect);
                exchange.sendResponseHeaders(302, -1);
            } else if (req.raw != null) {
                send(exchange, 200, req.rawType, req.raw);
            } else if (req.plain) {
                send(exchange, 200, "application/json", GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer = new JsonObject();
                answer.addProperty("status", "success");
                if (data != null) {
                    answer.add("data", data);
                }
                send(exchange, 200, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            if (req.plain) {
                JsonObject answer = new JsonObject();
                answer.addProperty("error", e.getMessage());
                send(exchange, e.httpCode, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                sendError(exchange, e.httpCode, e.getMessage());
            }
        } catch (RuntimeException e) {
            sendError(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private boolean validToken(String token) {
        return token != null && state.has("tokens") && state.getAsJsonArray("tokens").contains(new JsonPrimitive(token));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "error");
        answer.addProperty("message", message);
        send(exchange, code, "application/json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
