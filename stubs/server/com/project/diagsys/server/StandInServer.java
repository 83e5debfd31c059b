/*
 * A stand-in for the app's server, for tests and the local run. It serves the routes of
 * com.project.diagsys.util.ApiService on loopback and keeps everything in memory: accounts and
 * their check codes, members, blood-pressure results, suggestions and the newest APK. There is no
 * SMS, so a test reads the issued codes through checkCode and alterCheckCode.
 */
package com.project.diagsys.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StandInServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final Set<String> GET_ROUTES = new HashSet<>(Arrays.asList("user/checkCode",
            "user/alterCheckCode", "member/queryAll", "member/delete", "bpresult/detail", "apk/version",
            "apk/download"));
    private static final Set<String> POST_ROUTES = new HashSet<>(Arrays.asList("user/register",
            "user/alterPassword", "member/insert", "member/edit", "bpresult/upload", "bpresult/uploadJNA",
            "bpresult/uploadUnlogin", "suggestion/submit", "oauth"));

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    private final Map<String, String> registerCodes = new HashMap<>();
    private final Map<String, String> alterCodes = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<Long, JsonObject> members = new LinkedHashMap<>();
    private final List<JsonObject> bpResults = new ArrayList<>();
    private final List<JsonObject> suggestions = new ArrayList<>();
    private long nextUserId = 1;
    private String versionInfo = "1.0.1";
    private String description = "newest build of the stand-in";
    private byte[] apk = smallApk();
    private volatile String lastToken;
    private final AtomicBoolean stopped = new AtomicBoolean();

    private StandInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a fresh server on 127.0.0.1 at a free port. */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    /** Closes the port; calling it again does nothing. */
    public void stop() {
        if (stopped.compareAndSet(false, true)) {
            http.stop(0);
        }
    }

    /** The base URL, ending in "/", as Constant.getBaseURL would give it. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String apkUrl() {
        return url() + "apk/download";
    }

    /** The code user/checkCode last issued for this phone (the SMS it would have sent). */
    public synchronized String checkCode(String phone) {
        return registerCodes.get(phone);
    }

    /** The code user/alterCheckCode last issued for this phone. */
    public synchronized String alterCheckCode(String phone) {
        return alterCodes.get(phone);
    }

    /** The password stored for the account, or null when there is none. */
    public synchronized String password(String phone) {
        return passwords.get(phone);
    }

    /** The suggestions received so far, as JSON text. */
    public synchronized List<String> suggestions() {
        List<String> texts = new ArrayList<>();
        for (JsonObject s : suggestions) {
            texts.add(s.toString());
        }
        return texts;
    }

    /** The "token" header of the last request, or null when it had none. */
    public String lastToken() {
        return lastToken;
    }

    public synchronized void setNewestVersion(String versionInfo, String description) {
        this.versionInfo = versionInfo;
        this.description = description;
    }

    public synchronized void setApk(byte[] apk) {
        this.apk = apk.clone();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            lastToken = ex.getRequestHeaders().getFirst("token");
            String route = ex.getRequestURI().getPath().substring(1);
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            boolean post = "POST".equals(ex.getRequestMethod());
            if (!GET_ROUTES.contains(route) && !POST_ROUTES.contains(route)) {
                send(ex, 404, JSON, message(404, "no route " + route));
                return;
            }
            if (!(post ? POST_ROUTES : GET_ROUTES).contains(route)) {
                send(ex, 405, JSON, message(405, ex.getRequestMethod() + " not allowed on " + route));
                return;
            }
            String body = post ? read(ex.getRequestBody()) : "";
            switch (route) {
                case "user/checkCode":
                    send(ex, 200, JSON, issueCode(registerCodes, query.get("phone")));
                    break;
                case "user/alterCheckCode":
                    send(ex, 200, JSON, issueCode(alterCodes, query.get("phone")));
                    break;
                case "user/register":
                    send(ex, 200, JSON, register(object(body)));
                    break;
                case "user/alterPassword":
                    send(ex, 200, JSON, alterPassword(object(body)));
                    break;
                case "member/insert":
                    JsonObject user = object(body);
                    user.addProperty("userId", nextUserId++);
                    members.put(user.get("userId").getAsLong(), user);
                    send(ex, 200, JSON, resultData(0, "member added"));
                    break;
                case "member/queryAll":
                    send(ex, 200, JSON, gson.toJson(members.values()));
                    break;
                case "member/edit":
                    send(ex, 200, JSON, editMember(object(body)));
                    break;
                case "member/delete":
                    send(ex, 200, JSON, deleteMember(query.get("userId")));
                    break;
                case "bpresult/upload":
                case "bpresult/uploadJNA":
                case "bpresult/uploadUnlogin":
                    send(ex, 200, JSON, storeBpResult(route, object(body), query));
                    break;
                case "bpresult/detail":
                    send(ex, 200, JSON, bpDetail(query.get("userId")));
                    break;
                case "suggestion/submit":
                    JsonObject suggestion = object(body);
                    suggestion.addProperty("sugId", suggestions.size() + 1);
                    suggestions.add(suggestion);
                    send(ex, 200, JSON, resultData(0, "suggestion received"));
                    break;
                case "apk/version":
                    JsonObject version = new JsonObject();
                    version.addProperty("versionInfo", versionInfo);
                    version.addProperty("description", description);
                    version.addProperty("diagSysInfo", "apk " + apk.length + " bytes at " + apkUrl());
                    send(ex, 200, JSON, baseResult(0, "ok", version));
                    break;
                case "apk/download":
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"app.apk\"");
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                    break;
                case "oauth":
                    send(ex, 200, JSON, oauth(object(body)));
                    break;
                default:
                    throw new IllegalStateException("route without handler: " + route);
            }
        } catch (RuntimeException e) {
            send(ex, 400, JSON, message(400, "bad request: " + e));
        } finally {
            ex.close();
        }
    }

    private String issueCode(Map<String, String> codes, String phone) {
        if (phone == null || phone.isEmpty()) {
            return message(1, "phone is missing");
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return message(0, "check code sent to " + phone);
    }

    private String register(JsonObject info) {
        String phone = string(info, "phone");
        if (!takeCode(registerCodes, phone, string(info, "checkCode"))) {
            return message(1, "wrong check code");
        }
        if (passwords.containsKey(phone)) {
            return message(2, "phone already registered");
        }
        passwords.put(phone, string(info, "password"));
        return message(0, "registered");
    }

    private String alterPassword(JsonObject info) {
        String phone = string(info, "phone");
        if (!passwords.containsKey(phone)) {
            return message(2, "no account for this phone");
        }
        if (!takeCode(alterCodes, phone, string(info, "checkCode"))) {
            return message(1, "wrong check code");
        }
        passwords.put(phone, string(info, "password"));
        return message(0, "password changed");
    }

    /** A right code is used up; a wrong one leaves the issued code in place. */
    private static boolean takeCode(Map<String, String> codes, String phone, String code) {
        if (phone == null || code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private String editMember(JsonObject user) {
        JsonElement id = user.get("userId");
        if (id == null || id.isJsonNull() || !members.containsKey(id.getAsLong())) {
            return resultData(1, "no such member");
        }
        members.put(id.getAsLong(), user);
        return resultData(0, "member edited");
    }

    private String deleteMember(String userId) {
        if (userId == null || members.remove(Long.valueOf(userId)) == null) {
            return resultData(1, "no such member");
        }
        return resultData(0, "member deleted");
    }

    private String storeBpResult(String route, JsonObject result, Map<String, String> query) {
        JsonObject stored = result.deepCopy();
        stored.addProperty("route", route);
        for (String key : new String[]{"realTimeDDP", "realTimeDRP"}) {
            if (query.containsKey(key)) {
                stored.addProperty(key, Float.valueOf(query.get(key)));
            }
        }
        bpResults.add(stored);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "stored via " + route);
        reply.addProperty("route", route);
        reply.addProperty("count", bpResults.size());
        return reply.toString();
    }

    private String bpDetail(String userId) {
        JsonArray list = new JsonArray();
        for (JsonObject r : bpResults) {
            JsonElement id = r.get("userId");
            if (userId != null && id != null && !id.isJsonNull() && id.getAsString().equals(userId)) {
                list.add(r);
            }
        }
        return list.toString();
    }

    /** Tokens look like "rich." + URL-safe Base64 (no padding) of the SIM number's UTF-8 bytes. */
    private String oauth(JsonObject params) {
        String token = string(params, "token");
        if (token != null && token.startsWith("rich.") && !token.contains("=")) {
            try {
                String phone = new String(Base64.getUrlDecoder().decode(token.substring(5)), StandardCharsets.UTF_8);
                if (phone.matches("\\+?[0-9]+")) {
                    return baseResult(0, "ok", new JsonPrimitive(phone));
                }
            } catch (IllegalArgumentException e) {
                // not Base64: falls through to the refusal below
            }
        }
        return baseResult(1, "invalid token", null);
    }

    private String resultData(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("t", gson.toJsonTree(members.values()));
        return reply.toString();
    }

    private static String baseResult(int code, String message, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("result", result);
        return reply.toString();
    }

    private static String message(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply.toString();
    }

    private static JsonObject object(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A tiny zip with a single entry, enough to stand for an APK in download tests. */
    private static byte[] smallApk() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write("<manifest package=\"com.project.diagsys\"/>".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
