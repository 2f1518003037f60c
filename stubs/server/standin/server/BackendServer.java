/*
 * Stand-in for the app's product backend (login and user service, music service, device and version
 * service, device authorisation, capability report and navigation TTS), the device cloud behind the
 * IFlyHome SDK (device detail, music, playing on the device) and the Migu music service (song info with
 * a listen URL; the songs' audio is served as short clips like the TTS ones), which can't be had here.
 * One loopback HTTP server serves every path the app calls; the app sends all its hosts to it
 * through the system property car.server. State lives in memory; fixed data comes from the class
 * path resource /backend-seed.json. Errors are {"code": "...", "message": "..."} with a 4xx status.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every exchange is logged, refused unless it comes from loopback, parsed into a Req and passed to
 * route while holding lock, so handlers run one at a time; a Refusal becomes its status and error
 * body, any other RuntimeException a 500. route tries exact paths first, then path patterns, and
 * answers 404 for the rest. Login runs captcha, then login for a bearer token that user() checks;
 * device authorisation runs device_code, then device_inner with the user code, then ivs/token,
 * whose access token capabilities requires. The constructor indexes the seed and throws on a
 * dangling reference.
 */
public final class BackendServer {
    public static final String SERVER_PROPERTY = "car.server";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int MAX_BODY = 2 * 1024 * 1024;
    private static final int MAX_KEPT = 64;                   // TTS clips, avatars, reports kept
    private static final int MAX_REQUESTS_LOGGED = 10000;
    private static final long CAPTCHA_TTL_MS = 5 * 60 * 1000L;
    private static final int CAPTCHA_TRIES = 5;
    private static final long USER_TOKEN_TTL_S = 7200;
    private static final long DEVICE_TOKEN_TTL_S = 30L * 24 * 3600;
    private static final long DEVICE_CODE_TTL_MS = 10 * 60 * 1000L;
    private static final int TTS_MAX_CHARS = 500;
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    private final Object lock = new Object();
    private final List<String> requests = new ArrayList<>();

    // seed data
    private final JsonObject seed;
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final Map<String, JsonObject> collections = new LinkedHashMap<>();
    private final Map<String, JsonObject> deviceTypes = new LinkedHashMap<>();

    // state, guarded by lock
    private final Map<String, Captcha> captchas = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private final Map<String, DeviceGrant> grantsByDeviceCode = new HashMap<>();
    private final Map<String, DeviceGrant> grantsByUserCode = new HashMap<>();
    private final Map<String, DeviceSession> deviceByAccess = new HashMap<>();
    private final Map<String, DeviceMusic> deviceMusic = new HashMap<>();
    private final Map<String, String> ttsTexts = bounded();
    private final Map<String, byte[]> avatars = bounded();
    private final Map<String, String> avatarTypes = bounded();
    private final Map<String, JsonObject> reports = bounded();

    private static final class Captcha { String code; long issuedAt; int failures; }

    private static final class Session { String phone; String access; String refresh; long createdAt; long expiresIn; }

    private static final class User {
        final String phone;
        final JsonObject info = new JsonObject();
        final Map<Long, JsonObject> addresses = new LinkedHashMap<>();
        long nextAddressId = 1;
        JsonArray contacts = new JsonArray();
        List<String> queue = new ArrayList<>();
        String playing;
        int volume = 50;

        User(String phone) { this.phone = phone; }
    }

    private static final class DeviceGrant {
        String clientId; String userCode; String deviceCode; String deviceId; long issuedAt; boolean authorised;
    }

    private static final class DeviceSession { String deviceId; String access; String refresh; long createdAt; JsonObject capabilities; }

    /** A voice box as the device cloud knows it: music access and what it plays. */
    private static final class DeviceMusic { boolean musicEnabled; List<String> queue = new ArrayList<>(); String playing; int volume = 50; }

    /** A refusal: the status and the {"code", "message"} body sent back. */
    private static final class Refusal extends RuntimeException {
        final int status; final String code;

