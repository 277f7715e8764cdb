// Stand-in replacement for the app's PHP backend (which cannot be had): one router on the JDK's
// HTTP server, answering http on 127.0.0.1:80 and https on 127.0.0.1:443 for every host name the
// app names (stubs/hosts maps them here; stub-server.p12 holds the certificate and is the trust store).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    public static final String KEYSTORE = "stub-server.p12", KEYSTORE_PASSWORD = "changeit";
    /** Set once a copy of this class has bound the ports in this JVM (Robolectric may load a second copy). */
    private static final String STARTED_PROPERTY = "stubserver.started";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService workers;
    private static Api api;

    /** One request: the merged parameters (path pairs, query, body), the uploaded files and the cookies. */
    static final class Request {
        final Map<String, String> params = new LinkedHashMap<>(), cookies = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        final List<String> setCookies = new ArrayList<>();

        /** The parameter, "" when absent (a pair without a value arrives as ""). */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    record Upload(String filename, byte[] bytes) {}

    private StubServer() {}

    /** The folder holding data.json, uploads/ and the keystore: -Dstubserver.dir, else stubs/server. */
    public static Path dir() {
        return Paths.get(System.getProperty("stubserver.dir", "stubs/server"));
    }

    /** The http and https ports: 80 and 443 unless -Dstubserver.httpPort / -Dstubserver.httpsPort say otherwise. */
    static int port(String scheme) {
        return Integer.getInteger("stubserver." + scheme + "Port", scheme.equals("https") ? 443 : 80);
    }

    /** Binds http 127.0.0.1:80 and https 127.0.0.1:443 (see port) and loads the data; a second call does nothing. */
    public static synchronized void start() {
        if (api != null || "true".equals(System.getProperty(STARTED_PROPERTY))) return;
        try {
            Api fresh = new Api(Data.load(dir().resolve("data.json")));
            InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            workers = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            http = HttpServer.create(new InetSocketAddress(local, port("http")), 50);
            http.createContext("/", ex -> handle(ex, "http"));
            http.setExecutor(workers);
            https = HttpsServer.create(new InetSocketAddress(local, port("https")), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", ex -> handle(ex, "https"));
            https.setExecutor(workers);
            api = fresh;
            http.start();
            https.start();
            System.setProperty(STARTED_PROPERTY, "true");
            log("started on http://127.0.0.1:" + port("http") + " and https://127.0.0.1:" + port("https") + ", data " + dir().resolve("data.json"));
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub server could not start (ports 80/443 taken or not allowed?): " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (workers != null) workers.shutdownNow();
        if (api != null) System.clearProperty(STARTED_PROPERTY);
        http = null;
        https = null;
        workers = null;
        api = null;
    }

    public static void main(String[] args) {
        start();
        System.out.println("stub server running; hosts: " + dir().resolveSibling("hosts") + ", trust store: " + dir().resolve(KEYSTORE));
    }

    /** The server's TLS context, from the keystore in dir(). */
    public static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir().resolve(KEYSTORE))) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Writes one line to stdout and appends it to target/stub-server.log (or -Dstubserver.log). */
    static synchronized void log(String line) {
        String text = "[stub-server] " + java.time.LocalDateTime.now().withNano(0) + " " + line;
        System.out.println(text);
        try {
            Path file = Paths.get(System.getProperty("stubserver.log", "target/stub-server.log"));
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, text + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.out.println("[stub-server] cannot write log: " + e);
        }
    }

    // ---- routing --------------------------------------------------------------------------------

    private static void handle(HttpExchange ex, String scheme) {
        int status = 500;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            List<String> segs = new ArrayList<>();
            for (String s : path.split("/")) if (!s.isEmpty()) segs.add(decode(s));
            status = route(ex, segs);
            log(ex.getRequestMethod() + " " + scheme + " " + ex.getRequestURI().getRawPath() + " -> " + status);
        } catch (Exception e) {
            log(ex.getRequestMethod() + " " + scheme + " " + ex.getRequestURI() + " failed: " + e);
            e.printStackTrace(System.out);
            try {
                send(ex, 500, "text/plain; charset=utf-8", "500 Internal Server Error".getBytes(StandardCharsets.UTF_8), List.of());
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static int route(HttpExchange ex, List<String> segs) throws IOException {
        Api current;
        synchronized (StubServer.class) {
            current = api;
        }
        if (current == null) return notFound(ex);
        if (segs.size() >= 2 && segs.get(0).equalsIgnoreCase("uploads")) return file(ex, current, segs);
        if (segs.size() < 4 || !segs.get(0).equalsIgnoreCase("index.php") || !segs.get(1).equalsIgnoreCase("app")) return notFound(ex);
        Function<Request, Object> action = current.action(segs.get(2), segs.get(3));
        if (action == null) return notFound(ex);
        Request r = new Request();
        for (int i = 4; i + 1 < segs.size(); i += 2) r.params.put(segs.get(i), segs.get(i + 1));
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        parseBody(ex, r);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) r.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
        }
        Object answer;
        synchronized (current) {
            answer = action.apply(r);
        }
        if (answer instanceof Api.Html page) {
            return send(ex, page.status(), "text/html; charset=utf-8", page.html().getBytes(StandardCharsets.UTF_8), r.setCookies);
        }
        return sendJson(ex, answer, r.setCookies);
    }

    /** Files under /uploads/: first those kept in memory (the app's uploads this run, the version download), then stubs/server/uploads. */
    private static int file(HttpExchange ex, Api current, List<String> segs) throws IOException {
        if (segs.contains("..")) return notFound(ex);
        String rel = String.join("/", segs.subList(1, segs.size()));
        byte[] bytes;
        synchronized (current) {
            bytes = current.uploads.get("uploads/" + rel);
        }
        if (bytes == null) {
            Path f = dir().resolve("uploads").resolve(rel).normalize();
            if (!f.startsWith(dir().resolve("uploads").normalize()) || !Files.isRegularFile(f)) return notFound(ex);
            bytes = Files.readAllBytes(f);
        }
        String type = Api.imageType(bytes);
        return send(ex, 200, type == null ? "application/octet-stream" : "image/" + (type.equals("jpg") ? "jpeg" : type), bytes, List.of());
    }

    private static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8), List.of());
    }

    /** Compact JSON. */
    private static int sendJson(HttpExchange ex, Object answer, List<String> cookies) throws IOException {
        String json = GSON.toJson(answer);
        return send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), cookies);
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body, List<String> cookies) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        for (String c : cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
        return status;
    }

    // ---- parameters -----------------------------------------------------------------------------

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** a=1&b=2 (UTF-8); a pair without "=" gives "". */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static void parseBody(HttpExchange ex, Request r) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && boundary.find()) parseMultipart(body, boundary.group(1), r);
        else parseForm(new String(body, StandardCharsets.UTF_8), r.params);
    }

    private static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""), filename = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                Matcher n = name.matcher(headers), f = filename.matcher(headers);
                if (n.find()) {
                    if (f.find()) r.files.put(n.group(1), new Upload(f.group(1), content));
                    else r.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
