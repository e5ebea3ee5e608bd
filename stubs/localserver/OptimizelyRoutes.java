// Part of the local server stand-in: the A/B testing service (data file, kill switch, uploads).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * For a project of stubs/data/optimizely.json, under /optimizely/{projectId}/:
 * GET datafile: the project's data file; GET enabled: whether the SDK may run (the project is known here);
 * POST events|ts|logs: stores the uploaded JSON array of records; GET events|ts|logs: the stored records.
 */
class OptimizelyRoutes {

    private static final String PREFIX = "/optimizely/";

    private final Map<String, JsonArray> uploads = new HashMap<>();

    OptimizelyRoutes(final LocalServer server) {
        server.route(PREFIX, new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                String[] parts = path.substring(PREFIX.length()).split("/");
                JsonElement dataFile = server.state("optimizely").getAsJsonObject().get(parts[0]);
                String what = parts.length == 2 ? parts[1] : "";
                if (what.equals("enabled")) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("enabled", dataFile != null);
                    LocalServer.sendJson(exchange, 200, answer);
                } else if (dataFile == null) {
                    LocalServer.send(exchange, 404, "text/plain", "no such project");
                } else if (what.equals("datafile")) {
                    LocalServer.sendJson(exchange, 200, dataFile);
                } else if (what.matches("events|ts|logs")) {
                    LocalServer.sendJson(exchange, 200, upload(exchange, parts[0] + "/" + what));
                } else {
                    LocalServer.send(exchange, 404, "text/plain", "no such resource");
                }
            }
        });
    }

    private synchronized JsonArray upload(HttpExchange exchange, String key) {
        if (!uploads.containsKey(key)) {
            uploads.put(key, new JsonArray());
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            uploads.get(key).addAll(JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonArray());
        }
        return uploads.get(key);
    }
}
