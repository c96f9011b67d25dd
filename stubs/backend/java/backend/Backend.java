// Stand-in for the app's own backend (a server that can't be had here): a small JSON-RPC server
// on 127.0.0.1:8765. Its catalogue comes from catalog.json beside this folder; users, tokens,
// purchases, comments, votes and push tokens live in memory. Every answer is computed from that
// data and the request. Tests and StartProgram start it with Backend.start().
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Backend {
    public static final int PORT = 8765;
    static final int UNAUTHORIZED = 801, WRONG_LOGIN = 823, BAD_EMAIL = 824, EMAIL_TAKEN = 825, BAD_PASSWORD = 826,
            UNKNOWN_EMAIL = 827, BAD_CODE = 828, NOT_FOUND = 829, BAD_REQUEST = 830;
    private static Backend running;

    final JsonObject data;
    /** e-mail → user: password, firstName, lastName, issues */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    final JsonArray comments = new JsonArray();
    public final Map<String, String> pushTokens = new LinkedHashMap<>();
    final Map<String, String> votes = new HashMap<>();
    public final List<String> passwordResets = new ArrayList<>();
    private final HttpServer server;

    Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/catalog.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement user : data.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("email").getAsString(), user.getAsJsonObject().deepCopy());
        }
        for (JsonElement comment : data.getAsJsonArray("comments")) {
            addComment(comment.getAsJsonObject().deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once for this process and gives it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend();
        }
        return running;
    }

    /** Stops the server, as when the network is gone; a later start() begins with fresh state. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (path.startsWith("/img/")) {
                send(exchange, "image/png", placeholderPng(path));
            } else if (path.startsWith("/push/")) {
                JsonElement document = data.getAsJsonObject("pushDocuments").get(path.substring(6).replace(".json", ""));
                send(exchange, "application/json", String.valueOf(document).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/")) {
                String[] method = path.substring(5).split("/", 2);
                String token = exchange.getRequestHeaders().getFirst("X-AUTHORIZED");
                JsonObject reply = new JsonObject();
                reply.addProperty("jsonrpc", "2.0");
                reply.addProperty("id", 1);
                try {
                    reply.add("result", call(method[0], method.length > 1 ? method[1] : null, params, token,
                            exchange.getRequestHeaders().getFirst("X-FBTOKEN")));
                } catch (RpcError e) {
                    JsonObject error = new JsonObject();
                    error.addProperty("code", e.code);
                    error.addProperty("message", e.getMessage());
                    error.add("data", e.data);
                    reply.add("error", error);
                }
                send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, "text/html", page(path.substring(path.lastIndexOf('/') + 1), params).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    static class RpcError extends RuntimeException {
        final int code;
        final JsonArray data = new JsonArray();

        RpcError(int code, String message, int... codes) {
            super(message);
            this.code = code;
            for (int c : codes) {
                data.add(c);
            }
        }
    }

    public synchronized JsonElement call(String method, String id, Map<String, String> p, String token, String fbToken) {
        switch (method) {
            case "getcategories":
            case "getCategories":
                return categories("left_menu".equals(p.get("ap")));
            case "getMenuList":
                return menu();
            case "getSection":
                return section(p.get("categoryId"));
            case "getStorefront":
                return storefront(p.get("filter"), token, false);
            case "getMyIssues":
                return storefront(p.get("filter"), token, true);
            case "getFilter":
                return data.get("filters");
            case "getWebStorefront":
                return webStorefront(p.get("filter"), token);
            case "getFloatingButton":
                return data.get("fab");
            case "getHomepage":
                return search(p.getOrDefault("search", ""));
            case "getArticleId":
                return articleId(p.get("url"));
            case "getArticle":
                return article(Integer.parseInt(id));
            case "getCommentsCount":
                JsonObject count = new JsonObject();
                count.addProperty("count", commentsOf(Integer.parseInt(p.get("article"))).size());
                return count;
            case "readComments":
                return readComments(Integer.parseInt(p.get("article")), p.getOrDefault("sort", "date"));
            case "createComment":
                return createComment(user(token), p);
            case "rateComment":
                return rateComment(user(token), p);
            case "getIssue":
                return issue(Long.parseLong(id), token, false, p.get("variation"));
            case "getTeaserIssue":
                return issue(Long.parseLong(id), token, true, p.get("variation"));
            case "validateCoupon":
                return redeem("coupons", p.get("coupon"), token != null && tokens.containsKey(token) ? user(token) : couponUser());
            case "login":
                JsonObject user = users.get(p.getOrDefault("email", ""));
                if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                    throw new RpcError(WRONG_LOGIN, "wrong e-mail or password");
                }
                return newToken(user.get("email").getAsString());
            case "SNRegistration":
                if (fbToken == null || fbToken.isEmpty()) {
                    throw new RpcError(UNAUTHORIZED, "no Facebook token");
                }
                users.computeIfAbsent(fbToken, email -> newUser(email, "", "Facebook", "user"));
                return newToken(fbToken);
            case "logout":
                user(token);
                tokens.remove(token);
                return ok();
            case "registration":
                register(p);
                return ok();
            case "passwordReset":
                if (!users.containsKey(p.getOrDefault("email", ""))) {
                    throw new RpcError(UNKNOWN_EMAIL, "unknown e-mail");
                }
                passwordResets.add(p.get("email"));
                return ok();
            case "accessCode":
                JsonObject owner = token != null && tokens.containsKey(token) ? user(token) : null;
                if (owner == null) {
                    findCode("accessCodes", p.get("access_code"));
                    owner = register(p);
                }
                return redeem("accessCodes", p.get("access_code"), owner);
            case "setPushNotificationToken":
                require(p, "token");
                pushTokens.put(p.get("token"), p.getOrDefault("lang", ""));
                return ok();
            case "unsetPushNotificationToken":
                require(p, "token");
                pushTokens.remove(p.get("token"));
                return ok();
            case "getTopicList":
                return data.get("topics");
            case "getTeams":
                return data.get("teams");
            case "getPullNotification":
                JsonObject pull = new JsonObject();
                pull.addProperty("hasNotification", data.has("pullNotification") ? 1 : 0);
                pull.add("notification", data.get("pullNotification"));
                return pull;
            default:
                throw new RpcError(NOT_FOUND, "no method " + method);
        }
    }

    private static void require(Map<String, String> p, String name) {
        if (p.get(name) == null || p.get(name).isEmpty()) {
            throw new RpcError(BAD_REQUEST, "missing " + name);
        }
    }

    private static JsonElement ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return ok;
    }

    JsonObject user(String token) {
        String email = token == null ? null : tokens.get(token);
        if (email == null) {
            throw new RpcError(UNAUTHORIZED, "not logged in");
        }
        return users.get(email);
    }

    private JsonObject newUser(String email, String password, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.add("issues", new JsonArray());
        return user;
    }

    private JsonObject newToken(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        return result;
    }

    private JsonObject register(Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        List<Integer> errors = new ArrayList<>();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.add(BAD_EMAIL);
        } else if (users.containsKey(email)) {
            errors.add(EMAIL_TAKEN);
        }
        String password = p.getOrDefault("password", "");
        if (password.isEmpty() || p.containsKey("password_confirm") && !password.equals(p.get("password_confirm"))) {
            errors.add(BAD_PASSWORD);
        }
        if (!errors.isEmpty()) {
            throw new RpcError(BAD_REQUEST, "registration refused", errors.stream().mapToInt(Integer::intValue).toArray());
        }
        JsonObject user = newUser(email, password, p.getOrDefault("first_name", ""), p.getOrDefault("last_name", ""));
        users.put(email, user);
        return user;
    }

    /** A coupon opens its issues to a user of its own, whose token the app keeps. */
    private JsonObject couponUser() {
        return newUser("coupon-" + UUID.randomUUID(), "", "", "");
    }

    private JsonObject findCode(String kind, String code) {
        for (JsonElement entry : data.getAsJsonArray(kind)) {
            if (entry.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code).trim())) {
                return entry.getAsJsonObject();
            }
        }
        throw new RpcError(BAD_CODE, "unknown code", BAD_CODE);
    }

    private JsonElement redeem(String kind, String code, JsonObject user) {
        JsonObject entry = findCode(kind, code);
        users.putIfAbsent(user.get("email").getAsString(), user);
        user.getAsJsonArray("issues").addAll(entry.getAsJsonArray("issues"));
        return kind.equals("coupons") ? newToken(user.get("email").getAsString()) : entry.get("issues");
    }

    private Set<Long> owned(String token) {
        Set<Long> owned = new HashSet<>();
        String email = token == null ? null : tokens.get(token);
        if (email != null) {
            for (JsonElement id : users.get(email).getAsJsonArray("issues")) {
                owned.add(id.getAsLong());
            }
        }
        return owned;
    }

    private JsonObject findIssue(long id) {
        for (JsonElement issue : data.getAsJsonArray("issues")) {
            if (issue.getAsJsonObject().get("magazineIssueUDID").getAsLong() == id) {
                return issue.getAsJsonObject();
            }
        }
        throw new RpcError(NOT_FOUND, "no issue " + id);
    }

    private boolean open(JsonObject issue, Set<Long> owned) {
        return issue.get("free").getAsBoolean() || owned.contains(issue.get("magazineIssueUDID").getAsLong());
    }

    private JsonElement storefront(String filter, String token, boolean mine) {
        if (mine) {
            user(token);
        }
        Set<Long> owned = owned(token);
        JsonArray wanted = filter == null || filter.isEmpty() ? new JsonArray() : JsonParser.parseString(filter).getAsJsonArray();
        JsonArray issues = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("issues")) {
            JsonObject issue = element.getAsJsonObject();
            boolean match = !mine || owned.contains(issue.get("magazineIssueUDID").getAsLong());
            for (JsonElement f : wanted) {
                JsonElement value = issue.getAsJsonObject("filters").get(f.getAsJsonObject().get("ident").getAsString());
                match &= value != null && value.getAsString().equals(f.getAsJsonObject().get("value").getAsString());
            }
            if (match) {
                JsonObject listed = issue.deepCopy();
                listed.remove("content");
                listed.remove("filters");
                listed.addProperty("canDownload", open(issue, owned));
                issues.add(listed);
            }
        }
        JsonObject result = new JsonObject();
        result.add("issues", issues);
        result.add("storefrontHeader", data.get("storefrontHeader"));
        result.addProperty("multiIssue", data.getAsJsonArray("filters").size() > 0 ? 1 : 0);
        return result;
    }

    private JsonElement webStorefront(String filter, String token) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body><h1>TopSpeed</h1>");
        JsonArray issues = storefront(filter, token, false).getAsJsonObject().getAsJsonArray("issues");
        for (JsonElement element : issues) {
            JsonObject issue = element.getAsJsonObject();
            long id = issue.get("magazineIssueUDID").getAsLong();
            String title = issue.get("magazineTitle").getAsString();
            html.append("<div class=\"issue\"><img src=\"").append(issue.get("frontPageURL").getAsString()).append("\" /><h2>")
                    .append(title).append("</h2>");
            if (issue.get("canDownload").getAsBoolean()) {
                html.append("<a onclick=\"WAI.openIssue(").append(id).append(",false,'").append(title).append("','')\">Read</a>");
            } else {
                html.append("<a onclick=\"WAI.buy(").append(id).append(")\">Buy</a>");
            }
            html.append("</div>");
        }
        JsonObject result = new JsonObject();
        result.addProperty("html", html.append("</body></html>").toString());
        return result;
    }

    private JsonElement categories(boolean leftMenu) {
        JsonArray items = new JsonArray();
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (!leftMenu || category.getAsJsonObject().get("leftMenu").getAsBoolean()) {
                items.add(category);
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /** lastModified is the checksum of the menu, so it changes only when the menu does. */
    private JsonElement menu() {
        JsonObject menu = data.getAsJsonObject("menu").deepCopy();
        CRC32 crc = new CRC32();
        crc.update(menu.toString().getBytes(StandardCharsets.UTF_8));
        menu.addProperty("lastModified", Long.toHexString(crc.getValue()));
        return menu;
    }

    private List<JsonObject> articlesOf(String categoryId) {
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (categoryId.equals(article.getAsJsonObject().get("categoryId").getAsString())) {
                articles.add(article.getAsJsonObject());
            }
        }
        return articles;
    }

    private JsonElement section(String categoryId) {
        if (data.getAsJsonObject("sectionUrls").has(categoryId)) {
            return data.getAsJsonObject("sectionUrls").get(categoryId);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body>");
        JsonArray related = new JsonArray();
        String title = categoryId;
        for (JsonElement category : data.getAsJsonArray("categories")) {
            JsonObject c = category.getAsJsonObject();
            if (c.get("categoryId").getAsString().equals(categoryId)) {
                title = c.get("title").getAsString();
            }
            for (JsonElement sub : c.getAsJsonArray("subCategories")) {
                if (sub.getAsJsonObject().get("categoryId").getAsString().equals(categoryId)) {
                    title = sub.getAsJsonObject().get("title").getAsString();
                }
            }
        }
        html.append("<h1>").append(title).append("</h1>");
        for (JsonObject article : articlesOf(categoryId)) {
            int id = article.get("id").getAsInt();
            related.add(id);
            html.append("<div class=\"article\" onclick=\"WAI.openWebPage('").append(id).append("')\"><img src=\"")
                    .append(article.get("introImage").getAsString()).append("\" /><h2>").append(article.get("title").getAsString())
                    .append("</h2></div>");
        }
        JsonObject result = new JsonObject();
        result.addProperty("title", title);
        result.addProperty("articleSwipe", true);
        result.addProperty("html", html.append("</body></html>").toString());
        result.add("relatedArticles", related);
        return result;
    }

    private JsonObject findArticle(int id) {
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("id").getAsInt() == id) {
                return article.getAsJsonObject();
            }
        }
        throw new RpcError(NOT_FOUND, "no article " + id);
    }

    private JsonElement article(int id) {
        JsonObject article = findArticle(id);
        JsonObject page = new JsonObject();
        for (String field : new String[]{"title", "introImage", "html", "webUrl", "canComment", "showAds"}) {
            page.add(field, article.get(field));
        }
        return page;
    }

    private JsonElement search(String query) {
        JsonArray found = new JsonArray();
        String q = query.toLowerCase(Locale.ROOT).trim();
        for (JsonElement element : data.getAsJsonArray("articles")) {
            JsonObject article = element.getAsJsonObject();
            if (!q.isEmpty() && (article.get("title").getAsString() + " " + article.get("html").getAsString()).toLowerCase(Locale.ROOT).contains(q)) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "article");
                item.addProperty("articleId", article.get("id").getAsString());
                item.addProperty("articleTitle", article.get("title").getAsString());
                item.addProperty("articleCategory", article.get("categoryId").getAsString());
                item.addProperty("articleDate", article.get("date").getAsString());
                item.addProperty("articleImage", article.get("introImage").getAsString());
                item.addProperty("url", article.get("webUrl").getAsString());
                found.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("result", found);
        return result;
    }

    private JsonElement articleId(String url) {
        String clean = url == null ? "" : url.split("[?#]")[0];
        JsonObject result = new JsonObject();
        result.addProperty("found", "false");
        result.addProperty("clean_url", clean);
        for (JsonElement article : data.getAsJsonArray("articles")) {
            if (article.getAsJsonObject().get("webUrl").getAsString().equals(clean)) {
                result.addProperty("found", "true");
                result.addProperty("articleId", article.getAsJsonObject().get("id").getAsString());
            }
        }
        return result;
    }

    private void addComment(JsonObject comment) {
        comment.addProperty("commentId", comments.size() + 1);
        for (String field : new String[]{"numPlus", "numMinus", "parentCommentId", "userId"}) {
            if (!comment.has(field)) {
                comment.addProperty(field, 0);
            }
        }
        if (!comment.has("avatar")) {
            comment.addProperty("avatar", "");
        }
        comments.add(comment);
    }

    private List<JsonObject> commentsOf(int articleId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement comment : comments) {
            if (comment.getAsJsonObject().get("articleId").getAsInt() == articleId) {
                list.add(comment.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonElement readComments(int articleId, String sort) {
        findArticle(articleId);
        List<JsonObject> list = commentsOf(articleId);
        Comparator<JsonObject> order;
        switch (sort) {
            case "user":
                order = Comparator.comparing(c -> c.get("userName").getAsString());
                break;
            case "plus":
                order = Comparator.comparing((JsonObject c) -> c.get("numPlus").getAsInt()).reversed();
                break;
            case "minus":
                order = Comparator.comparing((JsonObject c) -> c.get("numMinus").getAsInt()).reversed();
                break;
            default:
                order = Comparator.comparing((JsonObject c) -> c.get("dateTime").getAsString()).reversed();
        }
        list.sort(order);
        JsonObject result = new JsonObject();
        result.add("comments", new Gson().toJsonTree(list));
        return result;
    }

    private JsonElement createComment(JsonObject user, Map<String, String> p) {
        require(p, "text");
        int articleId = Integer.parseInt(p.get("article_id"));
        findArticle(articleId);
        JsonObject comment = new JsonObject();
        comment.addProperty("articleId", articleId);
        comment.addProperty("userName", (user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()).trim());
        comment.addProperty("subject", p.getOrDefault("subject", ""));
        comment.addProperty("body", "<p>" + p.get("text").replace("<", "&lt;") + "</p>");
        comment.addProperty("dateTime", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new java.util.Date()));
        comment.addProperty("parentCommentId", Integer.parseInt(p.getOrDefault("parent_comment", "0")));
        addComment(comment);
        return comment;
    }

    /** One vote a user a comment; a later vote replaces the earlier one. */
    private JsonElement rateComment(JsonObject user, Map<String, String> p) {
        JsonObject comment = comments.get(Integer.parseInt(p.get("id_comment")) - 1).getAsJsonObject();
        String type = p.get("rate_type");
        if (!"plus".equals(type) && !"minus".equals(type)) {
            throw new RpcError(BAD_REQUEST, "rate_type is plus or minus");
        }
        String previous = votes.put(user.get("email").getAsString() + "/" + p.get("id_comment"), type);
        if (previous != null) {
            comment.addProperty(previous.equals("plus") ? "numPlus" : "numMinus", comment.get(previous.equals("plus") ? "numPlus" : "numMinus").getAsInt() - 1);
        }
        String field = type.equals("plus") ? "numPlus" : "numMinus";
        comment.addProperty(field, comment.get(field).getAsInt() + 1);
        return comment;
    }

    /** A reflow issue's text size follows the variation: small, medium or large. */
    private JsonElement issue(long id, String token, boolean teaser, String variation) {
        JsonObject issue = findIssue(id);
        if (teaser ? !issue.get("hasTeaser").getAsBoolean() : !open(issue, owned(token))) {
            throw new RpcError(UNAUTHORIZED, "issue " + id + " is not open");
        }
        JsonObject content = issue.getAsJsonObject("content").deepCopy();
        for (String field : new String[]{"magazineIssueUDID", "frontPageURL", "releaseDate", "isBook"}) {
            content.add(field, issue.get(field));
        }
        if (content.get("isReflow").getAsInt() == 1) {
            String size = "small".equals(variation) ? "90%" : "large".equals(variation) ? "130%" : "100%";
            content.addProperty("head", content.get("head").getAsString() + "<style>body{font-size:" + size + "}</style>");
        }
        content.addProperty("prospectName", issue.get("magazineTitle").getAsString());
        content.addProperty("prospectLabel", issue.get("magazineIssueNumber").getAsString());
        JsonArray pages = content.getAsJsonArray("pages");
        while (teaser && pages.size() > data.get("teaserPages").getAsInt()) {
            pages.remove(pages.size() - 1);
        }
        content.addProperty("numberOfPages", issue.getAsJsonObject("content").getAsJsonArray("pages").size());
        return content;
    }

    private String page(String name, Map<String, String> p) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>");
        if (name.equals("cart")) {
            // The shop's payment service is not here: nothing can be paid, only cancelled.
            JsonObject issue = findIssue(Long.parseLong(p.get("id")));
            html.append("<p>").append(issue.get("magazineTitle").getAsString()).append(": ").append(issue.get("price").getAsString())
                    .append(" ").append(issue.get("currency").getAsString()).append("</p><p>Payment is not available.</p>")
                    .append("<a onclick=\"WAI.cancel()\">Cancel</a>");
        }
        return html.append("</body></html>").toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A plain image in one colour that the path picks: a banner is wide, anything else upright. */
    static byte[] placeholderPng(String path) throws IOException {
        boolean banner = path.contains("header");
        int w = banner ? 320 : 60, h = banner ? 60 : 80, colour = path.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(new byte[]{(byte) (colour >> 16 | 0x40), (byte) (colour >> 8 | 0x40), (byte) (colour | 0x40)});
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            packed.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", packed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) throws IOException {
        png.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes);
        png.write(body);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(body);
        png.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
