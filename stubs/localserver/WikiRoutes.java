// Part of the local server stand-in: the wiki's pages (plain HTML) and images (placeholder PNGs).
package localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * GET /images/{name}.png: a solid PNG whose colour follows from the name. GET of an item's path (/wiki/{title},
 * /d/p/{thread id}, /f/p/{article id}): a page with the item's title and text, found among the feed items and their
 * related articles; /wiki/{title} is also found by title.
 */
class WikiRoutes {

    private static final int WIDTH = 160;
    private static final int HEIGHT = 90;

    WikiRoutes(final LocalServer server) {
        server.route("/images/", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                LocalServer.send(exchange, 200, "image/png", png(path.hashCode()));
            }
        });
        LocalServer.Route pages = new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                JsonObject content = find(server.state("feed"), path);
                if (content == null) {
                    LocalServer.send(exchange, 404, "text/html", "<html><body><h1>Not found</h1></body></html>");
                    return;
                }
                String title = text(content, "title", content.get("id").getAsString());
                JsonObject metadata = content.getAsJsonObject("contentMetadata");
                String body = text(metadata, "abstract", text(metadata, "description", ""));
                LocalServer.send(exchange, 200, "text/html; charset=utf-8", "<html><head><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
            }
        };
        server.route("/wiki/", pages);
        server.route("/d/p/", pages);
        server.route("/f/p/", pages);
    }

    private static String text(JsonObject object, String key, String otherwise) {
        JsonElement value = object.get(key);
        return value == null ? otherwise : value.getAsString();
    }

    /** The content whose path or title is asked for, in any wiki's feed or among related articles. */
    private static JsonObject find(JsonElement element, String path) throws IOException {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) {
                JsonObject found = find(child, path);
                if (found != null) {
                    return found;
                }
            }
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            String title = path.startsWith("/wiki/") ? URLDecoder.decode(path.substring(6), "UTF-8").replace('_', ' ') : null;
            if (object.has("url") && (path.equals(object.get("url").getAsString())
                    || (title != null && object.has("title") && title.equals(object.get("title").getAsString())))) {
                return object;
            }
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonObject found = find(entry.getValue(), path);
                if (found != null && found.has("contentType")) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A solid RGB PNG. */
    static byte[] png(int colour) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels, new Deflater())) {
            for (int y = 0; y < HEIGHT; y++) {
                out.write(0);
                for (int x = 0; x < WIDTH; x++) {
                    out.write(64 + ((colour >> 16) & 0x7f));
                    out.write(64 + ((colour >> 8) & 0x7f));
                    out.write(64 + (colour & 0x7f));
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerData = new DataOutputStream(header);
        headerData.writeInt(WIDTH);
        headerData.writeInt(HEIGHT);
        headerData.write(new byte[] {8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
