package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Server stand-in: one small JDK HTTP (port 80) and HTTPS (port 443) server on 127.0.0.1 (or the loopback address
 * in the property stubserver.ip, so that several checkouts can test at once) that answers the requests
 * the app makes to its servers, which cannot be had here. The run settings (the hosts file and the trust store, see
 * pom.xml) point the app's fixed host names here. Answers are computed from the request by the registered routes,
 * from the data files under stubs/server; every request is recorded.
 */
public final class StubServer {

    /** One request as the app sent it. */
    public static final class Request {
        public final String method, host, path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String host, String path, Map<String, String> query,
                Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String param(String name) {
            return query.get(name);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** The answer to one request. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Response answer(Request request) throws IOException;
    }

    /** The folder of the stand-in's data files. */
    public static final File DATA_DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    /**
     * Registers a route. The key is the path, or the path and the {@code do} parameter as "path?do=Value";
     * a route for the path alone answers every {@code do} that has none of its own; a key ending in "/" answers
     * every path under it that has no route of its own. Answers the route it replaces, so that a test can put it
     * back.
     */
    public static Route route(String key, Route route) {
        return routes.put(key, route);
    }

    /** Starts both servers once per process; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        Routes.registerAll();
        String ip = System.getProperty("stubserver.ip", "127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void clearReceived() {
        received.clear();
    }

    private static SSLContext sslContext() throws Exception {
        String dir = System.getProperty("stubserver.net", "target/net");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                    readAll(exchange.getRequestBody()));
            received.add(request);
            Route route = null;
            if (request.param("do") != null) {
                route = routes.get(request.path + "?do=" + request.param("do"));
            }
            if (route == null) {
                route = routes.get(request.path);
            }
            if (route == null) {
                String best = null;
                for (String key : routes.keySet()) {
                    if (key.endsWith("/") && request.path.startsWith(key) && (best == null || key.length() > best.length())) {
                        best = key;
                    }
                }
                route = best == null ? null : routes.get(best);
            }
            Response response = route == null ? Response.notFound() : route.answer(request);
            for (Map.Entry<String, String> e : response.headers.entrySet()) {
                exchange.getResponseHeaders().set(e.getKey(), e.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            boolean head = "HEAD".equals(request.method);
            exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (Exception e) {
            byte[] text = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, text.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(text);
            }
        } finally {
            exchange.close();
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