        Refusal(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private static final class Reply {
        final int status; final String type; final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private static final class Req {
        String method; String path; Map<String, String> query; byte[] body; String contentType; String authorization;

        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    private BackendServer() throws IOException {
        seed = loadSeed();
        indexSeed();
        pool = Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
            private final AtomicInteger n = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 16);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on an ephemeral loopback port and points car.server at it. */
    public static BackendServer start() {
        try {
            BackendServer server = new BackendServer();
            server.http.start();
            System.setProperty(SERVER_PROPERTY, server.baseUrl);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (baseUrl.equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** The code last sent to this phone (what the SMS would deliver), or null if none is pending. */
    public String captchaFor(String phone) {
        synchronized (lock) {
            Captcha c = captchas.get(phone);
            return c == null ? null : c.code;
        }
    }

    /** "METHOD path" of every request served, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            synchronized (requests) {
                if (requests.size() >= MAX_REQUESTS_LOGGED) requests.remove(0);
                requests.add(method + " " + ex.getRequestURI().getPath());
            }
            if (!ex.getRemoteAddress().getAddress().isLoopbackAddress()) {
                throw new Refusal(403, "forbidden", "只接受本机请求");
            }
            Req r = new Req();
            r.method = method;
            r.path = ex.getRequestURI().getRawPath();
            r.query = parseForm(ex.getRequestURI().getRawQuery());
            r.body = readBody(ex.getRequestBody());
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (lock) {
                reply = route(r);
            }
        } catch (Refusal e) {
            reply = error(e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, "internal_error", "服务器内部错误: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body == null || reply.status == 204) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) throw new Refusal(413, "body_too_large", "请求内容过大");
        }
        return out.toByteArray();
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return json(status, o);
    }

    private static Reply message(String code, String message) {
        return error(200, code, message);
    }

    private static Reply noContent() {
        return new Reply(204, "application/json; charset=utf-8", null);
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req r) {
        String p = r.path;
        Matcher m;
        switch (p) {
            // login and user service
            case "/auth/captcha": method(r, "POST"); return captcha(r);
            case "/auth/login": method(r, "POST"); return login(r);
            case "/auth/logout": method(r, "POST"); return logout(r);
            case "/oauth/token": method(r, "POST"); return refresh(r);
            case "/user/info":
                if ("GET".equals(r.method)) return json(200, userInfo(user(r)));
                method(r, "PUT");
                return updateUserInfo(r);
            case "/user/avatar": method(r, "PUT"); return updateAvatar(r);
            case "/user/contacts": method(r, "PUT"); return uploadContacts(r);
            case "/user/addresses":
                if ("GET".equals(r.method)) return listAddresses(user(r));
                method(r, "POST");
                return saveAddress(r, null);
            // music service
            case "/music/groups": method(r, "GET"); return songGroups(r);
            case "/music/search": method(r, "GET"); return search(r);
            case "/music_control/play": method(r, "POST"); return play(r, false);
            case "/music_control/play_group": method(r, "POST"); return play(r, true);
            // device cloud (the IFlyHome SDK's service): device detail, music, play on the device
            case "/iflyhome/music/groups": method(r, "GET"); deviceMusic(r.query.get("device_id")); return songGroups(null);
            case "/iflyhome/music/search": method(r, "GET"); return deviceSearch(r);
            case "/iflyhome/music/bind": method(r, "GET"); return bindMusic(r);
            case "/iflyhome/music_control/play": method(r, "POST"); return devicePlay(r, false);
            case "/iflyhome/music_control/play_group": method(r, "POST"); return devicePlay(r, true);
            // the Migu music service: song info with its listen URL
            case "/migu/music/info": method(r, "GET"); return miguMusicInfo(r);
            // device authorisation and capability report of the voice cloud
            case "/oauth/ivs/device_code": method(r, "POST"); return deviceCode(r);
            case "/oauth/device_inner": method(r, "GET"); return authoriseUserCode(r);
            case "/oauth/ivs/token": method(r, "POST"); return deviceToken(r);
            case "/v1/devices/capabilities": method(r, "PUT"); return capabilities(r);
            // navigation TTS
            case "/tts": method(r, "POST"); return tts(r);
            // device and version service
            case "/version.json": method(r, "POST"); return json(200, seed.getAsJsonObject("version"));
            case "/device/collect": method(r, "POST"); return collect(r, "device");
            case "/client/collectinfo": method(r, "POST"); return collect(r, "client");
            case "/device/gettype": method(r, "GET"); return typeInfo();
            case "/device/typelist": method(r, "GET"); return typeListPage();
            case "/device/buy": method(r, "GET"); return buyPage();
            default: break;
        }
        if ((m = match("/user/addresses/([^/]+)", p)) != null) {
            long id = parseLong(segment(m, 1), "地址编号");
            if ("DELETE".equals(r.method)) return deleteAddress(r, id);
            method(r, "PUT");
            return saveAddress(r, id);
        }
        if ((m = match("/music/([^/]+)/([^/]+)/songs", p)) != null) {
            method(r, "GET");
            return songList(r, segment(m, 1), segment(m, 2));
        }
        if ((m = match("/iflyhome/devices/([^/]+)", p)) != null) {
            method(r, "GET");
            return deviceDetail(segment(m, 1));
        }
        if ((m = match("/iflyhome/music/groups/([^/]+)/songs", p)) != null) {
            method(r, "GET");
            return deviceSongList(r, segment(m, 1));
        }
        if ((m = match("/music/audio/([^/]+)\\.wav", p)) != null) {
            method(r, "GET");
            JsonObject song = songs.get(segment(m, 1));
            if (song == null) throw new Refusal(404, "song_not_found", "歌曲不存在: " + segment(m, 1));
            if (!song.get("available").getAsBoolean()) throw new Refusal(403, "song_unavailable", "《" + song.get("name").getAsString() + "》暂时无法播放");
            return new Reply(200, "audio/wav", wav(song.get("name").getAsString()));
        }
        if ((m = match("/tts/audio/([^/]+)\\.wav", p)) != null) {
            method(r, "GET");
            String text = ttsTexts.get(segment(m, 1));
            if (text == null) throw new Refusal(404, "not_found", "音频不存在或已过期");
            return new Reply(200, "audio/wav", wav(text));
        }
        if ((m = match("/static/avatar/([^/]+)", p)) != null) {
            method(r, "GET");
            byte[] data = avatars.get(segment(m, 1));
            if (data == null) throw new Refusal(404, "not_found", "头像不存在");
            return new Reply(200, avatarTypes.get(segment(m, 1)), data);
        }
        if ((m = match("/client/getad/([^/]+)", p)) != null) {
            method(r, "POST");
            return ad(segment(m, 1));
        }
        if ((m = match("/device/(getinfo|getlogo)/([^/]+)", p)) != null) {
            method(r, "GET");
            JsonObject type = deviceTypes.get(segment(m, 2));
            if (type == null) throw new Refusal(404, "unknown_device_type", "未知的设备类型: " + segment(m, 2));
            if ("getinfo".equals(m.group(1))) return json(200, type);
            JsonObject logo = new JsonObject();
            logo.add("logoUrl", type.get("logoUrl"));
            return json(200, logo);
        }
        if ((m = match("/device/whitelist/check/([^/]+)", p)) != null) {
            method(r, "GET");
            return whitelist(segment(m, 1));
        }
        throw new Refusal(404, "not_found", "未知的接口: " + r.method + " " + p);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static String segment(Matcher m, int group) {
        return decode(m.group(group).replace("+", "%2B"));
    }

    private static void method(Req r, String expected) {
        if (!expected.equals(r.method)) {
            throw new Refusal(405, "method_not_allowed", "不支持的请求方法: " + r.method + " " + r.path);
        }
    }

    // ---------------------------------------------------------------- login, tokens

    private Reply captcha(Req r) {
        String phone = required(form(r), "phone", "手机号");
        if (!PHONE.matcher(phone).matches()) throw new Refusal(400, "invalid_phone", "请输入正确的手机号码");
        Captcha c = new Captcha();
        c.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        c.issuedAt = System.currentTimeMillis();
        captchas.put(phone, c);
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("message", "验证码已发送至 " + phone.substring(0, 3) + "****" + phone.substring(7));
        return json(200, o);
    }

    private Reply login(Req r) {
        Map<String, String> f = form(r);
        String phone = required(f, "phone", "手机号");
        String code = required(f, "captcha", "验证码");
        Captcha c = captchas.get(phone);
        if (c == null || System.currentTimeMillis() - c.issuedAt > CAPTCHA_TTL_MS) {
            captchas.remove(phone);
            throw new Refusal(400, "captcha_expired", "验证码已失效，请重新获取");
        }
        if (!c.code.equals(code)) {
            if (++c.failures >= CAPTCHA_TRIES) captchas.remove(phone);
            throw new Refusal(400, "invalid_captcha", "验证码错误");
        }
        captchas.remove(phone);
        User u = users.get(phone);
        if (u == null) {
            u = new User(phone);
            u.info.addProperty("phone", phone);
            u.info.addProperty("nickname", "用户" + phone.substring(7));
            u.info.addProperty("avatar", "");
            u.info.addProperty("gender", "unknown");
            u.info.addProperty("birthday", "");
            users.put(phone, u);
        }
        return json(200, issueUserToken(phone));
    }

    private JsonObject issueUserToken(String phone) {
        Session s = new Session();
        s.phone = phone;
        s.access = token();
        s.refresh = token();
        s.createdAt = System.currentTimeMillis() / 1000;
        s.expiresIn = USER_TOKEN_TTL_S;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.access);
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", s.refresh);
        o.addProperty("expires_in", s.expiresIn);
        o.addProperty("created_at", s.createdAt);
        o.addProperty("scope", "user");
        return o;
    }

    private Reply logout(Req r) {
        Session s = session(r);
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
        return message("0", "已退出登录");
    }

    private Reply refresh(Req r) {
        if (!"refresh_token".equals(r.query.get("grant_type"))) {
            throw new Refusal(400, "unsupported_grant_type", "不支持的 grant_type: " + r.query.get("grant_type"));
        }
        String token = required(form(r), "refresh_token", "refresh_token");
        Session old = byRefresh.remove(token);
        if (old == null) throw new Refusal(400, "invalid_grant", "refresh_token 无效或已过期，请重新登录");
        byAccess.remove(old.access);
        return json(200, issueUserToken(old.phone));
    }

    private Session session(Req r) {
        String token = bearer(r);
        Session s = token == null ? null : byAccess.get(token);
        if (s == null || System.currentTimeMillis() / 1000 > s.createdAt + s.expiresIn) {
            throw new Refusal(401, "unauthorized", "登录已失效，请重新登录");
        }
        return s;
    }

    private User user(Req r) {
        return users.get(session(r).phone);
    }

    private static String bearer(Req r) {
        String h = r.authorization;
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        String t = h.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    // ---------------------------------------------------------------- user

    private static JsonObject userInfo(User u) {
        return u.info.deepCopy();
    }

    private Reply updateUserInfo(Req r) {
        User u = user(r);
        JsonObject body = jsonObject(r);
        Map<String, String> changes = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            String key = e.getKey();
            if (!"nickname".equals(key) && !"gender".equals(key) && !"birthday".equals(key)) {
                throw new Refusal(400, "invalid_field", "不能修改的字段: " + key + "（可改 nickname、gender、birthday）");
            }
            String value = string(body, key);
            if (value == null) throw new Refusal(400, "invalid_field", key + " 不能为空");
            if ("nickname".equals(key) && (value.trim().isEmpty() || value.length() > 20)) {
                throw new Refusal(400, "invalid_nickname", "昵称应为 1 到 20 个字");
            }
            if ("birthday".equals(key) && !DATE.matcher(value).matches()) {
                throw new Refusal(400, "invalid_birthday", "生日格式应为 yyyy-MM-dd");
            }
            changes.put(key, value);
        }
        for (Map.Entry<String, String> e : changes.entrySet()) u.info.addProperty(e.getKey(), e.getValue());
        return json(200, userInfo(u));
    }

    /** Takes the first part of a multipart body as the new avatar. */
    private Reply updateAvatar(Req r) {
        User u = user(r);
        Matcher b = r.contentType == null ? null
                : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (b == null || !r.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/") || !b.find()) {
            throw new Refusal(400, "invalid_body", "头像需以 multipart 上传");
        }
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        int start = body.indexOf(delimiter);
        int headersEnd = start < 0 ? -1 : body.indexOf("\r\n\r\n", start);
        int end = headersEnd < 0 ? -1 : body.indexOf("\r\n" + delimiter, headersEnd + 4);
        if (end < 0) throw new Refusal(400, "invalid_body", "multipart 内容不完整");
        String headers = body.substring(start + delimiter.length(), headersEnd);
        byte[] data = body.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
        if (data.length == 0) throw new Refusal(400, "invalid_body", "头像文件为空");
        Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
        String id = token().substring(0, 16);
        avatars.put(id, data);
        avatarTypes.put(id, t.find() ? t.group(1) : "application/octet-stream");
        u.info.addProperty("avatar", baseUrl + "/static/avatar/" + id);
        return json(200, userInfo(u));
    }

    private Reply uploadContacts(Req r) {
        User u = user(r);
        JsonObject body = jsonObject(r);
        JsonElement list = body.get("contacts");
        if (list == null || !list.isJsonArray()) throw new Refusal(400, "invalid_body", "缺少 contacts 数组");
        JsonArray clean = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Refusal(400, "invalid_body", "contacts 的每一项应为对象");
            JsonObject c = new JsonObject();
            c.addProperty("name", string(e.getAsJsonObject(), "name"));
            String number = string(e.getAsJsonObject(), "phoneNumber");
            if (number == null || number.trim().isEmpty()) throw new Refusal(400, "invalid_body", "联系人缺少 phoneNumber");
            c.addProperty("phoneNumber", number);
            clean.add(c);
        }
        u.contacts = clean;
        return message("0", "已上传 " + clean.size() + " 个联系人");
    }

    private static Reply listAddresses(User u) {
        JsonArray list = new JsonArray();
        for (JsonObject a : u.addresses.values()) list.add(a.deepCopy());
        JsonObject o = new JsonObject();
        o.add("addresses", list);
        return json(200, o);
    }

    /** Saves a new address (id == null) or replaces the one with that id. */
    private Reply saveAddress(Req r, Long id) {
        User u = user(r);
        if (id != null && !u.addresses.containsKey(id)) throw new Refusal(404, "address_not_found", "地址不存在: " + id);
        JsonObject body = jsonObject(r);
        JsonObject a = new JsonObject();
        long newId = id != null ? id : u.nextAddressId++;
        a.addProperty("id", newId);
        for (String key : new String[]{"alias", "addr", "province", "city", "building"}) {
            String v = string(body, key);
            if (v != null) a.addProperty(key, v);
        }
        double lat = number(body, "lat");
        double lng = number(body, "lng");
        if (lat < -90 || lat > 90 || lng < -180 || lng > 180) throw new Refusal(400, "invalid_location", "经纬度超出范围");
        a.addProperty("lat", lat);
        a.addProperty("lng", lng);
        u.addresses.put(newId, a);
        return json(200, a);
    }

    private Reply deleteAddress(Req r, long id) {
        User u = user(r);
        if (u.addresses.remove(id) == null) throw new Refusal(404, "address_not_found", "地址不存在: " + id);
        return noContent();
    }

    // ---------------------------------------------------------------- music

    /** r == null: asked by the device cloud, which has no user session. */
    private Reply songGroups(Req r) {
        if (r != null) user(r);
        JsonArray groups = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("name", g.get("name"));
            out.add("type", g.get("type"));
            out.add("items", collectionItems(g.getAsJsonArray("items")));
            out.add("descriptions", g.get("descriptions"));
            groups.add(out);
        }
        JsonObject o = new JsonObject();
        o.add("groups", groups);
        o.add("banners", collectionItems(seed.getAsJsonArray("banners")));
        return json(200, o);
    }

    private JsonArray collectionItems(JsonArray ids) {
        JsonArray items = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject c = collections.get(id.getAsString());
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("name", c.get("name"));
            item.add("image", c.get("image"));
            item.add("type", c.get("type"));
            items.add(item);
        }
        return items;
    }

    private Reply songList(Req r, String type, String id) {
        user(r);
        JsonObject c = collections.get(id);
        if (c == null || !type.equals(c.get("type").getAsString())) {
            throw new Refusal(404, "collection_not_found", "歌单不存在: " + type + "/" + id);
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement s : c.getAsJsonArray("songs")) all.add(songs.get(s.getAsString()));
        JsonObject o = new JsonObject();
        o.add("image", c.get("image"));
        o.add("name", c.get("name"));
        o.add("songs", page(all, r));
        return json(200, o);
    }

    private Reply search(Req r) {
        user(r);
        String keyword = r.query.get("keyword");
        if (keyword == null || keyword.trim().isEmpty()) throw new Refusal(400, "invalid_keyword", "请输入搜索关键词");
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            if (s.get("name").getAsString().toLowerCase(Locale.ROOT).contains(k)
                    || s.get("artist").getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                hits.add(s);
            }
        }
        return json(200, page(hits, r));
    }

    /** page is 1-based; limit 1..100. */
    private static JsonArray page(List<JsonObject> all, Req r) {
        int page = intParam(r, "page", 1);
        int limit = intParam(r, "limit", 20);
        if (page < 1 || limit < 1 || limit > 100) throw new Refusal(400, "invalid_paging", "page 应从 1 开始，limit 应在 1 到 100 之间");
        JsonArray out = new JsonArray();
        long from = (long) (page - 1) * limit;
        for (long i = from; i < Math.min(all.size(), from + limit); i++) out.add(all.get((int) i).deepCopy());
        return out;
    }

    private Reply play(Req r, boolean group) {
        User u = user(r);
        JsonObject body = jsonObject(r);
        String musicId = string(body, "music_id");
        List<String> queue = new ArrayList<>();
        if (group) {
            queue = groupQueue(body, musicId);
        } else {
            JsonElement ids = body.get("music_ids");
            if (ids != null && !ids.isJsonNull()) {
                if (!ids.isJsonArray()) throw new Refusal(400, "invalid_body", "music_ids 应为数组");
                for (JsonElement e : ids.getAsJsonArray()) {
                    if (!e.isJsonPrimitive()) throw new Refusal(400, "invalid_body", "music_ids 应为字符串数组");
                    queue.add(e.getAsString());
                }
            }
            if (musicId == null && queue.isEmpty()) throw new Refusal(400, "invalid_body", "缺少 music_id");
            if (musicId != null && !queue.contains(musicId)) queue.add(0, musicId);
            for (String id : queue) {
                if (!songs.containsKey(id)) throw new Refusal(404, "song_not_found", "歌曲不存在: " + id);
            }
        }
        String first = firstPlayable(musicId, queue);
        u.queue = queue;
        u.playing = first;
        return playing(u.volume, songs.get(first).deepCopy());
    }

    /** The songs of the collection group_id; music_id, when given, must be one of them. */
    private List<String> groupQueue(JsonObject body, String musicId) {
        String groupId = string(body, "group_id");
        if (groupId == null) throw new Refusal(400, "invalid_body", "缺少 group_id");
        JsonObject c = collections.get(groupId);
        if (c == null) throw new Refusal(404, "collection_not_found", "歌单不存在: " + groupId);
        List<String> queue = new ArrayList<>();
        for (JsonElement s : c.getAsJsonArray("songs")) queue.add(s.getAsString());
        if (musicId != null && !queue.contains(musicId)) throw new Refusal(404, "song_not_found", "歌单中没有这首歌: " + musicId);
        return queue;
    }

    /** music_id, or else the queue's first available song; refused when that song can't be played. */
    private String firstPlayable(String musicId, List<String> queue) {
        String first = musicId;
        for (int i = 0; first == null && i < queue.size(); i++) {
            if (songs.get(queue.get(i)).get("available").getAsBoolean()) first = queue.get(i);
        }
        if (first == null) throw new Refusal(403, "song_unavailable", "没有可以播放的歌曲");
        JsonObject song = songs.get(first);
        if (!song.get("available").getAsBoolean()) {
            throw new Refusal(403, "song_unavailable", "《" + song.get("name").getAsString() + "》暂时无法播放");
        }
        return first;
    }

    /** What a play answers: the speaker, the player (playing) and the song. */
    private static Reply playing(int volume, JsonObject music) {
        JsonObject speaker = new JsonObject();
        speaker.addProperty("volume", volume);
        speaker.addProperty("mute", false);
        JsonObject player = new JsonObject();
        player.addProperty("playing", true);
        JsonObject o = new JsonObject();
        o.add("speaker", speaker);
        o.add("music_player", player);
        o.add("music", music);
        return json(200, o);
    }

    // ---------------------------------------------------------------- device cloud (IFlyHome SDK) and Migu

    /**
     * A device id is "<client id>.<DSN>"; the DSN names the box. A box of a known type (its DSN starts
     * with a type's prefix, as on the whitelist) has music from the start; any other box gets it once
     * the page at redirect_url has been opened.
     */
    private DeviceMusic deviceMusic(String deviceId) {
        String dsn = deviceId == null ? "" : deviceId.substring(deviceId.indexOf('.') + 1).trim();
        if (dsn.isEmpty()) throw new Refusal(400, "invalid_device_id", "设备 id 应为 客户端ID.DSN: " + deviceId);
        String key = dsn.toUpperCase(Locale.ROOT);
        DeviceMusic d = deviceMusic.get(key);
        if (d == null) {
            d = new DeviceMusic();
            for (JsonObject t : deviceTypes.values()) {
                String prefix = t.get("prefix").getAsString().replace("_", "").replace("-", "").toUpperCase(Locale.ROOT);
                if (key.length() > prefix.length() && key.startsWith(prefix)) d.musicEnabled = true;
            }
            deviceMusic.put(key, d);
        }
        return d;
    }

    private Reply deviceDetail(String deviceId) {
        DeviceMusic d = deviceMusic(deviceId);
        JsonObject access = new JsonObject();
        access.addProperty("music_enable", d.musicEnabled);
        access.addProperty("redirect_url", baseUrl + "/iflyhome/music/bind?device_id=" + urlEncode(deviceId));
        JsonObject o = new JsonObject();
        o.addProperty("device_id", deviceId);
        o.add("music_access", access);
        return json(200, o);
    }

    /** The page behind redirect_url: opening it turns the device's music on. */
    private Reply bindMusic(Req r) {
        String deviceId = r.query.get("device_id");
        deviceMusic(deviceId).musicEnabled = true;
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>开通音乐</title></head><body>\n<p>"
                + escape(deviceId) + " 已开通音乐服务</p>\n</body></html>\n";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A collection's songs as the device cloud lists them: {"name", "image", "items": [...]}, page from 1. */
    private Reply deviceSongList(Req r, String id) {
        JsonObject c = collections.get(id);
        if (c == null) throw new Refusal(404, "collection_not_found", "歌单不存在: " + id);
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement s : c.getAsJsonArray("songs")) all.add(songs.get(s.getAsString()));
        JsonObject o = new JsonObject();
        o.add("image", c.get("image"));
        o.add("name", c.get("name"));
        o.add("items", page(all, r));
        return json(200, o);
    }

    /** {"results": [...]}: songs whose name or artist holds the keyword, page from 1. */
    private Reply deviceSearch(Req r) {
        deviceMusic(r.query.get("device_id"));
        String keyword = r.query.get("keyword");
        if (keyword == null || keyword.trim().isEmpty()) throw new Refusal(400, "invalid_keyword", "请输入搜索关键词");
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            if (s.get("name").getAsString().toLowerCase(Locale.ROOT).contains(k)
                    || s.get("artist").getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                hits.add(s);
            }
        }
        JsonObject o = new JsonObject();
        o.add("results", page(hits, r));
        return json(200, o);
    }

    /**
     * Plays on the device: one song ({"device_id", "music_id", "source"}) or a collection from
     * music_id or from its first playable song ({"device_id", "music_id"?, "group_id"}). The reply's
     * music carries "url", the audio the device is to play.
     */
    private Reply devicePlay(Req r, boolean group) {
        JsonObject body = jsonObject(r);
        DeviceMusic d = deviceMusic(string(body, "device_id"));
        String musicId = string(body, "music_id");
        List<String> queue = new ArrayList<>();
        if (group) {
            queue = groupQueue(body, musicId);
        } else {
            if (musicId == null) throw new Refusal(400, "invalid_body", "缺少 music_id");
            if (!songs.containsKey(musicId)) throw new Refusal(404, "song_not_found", "歌曲不存在: " + musicId);
            String source = string(body, "source");
            if (source != null && !source.equals(songs.get(musicId).get("source").getAsString())) {
                throw new Refusal(404, "song_not_found", "来源 " + source + " 中没有这首歌: " + musicId);
            }
            queue.add(musicId);
        }
        String first = firstPlayable(musicId, queue);
        d.queue = queue;
        d.playing = first;
        JsonObject music = songs.get(first).deepCopy();
        music.addProperty("url", audioUrl(first));
        return playing(d.volume, music);
    }

    private String audioUrl(String songId) {
        return baseUrl + "/music/audio/" + urlEncode(songId) + ".wav";
    }

    /**
     * Migu song info: 200 with resCode "000000" and musicInfo.listenUrl, or a Migu error code
     * (999098 missing parameters, 300002 no such song, 999002 song not playable).
     */
    private Reply miguMusicInfo(Req r) {
        String musicId = r.query.get("musicId");
        JsonObject o = new JsonObject();
        if (isBlank(musicId) || isBlank(r.query.get("channelCode")) || isBlank(r.query.get("smartDeviceId"))) {
            o.addProperty("resCode", "999098");
            o.addProperty("resMsg", "请求参数出错");
            return json(200, o);
        }
        JsonObject song = songs.get(musicId.trim());
        if (song == null) {
            o.addProperty("resCode", "300002");
            o.addProperty("resMsg", "未查询到对应歌曲");
        } else if (!song.get("available").getAsBoolean()) {
            o.addProperty("resCode", "999002");
            o.addProperty("resMsg", "《" + song.get("name").getAsString() + "》暂无版权");
        } else {
            JsonObject info = new JsonObject();
            info.add("musicId", song.get("id"));
            info.add("musicName", song.get("name"));
            info.add("singerName", song.get("artist"));
            info.addProperty("listenUrl", audioUrl(musicId.trim()));
            o.addProperty("resCode", "000000");
            o.addProperty("resMsg", "成功");
            o.add("musicInfo", info);
        }
        return json(200, o);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- device authorisation, capabilities

    private Reply deviceCode(Req r) {
        Map<String, String> f = form(r);
        DeviceGrant g = new DeviceGrant();
        g.clientId = required(f, "client_id", "client_id");
        required(f, "scope", "scope");
        String scopeData = f.get("scope_data");
        if (scopeData != null) {
            JsonObject data = parseObject(scopeData, "scope_data");
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if (e.getValue().isJsonObject() && e.getValue().getAsJsonObject().has("device_id")) {
                    g.deviceId = string(e.getValue().getAsJsonObject(), "device_id");
                }
            }
        }
        expireGrants();
        g.deviceCode = token();
        StringBuilder code = new StringBuilder();
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (code.length() < 8 || grantsByUserCode.containsKey(code.toString())) {
            if (code.length() >= 8) code.setLength(0);
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        g.userCode = code.toString();
        g.issuedAt = System.currentTimeMillis();
        grantsByDeviceCode.put(g.deviceCode, g);
        grantsByUserCode.put(g.userCode, g);
        JsonObject o = new JsonObject();
        o.addProperty("user_code", g.userCode);
        o.addProperty("device_code", g.deviceCode);
        o.addProperty("expires_in", DEVICE_CODE_TTL_MS / 1000);
        o.addProperty("interval", 1);
        return json(200, o);
    }

    private Reply authoriseUserCode(Req r) {
        String userCode = r.query.get("user_code");
        if (userCode == null || userCode.isEmpty()) throw new Refusal(400, "invalid_request", "缺少 user_code");
        expireGrants();
        DeviceGrant g = grantsByUserCode.get(userCode);
        if (g == null) throw new Refusal(404, "invalid_user_code", "授权码无效或已过期");
        g.authorised = true;
        return message("0", "设备已授权");
    }

    /** The app reads pending / denied from a 200 body, so those two come back as 200 {"error": ...}. */
    private Reply deviceToken(Req r) {
        JsonObject body = jsonObject(r);
        String clientId = string(body, "client_id");
        String deviceCode = string(body, "device_code");
        if (clientId == null || deviceCode == null) throw new Refusal(400, "invalid_request", "缺少 client_id 或 device_code");
        expireGrants();
        DeviceGrant g = grantsByDeviceCode.get(deviceCode);
        if (g == null || !g.clientId.equals(clientId)) return tokenError("access_denied", "设备码无效或已过期");
        if (!g.authorised) return tokenError("authorization_pending", "等待用户授权");
        grantsByDeviceCode.remove(g.deviceCode);
        grantsByUserCode.remove(g.userCode);
        DeviceSession d = new DeviceSession();
        d.deviceId = g.deviceId;
        d.access = token();
        d.refresh = token();
        d.createdAt = System.currentTimeMillis() / 1000;
        deviceByAccess.put(d.access, d);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", d.access);
        o.addProperty("refresh_token", d.refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", DEVICE_TOKEN_TTL_S);
        o.addProperty("created_at", d.createdAt);
        return json(200, o);
    }

    private static Reply tokenError(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return json(200, o);
    }

    private void expireGrants() {
        long now = System.currentTimeMillis();
        for (Iterator<DeviceGrant> it = grantsByDeviceCode.values().iterator(); it.hasNext(); ) {
            DeviceGrant g = it.next();
            if (now - g.issuedAt > DEVICE_CODE_TTL_MS) {
                it.remove();
                grantsByUserCode.remove(g.userCode);
            }
        }
    }

    private Reply capabilities(Req r) {
        String token = bearer(r);
        DeviceSession d = token == null ? null : deviceByAccess.get(token);
        if (d == null || System.currentTimeMillis() / 1000 > d.createdAt + DEVICE_TOKEN_TTL_S) {
            throw new Refusal(401, "unauthorized", "设备 token 无效，请重新授权");
        }
        JsonObject body = jsonObject(r);
        String envelope = string(body, "envelopeVersion");
        if (envelope == null || envelope.isEmpty()) throw new Refusal(400, "invalid_body", "缺少 envelopeVersion");
        JsonElement list = body.get("capabilities");
        if (list == null || !list.isJsonArray()) throw new Refusal(400, "invalid_body", "缺少 capabilities 数组");
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Refusal(400, "invalid_body", "capabilities 的每一项应为对象");
            JsonObject c = e.getAsJsonObject();
            string(c, "type");
            String iface = string(c, "interface");
            String version = string(c, "version");
            if (iface == null || version == null) throw new Refusal(400, "invalid_body", "能力缺少 interface 或 version");
        }
        d.capabilities = body;
        return noContent();
    }

    // ---------------------------------------------------------------- TTS

    private Reply tts(Req r) {
        JsonObject body = jsonObject(r);
        String action = string(body, "action");
        if (action != null && !"url".equals(action)) throw new Refusal(400, "unsupported_action", "不支持的 action: " + action);
        String text = string(body, "text");
        if (text == null || text.trim().isEmpty()) throw new Refusal(400, "invalid_text", "合成文本不能为空");
        if (text.codePointCount(0, text.length()) > TTS_MAX_CHARS) {
            throw new Refusal(400, "text_too_long", "合成文本不能超过 " + TTS_MAX_CHARS + " 个字");
        }
        String id = token().substring(0, 16);
        ttsTexts.put(id, text);
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("url", baseUrl + "/tts/audio/" + id + ".wav");
        return json(200, o);
    }

    /** 8 kHz mono 16-bit PCM: 100 ms silence, one 100 ms beep + 20 ms gap per character, 100 ms silence. */
    static byte[] wav(String text) {
        int rate = 8000;
        int[] chars = text.codePoints().toArray();
        int pad = rate / 10;
        int beep = rate / 10;
        int perChar = beep + rate / 50;
        int fade = rate / 200;
        int samples = 2 * pad + chars.length * perChar;
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < pad; i++) b.putShort((short) 0);
        for (int cp : chars) {
            double freq = 400 + (cp % 12) * 40;
            for (int i = 0; i < perChar; i++) {
                double v = 0;
                if (i < beep) {
                    double envelope = Math.min(1.0, Math.min(i, beep - i) / (double) fade);
                    v = Math.sin(2 * Math.PI * freq * i / rate) * 0.3 * envelope;
                }
                b.putShort((short) Math.round(v * Short.MAX_VALUE));
            }
        }
        for (int i = 0; i < pad; i++) b.putShort((short) 0);
        return b.array();
    }

    // ---------------------------------------------------------------- device and version service

    private Reply collect(Req r, String kind) {
        JsonObject body = jsonObject(r);
        JsonObject kept = new JsonObject();
        String[] keys = "device".equals(kind) ? new String[]{"bluetooth", "phone", "system"}
                : new String[]{"deviceName", "phone", "system"};
        for (String key : keys) kept.addProperty(key, string(body, key));
        if ("client".equals(kind) && body.has("versionCode")) kept.addProperty("versionCode", (long) number(body, "versionCode"));
        if (kept.get(keys[0]).isJsonNull()) throw new Refusal(400, "invalid_body", "缺少 " + keys[0]);
        reports.put(kind + "-" + token().substring(0, 8), kept);
        return message("0", "已记录");
    }

    private Reply typeInfo() {
        JsonArray list = new JsonArray();
        for (JsonObject t : deviceTypes.values()) {
            JsonObject o = new JsonObject();
            o.add("typeId", t.get("typeId"));
            o.add("name", t.get("name"));
            o.add("logoUrl", t.get("logoUrl"));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("types", list);
        return json(200, o);
    }

    /** The page DeviceTypeFragment shows: one xiaofei://device link per device type. */
    private Reply typeListPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>添加设备</title></head><body>\n<ul>\n");
        for (JsonObject t : deviceTypes.values()) {
            String href = "xiaofei://device?prefix=" + enc(t, "prefix") + "&pageID=" + enc(t, "pageID")
                    + "&protocolVersion=" + enc(t, "protocolVersion") + "&typeId=" + enc(t, "typeId")
                    + "&naviType=" + enc(t, "naviType");
            html.append("<li><a href=\"").append(escape(href)).append("\"><img src=\"")
                    .append(escape(t.get("logoUrl").getAsString())).append("\" alt=\"\" width=\"64\"> ")
                    .append(escape(t.get("name").getAsString())).append("</a></li>\n");
        }
        html.append("</ul>\n</body></html>\n");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The page BuyDeviceFragment shows: every device type with its picture and description. */
    private Reply buyPage() {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>购买设备</title></head><body>\n<ul>\n");
        for (JsonObject t : deviceTypes.values()) {
            html.append("<li><img src=\"").append(escape(t.get("logoUrl").getAsString())).append("\" alt=\"\" width=\"64\"> <b>")
                    .append(escape(t.get("name").getAsString())).append("</b> ")
                    .append(escape(t.get("description").getAsString())).append("</li>\n");
        }
        html.append("</ul>\n</body></html>\n");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Reply ad(String widthText) {
        int width = (int) parseLong(widthText, "宽度");
        if (width < 1 || width > 10000) throw new Refusal(400, "invalid_width", "宽度超出范围: " + width);
        JsonObject ad = seed.getAsJsonObject("ad");
        JsonObject best = null;
        for (JsonElement e : ad.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            int w = img.get("width").getAsInt();
            int bw = best == null ? 0 : best.get("width").getAsInt();
            boolean fits = w >= width;
            boolean bestFits = best != null && bw >= width;
            if (best == null || (fits && (!bestFits || w < bw)) || (!fits && !bestFits && w > bw)) best = img;
        }
        JsonObject o = new JsonObject();
        o.add("date", ad.get("date"));
        o.addProperty("hasAd", best == null ? 0 : 1);
        if (best != null) {
            o.add("imgUrl", best.get("url"));
            o.add("md5", best.get("md5"));
            o.add("redirectUrl", ad.get("redirectUrl"));
        }
        return json(200, o);
    }

    /** A device is authorised when its name (without "_" and "-") starts with a known type's prefix. */
    private Reply whitelist(String deviceId) {
        String id = deviceId.replace("_", "").replace("-", "").toUpperCase(Locale.ROOT);
        int authorized = 0;
        for (JsonObject t : deviceTypes.values()) {
            String prefix = t.get("prefix").getAsString().replace("_", "").replace("-", "").toUpperCase(Locale.ROOT);
            if (id.length() > prefix.length() && id.startsWith(prefix)) authorized = 1;
        }
        JsonObject o = new JsonObject();
        o.addProperty("authorized", authorized);
        return json(200, o);
    }

    // ---------------------------------------------------------------- seed

    private static JsonObject loadSeed() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json");
        if (in == null) throw new IllegalStateException("class path resource /backend-seed.json not found");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, JsonObject.class);   // lenient: the leading comment is skipped
        }
    }

