// Stand-in for every service the app calls: one local HTTP server
// on the JDK's com.sun.net.httpserver. Its state lives in memory, seeded from the JSON files in stubs/data; each
// area's answers come from a small route class registered here.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalServer {

    /** Answers one request; the path is the request path, without the query. */
    public interface Route {
        void handle(HttpExchange exchange, String path) throws IOException;
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject state;
    private volatile boolean failing;

    private LocalServer(int port, File dataDir) throws IOException {
        state = new JsonObject();
        for (File file : dataDir.listFiles()) {
            if (file.getName().endsWith(".json")) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    state.add(file.getName().replace(".json", ""), JsonParser.parseReader(reader));
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        new ConfigRoutes(this);
        new FeedRoutes(this);
        new WikiRoutes(this);
        new OptimizelyRoutes(this);
        new AuthRoutes(this);
        new DiscussionRoutes(this);
        new SearchRoutes(this);
        new ComposerRoutes(this);
        server.start();
    }

    /** Starts a server on the port (0: a free one), seeded from stubs/data (or the directory in -Dlocalserver.data). */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port, new File(System.getProperty("localserver.data", "stubs/data")));
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8617);
        System.out.println("Local server at http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** While failing, every request is answered with 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The seeded state of one data file (its name without .json), changed in place by the routes. */
    public synchronized JsonElement state(String name) {
        return state.get(name);
    }

    public void route(String prefix, final Route route) {
        server.createContext(prefix, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    if (failing) {
                        send(exchange, 500, "text/plain", "failing on purpose");
                    } else {
                        route.handle(exchange, exchange.getRequestURI().getPath());
                    }
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    /** Scheme, host and port the client reached this server at; the URLs in answers start with it. */
    public String baseUrl(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + getPort());
    }

    public static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json));
    }

    public static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
