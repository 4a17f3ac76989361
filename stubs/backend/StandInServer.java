/*
 * Stands in for the app's backend: the API and video web hosts, the image, APK and page hosts and the
 * Sensors analytics sink. Clients reach it through the JVM proxy setting (http.proxyHost/http.proxyPort),
 * so it answers for every host and routes on the path only. State is kept in memory; the catalogue of
 * videos, ad, share and upgrade settings comes from /backend/catalogue.json.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltezo.videoearn.helper.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request is recorded; a path ending in /sa is read as an analytics batch, one ending in a
 * ROUTES entry gets a JSON envelope of code, message and result, and any other goes to Files with
 * the named video's length, or 60 seconds. Query and body parameters are merged, the body's
 * winning, and the API runs under the server's lock over in-memory users, videos and SMS codes; an
 * ApiError becomes the envelope's code and message with a null result, still under HTTP 200. The
 * base-key header carries an AES-encrypted userId:ticket that must match the user's current
 * ticket.
 */
public class StandInServer {

    public static final String NORMAL = "NORMAL", WARN = "WARN", EXCEED = "EXCEED";

    /** Rewards a user can hold; one comes back every refillSeconds while below it (reset daily). */
    public int rewardMax = 5;
    public int refillSeconds = 600;
    /** Coins for one watched video; the inviter gets a tenth of it (at least 1). */
    public int videoCoins = 20;
    /** A guest (no phone) gets WARN from its guestWarnAt-th earning on, and EXCEED once it has guestLimit. */
    public int guestWarnAt = 2;
    public int guestLimit = 4;
    public int smsDailyLimit = 10;
    /** The newest version update/android offers, and its flag (-1 none, 0 optional, 1 forced). */
    public String upgradeVersion;
    public int upgradeFlag;
    /** The ad plugin's version that conf/settings offers as an update; null (the default) offers none. */
    public String pluginVersion;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final int requestedPort;
    private final JsonObject catalogue;
    private final Map<String, String> types = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Codes are never sent as text messages: sms prints each one and keeps it for lastSmsCode, and
     * smsCodes drops a code once register, bind or resetPassword accepts it.
     */
    private final Map<String, String> smsCodes = new HashMap<>(), lastSmsCodes = new HashMap<>();
    private final Map<String, Integer> smsCounts = new HashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    /**
     * now() adds clockOffset to the system time, so advanceClock moves both refill times and the
     * day that resets daily reward and SMS counts.
     */
    private long nextUserId = 100001, nextBagId = 1, clockOffset;
    private HttpServer http;

