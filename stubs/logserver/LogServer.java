// Stand-in for the statistics server (sdk-log.youdao.com), which can't be had: takes the app's
// /sdk-log uploads, undoing the encoding the protocol uses, keeps the events, and hands out yaids.
// Start: mvn -q exec:java -Dexec.mainClass=logserver.LogServer -Dexec.args=PORT
package logserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class LogServer {
    /** The key both ends of the upload protocol use for DES. */
    private static final String DES_KEY = "YOUR_DES_KEY";
    private final HttpServer server;
    private final List<Map<String, Object>> events = new ArrayList<>();
    private final Map<String, Long> yaids = new HashMap<>();

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk-log", exchange -> answer(exchange, upload(form(exchange))));
        server.createContext("/yaid/create", exchange -> answer(exchange, yaid(UUID.randomUUID().toString().replace("-", ""))));
        server.createContext("/yaid/update", exchange -> answer(exchange, yaid(form(exchange).get("yaid"))));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        LogServer server = new LogServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("statistics server at " + server.baseUrl() + "/sdk-log");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The events received so far, oldest first; each carries its upload's "sdk" fields. */
    public synchronized List<Map<String, Object>> events() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private synchronized String upload(Map<String, String> form) {
        String text = form.get("s");
        byte[] bytes = "1".equals(form.get("encode")) && text.trim().startsWith("{")
                ? text.getBytes(StandardCharsets.UTF_8) : Base64.getMimeDecoder().decode(text);
        if ("0".equals(form.get("encode"))) {
            try {
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                        .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
                bytes = cipher.doFinal(bytes);
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        Map<String, Object> upload = new Gson().fromJson(new String(bytes, StandardCharsets.UTF_8), Map.class);
        for (Map<String, Object> event : (List<Map<String, Object>>) upload.get("batchLog")) {
            event.put("sdk", upload.get("sdk"));
            events.add(event);
            System.out.println("event: " + event.get("event_id") + " " + event.get("ex")
                    + " userid=" + ((Map<String, Object>) upload.get("sdk")).get("userid"));
        }
        return "ok";
    }

    /** The form YaidUtil parses: yaid=...&createTime=..., the time the yaid was first given. */
    private synchronized String yaid(String yaid) {
        if (yaid == null || yaid.isEmpty()) {
            return "";
        }
        Long created = yaids.get(yaid);
        if (created == null) {
            created = System.currentTimeMillis();
            yaids.put(yaid, created);
        }
        return "yaid=" + yaid + "&createTime=" + created;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            int at = field.indexOf('=');
            if (at > 0) {
                form.put(URLDecoder.decode(field.substring(0, at), "UTF-8"), URLDecoder.decode(field.substring(at + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
