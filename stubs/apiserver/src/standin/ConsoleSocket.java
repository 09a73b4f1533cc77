// Stand-in for the provider's console websocket server: a loopback websocket (Java-WebSocket) where a game server's
// console is followed. A client logs in with {"action":"login","data":{service_id, label, token}} (the service's
// websocket_token) and then gets {"type","data"} messages: "console" {message, buffer}, "status", "query".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

public class ConsoleSocket extends WebSocketServer {
    private final ApiServer api;
    private final CountDownLatch started = new CountDownLatch(1);

    private ConsoleSocket(ApiServer api) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.api = api;
        setReuseAddr(true);
    }

    static ConsoleSocket start(ApiServer api) {
        ConsoleSocket socket = new ConsoleSocket(api);
        socket.start();
        try {
            socket.started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return socket;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    void close() {
        try {
            stop(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends {type, data} to every client logged in to the service. */
    public void push(int serviceId, String type, JsonElement data) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.add("data", data);
        String text = message.toString();
        for (WebSocket client : getConnections()) {
            if (Integer.valueOf(serviceId).equals(client.getAttachment()) && client.isOpen()) {
                client.send(text);
            }
        }
    }

    /** A console line: buffer true appends it, false replaces the whole console. */
    static JsonObject line(String message, boolean buffer) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.addProperty("buffer", buffer);
        return data;
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket client, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket client, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if (!"login".equals(message.get("action").getAsString())) {
            return;
        }
        JsonObject login = message.getAsJsonObject("data");
        int id = login.get("service_id").getAsInt();
        String console;
        synchronized (api.state()) {
            JsonObject service = null;
            for (JsonElement s : api.state().getAsJsonArray("services")) {
                if (s.getAsJsonObject().get("id").getAsInt() == id) {
                    service = s.getAsJsonObject();
                }
            }
            JsonObject gameserver = service == null ? null : service.getAsJsonObject("gameserver");
            if (gameserver == null || !gameserver.get("websocket_token").getAsString().equals(login.get("token").getAsString())) {
                client.close(1008, "Login refused.");
                return;
            }
            console = GameserverToolRoutes.consoleText(service);
        }
        client.setAttachment(id);
        client.send("{\"type\":\"console\",\"data\":" + line(console, false) + "}");
    }

    @Override
    public void onClose(WebSocket client, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket client, Exception e) {
    }
}
