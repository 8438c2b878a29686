// Part of the stand-in for the app's backend server (no server of the maker's can be had).
package server;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in for the app's backend: an HTTP server on 127.0.0.1 that the app reaches through the
 * JVM proxy settings (http.proxyHost/http.proxyPort), so requests arrive in absolute form. Routes by
 * path only: the host is ignored, "//" collapsed, a first segment app/smart/api/base/server dropped,
 * a trailing "/" dropped. Each area registers its handlers in its XxxApi.register.
 */
public final class BackendServer {
    private static final String[] CONTEXTS = {"app", "smart", "api", "base", "server"};

    private final int requestedPort;
    private final Store store = new Store();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    /** Set system property server.quiet=true to stop the one-line log of each call. */
    private final boolean quiet = Boolean.getBoolean("server.quiet");

    public BackendServer(int port) {
        this.requestedPort = port;
        loadData();
        LoginApi.register(this);
        BabyApi.register(this);
        HealthApi.register(this);
        ExpertApi.register(this);
        HuoDongApi.register(this);
        HuaTiApi.register(this);
        YouJiApi.register(this);
        PersonalApi.register(this);
        CommonApi.register(this);
    }

    /** Registers a handler for a path ("userBasic/login"; it is routed like a request path). */
    public void handle(String path, Handler h) {
        String key = route(path);
        if (handlers.putIfAbsent(key, h) != null) {
            throw new IllegalStateException("two handlers for " + key);
        }
    }

    public Store store() {
        return store;
    }

    public synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            executor = null;
        }
    }

    /** The port it listens on (after start), else the one it was given. */
    public synchronized int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    /** The routing key of a request path: "/smart//health/helpEach/addReply/" → "health/helpEach/addReply". */
    public static String route(String path) {
        String p = path == null ? "" : path.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        int slash = p.indexOf('/');
        String first = slash < 0 ? p : p.substring(0, slash);
        for (String c : CONTEXTS) {
            if (c.equals(first)) {
                p = slash < 0 ? "" : p.substring(slash + 1);
                break;
            }
        }
        return p;
    }

    private void loadData() {
        File f = new File(System.getProperty("server.data", "stubs/server/data.json"));
        if (!f.isFile()) {
            System.out.println("[server] no data file at " + f.getAbsolutePath() + "; starting empty");
            return;
        }
        try {
            store.load(f);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + f, e);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String key = route(ex.getRequestURI().getPath());
            Handler h = handlers.get(key);
            if (h == null) {
                byte[] image = "GET".equalsIgnoreCase(ex.getRequestMethod()) ? store.imageForPath(key) : null;
                if (image != null) {
                    send(ex, 200, imageType(key), image);
                } else {
                    log(ex.getRequestMethod() + " " + key + " -> 404");
                    send(ex, 404, "text/plain;charset=UTF-8", ("no handler for " + key).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            Request req;
            Object result;
            try {
                req = new Request(ex, key, store);
                synchronized (store) {
                    result = h.handle(req);
                }
            } catch (Exception e) {
                log(ex.getRequestMethod() + " " + key + " -> 500 " + e);
                e.printStackTrace();
                send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String[] hd : req.responseHeaders) {
                ex.getResponseHeaders().add(hd[0], hd[1]);
            }
            byte[] body;
            String type = "application/json;charset=UTF-8";
            if (result instanceof byte[]) {
                body = (byte[]) result;
                type = "application/octet-stream";
            } else {
                body = (result == null ? "" : result.toString()).getBytes(StandardCharsets.UTF_8);
            }
            log(req + " -> " + abbreviate(result));
            send(ex, 200, type, body);
        } finally {
            ex.close();
        }
    }

    private void log(String line) {
        if (!quiet) {
            System.out.println("[server] " + line);
        }
    }

    private static String abbreviate(Object result) {
        if (result instanceof byte[]) {
            return ((byte[]) result).length + " bytes";
        }
        String s = String.valueOf(result);
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    private static String imageType(String key) {
        String k = key.toLowerCase(Locale.ROOT);
        if (k.endsWith(".png")) {
            return "image/png";
        }
        if (k.endsWith(".gif")) {
            return "image/gif";
        }
        if (k.endsWith(".jpg") || k.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Starts a stand-in from the command line: port from args[0] (default 8080; 0 = any free port). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = new BackendServer(port);
        s.start();
        System.out.println("[server] backend stand-in listening on 127.0.0.1:" + s.getPort());
        System.out.println("port=" + s.getPort());
    }
}
