// Part of the local server stand-in: sign-in, sign-up and Facebook-token exchange, the users' attributes and
// avatars, and the article pages' style and script bundle (resources and assets).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /auth/login (username, password), POST /auth/register (email, username, password[, fb_access_token]) and
 * POST /auth/facebook (fb_access_token) answer a session {userId, username, accessToken} or {errors}.
 * GET /users/{id}/attributes gives {userProfile}; PATCH it (JSON bio and location) and PUT /users/{id}/avatar
 * (multipart JPEG "file", served back at /avatars/...) need the user's own token as "Authorization: Bearer ...".
 * GET /resources gives {url} of the current bundle; GET /assets/{name}.json gives {style, scripts}.
 */
class AuthRoutes {

    private final LocalServer server;
    private final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

    AuthRoutes(final LocalServer server) {
        this.server = server;
        server.state("users").getAsJsonObject().add("sessions", new JsonObject());
        server.route("/auth/", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                Map<String, String> form = form(new String(body(exchange), StandardCharsets.UTF_8));
                if (!"POST".equals(exchange.getRequestMethod())) {
                    LocalServer.send(exchange, 405, "text/plain", "POST only");
                } else if (path.equals("/auth/login")) {
                    JsonObject user = find("username", form.get("username"));
                    boolean known = user != null && user.get("password").getAsString().equals(form.get("password"));
                    session(exchange, known ? user : null, 401, "Wrong username or password");
                } else if (path.equals("/auth/facebook")) {
                    session(exchange, find("facebookToken", form.get("fb_access_token")), 404,
                            "No user is linked to this Facebook account");
                } else if (path.equals("/auth/register")) {
                    register(exchange, form);
                } else {
                    LocalServer.send(exchange, 404, "text/plain", "no such call");
                }
            }
        });
        server.route("/users/", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                String[] parts = path.split("/");
                JsonObject user = parts.length == 4 ? find("id", parts[2]) : null;
                String method = exchange.getRequestMethod();
                if (user == null) {
                    LocalServer.send(exchange, 404, "text/plain", "no such user");
                } else if (!method.equals("GET") && !parts[2].equals(userId(server, exchange))) {
                    LocalServer.send(exchange, 401, "text/plain", "not this user's token");
                } else if (parts[3].equals("attributes") && method.equals("GET")) {
                    JsonObject answer = new JsonObject();
                    answer.add("userProfile", profile(exchange, user));
                    LocalServer.sendJson(exchange, 200, answer);
                } else if (parts[3].equals("attributes") && method.equals("PATCH")) {
                    patch(exchange, user);
                } else if (parts[3].equals("avatar") && method.equals("PUT")) {
                    putAvatar(exchange, user);
                } else {
                    LocalServer.send(exchange, 405, "text/plain", "no such call");
                }
            }
        });
        server.route("/avatars/", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                byte[] image = avatars.get(path);
                if (image == null) {
                    LocalServer.send(exchange, 404, "text/plain", "no such avatar");
                } else {
                    LocalServer.send(exchange, 200, "image/jpeg", image);
                }
            }
        });
        server.route("/resources", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                JsonObject answer = new JsonObject();
                answer.addProperty("url", server.baseUrl(exchange) + "/assets/"
                        + server.state("resources").getAsJsonObject().get("current").getAsString() + ".json");
                LocalServer.sendJson(exchange, 200, answer);
            }
        });
        server.route("/assets/", new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                JsonElement asset = server.state("resources").getAsJsonObject().getAsJsonObject("assets")
                        .get(path.substring("/assets/".length()).replace(".json", ""));
                if (asset == null) {
                    LocalServer.send(exchange, 404, "text/plain", "no such asset");
                } else {
                    LocalServer.sendJson(exchange, 200, asset);
                }
            }
        });
    }

    /** The id of the user whose token the request carries, or null. For the other areas' routes too. */
    static String userId(LocalServer server, HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        synchronized (server) {
            JsonElement user = authorization == null ? null : server.state("users").getAsJsonObject()
                    .getAsJsonObject("sessions").get(authorization.replaceFirst("^Bearer ", ""));
            return user == null ? null : user.getAsString();
        }
    }

    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.get("email");
        String username = form.get("username");
        String password = form.get("password");
        String error = email == null || !email.matches("[^@\\s]+@[^@\\s]+") ? "Enter a valid e-mail address"
                : username == null || username.trim().isEmpty() ? "Choose a username"
                : password == null || password.length() < 6 ? "The password needs at least 6 characters"
                : find("username", username) != null ? "This username is taken"
                : find("email", email) != null ? "This e-mail address is already signed up"
                : null;
        if (error != null) {
            LocalServer.sendJson(exchange, 409, errors(error));
            return;
        }
        JsonArray users = users();
        int id = 1;
        for (JsonElement user : users) {
            id = Math.max(id, Integer.parseInt(user.getAsJsonObject().get("id").getAsString()) + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id));
        user.addProperty("username", username.trim());
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("bio", "");
        user.addProperty("location", "");
        user.addProperty("avatarUrl", "/images/avatar-" + id + ".png");
        if (form.get("fb_access_token") != null) {
            user.addProperty("facebookToken", form.get("fb_access_token"));
        }
        synchronized (server) {
            users.add(user);
        }
        session(exchange, user, 0, null);
    }

    private void session(HttpExchange exchange, JsonObject user, int failure, String error) throws IOException {
        if (user == null) {
            LocalServer.sendJson(exchange, failure, errors(error));
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (server) {
            server.state("users").getAsJsonObject().getAsJsonObject("sessions").add(token, user.get("id"));
        }
        JsonObject answer = new JsonObject();
        answer.add("userId", user.get("id"));
        answer.add("username", user.get("username"));
        answer.addProperty("accessToken", token);
        LocalServer.sendJson(exchange, 200, answer);
    }

    private void patch(HttpExchange exchange, JsonObject user) throws IOException {
        JsonObject changes = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8))
                .getAsJsonObject();
        for (String key : changes.keySet()) {
            if (!key.equals("bio") && !key.equals("location")) {
                LocalServer.sendJson(exchange, 400, errors("Cannot change " + key));
                return;
            }
        }
        synchronized (server) {
            for (String key : changes.keySet()) {
                user.add(key, changes.get(key));
            }
        }
        LocalServer.sendJson(exchange, 200, new JsonObject());
    }

    private void putAvatar(HttpExchange exchange, JsonObject user) throws IOException {
        byte[] body = body(exchange);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = contentType == null || !contentType.contains("boundary=") ? -1
                : text.indexOf("\r\n--" + contentType.split("boundary=")[1], start);
        if (start < 4 || end < start + 2 || (body[start] & 0xFF) != 0xFF || (body[start + 1] & 0xFF) != 0xD8) {
            LocalServer.sendJson(exchange, 400, errors("Send a JPEG image as \"file\""));
            return;
        }
        String path = "/avatars/" + user.get("id").getAsString() + "-" + (avatars.size() + 1) + ".jpg";
        avatars.put(path, Arrays.copyOfRange(body, start, end));
        synchronized (server) {
            user.addProperty("avatarUrl", path);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("imageUrl", server.baseUrl(exchange) + path);
        LocalServer.sendJson(exchange, 200, answer);
    }

    private JsonObject profile(HttpExchange exchange, JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String key : new String[] {"username", "bio", "location"}) {
            profile.add(key, user.get(key));
        }
        profile.addProperty("avatarUrl", server.baseUrl(exchange) + user.get("avatarUrl").getAsString());
        return profile;
    }

    private JsonArray users() {
        return server.state("users").getAsJsonObject().getAsJsonArray("users");
    }

    /** The user whose field has the value (names and e-mail addresses in any case), or null. */
    private JsonObject find(String field, String value) {
        synchronized (server) {
            for (JsonElement element : users()) {
                JsonElement known = element.getAsJsonObject().get(field);
                if (value != null && known != null && !known.isJsonNull() && (field.equals("id")
                        || field.equals("facebookToken") ? known.getAsString().equals(value)
                        : known.getAsString().equalsIgnoreCase(value.trim()))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject errors(String error) {
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        return answer;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
