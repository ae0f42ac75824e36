// Stand-in for the game's SDK server and the tracking log collector, which can't be had here: a
// small HTTP server on loopback (free port). Form-encoded POSTs in, JSON out; everything it keeps
// is in memory and every answer is computed from the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {

    /**
     * Each log the collector accepted (the "kvs" of each entry hold event_id, user_id, ...).
     */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final HttpServer http;

    /**
     * How many logs of this event the collector accepted.
     */
    public int received(String eventId) {
        int times = 0;
        synchronized (logs) {
            for (JSONObject log : logs) {
                times += eventId.equals(log.optJSONObject("kvs").optString("event_id")) ? 1 : 0;
            }
        }
        return times;
    }

    public SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * The base URL the settings point at.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
        String text;
        int status = 200;
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath(), params);
            if (answer == null) {
                status = 404;
                text = "no such endpoint";
            } else {
                text = answer.toString();
            }
        } catch (Exception e) {
            status = 500;
            text = "server error: " + e;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JSONObject answer(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "/track/report":
                return collect(p);
            default:
                return null;
        }
    }

    private JSONObject collect(Map<String, String> p) throws Exception {
        String data = p.get("data");
        if (!sha256(data).equals(p.get("sign"))) {
            return new JSONObject().put("code", -1).put("message", "bad sign");
        }
        JSONArray received = new JSONObject(data).getJSONArray("logs");
        for (int i = 0; i < received.length(); i++) {
            logs.add(received.getJSONObject(i));
        }
        return new JSONObject().put("code", 0).put("message", "ok");
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
