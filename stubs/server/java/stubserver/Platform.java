// Stand-in for the course platform's server: its answers, in the BR envelope the app parses
// ({"status","errCode","errMsg","msg","flag","version","data"}; success = status 1 with empty errMsg/msg, a refusal has no data,
// errCode 2002 = signed out). Read-only calls come from seed.json ("static", keyed by path, paged when asked
// with page/page_size); what the app sends is kept in memory per user so the next read shows it. It checks
// passwords and SMS codes, scores answers against the seed's answer keys, numbers and cancels orders, and
// never marks an order paid by itself.
package stubserver;

import com.google.gson.*;

import java.io.*;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

final class Platform {
    record Reply(int status, String type, byte[] body, String cookie) {}

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface H {
        JsonElement run(C c);
    }

    /** One call: its request and the user its user_ticket names (null when signed out). */
    private final class C {
        final PlatformServer.Request r;
        final JsonObject u;

        C(PlatformServer.Request r) {
            this.r = r;
            u = tokens.get(r.params.get("user_ticket"));
        }

        String s(String k) { return r.params.getOrDefault(k, ""); }

        int i(String k) { return (int) dbl(s(k), null); }

        boolean is(String suffix) { return r.path.endsWith(suffix); }

        JsonObject user() {
            if (u == null) throw new Fail(2002, "登录已失效,请重新登录");
            return u;
        }

        JsonObject info() { return user().getAsJsonObject("info"); }
    }

    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    private static final String MSG = "mv2/user/message/list", LOG = "mv2/user/credit/credit-log", FAV = "mv2/user/index/favorite-list",
            RECENT = "mv2/user/index/recent-learn-list", GOODS_ORDERS = "mv2/user/goods/order-list", APPLY = "mv2/user/credit/apply-list",
            CREDITS = "mv2/user/cert/credit-list", DECLARE = "mv2/user/cert/credit-declare-record", CERT_TYPES = "24|15|16|17";
    final Map<String, String> codes = new HashMap<>(), captchas = new HashMap<>();
    private final Map<String, Long> sent = new HashMap<>();
    /** Objects put to the OSS bucket "oss-upload" (a domain of this server's), by key; read back under files/. */
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, H> routes = new HashMap<>();
    private final Random rnd = new Random();
    private final String base;
    private final JsonObject db, cfg, st;
    private final JsonArray users, certs, courses, notes, problems;
    private int seq = 1000;

