// Part of the local server stand-in: the wiki configuration service.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * GET /wiki-configuration/from-wiki-id/{id}: the wiki's switches, and the discussion forums of every wiki served
 * here, each at this server's address.
 */
class ConfigRoutes {

    private static final String PREFIX = "/wiki-configuration/from-wiki-id/";

    ConfigRoutes(final LocalServer server) {
        server.route(PREFIX, new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                JsonObject wikis = server.state("wikis").getAsJsonObject();
                JsonElement wiki = wikis.get(path.substring(PREFIX.length()));
                if (wiki == null) {
                    LocalServer.send(exchange, 404, "text/plain", "no such wiki");
                    return;
                }
                JsonArray forums = new JsonArray();
                for (Map.Entry<String, JsonElement> entry : wikis.entrySet()) {
                    if (entry.getValue().getAsJsonObject().get("discussions").getAsBoolean()) {
                        JsonObject forum = new JsonObject();
                        forum.addProperty("siteId", entry.getKey());
                        forum.addProperty("domain", server.baseUrl(exchange).replace("http://", ""));
                        forums.add(forum);
                    }
                }
                JsonObject answer = new JsonObject();
                answer.add("forums", forums);
                answer.add("variables", wiki.getAsJsonObject().get("variables"));
                LocalServer.sendJson(exchange, 200, answer);
            }
        });
    }
}
