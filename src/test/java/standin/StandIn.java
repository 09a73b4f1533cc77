package standin;

import java.io.IOException;
import java.nio.file.Paths;

/** Starts the stand-in API server on a free loopback port and points the client at it. */
public final class StandIn {
    public static final String TOKEN = "test-token";

    private StandIn() {
    }

    public static ApiServer start() throws IOException {
        ApiServer server = ApiServer.start(0, Paths.get("stubs/apiserver/data.json"));
        System.setProperty("nitrapi.url", server.url());
        System.setProperty("websocket.url", server.console().url());
        return server;
    }
}
