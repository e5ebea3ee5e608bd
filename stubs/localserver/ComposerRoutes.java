// Part of the local server stand-in: the discussion service's composer helpers (link preview, image upload,
// block info).
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Below /discussion/{siteId}, for the sites in discussions.json: POST opengraph ({"uri"}): the preview of the page
 * at that address, read from its og: meta tags, else its title and first paragraph (404 when it cannot be read);
 * POST images (multipart, part "file"): keeps the image and answers its address and size (415 when it is no image);
 * GET images/{n}: the kept image; GET permissions: the block of the signed-in user (AuthRoutes), from composer.json.
 */
class ComposerRoutes {

    private final List<byte[]> images = new ArrayList<>();
    private final List<String> imageTypes = new ArrayList<>();

    ComposerRoutes(final LocalServer server) {
        for (Map.Entry<String, JsonElement> site : server.state("discussions").getAsJsonObject().entrySet()) {
            final String prefix = "/discussion/" + site.getKey() + "/";
            server.route(prefix + "opengraph", new LocalServer.Route() {
                @Override
                public void handle(HttpExchange exchange, String path) throws IOException {
                    String uri = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8)).getAsJsonObject().get("uri").getAsString();
                    JsonObject openGraph = openGraph(uri);
                    if (openGraph == null) {
                        LocalServer.send(exchange, 404, "text/plain", "no preview");
                    } else {
                        LocalServer.sendJson(exchange, 200, openGraph);
                    }
                }
            });
            server.route(prefix + "images", new LocalServer.Route() {
                @Override
                public void handle(HttpExchange exchange, String path) throws IOException {
                    if (exchange.getRequestMethod().equals("POST")) {
                        upload(exchange, server.baseUrl(exchange) + path);
                    } else {
                        int index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
                        synchronized (ComposerRoutes.this) {
                            LocalServer.send(exchange, 200, imageTypes.get(index), images.get(index));
                        }
                    }
                }
            });
            server.route(prefix + "permissions", new LocalServer.Route() {
                @Override
                public void handle(HttpExchange exchange, String path) throws IOException {
                    String user = AuthRoutes.userId(server, exchange);
                    JsonElement block = server.state("composer").getAsJsonObject().getAsJsonObject("blocked").get(String.valueOf(user));
                    LocalServer.sendJson(exchange, 200, block != null ? block : new JsonObject());
                }
            });
        }
    }

    private static JsonObject openGraph(String uri) {
        String html;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                html = new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        JsonObject openGraph = new JsonObject();
        openGraph.addProperty("url", uri);
        openGraph.addProperty("siteName", first(html, meta("site_name"), URI_HOST.matcher(uri).replaceFirst("$1")));
        openGraph.addProperty("title", first(html, meta("title"), first(html, "<title>([^<]*)</title>", uri)));
        openGraph.addProperty("description", first(html, meta("description"), first(html, "<p>([^<]*)</p>", null)));
        openGraph.addProperty("imageUrl", first(html, meta("image"), null));
        return openGraph;
    }

    private static final Pattern URI_HOST = Pattern.compile("^\\w+://([^/:]+).*$");

    private static String meta(String property) {
        return "<meta property=\"og:" + property + "\" content=\"([^\"]*)\"";
    }

    private static String first(String html, String regex, String otherwise) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        return matcher.find() ? matcher.group(1) : otherwise;
    }

    private void upload(HttpExchange exchange, String imagesUrl) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.replaceFirst(".*boundary=", "");
        int part = Math.max(body.indexOf("name=\"file\""), 0);
        int start = body.indexOf("\r\n\r\n", part) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        Matcher type = Pattern.compile("Content-Type: (\\S+)").matcher(body.substring(part, Math.max(start, part)));
        byte[] image = start < 4 || end < 0 ? new byte[0] : body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(image));
        if (decoded == null) {
            LocalServer.send(exchange, 415, "text/plain", "not an image");
            return;
        }
        int index;
        synchronized (this) {
            images.add(image);
            imageTypes.add(type.find() ? type.group(1) : "application/octet-stream");
            index = images.size() - 1;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("url", imagesUrl + "/" + index);
        answer.addProperty("width", decoded.getWidth());
        answer.addProperty("height", decoded.getHeight());
        LocalServer.sendJson(exchange, 201, answer);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