    public StandInServer(int port) {
        requestedPort = port;
        InputStream in = StandInServer.class.getResourceAsStream("/backend/catalogue.json");
        if (in == null) throw new IllegalStateException("/backend/catalogue.json is not on the class path");
        catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : catalogue.getAsJsonObject("types").entrySet()) {
            types.put(e.getKey(), e.getValue().getAsString());
        }
        for (Video v : gson.fromJson(catalogue.get("videos"), Video[].class)) videos.put(v.id, v);
        JsonObject upgrade = catalogue.getAsJsonObject("upgrade");
        upgradeVersion = upgrade.get("version").getAsString();
        upgradeFlag = upgrade.get("updateFlag").getAsInt();
    }

    public StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private static StandInServer shared;

    /** One server for the whole JVM, started on a free port on first use (the start runner and tests). */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            try {
                shared = new StandInServer(0).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return shared;
    }

    // ---- accessors for tests

    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** "METHOD path" of every request, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    public synchronized Video video(String id) {
        return videos.get(id);
    }

    /** A registered user, as if it had signed up earlier. */
    public synchronized User addUser(String mobile, String password) {
        User u = newUser(null);
        u.mobile = mobile;
        u.password = password;
        return u;
    }

    /** Moves the server's clock (reward refills) forward. */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                requests.add(method + " " + path);
            }
            if (path.endsWith("/sa")) {
                int n = analytics(new String(body, StandardCharsets.UTF_8));
                send(ex, 200, "text/plain", ("{\"received\":" + n + "}").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = route(path);
            if (route != null) {
                Map<String, String> p = params(ex.getRequestURI().getRawQuery());
                p.putAll(params(new String(body, StandardCharsets.UTF_8)));
                JsonObject envelope = new JsonObject();
                JsonElement result;
                synchronized (this) {
                    try {
                        result = api(route, p, ex.getRequestHeaders().getFirst("base-key"));
                        envelope.addProperty("code", 0);
                        envelope.addProperty("message", "");
                    } catch (ApiError e) {
                        result = null;
                        envelope.addProperty("code", e.code);
                        envelope.addProperty("message", e.getMessage());
                    }
                }
                envelope.add("result", result);
                System.out.println("[backend] " + route + " " + p + " -> " + envelope.get("code"));
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            } else {
                Video clip = video(path.substring(path.lastIndexOf('/') + 1).replace(".mp4", ""));
                Files.serve(ex, path, ex.getRequestURI().getRawQuery(), clip == null ? 60 : clip.seconds);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static final String[] ROUTES = {"conf/settings", "conf/shareConfig", "update/android", "reward/refresh",
            "user/sms", "user/generate", "user/register", "user/bindMobile", "user/login", "user/resetPass",
            "user/logout", "user/center", "task/apprenticeList", "task/mainPage", "task/addRecommendCode",
            "task/bindMobile", "redBag/count", "redBag/open", "api/v", "api/type/reco", "api/v/check"};

    private static String route(String path) {
        for (String r : ROUTES) if (path.endsWith("/" + r)) return r;
        return null;
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A URL-encoded form, "a=1&b=2", as the app (RequestBuilder.encodeParams) and the analytics SDK send it. */
    static Map<String, String> params(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    // ---- API

    private JsonElement api(String route, Map<String, String> p, String token) {
        User me = caller(token);
        switch (route) {
            case "conf/settings": return settings(me);
            case "conf/shareConfig": return shareConfig(p.get("channel"));
            case "update/android": return upgrade(p);
            case "reward/refresh": return reward(me, intParam(p, "type"), p.get("videoId"));
            case "user/sms": return sms(p.get("mobile"));
            case "user/generate": return userJson(newUser(p.get("deviceId")), false);
            case "user/register": return register(p);
            case "user/bindMobile": return bind(users.get(p.get("userId")), p);
            case "task/bindMobile": return bind(need(me), p);
            case "user/login": return login(p);
            case "user/resetPass": return resetPassword(p);
            case "user/logout":
                if (me != null) me.ticket = null;
                return null;
            case "user/center": return income(me);
            case "task/apprenticeList": return apprentices(me, intParam(p, "page"), intParam(p, "pagesize"));
            case "task/mainPage": return invitePage(me);
            case "task/addRecommendCode": return recommendCode(need(me), p.get("recommendCode"));
            case "redBag/count": {
                JsonObject o = new JsonObject();
                o.addProperty("redBagCount", me == null ? 0 : me.redBags.size());
                return o;
            }
            case "redBag/open": return openRedBag(need(me), p.get("redBagId"));
            case "api/v": return feed(p.get("typeId"), intParam(p, "direction"), longParam(p, "exposureTime"), intParam(p, "count"));
            case "api/type/reco": return related(p.get("id"));
            case "api/v/check":
                playable(p.get("id"));
                return null;
        }
        throw new ApiError(420, "unknown path");
    }

    /** The user the base-key token names; null without a token. A ticket that is not the user's current one gets 2006. */
    private User caller(String token) {
        if (token == null || token.isEmpty()) return null;
        String plain;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SignUtils.TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            plain = new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(420, "bad token");
        }
        int i = plain.indexOf(':');
        User u = i < 0 ? null : users.get(plain.substring(0, i));
        if (u == null || u.ticket == null || !u.ticket.equals(plain.substring(i + 1))) {
            throw new ApiError(2006, "ticket is no longer valid");
        }
        return u;
    }

    private static User need(User u) {
        if (u == null) throw new ApiError(420, "no user");
        return u;
    }

    private static int intParam(Map<String, String> p, String name) {
        return (int) longParam(p, name);
    }

    private static long longParam(Map<String, String> p, String name) {
        try {
            return Long.parseLong(p.get(name));
        } catch (NumberFormatException e) {
            throw new ApiError(420, "bad " + name);
        }
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String today(int plusDays) {
        return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(plusDays).toString();
    }

    private User newUser(String deviceId) {
        User u = new User(String.valueOf(nextUserId++));
        u.deviceId = deviceId;
        u.ticket = newTicket();
        u.redBags.add(new RedBag(String.valueOf(nextBagId++), 100, "新人红包", true, false));
        users.put(u.id, u);
        return u;
    }

    private String newTicket() {
        return String.format("%016x%016x", random.nextLong(), random.nextLong());
    }

    private static JsonObject userJson(User u, boolean registered) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        o.addProperty("loginStatus", u.mobile != null);
        o.addProperty("isRegister", registered);
        o.addProperty("ticket", u.ticket);
        return o;
    }

    private JsonObject settings(User me) {
        JsonObject o = new JsonObject();
        o.addProperty("pluginNeedUpdate", pluginVersion != null);
        o.addProperty("pluginUpdateUrl", pluginVersion == null ? "" : "http://download.videoearn.example/plugin/ad_plugin-" + pluginVersion + ".jar");
        o.addProperty("shareQRCodeAddress", catalogue.getAsJsonObject("share").get("downloadUrl").getAsString()
                + (me == null ? "" : "?uId=" + me.id));
        o.addProperty("ad", gson.toJson(catalogue.get("ad")));
        return o;
    }

    private JsonObject shareConfig(String ch) {
        JsonObject share = catalogue.getAsJsonObject("share");
        JsonObject shareTypes = share.getAsJsonObject("types");
        if (ch == null || !shareTypes.has(ch)) throw new ApiError(420, "unknown channel");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"title", "body", "imageUrl", "imageListStr", "downloadUrl"}) o.add(k, share.get(k));
        o.add("type", shareTypes.get(ch));
        o.addProperty("ch", ch);
        return o;
    }

    private JsonObject upgrade(Map<String, String> p) {
        String version = p.get("appCurVersion");
        if (!md5("rnd=" + p.get("rnd") + "&version=" + version + "&key=" + SignUtils.SIGN_KEY).equals(p.get("sign"))) {
            throw new ApiError(420, "bad sign");
        }
        boolean newer = Integer.parseInt(upgradeVersion) > intParam(p, "appCurVersion");
        JsonObject up = catalogue.getAsJsonObject("upgrade"), o = new JsonObject();
        o.addProperty("version", newer ? upgradeVersion : "");
        o.addProperty("desc", newer ? up.get("desc").getAsString() : "");
        o.addProperty("url", newer ? String.format(up.get("url").getAsString(), upgradeVersion) : "");
        o.addProperty("updateFlag", newer ? upgradeFlag : -1);
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Brings the daily count up to date; true when the clock gave a reward back. */
    private boolean refill(User u) {
        String day = today(0);
        if (!day.equals(u.rewardDay)) {
            u.rewardDay = day;
            u.remainder = rewardMax;
            u.nextRefillAt = 0;
        }
        boolean added = false;
        while (u.nextRefillAt > 0 && now() >= u.nextRefillAt) {
            u.remainder++;
            added = true;
            u.nextRefillAt = u.remainder < rewardMax ? u.nextRefillAt + refillSeconds * 1000L : 0;
        }
        return added;
    }

    /** Types: 1 plain refresh, 2 the countdown ran out, 3 a video was watched (videoId). */
    private JsonObject reward(User me, int type, String videoId) {
        JsonObject o = new JsonObject();
        String creditStatus = NORMAL;
        int coin = 0, status;
        if (me == null) {
            if (type == 3) throw new ApiError(420, "no user");
            o.addProperty("remainder", rewardMax);
            o.addProperty("countdown", 0);
            status = 0;
        } else {
            boolean added = refill(me);
            if (type == 3) {
                Video v = playable(videoId);
                if (me.remainder == 0 || me.rewardedVideos.contains(v.id)) {
                    status = me.remainder == 0 ? 2 : 0;
                } else if (me.isGuest() && me.guestEarnings >= guestLimit) {
                    creditStatus = EXCEED;
                    status = 0;
                } else {
                    coin = videoCoins;
                    me.remainder--;
                    if (me.nextRefillAt == 0) me.nextRefillAt = now() + refillSeconds * 1000L;
                    me.rewardedVideos.add(v.id);
                    me.gold += coin;
                    creditStatus = earned(me);
                    User inviter = users.get(me.inviterId);
                    if (inviter != null) {
                        int devote = Math.max(1, coin / 10);
                        me.devoteGold += devote;
                        inviter.gold += devote;
                        inviter.prenticeGold.merge(today(0), devote, Integer::sum);
                    }
                    status = me.remainder == 0 ? 4 : 1;
                }
            } else if (type == 2 && added) {
                status = 3;
            } else if (type == 1 || type == 2) {
                status = me.remainder == 0 ? 2 : 0;
            } else {
                throw new ApiError(420, "bad type");
            }
            o.addProperty("remainder", me.remainder);
            o.addProperty("countdown", me.nextRefillAt == 0 ? 0 : (int) ((me.nextRefillAt - now() + 999) / 1000));
        }
        o.addProperty("coin", String.valueOf(coin));
        o.addProperty("status", status);
        o.addProperty("creditStatus", creditStatus);
        return o;
    }

    /** Counts an earning of a guest: WARN from guestWarnAt on. */
    private String earned(User u) {
        if (!u.isGuest()) return NORMAL;
        u.guestEarnings++;
        return u.guestEarnings >= guestWarnAt ? WARN : NORMAL;
    }

    private JsonElement sms(String mobile) {
        checkMobile(mobile);
        String key = today(0) + mobile;
        int count = smsCounts.containsKey(key) ? smsCounts.get(key) : 0;
        if (count >= smsDailyLimit) throw new ApiError(1004, "too many codes today");
        smsCounts.put(key, count + 1);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        lastSmsCodes.put(mobile, code);
        System.out.println("[backend] SMS code for " + mobile + ": " + code);
        return null;
    }

    private static void checkMobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) throw new ApiError(1001, "bad phone number");
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6 || password.length() > 22) {
            throw new ApiError(2003, "password must be 6 to 22 characters");
        }
    }

    private void checkCode(String mobile, String code) {
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) throw new ApiError(1002, "wrong code");
    }

    private JsonObject register(Map<String, String> p) {
        String mobile = p.get("mobile");
        checkMobile(mobile);
        if (userByMobile(mobile) != null) throw new ApiError(1005, "phone already registered");
        checkPassword(p.get("password"));
        checkCode(mobile, p.get("verifyCode"));
        smsCodes.remove(mobile);
        User u = newUser(p.get("deviceId"));
        u.mobile = mobile;
        u.password = p.get("password");
        return userJson(u, true);
    }

    /** Binds a phone and password to an account (a guest's), keeping its ticket; task 1 gives a red bag. */
    private JsonObject bind(User u, Map<String, String> p) {
        String mobile = p.get("mobile");
        if (u == null) throw new ApiError(420, "unknown user");
        checkMobile(mobile);
        if (u.mobile != null || userByMobile(mobile) != null) throw new ApiError(1005, "phone already bound");
        checkPassword(p.get("password"));
        checkCode(mobile, p.get("verifyCode"));
        smsCodes.remove(mobile);
        u.mobile = mobile;
        u.password = p.get("password");
        u.redBags.add(new RedBag(String.valueOf(nextBagId++), 200, "绑定手机奖励", true, false));
        return userJson(u, true);
    }

    /** A new ticket each time; the previous one then answers 2006. */
    private JsonObject login(Map<String, String> p) {
        String mobile = p.get("mobile");
        checkMobile(mobile);
        User u = userByMobile(mobile);
        if (u == null) throw new ApiError(2004, "no such user");
        if (!u.password.equals(p.get("password"))) throw new ApiError(2007, "wrong password");
        u.ticket = newTicket();
        u.deviceId = p.get("deviceId");
        return userJson(u, false);
    }

    /** Sets a new password, or registers the number when it is new; logs in either way. */
    private JsonObject resetPassword(Map<String, String> p) {
        String mobile = p.get("mobile");
        checkMobile(mobile);
        checkPassword(p.get("password"));
        checkCode(mobile, p.get("verifyCode"));
        smsCodes.remove(mobile);
        User u = userByMobile(mobile);
        boolean created = u == null;
        if (created) {
            u = newUser(p.get("deviceId"));
            u.mobile = mobile;
        } else {
            u.ticket = newTicket();
        }
        u.password = p.get("password");
        return userJson(u, created);
    }

    private JsonObject income(User me) {
        JsonObject o = new JsonObject();
        o.addProperty("gold", me == null ? 0 : me.gold);
        o.addProperty("creditAvailable", me == null ? 0 : me.credit);
        o.addProperty("creditIncome", me == null ? 0 : me.creditIncome);
        Integer yesterday = me == null ? null : me.creditByDay.get(today(-1));
        o.addProperty("creditYesterday", yesterday == null ? 0 : yesterday);
        return o;
    }

    private JsonArray apprentices(User me, int page, int size) {
        JsonArray list = new JsonArray();
        if (me == null || page < 1 || size < 1) return list;
        for (int i = (page - 1) * size; i < Math.min(me.apprentices.size(), page * size); i++) {
            User apprentice = users.get(me.apprentices.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("apprenticeAvatarUrl", "http://img.videoearn.example/avatar/" + apprentice.id + ".png");
            o.addProperty("apprenticeId", apprentice.id);
            o.addProperty("apprenticeMobile", apprentice.mobile == null ? "" : apprentice.mobile.substring(0, 3) + "****" + apprentice.mobile.substring(7));
            o.addProperty("apprenticeDevoteGold", apprentice.devoteGold);
            list.add(o);
        }
        return list;
    }

    private JsonObject invitePage(User me) {
        JsonObject o = new JsonObject();
        Integer gold = me == null ? null : me.prenticeGold.get(today(0));
        o.addProperty("creditCount", me == null ? 0 : me.prenticeCredit);
        o.addProperty("goldCount", gold == null ? 0 : gold);
        o.addProperty("apprenticeCount", String.valueOf(me == null ? 0 : me.apprentices.size()));
        JsonArray tasks = new JsonArray();
        tasks.add(task("1", "绑定手机", "绑定手机号，账号更安全，收益不丢失", "+200金币", me != null && me.mobile != null));
        tasks.add(task("2", "填写邀请码", "填写好友的邀请码，成为师徒", "+0.5元", me != null && me.inviterId != null));
        o.add("taskList", tasks);
        JsonArray bags = new JsonArray();
        if (me != null) for (RedBag b : me.redBags) bags.add(gson.toJsonTree(b));
        o.add("redBagList", bags);
        return o;
    }

    private static JsonObject task(String id, String title, String desc, String reward, boolean done) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("desc", desc);
        o.addProperty("rewardDesc", reward);
        o.addProperty("status", done ? 1 : 0);
        return o;
    }

    /** The code is the inviter's user id; links the two and gives each a cash red bag. */
    private JsonElement recommendCode(User me, String code) {
        User inviter = code == null ? null : users.get(code.trim());
        if (inviter == null) throw new ApiError(6001, "unknown invite code");
        if (inviter == me || me.inviterId != null) throw new ApiError(6003, "own code or inviter already set");
        me.inviterId = inviter.id;
        inviter.apprentices.add(me.id);
        me.redBags.add(new RedBag(String.valueOf(nextBagId++), 50, "填写邀请码红包", false, false));
        inviter.redBags.add(new RedBag(String.valueOf(nextBagId++), 100, "收徒红包", false, true));
        return null;
    }

    private JsonObject openRedBag(User me, String id) {
        RedBag bag = null;
        for (RedBag b : me.redBags) if (b.id.equals(id)) bag = b;
        if (bag == null) throw new ApiError(420, "no such red bag");
        JsonObject o = new JsonObject();
        o.addProperty("isGold", bag.gold);
        if (me.isGuest() && me.guestEarnings >= guestLimit) {
            o.addProperty("creditStatus", EXCEED);
            o.addProperty("amount", 0);
            return o;
        }
        me.redBags.remove(bag);
        if (bag.gold) {
            me.gold += bag.amount;
        } else {
            me.credit += bag.amount;
            me.creditIncome += bag.amount;
            me.creditByDay.merge(today(0), bag.amount, Integer::sum);
            if (bag.fromPrentice) me.prenticeCredit += bag.amount;
        }
        o.addProperty("creditStatus", earned(me));
        o.addProperty("amount", bag.amount);
        return o;
    }

    /** Direction 2 first page, 1 down to exposureTime (refresh), 0 older (load more); newest first. */
    private JsonArray feed(String typeId, int direction, long exposureTime, int count) {
        if (typeId == null) typeId = "";
        if (!typeId.isEmpty() && !types.containsKey(typeId)) throw new ApiError(420, "unknown type");
        List<Video> list = new ArrayList<>();
        for (Video v : videos.values()) {
            if (!typeId.isEmpty() && !typeId.equals(String.valueOf(v.typeId))) continue;
            if (direction == 0 && exposureTime > 0 && v.exposureTime >= exposureTime) continue;
            if (direction == 1 && v.exposureTime < exposureTime) continue;
            list.add(v);
        }
        list.sort(Comparator.comparingLong((Video v) -> v.exposureTime).reversed());
        JsonArray array = new JsonArray();
        for (Video v : list.subList(0, Math.min(list.size(), Math.max(count, 0)))) array.add(v.toJson(gson));
        return array;
    }

    private JsonArray related(String id) {
        Video video = playable(id);
        List<Video> list = new ArrayList<>();
        for (Video v : videos.values()) if (v != video && !v.removed) list.add(v);
        list.sort(Comparator.comparing((Video v) -> v.typeId != video.typeId).thenComparing(v -> -v.exposureTime));
        JsonArray array = new JsonArray();
        for (Video v : list.subList(0, Math.min(list.size(), 10))) array.add(v.toJson(gson));
        return array;
    }

    /** 3001 for an unknown video, 3000 for one taken down. */
    private Video playable(String id) {
        Video v = id == null ? null : videos.get(id);
        if (v == null) throw new ApiError(3001, "no such video");
        if (v.removed) throw new ApiError(3000, "video removed");
        return v;
    }

    /** The Sensors SDK posts crc, gzip and data_list (gzip "1": gzip then Base64 of a JSON array). */
    private int analytics(String body) throws IOException {
        Map<String, String> form = params(body);
        String data = form.get("data_list");
        if (data == null) return 0;
        if ("1".equals(form.get("gzip"))) {
            GZIPInputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
            data = new String(readAll(in), StandardCharsets.UTF_8);
        }
        JsonElement parsed = JsonParser.parseString(data);
        JsonArray array = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) array.add(parsed);
        synchronized (this) {
            for (JsonElement e : array) events.add(e.getAsJsonObject());
        }
        System.out.println("[backend] analytics: " + array.size() + " events");
        return array.size();
    }

    public static class User {
        public final String id;
        public String mobile, password, ticket, deviceId, inviterId, rewardDay;
        /** gold in coins; credit (available), creditIncome and prenticeCredit in cents. */
        public int gold, credit, creditIncome, prenticeCredit, devoteGold, guestEarnings, remainder;
        public long nextRefillAt;
        public final List<RedBag> redBags = new ArrayList<>();
        public final List<String> apprentices = new ArrayList<>();
        public final Set<String> rewardedVideos = new HashSet<>();
        public final Map<String, Integer> creditByDay = new HashMap<>(), prenticeGold = new HashMap<>();

        User(String id) {
            this.id = id;
        }

        public boolean isGuest() {
            return mobile == null;
        }
    }

    public static class RedBag {
        public final String id, desc;
        public final int amount;
        public final boolean gold;
        final transient boolean fromPrentice;

        RedBag(String id, int amount, String desc, boolean gold, boolean fromPrentice) {
            this.id = id;
            this.amount = amount;
            this.desc = desc;
            this.gold = gold;
            this.fromPrentice = fromPrentice;
        }
    }

    public static class Video {
        public String id, title, uperName, thumbImage, videoUrl, typeName, source;
        public long typeId, exposureTime;
        public int views, seconds;
        public boolean removed;

        JsonObject toJson(Gson gson) {
            JsonObject o = gson.toJsonTree(this).getAsJsonObject();
            o.remove("removed");
            o.remove("seconds");
            return o;
        }
    }

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("StandInServer on port " + server.port() + "; point clients at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
    }
}
