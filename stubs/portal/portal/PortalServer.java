/*
 * Stand-in for the servers the app talks to, which cannot be had here: the operator's portal
 * (under /api/), the licence server (under /licence/, which refuses every key and every purchase)
 * and the feedback address (/feedback, which appends each message to a file). One small HTTP
 * server plays all three roles on one port. Its data (accounts, TV, video club, radio) is read
 * from portal-data.json beside this file.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every answer is HTTP 200 with a JSON body; an error is
 * {"error_code":N,"error_type":T,"message":"..."}. Routes are matched from "/api/", "/licence/",
 * "/feedback" and "/files/" on, so a portal address with a path before them works too.
 * Favourites and parent passwords are kept in memory per account.
 */
public class PortalServer {

    public static final String DATA_PATH = "stubs/portal/portal/portal-data.json";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final File feedbackFile;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> parentPasswords = new ConcurrentHashMap<>();
    private final Map<String, Set<Integer>> favorites = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * Reads portal-data.json from the source tree and writes feedback to a new temporary file.
     */
    public PortalServer() throws IOException {
        this(null, null);
    }

    /**
     * A null data file means the default one; a null feedback file means a new temporary file.
     */
    public PortalServer(File dataFile, File feedbackFile) throws IOException {
        this.data = readData(dataFile);
        if (feedbackFile == null) {
            feedbackFile = File.createTempFile("portal-feedback", ".txt");
            feedbackFile.deleteOnExit();
        }
        this.feedbackFile = feedbackFile;
    }

