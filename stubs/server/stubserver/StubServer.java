// Stand-in for the app's backend server: answers the app's requests (by path, whatever the host) from
// state kept in memory, seeded from data.json beside this file.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final double NEAR_KM = 5;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random mRandom = new Random();
    private final JsonObject mData;
    private final Map<String, JsonObject> mBrands = new LinkedHashMap<>();
    private final Map<String, JsonObject> mItems = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final HttpsServer mServer;

    private static class User {
        String userId, phone, name, password, region, loginKey, primaryBrandId;
        final Set<String> favorites = new LinkedHashSet<>();
        final Set<String> watched = new HashSet<>();
        final Set<String> used = new HashSet<>();
        final Map<String, Integer> points = new HashMap<>();
        final Map<String, LocalDate> signDays = new HashMap<>();
        final List<String> history = new ArrayList<>();
    }

    private StubServer(int port) throws Exception {
        try (Reader reader = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)) {
            mData = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : mData.getAsJsonArray("brands")) mBrands.put(str(e, "brandId"), e.getAsJsonObject());
        for (JsonElement e : mData.getAsJsonArray("items")) mItems.put(str(e, "informationId"), e.getAsJsonObject());
        mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault())); // key from javax.net.ssl.keyStore
        mServer.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, JSON, mGson.toJson(fail("伺服器錯誤：" + e)).getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.start();
    }

    public static StubServer start(int port) throws Exception {
        return new StubServer(port);
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8071);
        System.out.println("Stand-in server listening on https://127.0.0.1:" + server.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath().replaceAll("/+", "/").replaceFirst("^/[^/]*/", "");
        Map<String, String> p = new HashMap<>();
        parse(uri.getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);

        JsonObject page = mData.getAsJsonObject("pages").getAsJsonObject(path);
        if (path.startsWith("pic/")) {
            String name = path.substring(4);
            if (name.equals(str(mData, "downloadUrl"))) {
                // A request for the update file gets one short line of text here, not an
                // installable package, though the content type labels it as one.
                send(ex, 200, "application/vnd.android.package-archive", ("update package, version " + str(mData, "version")).getBytes(StandardCharsets.UTF_8));
            } else {
                // Every other picture is a flat 16 by 16 square rather than real artwork; only the
                // colour differs, taken from the low 24 bits of the name's hash.
                send(ex, 200, "image/png", png(16, 16, name.hashCode() & 0xFFFFFF)); // each picture's colour from its name
            }
        } else if (page != null) {
            StringBuilder body = new StringBuilder();
            for (JsonElement e : page.getAsJsonArray("text")) body.append("<p>").append(e.getAsString()).append("</p>");
            send(ex, 200, HTML, html(str(page, "title"), body.toString()));
        } else if (path.equals("user/integralRecord")) {
            send(ex, 200, HTML, integralRecord(user(p)));
        } else {
            JsonElement answer = answer(path, p);
            send(ex, answer == null ? 404 : 200, JSON, mGson.toJson(answer == null ? fail("沒有此服務：" + path) : answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String path, Map<String, String> p) {
        switch (path) {
            case "sendCode": return sendCode(p);
            case "register": return register(p);
            case "login": return login(p);
            case "sendPassword": return sendPassword(p);
            case "getServiceTime": {
                JsonObject o = ok(null);
                o.addProperty("serviceTime", System.currentTimeMillis());
                return o;
            }
            case "user/getBeaconGap": {
                JsonObject o = ok(null);
                o.addProperty("distanceGap", mData.get("distanceGap").getAsInt());
                return o;
            }
            case "user/getNewVersion": {
                JsonObject data = new JsonObject();
                data.addProperty("version", mData.get("version").getAsInt());
                data.addProperty("downloadUrl", str(mData, "downloadUrl"));
                return okData(data);
            }
            case "user/useInformation": return useInformation(p);
        }
        if (!path.startsWith("user/")) return null;
        User u = user(p);
        if (u == null) return fail("登入已失效，請重新登入");
        JsonObject brand = p.get("brandId") == null ? null : mBrands.get(p.get("brandId"));
        JsonObject item = p.get("informationId") == null ? null : mItems.get(p.get("informationId"));
        switch (path) {
            case "user/updateName": {
                String name = p.getOrDefault("newName", "").trim();
                if (name.isEmpty()) return fail("名稱不能為空");
                u.name = name;
                return ok("修改成功");
            }
            case "user/updatePassword": {
                if (!u.password.equals(p.get("oldPassword"))) return fail("舊密碼不正確");
                if (p.getOrDefault("newPassword", "").isEmpty()) return fail("新密碼不能為空");
                u.password = p.get("newPassword");
                return ok("修改成功");
            }
            case "user/brandList": return list(mBrands.values(), null);
            case "user/new/brandInformationList": {
                if (brand == null) return fail("沒有此品牌");
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject it : mItems.values()) if (str(it, "brandId").equals(p.get("brandId"))) items.add(it);
                JsonObject data = new JsonObject();
                data.add("informationList", list(items, u).get("data"));
                return okData(data);
            }
            case "user/new/getGuideInformation": {
                List<JsonObject> items = new ArrayList<>();
                for (JsonObject it : mItems.values()) if (it.has("guide") && it.get("guide").getAsBoolean()) items.add(it);
                return list(items, u);
            }
            case "user/new/favoriteList": {
                List<JsonObject> items = new ArrayList<>();
                for (String id : u.favorites) items.add(mItems.get(id));
                return list(items, u);
            }
            case "user/favorite": {
                if (item == null) return fail("沒有此資訊");
                if (u.favorites.contains(str(item, "informationId"))) return ok("已收藏");
                if (limited(item)) {
                    int left = item.get("couponnums").getAsInt();
                    if (left <= 0) return fail("優惠券已被搶完");
                    item.addProperty("couponnums", String.valueOf(left - 1));
                }
                u.favorites.add(str(item, "informationId"));
                return ok("收藏成功");
            }
            case "user/unfavorite": {
                if (item == null) return fail("沒有此資訊");
                if (u.favorites.remove(str(item, "informationId")) && limited(item)) {
                    item.addProperty("couponnums", String.valueOf(item.get("couponnums").getAsInt() + 1));
                }
                return ok("已取消收藏");
            }
            case "user/setPrimaryBrand": {
                if (brand == null) return fail("沒有此品牌");
                u.primaryBrandId = str(brand, "brandId");
                return ok("設定成功");
            }
            case "user/cancelPrimaryBrand": {
                if (brand == null) return fail("沒有此品牌");
                if (str(brand, "brandId").equals(u.primaryBrandId)) u.primaryBrandId = null;
                return ok("已取消");
            }
            case "user/integral": {
                JsonArray data = new JsonArray();
                for (JsonObject b : mBrands.values()) {
                    int points = u.points.getOrDefault(str(b, "brandId"), 0);
                    if (points <= 0) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("brandId", str(b, "brandId"));
                    o.addProperty("brandName", str(b, "brandName"));
                    o.addProperty("integralValue", String.valueOf(points));
                    data.add(o);
                }
                return okData(data);
            }
            case "user/signCode": {
                if (brand == null) return fail("沒有此品牌");
                int score;
                try {
                    score = Integer.parseInt(p.get("score"));
                } catch (NumberFormatException e) {
                    return fail("積分不正確");
                }
                if (score <= 0) return fail("積分不正確");
                addPoints(u, brand, score, "掃碼積分");
                return ok("已獲得 " + score + " 積分");
            }
            case "user/watchVideo": {
                if (item == null) return fail("沒有此資訊");
                if (!u.watched.add(str(item, "informationId"))) return fail("已獲取過此資訊的積分");
                int points = item.has("bonuspoints") ? item.get("bonuspoints").getAsInt() : 0;
                addPoints(u, mBrands.get(str(item, "brandId")), points, "瀏覽「" + str(item, "title") + "」");
                return ok("已獲得 " + points + " 積分");
            }
            case "user/getInformationIntegral": {
                if (item == null) return fail("沒有此資訊");
                JsonObject o = ok(null);
                o.addProperty("getIntegral", u.watched.contains(str(item, "informationId")));
                return o;
            }
            case "user/signBeacon": {
                if (brand == null) return fail("沒有此品牌");
                if (LocalDate.now().equals(u.signDays.get(str(brand, "brandId")))) return fail("今日已簽到");
                u.signDays.put(str(brand, "brandId"), LocalDate.now());
                int points = brand.get("signPoints").getAsInt();
                addPoints(u, brand, points, "到店簽到");
                return ok("簽到成功，獲得 " + points + " 積分");
            }
            case "user/new/getInformationDetail": {
                if (item == null) return fail("沒有此資訊");
                JsonObject o = item(item, u);
                o.addProperty("result", 1);
                return o;
            }
            case "user/new/beaconList": {
                double lat, lng;
                try {
                    lat = Double.parseDouble(p.get("latitude"));
                    lng = Double.parseDouble(p.get("longitude"));
                } catch (RuntimeException e) {
                    return fail("位置不正確");
                }
                JsonArray data = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("beacons")) {
                    JsonObject b = e.getAsJsonObject();
                    if (km(lat, lng, b.get("latitude").getAsDouble(), b.get("longitude").getAsDouble()) > NEAR_KM) continue;
                    JsonObject o = new JsonObject();
                    for (String key : new String[]{"uuid", "major", "minor"}) o.addProperty(key, str(b, key));
                    data.add(o);
                }
                return okData(data);
            }
            case "user/new/beaconRelevance": {
                for (JsonElement e : mData.getAsJsonArray("beacons")) {
                    JsonObject b = e.getAsJsonObject();
                    String key = str(b, "uuid") + "," + str(b, "major") + "," + str(b, "minor");
                    if (!key.equalsIgnoreCase(p.getOrDefault("beacon", "").trim())) continue;
                    JsonObject signBrand = mBrands.get(str(b, "brandId"));
                    JsonObject sign = new JsonObject();
                    sign.addProperty("uuid", str(b, "uuid"));
                    sign.addProperty("brandId", signBrand.get("brandId").getAsInt());
                    sign.addProperty("brandName", str(signBrand, "brandName"));
                    JsonArray images = new JsonArray();
                    for (JsonElement a : signBrand.getAsJsonArray("activityList")) {
                        JsonObject image = new JsonObject();
                        image.addProperty("imageUrl", str(a, "imageUrl"));
                        images.add(image);
                    }
                    sign.add("imageList", images);
                    JsonObject data = new JsonObject();
                    data.add("Information", item(mItems.get(str(b, "informationId")), u));
                    data.add("SignInfo", sign);
                    return okData(data);
                }
                return fail("沒有此信標");
            }
        }
        return null;
    }

    private JsonObject sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (phone.isEmpty()) return fail("請輸入電話號碼");
        JsonObject o = ok(null);
        o.addProperty("code", String.format("%06d", mRandom.nextInt(1000000)));
        o.addProperty("phone", phone);
        return o;
    }

    // A new password of letters and digits, "sent" as a line on this server's output.
    private JsonObject sendPassword(Map<String, String> p) {
        User u = find(p.get("phone"));
        if (u == null) return fail("此電話號碼未註冊");
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) password.append(Character.forDigit(mRandom.nextInt(36), 36));
        u.password = password.toString();
        System.out.println("Stand-in server: new password for " + u.phone + ": " + u.password);
        return ok("新密碼已發送至 " + u.phone);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String name = p.getOrDefault("name", "").trim();
        String password = p.getOrDefault("password", "");
        JsonArray places = mData.getAsJsonArray("places");
        int region;
        try {
            region = Integer.parseInt(p.get("region"));
        } catch (NumberFormatException e) {
            region = -1;
        }
        if (phone.isEmpty() || name.isEmpty() || password.isEmpty()) return fail("請填寫電話號碼、名稱及密碼");
        if (region < 0 || region >= places.size()) return fail("地區不正確");
        if (find(phone) != null) return fail("此電話號碼已註冊");
        User u = new User();
        u.userId = String.valueOf(mUsers.size() + 1);
        u.phone = phone;
        u.name = name;
        u.password = password;
        u.region = places.get(region).getAsString();
        mUsers.put(u.userId, u);
        return ok("註冊成功");
    }

    private JsonObject login(Map<String, String> p) {
        User u = find(p.get("phone"));
        if (u == null || !u.password.equals(p.get("password"))) return fail("電話號碼或密碼不正確");
        u.loginKey = String.format("%016x", mRandom.nextLong());
        JsonObject o = ok(null);
        o.addProperty("userId", u.userId);
        o.addProperty("loginKey", u.loginKey);
        o.addProperty("name", u.name);
        o.addProperty("phone", u.phone);
        o.addProperty("region", u.region);
        return o;
    }

    private JsonObject useInformation(Map<String, String> p) {
        User u = p.get("userId") == null ? null : mUsers.get(p.get("userId"));
        JsonObject item = p.get("informationId") == null ? null : mItems.get(p.get("informationId"));
        if (u == null || item == null) return fail("優惠券無效");
        if (!u.used.add(str(item, "informationId"))) return fail("此優惠券已使用");
        return ok("已使用：" + str(item, "title"));
    }

    private byte[] integralRecord(User u) {
        if (u == null) return html("積分記錄", "<p>登入已失效，請重新登入</p>");
        if (u.history.isEmpty()) return html("積分記錄", "<p>暫無積分記錄</p>");
        StringBuilder body = new StringBuilder("<ul>");
        for (int i = u.history.size() - 1; i >= 0; i--) body.append("<li>").append(u.history.get(i)).append("</li>");
        return html("積分記錄", body.append("</ul>").toString());
    }

    private void addPoints(User u, JsonObject brand, int points, String what) {
        u.points.merge(str(brand, "brandId"), points, Integer::sum);
        String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        u.history.add(time + " " + str(brand, "brandName") + " " + what + " +" + points);
    }

    private User user(Map<String, String> p) {
        User u = p.get("userId") == null ? null : mUsers.get(p.get("userId"));
        return u != null && u.loginKey != null && u.loginKey.equals(p.get("loginKey")) ? u : null;
    }

    private User find(String phone) {
        for (User u : mUsers.values()) if (u.phone.equals(phone == null ? null : phone.trim())) return u;
        return null;
    }

    private JsonObject item(JsonObject base, User u) {
        JsonObject o = base.deepCopy();
        String id = str(base, "informationId");
        o.addProperty("used", u.used.contains(id) ? "used" : u.favorites.contains(id) ? "star" : "unstar");
        if (limited(base)) o.addProperty("remain", base.get("couponnums").getAsInt() > 0);
        o.remove("guide");
        return o;
    }

    private JsonObject list(Iterable<JsonObject> items, User u) {
        JsonArray data = new JsonArray();
        for (JsonObject it : items) data.add(u == null ? it : item(it, u));
        return okData(data);
    }

    private static boolean limited(JsonObject item) {
        return item.has("limited") && item.get("limited").getAsBoolean();
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject ok(String data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 1);
        if (data != null) o.addProperty("data", data);
        return o;
    }

    private static JsonObject okData(JsonElement data) {
        JsonObject o = ok(null);
        o.add("data", data);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 0);
        o.addProperty("data", message);
        return o;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // A w x h PNG of one colour.
    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
