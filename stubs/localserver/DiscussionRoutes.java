// Part of the local server stand-in: the discussion service (threads, replies, categories, moderation, votes).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Below /discussion/{siteId}, for the sites in discussions.json:
 * GET forums; GET threads (sortKey trending|creation_date, sortDirection, page, limit, forumId repeated, viewableOnly)
 * with a nextLink; POST threads; GET threads/{id} (replies newest first, page, limit; nextLink = older page,
 * previousLink = newer page); PUT threads/{id} (edit); POST threads/{id}/posts (reply); PUT posts/{id} (edit);
 * GET permalinks/posts/{id} (the page holding the post); PUT threads/{id}/{delete|undelete|lock|unlock} and
 * posts/{id}/{delete|undelete|report|approve}; POST and DELETE posts/{id}/votes. The user is the one whose session
 * token (AuthRoutes) the request carries; without one, only reading is allowed (401).
 */
class DiscussionRoutes {

    private static final String PREFIX = "/discussion/";
    private static final int LIMIT = 20;

    private final LocalServer server;

    DiscussionRoutes(final LocalServer server) {
        this.server = server;
        server.route(PREFIX, new LocalServer.Route() {
            @Override
            public void handle(HttpExchange exchange, String path) throws IOException {
                synchronized (DiscussionRoutes.this) {
                    answer(exchange, path.substring(PREFIX.length()).split("/"));
                }
            }
        });
    }

    private void answer(HttpExchange exchange, String[] parts) throws IOException {
        JsonElement seeded = server.state("discussions").getAsJsonObject().get(parts[0]);
        if (seeded == null || parts.length < 2) {
            LocalServer.send(exchange, 404, "text/plain", "no such site");
            return;
        }
        Request r = new Request(exchange, parts[0], seeded.getAsJsonObject());
        String method = exchange.getRequestMethod();
        String kind = parts[1];
        String id = parts.length > 2 ? parts[2] : null;
        String action = parts.length > 3 ? parts[3] : null;
        if (kind.equals("forums")) {
            JsonObject answer = new JsonObject();
            answer.add("forums", r.site.get("forums"));
            LocalServer.sendJson(exchange, 200, answer);
        } else if (kind.equals("threads") && id == null) {
            if (method.equals("POST")) {
                createThread(r);
            } else {
                threadList(r);
            }
        } else if (kind.equals("threads") && action == null) {
            JsonObject thread = r.thread(id);
            if (method.equals("PUT")) {
                edit(r, thread, true);
            } else {
                threadPage(r, thread, r.intParameter("page", 0));
            }
        } else if (kind.equals("threads") && action.equals("posts")) {
            reply(r, r.thread(id));
        } else if (kind.equals("threads")) {
            moderate(r, r.thread(id), r.thread(id), action);
        } else if (kind.equals("permalinks") && parts.length == 4) {
            JsonObject thread = r.threadOf(parts[3]);
            List<JsonObject> replies = thread == null ? null : r.visibleReplies(thread);
            int index = replies == null ? -1 : replies.indexOf(r.post(parts[3]));
            // Pages run newest first; the thread's own post is on the first page.
            threadPage(r, thread, index < 0 ? 0 : (replies.size() - 1 - index) / r.intParameter("limit", LIMIT));
        } else if (kind.equals("posts")) {
            JsonObject thread = r.threadOf(id);
            JsonObject post = r.post(id);
            if (action == null) {
                edit(r, post, false);
            } else if (action.equals("votes")) {
                vote(r, post, method.equals("POST"));
            } else {
                moderate(r, thread, post, action);
            }
        } else {
            LocalServer.send(exchange, 404, "text/plain", "no such path");
        }
    }

