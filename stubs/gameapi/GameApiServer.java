// Stand-in for the game's API server, which is not to be had here: it answers on loopback with the
// game URL and version that it was given for a `ver`, and code 404 for any other `ver`.
package gameapi;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GameApiServer {

    /** The system property that points GameWebActivity's game API at a host. */
    public static final String HOST_PROPERTY = "game.api.host";

    private final Map<String, String[]> games = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    public GameApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/server/getGameUrl", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String[] game = query != null && query.startsWith("ver=") ? games.get(query.substring(4)) : null;
            Map<String, Object> answer = game == null ? Map.of("code", 404)
                    : Map.of("code", 200, "data", Map.of("url", game[0], "version", game[1]));
            byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            requests.incrementAndGet();
        });
        server.start();
    }

    /** Answers `ver` with this game URL and version. */
    public GameApiServer game(String ver, String url, String version) {
        games.put(ver, new String[] {url, version});
        return this;
    }

    /** http://127.0.0.1:port, the value for HOST_PROPERTY. */
    public String host() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }
}
