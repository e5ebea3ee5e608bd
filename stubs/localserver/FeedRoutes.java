// Part of the local server stand-in: the content feed service.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * GET /content-feed/from-wiki-id/{id}: the wiki's feed items, newest first, their paths made full URLs of this
 * server.
 */
class FeedRoutes {

    private static final String PREFIX = "/content-feed/from-wiki-id/";

    FeedRoutes(final LocalServer server) {
        server.route(PREFIX, new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                JsonElement feed = server.state("feed").getAsJsonObject().get(path.substring(PREFIX.length()));
                if (feed == null) {
                    LocalServer.send(exchange, 404, "text/plain", "no such wiki");
                    return;
                }
                List<JsonElement> items = new ArrayList<>();
                for (JsonElement item : feed.getAsJsonArray()) {
                    items.add(withBaseUrl(item.deepCopy(), server.baseUrl(exchange)));
                }
                Collections.sort(items, new Comparator<JsonElement>() {
                    @Override
                    public int compare(JsonElement first, JsonElement second) {
                        return modified(second).compareTo(modified(first));
                    }
                });
                JsonArray content = new JsonArray();
                for (JsonElement item : items) {
                    content.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("content", content);
                LocalServer.sendJson(exchange, 200, answer);
            }
        });
    }

    private static String modified(JsonElement item) {
        return item.getAsJsonObject().getAsJsonObject("content").get("modified").getAsString();
    }

    /** Every string that is a path ("/...") becomes a URL of this server. */
    static JsonElement withBaseUrl(JsonElement element, String baseUrl) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(withBaseUrl(entry.getValue(), baseUrl));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, withBaseUrl(array.get(i), baseUrl));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(baseUrl + element.getAsString());
        }
        return element;
    }
}
