// Stand-in for the game's version server (not available here): answers every GET on loopback with
// {"result":"OK","version":"<n>"}, n being the version it is given. Started by the tests and the
// start launcher at the address of the version_server_url setting.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VersionServer {

    private final HttpServer server;
    private volatile int version;
    /** Request paths with their queries, in the order received. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public VersionServer(int port, int version) throws IOException {
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public VersionServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        byte[] body = ("{\"result\":\"OK\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