    private static JsonObject readData(File dataFile) throws IOException {
        File file = dataFile != null ? dataFile : new File(DATA_PATH);
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Listens on the loopback address; port 0 takes a free port.
     */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base address of all three roles, e.g. "http://127.0.0.1:34567".
     */
    public String getAddress() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public File getFeedbackFile() {
        return feedbackFile;
    }

    // ------------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            // The base address is taken from the request's Host header when there is one, so
            // rewritten "url" and "logo" paths point at the host and port the client actually
            // used; without the header it falls back to the bound address.
            String base = "http://" + (host != null ? host : server.getAddress().getHostString() + ":" + getPort());
            int i;
            if ((i = path.indexOf("/files/")) >= 0) {
                serveFile(exchange, path.substring(i + 7));
                return;
            }
            JsonElement answer;
            if ((i = path.indexOf("/api/")) >= 0)
                answer = portal(path.substring(i + 5), query, base);
            else if (path.contains("/licence/"))
                answer = error(1003, 1, "The licence key is not valid");
            else if (path.endsWith("/feedback"))
                answer = feedback(query);
            else
                answer = error(404, 0, "Unknown address");
            send(exchange, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, "application/json; charset=utf-8",
                    gson.toJson(error(500, 0, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JsonElement portal(String route, Map<String, String> query, String base) {
        switch (route) {
            case "version":
                JsonObject version = new JsonObject();
                version.add("version_name", data.get("version_name"));
                version.add("version_code", data.get("version_code"));
                version.add("portal_name", data.get("portal_name"));
                return version;
            case "auth":
                JsonObject account = findAccount(query.get("login"));
                if (account == null || !account.get("password").getAsString().equals(query.get("password")))
                    return error(1003, 0, "Invalid login or password");
                String token = UUID.randomUUID().toString();
                tokens.put(token, query.get("login"));
                JsonObject auth = new JsonObject();
                auth.addProperty("token", token);
                return auth;
        }

        // Tokens exist only in this server's memory, so after a restart, or against another
        // instance, each earlier token answers 406 until the client calls "auth" again; a request
        // with no token or an unknown one never reaches the routes below.
        String login = query.get("token") == null ? null : tokens.get(query.get("token"));
        if (login == null)
            return error(406, 0, "Unknown token");

        switch (route) {
            case "access":
                JsonObject access = new JsonObject();
                access.addProperty("access", findAccount(login).get("access").getAsBoolean());
                return access;
            case "account":
                return withAddresses(findAccount(login).get("account"), base);
            case "parent_password":
                JsonObject password = new JsonObject();
                password.addProperty("password", parentPassword(login));
                return password;
            case "parent_password/set":
                parentPasswords.put(login, query.get("password") == null ? "" : query.get("password"));
                return ok();
            case "events":
                JsonObject events = new JsonObject();
                events.add("messages", data.get("messages"));
                return events;
            case "tv/categories":
                return section("tv").get("categories");
            case "tv/channels":
                return withFavorites(login, "tv", section("tv").getAsJsonArray("channels"), base);
            case "tv/epg":
                return programmes(toInt(query.get("channel"), -1));
            case "vod/categories":
                return section("vod").get("categories");
            case "vod/genres":
                return section("vod").get("genres");
            case "vod/movies":
                return movies(login, query, base);
            case "radio/stations":
                return withFavorites(login, "radio", section("radio").getAsJsonArray("stations"), base);
            case "tv/favorite":
            case "vod/favorite":
            case "radio/favorite":
                Set<Integer> ids = favoriteIds(login, route.substring(0, route.indexOf('/')));
                if ("true".equals(query.get("on")))
                    ids.add(toInt(query.get("id"), -1));
                else
                    ids.remove(toInt(query.get("id"), -1));
                return ok();
            default:
                return error(404, 0, "Unknown request");
        }
    }

    private JsonObject findAccount(String login) {
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("login").getAsString().equals(login))
                return account;
        }
        return null;
    }

    private String parentPassword(String login) {
        return parentPasswords.computeIfAbsent(login, l -> findAccount(l).get("parent_password").getAsString());
    }

    private JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    /**
     * The account's favourites of one section, first taken from the data's "favorite" flags.
     */
    private Set<Integer> favoriteIds(String login, String section) {
        // These sets start from the data's "favorite" flags and then change only in memory, so
        // favourite changes are lost when the server stops.
        return favorites.computeIfAbsent(login + "/" + section, key -> {
            Set<Integer> ids = ConcurrentHashMap.newKeySet();
            String list = "tv".equals(section) ? "channels" : "vod".equals(section) ? "movies" : "stations";
            for (JsonElement item : section(section).getAsJsonArray(list)) {
                JsonObject object = item.getAsJsonObject();
                if (object.has("favorite") && object.get("favorite").getAsBoolean())
                    ids.add(object.get("id").getAsInt());
            }
            return ids;
        });
    }

    private JsonArray withFavorites(String login, String section, JsonArray items, String base) {
        Set<Integer> ids = favoriteIds(login, section);
        JsonArray result = withAddresses(items, base).getAsJsonArray();
        for (JsonElement item : result) {
            JsonObject object = item.getAsJsonObject();
            object.addProperty("favorite", ids.contains(object.get("id").getAsInt()));
        }
        return result;
    }

    /**
     * A copy in which every "url" or "logo" text that is a path ("/...") becomes an address on
     * this server.
     */
    private static JsonElement withAddresses(JsonElement element, String base) {
        JsonElement copy = element.deepCopy();
        rewrite(copy, base);
        return copy;
    }

    private static void rewrite(JsonElement element, String base) {
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray())
                rewrite(item, base);
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                JsonElement value = entry.getValue();
                if ((entry.getKey().equals("url") || entry.getKey().equals("logo")) && value.isJsonPrimitive()
                        && value.getAsString().startsWith("/"))
                    entry.setValue(new JsonPrimitive(base + value.getAsString()));
                else
                    rewrite(value, base);
            }
        }
    }

    /**
     * The movies of the category and genre given (a missing or negative id means all) whose name
     * or original name contains the search text.
     */
    private JsonArray movies(String login, Map<String, String> query, String base) {
        int category = toInt(query.get("category"), -1);
        int genre = toInt(query.get("genre"), -1);
        String search = query.get("search") == null ? "" : query.get("search").toLowerCase(Locale.ROOT);
        JsonArray result = new JsonArray();
        for (JsonElement element : withFavorites(login, "vod", section("vod").getAsJsonArray("movies"), base)) {
            JsonObject movie = element.getAsJsonObject();
            if (category >= 0 && movie.get("categoryId").getAsInt() != category)
                continue;
            if (genre >= 0 && !hasGenre(movie, genre))
                continue;
            if (!search.isEmpty() && !contains(movie, "name", search) && !contains(movie, "originalName", search))
                continue;
            result.add(movie);
        }
        return result;
    }

    private static boolean hasGenre(JsonObject movie, int genre) {
        if (!movie.has("genres"))
            return false;
        for (JsonElement element : movie.getAsJsonArray("genres")) {
            if (element.getAsJsonObject().get("id").getAsInt() == genre)
                return true;
        }
        return false;
    }

    private static boolean contains(JsonObject object, String key, String search) {
        return object.has(key) && object.get(key).getAsString().toLowerCase(Locale.ROOT).contains(search);
    }

    /**
     * The channel's programmes. The data gives each one's start as minutes from the current hour
     * and its length in minutes; the answer gives start and end in epoch milliseconds.
     */
    private JsonArray programmes(int channelId) {
        // The schedule is rebuilt on every call, anchored to the start of the current hour. For
        // example, at 10:42 a programme with startOffset 30 and duration 45 runs from 10:30 to
        // 11:15, so the same data always yields a guide around the present time.
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        JsonArray result = new JsonArray();
        for (JsonElement element : section("tv").getAsJsonArray("programmes")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("channelId").getAsInt() != channelId)
                continue;
            long start = hour + entry.get("startOffset").getAsLong() * 60000L;
            JsonObject programme = new JsonObject();
            programme.add("id", entry.get("id"));
            programme.add("channelId", entry.get("channelId"));
            programme.add("name", entry.get("name"));
            programme.addProperty("start", start);
            programme.addProperty("end", start + entry.get("duration").getAsLong() * 60000L);
            result.add(programme);
        }
        return result;
    }

    private synchronized JsonElement feedback(Map<String, String> query) throws IOException {
        JsonObject message = new JsonObject();
        message.addProperty("subject", query.get("subject"));
        message.addProperty("email", query.get("email"));
        message.addProperty("text", query.get("text"));
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(feedbackFile, true), StandardCharsets.UTF_8)) {
            writer.write(gson.toJson(message) + "\n");
        }
        return ok();
    }

    /**
     * A file from the data's "files": text as it is, or bytes given as "base64:...".
     */
    private void serveFile(HttpExchange exchange, String name) throws IOException {
        JsonObject files = data.getAsJsonObject("files");
        if (!files.has(name)) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String content = files.get(name).getAsString();
        if (content.startsWith("base64:"))
            send(exchange, name.endsWith(".png") ? "image/png" : "application/octet-stream",
                    Base64.getDecoder().decode(content.substring(7)));
        else
            send(exchange, "text/plain; charset=utf-8", content.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------------------------------

    private static JsonObject error(int code, int type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error_code", code);
        error.addProperty("error_type", type);
        error.addProperty("message", message);
        return error;
    }

    private static JsonObject ok() {
        JsonObject ok = new JsonObject();
        ok.addProperty("ok", true);
        return ok;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Argument: [port (0 or none: a free one)].
     */
    public static void main(String[] args) throws IOException {
        PortalServer portal = new PortalServer();
        portal.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Portal, licence and feedback stand-in at " + portal.getAddress()
                + " (feedback: " + portal.getFeedbackFile() + ")");
    }
}