    private void threadList(Request r) throws IOException {
        List<String> forums = r.parameters("forumId");
        List<JsonObject> threads = new ArrayList<>();
        for (JsonElement element : r.site.getAsJsonArray("threads")) {
            JsonObject thread = element.getAsJsonObject();
            if ((forums.isEmpty() || forums.contains(thread.get("forumId").getAsString())) && r.visible(thread)) {
                threads.add(thread);
            }
        }
        final boolean trending = "trending".equals(r.parameter("sortKey"));
        Collections.sort(threads, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byScore = trending ? Integer.compare(score(b), score(a)) : 0;
                return byScore != 0 ? byScore : date(b).compareTo(date(a));
            }
        });
        if ("ascending".equals(r.parameter("sortDirection"))) {
            Collections.reverse(threads);
        }
        int page = r.intParameter("page", 0);
        int limit = r.intParameter("limit", LIMIT);
        JsonArray answerThreads = new JsonArray();
        for (JsonObject thread : page(threads, page, limit)) {
            answerThreads.add(r.threadJson(thread));
        }
        JsonObject answer = new JsonObject();
        answer.add("threads", answerThreads);
        answer.addProperty("nextLink", (page + 1) * limit < threads.size() ? r.link(r.path(), page + 1) : null);
        LocalServer.sendJson(r.exchange, 200, answer);
    }

    /** Trending: upvotes, then replies counting twice. */
    private static int score(JsonObject thread) {
        return thread.get("upvoteCount").getAsInt() + 2 * thread.getAsJsonArray("posts").size();
    }

    private static String date(JsonObject post) {
        return post.get("creationDate").getAsString();
    }

    private static <T> List<T> page(List<T> items, int page, int limit) {
        int from = Math.min(page * limit, items.size());
        return items.subList(from, Math.min(from + limit, items.size()));
    }

    private void threadPage(Request r, JsonObject thread, int page) throws IOException {
        if (thread == null || !r.visible(thread)) {
            LocalServer.send(r.exchange, 404, "text/plain", "no such thread");
            return;
        }
        List<JsonObject> newestFirst = r.visibleReplies(thread);
        Collections.reverse(newestFirst);
        int limit = r.intParameter("limit", LIMIT);
        JsonArray posts = new JsonArray();
        for (JsonObject post : page(newestFirst, page, limit)) {
            posts.add(r.postJson(thread, post));
        }
        String path = PREFIX + r.siteId + "/threads/" + thread.get("id").getAsString();
        JsonObject answer = new JsonObject();
        answer.add("thread", r.threadJson(thread));
        answer.add("posts", posts);
        answer.addProperty("nextLink", (page + 1) * limit < newestFirst.size() ? r.link(path, page + 1) : null);
        answer.addProperty("previousLink", page > 0 ? r.link(path, page - 1) : null);
        LocalServer.sendJson(r.exchange, 200, answer);
    }

    private void createThread(Request r) throws IOException {
        if (r.refusedToPost(r.site)) {
            return;
        }
        JsonObject body = r.body();
        int next = r.site.has("nextId") ? r.site.get("nextId").getAsInt() : 4001;
        r.site.addProperty("nextId", next + 1);
        JsonObject thread = new JsonObject();
        thread.addProperty("id", String.valueOf(next));
        thread.addProperty("firstPostId", "p" + next);
        thread.addProperty("forumId", body.has("forumId") ? body.get("forumId").getAsString() : "1");
        thread.add("title", body.get("title"));
        thread.add("posts", new JsonArray());
        r.fill(thread, body);
        r.site.getAsJsonArray("threads").add(thread);
        LocalServer.sendJson(r.exchange, 201, r.threadJson(thread));
    }

    private void reply(Request r, JsonObject thread) throws IOException {
        if (r.refusedToPost(thread)) {
            return;
        }
        JsonArray posts = thread.getAsJsonArray("posts");
        JsonObject post = new JsonObject();
        post.addProperty("id", "p" + thread.get("id").getAsString() + "-" + (posts.size() + 1));
        r.fill(post, r.body());
        posts.add(post);
        LocalServer.sendJson(r.exchange, 201, r.postJson(thread, post));
    }

    private void edit(Request r, JsonObject post, boolean isThread) throws IOException {
        if (r.refusedToPost(post) || !r.may(post, "canEdit")) {
            return;
        }
        JsonObject body = r.body();
        if (isThread && body.has("title")) {
            post.add("title", body.get("title"));
        }
        post.add("rawContent", body.get("rawContent"));
        post.add("openGraph", body.get("openGraph"));
        post.add("contentImages", body.get("contentImages"));
        post.addProperty("lastEditedBy", r.user);
        JsonObject answer = new JsonObject();
        answer.add("id", post.get(isThread ? "firstPostId" : "id"));
        answer.add("title", post.get("title"));
        answer.add("rawContent", post.get("rawContent"));
        answer.add("openGraph", post.get("openGraph"));
        answer.add("contentImages", post.get("contentImages"));
        answer.add("lastEditedBy", r.creator(r.user));
        LocalServer.sendJson(r.exchange, 200, answer);
    }

    private void vote(Request r, JsonObject post, boolean upVote) throws IOException {
        if (r.refusedToPost(post)) {
            return;
        }
        JsonArray voters = post.has("voters") ? post.getAsJsonArray("voters") : new JsonArray();
        post.add("voters", voters);
        boolean voted = voters.contains(new JsonPrimitive(r.user));
        if (upVote != voted) {
            if (upVote) {
                voters.add(r.user);
            } else {
                voters.remove(new JsonPrimitive(r.user));
            }
            post.addProperty("upvoteCount", post.get("upvoteCount").getAsInt() + (upVote ? 1 : -1));
        }
        JsonObject answer = new JsonObject();
        answer.add("upvoteCount", post.get("upvoteCount"));
        LocalServer.sendJson(r.exchange, 200, answer);
    }

    private void moderate(Request r, JsonObject thread, JsonObject post, String action) throws IOException {
        if (r.refusedToPost(post)) {
            return;
        }
        String[] permission = {"report", "canReport", "isReported", "true", "approve", "canModerate", "isReported", "",
                "delete", "canDelete", "isDeleted", "true", "undelete", "canUndelete", "isDeleted", "",
                "lock", "canLock", "isLocked", "true", "unlock", "canLock", "isLocked", ""};
        int i = Arrays.asList(permission).indexOf(action);
        if (i < 0 || i % 4 != 0) {
            LocalServer.send(r.exchange, 404, "text/plain", "no such moderation");
        } else if (r.may(post, permission[i + 1])) {
            post.addProperty(permission[i + 2], !permission[i + 3].isEmpty());
            LocalServer.sendJson(r.exchange, 200, post == thread ? r.threadJson(thread) : r.postJson(thread, post));
        }
    }

    /** One request: its site, user and query, and the JSON the site's state is shown in. */
    private class Request {
        final HttpExchange exchange;
        final String siteId;
        final JsonObject site;
        final String user;
        final Map<String, List<String>> query = new LinkedHashMap<>();

        Request(HttpExchange exchange, String siteId, JsonObject site) throws IOException {
            this.exchange = exchange;
            this.siteId = siteId;
            this.site = site;
            user = AuthRoutes.userId(server, exchange);
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] nameValue = pair.split("=", 2);
                String name = URLDecoder.decode(nameValue[0], "UTF-8");
                if (!query.containsKey(name)) {
                    query.put(name, new ArrayList<String>());
                }
                query.get(name).add(nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            giveIds();
        }

        /** Seeded threads and replies get their ids on first use: p{thread} for the first post, p{thread}-{n}. */
        private void giveIds() {
            for (JsonElement element : site.getAsJsonArray("threads")) {
                JsonObject thread = element.getAsJsonObject();
                String id = thread.get("id").getAsString();
                thread.addProperty("firstPostId", "p" + id);
                JsonArray posts = thread.getAsJsonArray("posts");
                for (int i = 0; i < posts.size(); i++) {
                    JsonObject post = posts.get(i).getAsJsonObject();
                    if (!post.has("id")) {
                        post.addProperty("id", "p" + id + "-" + (i + 1));
                    }
                }
            }
        }

        String path() {
            return exchange.getRequestURI().getPath();
        }

        List<String> parameters(String name) {
            return query.containsKey(name) ? query.get(name) : Collections.<String>emptyList();
        }

        /** Repeated single-valued parameters: the last one wins. */
        String parameter(String name) {
            List<String> values = parameters(name);
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }

        int intParameter(String name, int otherwise) {
            String value = parameter(name);
            return value == null ? otherwise : Integer.parseInt(value);
        }

        /** This request's query on another path and page. */
        String link(String path, int page) throws IOException {
            StringBuilder link = new StringBuilder(server.baseUrl(exchange)).append(path).append("?page=").append(page);
            for (Map.Entry<String, List<String>> parameter : query.entrySet()) {
                if (!parameter.getKey().equals("page")) {
                    for (String value : parameter.getValue()) {
                        link.append('&').append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(value, "UTF-8"));
                    }
                }
            }
            return link.toString();
        }

        JsonObject body() throws IOException {
            JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        boolean moderator() {
            return user != null && site.getAsJsonArray("moderators").contains(new JsonPrimitive(user));
        }

        /** Deleted posts are shown to moderators who ask for all (viewableOnly=false). */
        boolean visible(JsonObject post) {
            return !flag(post, "isDeleted") || (moderator() && "false".equals(parameter("viewableOnly")));
        }

        List<JsonObject> visibleReplies(JsonObject thread) {
            List<JsonObject> replies = new ArrayList<>();
            for (JsonElement post : thread.getAsJsonArray("posts")) {
                if (visible(post.getAsJsonObject())) {
                    replies.add(post.getAsJsonObject());
                }
            }
            return replies;
        }

        JsonObject thread(String id) {
            for (JsonElement thread : site.getAsJsonArray("threads")) {
                if (thread.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return thread.getAsJsonObject();
                }
            }
            return null;
        }

        /** The thread a post (its first post or a reply) is in. */
        JsonObject threadOf(String postId) {
            for (JsonElement element : site.getAsJsonArray("threads")) {
                JsonObject thread = element.getAsJsonObject();
                if (thread.get("firstPostId").getAsString().equals(postId) || find(thread, postId) != null) {
                    return thread;
                }
            }
            return null;
        }

        /** A thread's first post is the thread itself. */
        JsonObject post(String postId) {
            JsonObject thread = threadOf(postId);
            return thread == null ? null : thread.get("firstPostId").getAsString().equals(postId) ? thread : find(thread, postId);
        }

        private JsonObject find(JsonObject thread, String postId) {
            for (JsonElement post : thread.getAsJsonArray("posts")) {
                if (post.getAsJsonObject().get("id").getAsString().equals(postId)) {
                    return post.getAsJsonObject();
                }
            }
            return null;
        }

        /** Answers 404 for a missing post or thread, 401 without a user, 403 in a locked thread or to a blocked user (composer.json); else false. */
        boolean refusedToPost(JsonObject postOrThread) throws IOException {
            if (postOrThread == null) {
                LocalServer.send(exchange, 404, "text/plain", "no such post");
            } else if (user == null) {
                LocalServer.send(exchange, 401, "text/plain", "sign in first");
            } else if (postOrThread != null && flag(postOrThread, "isLocked") && !moderator()
                    || server.state("composer").getAsJsonObject().getAsJsonObject("blocked").has(user)) {
                LocalServer.send(exchange, 403, "application/json", "{}");
            } else {
                return false;
            }
            return true;
        }

        /** Answers 403 unless the user has the permission. */
        boolean may(JsonObject post, String permission) throws IOException {
            if (permissions(post).get(permission).getAsBoolean()) {
                return true;
            }
            LocalServer.send(exchange, 403, "application/json", "{}");
            return false;
        }

        void fill(JsonObject post, JsonObject body) {
            post.addProperty("createdBy", user);
            post.addProperty("creationDate", format(new Date()));
            post.add("rawContent", body.get("rawContent"));
            post.add("openGraph", body.get("openGraph"));
            post.add("contentImages", body.get("contentImages"));
            post.addProperty("upvoteCount", 0);
        }

        /** The user's name and avatar are the sign-in service's; moderators wear their badge. */
        JsonObject creator(String userId) {
            JsonObject creator = new JsonObject();
            creator.addProperty("id", userId);
            creator.addProperty("name", userId);
            for (JsonElement known : server.state("users").getAsJsonObject().getAsJsonArray("users")) {
                if (known.getAsJsonObject().get("id").getAsString().equals(userId)) {
                    creator.add("name", known.getAsJsonObject().get("username"));
                }
            }
            creator.addProperty("avatarUrl", server.baseUrl(exchange) + "/images/avatar-" + userId + ".png");
            if (site.getAsJsonArray("moderators").contains(new JsonPrimitive(userId))) {
                creator.addProperty("badge", "moderator");
            }
            return creator;
        }

        JsonObject permissions(JsonObject post) {
            boolean own = user != null && user.equals(post.get("createdBy").getAsString());
            JsonObject permissions = new JsonObject();
            permissions.addProperty("canEdit", own);
            permissions.addProperty("canDelete", own || moderator());
            permissions.addProperty("canUndelete", moderator());
            permissions.addProperty("canReport", user != null);
            permissions.addProperty("canModerate", moderator());
            permissions.addProperty("canLock", moderator() && post.has("title"));
            return permissions;
        }

        JsonObject postJson(JsonObject thread, JsonObject post) {
            JsonObject json = new JsonObject();
            json.add("id", post.get("id"));
            json.add("threadId", thread.get("id"));
            json.addProperty("siteId", siteId);
            json.add("createdBy", creator(post.get("createdBy").getAsString()));
            if (post.has("lastEditedBy")) {
                json.add("lastEditedBy", creator(post.get("lastEditedBy").getAsString()));
            }
            for (String name : new String[]{"creationDate", "rawContent", "openGraph", "contentImages", "upvoteCount"}) {
                json.add(name, post.get(name));
            }
            json.addProperty("isUpvoted", post.has("voters") && post.getAsJsonArray("voters").contains(new JsonPrimitive(String.valueOf(user))));
            json.addProperty("isDeleted", flag(post, "isDeleted"));
            json.addProperty("isReported", flag(post, "isReported"));
            json.add("permissions", permissions(post));
            return json;
        }

        /** A thread is its first post under the thread's id, with the thread's own fields. */
        JsonObject threadJson(JsonObject thread) {
            JsonObject json = postJson(thread, thread);
            json.add("firstPostId", thread.get("firstPostId"));
            json.add("title", thread.get("title"));
            json.add("forumId", thread.get("forumId"));
            for (JsonElement forum : site.getAsJsonArray("forums")) {
                if (forum.getAsJsonObject().get("id").equals(thread.get("forumId"))) {
                    json.add("forumName", forum.getAsJsonObject().get("name"));
                }
            }
            json.addProperty("postCount", visibleReplies(thread).size());
            json.addProperty("isLocked", flag(thread, "isLocked"));
            return json;
        }
    }

    private static boolean flag(JsonObject post, String name) {
        return post.has(name) && post.get(name).getAsBoolean();
    }

    private static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
