/*
 * Replacement for the app's web server (http://service.example), which cannot be had here.
 * A small working server on the JDK's com.sun.net.httpserver that keeps users, sessions, devices,
 * points, logs and purchases in memory and answers what the app sends. The Google sign-in is a
 * plain stand-in: /auth/google_oauth2?email=ADDRESS signs that address in.
 * Run on its own (port 80 needs root): java stubs/server/net/welmevik/server/AppServer.java [port]
 */
package net.welmevik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    public static final String COOKIE = "_welmevik_oauth2_session";
    public static final String LOGIN_PAGE = "<html><body><h1>welmevik</h1>"
            + "<a href='/auth/google_oauth2' data-role='button' data-inline='true' rel='external'>Sign in with Google</a>"
            + "</body></html>";

    /** A registered device: the form fields it was sent with, its owner, points and uploaded log. */
    public static class Device {
        public final String owner;
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        public final List<Map<String, String>> points = new CopyOnWriteArrayList<>();
        public volatile String log;

        Device(String owner) {
            this.owner = owner;
        }
    }

    /** A purchase report: the product, its form fields and the id the server gave it. */
    public static class Purchase {
        public final int id;
        public final String owner;
        public final String product;
        public final Map<String, String> fields;

        Purchase(int id, String owner, String product, Map<String, String> fields) {
            this.id = id;
            this.owner = owner;
            this.product = product;
            this.fields = fields;
        }
    }

    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    public final Map<Integer, Device> devices = new ConcurrentHashMap<>();
    public final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private int nextId = 1;
    private final HttpServer server;

    public AppServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized int newId() {
        return nextId++;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();

            if (path.equals("/auth/google_oauth2")) {
                signIn(ex, query.get("email"));
                return;
            }
            if (path.equals("/auth/sign_out")) {
                sessions.remove(String.valueOf(sessionOf(ex)));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=deleted; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Max-Age=0; Path=/");
                send(ex, 200, "text/html", LOGIN_PAGE);
                return;
            }
            String user = sessions.get(String.valueOf(sessionOf(ex)));
            if (user == null) {
                send(ex, 200, "text/html", LOGIN_PAGE);
                return;
            }
            Matcher m;
            if (method.equals("GET") && path.equals("/user.json")) {
                send(ex, 200, "application/json", "{\"name\":\"" + user.split("@")[0] + "\",\"email\":\"" + user + "\"}");
            } else if (method.equals("POST") && path.equals("/devices.json")) {
                int id = newId();
                Device device = new Device(user);
                device.fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                devices.put(id, device);
                send(ex, 201, "application/json", "{\"id\":" + id + "}");
            } else if ((m = Pattern.compile("/devices/(\\d+)(\\.json|/points\\.json|/log)").matcher(path)).matches()) {
                Device device = devices.get(Integer.valueOf(m.group(1)));
                if (device == null || !device.owner.equals(user)) {
                    send(ex, 404, "application/json", "{\"error\":\"no such device\"}");
                } else if (method.equals("PUT") && m.group(2).equals(".json")) {
                    device.fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                    send(ex, 200, "application/json", "{\"id\":" + m.group(1) + "}");
                } else if (method.equals("POST") && m.group(2).equals("/points.json")) {
                    device.points.add(parseForm(new String(body, StandardCharsets.UTF_8)));
                    send(ex, 201, "application/json", "{\"id\":" + device.points.size() + "}");
                } else if (method.equals("POST") && m.group(2).equals("/log")) {
                    device.log = multipartPart(ex.getRequestHeaders().getFirst("Content-Type"), body, "logdata");
                    send(ex, device.log == null ? 400 : 201, "application/json", "{}");
                } else {
                    send(ex, 405, "text/plain", "method not allowed");
                }
            } else if (method.equals("POST") && path.equals("/purchases.json") && query.containsKey("product")) {
                int id = newId();
                purchases.add(new Purchase(id, user, query.get("product"), parseForm(new String(body, StandardCharsets.UTF_8))));
                send(ex, 201, "application/json", "{\"id\":" + id + "}");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private void signIn(HttpExchange ex, String email) throws IOException {
        if (email == null || !email.contains("@")) {
            send(ex, 200, "text/html", LOGIN_PAGE);
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, email);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        send(ex, 200, "text/html", "<html><body>Signed in as " + email + "</body></html>");
    }

    private static String sessionOf(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    /** The content of the multipart/form-data part with the given name, or null. */
    static String multipartPart(String contentType, byte[] body, String name) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!b.find()) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end >= 0 && part.substring(0, end).contains("name=\"" + name + "\"")) {
                String content = part.substring(end + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                return new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new AppServer("127.0.0.1", port);
        System.out.println("app server replacement listening on http://127.0.0.1:" + port);
    }
}
