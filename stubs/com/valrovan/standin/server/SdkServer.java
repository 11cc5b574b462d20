// Stand-in for the SDK's backend server (init, login, roles, orders, pay notify, anti-addiction,
// real-name check, update, rebate, PC login, redirect, stat events), which can't be had here: a
// small HTTP server on the JDK's com.sun.net.httpserver that keeps its state in memory and answers
// from what it is sent and from its apps' settings (apps.properties beside it); not the vendor's code.
package com.valrovan.standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The SDK's backend. Every API request is a signed form POST and is answered with
 * {@code {"code":0,"msg":"ok","data":{...}}}, or {@code {"code":N,"msg":"..."}} on error.
 * Start it with {@link #start(int)}; it binds 127.0.0.1 only.
 */
public class SdkServer {

    /** The settings file, relative to the working directory (the project root). */
    public static final String SETTINGS_PATH = "stubs/com/valrovan/standin/server/apps.properties";

    public static final int UNKNOWN_APP = 1001;
    public static final int BAD_SIGN = 1002;
    public static final int BAD_TOKEN = 1003;
    public static final int BAD_PARAM = 1004;
    public static final int NO_GOODS = 1005;
    public static final int UNKNOWN_ORDER = 1006;
    public static final int BAD_PURCHASE = 1007;
    public static final int BAD_TICKET = 1008;

    private static final String COVER_SIGN_SUFFIX = "vavSlt6Z7KOH/E70Dryl/w==";
    private static final String REDIRECT_SCHEME = "lnSdkUrl://";

    /** An error answer: the request is refused with this code and msg. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A reward claim ticket: one reward for one user. */
    private static final class Claim {
        final User user;
        final Settings.Reward reward;

        Claim(User user, Settings.Reward reward) {
            this.user = user;
            this.reward = reward;
        }
    }

    private interface Endpoint {
        Object handle(Call call);
    }

    /** One signed API request of a known app. */
    private final class Call {
        final HttpExchange exchange;
        final String appId;
        final Map<String, String> form;
        String msg = "ok";

        Call(HttpExchange exchange, String appId, Map<String, String> form) {
            this.exchange = exchange;
            this.appId = appId;
            this.form = form;
        }

        String get(String name) {
            String value = form.get(name);
            return value == null ? "" : value;
        }

        String need(String name) {
            String value = get(name);
            if (value.isEmpty()) {
                throw new Refused(BAD_PARAM, "missing " + name);
            }
            return value;
        }

        long number(String name) {
            try {
                return Long.parseLong(need(name).trim());
            } catch (NumberFormatException e) {
                throw new Refused(BAD_PARAM, name + " is not a number");
            }
        }

        /** The user of this app whose token is access_token. */
        User user() {
            User user = userTokens.get(get("access_token"));
            if (user == null || !user.appId.equals(appId)) {
                throw new Refused(BAD_TOKEN, "invalid access_token");
            }
            return user;
        }

        String setting(String key) {
            return settings.get(appId, key);
        }
    }

    private final HttpServer http;
    private final Settings settings;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    private final Map<String, String> initTokens = new HashMap<>();      // token -> app id
    private final Map<String, User> usersByKey = new HashMap<>();        // app id + "|" + user key
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, User> userTokens = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> rebateTkByRole = new HashMap<>();  // uid|server|role -> tk
    private final Map<String, User> rebateTks = new HashMap<>();
    private final Map<String, String> claimTicketByKey = new HashMap<>(); // uid|type|reward -> ticket
    private final Map<String, Claim> claimTickets = new HashMap<>();
    private final Set<String> claimed = new HashSet<>();                 // uid|type|reward
    private final Map<String, User> pcCodes = new HashMap<>();
    private final Map<String, String> qrTickets = new HashMap<>();       // ticket -> bound uid, "" unused
    private final List<Map<String, String>> events = new ArrayList<>();
    private long nextUid = 100001;
    private int nextOrder = 1;

    private SdkServer(int port, Settings settings) throws IOException {
        this.settings = settings;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        endpoints.put("/sdk/init", this::init);
        endpoints.put("/sdk/login", this::login);
        endpoints.put("/sdk/role", this::role);
        endpoints.put("/sdk/order", this::order);
        endpoints.put("/sdk/huawei/notify", this::huaweiNotify);
        endpoints.put("/sdk/order/status", this::orderStatus);
        endpoints.put("/sdk/online", this::online);
        endpoints.put("/sdk/cert", this::cert);
        endpoints.put("/sdk/update", this::update);
        endpoints.put("/sdk/rebate/act", this::rebateAct);
        endpoints.put("/sdk/rebate/check", this::rebateCheck);
        endpoints.put("/sdk/rebate/get", this::rebateGet);
        endpoints.put("/sdk/pc/code", this::pcCode);
        endpoints.put("/sdk/pc/verify", this::pcVerify);
        endpoints.put("/sdk/redirect", this::redirect);
        endpoints.put("/api/stat/event", this::statEvent);
    }

    /** Starts a server on 127.0.0.1:port with the settings file {@link #SETTINGS_PATH}. */
    public static SdkServer start(int port) throws IOException {
        return start(port, new File(SETTINGS_PATH));
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the given settings file. */
    public static SdkServer start(int port, File settingsFile) throws IOException {
        SdkServer server = new SdkServer(port, new Settings(settingsFile));
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:18765 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---- for tests -------------------------------------------------------------------------

    /** Overrides one of an app's settings (e.g. "open_pay", "goods.600", "mobile.huawei:p1"); null removes it. */
    public synchronized void setAppSetting(String appId, String key, String value) {
        settings.set(appId, key, value);
    }

    /** Restores the settings file's values, for the next test. */
    public synchronized void reset() throws IOException {
        settings.reload();
    }

    /** The cash desk's payment of an order; false when there is no such order. */
    public synchronized boolean markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        return true;
    }

    public synchronized boolean isPaid(String orderId) {
        Order order = orders.get(orderId);
        return order != null && order.paid;
    }

    /** Every role report of the user, oldest first (the sent fields without sign); empty when none. */
    public synchronized List<Map<String, String>> getRoles(String unionUid) {
        User user = usersByUid.get(unionUid);
        return user == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(user.roles);
    }

    /** The user's latest role report, or null. */
    public synchronized Map<String, String> lastRole(String unionUid) {
        List<Map<String, String>> roles = getRoles(unionUid);
        return roles.isEmpty() ? null : roles.get(roles.size() - 1);
    }

    /** Every stat event received (the sent fields without sign), oldest first. */
    public synchronized List<Map<String, String>> getEvents() {
        return new ArrayList<>(events);
    }

    /** Makes a QR ticket as the PC side shows it; the app's verify binds it to a user once. */
    public synchronized String createQrTicket() {
        String ticket = "qr" + newToken();
        qrTickets.put(ticket, "");
        return ticket;
    }

    /** The union uid a QR ticket was bound to, or null while unbound or unknown. */
    public synchronized String qrTicketUser(String ticket) {
        String uid = qrTickets.get(ticket);
        return uid == null || uid.isEmpty() ? null : uid;
    }

    /** The union uid a PC login code was made for, or null. */
    public synchronized String pcCodeUser(String code) {
        User user = pcCodes.get(code);
        return user == null ? null : user.unionUid;
    }

    // ---- HTTP ------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                if ("GET".equals(exchange.getRequestMethod())) {
                    servePage(exchange, path, parseForm(exchange.getRequestURI().getRawQuery()));
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    sendJson(exchange, 405, error(405, "POST only"));
                } else if ("/api/App/countDownCover".equals(path)) {
                    sendJson(exchange, 200, countDownCover(parseForm(readBody(exchange))));
                } else if (!endpoints.containsKey(path)) {
                    sendJson(exchange, 404, error(404, "no such path: " + path));
                } else {
                    sendJson(exchange, 200, api(exchange, endpoints.get(path), parseForm(readBody(exchange))));
                }
            }
        } catch (Refused e) {
            sendJson(exchange, 200, error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            sendJson(exchange, 500, error(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    /** Checks the app and the sign, then runs the endpoint. */
    private Map<String, Object> api(HttpExchange exchange, Endpoint endpoint, Map<String, String> form) {
        String appId = form.get("app_id");
        if (!settings.hasApp(appId)) {
            throw new Refused(UNKNOWN_APP, "unknown app: " + appId);
        }
        String sign = form.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(field.getKey()).append('=').append(field.getValue());
        }
        if (sign == null || !sign.equalsIgnoreCase(md5(text + settings.get(appId, "key")))) {
            throw new Refused(BAD_SIGN, "bad sign");
        }
        Call call = new Call(exchange, appId, form);
        Object data = endpoint.handle(call);
        return map("code", 0, "msg", call.msg, "data", data);
    }

    private static Map<String, Object> error(int code, String msg) {
        return map("code", code, "msg", msg);
    }

    /** A JSON object of the given keys and values, in that order. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Decodes application/x-www-form-urlencoded text (UTF-8). */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!key.isEmpty()) {
                    form.put(key, value);
                }
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Refused(BAD_PARAM, "bad form encoding");
        }
        return form;
    }

    private void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The pages a WebView opens: the cash desk of an order and the pages that redirect names. */
    private void servePage(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        User user = userTokens.get(query.get("access_token"));
        String title;
        String body;
        if ("/sdk/pay/cashdesk".equals(path)) {
            Order order = orders.get(query.get("order_id"));
            if (order == null || order.user != user) {
                send(exchange, 404, "text/html; charset=utf-8", html("Cash desk", "<p>No such order.</p>"));
                return;
            }
            title = "Cash desk";
            body = "<p>Order " + escape(order.id) + "</p><p>Goods " + escape(order.sku) + "</p>"
                    + String.format("<p>Amount %d.%02d</p>", order.amount / 100, order.amount % 100)
                    + "<p>" + (order.paid ? "Paid" : "Waiting for payment") + "</p>";
        } else if (path.startsWith("/page/") && user != null) {
            title = path.substring("/page/".length());
            body = "<p>Page " + escape(title) + " for user " + escape(user.unionUid) + "</p>";
        } else {
            send(exchange, 404, "text/html; charset=utf-8", html("Not found", "<p>Not found.</p>"));
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8", html(title, body));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- endpoints -------------------------------------------------------------------------

    private Object init(Call call) {
        String token = newToken();
        initTokens.put(token, call.appId);
        String app = call.appId;
        return map("open_login", settings.getInt(app, "open_login"), "open_pay", settings.getInt(app, "open_pay"),
                "anti_addiction", settings.getInt(app, "anti_addiction"), "alive", settings.getInt(app, "alive"),
                "login_notice", call.setting("login_notice"),
                "protocal_version", call.setting("protocol_version"), "protocal_url", call.setting("protocol_url"),
                "record_number", call.setting("record_number"),
                "record_number_url", call.setting("record_number_url"),
                "h5_url", call.setting("h5_url"), "vertify_key", call.setting("vertify_key"),
                "is_vertify", settings.getInt(app, "is_vertify"), "access_token", token,
                "ip_info", call.exchange.getRemoteAddress().getAddress().getHostAddress(),
                "rebate_app_id", call.setting("rebate_app_id"));
    }

    private Object login(Call call) {
        if (!call.appId.equals(initTokens.get(call.get("access_token")))) {
            throw new Refused(BAD_TOKEN, "invalid init access_token");
        }
        JsonObject param = parseJson(call.need("login_param"), "login_param");
        String playerId = text(param, "playerId");
        String userKey;
        if (!playerId.isEmpty()) {
            userKey = call.get("channel") + ":" + playerId;
        } else if (!text(param, "uuid").isEmpty()) {
            userKey = "uuid:" + text(param, "uuid");
        } else {
            throw new Refused(BAD_PARAM, "login_param needs playerId or uuid");
        }
        User user = usersByKey.get(call.appId + "|" + userKey);
        boolean isNew = user == null;
        if (isNew) {
            user = new User(call.appId, userKey, String.valueOf(nextUid++), newToken(), newToken());
            usersByKey.put(call.appId + "|" + userKey, user);
            usersByUid.put(user.unionUid, user);
        }
        String token = newToken();
        userTokens.put(token, user);
        return map("union_uid", user.unionUid, "game_key", user.gameKey, "session_key", user.sessionKey,
                "token", token, "is_new_user", isNew ? 1 : 0, "force_cert_status", user.certified ? 1 : 0,
                "mobile", call.setting("mobile." + userKey));
    }

    private Object role(Call call) {
        User user = call.user();
        user.roles.add(new LinkedHashMap<>(new TreeMap<>(call.form)));
        return map();
    }

    private Object order(Call call) {
        User user = call.user();
        long amount = call.number("amount");
        if (amount <= 0) {
            throw new Refused(BAD_PARAM, "amount must be positive");
        }
        String sku = call.setting("goods." + amount);
        if (sku.isEmpty()) {
            throw new Refused(NO_GOODS, "no goods for amount " + amount);
        }
        String id = String.format("LN%d%04d", System.currentTimeMillis() / 1000, nextOrder++);
        orders.put(id, new Order(id, user, amount, sku));
        return map("order_id", id, "check_pay", "1".equals(call.setting("check_pay")) ? "1" : "0",
                "gold", String.valueOf(amount), "config", map("sku", sku));
    }

    /** The order of the caller named by order_id. */
    private Order ownOrder(Call call, User user) {
        Order order = orders.get(call.need("order_id"));
        if (order == null || order.user != user) {
            throw new Refused(UNKNOWN_ORDER, "unknown order");
        }
        return order;
    }

    /** Takes the app's init token (a purchase recovered at start) as well as a user's token. */
    private Object huaweiNotify(Call call) {
        Order order = orders.get(call.need("order_id"));
        if (!call.appId.equals(initTokens.get(call.get("access_token")))) {
            order = ownOrder(call, call.user());
        } else if (order == null || !order.user.appId.equals(call.appId)) {
            throw new Refused(UNKNOWN_ORDER, "unknown order");
        }
        String purchaseData = call.need("purchase_data");
        JsonObject purchase = parseJson(purchaseData, "purchase_data");
        if (!order.id.equals(text(purchase, "developerPayload")) || !order.sku.equals(text(purchase, "productId"))) {
            throw new Refused(BAD_PURCHASE, "purchase does not match the order");
        }
        if (!verifyPurchase(purchaseData, call.need("purchase_sign"))) {
            throw new Refused(BAD_PURCHASE, "bad purchase signature");
        }
        order.paid = true;
        return map("order_id", order.id, "is_paid", 1);
    }

    /** Checks purchase_sign (Base64 SHA256withRSA over the UTF-8 data) with iap_public_key. */
    private boolean verifyPurchase(String purchaseData, String purchaseSign) {
        try {
            byte[] keyBytes = Base64.getDecoder().decode(settings.global("iap_public_key"));
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(purchaseData.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(purchaseSign));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    private Object orderStatus(Call call) {
        Order order = ownOrder(call, call.user());
        return map("order_id", order.id, "is_paid", order.paid ? 1 : 0, "amount", order.amount);
    }

    private Object online(Call call) {
        User user = call.user();
        long time = call.number("time");
        if (time < 0) {
            throw new Refused(BAD_PARAM, "time must not be negative");
        }
        LocalDate today = LocalDate.now();
        if (!today.equals(user.onlineDay)) {
            user.onlineDay = today;
            user.onlineSeconds = 0;
        }
        user.onlineSeconds += time;
        long now = System.currentTimeMillis() / 1000;
        long total = user.onlineSeconds;
        long trial = settings.getLong(call.appId, "trial_seconds");
        long limit = settings.getLong(call.appId, "minor_daily_limit");
        int type = 0;
        String certMsg = "";
        long expire = 0;
        if ("1".equals(call.setting("anti_addiction"))) {
            if (!user.certified) {
                expire = now + Math.max(0, trial - total);
                if (total >= trial) {
                    type = 2;
                    certMsg = "体验时间已结束，请完成实名认证";
                }
            } else if (!user.adult) {
                expire = now + Math.max(0, limit - total);
                if (total >= limit) {
                    type = 1;
                    certMsg = "今日未成年人游戏时间已用完";
                }
            }
        }
        return map("current_time", now, "online_time", total, "limit_time", limit,
                "is_allow_online", type == 0 ? 1 : 0, "type", type, "cert_msg", certMsg, "expire_time", expire);
    }

    private Object cert(Call call) {
        User user = call.user();
        call.need("real_name");
        LocalDate birth = birthDate(call.need("id_number").trim().toUpperCase());
        if (birth == null || birth.isAfter(LocalDate.now())) {
            throw new Refused(BAD_PARAM, "invalid id number");
        }
        user.certified = true;
        user.adult = !birth.plusYears(18).isAfter(LocalDate.now());
        return map("force_cert_status", 1, "is_adult", user.adult ? 1 : 0);
    }

    /** The birth date of an 18-char id number with a valid ISO 7064 MOD 11-2 check digit, else null. */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        int check = (12 - sum % 11) % 11;
        if (id.charAt(17) != (check == 10 ? 'X' : (char) ('0' + check))) {
            return null;
        }
        try {
            return LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private Object update(Call call) {
        String min = call.setting("min_version");
        boolean forced = !min.isEmpty() && compareVersions(call.get("game_ver"), min) < 0;
        return map("is_forced_update", forced ? "1" : "0",
                "update_link", forced ? call.setting("update_link") : "",
                "title", forced ? call.setting("update_title") : "",
                "content", forced ? call.setting("update_content") : "");
    }

    /** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] left = a.trim().split("\\.");
        String[] right = b.trim().split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int cmp = Long.compare(versionPart(left, i), versionPart(right, i));
            if (cmp != 0) {
                return cmp;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    /** Checks that rebate_app_id is the app's rebate app. */
    private void checkRebateApp(Call call) {
        if (!call.get("rebate_app_id").equals(call.setting("rebate_app_id"))) {
            throw new Refused(BAD_PARAM, "unknown rebate_app_id");
        }
    }

    private Object rebateAct(Call call) {
        User user = call.user();
        checkRebateApp(call);
        String roleKey = user.unionUid + "|" + call.get("server_id") + "|" + call.need("role_id");
        String tk = rebateTkByRole.get(roleKey);
        if (tk == null) {
            tk = newToken();
            rebateTkByRole.put(roleKey, tk);
            rebateTks.put(tk, user);
        }
        Map<String, Object> data = map();
        for (String key : new String[] {"open", "raffle_pop", "raffle_url", "is_cp_rebate", "url", "reg_content",
                "is_red", "style", "is_vertical_open", "auto_popup"}) {
            data.put(key, call.setting("rebate." + key));
        }
        data.put("tk", tk);
        data.put("popup_info", map("type", call.setting("rebate.popup_type"), "url", call.setting("rebate.popup_url")));
        return data;
    }

    private Object rebateCheck(Call call) {
        User user = call.user();
        checkRebateApp(call);
        if (rebateTks.get(call.get("tk")) != user) {
            throw new Refused(BAD_TICKET, "invalid tk");
        }
        String type = call.need("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Refused(BAD_PARAM, "type must be 1 or 2");
        }
        long value = call.number("ext");
        List<Map<String, Object>> content = new ArrayList<>();
        for (Settings.Reward reward : settings.rewards(call.appId, type)) {
            String key = user.unionUid + "|" + type + "|" + reward.id;
            if (reward.threshold > value || claimed.contains(key)) {
                continue;
            }
            String ticket = claimTicketByKey.get(key);
            if (ticket == null) {
                ticket = newToken();
                claimTicketByKey.put(key, ticket);
                claimTickets.put(ticket, new Claim(user, reward));
            }
            content.add(map("id", reward.id, "desc", reward.desc, "tk", ticket));
        }
        return map("code", "0", "type", type, "is_finish", content.isEmpty() ? "0" : "1", "content", content);
    }

    private Object rebateGet(Call call) {
        User user = call.user();
        Claim claim = claimTickets.get(call.need("tk"));
        if (claim == null || claim.user != user
                || (!call.get("type").isEmpty() && !call.get("type").equals(claim.reward.type))) {
            throw new Refused(BAD_TICKET, "invalid reward ticket");
        }
        if (!claimed.add(user.unionUid + "|" + claim.reward.type + "|" + claim.reward.id)) {
            return map("code", "1", "msg", "该奖励已领取", "next_target", "");
        }
        String next = "";
        for (Settings.Reward reward : settings.rewards(call.appId, claim.reward.type)) {
            if (reward.threshold > claim.reward.threshold) {
                next = reward.desc;
                break;
            }
        }
        return map("code", "0", "msg", "领取成功：" + claim.reward.desc, "next_target", next);
    }

    /** The live user that "||"-joined login params name (union uid and session key, fields 4 and 6). */
    private User pcUser(String loginParams) {
        String[] fields = loginParams.split("\\|\\|", -1);
        User user = fields.length < 8 ? null : usersByUid.get(fields[3]);
        if (user == null || !user.sessionKey.equals(fields[5])) {
            throw new Refused(BAD_TOKEN, "login_params do not name a logged-in user");
        }
        return user;
    }

    private Object pcCode(Call call) {
        User user = pcUser(call.need("login_params"));
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (pcCodes.containsKey(code));
        pcCodes.put(code, user);
        return map("pc_login_code", code);
    }

    private Object pcVerify(Call call) {
        User user = pcUser(call.need("login_params"));
        String ticket = call.need("qr_code");
        if (!"".equals(qrTickets.get(ticket))) {
            throw new Refused(BAD_TICKET, "二维码无效或已使用");
        }
        qrTickets.put(ticket, user.unionUid);
        call.msg = "登录成功";
        return map("qr_code", ticket, "union_uid", user.unionUid);
    }

    private Object redirect(Call call) {
        User user = call.user();
        String url = call.need("url");
        if (!url.startsWith(REDIRECT_SCHEME)) {
            throw new Refused(BAD_PARAM, "not an " + REDIRECT_SCHEME + " url");
        }
        return map("url", getBaseUrl() + "/page/" + url.substring(REDIRECT_SCHEME.length())
                + "?access_token=" + call.get("access_token"));
    }

    private Object statEvent(Call call) {
        events.add(new LinkedHashMap<>(new TreeMap<>(call.form)));
        return map();
    }

    /** The rebate host's countdown-cover switch; plain form appid + sign = md5(appid + suffix). */
    private Map<String, Object> countDownCover(Map<String, String> form) {
        String appId = form.get("appid");
        if (!settings.hasApp(appId)) {
            return error(404, "unknown app");
        }
        if (!md5(appId + COVER_SIGN_SUFFIX).equalsIgnoreCase(String.valueOf(form.get("sign")))) {
            return error(403, "bad sign");
        }
        if (!"1".equals(settings.get(appId, "countdown_cover"))) {
            return error(204, "countdown cover off");
        }
        return map("code", 200);
    }

    // ---- helpers ---------------------------------------------------------------------------

    private static JsonObject parseJson(String text, String name) {
        try {
            JsonElement element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // refused below
        }
        throw new Refused(BAD_PARAM, name + " is not a JSON object");
    }

    /** A primitive member as text, or "". */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
