/*
 * StandIn: a stand-in for the outside hosts the app calls (payments.example, the image and pass hosts,
 * chart.googleapis.com, maps.googleapis.com), none of which can be reached here. It is this project's own
 * code, written from the app's callers: it answers from its own state, seeded from stubs/data.json and
 * stubs/images/<host>/<path>, and its endpoints change that state (a payment moves a balance, an upload adds a
 * file). It listens on 127.0.0.1, HTTPS on 443 and HTTP on 80, and answers by the Host header. The names reach
 * it through the JVM hosts file stubs/hosts (-Djdk.net.hosts.file) and a certificate the build makes under
 * target/ (-Dstandin.keystore here, trusted by clients through -Djavax.net.ssl.trustStore).
 *
 * Wire format (GUIDE.md): POST https://payments.example/app/<method>, form-encoded parameters, plus deviceId
 * and sessionId. 200 = JSON; any other status = the message as plain text.
 *
 * Tests: StandIn.ensureStarted() in @BeforeClass, StandIn.reset() in @Before, then StandIn.state(),
 * StandIn.member("alice") ... to check what moved on the server.
 *
 * Adding an area: a class implementing StandIn.Api whose register(s) calls s.on("method", handler) (needs a live
 * session), s.onOpen(...) (no session needed) or s.onGet(host, pathPrefix, handler), plus one line in APIS.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    /** The areas, one line each. Each class registers its own methods in register(StandIn). */
    private static final Api[] APIS = {
        new SessionApi(),
        new ContactsApi(),
        new OtherCallsApi(),
        new GiftCardApi(),
        new CouponsApi(),
        new PayApi(),
        new MerchantsApi(),
        new OrderAheadApi(),
        new PendingApi(),
        new NoticesApi(),
    };

    public static final String PAYMENTS = "payments.example";
    public static final String SESSION_EXPIRED = "Session has expired. Please sign in again.";
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Seed ids stay below this; nextId() counts up from it after every reset. */
    private static final long FIRST_ID = 10001;
    /** The copy of this class that holds the ports keeps a thread of this name (see ensureStarted). */
    private static final String OWNER_THREAD = "standin-owner";

    // ---------------------------------------------------------------- extension points

    /** One area of endpoints. */
    public interface Api {
        void register(StandIn s);
    }

    /** One endpoint. Runs under the state lock, so it may read and change state freely. */
    public interface Handler {
        Response handle(Request r) throws Exception;
    }

    /** What a handler gets. */
    public static final class Request {
        public final String path;
        /** The payments method name, null for a GET route. */
        public final String method;
        /** Form and query parameters, every value of each name in order. */
        public final Map<String, List<String>> params;
        /** The sessionId parameter as sent (may be null or dead). */
        public final String sessionId;
        /** The member of the live session, or null (only for onOpen methods and GET routes). */
        public final JsonObject member;

        Request(String path, String method, Map<String, List<String>> params, String sessionId, JsonObject member) {
            this.path = path;
            this.method = method;
            this.params = params;
            this.sessionId = sessionId;
            this.member = member;
        }

        /** The first value of a parameter, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null ? fallback : value;
        }

        /** A non-empty parameter, or a 400 answer naming it. */
        public String require(String name) {
            String value = param(name);
            if (value == null || value.isEmpty()) {
                throw fail(400, "Missing parameter " + name);
            }
            return value;
        }
    }

    /** What a handler answers. */
    public static final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** 200 with a value as JSON: a JsonElement as it is, anything else through Gson. */
        public static Response json(Object value) {
            String text = value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value);
            return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A status with a plain-text message (the client throws it as an Exception message). */
        public static Response text(int status, String message) {
            return new Response(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(String type, byte[] body) {
            return new Response(200, type, body);
        }

        public static Response notFound() {
            return text(404, "Not found");
        }
    }

    /** Thrown by a handler (throw StandIn.fail(403, "...")) to answer a status with a message. */
    public static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public static Failure fail(int status, String message) {
        return new Failure(status, message);
    }

    private final Map<String, Handler> methods = new HashMap<>();
    private final Set<String> openMethods = new HashSet<>();
    private final Map<String, Handler> getRoutes = new LinkedHashMap<>();

    /** A payments method that needs a live session; without one it answers 401 SESSION_EXPIRED. */
    public void on(String method, Handler handler) {
        if (methods.put(method, handler) != null) {
            throw new IllegalStateException("Two handlers for " + method);
        }
    }

    /** A payments method that works without a session (r.member is still set when a live one is sent). */
    public void onOpen(String method, Handler handler) {
        on(method, handler);
        openMethods.add(method);
    }

    /** A GET on another host, for paths starting with pathPrefix (e.g. "chart.googleapis.com", "/chart"). */
    public void onGet(String host, String pathPrefix, Handler handler) {
        if (getRoutes.put(host + pathPrefix, handler) != null) {
            throw new IllegalStateException("Two handlers for " + host + pathPrefix);
        }
    }

    // ---------------------------------------------------------------- state

    private static final Object LOCK = new Object();
    private static JsonObject state;
    private static final Map<String, byte[]> files = new HashMap<>();
    private static final List<String> calls = new ArrayList<>();
    private static long nextId = FIRST_ID;

    /** The whole state tree (the seed file plus "sessions"); live, not a copy. */
    public static JsonObject state() {
        synchronized (LOCK) {
            if (state == null) {
                load();
            }
            return state;
        }
    }

    /** Back to the seed: data.json, stubs/images, no sessions, no calls, ids counting from the start. */
    public static void reset() {
        synchronized (LOCK) {
            load();
        }
    }

    private static void load() {
        Path dir = dataDir();
        try {
            state = JsonParser.parseString(Files.readString(dir.resolve("data.json"))).getAsJsonObject();
            state.add("sessions", new JsonObject());
            files.clear();
            Path images = dir.resolve("images");
            if (Files.isDirectory(images)) {
                try (Stream<Path> walk = Files.walk(images)) {
                    for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                        Path rel = images.relativize(p);
                        if (rel.getNameCount() < 2) {
                            continue;
                        }
                        String host = rel.getName(0).toString();
                        String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                        files.put(host + "/" + path, Files.readAllBytes(p));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stand-in seed in " + dir.toAbsolutePath(), e);
        }
        calls.clear();
        nextId = FIRST_ID;
    }

    private static Path dataDir() {
        return Paths.get(System.getProperty("standin.data", "stubs"));
    }

    /** The array under a top-level key, created empty if the seed has none. */
    public static JsonArray list(String key) {
        JsonObject s = state();
        if (!s.has(key)) {
            s.add(key, new JsonArray());
        }
        return s.getAsJsonArray(key);
    }

    /** The first object in list(key) whose field equals value, or null. */
    public static JsonObject find(String key, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : list(key)) {
            JsonObject o = e.getAsJsonObject();
            if (value.equals(str(o, field))) {
                return o;
            }
        }
        return null;
    }

    public static JsonObject member(String userName) {
        return find("members", "userName", userName);
    }

    /** A member by its uid (the app's memberUId) or its memberId. */
    public static JsonObject memberById(String id) {
        JsonObject m = find("members", "uid", id);
        return m != null ? m : find("members", "memberId", id);
    }

    /** A merchant by id or displayId. */
    public static JsonObject merchant(String id) {
        JsonObject m = find("merchants", "id", id);
        return m != null ? m : find("merchants", "displayId", id);
    }

    /** A member's balance as the server holds it, e.g. "250.00". */
    public static String balance(String userName) {
        return balance(member(userName));
    }

    /** A member's or merchant's balance, e.g. "250.00". */
    public static String balance(JsonObject party) {
        return money(money(party, "balance"));
    }

    /** A field as text, "" when missing or null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A money field (text or number) as a number; 0 when missing. */
    public static BigDecimal money(JsonObject o, String field) {
        String text = str(o, field);
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public static void setMoney(JsonObject o, String field, BigDecimal value) {
        o.addProperty(field, money(value));
    }

    /** Money as the app shows it: two decimals, no grouping, e.g. "1200.50". */
    public static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** An amount sent by the client; a 400 answer when it is not a number. */
    public static BigDecimal parseMoney(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            throw fail(400, "Invalid amount: " + text);
        }
    }

    /** A fresh numeric id (the app parses some ids with Integer.parseInt). */
    public static String nextId() {
        synchronized (LOCK) {
            return String.valueOf(nextId++);
        }
    }

    /** Stores a file served by GET https://host/path (path with or without the leading "/"). */
    public static void putFile(String host, String path, byte[] bytes) {
        synchronized (LOCK) {
            state();
            files.put(host + "/" + strip(path), bytes);
        }
    }

    /** A stored file, or null. */
    public static byte[] file(String host, String path) {
        synchronized (LOCK) {
            state();
            return files.get(host + "/" + strip(path));
        }
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /** The payments methods called since the last reset, in order. */
    public static List<String> calls() {
        synchronized (LOCK) {
            return new ArrayList<>(calls);
        }
    }

    // ---------------------------------------------------------------- push messages

    /**
     * A push message for a member, sent when the state changes for that member (e.g. "@refresh_transactions",
     * "@refresh_pending_transactions", "@received_coupon"). Every message is kept in order under "pushes"
     * ({"to": uid, "body": text}) and sent over XMPP to the member's live sessions (Xmpp).
     */
    public static void push(JsonObject member, String body) {
        JsonObject p = new JsonObject();
        p.addProperty("to", str(member, "uid"));
        p.addProperty("body", body);
        list("pushes").add(p);
        Xmpp.send(member, body);
    }

    // ---------------------------------------------------------------- sessions

    /** Starts a session for a member; answers its id. */
    public static String startSession(JsonObject member, String deviceId, String location) {
        String id = UUID.randomUUID().toString().replace("-", "");
        JsonObject s = new JsonObject();
        s.addProperty("userName", str(member, "userName"));
        s.addProperty("deviceId", deviceId);
        s.addProperty("location", location);
        s.addProperty("started", System.currentTimeMillis());
        s.addProperty("live", true);
        state().getAsJsonObject("sessions").add(id, s);
        return id;
    }

    public static void endSession(String sessionId) {
        JsonObject s = session(sessionId);
        if (s != null) {
            s.addProperty("live", false);
        }
    }

    /** The member of a live session, or null. */
    public static JsonObject sessionMember(String sessionId) {
        JsonObject s = session(sessionId);
        return s == null || !s.get("live").getAsBoolean() ? null : member(str(s, "userName"));
    }

    /** A session, live or ended, or null. */
    static JsonObject session(String sessionId) {
        JsonObject sessions = state().getAsJsonObject("sessions");
        return sessionId == null || !sessions.has(sessionId) ? null : sessions.getAsJsonObject(sessionId);
    }

    /** The ids of a member's live sessions. */
    public static List<String> liveSessions(String userName) {
        synchronized (LOCK) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : state().getAsJsonObject("sessions").entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                if (s.get("live").getAsBoolean() && userName.equals(str(s, "userName"))) {
                    ids.add(e.getKey());
                }
            }
            return ids;
        }
    }

    /** Ends every session of a member, as a server-side expiry would (tests of the sign-in-again path). */
    public static void expireSessions(String userName) {
        synchronized (LOCK) {
            for (String id : liveSessions(userName)) {
                endSession(id);
            }
        }
    }

    // ---------------------------------------------------------------- serving

    private static StandIn instance;
    /** The server itself, on a free port; the lenient fronts hold 443 (HTTPS) and 80. */
    private HttpServer http;
    private ServerSocket[] fronts;
    private ExecutorService pool;
    private Thread owner;

    /**
     * Starts the stand-in once per JVM; later calls answer the running one. Robolectric loads this class
     * again in each sandbox class loader; such a second copy asks the first (through its named thread) to
     * let go of the ports, and takes over with its own state.
     */
    public static synchronized StandIn ensureStarted() {
        if (instance != null && instance.owner.isAlive()) {
            return instance;
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (OWNER_THREAD.equals(t.getName())) {
                t.interrupt();
                try {
                    t.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        Xmpp.ensureServer(dataDir());
        StandIn s = new StandIn();
        try {
            s.start();
        } catch (Exception e) {
            s.stopServers();
            throw new IllegalStateException("The stand-in cannot listen on 127.0.0.1:443 and :80"
                    + " (is another one running, or no root?)", e);
        }
        instance = s;
        return s;
    }

    private StandIn() {
    }

    private void start() throws Exception {
        for (Api api : APIS) {
            api.register(this);
        }
        state();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-worker");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        http.createContext("/", this::exchange);
        http.setExecutor(pool);
        fronts = new ServerSocket[] {sslContext().getServerSocketFactory().createServerSocket(), new ServerSocket()};
        for (int i = 0; i < fronts.length; i++) {
            fronts[i].setReuseAddress(true);
            fronts[i].bind(new InetSocketAddress(loopback, i == 0 ? 443 : 80), 50);
        }
        // Started from a daemon thread, the servers' dispatcher threads are daemons too: a test JVM ends
        // without stopping them; main() keeps the process alive itself.
        CountDownLatch started = new CountDownLatch(1);
        owner = new Thread(() -> {
            http.start();
            for (ServerSocket front : fronts) {
                pool.execute(() -> accept(front));
            }
            started.countDown();
            try {
                new CountDownLatch(1).await();
            } catch (InterruptedException e) {
                // asked to let go of the ports
            }
            stopServers();
        }, OWNER_THREAD);
        owner.setDaemon(true);
        owner.start();
        started.await();
    }

    private void stopServers() {
        for (int i = 0; fronts != null && i < fronts.length; i++) {
            try {
                fronts[i].close();
            } catch (IOException e) {
                // closed already
            }
        }
        if (http != null) {
            http.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    private static SSLContext sslContext() throws Exception {
        String file = System.getProperty("standin.keystore", "target/standin.jks");
        char[] password = System.getProperty("standin.keystorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        warmUp(context);
        return context;
    }

    /**
     * The JDK's TLS code lists the EC curves once, through the first security provider. Under Robolectric that
     * is Conscrypt, which throws on the binary curves, and the server's handshakes then die. So that first use
     * happens here, with Conscrypt out of the list for a moment.
     */
    private static void warmUp(SSLContext context) {
        Provider conscrypt = Security.getProvider("Conscrypt");
        if (conscrypt == null) {
            context.createSSLEngine();
            return;
        }
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        Security.removeProvider(conscrypt.getName());
        try {
            context.createSSLEngine();
        } finally {
            Security.insertProviderAt(conscrypt, position);
        }
    }

    /**
     * The lenient front. The maps host takes a raw '|' in a query (types=cafe|bar), which the JDK server refuses
     * with 400 before any handler; so each connection comes here first, the target of each request line gets
     * what a URI may not hold percent-encoded, and the rest passes on unchanged to the server and back.
     */
    private void accept(ServerSocket front) {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> relay(client));
            } catch (IOException e) {
                // the ports are let go
            }
        }
    }

    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d+)");

    private void relay(Socket client) {
        try (Socket server = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            pool.execute(() -> {
                try (client) {
                    server.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException e) {
                    // either side closed
                }
            });
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = server.getOutputStream();
            for (String head = head(in); head != null; head = head(in)) {
                int from = head.indexOf(' ') + 1;
                int to = head.indexOf(' ', from);
                out.write((head.substring(0, from) + lenient(head.substring(from, to)) + head.substring(to))
                        .getBytes(StandardCharsets.ISO_8859_1));
                Matcher length = CONTENT_LENGTH.matcher(head);
                out.write(in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0));
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    /** A request's line and headers, up to the empty line; null at the end of the connection. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (int b = in.read(); b >= 0; b = in.read()) {
            head.append((char) b);
            if (b == '\n' && head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                return head.toString();
            }
        }
        return null;
    }

    private static String lenient(String target) {
        StringBuilder encoded = new StringBuilder();
        for (char c : target.toCharArray()) {
            encoded.append(c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) < 0 ? String.valueOf(c)
                    : String.format("%%%02X", (int) c));
        }
        return encoded.toString();
    }

    private void exchange(HttpExchange x) throws IOException {
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            Response r;
            synchronized (LOCK) {
                r = route(x, body);
            }
            x.getResponseHeaders().set("Content-Type", r.type);
            boolean head = "HEAD".equals(x.getRequestMethod());
            x.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
            if (!head) {
                try (OutputStream out = x.getResponseBody()) {
                    out.write(r.body);
                }
            }
        } finally {
            x.close();
        }
    }

    private Response route(HttpExchange x, byte[] body) {
        String host = x.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        String path = x.getRequestURI().getPath();
        Map<String, List<String>> params = new LinkedHashMap<>();
        parseForm(x.getRequestURI().getRawQuery(), params);
        String type = x.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        try {
            if (host.equals(PAYMENTS) && path.startsWith("/app/")) {
                return call(path, path.substring("/app/".length()), params);
            }
            for (Map.Entry<String, Handler> e : getRoutes.entrySet()) {
                if ((host + path).startsWith(e.getKey())) {
                    return e.getValue().handle(new Request(path, null, params, null, null));
                }
            }
            byte[] bytes = files.get(host + path);
            return bytes == null ? Response.notFound() : Response.bytes(contentType(path), bytes);
        } catch (Failure f) {
            return Response.text(f.status, f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Response.text(500, "Stand-in error: " + e);
        }
    }

    private Response call(String path, String method, Map<String, List<String>> params) throws Exception {
        Handler handler = methods.get(method);
        if (handler == null) {
            return Response.text(404, "Unknown method " + method);
        }
        calls.add(method);
        List<String> sid = params.get("sessionId");
        String sessionId = sid == null || sid.isEmpty() ? null : sid.get(0);
        JsonObject member = sessionMember(sessionId);
        if (member == null && !openMethods.contains(method)) {
            return Response.text(401, SESSION_EXPIRED);
        }
        return handler.handle(new Request(path, method, params, sessionId, member));
    }

    private static void parseForm(String text, Map<String, List<String>> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".pkpass")) return "application/vnd.apple.pkpass";
        if (p.endsWith(".json")) return "application/json";
        if (p.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    /** Runs the stand-in by itself until the process is stopped. */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("Stand-in listening on 127.0.0.1:443 (HTTPS) and :80 (HTTP), data from "
                + dataDir().toAbsolutePath());
        Thread.currentThread().join();
    }
}
