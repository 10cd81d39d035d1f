/*
 * The stand-in for the app's server. It answers, on 127.0.0.1 ports 80 (HTTP) and 443 (HTTPS),
 * every path the app calls on its placeholder hosts (see HOSTS and stubs/hosts), computing each
 * answer from the request and from the small data files in standin/ (classpath resources).
 * The JVM is pointed at it by -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/standin.jks (password "standin"); the HTTPS side uses the
 * same keystore. start() serves once per JVM; main() runs it on its own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** The hosts the app names; stubs/hosts maps each of them to 127.0.0.1. */
    public static final String[] HOSTS = {
            "backend.example", "api.example", "api.tvlive.example", "api.tv.example", "update.app.example",
            "update.example", "api.video.example", "wx.tvbrowser.example", "cdn1.tvbrowser.example",
            "www.tvbrowser.example", "www.tvhelp.example", "scripts.example"};

    static final Charset GBK = Charset.forName("GBK");
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String PASSWORD = "standin";
    private static final String STARTED = "standin.server.started";
    private static String keystorePath;

    private StandInServer() {
    }

    /**
     * Starts the server unless this JVM already runs it. Under Robolectric each sandbox loads its
     * own copy of this class, so the one the system class loader holds is started instead.
     */
    public static synchronized void start() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() != system) {
            try {
                Class.forName(StandInServer.class.getName(), true, system).getMethod("start").invoke(null);
                return;
            } catch (java.lang.reflect.InvocationTargetException e) {
                throw new IllegalStateException("stand-in server: " + e.getCause(), e.getCause());
            } catch (ReflectiveOperationException e) {
                // not on the system class path: serve from this copy
            }
        }
        if (System.getProperty(STARTED) != null) {
            return;
        }
        final CountDownLatch ready = new CountDownLatch(1);
        final Throwable[] failure = new Throwable[1];
        // Servers made from a daemon thread run their dispatchers as daemons, so they never
        // keep the JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serve();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                ready.countDown();
            }
        }, "standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server: " + failure[0], failure[0]);
        }
        System.setProperty(STARTED, "true");
    }

    /** Runs the server until the process is stopped; the argument, if any, is the path of standin.jks. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            keystorePath = args[0];
        }
        start();
        System.out.println("stand-in server on 127.0.0.1:80 and :443 for " + String.join(", ", HOSTS));
        Thread.currentThread().join();
    }

    private static void serve() throws Exception {
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-worker");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        };
        InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        boolean served = false;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 50);
            http.createContext("/", handler);
            http.setExecutor(pool);
            http.start();
            served = true;
        } catch (java.net.BindException e) {
            System.err.println("stand-in server: port 80 is taken (" + e.getMessage() + "); using the server there");
        }
        File keystore = keystore();
        if (keystore == null) {
            System.err.println("stand-in server: no standin.jks found; HTTPS is not served");
            return;
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keystore);
        try {
            ks.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(pool);
            https.start();
        } catch (java.net.BindException e) {
            if (served) {
                throw e;
            }
            System.err.println("stand-in server: port 443 is taken too; using the server there");
        }
    }

    /** main's argument, else the trust store setting when it names standin.jks, else stubs/standin.jks from here or app/. */
    private static File keystore() {
        String set = System.getProperty("javax.net.ssl.trustStore");
        if (set != null && !set.endsWith("standin.jks")) {
            set = null;
        }
        String[] tries = {keystorePath, set, "stubs/standin.jks", "../stubs/standin.jks", "standin.jks"};
        for (String t : tries) {
            if (t != null && new File(t).isFile()) {
                return new File(t);
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        try {
            Request req = new Request(exchange);
            String path = req.path.toLowerCase(Locale.ROOT);
            if (path.endsWith("/getdata.ashx")) {
                if (path.startsWith("/handler/")) {
                    Services.programme(req);
                } else {
                    AppData.getData(req);
                }
            } else if (path.endsWith("/senddata.ashx")) {
                AppData.sendData(req);
            } else if (path.endsWith("/update.ashx")) {
                Services.update(req);
            } else if (path.endsWith("/log.ashx")) {
                Services.log(req);
            } else if (path.endsWith("/getbindeddb.ashx")) {
                Services.bindings(req);
            } else if (path.endsWith("/delbind.ashx")) {
                Services.unbind(req);
            } else if (path.endsWith(".html") || path.endsWith(".htm")) {
                Services.page(req);
            } else if (path.endsWith(".js")) {
                req.send(200, "application/javascript; charset=utf-8",
                        "/* stand-in script */ window.tvbrowserWx = window.tvbrowserWx || {ready: true};".getBytes(UTF8));
            } else {
                Media.serve(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            byte[] body = ("stand-in server error: " + t).getBytes(UTF8);
            try {
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
                // headers were sent already
            }
        } finally {
            exchange.close();
        }
    }

    static String resource(String name) {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
        if (in == null) {
            throw new IllegalStateException("missing data file standin/" + name);
        }
        try {
            return new String(readAll(in), UTF8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // read already
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: its path, host and parameters (query and form body, decoded as GBK). */
    static final class Request {
        final HttpExchange exchange;
        final String method;
        final String host;
        final String path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = exchange.getRequestURI().getRawPath();
            addParams(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(method)) {
                body = readAll(exchange.getRequestBody());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type == null || type.contains("form-urlencoded")) {
                    addParams(new String(body, GBK));
                }
            }
        }

        private void addParams(String query) throws UnsupportedEncodingException {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    params.put(URLDecoder.decode(k, "GBK"), URLDecoder.decode(v, "GBK"));
                } catch (IllegalArgumentException e) {
                    params.put(k, v);
                }
            }
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            boolean head = "HEAD".equalsIgnoreCase(method);
            exchange.sendResponseHeaders(status, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
            if (!head && bytes.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.flush();
            }
        }

        void sendJson(Object json, Charset charset) throws IOException {
            send(200, "application/json; charset=" + charset.name().toLowerCase(Locale.ROOT),
                    Json.write(json).getBytes(charset));
        }

        void notFound() throws IOException {
            send(404, "text/plain; charset=utf-8", ("not served by the stand-in: " + path).getBytes(UTF8));
        }
    }
}
