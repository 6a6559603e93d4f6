package com.teltalio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in of the outside payment platform (not part of the app): a small HTTP server on 127.0.0.1
 * that plays the platform's endpoints for tests and local runs. State lives in memory, seeded from
 * seed.json on the class path; each endpoint is one handler per path (see Platform.routes) that
 * gets the form fields and returns the reply {"flag","errorCode","errorMsg","data"}.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 18080;

    /** One endpoint: the form fields in, the reply JSON out. */
    public interface Endpoint {
        JSONObject handle(Map<String, String> form) throws Exception;
    }

    /**
     * An endpoint that writes its own answer (a page, or a body kept open as a stream). A path
     * ending in "/" serves every address under it.
     */
    public interface Exchange extends Endpoint {
        void serve(HttpExchange exchange, Map<String, String> form) throws Exception;

        default JSONObject handle(Map<String, String> form) {
            throw new UnsupportedOperationException("writes its own answer");
        }
    }

    /**
     * Robolectric loads this class once per sandbox, so the port is held JVM-wide under this
     * system property: a start in one sandbox first stops the server another sandbox left running.
     */
    private static final String RUNNING = "standin.running";

    private static HttpServer server;
    private static Platform platform;

    private StandInServer() {
    }

    /** Starts the server once (port from the system property standin.port); later calls do nothing. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        int port = Integer.getInteger("standin.port", DEFAULT_PORT);
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
        try {
            Platform p = new Platform(load("seed.json"), "http://127.0.0.1:" + port);
            Map<String, Endpoint> routes = new HashMap<>();
            p.routes(routes);
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            s.createContext("/", exchange -> dispatch(routes, exchange));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            platform = p;
            System.getProperties().put(RUNNING, s);
            log("listening on http://127.0.0.1:" + port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
    }

    /** Stops the server and drops its state; the next start seeds it afresh. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            System.getProperties().remove(RUNNING, server);
            server = null;
            platform = null;
            log("stopped");
        }
    }

    /** The running server's state (null while stopped). */
    public static synchronized Platform platform() {
        return platform;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[standin] " + line);
    }

    /** A reply in the platform's convention. */
    public static JSONObject reply(int flag, String errorCode, String errorMsg, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("flag", flag);
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
            json.put("data", data == null ? "" : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static JSONObject load(String name) {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException(name + " not on the class path");
            }
            return new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(name + ": " + e, e);
        }
    }

    private static void dispatch(Map<String, Endpoint> routes, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = routes.get(path);
        for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
            if (endpoint == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                endpoint = e.getValue();
            }
        }
        int status = 200;
        String body;
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        if (endpoint instanceof Exchange) {
            log(exchange.getRequestMethod() + " " + path);
            try {
                ((Exchange) endpoint).serve(exchange, form);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.close();
            }
            return;
        }
        if (endpoint == null) {
            status = 404;
            body = reply(0, "404", "no such endpoint: " + path, "").toString();
        } else {
            try {
                body = endpoint.handle(form).toString();
            } catch (Exception e) {
                e.printStackTrace();
                body = reply(0, "500", "平台处理失败: " + e.getMessage(), "").toString();
            }
        }
        log(exchange.getRequestMethod() + " " + path + " -> " + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
        write(exchange, status, "application/json", body);
    }

    /** An endpoint that answers with the body as it is: a page (text/html) or a file. */
    static Exchange content(String contentType, String body) {
        return (exchange, form) -> write(exchange, 200, contentType, body);
    }

    /** Writes the whole answer. */
    static void write(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes name=value&... (UTF-8); a name without value maps to "". */
    static Map<String, String> parseForm(String text) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
