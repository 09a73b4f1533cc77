// Stand-in for the provider's console websocket server: a loopback websocket (Java-WebSocket) where a game server's
// console is followed. A client logs in with {"action":"login","data":{service_id, label, token}} (the service's
// websocket_token) and then gets {"type","data"} messages: "console" {message, buffer}, "status", "query".
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

    /** A network fault: the service's clients lose their connection with a reset, without a close frame. */
    public void reset(int serviceId) {
        for (WebSocket client : getConnections()) {
            if (Integer.valueOf(serviceId).equals(client.getAttachment())) {
                try {
                    ((SocketChannel) ((WebSocketImpl) client).getChannel()).socket().setSoLinger(true, 0);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                client.closeConnection(1006, "Connection reset.");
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

    /** A slow network: while set, each client's handshake waits until the latch opens, so the client is still connecting. */
    public volatile CountDownLatch handshakeHold;

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket client, Draft draft, ClientHandshake request) throws InvalidDataException {
        CountDownLatch hold = handshakeHold;
        try {
            if (hold != null) {
                hold.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return super.onWebsocketHandshakeReceivedAsServer(client, draft, request);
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
