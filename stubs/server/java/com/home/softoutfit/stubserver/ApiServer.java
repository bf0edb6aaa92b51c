/*
 * The replacement of the app's backend, written for this project (the real server behind
 * .../index.php/api/main can't be had). A small HTTP server (com.sun.net.httpserver + Gson) that
 * answers POST /index.php/api/main by its mod/act form parameters (multipart where the app uploads
 * a file), keeps its state in memory, seeded from /seed.json on the classpath (stubs/server/data),
 * sets a PHPSESSID cookie at login (act 3) and serves /img/<name> (placeholder images) and
 * /upload/<name> (uploaded files). Tests and the start command run it in-process:
 * ApiServer.start() binds 127.0.0.1 on a free port and sets the system property softoutfit.api.
 */
package com.home.softoutfit.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final String base;
    private final Map<String, List<Map<String, Object>>> db;
    private final Map<String, String> sessions = new HashMap<>(), codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random rnd = new SecureRandom();

    /** A request that can't be served: answered with status "0" and this info. */
    private static class Fail extends RuntimeException {
        Fail(String info) { super(info); }
    }

    /** One parsed call: form fields, uploaded files (field name → stored path), caller. */
    private static class Req {
        Map<String, String> p = new HashMap<>();
        Map<String, String> files = new LinkedHashMap<>();
        String uid, cookie, info = "成功";
        String p(String k) { return p.getOrDefault(k, ""); }
    }

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            db = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
        }
        http.createContext("/", this::handle);
    }

    public static ApiServer start() throws IOException {
        ApiServer s = new ApiServer();
        s.http.start();
        System.setProperty("softoutfit.api", s.base);
        return s;
    }

    public void stop() {
        http.stop(0);
        if (base.equals(System.getProperty("softoutfit.api"))) System.clearProperty("softoutfit.api");
    }

    public String url() { return base; }

    /** The last verification code sent to this phone (act 4), or null. */
    public synchronized String smsCode(String phone) { return codes.get(phone); }

    // ---------------------------------------------------------------- transport

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.matches("/(img|upload)/[^/]+")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] b = uploads.get(name);
                if (path.startsWith("/img/")) {
                    try (InputStream in = ApiServer.class.getResourceAsStream("/img/" + name)) {
                        b = in == null ? null : in.readAllBytes();
                    }
                }
                if (b == null) { ex.sendResponseHeaders(404, -1); return; }
                String type = URLConnection.guessContentTypeFromName(name);
                ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            } else if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/index.php/api/main")) {
                Req r = parse(ex);
                Map<String, Object> out;
                try {
                    Object data = act(r, r.p("act"));
                    out = m("status", "1", "info", r.info, "data", data);
                } catch (Fail f) {
                    out = m("status", "0", "info", f.getMessage());
                }
                byte[] b = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
                if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) {
            byte[] delim = ("--" + find(ct, "boundary=\"?([^\";]+)")).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
                int start = pos + delim.length + 2, next = indexOf(body, delim, start);
                int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || hEnd < 0) break;
                String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
                String name = find(head, "\\bname=\"([^\"]*)\""), file = find(head, "filename=\"([^\"]*)\"");
                if (file == null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
                else r.files.put(name, save(file, data));
                pos = next;
            }
        } else {
            form(r.p, new String(body, StandardCharsets.UTF_8));
        }
        form(r.p, ex.getRequestURI().getRawQuery());
        String sid = find(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")), "PHPSESSID=([^;\\s]+)");
        r.uid = sid == null ? null : sessions.get(sid);
        return r;
    }

    private static void form(Map<String, String> p, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String find(String s, String regex) {
        Matcher mt = Pattern.compile(regex).matcher(s);
        return mt.find() ? mt.group(1) : null;
    }

    /** Keeps an uploaded file; answers its path for the rows ("upload/<name>"). */
    private String save(String fileName, byte[] data) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".png";
        String name = (uploads.size() + 1) + ext.replaceAll("[^.A-Za-z0-9]", "");
        uploads.put(name, data);
        return "upload/" + name;
    }

    // ---------------------------------------------------------------- store helpers

    private List<Map<String, Object>> t(String table) { return db.computeIfAbsent(table, k -> new ArrayList<>()); }

    private Map<String, Object> row(String table, String key, String value) {
        for (Map<String, Object> x : t(table)) if (s(x, key).equals(value)) return x;
        return null;
    }

    private Map<String, Object> need(String table, String id, String info) {
        Map<String, Object> x = row(table, "id", id);
        if (x == null) throw new Fail(info);
        return x;
    }

    private List<Map<String, Object>> where(String table, java.util.function.Predicate<Map<String, Object>> f) {
        return t(table).stream().filter(f).collect(Collectors.toList());
    }

    private Map<String, Object> insert(String table, Object... kv) {
        Map<String, Object> x = m("id", next(table, "id"));
        x.putAll(m(kv));
        t(table).add(x);
        return x;
    }

    private String next(String table, String key) {
        int max = 0;
        for (Map<String, Object> x : t(table)) if (s(x, key).matches("\\d+")) max = Math.max(max, Integer.parseInt(s(x, key)));
        return String.valueOf(max + 1);
    }

    private static String s(Map<String, Object> x, String k) {
        Object v = x == null ? null : x.get(k);
        return v == null ? "" : v.toString();
    }

    private static String or(String v, String d) { return v.isEmpty() ? d : v; }

    @SuppressWarnings("unchecked")
    private static List<String> l(Map<String, Object> x, String k) {
        return (List<String>) x.computeIfAbsent(k, key -> new ArrayList<String>());
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> x = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) x.put((String) kv[i], kv[i + 1]);
        return x;
    }

    /** "[3,7]" (or "3;7") → ["3","7"]. */
    private static List<String> ids(String s) {
        List<String> out = new ArrayList<>();
        for (String v : s.replaceAll("[\\[\\]\"\\s]", "").split("[,;]")) if (!v.isEmpty()) out.add(v);
        return out;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        if (!r.p("pageCount").matches("\\d+")) return list;
        int n = Integer.parseInt(r.p("pageCount")), i = r.p("pageIndex").matches("\\d+") ? Integer.parseInt(r.p("pageIndex")) : 1;
        int from = Math.min(list.size(), Math.max(0, (i - 1) * n));
        return list.subList(from, Math.min(list.size(), from + n));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> out = new ArrayList<>(list);
        Collections.reverse(out);
        return out;
    }

    private String u(String path) {
        if (path.isEmpty() || path.startsWith("http")) return path;
        return base + (path.contains("/") ? "/" : "/img/") + path;
    }

    private List<String> urls(Map<String, Object> x, String k) {
        return l(x, k).stream().map(this::u).collect(Collectors.toList());
    }

    private static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

    private String nameOf(String table, String id) { return s(row(table, "id", id), "name"); }

    private String names(String table, List<String> ids) {
        return ids.stream().map(id -> nameOf(table, id)).collect(Collectors.joining("、"));
    }

    private Map<String, Object> user(String id) { return row("users", "id", id); }

    private static String name(Map<String, Object> u) { return or(s(u, "truename"), s(u, "nick_name")); }

    private Map<String, Object> me(Req r) {
        Map<String, Object> u = r.uid == null ? null : user(r.uid);
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail("验证码错误");
    }

    private static boolean toggle(List<String> list, String id) {
        if (list.remove(id)) return false;
        list.add(id);
        return true;
    }

    private static String bump(Map<String, Object> x, String k, int by) {
        String v = String.valueOf(Integer.parseInt(or(s(x, k), "0")) + by);
        x.put(k, v);
        return v;
    }

    // ---------------------------------------------------------------- rows as the app reads them

    private Map<String, Object> userJson(Map<String, Object> u) {
        List<String> st = l(u, "styles");
        return m("user_id", s(u, "id"), "gender", s(u, "gender"), "nick_name", s(u, "nick_name"), "truename", s(u, "truename"),
                "phone", s(u, "phone"), "portrait", u(s(u, "portrait")), "role", m("role_type", s(u, "role")),
                "normalUser_info", m("city", s(u, "city"), "roomStyleText", names("styles", l(u, "room_styles")),
                        "apartmentText", nameOf("apartments", s(u, "apartment")), "size", s(u, "size"), "address", s(u, "address")),
                "designer_info", m("city", s(u, "city"), "company", s(u, "company"), "work_year", s(u, "work_year"),
                        "beGoodAtStyleText", names("styles", st), "address", s(u, "address"), "myDescription", s(u, "desc"),
                        "style_id", st.stream().map(x -> x + ";").collect(Collectors.joining()),
                        "style_name", st.stream().map(x -> nameOf("styles", x) + ";").collect(Collectors.joining())));
    }

    private Map<String, Object> good(Map<String, Object> g) {
        return m("goods_id", s(g, "id"), "goods_image", u(s(g, "img")), "goods_name", s(g, "name"), "comment_num", s(g, "comment_num"));
    }

    private int spaceComments(String spaceId) { return where("plan_comments", c -> s(c, "space").equals(spaceId)).size(); }

    private Map<String, Object> planCard(Map<String, Object> p) {
        int comments = l(p, "spaces").stream().mapToInt(this::spaceComments).sum();
        return m("plan_id", s(p, "id"), "plan_image", u(s(p, "img")), "total_price", s(p, "price"), "comment_num", String.valueOf(comments),
                "click_num", s(p, "click"), "plan_name", s(p, "name"), "apartment", nameOf("apartments", s(p, "apartment")),
                "style_name", nameOf("styles", s(p, "style")), "size", s(p, "size"), "booking_price", s(p, "booking_price"));
    }

    /** Rows matching a filter list [{"parent_id":…,"child_id":…}]: goods by category/sub id, plans by classify field. */
    private List<Map<String, Object>> filter(List<Map<String, Object>> rows, String json, boolean goods) {
        if (!json.trim().startsWith("[")) return rows;
        List<Map<String, String>> fs = GSON.fromJson(json, new TypeToken<List<Map<String, String>>>() { }.getType());
        return rows.stream().filter(x -> fs.stream().allMatch(f -> {
            String parent = String.valueOf(f.get("parent_id")), child = f.get("child_id") == null ? "" : f.get("child_id");
            if (goods) return child.isEmpty() ? parent.isEmpty() || s(x, "cat").equals(parent) : s(x, "sub").equals(child);
            return child.isEmpty() || s(x, parent).equals(child);
        })).collect(Collectors.toList());
    }

    private Map<String, Object> classify(String name, String field, String table) {
        return m("classify_name", name, "search_field", field, "subs", t(table).stream()
                .map(x -> m("sub_classify_id", s(x, "id"), "sub_classify_name", s(x, "name"))).collect(Collectors.toList()));
    }

    private Map<String, Object> attention(Map<String, Object> u) {
        return m("Id", s(u, "id"), "portrait", u(s(u, "portrait")), "name", name(u), "description", s(u, "desc"),
                "isSecurity", or(s(u, "cert"), "0"), "isVIP", or(s(u, "vip"), "0"));
    }

    /** A circle post; in the detail (act 45) a reply's user_name is the parent's author, in the feed (act 44) its own. */
    private Map<String, Object> post(Map<String, Object> x, boolean detail) {
        Map<String, Object> a = user(s(x, "user"));
        List<Map<String, Object>> cs = where("post_comments", c -> s(c, "post").equals(s(x, "id")));
        return m("msg_id", s(x, "id"), "portrait", u(s(a, "portrait")), "username", name(a), "company", s(a, "company"),
                "sex", s(a, "gender").equals("1") ? "1" : "0", "publish_time", s(x, "time"), "content", s(x, "content"),
                "click_num", s(x, "click"), "comment_num", String.valueOf(cs.size()), "pics", urls(x, "pics"),
                "comment", cs.stream().map(c -> {
                    Map<String, Object> by = user(s(c, "user"));
                    boolean reply = !s(c, "parent").equals("0");
                    Map<String, Object> to = reply && detail ? user(s(row("post_comments", "id", s(c, "parent")), "user")) : by;
                    return m("comment_id", s(c, "id"), "parent_comment_id", s(c, "parent"), "portrait", u(s(by, "portrait")),
                            "user_name", name(to), "publish_time", s(c, "time"), "content", s(c, "content"),
                            "answer_uname", reply ? name(by) : "");
                }).collect(Collectors.toList()));
    }

    private static final String[] STEPS = {"已抢单", "确定需求", "上门量房", "方案设计", "已完成"};

    private Map<String, Object> demandByOrder(Req r) {
        Map<String, Object> d = r.p("orderId").isEmpty() ? null : row("demands", "order_id", r.p("orderId"));
        if (d == null) throw new Fail("订单不存在");
        return d;
    }

    private Map<String, Object> booking(Map<String, Object> b, Map<String, Object> viewer) {
        Map<String, Object> other = user(s(b, s(viewer, "role").equals("1") ? "user" : "designer"));
        return m("booking_id", s(b, "id"), "booking_date", s(b, "date"), "name", name(other), "mobile", s(other, "phone"),
                "portrait", u(s(other, "portrait")), "begin_time", s(b, "begin"), "end_time", s(b, "end"), "content", s(b, "content"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() { return md5(rnd.nextLong() + ":" + System.nanoTime()); }

    // ---------------------------------------------------------------- the acts (see shared/api.md)

    private Object act(Req r, String act) {
        switch (act) {
            case "1":
                return List.of(u("beige.png"), u("green.png"));
            case "2":
                return t("cities").stream().map(c -> m("city_id", s(c, "id"), "city_name", s(c, "name"))).collect(Collectors.toList());
            case "3": {
                Map<String, Object> u = row("users", "phone", r.p("account"));
                if (u == null) throw new Fail("账号不存在");
                if (s(u, "pwd").isEmpty() || !s(u, "pwd").equalsIgnoreCase(r.p("password"))) throw new Fail("密码错误");
                String sid = token();
                sessions.put(sid, s(u, "id"));
                r.cookie = "PHPSESSID=" + sid + "; Path=/";
                r.info = "登录成功";
                return userJson(u);
            }
            case "4": {
                String phone = r.p("phone");
                boolean known = row("users", "phone", phone) != null;
                if (r.p("type").equals("1") != known) throw new Fail(known ? "该手机号已注册" : "该手机号未注册");
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(phone, code);
                // No text message is sent. The code only goes to standard output and stays in
                // codes, where smsCode() reads it.
                System.out.println("sms code for " + phone + ": " + code);
                r.info = "短信验证码已发送";
                return null;
            }
            case "5": {
                String phone = r.p("account");
                checkCode(phone, r.p("code"));
                if (row("users", "phone", phone) != null) throw new Fail("该手机号已注册");
                boolean designer = r.p("type").equals("1");
                Map<String, Object> u = insert("users", "phone", phone, "pwd", r.p("password"), "role", designer ? "1" : "0",
                        "gender", or(r.p("gender"), "1"), "nick_name", or(r.p("nickName"), r.p("trueName")), "truename", r.p("trueName"),
                        "portrait", r.files.getOrDefault("portrait", ""), "city", r.p("city_Name"));
                if (designer) u.putAll(m("work_year", r.p("workYear"), "company", r.p("company"), "styles", ids(r.p("style")),
                        "dtype", "1", "cert", "0", "vip", "0"));
                r.info = "注册成功";
                return null;
            }
            case "10":
                return page(where("museums", x -> r.p("cityName").isEmpty() || s(x, "city").equals(r.p("cityName"))), r).stream()
                        .map(x -> m("id", s(x, "id"), "museum_image", u(s(x, "img")), "museum_phone", s(x, "phone"), "museum_count", s(x, "count"),
                                "museum_name", s(x, "name"), "museum_city", s(x, "city"), "museum_address", s(x, "address")))
                        .collect(Collectors.toList());
            case "11": {
                Map<String, Object> x = need("museums", r.p("id"), "体验馆不存在");
                return m("museum_name", s(x, "name"), "museum_address", s(x, "address"), "sales_range", s(x, "sales_range"),
                        "phone", s(x, "phone"), "museum_description", s(x, "desc"), "product_style", s(x, "product_style"), "museum_images", urls(x, "imgs"));
            }
            case "13":
                return List.of(classify("风格", "style", "styles"), classify("色系", "color", "colors"),
                        classify("面积", "area", "areas"), classify("户型", "apartment", "apartments"));
            case "14":
                return page(filter(t("goods"), r.p("styleIds"), true), r).stream().map(this::good).collect(Collectors.toList());
            case "16": {
                Map<String, Object> sp = row("spaces", "id", r.p("plan_id"));
                if (sp == null) throw new Fail("方案不存在");
                Map<String, Object> p = row("plans", "id", s(sp, "plan"));
                bump(sp, "click", 1);
                return m("plan_id", s(sp, "id"), "plan_image", u(s(sp, "img")), "plan_name", s(p, "name") + " · " + s(sp, "space_name"),
                        "is_praise", String.valueOf(r.uid != null && l(sp, "praisers").contains(r.uid)), "praise_count", or(s(sp, "praise"), "0"),
                        "total_price", s(sp, "price"), "comments_count", String.valueOf(spaceComments(s(sp, "id"))), "content", s(sp, "content"),
                        "products", !sp.containsKey("products") ? null : l(sp, "products").stream().map(id -> row("goods", "id", id)).filter(Objects::nonNull)
                                .map(g -> m("product_id", s(g, "id"), "product_image", u(s(g, "img")), "product_name", s(g, "name"), "product_price", s(g, "price")))
                                .collect(Collectors.toList()));
            }
            case "18": {
                Map<String, Object> g = need("goods", r.p("goodsId"), "商品不存在");
                Map<String, Object> cat = row("goods_classify", "id", s(g, "cat"));
                String sub = "";
                for (Object pair : cat == null ? List.of() : (List<?>) cat.get("subs"))
                    if (((List<?>) pair).get(0).equals(s(g, "sub"))) sub = "/" + ((List<?>) pair).get(1);
                boolean fav = r.uid != null && l(user(r.uid), "fav_goods").contains(s(g, "id"));
                return m("goods_id", s(g, "id"), "goods_image", List.of(u(s(g, "img")), u("beige.png")), "goods_name", s(g, "name"),
                        "goods_price", s(g, "price"), "properties", List.of("品类：" + s(cat, "name") + sub, "编号：SP" + s(g, "id")),
                        "details_image", List.of(u(s(g, "img"))), "is_collect", fav ? "1" : "0");
            }
            case "20":
                insert("feedback", "user", r.uid == null ? "" : r.uid, "suggest", r.p("suggest"), "contact", r.p("contact"), "time", now());
                return null;
            case "21": {
                Map<String, Object> d = row("users", "id", r.p("designer_id"));
                if (d == null || !s(d, "role").equals("1")) throw new Fail("设计师不存在");
                List<Map<String, Object>> works = where("plans", p -> s(p, "designer").equals(s(d, "id")));
                List<Map<String, Object>> styles = works.stream().map(p -> s(p, "style")).distinct()
                        .map(id -> m("style_id", id, "style_name", nameOf("styles", id))).collect(Collectors.toList());
                long fans = t("users").stream().filter(x -> l(x, "follows").contains(s(d, "id"))).count();
                boolean following = r.uid != null && l(user(r.uid), "follows").contains(s(d, "id"));
                return m("designer_id", s(d, "id"), "designer_portrait", u(s(d, "portrait")), "designer_name", name(d), "company", s(d, "company"),
                        "position", s(d, "position"), "workYear", s(d, "work_year"), "fans_count", String.valueOf(fans), "is_attention", following ? 1 : 0,
                        "service_range", s(d, "service_range"), "beGoodAt_style", names("styles", l(d, "styles")), "designer_description", s(d, "desc"),
                        "mobile", s(d, "phone"), "designer_images", urls(d, "images"), "works", m("works_count", String.valueOf(works.size()), "styles", styles));
            }
            case "22":
                return page(where("plans", p -> s(p, "designer").equals(r.p("designer_id")) && (r.p("style_id").isEmpty() || s(p, "style").equals(r.p("style_id")))), r)
                        .stream().map(p -> m("plan_id", s(p, "id"), "plan_image", u(s(p, "img")))).collect(Collectors.toList());
            case "23": {
                Map<String, Object> u = me(r), d = row("users", "id", r.p("designer_id"));
                if (d == null || !s(d, "role").equals("1")) throw new Fail("设计师不存在");
                if (s(d, "id").equals(s(u, "id"))) throw new Fail("不能预约自己");
                String date = or(r.p("date"), LocalDate.now().toString()), morning = r.p("is_morning").equals("1") ? "1" : "0";
                if (!where("bookings", b -> s(b, "designer").equals(s(d, "id")) && s(b, "date").equals(date) && s(b, "morning").equals(morning)).isEmpty())
                    throw new Fail("该时段已被预约");
                insert("bookings", "user", s(u, "id"), "designer", s(d, "id"), "date", date, "morning", morning, "begin", seconds(date, r.p("start_time")),
                        "end", seconds(date, r.p("end_time")), "content", r.p("content"), "confirmed", "0");
                r.info = "预约成功";
                return null;
            }
            case "24":
                checkCode(r.p("mobile"), r.p("code"));
                return null;
            case "26":
                return t("goods_classify").stream().map(c -> m("classify_name", s(c, "name"), "search_field", s(c, "id"), "subs",
                        ((List<?>) c.get("subs")).stream().map(x -> m("sub_classify_id", ((List<?>) x).get(0), "sub_classify_name", ((List<?>) x).get(1)))
                                .collect(Collectors.toList()))).collect(Collectors.toList());
            case "27": {
                int[][] free = {{1, 1}, {1, 1}, {1, 1}, {1, 1}, {1, 1}};
                for (Map<String, Object> b : where("bookings", b -> s(b, "designer").equals(r.p("designer_id")))) {
                    long day = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(s(b, "date")));
                    if (day >= 0 && day < 5) free[(int) day][s(b, "morning").equals("1") ? 0 : 1] = 0;
                }
                return m("booking", free);
            }
            case "28":
                return page(filter(where("plans", p -> r.p("type").isEmpty() || s(p, "type").equals(r.p("type"))), r.p("styleIds"), false), r)
                        .stream().map(this::planCard).collect(Collectors.toList());
            case "29": {
                Map<String, Object> p = need("plans", r.p("plan_id"), "方案不存在"), d = user(s(p, "designer"));
                bump(p, "click", 1);
                boolean fav = r.uid != null && l(user(r.uid), "fav_plans").contains(s(p, "id"));
                return m("parent_plan_id", s(p, "id"), "parent_plan_image", u(s(p, "img")), "parent_plan_name", s(p, "name"), "is_favorite", fav ? "1" : "0",
                        "designer_info", m("designer_id", s(d, "id"), "designer_portrait", u(s(d, "portrait")), "designer_name", name(d)),
                        "create_date", s(p, "create_date"), "apartment_name", nameOf("apartments", s(p, "apartment")), "color", nameOf("colors", s(p, "color")),
                        "total_price", s(p, "price"), "area", s(p, "size"), "style_name", nameOf("styles", s(p, "style")), "parent_content", s(p, "content"),
                        "booking_price", s(p, "booking_price"), "sub_plan", l(p, "spaces").stream().map(id -> row("spaces", "id", id)).filter(Objects::nonNull)
                                .map(sp -> m("plan_id", s(sp, "id"), "plan_image", u(s(sp, "img")), "space_name", s(sp, "space_name"), "total_price", s(sp, "price"),
                                        "comment_num", String.valueOf(spaceComments(s(sp, "id"))), "click_num", s(sp, "click")))
                                .collect(Collectors.toList()));
            }
            case "32":
                return page(filter(t("plans"), r.p("styleIds"), false), r).stream().map(this::planCard).collect(Collectors.toList());
            case "33": {
                Map<String, Object> u = me(r);
                List<Map<String, Object>> list = r.p("type").equals("1")
                        ? where("users", x -> l(x, "follows").contains(s(u, "id")))
                        : reversed(l(u, "follows")).stream().map(this::user).filter(Objects::nonNull).collect(Collectors.toList());
                return page(list, r).stream().map(this::attention).collect(Collectors.toList());
            }
            case "34":
                return page(reversed(l(me(r), "fav_goods")), r).stream().map(id -> row("goods", "id", id)).filter(Objects::nonNull)
                        .map(this::good).collect(Collectors.toList());
            case "35":
                return page(reversed(l(me(r), "fav_plans")), r).stream().map(id -> row("plans", "id", id)).filter(Objects::nonNull)
                        .map(this::planCard).collect(Collectors.toList());
            case "36": {
                String uid = s(me(r), "id");
                return page(reversed(where("demands", d -> s(d, "user").equals(uid))), r).stream()
                        .map(d -> m("demand_id", s(d, "id"), "order_id", s(d, "order_id"), "apartment_img", u(s(d, "img")), "name", s(d, "name"),
                                "apartment", nameOf("apartments", s(d, "apartment")), "address", s(d, "address"), "area", s(d, "area"),
                                "stylename", names("styles", l(d, "styles")), "budget", nameOf("budgets", s(d, "budget"))))
                        .collect(Collectors.toList());
            }
            case "37":
                insert("demands", "user", s(me(r), "id"), "name", r.p("name"), "area", r.p("area"), "apartment", r.p("apartmentType"),
                        "styles", ids(r.p("styleIds")), "address", r.p("address"), "budget", r.p("budgetType"), "content", r.p("content"),
                        "img", r.files.getOrDefault("apartmentImage", ""), "time", now(), "designer", "", "order_id", "");
                r.info = "发布成功";
                return null;
            case "38":
                return m("apartment", t("apartments").stream().map(x -> m("apartment_id", s(x, "id"), "apartment_name", s(x, "name"))).collect(Collectors.toList()),
                        "style", t("styles").stream().map(x -> m("style_id", s(x, "id"), "style_name", s(x, "name"))).collect(Collectors.toList()),
                        "budget", t("budgets").stream().map(x -> m("budget_id", s(x, "id"), "budget_name", s(x, "name"))).collect(Collectors.toList()));
            case "39": {
                Map<String, Object> u = me(r), d = need("demands", r.p("demandId"), "需求不存在");
                if (!s(d, "user").equals(s(u, "id"))) throw new Fail("只能删除自己的需求");
                t("demands").remove(d);
                return null;
            }
            case "40": {
                Map<String, Object> d = row("users", "id", r.p("designer_id"));
                if (d == null || !s(d, "role").equals("1")) throw new Fail("设计师不存在");
                r.info = toggle(l(me(r), "follows"), s(d, "id")) ? "关注成功" : "取消成功";
                return m();
            }
            case "41":
                return page(reversed(where("demands", d -> s(d, "designer").isEmpty())), r).stream()
                        .map(d -> m("demand_id", s(d, "id"), "apartment_image", u(s(d, "img")), "name", s(d, "name"),
                                "apartment_type", nameOf("apartments", s(d, "apartment")), "area", s(d, "area"), "address", s(d, "address")))
                        .collect(Collectors.toList());
            case "42": {
                Map<String, Object> d = need("demands", r.p("demandId"), "需求不存在"), o = user(s(d, "user")), des = user(s(d, "designer"));
                return m("demand_id", s(d, "id"), "order_id", s(d, "order_id"), "name", s(d, "name"), "publish_time", s(d, "time"),
                        "true_name", name(o), "phone", s(o, "phone"), "area", s(d, "area"), "apartment_type", nameOf("apartments", s(d, "apartment")),
                        "styleIds", names("styles", l(d, "styles")), "address", s(d, "address"), "budget_type", nameOf("budgets", s(d, "budget")),
                        "apartment_image", u(s(d, "img")), "content", s(d, "content"), "designer_id", s(d, "designer"), "designer_portrait", u(s(des, "portrait")));
            }
            case "43": {
                Map<String, Object> u = me(r), d = need("demands", r.p("demandId"), "需求不存在");
                if (!s(u, "role").equals("1")) throw new Fail("只有设计师可以抢单");
                if (!s(d, "designer").isEmpty()) throw new Fail("该需求已被抢");
                d.putAll(m("order_id", next("demands", "order_id"), "designer", s(u, "id"), "status", "0", "taken", now(),
                        "pics", new ArrayList<String>(), "place", "", "appraise", "0", "score", ""));
                r.info = "抢单成功";
                return null;
            }
            case "44":
                return page(reversed(t("posts")), r).stream().map(x -> post(x, false)).collect(Collectors.toList());
            case "45": {
                Map<String, Object> x = need("posts", r.p("msg_id"), "动态不存在");
                bump(x, "click", 1);
                return List.of(post(x, true));
            }
            case "46": {
                Map<String, Object> u = me(r), x = need("posts", r.p("msg_id"), "动态不存在");
                String parent = or(r.p("parent_comment_id"), "0");
                if (!parent.equals("0") && row("post_comments", "id", parent) == null) throw new Fail("评论不存在");
                insert("post_comments", "post", s(x, "id"), "parent", parent, "user", s(u, "id"), "time", now(), "content", r.p("content"));
                r.info = "评论成功";
                return List.of();
            }
            case "49": {
                String uid = s(me(r), "id");
                boolean done = r.p("type").equals("2");
                List<Map<String, Object>> list = where("demands", d -> s(d, "designer").equals(uid) && s(d, "status").equals("4") == done);
                list.sort(Comparator.comparing((Map<String, Object> d) -> Integer.parseInt(s(d, "order_id"))).reversed());
                return page(list, r).stream().map(d -> m("order_id", s(d, "order_id"), "demand_id", s(d, "id"), "apartment_image", u(s(d, "img")),
                        "name", s(d, "name"), "publish_time", s(d, "time"), "publish_name", name(user(s(d, "user"))),
                        "status", s(d, "status"), "status_text", STEPS[Integer.parseInt(or(s(d, "status"), "0"))])).collect(Collectors.toList());
            }
            case "50": {
                checkCode(r.p("mobile"), r.p("code"));
                Map<String, Object> u = row("users", "phone", r.p("mobile"));
                if (u == null) throw new Fail("该手机号未注册");
                u.put("pwd", r.p("password"));
                r.info = "密码修改成功";
                return null;
            }
            case "51":
                l(me(r), "fav_goods").removeAll(ids(r.p("productIds")));
                return null;
            case "52":
                l(me(r), "fav_plans").removeAll(ids(r.p("planIds")));
                return null;
            case "54": {
                Map<String, Object> u = me(r), p = need("plans", r.p("plan_id"), "方案不存在");
                r.info = toggle(l(u, "fav_plans"), s(p, "id")) ? "已收藏" : "已取消收藏";
                return null;
            }
            case "55": {
                Map<String, Object> u = me(r), sp = need("spaces", r.p("plan_id"), "方案不存在");
                List<String> who = l(sp, "praisers");
                boolean remove = r.p("type").equals("1");
                if (who.contains(s(u, "id")) != remove) throw new Fail(remove ? "还没有赞过" : "已经赞过了");
                if (remove) who.remove(s(u, "id")); else who.add(s(u, "id"));
                bump(sp, "praise", remove ? -1 : 1);
                return null;
            }
            case "56": {
                Map<String, Object> u = me(r), g = need("goods", r.p("goodsId"), "商品不存在");
                r.info = toggle(l(u, "fav_goods"), s(g, "id")) ? "已收藏" : "已取消收藏";
                return null;
            }
            case "57":
                insert("posts", "user", s(me(r), "id"), "time", now(), "click", "0", "content", r.p("publishDesc"), "pics", new ArrayList<>(r.files.values()));
                r.info = "发布成功";
                return null;
            case "58": {
                Map<String, Object> u = me(r);
                String file = r.files.getOrDefault("Filedata", r.files.values().stream().findFirst().orElse(null));
                if (file == null) throw new Fail("请选择头像");
                u.put("portrait", file);
                return m("portrait", u(file));
            }
            case "59": {
                Map<String, Object> u = me(r);
                String[][] fields = {{"nickName", "nick_name"}, {"trueName", "truename"}, {"gender", "gender"}, {"size", "size"}, {"address", "address"},
                        {"company", "company"}, {"workYear", "work_year"}, {"content", "desc"}, {"apartmentType", "apartment"}};
                for (String[] f : fields) if (r.p.containsKey(f[0])) u.put(f[1], r.p(f[0]));
                if (!r.p("cityName").isEmpty()) u.put("city", r.p("cityName"));
                if (r.p.containsKey("roomStyleId")) u.put("room_styles", ids(r.p("roomStyleId")));
                if (r.p.containsKey("styleIds")) u.put("styles", ids(r.p("styleIds")));
                r.info = "修改成功";
                return null;
            }
            case "60": {
                Map<String, Object> u = me(r);
                String who = s(u, "role").equals("1") ? "designer" : "user", confirmed = r.p("type").equals("1") ? "1" : "0";
                List<Map<String, Object>> list = where("bookings", b -> s(b, who).equals(s(u, "id")) && s(b, "confirmed").equals(confirmed));
                list.sort(Comparator.comparing((Map<String, Object> b) -> Long.parseLong(or(s(b, "begin"), "0"))));
                return page(list, r).stream().map(b -> booking(b, u)).collect(Collectors.toList());
            }
            case "61": {
                Map<String, Object> u = me(r), b = need("bookings", r.p("booking_id"), "预约不存在");
                if (!s(b, "designer").equals(s(u, "id"))) throw new Fail("只能确认自己的预约");
                b.put("confirmed", "1");
                r.info = "已确认";
                return null;
            }
            case "62": {
                Map<String, Object> b = need("bookings", r.p("booking_id"), "预约不存在");
                return booking(b, r.uid == null ? m() : user(r.uid));
            }
            case "63":
                return page(reversed(where("plan_comments", c -> s(c, "space").equals(r.p("plan_id")))), r).stream().map(c -> {
                    Map<String, Object> a = user(s(c, "user"));
                    return m("comment_content", s(c, "content"), "author_id", s(c, "user"), "author_name", name(a),
                            "publish_time", s(c, "time"), "author_protrait", u(s(a, "portrait")));
                }).collect(Collectors.toList());
            case "64": {
                double lat = dbl(r.p("lat")), lng = dbl(r.p("lng"));
                String type = r.p("type"), key = r.p("keyword");
                List<Map<String, Object>> list = where("users", d -> s(d, "role").equals("1") && name(d).contains(key)
                        && (!type.matches("[01]") || s(d, "gender").equals(type)));
                List<Map<String, Object>> out = list.stream().map(d -> {
                    long dist = Math.round(distance(lat, lng, dbl(or(s(d, "lat"), "39.9042")), dbl(or(s(d, "lng"), "116.4074"))));
                    return m("designer_id", s(d, "id"), "designer_protrait", u(s(d, "portrait")), "designer_name", name(d),
                            "work_year", s(d, "work_year"), "description", s(d, "desc"), "is_safety_certification", s(d, "cert").equals("1") ? 1 : 0,
                            "distance", String.valueOf(dist), "id", s(d, "id"), "latitude", or(s(d, "lat"), "39.9042"), "longitude", or(s(d, "lng"), "116.4074"),
                            "portrait", u(s(d, "portrait")), "name", name(d), "designerType", or(s(d, "dtype"), "1"), "sex", s(d, "gender").equals("1") ? "0" : "1");
                }).sorted(Comparator.comparing((Map<String, Object> x) -> Long.parseLong((String) x.get("distance")))).collect(Collectors.toList());
                return page(out, r);
            }
            case "65": {
                Map<String, Object> u = me(r), sp = need("spaces", r.p("planId"), "方案不存在");
                if (r.p("commentContent").trim().isEmpty()) throw new Fail("请输入评论内容");
                insert("plan_comments", "space", s(sp, "id"), "user", s(u, "id"), "time", now(), "content", r.p("commentContent"));
                r.info = "评论成功";
                return null;
            }
            case "67": {
                Map<String, Object> u = me(r), d = demandByOrder(r);
                if (!s(d, "designer").equals(s(u, "id"))) throw new Fail("只能处理自己的订单");
                int cur = Integer.parseInt(or(s(d, "status"), "0")), want = Integer.parseInt(or(r.p("status"), String.valueOf(cur)));
                if (want != cur && want != cur + 1 || want > 4) throw new Fail("请按步骤处理订单");
                d.put("status", String.valueOf(want));
                l(d, "pics").addAll(r.files.values());
                d.putAll(m("place", r.p("servicePlaceText"), "lat", r.p("lat"), "lng", r.p("lng")));
                r.info = "处理成功";
                return null;
            }
            case "68": {
                Map<String, Object> u = me(r), d = demandByOrder(r);
                if (!s(d, "designer").equals(s(u, "id")) && !s(d, "user").equals(s(u, "id"))) throw new Fail("无权查看该订单");
                return m("status", or(s(d, "status"), "0"), "appraiseDesigner", or(s(d, "appraise"), "0"), "orderDealPics", urls(d, "pics"));
            }
            case "69": {
                Map<String, Object> u = me(r), d = demandByOrder(r);
                if (!s(d, "user").equals(s(u, "id"))) throw new Fail("只能评价自己的订单");
                if (!s(d, "status").equals("4")) throw new Fail("订单尚未完成");
                d.putAll(m("score", r.p("designerScore"), "appraise", "1"));
                r.info = "评价成功";
                return null;
            }
            case "70":
                return m("designerScore", or(s(demandByOrder(r), "score"), "0"));
            case "71": {
                String uid = s(me(r), "id");
                boolean paid = !r.p("type").equals("1");
                return page(reversed(where("pay_orders", o -> s(o, "user").equals(uid) && !s(o, "pay_time").equals("0") == paid)), r).stream()
                        .map(this::payOrder).collect(Collectors.toList());
            }
            case "72": { // the caller's order of order_id, or the deposit order of a plan (made, or the unpaid one reused)
                Map<String, Object> u = me(r);
                if (!r.p("order_id").isEmpty()) {
                    Map<String, Object> o = row("pay_orders", "id", r.p("order_id"));
                    if (o == null || !s(o, "user").equals(s(u, "id"))) throw new Fail("订单不存在");
                    return payOrder(o);
                }
                Map<String, Object> p = need("plans", r.p("plan_id"), "方案不存在");
                Map<String, Object> o = where("pay_orders", x -> s(x, "user").equals(s(u, "id")) && s(x, "plan").equals(s(p, "id"))
                        && s(x, "pay_time").equals("0")).stream().findFirst().orElse(null);
                if (o == null) {
                    o = insert("pay_orders", "user", s(u, "id"), "plan", s(p, "id"), "price", or(r.p("price"), s(p, "booking_price")), "time", now(), "pay_time", "0");
                    o.put("no", "SO" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s(o, "id"));
                }
                return payOrder(o);
            }
            case "73": { // WeChat prepay parameters of an order (nothing ever marks it paid)
                Map<String, Object> u = me(r), o = row("pay_orders", "id", r.p("order_id"));
                if (o == null || !s(o, "user").equals(s(u, "id"))) throw new Fail("订单不存在");
                if (!s(o, "pay_time").equals("0")) throw new Fail("订单已支付");
                // The prepay id is "wx" plus random hex, not one issued by WeChat Pay, and it
                // comes with fixed app and partner ids. A pay call made with these values can't
                // complete at WeChat, and the client's WXAPIFactory stub answers every pay request
                // as cancelled in any case.
                Map<String, Object> pay = m("appId", "YOUR_WECHAT_APP_ID", "partnerId", "1900000109", "prepayId", "wx" + token().substring(0, 28),
                        "nonceStr", token(), "timeStamp", now(), "packageValue", "Sign=WXPay");
                String signed = new TreeMap<>(pay).entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
                // The sign is the upper-cased MD5 of the key=value pairs in key order, followed by
                // a fixed key. Nothing in this server ever checks it.
                pay.put("sign", md5(signed + "&key=stub").toUpperCase(Locale.ROOT));
                return pay;
            }
            default:
                throw new Fail("未知的接口");
        }
    }

    private Map<String, Object> payOrder(Map<String, Object> o) {
        Map<String, Object> p = row("plans", "id", s(o, "plan"));
        return m("id", s(o, "id"), "plan_image", u(s(p, "img")), "order_no", s(o, "no"), "plan_name", s(p, "name"),
                "createOrder_time", s(o, "time"), "pay_time", s(o, "pay_time"), "price", s(o, "price"));
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Unix seconds of a booking time: sent as seconds, or as "HH:mm" on the booking date. */
    private static String seconds(String date, String time) {
        if (time.matches("\\d{9,}")) return time;
        try {
            return String.valueOf(LocalDateTime.parse(date + "T" + time).atZone(ZoneId.systemDefault()).toEpochSecond());
        } catch (RuntimeException e) {
            return time;
        }
    }
}
