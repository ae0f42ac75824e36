// Stand-in for the game's SDK server and the tracking log collector, which can't be had here: a
// small HTTP server on loopback (free port). Form-encoded POSTs in, JSON out; everything it keeps
// is in memory and every answer is computed from the request, but for two fixed ones: the init
// config's tracking switch (logState "1", androidPersent 100: tracking always on) and each
// account's real-name flag (false).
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkServer {

    /**
     * Each log the collector accepted (the "kvs" of each entry hold event_id, user_id, ...).
     */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Each zone report: uid, server_id, server_name, role, notify_zone.
     */
    public final List<JSONObject> zoneReports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private final HttpServer http;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Map<String, String> touristByDevice = new HashMap<>();
    private final Map<String, String> uidByToken = new HashMap<>();
    private final Map<String, Integer> playedSeconds = new HashMap<>();
    /**
     * Each report the report endpoint received, with all its fields.
     */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    /**
     * Each play-time report: uid, server_id, app_id, merchant_id, online_seconds.
     */
    public final List<JSONObject> dcReports = Collections.synchronizedList(new ArrayList<JSONObject>());

    private static final List<String> SIGNED_IN =
            Arrays.asList("/login", "/logout", "/userInfo", "/realName", "/reportZone", "/pay");
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Set<String> freeTokens = new HashSet<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Random random = new Random();
    private final int reportInterval;
    private final int playLimit;
    private long nextUid = 10001;
    private long nextTradeNo = 1000001;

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
        this(60, 7200);
    }

    /**
     * reportInterval: the play-time report interval the init config gives, in seconds; playLimit:
     * the play time at which a player must stop, in seconds.
     */
    public SdkServer(int reportInterval, int playLimit) throws IOException {
        this.reportInterval = reportInterval;
        this.playLimit = playLimit;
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
            case "/initConfig":
                return ok().put("baseCmptConfig", new JSONObject().put("trackData",
                                new JSONObject().put("logState", "1").put("androidPersent", 100).toString()))
                        .put("dcConfig", new JSONObject().put("interval", reportInterval));
            case "/register":
                return signIn(newAccount(p.get("device_id")));
            case "/tourist":
                if (!touristByDevice.containsKey(p.get("device_id"))) {
                    touristByDevice.put(p.get("device_id"), newAccount(p.get("device_id")).getString("uid"));
                }
                return signIn(accounts.get(touristByDevice.get(p.get("device_id"))));
            case "/report":
                reports.add(new JSONObject(p));
                return ok();
            case "/orderResume":
                JSONObject order = orders.get(p.get("order_id"));
                // no "result" here: its presence is what the SDK reads as an answer
                return order == null ? refuse(3001, "订单不存在") : new JSONObject().put("result", order.getInt("state"));
            case "/freeUrlInit":
                String freeToken = UUID.randomUUID().toString();
                freeTokens.add(freeToken);
                return ok().put("free_token", freeToken);
            case "/freeUrl":
                if (!freeTokens.contains(p.get("free_token"))) {
                    return refuse(5001, "免流服务未初始化");
                }
                String url = p.get("url");
                return ok().put("target_url", url + (url.contains("?") ? "&" : "?") + "free_token=" + p.get("free_token"));
            case "/agreement":
                if ("1".equals(p.get("type")) || "2".equals(p.get("type"))) {
                    String title = "1".equals(p.get("type")) ? "用户协议" : "隐私政策";
                    return ok().put("title", title).put("content", "请阅读并同意《" + title + "》后继续游戏。");
                }
                return failure(6001, "没有这种协议");
            case "/captcha":
                int a = random.nextInt(9) + 1;
                int b = random.nextInt(9) + 1;
                String imageToken = UUID.randomUUID().toString();
                captchas.put(imageToken, String.valueOf(a + b));
                return ok().put("captcha_type", "text").put("image_token", imageToken).put("question", a + " + " + b + " = ?");
            case "/captchaVerify":
                String expected = captchas.remove(p.get("image_token"));
                if (expected == null || !expected.equals(p.get("captcha_code"))) {
                    return failure(7003, "验证码错误");
                }
                return ok().put("captcha_type", "text").put("image_token", p.get("image_token"))
                        .put("captcha_code", p.get("captcha_code"));
            case "/dc/online":
                dcReports.add(new JSONObject(p));
                Integer played = playedSeconds.get(p.get("uid"));
                int total = (played == null ? 0 : played) + Integer.parseInt(p.get("online_seconds"));
                playedSeconds.put(p.get("uid"), total);
                return ok().put("action", total >= playLimit ? "stop" : "continue");
            default:
                break;
        }
        JSONObject account = accounts.get(uidByToken.get(p.get("access_token")));
        boolean signedIn = account != null && account.getString("uid").equals(p.get("uid"));
        if ("/isLogin".equals(path)) {
            return ok().put("logined", signedIn);
        }
        if (!SIGNED_IN.contains(path)) {
            return null;
        }
        if (!signedIn) {
            return failure(1001, "登录已失效，请重新登录");
        }
        switch (path) {
            case "/login":
                return played(account) >= playLimit ? new JSONObject().put("result", -2) : signIn(account);
            case "/logout":
                uidByToken.remove(p.get("access_token"));
                return ok();
            case "/userInfo":
                return copy(account).put("result", 1).put("access_token", p.get("access_token"));
            case "/realName":
                return ok().put("isRealNameAuth", account.getBoolean("real_name"));
            case "/reportZone":
                zoneReports.add(new JSONObject().put("uid", p.get("uid")).put("server_id", p.get("server_id"))
                        .put("server_name", p.get("server_name")).put("role", p.get("role"))
                        .put("notify_zone", p.get("notify_zone")));
                return ok();
            default: // "/pay"
                JSONObject held = orders.get(p.get("order_id"));
                if (held == null) {
                    held = new JSONObject(p).put("bs_trade_no", "BS" + nextTradeNo++).put("state", 0);
                    orders.put(p.get("order_id"), held);
                }
                return ok().put("bs_trade_no", held.getString("bs_trade_no"));
        }
    }

    /**
     * The test's own call: the player paid this order (by the game's order id).
     */
    public synchronized void markPaid(String orderId) throws Exception {
        orders.get(orderId).put("state", 1);
    }

    private JSONObject newAccount(String deviceId) throws Exception {
        String uid = String.valueOf(nextUid++);
        JSONObject account = new JSONObject().put("uid", uid).put("nickname", "player" + uid)
                .put("device_id", deviceId).put("real_name", false)
                .put("s_avatar", url() + "/avatar/" + uid + "_s.png").put("avatar", url() + "/avatar/" + uid + ".png");
        accounts.put(uid, account);
        return account;
    }

    /**
     * A new token for the account, with its fields.
     */
    private JSONObject signIn(JSONObject account) throws Exception {
        String token = UUID.randomUUID().toString();
        uidByToken.put(token, account.getString("uid"));
        long now = System.currentTimeMillis();
        account.put("last_login_time", String.valueOf(now / 1000));
        return copy(account).put("result", 1).put("access_token", token)
                .put("refresh_token", UUID.randomUUID().toString())
                .put("expire_times", String.valueOf(now / 1000 + 7 * 24 * 3600));
    }

    private int played(JSONObject account) throws Exception {
        Integer seconds = playedSeconds.get(account.getString("uid"));
        return seconds == null ? 0 : seconds;
    }

    private static JSONObject copy(JSONObject object) throws Exception {
        return new JSONObject(object.toString());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("result", 1);
    }

    private static JSONObject refuse(int code, String message) throws Exception {
        return new JSONObject().put("error_code", code).put("error_msg", message);
    }

    private static JSONObject failure(int code, String message) throws Exception {
        return refuse(code, message).put("result", 0);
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