    Platform(String base) {
        this.base = base;
        try (InputStream in = Platform.class.getResourceAsStream("/stubserver/seed.json")) {
            db = JsonParser.parseString(new String(in.readAllBytes(), UTF_8).replace("{base}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cfg = db.getAsJsonObject("config");
        st = db.getAsJsonObject("static");
        users = db.getAsJsonArray("users");
        certs = db.getAsJsonArray("certs");
        courses = db.getAsJsonArray("courses");
        notes = db.getAsJsonArray("notes");
        problems = db.getAsJsonArray("problems");
        for (JsonElement u : users) tokens.put(str(u, "token"), u.getAsJsonObject());
        accounts();
        catalogue();
        learning();
        exams();
        orders();
        points();
        home();
        live();
    }

    Reply answer(PlatformServer.Request r) {
        String p = r.path;
        // A PUT under the seed's OSS dir is kept under its path and answered 200 with an empty
        // body and no ETag header, where OSS PutObject returns the stored object's ETag.
        if (r.method.equals("PUT") && p.startsWith(str(st.get("oss"), "dir"))) {
            objects.put(p, r.body);
            return new Reply(200, "text/plain", new byte[0], null);
        }
        // OSS's video snapshot (x-oss-process=video/snapshot...) of a kept video: a still picture
        if (r.params.containsKey("x-oss-process")) return new Reply(200, "image/png", PNG, null);
        if (p.startsWith("files/") && objects.containsKey(p.substring(6))) return new Reply(200, "application/octet-stream", objects.get(p.substring(6)), null);
        // A file or bucket path that was never put still answers 200 here (the fixed PNG for an
        // image extension, a short text body otherwise), where OSS answers 404 for a key it does
        // not hold.
        if (p.startsWith("files/") || p.startsWith("oss-upload")) return p.matches(".*\\.(png|jpg|jpeg|webp|gif)$") ? new Reply(200, "image/png", PNG, null)
                : new Reply(200, p.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", ("stand-in file " + p).getBytes(UTF_8), null);
        // The captcha image is the same fixed PNG whatever code is stored, so the code can be read
        // only from the captchas map, unlike an image captcha, which shows its code in the
        // picture.
        if (p.equals("user/captcha")) {
            captchas.put("ck" + (++seq), String.format("%04d", rnd.nextInt(10_000)));
            return new Reply(200, "image/png", PNG, "captcha_key=ck" + seq + "; path=/");
        }
        if (p.equals("mv2/index/lecture-introduce")) return new Reply(200, "text/html; charset=utf-8", ("<html><head><title>课件</title></head><body><h3>课时"
                + r.params.get("lecture_id") + " 课件</h3><p>本讲要点与课后练习。</p></body></html>").getBytes(UTF_8), null);
        C c = new C(r);
        JsonObject env;
        try {
            if (p.matches("mv\\d/user/.*")) c.user();
            H h = routes.getOrDefault(p, routes.get(p.replaceAll("/[^/]*$", "/*")));
            JsonElement data = h != null ? h.run(c) : st.get(p);
            if (h == null && data == null) return new Reply(404, "text/plain", ("stand-in server: no such call " + p).getBytes(UTF_8), null);
            if (h == null && data.isJsonArray() && r.params.containsKey("page")) data = page(data.getAsJsonArray(), c);
            env = o("status", 1, "errCode", 0, "errMsg", "", "msg", "", "flag", 0, "version", 1, "data", data);
        } catch (Fail f) {
            if (f.code == 402) return new Reply(402, "text/plain; charset=utf-8", f.getMessage().getBytes(UTF_8), null);
            env = o("status", 0, "errCode", f.code, "errMsg", f.getMessage(), "msg", f.getMessage(), "flag", f.code, "version", 1);
        }
        return new Reply(200, "application/json; charset=utf-8", env.toString().getBytes(UTF_8), null);
    }

    void markPaid(String orderNum) {
        for (JsonElement u : users) {
            JsonObject od = find(arr(u, "orders"), "order_num", orderNum);
            if (od == null) continue;
            if (!str(od, "order_status").equals("0")) throw new IllegalStateException("order " + orderNum + " is not pending");
            complete(u.getAsJsonObject(), od);
            return;
        }
        throw new IllegalArgumentException("no order " + orderNum);
    }

    private void on(String paths, H h) {
        for (String p : paths.split(" ")) routes.put(p, h);
    }

    // ---- sign-in, SMS codes, profile, messages, uploads

    private void accounts() {
        on("authorization/client/login", c -> {
            JsonObject u = byName(c.s("username"));
            if (u == null || str(u, "password").isEmpty() || !str(u, "password").equals(c.s("password"))) throw new Fail(5003, "用户名或密码错误");
            return login(u);
        });
        on("authorization/client/codeLogin", c -> {
            String m = c.s("mobile").isEmpty() ? c.s("username") : c.s("mobile");
            check(m, c.s("password"));
            return login(need(byName(m), "该手机号尚未注册"));
        });
        on("authorization/client/register", c -> {
            check(c.s("mobile"), c.s("code"));
            JsonObject u = byName(c.s("mobile"));
            if (u == null) users.add(u = o("username", c.s("mobile"), "password", "", "info", put(db.getAsJsonObject("newUser").deepCopy(), "user_id", ++seq, "phone", c.s("mobile"))));
            return login(u);
        });
        on("authorization/client/validMobile", c -> o("flag", byName(c.s("mobile")) == null ? "5011" : "5012"));
        on("user/mobile_verify_code", c -> {
            if (c.s("mobile").isEmpty()) throw new Fail(5100, "手机号不能为空");
            // within a minute of the last code, another one takes the image captcha
            if (!c.s("captcha_key").isEmpty() || !c.s("captcha").isEmpty()) {
                if (!c.s("captcha").equals(captchas.remove(c.s("captcha_key")))) throw new Fail(5101, "图形验证码错误");
            } else if (System.currentTimeMillis() - sent.getOrDefault(c.s("mobile"), 0L) < 60_000) throw new Fail(5118, "请输入图形验证码");
            sent.put(c.s("mobile"), System.currentTimeMillis());
            return sms(c.s("mobile"), null);
        });
        on("authorization/client/logout", c -> {
            tokens.remove(c.s("user_ticket"));
            return null;
        });
        on("authorization/client/resetpassword", c -> {
            if (c.s("type").equals("1") && !str(c.user(), "password").equals(c.s("oldPassword"))) throw new Fail(5006, "原密码错误");
            if (c.s("newPassword").isEmpty()) throw fail("新密码不能为空");
            put(c.u, "password", c.s("newPassword"));
            put(c.info(), "havepwd", 1);
            return userInfo(c.u, c.s("user_ticket"));
        });
        on("authorization/client/updatemoblie", c -> {
            c.user();
            check(c.s("mobile"), c.s("code"));
            if (byName(c.s("mobile")) != null && byName(c.s("mobile")) != c.user()) throw fail("该手机号已被绑定");
            put(c.info(), "phone", c.s("mobile"));
            return new JsonArray();
        });
        on("mv2/user/set/send-sms", c -> sms(str(c.info(), "phone"), new JsonObject()));
        on("mv2/user/set/verify-code", c -> {
            check(str(c.info(), "phone"), c.s("code"));
            if (c.i("type") == 1) put(c.info(), "cancel", o("status", 1, "message", "账号注销申请已提交,将在7个工作日内处理"));
            return new JsonObject();
        });
        on("mv2/user/index/login-info mv2/user/info/detail mv2/user/info/personhome", c -> userInfo(c.user(), c.s("user_ticket")));
        on("mv2/user/info/save", c -> {
            for (String k : "name gender userpic province city area birthday".split(" ")) if (c.r.params.containsKey(k)) put(c.info(), k, k.matches("province|city|area") ? region(c.s(k)) : c.s(k));
            return userInfo(c.u, c.s("user_ticket"));
        });
        on("mv2/user/info/update", c -> {
            JsonParser.parseString(c.s("user_detail")).getAsJsonObject().entrySet().forEach(e -> c.info().add(e.getKey(), region(e)));
            return null;
        });
        on("mv2/user/cert/class-choose", c -> {
            JsonObject t = need(find(classList(), "id", c.s("class_id")), "分类不存在");
            put(c.info(), "class_id", num(t, "id"), "class_name", str(t, "name"));
            return userInfo(c.u, c.s("user_ticket"));
        });
        on("mv2/user/set/set-push", c -> keep(c, "push"));
        on("mv2/user/info/feed-back", c -> keep(c, "feedback"));
        on("mv2/user/course/add-feed-back", c -> keep(c, "player_feedback"));
        on("mv2/user/message/all-read", c -> {
            for (JsonObject m : list(arr(c.user(), MSG))) put(m, "is_read", 1);
            return null;
        });
        on("mv2/index/images-upload", c -> {
            JsonArray a = new JsonArray();
            for (String f : c.r.files) a.add(upload(f));
            return need(a.size() == 0 ? null : a, "请选择图片");
        });
        for (String p : new String[]{MSG, LOG, FAV, RECENT, GOODS_ORDERS, APPLY, DECLARE}) on(p, c -> page(arr(c.user(), p), c));
        on("api/v1/adverts/statistics 1.gif", c -> null);
    }

    private JsonObject byName(String m) {
        for (JsonObject u : list(users)) if (!m.isEmpty() && (str(u, "username").equals(m) || str(u.get("info"), "phone").equals(m))) return u;
        return null;
    }

    /** The name of a region code of the dictionary (province, city or area), else the value itself. */
    private String region(String v) {
        for (JsonObject p : list(arr(st.get("mv2/index/get-config"), "province"))) {
            if (str(p, "code").equals(v)) return str(p, "cnname");
            for (JsonObject ct : list(arr(p, "city"))) {
                if (str(ct, "code").equals(v)) return str(ct, "cnname");
                JsonObject a = find(arr(ct, "area"), "code", v);
                if (a != null) return str(a, "cnname");
            }
        }
        return v;
    }

    /** A sent field, with a region code (province, city or area) as its name. */
    private JsonElement region(Map.Entry<String, JsonElement> e) { return e.getKey().matches("province|city|area") ? new JsonPrimitive(region(e.getValue().getAsString())) : e.getValue(); }

    /** "Sends" a fresh 6-digit code to a mobile (PlatformServer.smsCode reads it). */
    private JsonElement sms(String mobile, JsonElement answer) {
        codes.put(mobile, String.format("%06d", rnd.nextInt(1_000_000)));
        return answer;
    }

    private void check(String mobile, String code) {
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Fail(5005, "验证码错误");
        codes.remove(mobile);
    }

    private JsonObject login(JsonObject u) {
        String t = "tk" + Long.toHexString(rnd.nextLong() & Long.MAX_VALUE);
        tokens.put(t, u);
        return userInfo(u, t);
    }

    private JsonObject userInfo(JsonObject u, String ticket) {
        int uid = num(u.get("info"), "user_id");
        return put(u.getAsJsonObject("info").deepCopy(), "user_ticket", ticket, "message_num", filter(arr(u, MSG), m -> num(m, "is_read") == 0).size(),
                "coupon_num", filter(arr(u, "coupons"), cp -> usable(cp, null, null, 0)).size(), "order_num", pending(u, null, null).size(),
                "favorite_num", arr(u, FAV).size(), "ihma_count", String.valueOf(arr(u, "certs").size()), "credit", str(points(u), "credit"),
                "sumNode", filter(notes, n -> num(n, "user_id") == uid).size(), "sumProblem", filter(problems, n -> num(n, "user_id") == uid).size(),
                "sumCredit", list(arr(u, CREDITS)).stream().mapToInt(e -> num(e, "credit")).sum());
    }

    private JsonElement keep(C c, String list) {
        arr(c.user(), list).add(rec(c));
        return null;
    }

    private String upload(String file) { return base + "/files/upload/" + (++seq) + "-" + URLEncoder.encode(file, UTF_8); }

    private JsonArray classList() {
        JsonArray a = new JsonArray();
        for (JsonObject g : list(db.getAsJsonArray("classes"))) a.addAll(g.getAsJsonArray("list"));
        return a;
    }

    // ---- catalogue: classes, certificates, courses, knowledge points, documents

    private void catalogue() {
        on("mv2/cert/cert-class mv2/class/getclassall", c -> db.get("classes"));
        on("mv2/cert/class", c -> classList());
        on("mv2/cert/list", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject e : list(certs)) if (c.i("class_id") <= 0 || num(e, "class_id") == c.i("class_id")) a.add(certOut(e, c.u));
            return a;
        });
        on("mv2/cert/detail", c -> certOut(cert(c.s("cert_id")), c.u));
        on("mv2/course/index", c -> {
            List<JsonObject> l = list(courses);
            l.sort(Comparator.comparingInt(x -> -num(x, "study_num")));
            JsonArray hot = briefs(l);
            l.sort(Comparator.comparingInt(x -> -num(x, "id")));
            return put(st.getAsJsonObject("mv2/course/index").deepCopy(), "hotCourseList", hot, "newCourseList", briefs(l));
        });
        on("mv2/course/course-list", c -> {
            String ids = "," + c.s("course_id[]") + ",", rooms = "," + c.s("classroom_id[]") + ",";
            int cls = c.s("class_id").isEmpty() ? -1 : c.i("class_id");
            List<JsonObject> l = list(filter(courses, co -> ids.length() + rooms.length() > 4 ? (num(co, "type") == 3 ? rooms : ids).contains("," + str(co, "id") + ",")
                    : (cls <= 0 || num(co, "class_id") == cls) && str(co, "title").contains(c.s("keyword"))));
            l.sort(switch (c.s("type")) {
                case "new" -> Comparator.comparingInt(x -> -num(x, "id"));
                case "price" -> Comparator.comparingDouble(x -> (c.i("order") == 1 ? -1 : 1) * dbl(x, "real_price"));
                default -> Comparator.comparingInt(x -> -num(x, "study_num"));
            });
            return page(briefs(l), c);
        });
        on("mv2/course/course-info mv2/course/classroom-course-info", c -> courseDetail(course(c.s("id")), c.u));
        on("mv2/course/learn-course", c -> certTree(cert(c.s("cert_id")), c.u));
        on("mv2/knowledge/info mv2/knowledge/play", c -> {
            JsonArray all = st.getAsJsonArray("mv2/knowledge/list");
            JsonObject k = need(find(all, "id", c.s("id")), "知识点不存在");
            int at = list(all).indexOf(k);
            return put(k.deepCopy(), "next_id", at + 1 < all.size() ? str(all.get(at + 1), "id") : "", "recommend_list", filter(all, x -> x != k));
        });
        on("mv2/document/index", c -> page(filter(st.getAsJsonArray("mv2/document/index"), d -> str(d, "name").contains(c.s("keyword"))), c));
        on("mv2/document/topic", c -> {
            Map<String, JsonArray> by = new LinkedHashMap<>();
            for (JsonObject d : list(st.getAsJsonArray("mv2/document/index"))) by.computeIfAbsent(str(d, "topic_name"), k -> new JsonArray()).add(d);
            JsonArray t = new JsonArray();
            by.forEach((n, l) -> t.add(o("name", n, "document", l)));
            return page(t, c);
        });
        on("mv2/document/info", c -> {
            JsonObject d = need(find(st.getAsJsonArray("mv2/document/index"), "id", c.s("id")), "文档不存在");
            return o("host", base, "docId", str(d, "document_id"), "token", "doc-" + str(d, "id"), "title", str(d, "name"),
                    "share_url", base + "/files/doc" + str(d, "id") + ".html", "thumb_url", base + "/files/doc.png");
        });
    }

    private JsonObject cert(String id) { return need(find(certs, "id", id), "证书不存在"); }

    private JsonObject course(String id) { return need(find(courses, "id", id), "课程不存在"); }

    private static JsonObject uc(JsonObject u, String certId) { return u == null ? null : find(arr(u, "certs"), "cert_id", certId); }

    /** The user's copy of a certificate named by cert_id (or accredit_id, or the first one). */
    private static JsonObject owned(C c) {
        String id = c.s("cert_id").isEmpty() ? c.s("accredit_id") : c.s("cert_id");
        JsonArray mine = arr(c.user(), "certs");
        return need(id.isEmpty() && mine.size() > 0 ? mine.get(0).getAsJsonObject() : uc(c.u, id), "您尚未购买该证书");
    }

    private static boolean expired(JsonObject uc) { return !str(uc, "expire_time").isEmpty() && str(uc, "expire_time").compareTo(LocalDate.now().toString()) < 0; }

    /** A course's expire_day: -1 without an end (validity -1), else its validity less the days since its paid order (without one, from today). */
    private static long daysLeft(JsonObject u, JsonObject co) {
        JsonObject od = find(filter(arr(u, "orders"), x -> !str(x, "pay_time").isEmpty() && !str(x, "order_type").matches(CERT_TYPES)), "pid", str(co, "id"));
        return num(co, "validity") < 0 ? -1 : num(co, "validity") - (od == null ? 0 : LocalDate.parse(str(od, "pay_time").substring(0, 10)).until(LocalDate.now(), ChronoUnit.DAYS));
    }

    /** Bought on its own, in a bought classroom course, or in a bought certificate. */
    private boolean ownsCourse(JsonObject u, String id) {
        for (JsonElement e : u == null ? new JsonArray() : arr(u, "courses"))
            if (e.getAsString().equals(id) || course(e.getAsString()).has("courses") && inList(course(e.getAsString()).getAsJsonArray("courses"), id)) return true;
        for (JsonObject e : u == null ? List.<JsonObject>of() : list(arr(u, "certs")))
            for (JsonObject s : list(cert(str(e, "cert_id")).getAsJsonArray("sections"))) if (inList(s.getAsJsonArray("courses"), id)) return true;
        return false;
    }

    /** HomeClassBean with flag: -1 signed out, 0 not bought, 1 bought, 2 certificate issued, 3 not activated, 4 expired. */
    private JsonObject certOut(JsonObject cert, JsonObject u) {
        JsonObject uc = uc(u, str(cert, "id"));
        return put(copy(cert, "sections", "paper"), "flag", u == null ? -1 : uc == null ? 0 : expired(uc) ? 4 : !str(uc, "certNo").isEmpty() ? 2 : num(uc, "activated") == 0 ? 3 : 1);
    }

    /** CertificateInfo: the user's state of a certificate. certProgress 1 learning, 2 exams, 3 passed, 4 issued. */
    private JsonObject certInfo(JsonObject u, JsonObject uc) {
        JsonObject cert = cert(str(uc, "cert_id")), m = obj(uc, "mock"), t = obj(uc, "test");
        int tn = num(t, "test_times");
        return put(copy(uc, "mock", "test", "apply", "change"), "certName", str(cert, "name"), "picture", str(cert, "picture"), "trueName", str(u.get("info"), "name"),
                "certType", 1, "accredit_id", num(uc, "cert_id"), "certProgress", !str(uc, "certNo").isEmpty() ? 4 : num(t, "is_pass") == 1 ? 3 : tn > 0 ? 2 : 1,
                "testNum", tn, "testStatus", num(t, "test_status"), "isMark", num(t, "is_mark"), "isPass", num(t, "is_pass"), "score", num(t, "score"),
                "examTime", str(t, "time"), "markTime", str(t, "time"), "isMock", num(m, "mock_times") > 0 ? 1 : 0, "mockMark", num(m, "is_mark"), "mockExamResultId", num(m, "id"),
                "remark", str(uc, "remark"), "courseExpire", expired(uc), "certExpire", expired(uc), "certMakeStatus", 0, "certMakeText", "", "isNewUser", 1, "is_activate", num(uc, "activated"));
    }

    private static JsonArray briefs(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject co : l) {
            JsonObject b = new JsonObject();
            for (String k : "id title thumb price real_price section_num study_num course_num type".split(" ")) b.add(k, co.get(k));
            a.add(b);
        }
        return a;
    }

    /** {course, lecture} for a lecture id. */
    private JsonObject[] lecture(String lid) {
        for (JsonObject co : list(courses)) if (find(arr(co, "lecture"), "id", lid) != null) return new JsonObject[]{co, find(arr(co, "lecture"), "id", lid)};
        throw fail("课时不存在");
    }

    /** The user's play state of a lecture: {last, max} seconds. */
    private static JsonObject ls(JsonObject u, String lid) { return u == null ? new JsonObject() : obj(obj(u, "lectures"), lid); }

    /** Detial list of a course (a classroom course: of its courses), with the user's progress and favourites. */
    private JsonArray detials(JsonObject course, JsonObject u) {
        JsonArray out = new JsonArray(), all = arr(course, "lecture").deepCopy();
        for (JsonElement id : arr(course, "courses")) all.addAll(arr(course(id.getAsString()), "lecture").deepCopy());
        for (JsonObject d : list(all)) {
            JsonObject co = lecture(str(d, "id"))[0], s = ls(u, str(d, "id"));
            out.add(put(d, "course_id", str(co, "id"), "parent_couser_id", num(co, "id"), "last_learn_second", num(s, "last"), "max_learn_second", num(s, "max"),
                    "progress", String.valueOf(Math.min(100, num(s, "max") * 100 / Math.max(1, num(d, "video_duration")))),
                    "is_favorite", u != null && find(arr(u, FAV), "lecture_id", str(d, "id")) != null ? 1 : 0));
        }
        return out;
    }

    private int rate(JsonObject course, JsonObject u) {
        List<JsonObject> d = list(detials(course, u));
        return d.isEmpty() ? 0 : d.stream().mapToInt(e -> num(e, "progress")).sum() / d.size();
    }

    private static JsonObject progress(JsonObject u, String cid) {
        JsonObject all = u == null ? new JsonObject() : obj(u, "progress");
        if (!all.has(cid)) all.add(cid, o("id", Integer.parseInt(cid), "course_id", Integer.parseInt(cid), "learn_rate", 0, "last_learn_lecture_id", 0, "last_learn_second", 0,
                "review_test_count", 0, "review_test_score", -1, "preview_test_score", -1, "learn_step", 0));
        return all.getAsJsonObject(cid);
    }

    /** CourseDetailBean; m_status 1 free, 2 to buy, 3 bought. */
    private JsonObject courseDetail(JsonObject co, JsonObject u) {
        JsonArray d = detials(co, u);
        return put(copy(co, "test", "preview", "courses", "class_id"), "course_id", str(co, "id"), "m_status", ownsCourse(u, str(co, "id")) ? 3 : dbl(co, "real_price") <= 0 ? 1 : 2,
                "lecture", d, "lecture_num", String.valueOf(d.size()), "progress", String.valueOf(rate(co, u)), "course", o("course_num", Math.max(1, arr(co, "courses").size()), "list", d));
    }

    /** CourseInfo of a certificate: its sections, each with its courses (net.stract.CourseInfo) and their lectures. */
    private JsonObject certTree(JsonObject cert, JsonObject u) {
        JsonArray secs = new JsonArray();
        for (JsonObject se : list(cert.getAsJsonArray("sections"))) {
            JsonArray cl = new JsonArray();
            for (JsonElement id : se.getAsJsonArray("courses")) {
                JsonObject co = course(id.getAsString()), ev = u == null ? null : obj(u, "evals").getAsJsonObject(id.getAsString()), p = progress(u, id.getAsString());
                JsonArray da = detials(co, u);
                List<JsonObject> d = list(da);
                int rate = rate(co, u), last = Math.max(0, d.indexOf(find(da, "id", str(p, "last_learn_lecture_id"))));
                cl.add(o("id", num(co, "id"), "course_id", num(co, "id"), "title", str(co, "title"), "thumb", str(co, "thumb"), "type", num(co, "type"),
                        "detail", da, "progress", put(p, "learn_rate", rate), "learn_rate", rate, "video_duration", d.stream().mapToInt(e -> num(e, "video_duration")).sum(),
                        "avg_score", ev == null ? 0 : (num(ev, "course_content") + num(ev, "teacher_expression") + num(ev, "video_production")) / 3f, "is_evaluate", ev == null ? 0 : 1,
                        "is_audition", num(co, "is_audition"), "isQuestion", co.has("test") ? 1 : 0, "zhang", secs.size() + 1, "jie", cl.size() + 1, "lastLearnIndex", last,
                        "section_num", d.size(), "expire_day", 0));
            }
            secs.add(o("name", str(se, "name"), "cert_lecture_id", String.valueOf(secs.size() + 1), "sort", secs.size() + 1, "index", secs.size(), "courseList", cl));
        }
        JsonObject uc = uc(u, str(cert, "id"));
        return o("days", num(cert, "days"), "lectureInfo", secs, "last_learn_course_id", num(uc, "last_learn_course_id"),
                "is_activate", uc != null && num(uc, "activated") == 1, "lecture_progress_base", 0.93, "has_audition", 1);
    }

    // ---- my learning: certificates, courses, progress, favourites, evaluations, notes, questions

    private void learning() {
        on("mv2/user/cert/list", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject uc : list(arr(c.user(), "certs"))) a.add(certInfo(c.u, uc));
            return a;
        });
        on("mv2/user/cert/detail", c -> certInfo(c.u, owned(c)));
        on("mv2/user/cert/cert-activate", c -> {
            JsonObject uc = owned(c);
            put(uc, "activated", 1, "add_time", now(), "expire_time", LocalDate.now().plusDays(num(cert(str(uc, "cert_id")), "days")).toString());
            return null;
        });
        on("mv2/user/index/is-expire mv2/user/index/continue-is-expire", c -> o("flag", uc(c.u, c.s("cert_id")) != null && !expired(uc(c.u, c.s("cert_id"))) ? 1 : 0));
        on("mv2/user/course/resource-list", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject uc : list(arr(c.user(), "certs"))) {
                JsonObject cert = cert(str(uc, "cert_id"));
                List<Integer> rates = new ArrayList<>();
                for (JsonObject s : list(cert.getAsJsonArray("sections"))) for (JsonElement id : s.getAsJsonArray("courses")) rates.add(rate(course(id.getAsString()), c.u));
                int rate = rates.stream().mapToInt(x -> x).sum() / Math.max(1, rates.size());
                long left = str(uc, "expire_time").isEmpty() ? num(cert, "days") : Math.max(0, LocalDate.now().until(LocalDate.parse(str(uc, "expire_time")), ChronoUnit.DAYS));
                a.add(o("id", num(uc, "cert_id"), "cert_id", num(uc, "cert_id"), "name", str(cert, "name"), "custom_name", str(cert, "name"), "add_time", str(uc, "add_time"),
                        "expire_time", str(uc, "expire_time"), "cert_rate", rate, "days", num(cert, "days"), "days_remaining", left,
                        "last_learn_course_id", num(uc, "last_learn_course_id"), "status", num(uc, "activated"), "cert_type", 1, "cert_continue", num(uc, "cert_continue"),
                        "cert_continue_rate", rate, "cert_continue_days_remaining", left, "last_continue_learn_course_id", num(uc, "last_learn_course_id"),
                        "cert_continue_year", LocalDate.parse(str(uc, "add_time").substring(0, 10)).until(LocalDate.now()).getYears() + 1));
            }
            a.add(o("id", -2, "cert_id", -2, "name", "我的课程", "custom_name", "我的课程", "status", 1, "cert_type", 1));
            return a;
        });
        on("mv2/user/course/list mv2/user/course/learn-course mv2/user/course/learn-continue-course", c -> certTree(cert(str(owned(c), "cert_id")), c.u));
        on("mv2/user/my-course/course-list", c -> {
            JsonArray l = new JsonArray();
            for (JsonElement id : arr(c.user(), "courses")) {
                JsonObject co = course(id.getAsString());
                String last = str(progress(c.u, str(co, "id")), "last_learn_lecture_id");
                l.add(o("id", str(co, "id"), "course_id", num(co, "id"), "type", str(co, "type"), "title", str(co, "title"), "thumb", str(co, "thumb"), "expire_day", daysLeft(c.u, co),
                        "expire_time", "永久有效", "last_learn_resource_id", last, "last_learn_resource_name", last.equals("0") ? "" : str(lecture(last)[1], "title"),
                        "last_learn_time", "", "total_rate", String.valueOf(rate(co, c.u))));
            }
            return o("days", 0, "list", l);
        });
        on("mv2/user/my-course/expire-course-list", c -> {
            JsonArray l = new JsonArray();
            for (JsonObject e : list(filter(arr(c.user(), "expired_courses"), x -> expired(x)))) {
                JsonObject co = course(str(e, "course_id"));
                l.add(o("id", str(co, "id"), "course_id", num(co, "id"), "type", str(co, "type"), "title", str(co, "title"), "thumb", str(co, "thumb"),
                        "expire_time", str(e, "expire_time"), "total_rate", String.valueOf(rate(co, c.u))));
            }
            return page(l, c);
        });
        on("mv2/user/my-course/learn-single-course", c -> courseDetail(course(c.s("course_id")), c.u));
        // A certificate's course (course_id 0: the last learnt, or for an audition the first audition course)
        on("mv2/user/my-cert/learn-single-course", c -> {
            JsonObject uc = uc(c.user(), c.s("cert_id"));
            boolean audition = c.i("is_audition") == 1;
            if (!audition && uc == null) throw fail("您尚未购买该证书");
            if (!audition && expired(uc)) throw fail("已过学习期限");
            for (JsonObject se : list(cert(c.s("cert_id")).getAsJsonArray("sections")))
                for (JsonElement e : se.getAsJsonArray("courses"))
                    if (c.i("course_id") == 0 && (audition ? num(course(e.getAsString()), "is_audition") == 1 : e.getAsInt() == num(uc, "last_learn_course_id")))
                        return courseDetail(course(e.getAsString()), c.u);
            return courseDetail(course(c.s("course_id")), c.u);
        });
        on("mv2/user/my-course/learn-classroom-course", c -> courseDetail(course(c.s("classroom_course_id")), c.u));
        on("mv2/user/course/course-play-record mv2/user/my-course/play-end", c -> {
            JsonObject[] cl = lecture(c.s("lecture_id"));
            JsonObject s = ls(c.user(), c.s("lecture_id"));
            int t = c.is("play-end") ? num(cl[1], "video_duration") : c.i("times"), cert = c.i("cert_id");
            put(s, "last", t, "max", Math.max(t, num(s, "max")));
            put(progress(c.u, str(cl[0], "id")), "last_learn_lecture_id", num(cl[1], "id"), "last_learn_second", t, "learn_rate", rate(cl[0], c.u));
            remove(arr(c.u, RECENT), "lecture_id", c.s("lecture_id"));
            addFirst(arr(c.u, RECENT), put(learned(c, cl), "cert_id", cert, "product_type", cert > 0 ? 5 : 1, "type", cert > 0 ? 2 : num(cl[0], "type")));
            if (uc(c.u, c.s("cert_id")) != null) put(uc(c.u, c.s("cert_id")), "last_learn_course_id", num(cl[0], "id"));
            // At a lecture's end the learner is asked once per course to evaluate it, until evaluated
            boolean ask = c.is("play-end") && !obj(c.u, "evals").has(str(cl[0], "id")) && !obj(c.u, "asked").has(str(cl[0], "id"));
            if (ask) obj(c.u, "asked").addProperty(str(cl[0], "id"), now());
            return o("is_share", 0, "is_alert_evaluate", ask ? 1 : 0);
        });
        on("mv2/user/course/add-lecture-favorite", c -> {
            if (find(arr(c.user(), FAV), "lecture_id", c.s("lecture_id")) != null) throw fail("您已收藏");
            addFirst(arr(c.u, FAV), put(learned(c, lecture(c.s("lecture_id"))), "cert_id", c.i("cert_id"), "product_type", c.i("product_type"), "type", 2));
            return null;
        });
        on("mv2/user/course/cancel-lecture-favorite", c -> {
            remove(arr(c.user(), FAV), "lecture_id", c.s("lecture_id"));
            return null;
        });
        on("mv2/user/course/save-evaluate", c -> {
            obj(c.user(), "evals").add(c.s("course_id"), rec(c));
            return new JsonObject();
        });
        on("mv2/user/course/share", c -> {
            JsonArray posters = st.getAsJsonArray("mv2/user/course/share");
            int id = c.i("poster_id") % posters.size();
            return put(posters.get(id).getAsJsonObject().deepCopy(), "id", id, "total", posters.size());
        });
        on("mv2/user/course/evaluate-detail", c -> obj(c.user(), "evals").has(c.s("course_id")) ? obj(c.u, "evals").get(c.s("course_id")) : null);
        on("client/plan/learn/* client/plan/learn/progress/*", c -> {
            String id = c.r.path.replaceAll(".*/", "");
            JsonObject d = need(find(st.getAsJsonArray("mv2/document/index"), "id", id), "文档不存在");
            arr(c.user(), "doc_progress").add(put(rec(c), "path", c.r.path));
            // a document read through earns its credit once
            if (!c.is("/progress/" + id) || c.i("progress") < 100 || inList(arr(c.u, "doc_credited"), id)) return new JsonObject();
            arr(c.u, "doc_credited").add(id);
            return o("acquire_credit", str(d, "credit"));
        });
        on("mv2/user/note/save mv2/user/problem/save", c -> {
            boolean note = c.r.path.contains("note");
            JsonArray all = note ? notes : problems;
            JsonObject x = c.i("id") > 0 ? need(find(all, "id", c.s("id")), "记录不存在") : null, co = course(c.s("course_id")), l = find(arr(co, "lecture"), "id", c.s("lecture_id"));
            if (x == null) addFirst(all, x = o("id", ++seq, "user_id", num(c.info(), "user_id"), "like_num", 0, "add_time", now()));
            if (!note && !x.has("reply")) x.add("reply", new JsonArray());
            if (!mine(x, c)) throw fail("只能修改自己的内容");
            put(x, "course_id", c.i("course_id"), "lecture_id", c.i("lecture_id"), "course_name", str(co, "title"), "lecture_name", str(l, "title"), "content", c.s("content"),
                    "name", str(c.info(), "name"), "thumb", str(c.info(), "userpic"), note ? "is_open" : "is_public", c.i(note ? "is_open" : "is_public"),
                    "picture", note ? new JsonPrimitive(c.s("picture")) : pics(c.s("picture[]")));
            return null;
        });
        on("mv2/user/note/list mv2/user/problem/list", c -> page(filter(c.r.path.contains("note") ? notes : problems, x -> at(x, c)
                && (mine(x, c) || c.i("is_personal") != 1 && num(x, "is_open") + num(x, "is_public") > 0)), c));
        on("mv2/user/index/note-list", c -> page(filter(notes, n -> mine(n, c)), c));
        on("mv2/user/note/detail", c -> need(find(notes, "id", c.s("id")), "笔记不存在"));
        on("mv2/user/problem/detail", c -> {
            JsonObject p = need(find(problems, "id", c.s("id")), "问题不存在");
            return o("detail", copy(p, "reply"), "reply_list", p.get("reply"));
        });
        on("mv2/user/problem/save-answer", c -> {
            JsonArray rl = arr(need(find(problems, "id", c.s("problem_id")), "问题不存在"), "reply");
            JsonObject a = c.i("id") > 0 ? find(rl, "id", c.s("id")) : null;
            boolean anonymous = c.i("is_public") == 0;
            if (a == null) rl.add(a = o("id", ++seq, "user_id", num(c.info(), "user_id"), "add_time", now()));
            put(a, "name", anonymous ? "匿名用户" : str(c.info(), "name"), "thumb", anonymous ? "" : str(c.info(), "userpic"), "content", c.s("content"),
                    "picture", pics(c.s("picture[]")), "is_public", c.i("is_public"));
            return null;
        });
        on("mv2/user/index/problem-list", c -> page(filter(problems, p -> c.s("type").equals("reply")
                ? find(arr(p, "reply"), "user_id", str(c.info(), "user_id")) != null : mine(p, c)), c));
    }

    /** LearnHistroyBean of a lecture, for the recent-learning and favourite lists. */
    private static JsonObject learned(C c, JsonObject[] cl) {
        return o("course_id", num(cl[0], "id"), "lecture_id", num(cl[1], "id"), "title", str(cl[1], "title"), "level", str(cl[0], "title"), "video_duration", num(cl[1], "video_duration"),
                "last_learn_second", num(ls(c.u, str(cl[1], "id")), "last"), "isExpire", false, "cert_type", 1, "add_time", now());
    }

    private static boolean mine(JsonObject x, C c) { return num(x, "user_id") == num(c.info(), "user_id"); }

    /** Whether a note or question belongs to the course and lecture asked for (0 = any). */
    private static boolean at(JsonObject x, C c) {
        return (c.i("course_id") == 0 || num(x, "course_id") == c.i("course_id")) && (c.i("lecture_id") == 0 || num(x, "lecture_id") == c.i("lecture_id"));
    }

    // ---- mock and formal exams, after-class and pre-class tests

    private void exams() {
        on("mv2/user/exam/mock mv2/user/exam/test", c -> {
            eligible(owned(c), c.is("mock"));
            return o("test_time", num(cfg, "testTime"), "is_mock", c.is("mock") ? 1 : 0, "paper_id", c.i("cert_id"), "pass_socre", num(cfg, "passScore"));
        });
        on("mv2/user/exam/start-test", c -> {
            boolean mock = c.i("is_mock") == 1;
            String k = mock ? "mock_times" : "test_times";
            JsonObject uc = owned(c), state = eligible(uc, mock), r = newResult(c, "exam", str(uc, "cert_id"), "0", mock ? 1 : 0);
            put(state, k, num(state, k) + 1, "is_mark", 0, "id", num(r, "id"), "test_status", 0);
            put(c.info(), "result_id", num(r, "id"), "is_mock", mock ? 1 : 0, "cert_id", num(uc, "cert_id"));
            return examInfo(r, false);
        });
        on("mv2/user/exam/auto-save-answer mv2/user/exam/save-answer mv2/user/exam/give-up-test", c -> {
            JsonObject r = result(c, c.s("result_id"));
            if (c.is("give-up-test") && r.get("finished").getAsBoolean()) return null;
            save(r, c);
            if (!c.is("auto-save-answer")) examDone(c, r);
            return null;
        });
        on("mv2/user/exam/continue-test", c -> examInfo(result(c, c.s("result_id")), false));
        on("mv2/user/exam/result", c -> {
            JsonObject r = c.i("id") > 0 ? find(arr(c.user(), "results"), "id", c.s("id"))
                    : latest(c, x -> str(x, "kind").equals("exam") && str(x, "cert_id").equals(c.s("cert_id")) && num(x, "is_mock") == c.i("is_mock"));
            return r == null || !r.get("finished").getAsBoolean() ? null : examResult(c, r);
        });
        on("mv2/user/exam/result-info", c -> examInfo(result(c, c.s("result_id")), true));
        on("mv2/user/exam/record", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject r : list(arr(c.user(), "results")))
                if (str(r, "kind").equals("exam") && str(r, "cert_id").equals(c.s("cert_id")))
                    addFirst(a, o("id", num(r, "id"), "cert_id", c.i("cert_id"), "cert_name", str(cert(c.s("cert_id")), "name"), "user_score", num(r, "score"),
                            "is_mark", r.get("finished").getAsBoolean() ? 1 : 0,
                            "is_resit", 0, "is_mock", num(r, "is_mock"), "is_pass", num(r, "is_pass"), "add_time", str(r, "add_time")));
            return a;
        });
        on("mv2/user/exam/list", c -> o("name", str(cert(str(owned(c), "cert_id")), "name"), "is_course_expire", expired(owned(c)) ? 1 : 0, "mock", obj(owned(c), "mock"),
                "test", obj(owned(c), "test")));
        on("mv2/user/course/test-question mv2/user/course/preview-test-question", c -> o("paper_id", c.i("course_id"), "test_time", 0, "remain_test_time", 0, "resultId", 0,
                "is_expire", false, "is_mock", -1, "question_list", questions(testQuestions(course(c.s("course_id")), kind(c)), null), "already_answer", new JsonArray()));
        on("mv2/user/course/save-test-result mv2/user/course/save-preview-test-result", c -> {
            testQuestions(course(c.s("course_id")), kind(c));
            JsonObject r = newResult(c, kind(c), String.valueOf(c.i("cert_id")), String.valueOf(c.i("course_id")), -1), p = progress(c.u, str(r, "course_id"));
            save(r, c);
            finish(r);
            if (kind(c).equals("test")) put(p, "review_test_count", num(p, "review_test_count") + 1, "review_test_score", num(r, "score"));
            else put(p, "preview_test_score", num(r, "score"));
            return examResult(c, r);
        });
        on("mv2/user/course/test-result mv2/user/course/preview-test-result", c -> examResult(c, c.i("record_id") > 0 ? result(c, c.s("record_id")) : lastTest(c)));
        on("mv2/user/course/test-result-info mv2/user/course/preview-test-result-info", c -> examInfo(lastTest(c), true));
        on("mv2/user/course/test-record mv2/user/course/preview-test-record", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject r : list(arr(c.user(), "results")))
                if (str(r, "kind").equals(kind(c)) && num(r, "course_id") == c.i("course_id"))
                    addFirst(a, o("record_id", num(r, "id"), "id", num(r, "id"), "course_id", c.i("course_id"), "add_time", str(r, "add_time"),
                            "score", str(r, "score"), "is_pass", str(r, "is_pass"), "use_time", num(r, "use_time")));
            return a;
        });
        on("mv2/user/course/test-list", c -> {
            JsonObject uc = owned(c), cert = cert(str(uc, "cert_id"));
            int count = 0, done = 0, sum = 0, time = 0;
            for (JsonObject s : list(cert.getAsJsonArray("sections")))
                for (JsonElement id : s.getAsJsonArray("courses")) {
                    JsonObject r = latest(c, x -> str(x, "kind").equals("test") && str(x, "course_id").equals(id.getAsString()));
                    count += course(id.getAsString()).has("test") ? 1 : 0;
                    done += r == null ? 0 : 1;
                    sum += num(r, "score");
                    time += num(r, "use_time");
                }
            return o("testStatistics", o("test_count", String.valueOf(count), "average_score", String.valueOf(sum / Math.max(1, done)),
                    "average_time", String.valueOf(time / Math.max(1, done)), "test_complete_count", done),
                    "courseList", certTree(cert, c.u).get("lectureInfo"), "is_course_expire", expired(uc) ? 1 : 0);
        });
    }

    private static String kind(C c) { return c.r.path.contains("preview") ? "preview" : "test"; }

    /** The exam state (mock or formal) if the user may take it now: one mock; two formal tries, then paid retakes up to four. */
    private static JsonObject eligible(JsonObject uc, boolean mock) {
        JsonObject s = obj(uc, mock ? "mock" : "test");
        if (num(uc, "activated") == 0) throw fail("请先激活证书");
        if (mock && num(s, "mock_times") > 0) throw fail("模拟考试只有一次机会");
        if (!mock && num(s, "is_pass") == 1) throw fail("您已通过考试");
        if (!mock && (num(s, "test_times") >= 4 || num(s, "test_times") >= 2 && num(s, "test_status") != 6)) throw fail("无补考资格");
        return s;
    }

    private static JsonArray testQuestions(JsonObject co, String kind) {
        return need(co.has(kind) ? co.getAsJsonArray(kind) : co.has("test") ? co.getAsJsonArray("test") : null, "该课程没有课后测试");
    }

    /** The questions with their keys: the certificate's paper for exams, the course's test otherwise. */
    private JsonArray qs(JsonObject r) {
        return str(r, "kind").equals("exam") ? cert(str(r, "cert_id")).getAsJsonArray("paper") : testQuestions(course(str(r, "course_id")), str(r, "kind"));
    }

    /** Questions to show: without the key (answers == null), or with the key and the user's answers. */
    private static JsonArray questions(JsonArray qs, JsonObject answers) {
        JsonArray out = new JsonArray();
        for (JsonObject q : list(qs.deepCopy())) {
            String a = str(answers, str(q, "id"));
            q.add("question_id", q.get("id"));
            if (answers == null) q.remove("answer");
            out.add(answers == null ? q : put(q, "user_answer", a, "result", a, "is_right", right(q, a) ? "1" : "0"));
        }
        return out;
    }

    /** Options are 1-based numbers, several joined by ","; order does not matter. */
    private static boolean right(JsonElement q, String answer) {
        String[] a = answer.replace(" ", "").split(","), k = str(q, "answer").replace(" ", "").split(",");
        Arrays.sort(a);
        Arrays.sort(k);
        return !answer.isEmpty() && Arrays.equals(a, k);
    }

    private JsonObject newResult(C c, String kind, String certId, String courseId, int isMock) {
        JsonObject r = o("id", ++seq, "kind", kind, "cert_id", certId, "course_id", courseId, "is_mock", isMock, "answers", new JsonObject(),
                "start", System.currentTimeMillis(), "add_time", now(), "finished", false, "use_time", 0);
        arr(c.user(), "results").add(r);
        return r;
    }

    private static JsonObject result(C c, String id) { return need(find(arr(c.user(), "results"), "id", id), "考试记录不存在"); }

    private static JsonObject latest(C c, Predicate<JsonObject> p) {
        List<JsonObject> rs = list(filter(arr(c.user(), "results"), r -> r.get("finished").getAsBoolean() && p.test(r)));
        return rs.isEmpty() ? null : rs.get(rs.size() - 1);
    }

    private static JsonObject lastTest(C c) {
        return need(latest(c, r -> str(r, "kind").equals(kind(c)) && num(r, "course_id") == c.i("course_id")), "暂无测试记录");
    }

    /** Keeps the answers sent as question_data ({"question id": "1,3"}) and the time used. */
    private static void save(JsonObject r, C c) {
        if (r.get("finished").getAsBoolean()) throw fail("考试已结束");
        if (!c.s("question_data").isEmpty()) JsonParser.parseString(c.s("question_data")).getAsJsonObject().entrySet().forEach(e -> r.getAsJsonObject("answers").add(e.getKey(), e.getValue()));
        put(r, "use_time", c.i("user_time") + c.i("times"));
    }

    private void finish(JsonObject r) {
        JsonArray q = qs(r);
        int ok = filter(q, e -> right(e, str(r.get("answers"), str(e, "id")))).size(), score = Math.round(100f * ok / q.size());
        put(r, "finished", true, "right_count", ok, "error_count", q.size() - ok, "score", score, "is_pass", score >= num(cfg, "passScore") ? 1 : 0, "mark_time", now());
    }

    private void examDone(C c, JsonObject r) {
        finish(r);
        put(c.info(), "result_id", 0, "is_mock", -1);
        JsonObject uc = uc(c.u, str(r, "cert_id"));
        if (uc != null) put(obj(uc, num(r, "is_mock") == 1 ? "mock" : "test"), "id", num(r, "id"), "is_mark", 1, "score", num(r, "score"), "is_pass", num(r, "is_pass"), "time", now());
        // a passed formal exam opens the application: applyStatus 1 to fill in, 2 handed in (audit), 3 rejected, 4 pending
        if (uc != null && num(r, "is_mock") == 0 && num(r, "is_pass") == 1 && num(uc, "applyStatus") == 0) put(uc, "applyStatus", 1);
    }

    /** ExamInfo of an attempt: the paper, the seconds left, and the answers so far (with the key when reviewing). */
    private JsonObject examInfo(JsonObject r, boolean review) {
        JsonArray done = new JsonArray();
        r.getAsJsonObject("answers").entrySet().forEach(e -> done.add(o("question_id", e.getKey(), "answer", e.getValue())));
        boolean exam = str(r, "kind").equals("exam");
        int left = Math.max(0, num(cfg, "testTime") * 60 - (int) ((System.currentTimeMillis() - r.get("start").getAsLong()) / 1000));
        return o("paper_id", num(r, exam ? "cert_id" : "course_id"), "test_time", exam ? num(cfg, "testTime") : 0, "remain_test_time", exam ? left : 0, "resultId", num(r, "id"),
                "is_expire", r.get("finished").getAsBoolean() || exam && left == 0, "is_mock", num(r, "is_mock"), "question_list", questions(qs(r), review ? r.getAsJsonObject("answers") : null), "already_answer", done);
    }

    /** ExamResult of a finished attempt. */
    private JsonObject examResult(C c, JsonObject r) {
        JsonArray q = questions(qs(r), r.getAsJsonObject("answers")), mistakes = new JsonArray();
        for (int n = 0; n < q.size(); n++)
            if (!str(q.get(n), "is_right").equals("1")) mistakes.add(o("num", n + 1, "question_id", num(q.get(n), "id"), "title", str(q.get(n), "title"), "answer", str(q.get(n), "answer")));
        List<JsonObject> same = list(filter(arr(c.user(), "results"), e -> e.get("finished").getAsBoolean() && str(e, "kind").equals(str(r, "kind"))
                && str(e, "course_id").equals(str(r, "course_id")) && str(e, "cert_id").equals(str(r, "cert_id")) && num(e, "is_mock") == num(r, "is_mock")));
        int times = same.size();
        JsonObject uc = uc(c.u, str(r, "cert_id"));
        return o("record_id", num(r, "id"), "id", num(r, "id"), "test_status", uc == null ? 1 : num(obj(uc, "test"), "test_status"), "finish_time", str(r, "add_time"), "course_title", str(find(courses, "id", str(r, "course_id")), "title"),
                "cert_name", str(find(certs, "id", str(r, "cert_id")), "name"), "right_count", num(r, "right_count"), "error_count", num(r, "error_count"), "score", num(r, "score"),
                "use_time", num(r, "use_time"), "is_pass", str(r, "is_pass"), "test_times", times, "review_test_count", times, "current_test_count", times, "preview_test_count", times,
                "apply_status", num(uc, "applyStatus"), "test_time", num(cfg, "testTime"), "average_score", String.valueOf(same.stream().mapToInt(e -> num(e, "score")).sum() / Math.max(1, times)),
                "test_result", q, "mistakes_collection", mistakes, "mark_time", str(r, "mark_time"), "is_new_user", num(c.info(), "is_new_user"));
    }

    // ---- orders, coupons, payment

    private void orders() {
        on("mv2/user/info/coupon-list mv2/user/order/coupon-list", c -> {
            boolean forOrder = c.r.path.contains("order");
            double price = forOrder ? price(product(c.s("id"), c.s("type"))) : 0;
            JsonArray a = new JsonArray();
            for (JsonObject cp : list(arr(c.user(), "coupons")))
                if (usable(cp, forOrder ? c.s("id") : null, forOrder ? c.s("type") : null, price) == (c.i("is_usable") == 1))
                    a.add(num(cp, "coupon_status") == 0 && !usable(cp, null, null, 0) ? put(cp.deepCopy(), "coupon_status", 2) : cp);
            return page(a, c);
        });
        on("mv2/user/order/coupon-money", c -> {
            JsonObject cp = coupon(c, c.s("owns_coupon_id"));
            if (cp == null || !usable(cp, c.s("id"), c.s("type"), price(product(c.s("id"), c.s("type"))))) throw fail("优惠券不可用");
            return o("name", str(cp, "name"), "coupon_facevalue", str(cp, "facevalue"));
        });
        on("mv2/user/order/order-detail", c -> {
            JsonObject p = product(c.s("id"), c.s("type"));
            JsonObject best = list(filter(arr(c.user(), "coupons"), cp -> usable(cp, c.s("id"), c.s("type"), price(p)))).stream().max(Comparator.comparingDouble(x -> dbl(x, "facevalue"))).orElse(null);
            return o("id", c.s("id"), "name", name(p), "picture", pic(p), "price", price(p), "days", Integer.parseInt(validity(p)),
                    "owns_coupon_id", num(best, "owns_coupon_id"), "coupon_name", best == null ? null : str(best, "name"), "coupon_facevalue", dbl(best, "facevalue"));
        });
        on("mv2/user/order/create-resource-order", c -> {
            String id = c.s("id"), type = c.s("type");
            JsonObject p = product(id, type), cp = coupon(c, c.s("owns_coupon_id"));
            if (type.matches(CERT_TYPES) ? uc(c.u, id) != null : ownsCourse(c.u, id)) throw fail("您已购买过该商品");
            if (cp != null && !usable(cp, id, type, price(p))) throw fail("优惠券不可用");
            JsonObject od = order(c.u, type, id, name(p), pic(p), price(p), cp, validity(p));
            return o("order_num", str(od, "order_num"), "is_complete", str(od, "order_status").equals("1") ? 1 : 0, "order_type", c.i("type"));
        });
        on("mv2/user/order/check-order", c -> {
            List<JsonObject> od = pending(c.user(), c.s("id"), c.s("type"));
            return o("flag", od.isEmpty() ? 0 : 1, "order_num", od.isEmpty() ? "" : str(od.get(0), "order_num"));
        });
        // createPayBusiness: the last segment names the business (a certificate; "change": change of address; "reset"/"resit"/"retest"/"makeup": a retake)
        on("mv2/user/order/*", c -> {
            String seg = c.r.path.substring(15), kind = seg.contains("change") ? "16" : seg.matches(".*(reset|resit|retest|makeup).*") ? "17" : "15";
            JsonObject cert = cert(c.s("cert_id"));
            List<JsonObject> old = pending(c.user(), c.s("cert_id"), kind);
            if (old.isEmpty() && kind.equals("15") && uc(c.u, c.s("cert_id")) != null) throw fail("您已购买该证书");
            if (old.isEmpty() && !kind.equals("15")) owned(c);
            JsonObject od = !old.isEmpty() ? old.get(0) : order(c.u, kind, c.s("cert_id"), str(cert, "name") + (kind.equals("16") ? "(换审)" : kind.equals("17") ? "(补考)" : ""),
                    pic(cert), kind.equals("15") ? dbl(cert, "price") : dbl(cfg.get("fees"), kind), null, validity(cert));
            return o("price", dbl(od, "order_pay_price"), "name", str(od.getAsJsonArray("orderDetails").get(0), "name"), "order_num", str(od, "order_num"),
                    "picture", pic(cert), "days", num(cert, "days"), "order_type", Integer.parseInt(kind), "flag", old.isEmpty() ? 0 : 1);
        });
        on("mv2/user/order/cancel-order", c -> {
            JsonObject od = need(find(arr(c.user(), "orders"), "order_num", c.s("order_num")), "订单不存在"), cp = find(arr(c.u, "coupons"), "owns_coupon_id", str(od, "c_coupon_id"));
            if (!str(od, "order_status").equals("0")) throw fail("该订单无法取消");
            put(od, "order_status", "2");
            if (cp != null) put(cp, "coupon_status", 0);
            return null;
        });
        on("mv2/user/my-order/list", c -> page(arr(c.user(), "orders"), c));
        on("mv2/user/my-order/detail", c -> need(find(arr(c.user(), "orders"), "order_num", c.s("order_num")), "订单不存在"));
        on("pay", c -> {
            JsonObject od = need(orderByNum(c.s("order_id")), "订单不存在");
            String n = str(od, "order_num");
            boolean open = str(od, "order_status").equals("0");
            // WeChat's prepay of an order no longer open fails, with no prepay fields
            if (!open && c.s("pay_bank").equals("client_weixin")) return o("return_code", "SUCCESS", "result_code", "FAIL", "return_msg", str(od, "order_status").equals("1") ? "ORDERPAID" : "ORDERCLOSED");
            if (!open) throw fail("订单状态异常,无法支付");
            // The prepay fields are fixed strings, not a prepay id and signature issued by WeChat
            // Pay. The Alipay string has no sign field and puts out_trade_no and total_amount at
            // top level, where an Alipay app-pay order string carries them inside biz_content and
            // is signed.
            return o("appid", "wx-stand-in", "partnerid", "1900000000", "prepayid", "prepay" + n, "noncestr", "nonce" + n, "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package", "Sign=WXPay", "sign", "stand-in-sign", "params", "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + n + "&total_amount=" + str(od, "pay_fee"));
        });
        // The apps' "paid" reports are believed only for orders a test marked paid; WeChat's is refused with HTTP 402
        on("pay/respond/client-alipay-return pay/respond/client-wx-return", c -> {
            for (JsonElement u : users)
                for (JsonObject od : list(arr(u, "orders")))
                    if ((c.s("result").contains(str(od, "order_num")) || c.s("order_num").equals(str(od, "order_num"))) && str(od, "order_status").equals("1"))
                        return c.is("alipay-return") ? new JsonArray() : null;
            throw new Fail(c.is("wx-return") ? 402 : 4000, "支付未完成");
        });
    }

    private JsonObject product(String id, String type) { return type.matches(CERT_TYPES) ? cert(id) : course(id); }

    private static String name(JsonObject p) { return p.has("name") ? str(p, "name") : str(p, "title"); }

    private static String pic(JsonObject p) { return p.has("picture") ? str(p, "picture") : str(p, "thumb"); }

    private static double price(JsonObject p) { return dbl(p, p.has("real_price") ? "real_price" : "price"); }

    /** Days of access a purchase gives, "-1" for ever. */
    private static String validity(JsonObject p) { return p.has("days") ? str(p, "days") : str(p, "validity"); }

    private JsonObject orderByNum(String num) {
        for (JsonElement u : users) if (find(arr(u, "orders"), "order_num", num) != null) return find(arr(u, "orders"), "order_num", num);
        return null;
    }

    /** The user's unpaid orders (for a product, when pid is given; certificate purchases are type 24 or 15). */
    private static List<JsonObject> pending(JsonObject u, String pid, String type) {
        return list(filter(arr(u, "orders"), od -> str(od, "order_status").equals("0")
                && (pid == null || str(od, "pid").equals(pid) && str(od, "order_type").replace("24", "15").equals(type.replace("24", "15")))));
    }

    /** Numbers a new order (MyOrderBean); a coupon is used up by it, and an order with nothing to pay is complete at once. */
    private JsonObject order(JsonObject u, String type, String pid, String name, String pic, double price, JsonObject cp, String validity) {
        double pay = Math.max(0, price - dbl(cp, "facevalue"));
        String num = new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq);
        boolean cert = type.matches(CERT_TYPES);
        JsonArray details = new JsonArray();
        details.add(o("name", name, "order_num", num, "order_product_type", cert ? Integer.parseInt(type) : 1, "picture", pic, "price", money(price), "product_type", type,
                "validity", validity, "course_id", cert ? "" : pid, "cert_id", cert ? pid : ""));
        JsonObject od = o("order_id", String.valueOf(seq), "order_num", num, "add_time", now(), "order_status", "0", "order_type", type, "pid", pid, "order_total_price", price,
                "order_pay_price", pay, "pay_fee", money(pay), "pay_android_str", money(pay), "pay_time", null, "facevalue", money(dbl(cp, "facevalue")),
                "c_coupon_id", str(cp, "owns_coupon_id"), "couponInfo", cp == null ? null : o("facevalue", str(cp, "facevalue"), "name", str(cp, "name")), "orderDetails", details);
        if (cp != null) put(cp, "coupon_status", 1);
        addFirst(arr(u, "orders"), od);
        if (pay <= 0) complete(u, od);
        return od;
    }

    /** A paid (or free) order: grants the course or certificate, or a retake (17), or the change of address (16). */
    private void complete(JsonObject u, JsonObject od) {
        String pid = str(od, "pid");
        JsonObject uc = uc(u, pid);
        put(od, "order_status", "1", "pay_time", now());
        switch (str(od, "order_type")) {
            case "24", "15" -> {
                if (uc == null) arr(u, "certs").add(o("cert_id", Integer.parseInt(pid), "activated", 0, "add_time", now(), "expire_time", "", "certNo", "", "applyStatus", 0));
            }
            case "17" -> put(obj(need(uc, "证书不存在"), "test"), "test_status", 6);
            case "16" -> put(need(uc, "证书不存在"), "change_paid", 1);
            default -> {
                if (!ownsCourse(u, pid)) arr(u, "courses").add(Integer.parseInt(pid));
            }
        }
    }

    private static JsonObject coupon(C c, String owns) {
        return owns.isEmpty() || owns.equals("0") ? null : need(find(arr(c.user(), "coupons"), "owns_coupon_id", owns), "优惠券不存在");
    }

    /** Unused and unexpired, and (with a product) over its threshold and in its scope: type 1 all, 5 certificates, 2/4 courses, -1 the listed ones. */
    private static boolean usable(JsonObject cp, String id, String type, double price) {
        if (num(cp, "coupon_status") != 0 || str(cp, "end_time").compareTo(LocalDate.now().toString()) < 0) return false;
        boolean cert = type != null && type.matches(CERT_TYPES);
        return type == null || price >= dbl(cp, "coupon_limit_money") && switch (str(cp, "type")) {
            case "1" -> true;
            case "5" -> cert;
            case "2", "4" -> !cert;
            case "-1" -> !cert && inList(cp.getAsJsonArray(type.equals("3") ? "product_id" : "course_id"), id);
            default -> false;
        };
    }

    // ---- points mall, points declarations, credits (学分), certificate application, change of address

    private void points() {
        on("mv2/user/credit/info", c -> put(points(c.user()).deepCopy(), "name", str(c.info(), "name"), "thumb", str(c.info(), "userpic")));
        on("mv2/user/goods/list", c -> {
            int have = num(points(c.user()), "credit");
            return page(filter(st.getAsJsonArray("mv2/user/goods/list"), g -> switch (c.s("range_type")) {
                case "2" -> num(g, "goods_points") <= have;
                case "3" -> num(g, "goods_points") > have;
                default -> true;
            }), c);
        });
        on("mv2/user/goods/detail", c -> put(good(c).deepCopy(), "credit", num(points(c.user()), "credit")));
        on("mv2/user/goods/exchange", c -> {
            JsonObject g = good(c), p = points(c.user());
            int have = num(p, "credit"), cost = num(g, "goods_points");
            if (have < cost) throw fail("积分不足");
            if (num(g, "goods_number") <= 0) throw fail("商品已兑完");
            put(p, "credit", String.valueOf(have - cost));
            put(g, "goods_number", num(g, "goods_number") - 1, "goods_sale", num(g, "goods_sale") + 1);
            JsonObject od = put(g.deepCopy(), "order_id", "P" + (++seq), "pay_time", now(), "goods_status", 0, "credit", cost);
            addFirst(arr(c.u, GOODS_ORDERS), od);
            addFirst(arr(c.u, LOG), o("add_time", now(), "name", "兑换" + str(g, "goods_name"), "credit", cost, "credit_type", 2));
            return o("order_id", str(od, "order_id"));
        });
        on("mv2/user/goods/order-detail", c -> need(find(arr(c.user(), GOODS_ORDERS), "order_id", c.s("order_id")), "订单不存在"));
        on("mv2/user/credit/apply", c -> {
            JsonArray media = c.s("resource_url").startsWith("[") ? JsonParser.parseString(c.s("resource_url")).getAsJsonArray() : new JsonArray();
            if (c.s("message").isEmpty() || media.size() == 0) throw fail("请填写申报内容并上传附件");
            addFirst(arr(c.user(), APPLY), o("id", String.valueOf(++seq), "message", c.s("message"), "add_time", now(), "credit", "0", "status", "0", "type_id", c.s("type"),
                    "type_name", str(find(st.getAsJsonArray("mv2/user/credit/apply-type"), "id", c.s("type")), "name"), "resource_url", media, "remark", "",
                    "name", str(c.info(), "name"), "thumb", str(c.info(), "userpic"), "address", c.s("address")));
            return null;
        });
        on("mv2/user/credit/apply-detail", c -> need(find(arr(c.user(), APPLY), "id", c.s("id")), "申报记录不存在"));
        on(CREDITS, c -> put(page(arr(c.user(), CREDITS), c), "sumOfCredits", list(arr(c.u, CREDITS)).stream().mapToInt(e -> num(e, "credit")).sum()));
        on("mv2/user/cert/credit-apply", c -> {
            JsonObject t = find(st.getAsJsonObject("mv2/index/get-config").getAsJsonArray("creditType"), "code", c.s("type"));
            addFirst(arr(c.user(), DECLARE), o("id", ++seq, "type", c.i("type"), "name", t == null ? c.s("content") : str(t, "cnname"), "content", c.s("content"),
                    "pic", pics(c.s("pic[]")), "remark", c.s("remark"), "credit", "0", "add_time", now(), "is_consume", 1, "status", 0));
            return null;
        });
        // an application not begun yet starts from the profile's name and mobile
        on("mv2/user/cert/apply-info", c -> {
            JsonObject a = obj(owned(c), "apply"), ap = obj(a, "apply"), ad = obj(a, "address");
            if (ap.size() == 0) put(ap, "user_name", str(c.info(), "name"), "portrait", str(c.info(), "userpic"), "country", "");
            if (ad.size() == 0) put(ad, "user_name", str(c.info(), "name"), "phone", str(c.info(), "phone"));
            JsonArray works = new JsonArray();
            for (JsonObject w : list(arr(a, "works"))) works.add(put(w.deepCopy(), "position", str(w, "playing_position")));
            return o("address", ad, "identity", obj(a, "identity"), "apply", ap, "works", works);
        });
        // applyCertificate(path, ...): one step of the application form, kept under its step; a step with company_name is a work entry
        on("mv2/user/cert/* mv2/user/cert/identity mv2/user/cert/audit", c -> {
            String seg = c.r.path.substring(14);
            JsonObject uc = owned(c), a = obj(uc, "apply"), f = rec(c), into = obj(a, seg.contains("address") ? "address" : seg.matches("identity|audit") ? "identity" : "apply");
            f.remove("cert_id");
            if (f.has("company_name")) {
                JsonObject w = c.i("id") > 0 ? find(arr(a, "works"), "id", c.s("id")) : null;
                if (w == null) arr(a, "works").add(w = o("id", ++seq));
                f.remove("id");
                into = w;
            }
            for (Map.Entry<String, JsonElement> e : f.entrySet()) into.add(e.getKey(), region(e));
            for (Map.Entry<String, String> e : c.r.fileParts.entrySet()) into.addProperty(e.getKey(), upload(e.getValue()));
            if (seg.equals("audit")) put(uc, "applyStatus", 2);
            return seg.equals("audit") ? new JsonObject() : o("workId", into.has("company_name") ? num(into, "id") : 0);
        });
        // the key's host is the bucket "oss-upload" as a domain of this server's (the SDK puts to a named host's root)
        on("oss", c -> put(st.getAsJsonObject("oss").deepCopy(), "host", base.replace("//127.0.0.1", "//oss-upload.localhost")));
        on("mv2/user/cert/del-work", c -> {
            for (JsonObject uc : list(arr(c.user(), "certs"))) remove(arr(obj(uc, "apply"), "works"), "id", c.s("id"));
            return null;
        });
        // recognises only a photo put to the bucket
        on("mv2/user/cert/identity-id", c -> {
            need(objects.get(c.s("face_photo").replaceFirst(".*/files/", "")), "请选择合适的证件照");
            return put(st.getAsJsonObject("mv2/user/cert/identity-id").deepCopy(), "name", str(c.info(), "name"), "picture", c.s("face_photo"));
        });
        on("mv2/user/cert/get-change-addr mv2/user/cert/change-addr", c -> {
            JsonObject ch = obj(owned(c), "change"), f = rec(c);
            if (ch.size() == 0) put(ch, "user_name", str(c.info(), "name"), "country", "86", "phone", str(c.info(), "phone"), "province", str(c.info(), "province"),
                    "city", str(c.info(), "city"), "area", str(c.info(), "area"), "address", str(c.info(), "address"));
            f.remove("cert_id");
            if (c.is("/change-addr")) f.entrySet().forEach(e -> ch.add(e.getKey(), region(e)));
            return c.is("/change-addr") ? null : ch;
        });
    }

    // ---- the live room: the seed's one room, by its room_id; closing it is kept

    private void live() {
        on("mv1/live/live-info", c -> put(room(c.s("id")).deepCopy(), "user_id", str(c.info(), "user_id"), "user_name", str(c.info(), "name"),
                "nick_name", str(c.info(), "name"), "user_thumb", str(c.info(), "userpic")));
        on("mv1/live/ppt", c -> {
            room(c.s("id"));
            return st.get("mv1/live/ppt");
        });
        on("mv1/live/online-num", c -> {
            JsonObject r = st.getAsJsonObject("mv1/live/live-info");
            if (!str(r, "channel_id").equals(c.s("channel_id"))) throw fail("频道不存在");
            return num(r, "live_status") == 1 ? st.get("mv1/live/online-num") : o("num_show", "0", "num_view", "0", "num_real", "0");
        });
        on("mv1/user/live/close-live", c -> {
            put(room(c.s("live_id")), "live_status", 0, "channel_status", "0", "closed_by", str(c.info(), "user_id"));
            return null;
        });
    }

    private JsonObject room(String id) {
        JsonObject r = st.getAsJsonObject("mv1/live/live-info");
        if (!str(r, "room_id").equals(id)) throw fail("直播不存在");
        return r;
    }

    private static JsonObject points(JsonObject u) {
        if (!u.has("points")) u.add("points", o("credit", "0", "credit_rank", "0", "year_credit", "0", "expire_credit", o("credit", "0", "expire_time", "")));
        return u.getAsJsonObject("points");
    }

    // ---- home: the app's update check

    private void home() {
        on("mv2/version/check", c -> {
            JsonObject v = st.getAsJsonObject("mv2/version/check");
            String[] a = str(v, "version").split("\\."), b = c.s("current_version").split("\\.");
            int cmp = 0;
            for (int k = 0; cmp == 0 && k < Math.max(a.length, b.length); k++) cmp = Integer.compare(k < a.length ? (int) dbl(a[k], null) : 0, k < b.length ? (int) dbl(b[k], null) : 0);
            return cmp > 0 ? put(v.deepCopy(), "update", 1) : o("update", 0, "content", new JsonArray(), "url", "");
        });
    }

    /** Publishes a new app version: the update check offers it to older apps. */
    void reject(String token, String certId, String remark) {
        put(uc(tokens.get(token), certId), "applyStatus", 3, "remark", remark);
    }

    void release(String version, String url, String... notes) {
        JsonArray content = new JsonArray();
        for (String n : notes) content.add(n);
        put(st.getAsJsonObject("mv2/version/check"), "version", version, "url", url, "content", content);
    }

    private JsonObject good(C c) { return need(find(st.getAsJsonArray("mv2/user/goods/list"), "id", c.s("id")), "商品不存在"); }

    // ---- JSON helpers

    private static JsonObject o(Object... kv) { return put(new JsonObject(), kv); }

    /** Sets fields from key, value pairs. */
    private static JsonObject put(JsonObject x, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            x.add((String) kv[k], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
                    : v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(v.toString()));
        }
        return x;
    }

    private static JsonObject copy(JsonObject x, String... drop) {
        JsonObject c = x.deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    /** A field as text, "" when the object or the field is missing. */
    private static String str(JsonElement x, String k) {
        JsonElement v = x == null ? null : x.getAsJsonObject().get(k);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** A number from a text (k == null) or from a field, 0 when missing. */
    private static double dbl(Object x, String k) {
        try {
            return Double.parseDouble(k == null ? ((String) x).trim() : str((JsonElement) x, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int num(JsonElement x, String k) { return (int) dbl(x, k); }

    private static String money(double v) { return String.format("%.2f", v); }

    private static JsonArray arr(JsonElement x, String k) {
        if (!x.getAsJsonObject().has(k)) x.getAsJsonObject().add(k, new JsonArray());
        return x.getAsJsonObject().getAsJsonArray(k);
    }

    private static JsonObject obj(JsonObject x, String k) {
        if (!x.has(k)) x.add(k, new JsonObject());
        return x.getAsJsonObject(k);
    }

    private static JsonObject find(JsonArray a, String k, String v) {
        for (JsonObject e : list(a)) if (str(e, k).equals(v)) return e;
        return null;
    }

    private static boolean inList(JsonArray a, String v) {
        for (JsonElement e : a) if (e.getAsString().equals(v)) return true;
        return false;
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    private static JsonArray filter(JsonArray a, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonObject x : list(a)) if (p.test(x)) out.add(x);
        return out;
    }

    private static void remove(JsonArray a, String k, String v) {
        for (int i = a.size() - 1; i >= 0; i--) if (str(a.get(i), k).equals(v)) a.remove(i);
    }

    private static void addFirst(JsonArray a, JsonElement e) {
        a.add(e);
        for (int i = a.size() - 1; i > 0; i--) a.set(i, a.get(i - 1));
        a.set(0, e);
    }

    private static JsonArray pics(String joined) {
        JsonArray a = new JsonArray();
        for (String s : joined.split(",")) if (!s.isEmpty()) a.add(s);
        return a;
    }

    private static <T> T need(T x, String msg) {
        if (x == null) throw fail(msg);
        return x;
    }

    private static Fail fail(String msg) { return new Fail(4000, msg); }

    private static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** What the app sent, without the interceptor's fields. */
    private static JsonObject rec(C c) {
        JsonObject x = new JsonObject();
        c.r.params.forEach((k, v) -> {
            if (!k.matches("user_ticket|platform|version")) x.addProperty(k, v);
        });
        return put(x, "add_time", now());
    }

    /** PageBean: page and page_size (default 10) over a list. */
    private static JsonObject page(JsonArray all, C c) {
        int size = c.i("page_size") > 0 ? c.i("page_size") : 10, pg = Math.max(1, c.i("page"));
        JsonArray l = new JsonArray();
        for (int k = (pg - 1) * size; k < Math.min(all.size(), pg * size); k++) l.add(all.get(k));
        return o("flag", 0, "total_num", all.size(), "total_page", (all.size() + size - 1) / size, "current_page", pg, "page_size", size, "list", l);
    }
}