    private void indexSeed() {
        for (JsonElement e : seed.getAsJsonArray("songs")) songs.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("collections")) {
            JsonObject c = e.getAsJsonObject();
            for (JsonElement s : c.getAsJsonArray("songs")) requireSeed(songs.containsKey(s.getAsString()), "song " + s);
            collections.put(c.get("id").getAsString(), c);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            for (JsonElement id : g.getAsJsonArray("items")) {
                JsonObject c = collections.get(id.getAsString());
                requireSeed(c != null && c.get("type").equals(g.get("type")), "collection " + id + " of group " + g.get("name"));
            }
        }
        for (JsonElement id : seed.getAsJsonArray("banners")) requireSeed(collections.containsKey(id.getAsString()), "banner " + id);
        for (JsonElement e : seed.getAsJsonArray("deviceTypes")) deviceTypes.put(e.getAsJsonObject().get("typeId").getAsString(), e.getAsJsonObject());
    }

    private static void requireSeed(boolean ok, String what) {
        if (!ok) throw new IllegalStateException("backend-seed.json: bad reference to " + what);
    }

    // ---------------------------------------------------------------- small helpers

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(Locale.ROOT, "%02x", x));
        return s.toString();
    }

    private static <V> Map<String, V> bounded() {
        return new LinkedHashMap<String, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
                return size() > MAX_KEPT;
            }
        };
    }

    private static Map<String, String> form(Req r) {
        String type = r.contentType == null ? "" : r.contentType.toLowerCase(Locale.ROOT);
        if (r.body.length > 0 && !type.startsWith("application/x-www-form-urlencoded")) {
            throw new Refusal(400, "invalid_body", "请求内容应为表单 (application/x-www-form-urlencoded)");
        }
        return parseForm(new String(r.body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!out.containsKey(key)) out.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Refusal(400, "invalid_encoding", "无法解析的编码: " + s);
        }
    }

    private static String enc(JsonObject o, String key) {
        try {
            return URLEncoder.encode(o.get(key).getAsString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String required(Map<String, String> form, String key, String label) {
        String v = form.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refusal(400, "missing_" + key, label + "不能为空");
        return v.trim();
    }

    private static JsonObject jsonObject(Req r) {
        return parseObject(r.text(), "请求内容");
    }

    /** Strict parse of one JSON object; anything else is a 400. */
    private static JsonObject parseObject(String text, String label) {
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(false);
            JsonElement e = GSON.getAdapter(JsonElement.class).read(reader);
            if (e == null || !e.isJsonObject() || reader.peek() != JsonToken.END_DOCUMENT) {
                throw new Refusal(400, "invalid_json", label + "应为一个 JSON 对象");
            }
            return e.getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            if (e instanceof Refusal) throw (Refusal) e;
            throw new Refusal(400, "invalid_json", label + "不是合法的 JSON");
        }
    }

    /** The string value of key, null when absent or null; another type is a 400. */
    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) {
            throw new Refusal(400, "invalid_field", key + " 应为字符串");
        }
        return e.getAsString();
    }

    private static double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive() || !((JsonPrimitive) e).isNumber()) {
            throw new Refusal(400, "invalid_field", key + " 应为数字");
        }
        return e.getAsDouble();
    }

    private static int intParam(Req r, String key, int fallback) {
        String v = r.query.get(key);
        long n = v == null ? fallback : parseLong(v, key);
        if (n < Integer.MIN_VALUE || n > Integer.MAX_VALUE) throw new Refusal(400, "invalid_number", key + " 超出范围: " + v);
        return (int) n;
    }

    private static long parseLong(String v, String label) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Refusal(400, "invalid_number", label + "应为整数: " + v);
        }
    }
}
