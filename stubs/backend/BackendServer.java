/*
 * Stand-in for the app's backend server (the Belsatro REST API), which cannot be had here. A small
 * JDK HttpServer on 127.0.0.1 that serves and updates the JSON files of a data folder (a temporary
 * copy of it, so the original is never changed) and reports each change to the Firebase stand-in.
 */
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * Endpoints (paths relative to http://127.0.0.1:port/; JSON keys are the SDK models' field names):
 * <pre>
 * GET  apps/{appKey}                       app data (screens and navigation)
 * GET  maps/{mapKey}                       map data (controls, style, start point, search helps)
 * GET  maps/{mapKey}/markers[?continuationKey=k]  {"markers":[…],"nextPageKey":k} in pages of PAGE_SIZE
 * GET  campaigns/{key}                     campaign with the caller's code in myCode (pool and claims left out)
 * POST campaigns/{key}/claim               gives the caller one code of the pool while the campaign runs (the
 *                                          same one again later, none when the pool is empty); answers the
 *                                          campaign as GET does; 401 when authRequired and not signed up
 * POST profile/signup {name, email}        creates a user: {"token":…, "profile":{…}}
 * GET  profile                             the caller's profile (401 without a valid token)
 * PUT  profile {…}                         updates the fields given (not uuid) of the caller's profile, answers it
 * GET  articles/{key}                      article
 * </pre>
 * The caller is the user of the header "Authorization: Bearer &lt;token&gt;", else the device of
 * "X-Belsatro-Device". Folder layout: apps/, maps/, markers/ (one array per map), campaigns/
 * (each with "codes" and "claims"), articles/, profiles/ (one file per token), all {key}.json.
 */
public final class BackendServer {

    /** Markers and participants per page. */
    public static final int PAGE_SIZE = 4;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;
    private static File workDir;
    private static String firebaseUrl;

    private BackendServer() {
    }

    /**
     * Starts on a fresh copy of dataDir; the Firebase URL comes from the system property
     * belsatro.firebase_url (null: the stand-in's default instance).
     */
    public static synchronized void start(File dataDir, int port) throws IOException {
        start(dataDir, port, System.getProperty("belsatro.firebase_url"));
    }

    public static synchronized void start(File dataDir, int port, String firebaseUrl) throws IOException {
        if (server != null) throw new IllegalStateException("already started");
        workDir = Files.createTempDirectory("belsatro-data").toFile();
        copy(dataDir.toPath(), workDir.toPath());
        BackendServer.firebaseUrl = firebaseUrl;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
    }

    /** Stops the server and drops its copy of the data; does nothing when not started. */
    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        delete(workDir.toPath());
        workDir = null;
    }

    /** The working copy of the data folder (null when stopped), for tests that check what reached the server. */
    public static synchronized File workDir() {
        return workDir;
    }

    // ==== Requests ====

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            synchronized (BackendServer.class) {
                reply = route(exchange);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, message(String.valueOf(e.getMessage())));
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.bytes != null ? reply.type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The endpoints of one area, in a file of their own; null when the request is not theirs. */
    interface Routes {
        Reply route(String method, String[] segments, String query, HttpExchange exchange) throws IOException;
    }

    /** Areas asked before the endpoints below. */
    private static final Routes[] ROUTES = {new ContentRoutes(), new ProfileRoutes(), new ConventionRoutes(), new ShopRoutes(), new ContestRoutes()};

    private static Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] segments = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String query = exchange.getRequestURI().getRawQuery();
        for (Routes routes : ROUTES) {
            Reply reply = routes.route(method, segments, query, exchange);
            if (reply != null) return reply;
        }

        if (segments.length == 2 && method.equals("GET") && (segments[0].equals("apps") || segments[0].equals("maps") || segments[0].equals("articles"))) {
            return found(read(segments[0], segments[1]));
        }
        if (segments.length == 3 && method.equals("GET") && segments[0].equals("maps") && segments[2].equals("markers")) {
            return markers(segments[1], parameter(query, "continuationKey"));
        }
        if (segments[0].equals("campaigns") && segments.length == 2 && method.equals("GET")) {
            JsonObject campaign = read("campaigns", segments[1]);
            return campaign == null ? notFound() : ok(campaignFor(campaign, caller(exchange)));
        }
        if (segments[0].equals("campaigns") && segments.length == 3 && segments[2].equals("claim") && method.equals("POST")) {
            return claim(segments[1], exchange);
        }
        if (segments[0].equals("profile")) {
            if (segments.length == 2 && segments[1].equals("signup") && method.equals("POST")) {
                return signUp(body(exchange));
            }
            String token = token(exchange);
            JsonObject profile = token == null ? null : read("profiles", token);
            if (profile == null) return new Reply(401, message("not signed in"));
            if (segments.length == 1 && method.equals("GET")) return ok(profile);
            if (segments.length == 1 && method.equals("PUT")) {
                for (Map.Entry<String, JsonElement> field : body(exchange).entrySet()) {
                    if (!field.getKey().equals("uuid")) profile.add(field.getKey(), field.getValue());
                }
                write("profiles", token, profile);
                changed("users/" + profile.get("uuid").getAsString());
                return ok(profile);
            }
        }
        return notFound();
    }

    private static Reply markers(String mapKey, String continuationKey) throws IOException {
        JsonArray all = readArray("markers", mapKey);
        if (all == null) return notFound();
        int from = continuationKey == null ? 0 : Integer.parseInt(continuationKey);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        JsonArray page = new JsonArray();
        for (int i = from; i < to; i++) page.add(all.get(i));
        JsonObject answer = new JsonObject();
        answer.add("markers", page);
        if (to < all.size()) answer.addProperty("nextPageKey", String.valueOf(to));
        return ok(answer);
    }

    private static Reply claim(String key, HttpExchange exchange) throws IOException {
        JsonObject campaign = read("campaigns", key);
        if (campaign == null) return notFound();
        String user = caller(exchange);
        boolean signedIn = token(exchange) != null && read("profiles", token(exchange)) != null;
        if (user == null || (campaign.get("authRequired").getAsBoolean() && !signedIn)) {
            return new Reply(401, message("sign-up required"));
        }
        JsonObject claims = campaign.getAsJsonObject("claims");
        JsonArray codes = campaign.getAsJsonArray("codes");
        Instant now = Instant.now();
        boolean running = now.isAfter(time(campaign, "start")) && now.isBefore(time(campaign, "end"));
        if (running && !claims.has(user) && codes.size() > 0) {
            claims.add(user, codes.remove(0));
            write("campaigns", key, campaign);
            changed("campaigns/" + key);
        }
        return ok(campaignFor(campaign, user));
    }

    private static Reply signUp(JsonObject form) throws IOException {
        String name = form.get("name").getAsString().trim();
        String email = form.get("email").getAsString().trim();
        if (name.isEmpty() || !email.contains("@")) return new Reply(400, message("name and e-mail needed"));
        JsonObject profile = new JsonObject();
        profile.addProperty("uuid", UUID.randomUUID().toString());
        profile.addProperty("fullName", name);
        profile.addProperty("email", email);
        profile.addProperty("anonymous", false);
        String token = UUID.randomUUID().toString();
        write("profiles", token, profile);
        changed("users/" + profile.get("uuid").getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("profile", profile);
        return ok(answer);
    }

    static Instant time(JsonObject object, String field) {
        return OffsetDateTime.parse(object.get(field).getAsString()).toInstant();
    }

    /** The campaign as the caller sees it: myCode is the caller's claimed code, pool and claims are left out. */
    private static JsonObject campaignFor(JsonObject campaign, String user) {
        JsonObject view = campaign.deepCopy();
        view.remove("codes");
        view.remove("claims");
        JsonElement code = user == null ? null : campaign.getAsJsonObject("claims").get(user);
        if (code != null) view.add("myCode", code);
        return view;
    }

    /** The user of a valid token, else the device id, else null. */
    static String caller(HttpExchange exchange) throws IOException {
        String token = token(exchange);
        JsonObject profile = token == null ? null : read("profiles", token);
        if (profile != null) return "user:" + profile.get("uuid").getAsString();
        String device = exchange.getRequestHeaders().getFirst("X-Belsatro-Device");
        return device == null ? null : "device:" + device;
    }

    static String token(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    static String parameter(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Writes the change time at the path in the Firebase stand-in, so live listeners reload. */
    static void changed(String path) {
        FirebaseDatabase database = firebaseUrl == null ? FirebaseDatabase.getInstance() : FirebaseDatabase.getInstance(firebaseUrl);
        database.getReference(path).setValue(System.currentTimeMillis());
    }

    // ==== Files ====

    static File file(String folder, String key) {
        if (!key.matches("[A-Za-z0-9_.\\-]+") || key.startsWith(".")) throw new IllegalArgumentException("bad key " + key);
        return new File(new File(workDir, folder), key + ".json");
    }

    static JsonObject read(String folder, String key) throws IOException {
        File f = file(folder, key);
        return f.isFile() ? JsonParser.parseString(Files.readString(f.toPath())).getAsJsonObject() : null;
    }

    static JsonArray readArray(String folder, String key) throws IOException {
        File f = file(folder, key);
        return f.isFile() ? JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray() : null;
    }

    static void write(String folder, String key, JsonElement value) throws IOException {
        File f = file(folder, key);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), GSON.toJson(value));
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path source : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(source).toString());
                if (Files.isDirectory(source)) Files.createDirectories(target);
                else Files.copy(source, target);
            }
        }
    }

    private static void delete(Path dir) {
        try (Stream<Path> paths = Files.walk(dir)) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException ignored) {
            // A leftover temporary folder does no harm.
        }
    }

    // ==== Replies ====

    static final class Reply {
        final int status;
        final JsonElement body;
        /** A file's bytes answered as they are (with type as Content-Type) instead of body. */
        byte[] bytes;
        String type;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Answers the bytes (e.g. an image) with the given Content-Type. */
    static Reply bytes(byte[] bytes, String type) {
        Reply reply = new Reply(200, null);
        reply.bytes = bytes;
        reply.type = type;
        return reply;
    }

    static Reply ok(JsonElement body) {
        return new Reply(200, body);
    }

    static Reply found(JsonElement body) {
        return body == null ? notFound() : ok(body);
    }

    static Reply notFound() {
        return new Reply(404, message("not found"));
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }
}
