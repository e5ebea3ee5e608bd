// Part of the local server stand-in: the wiki's search, over the articles and categories of stubs/data/search.json.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * GET /search/suggestions?query=q: up to 10 articles and categories whose name holds the query, those that start
 * with it first. GET /search/articles?query=q&namespaces=0,14&batch=n: batch n (from 1) of all such hits in the
 * namespaces, {@value #BATCH_SIZE} a batch, with the number of batches. GET /wiki/Category:{name}: the category's
 * page, linking its articles; GET /wiki/{title}: an article's page, linking its categories, for the articles the
 * feed's pages do not hold. Articles are in namespace 0, categories in 14.
 */
class SearchRoutes {

    static final int BATCH_SIZE = 10;
    private static final int SUGGESTIONS = 10;
    private static final int ARTICLE = 0;
    private static final int CATEGORY = 14;
    private static final String CATEGORY_PREFIX = "Category:";

    SearchRoutes(final LocalServer server) throws IOException {
        server.route("/search/", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                List<JsonObject> hits = hits(server, exchange, params.get("query"));
                JsonObject answer = new JsonObject();
                if (path.equals("/search/suggestions")) {
                    answer.add("items", array(hits.subList(0, Math.min(SUGGESTIONS, hits.size()))));
                } else if (path.equals("/search/articles")) {
                    List<String> namespaces = new ArrayList<>();
                    Collections.addAll(namespaces, params.get("namespaces").split(","));
                    List<JsonObject> inNamespaces = new ArrayList<>();
                    for (JsonObject hit : hits) {
                        if (namespaces.contains(hit.get("namespace").getAsString())) {
                            inNamespaces.add(hit);
                        }
                    }
                    int batch = Integer.parseInt(params.get("batch"));
                    int from = Math.min((batch - 1) * BATCH_SIZE, inNamespaces.size());
                    answer.add("items", array(inNamespaces.subList(from, Math.min(from + BATCH_SIZE, inNamespaces.size()))));
                    answer.addProperty("batch", batch);
                    answer.addProperty("batches", (inNamespaces.size() + BATCH_SIZE - 1) / BATCH_SIZE);
                } else {
                    LocalServer.send(exchange, 404, "text/plain", "no such search");
                    return;
                }
                LocalServer.sendJson(exchange, 200, answer);
            }
        });
        // The pages of the articles that the feed's pages (WikiRoutes) do not hold: the title and its categories.
        String feed = server.state("feed").toString();
        for (final String article : articles(server, "")) {
            if (!feed.contains("\"/wiki/" + encode(article) + "\"")) {
                server.route("/wiki/" + encode(article), new LocalServer.Route() {
                    @Override
                    public void handle(HttpExchange exchange, String path) throws IOException {
                        StringBuilder links = new StringBuilder();
                        for (Map.Entry<String, JsonElement> category : categories(server).entrySet()) {
                            if (category.getValue().getAsJsonArray().contains(new JsonPrimitive(article))) {
                                links.append("<li>").append(link(CATEGORY_PREFIX + category.getKey())).append("</li>");
                            }
                        }
                        page(exchange, article, links);
                    }
                });
            }
        }
        server.route("/wiki/" + CATEGORY_PREFIX, new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                String name = URLDecoder.decode(path.substring(6 + CATEGORY_PREFIX.length()), "UTF-8").replace('_', ' ');
                JsonElement articles = categories(server).get(name);
                if (articles == null) {
                    LocalServer.send(exchange, 404, "text/html", "<html><body><h1>Not found</h1></body></html>");
                    return;
                }
                StringBuilder links = new StringBuilder();
                for (JsonElement article : articles.getAsJsonArray()) {
                    links.append("<li>").append(link(article.getAsString())).append("</li>");
                }
                page(exchange, name, links);
            }
        });
    }

    private static String link(String title) throws IOException {
        return "<a href=\"/wiki/" + encode(title) + "\">" + title + "</a>";
    }

    private static void page(HttpExchange exchange, String title, CharSequence items) throws IOException {
        LocalServer.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><ul>" + items + "</ul></body></html>");
    }

    private static JsonObject categories(LocalServer server) {
        return server.state("search").getAsJsonObject().getAsJsonObject("categories");
    }

    /** Every article and category whose name holds the query, ignoring case: names starting with it first. */
    private static List<JsonObject> hits(LocalServer server, HttpExchange exchange, String query) throws IOException {
        final String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (String category : categories(server).keySet()) {
            if (category.toLowerCase(Locale.ROOT).contains(q)) {
                hits.add(hit(CATEGORY_PREFIX + category, CATEGORY, null));
            }
        }
        for (String article : articles(server, q)) {
            hits.add(hit(article, ARTICLE, server.baseUrl(exchange) + "/images/" + encode(article) + ".png"));
        }
        Collections.sort(hits, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Boolean.compare(!starts(a), !starts(b));
            }

            private boolean starts(JsonObject hit) {
                String label = hit.get("label").getAsString();
                return label.substring(label.indexOf(':') + 1).toLowerCase(Locale.ROOT).startsWith(q);
            }
        });
        return hits;
    }

    /** The names of the articles that hold the (lower case) query, in order. */
    private static TreeSet<String> articles(LocalServer server, String q) {
        TreeSet<String> articles = new TreeSet<>();
        for (Map.Entry<String, JsonElement> category : categories(server).entrySet()) {
            for (JsonElement article : category.getValue().getAsJsonArray()) {
                if (article.getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                    articles.add(article.getAsString());
                }
            }
        }
        return articles;
    }

    private static JsonObject hit(String title, int namespace, String imageUrl) throws IOException {
        JsonObject hit = new JsonObject();
        hit.addProperty("title", encode(title));
        hit.addProperty("label", title);
        hit.addProperty("namespace", namespace);
        hit.addProperty("imageUrl", imageUrl);
        return hit;
    }

    /** A title as it stands in a page's path: spaces as underscores, the namespace's colon kept. */
    private static String encode(String title) throws IOException {
        return URLEncoder.encode(title.replace(' ', '_'), "UTF-8").replace("%3A", ":");
    }

    private static JsonArray array(List<JsonObject> hits) {
        JsonArray array = new JsonArray();
        for (JsonObject hit : hits) {
            array.add(hit);
        }
        return array;
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
