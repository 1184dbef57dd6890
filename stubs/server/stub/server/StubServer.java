// Part of the stand-in for the app's HTTP API (not to be had here): see StubServer and the README.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's HTTP API. Every path is served under "/api.php/&lt;path&gt;" and "/&lt;path&gt;";
 * requests are POST form-encoded or multipart, carrying debug and user_id as SignInterceptor adds them
 * (the first user_id names the caller). Replies are {"code":1,"msg":"…","data":…}; failures have code 0
 * and a Chinese msg. Uploaded files are served back with GET under /uploads/&lt;name&gt;.
 * Catalogues and seed accounts come from stub/server/data.json; all state lives in memory.
 */
public final class StubServer {
    private static final String DATA = "stub/server/data.json";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A failed request: code 0 with this (Chinese) message. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    /** A successful reply: msg and data (data may be null, then it is left out). */
    private static final class Reply {
        final String msg;
        final JsonElement data;

        Reply(String msg, JsonElement data) {
            this.msg = msg;
            this.data = data;
        }
    }

    /** Raw bytes instead of the JSON envelope. */
    private static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** One request as the handlers see it. */
    private final class Req {
        final Form form;
        final String host;
        final JsonObject caller;

        Req(Form form, String host) {
            this.form = form;
            this.host = host;
            String id = form.first("user_id");
            this.caller = id == null ? null : users.get(toInt(id));
        }

        JsonObject me() throws Fail {
            if (caller == null) throw new Fail("请先登录");
            return caller;
        }

        String get(String name) {
            return form.get(name);
        }
    }

    private interface Action {
        Object run(Req r) throws Fail, IOException;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path uploadDir;
    private final StringBuilder log = new StringBuilder();
    private final Map<String, Action> routes = new HashMap<>();

    // catalogues
    private final JsonArray regions = new JsonArray();
    private final Map<String, String> regionNames = new HashMap<>();
    private final JsonArray postTypes;
    private final JsonArray posts;
    private final JsonArray banners = new JsonArray();
    private final Map<String, JsonObject> articles = new LinkedHashMap<>();
    private final JsonObject protocol;
    private final JsonArray messageTemplates;

    // state
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, JsonObject> jobs = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> resumes = new LinkedHashMap<>(); // by user id
    private final Map<Integer, JsonObject> applications = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> messages = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private int nextUser = 1;
    private int nextJob = 1;
    private int nextResume = 1;
    private int nextApply = 1;
    private int nextMessage = 1;
    private int nextFile = 1;

    private StubServer(int port) throws IOException {
        JsonObject data = loadData();
        for (JsonElement p : data.getAsJsonArray("regions")) regions.add(region(p.getAsJsonObject(), "0", 1));
        postTypes = data.getAsJsonArray("post_types");
        posts = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            defaults(p, "create_time", "2026-12-01 08:00", "desc", 0, "is_show", 1);
            posts.add(p);
        }
        for (JsonElement e : data.getAsJsonArray("banners")) banners.add(banner(e.getAsJsonObject()));
        for (JsonElement e : data.getAsJsonArray("articles")) articles.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        protocol = data.getAsJsonObject("protocol");
        messageTemplates = data.getAsJsonArray("message_templates");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject u = newUser(seed.get("id").getAsInt(), str(seed, "mobile"), str(seed, "password"));
            for (Map.Entry<String, JsonElement> kv : seed.entrySet()) u.add(kv.getKey(), kv.getValue());
            users.put(u.get("id").getAsInt(), u);
            nextUser = Math.max(nextUser, u.get("id").getAsInt() + 1);
            welcome(u);
        }
        for (JsonElement e : data.getAsJsonArray("resumes")) {
            JsonObject cv = e.getAsJsonObject();
            cv.addProperty("talents_id", String.valueOf(nextResume++));
            resumes.put(cv.get("user_id").getAsInt(), cv);
        }
        for (JsonElement e : data.getAsJsonArray("jobs")) {
            JsonObject job = e.getAsJsonObject();
            int id = toInt(str(job, "id"));
            job.addProperty("create_time", now());
            fillJob(job);
            jobs.put(id, job);
            nextJob = Math.max(nextJob, id + 1);
        }
        for (JsonElement e : data.getAsJsonArray("applications")) {
            JsonObject a = e.getAsJsonObject();
            int id = nextApply++;
            a.addProperty("id", String.valueOf(id));
            a.addProperty("status", 0);
            a.addProperty("create_time", now());
            applications.put(id, a);
        }
        uploadDir = Files.createTempDirectory("stub-uploads");
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        log("Stub server listening on http://127.0.0.1:" + port() + "/");
    }

    // ------------------------------------------------------------------------------------------------
    // public API

    /** Starts a server on 127.0.0.1 (port 0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try (java.util.stream.Stream<Path> files = Files.list(uploadDir)) {
            files.forEach(p -> p.toFile().delete());
            uploadDir.toFile().delete();
        } catch (IOException ignored) {
            // temp files only
        }
    }

    /** Everything the server has logged so far (requests and SMS codes). */
    public String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    /** The SMS code currently valid for this mobile, or null. */
    public String lastCode(String mobile) {
        synchronized (this) {
            return codes.get(mobile);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer server = start(port);
        System.out.println("Stand-in server running at http://127.0.0.1:" + server.port() + "/ (Ctrl+C stops it)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                serveUpload(ex, path.substring("/uploads/".length()));
                return;
            }
            String key = path.replaceAll("^/+", "");
            if (key.startsWith("api.php/")) key = key.substring("api.php/".length());
            byte[] body = Form.readAll(ex.getRequestBody());
            Form form = Form.parse(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + port();
            Action action = routes.get(key.toLowerCase(Locale.ROOT));
            JsonObject out = new JsonObject();
            int status = 200;
            Object result = null;
            if (action == null) {
                status = 404;
                out.addProperty("code", 0);
                out.addProperty("msg", "接口不存在");
            } else {
                try {
                    synchronized (this) {
                        result = action.run(new Req(form, host));
                    }
                } catch (Fail f) {
                    out.addProperty("code", 0);
                    out.addProperty("msg", f.getMessage());
                }
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                log(ex.getRequestMethod() + " " + path + " " + fieldsForLog(form) + " -> " + raw.bytes.length + " bytes " + raw.type);
                send(ex, 200, raw.type, raw.bytes);
                return;
            }
            if (result instanceof Reply) {
                Reply reply = (Reply) result;
                out.addProperty("code", 1);
                out.addProperty("msg", reply.msg);
                if (reply.data != null) out.add("data", reply.data);
            }
            if (out.has("code") && out.get("code").getAsInt() == 0 && key.toLowerCase(Locale.ROOT).endsWith("downloadtalents_new")) {
                status = 404; // the raw download has no envelope; a failure must be an HTTP error
            }
            String json = GSON.toJson(out);
            log(ex.getRequestMethod() + " " + path + " " + fieldsForLog(form) + " -> " + status + " code="
                    + out.get("code") + " msg=" + out.get("msg"));
            send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("ERROR " + ex.getRequestURI() + ": " + e);
            JsonObject out = new JsonObject();
            out.addProperty("code", 0);
            out.addProperty("msg", "服务器内部错误");
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String fieldsForLog(Form form) {
        StringBuilder sb = new StringBuilder("{");
        for (String[] f : form.fields) {
            if (sb.length() > 1) sb.append(", ");
            String v = f[0].contains("password") ? "***" : f[1];
            sb.append(f[0]).append('=').append(v.length() > 60 ? v.substring(0, 60) + "…" : v);
        }
        for (Form.FilePart p : form.files) sb.append(sb.length() > 1 ? ", " : "").append(p.name).append("=<file ").append(p.bytes.length).append(" bytes>");
        return sb.append('}').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private void serveUpload(HttpExchange ex, String name) throws IOException {
        Path file = uploadDir.resolve(name).normalize();
        if (!file.startsWith(uploadDir) || !Files.isRegularFile(file)) {
            log("GET /uploads/" + name + " -> 404");
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".pdf") ? "application/pdf" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file);
        log("GET /uploads/" + name + " -> " + bytes.length + " bytes");
        send(ex, 200, type, bytes);
    }

    private void log(String line) {
        System.out.println("[stub] " + line);
        synchronized (log) {
            log.append(line).append('\n');
        }
    }

    // ------------------------------------------------------------------------------------------------
    // routes

    private void route(String path, Action action) {
        routes.put(path.toLowerCase(Locale.ROOT), action);
    }

    private void routes() {
        // accounts and SMS
        route("sms/sms/getCode", r -> sendCode(r, false));
        route("sms/sms/getCodeByUser", r -> sendCode(r, true));
        route("sms/sms/checkVerificationCode", r -> {
            checkCode(r.get("mobile"), r.get("verification_code"), !"1".equals(r.get("noclear")));
            return new Reply("验证成功", null);
        });
        route("user/login/doRegister", this::register);
        route("user/login/doLogin", this::passwordLogin);
        route("user/login/validateCodeLogin", this::codeLogin);
        route("user/login/passwordReset", this::resetPassword);
        route("user/login/editMobile", this::changeMobile);
        route("user/user/logoutForApp", r -> {
            r.me();
            return new Reply("退出成功", null);
        });
        route("user/user/userBase", r -> new Reply("获取成功", infoView(r.me())));
        route("user/user/editInfo", this::editInfo);
        route("user/user/doHeadimg", this::uploadAvatar);
        route("user/user/authentication", this::verify);
        route("user/user/getChildrenList", this::referrals);
        // catalogues and articles
        route("posts/posts/PostsType", r -> new Reply("获取成功", postTypes.deepCopy()));
        route("posts/posts/JobData", r -> new Reply("获取成功", jobData()));
        route("posts/posts/PostsList", r -> new Reply("获取成功", postsOfType(r.get("posts_type"))));
        route("region/region/alldistrict", r -> new Reply("获取成功", regions.deepCopy()));
        route("article/article/postDetail", r -> {
            JsonObject a = articles.get(r.get("id"));
            if (a == null) throw new Fail("文章不存在");
            return new Reply("获取成功", article(a));
        });
        route("article/article/registProtocol", r -> new Reply("获取成功", article(protocol)));
        route("recruitment/job/indexData", this::homeData);
        // job posts
        route("recruitment/job/my", r -> {
            int me = r.me().get("id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject job : newestFirst(jobs)) if (job.get("user_id").getAsInt() == me) list.add(jobView(job, me));
            return new Reply("获取成功", list);
        });
        route("recruitment/job/JobInfo", r -> {
            JsonObject job = jobs.get(toInt(r.get("id")));
            if (job == null) throw new Fail("招聘信息不存在");
            return new Reply("获取成功", jobView(job, r.caller == null ? 0 : r.caller.get("id").getAsInt()));
        });
        route("recruitment/job/addJob", r -> saveJob(r, null));
        route("recruitment/job/updateJob", r -> saveJob(r, ownJob(r)));
        route("recruitment/job/deleteJob", r -> {
            JsonObject job = ownJob(r);
            int id = toInt(str(job, "id"));
            jobs.remove(id);
            applications.values().removeIf(a -> toInt(str(a, "recruit_id")) == id);
            return new Reply("删除成功", null);
        });
        route("recruitment/job/deleteImg", this::deleteImage);
        // applications
        route("recruitment/UserApply/Apply", this::apply);
        route("recruitment/UserApply/ApplyListByUser", this::myApplications);
        route("recruitment/UserApply/ApplyList", this::applicants);
        route("api/recruitment/userApply/delApply", r -> {
            JsonObject a = applications.get(toInt(r.get("id")));
            if (a == null || a.get("user_id").getAsInt() != r.me().get("id").getAsInt()) throw new Fail("申请记录不存在");
            applications.remove(toInt(r.get("id")));
            return new Reply("撤回成功", null);
        });
        // resumes
        route("recruitment/talents/talentsInfo", r -> {
            JsonObject cv = resumes.get(r.me().get("id").getAsInt());
            if (cv == null) throw new Fail("您还没有简历，请先创建简历");
            return new Reply("获取成功", cvView(cv));
        });
        route("recruitment/talents/addTalents", r -> {
            int me = r.me().get("id").getAsInt();
            if (resumes.containsKey(me)) throw new Fail("简历已存在，请编辑简历");
            JsonObject cv = new JsonObject();
            cv.addProperty("user_id", me);
            readResume(r, cv);
            if (str(cv, "name").isEmpty()) throw new Fail("请填写姓名");
            cv.addProperty("talents_id", String.valueOf(nextResume++));
            resumes.put(me, cv);
            return new Reply("简历创建成功", null);
        });
        route("recruitment/talents/updateTalents", r -> {
            JsonObject cv = resumes.get(r.me().get("id").getAsInt());
            if (cv == null) throw new Fail("您还没有简历，请先创建简历");
            JsonObject copy = cv.deepCopy();
            readResume(r, copy);
            if (str(copy, "name").isEmpty()) throw new Fail("请填写姓名");
            for (Map.Entry<String, JsonElement> kv : copy.entrySet()) cv.add(kv.getKey(), kv.getValue());
            return new Reply("简历修改成功", null);
        });
        route("recruitment/talents/downLoadTalents", r -> {
            r.me();
            JsonObject cv = null;
            for (JsonObject c : resumes.values()) if (str(c, "talents_id").equals(r.get("talents_id"))) cv = c;
            if (cv == null) throw new Fail("简历不存在");
            String name = store("resume_" + str(cv, "talents_id") + ".pdf", resumePdf(cv));
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://" + r.host + "/uploads/" + name);
            return new Reply("简历已生成", data);
        });
        route("recruitment/talents/downLoadTalents_new", r -> {
            r.me();
            String owner = r.form.last("user_id"); // the method's own user_id comes after the interceptor's
            JsonObject cv = resumes.get(toInt(owner));
            if (cv == null) throw new Fail("该用户还没有简历");
            return new Raw(resumePdf(cv), "application/pdf");
        });
        // messages
        route("message/Message/index", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject m : newestFirst(messages)) if (isMine(m, r)) list.add(m.deepCopy());
            return new Reply("获取成功", list);
        });
        route("message/Message/getNotReadCount", r -> {
            int n = 0;
            for (JsonObject m : messages.values()) if (isMine(m, r) && m.get("is_readed").getAsInt() == 0) n++;
            return new Reply("获取成功", new com.google.gson.JsonPrimitive(n));
        });
        route("message/Message/info", r -> {
            JsonObject m = messages.get(toInt(r.get("id")));
            if (m == null || !isMine(m, r)) throw new Fail("消息不存在");
            m.addProperty("is_readed", 1);
            return new Reply("获取成功", m.deepCopy());
        });
        route("message/Message/readAll", r -> {
            for (JsonObject m : messagesIn(r)) m.addProperty("is_readed", 1);
            return new Reply("已标记为已读", null);
        });
        route("message/Message/delAll", r -> {
            for (JsonObject m : messagesIn(r)) messages.remove(m.get("id").getAsInt());
            return new Reply("删除成功", null);
        });
        // feedback
        route("feedback/feedback/do_feedback", r -> {
            if (r.get("content").isEmpty()) throw new Fail("请输入反馈内容");
            JsonObject f = new JsonObject();
            f.addProperty("user_id", r.caller == null ? 0 : r.caller.get("id").getAsInt());
            f.addProperty("type", r.get("type"));
            f.addProperty("content", r.get("content"));
            f.addProperty("create_time", now());
            feedback.add(f);
            log("feedback stored: " + f);
            return new Reply("感谢您的反馈", null);
        });
        // VCommonApi: getUserInfoV and getRegionListV share userBase and alldistrict above
        route("recruitment/job/toJob", r -> {
            r.me();
            return new Reply("可以发布", null);
        });
    }

    // ------------------------------------------------------------------------------------------------
    // accounts

    private Reply sendCode(Req r, boolean mustExist) throws Fail {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        boolean exists = byMobile(mobile) != null;
        if (mustExist && !exists) throw new Fail("该手机号尚未注册");
        if (!mustExist && exists) throw new Fail("该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        codes.put(mobile, code);
        log("SMS code for " + mobile + ": " + code);
        return new Reply("验证码已发送", null);
    }

    /** Checks the code for the mobile and clears it when clear is true. */
    private void checkCode(String mobile, String code, boolean clear) throws Fail {
        if (mobile.isEmpty()) throw new Fail("请输入手机号");
        if (code.isEmpty()) throw new Fail("请输入验证码");
        String expected = codes.get(mobile);
        if (expected == null) throw new Fail("请先获取验证码");
        if (!expected.equals(code)) throw new Fail("验证码错误");
        if (clear) codes.remove(mobile);
    }

    private Reply register(Req r) throws Fail {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (r.get("password").isEmpty()) throw new Fail("请输入密码");
        checkCode(mobile, r.get("verification_code"), true);
        JsonObject u = newUser(nextUser++, mobile, r.get("password"));
        u.addProperty("user_nickname", "用户" + mobile.substring(7));
        users.put(u.get("id").getAsInt(), u);
        welcome(u);
        JsonObject data = new JsonObject();
        data.addProperty("user_id", str(u, "id"));
        return new Reply("注册成功", data);
    }

    private Reply passwordLogin(Req r) throws Fail {
        JsonObject u = byMobile(r.get("mobile"));
        if (r.get("mobile").isEmpty()) throw new Fail("请输入手机号");
        if (u == null) throw new Fail("该手机号尚未注册");
        if (!str(u, "password").equals(r.form.get("password"))) throw new Fail("密码错误");
        return login(u);
    }

    private Reply codeLogin(Req r) throws Fail {
        JsonObject u = byMobile(r.get("mobile"));
        if (u == null && !r.get("mobile").isEmpty()) throw new Fail("该手机号尚未注册");
        checkCode(r.get("mobile"), r.get("verification_code"), true);
        return login(u);
    }

    private Reply login(JsonObject u) {
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        u.addProperty("last_login_time", System.currentTimeMillis() / 1000);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.add("user", userView(u));
        return new Reply("登录成功", data);
    }

    private Reply resetPassword(Req r) throws Fail {
        JsonObject u = byMobile(r.get("mobile"));
        if (u == null) throw new Fail("该手机号尚未注册");
        if (r.get("password").isEmpty()) throw new Fail("请输入新密码");
        checkCode(r.get("mobile"), r.get("verification_code"), true);
        u.addProperty("password", r.get("password"));
        return new Reply("密码重置成功", null);
    }

    private Reply changeMobile(Req r) throws Fail {
        JsonObject u = r.me();
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号");
        if (byMobile(mobile) != null) throw new Fail("该手机号已注册");
        checkCode(mobile, r.get("verification_code"), true);
        u.addProperty("mobile", mobile);
        u.addProperty("user_login", mobile);
        return new Reply("手机号修改成功", null);
    }

    private static final String[] EDITABLE_INT = {"posts_id", "posts_type", "province", "city", "area"};
    private static final String[] EDITABLE_STR = {"user_nickname", "real_name"};

    private Reply editInfo(Req r) throws Fail {
        JsonObject u = r.me();
        boolean any = false;
        for (String k : EDITABLE_STR) {
            if (!r.form.has(k)) continue;
            String v = r.get(k);
            if (v.isEmpty() && (k.equals("user_nickname") || k.equals("real_name"))) {
                throw new Fail(k.equals("user_nickname") ? "昵称不能为空" : "姓名不能为空");
            }
            u.addProperty(k, v);
            any = true;
        }
        for (String k : EDITABLE_INT) {
            if (!r.form.has(k)) continue;
            u.addProperty(k, toInt(r.get(k)));
            any = true;
        }
        if (r.form.has("posts_type") && toInt(r.get("posts_type")) == 0) throw new Fail("请选择求职类型");
        if (!any) throw new Fail("没有要修改的内容");
        return new Reply("修改成功", null);
    }

    private Reply uploadAvatar(Req r) throws Fail, IOException {
        JsonObject u = r.me();
        List<Form.FilePart> parts = r.form.files("avatar");
        if (parts.isEmpty()) throw new Fail("请选择头像图片");
        String path = "/uploads/" + store(parts.get(0));
        u.addProperty("avatar", path);
        JsonObject data = new JsonObject();
        data.addProperty("avatar", path);
        return new Reply("头像上传成功", data);
    }

    private Reply verify(Req r) throws Fail, IOException {
        JsonObject u = r.me();
        int type = toInt(r.get("apply_type"));
        if (type != 1 && type != 2) throw new Fail("认证类型错误");
        String statusKey = type == 1 ? "personal_status" : "company_status";
        int status = u.get(statusKey).getAsInt();
        if (status == 1) throw new Fail("您已通过认证，无需重复申请");
        if (status == 2) throw new Fail("认证资料审核中，请耐心等待");
        String[] keys = type == 1 ? new String[]{"personal_face_of_idcard", "personal_back_of_idcard"}
                : new String[]{"face_of_idcard", "back_of_idcard", "business_license"};
        for (String k : keys) {
            List<Form.FilePart> parts = r.form.files(k);
            if (!parts.isEmpty()) u.addProperty(k, "/uploads/" + store(parts.get(0)));
        }
        for (String k : keys) if (str(u, k).isEmpty()) throw new Fail("请上传完整的认证图片");
        u.addProperty(statusKey, 2);
        if (type == 2 && u.get("user_type").getAsInt() == 0) u.addProperty("user_type", 2);
        if (type == 1 && u.get("user_type").getAsInt() == 0) u.addProperty("user_type", 1);
        addMessage(u.get("id").getAsInt(), "认证申请已提交", (type == 1 ? "您的个人认证" : "您的企业认证") + "资料已提交，请耐心等待审核。");
        return new Reply("提交成功，请等待审核", null);
    }

    private Reply referrals(Req r) throws Fail {
        int me = r.me().get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject u : users.values()) {
            if (u.get("parent_id").getAsInt() != me) continue;
            JsonObject o = new JsonObject();
            o.addProperty("avatar", str(u, "avatar"));
            o.addProperty("create_time", date(u.get("create_time").getAsLong()));
            o.addProperty("id", u.get("id").getAsInt());
            o.addProperty("real_name", str(u, "real_name"));
            o.addProperty("user_nickname", str(u, "user_nickname"));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", String.valueOf(list.size()));
        data.addProperty("limit", 20);
        data.add("list", list);
        data.addProperty("page", 1);
        return new Reply("获取成功", data);
    }

    private JsonObject newUser(int id, String mobile, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        defaults(u, "user_nickname", "", "real_name", "", "avatar", "", "sex", 0, "birthday", 0,
                "create_time", System.currentTimeMillis() / 1000, "last_login_time", 0, "last_login_ip", "127.0.0.1",
                "user_type", 0, "personal_status", 0, "company_status", 0, "posts_type", 0, "posts_id", 0,
                "province", 0, "city", 0, "area", 0, "parent_id", 0, "invite_code", inviteCode(),
                "score", 0, "coin", 0, "balance", "0.00", "user_money", "0.00", "can_introduced_num", 0,
                "share_num", 0, "statue", 1, "unconvertible_num", 0, "user_status", 1, "signature", "",
                "openid", "", "unionid", "", "user_activation_key", "", "user_email", "", "user_login", mobile,
                "user_url", "", "back_of_idcard", "", "face_of_idcard", "", "business_license", "",
                "personal_back_of_idcard", "", "personal_face_of_idcard", "", "personal_mobile", "",
                "company_mobile", "", "company_personal_name", "");
        return u;
    }

    private static String inviteCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(abc.charAt(RANDOM.nextInt(abc.length())));
        return sb.toString();
    }

    private static final String[] USER_KEYS = {"area", "avatar", "balance", "birthday", "can_introduced_num", "city",
            "coin", "create_time", "id", "invite_code", "last_login_ip", "last_login_time", "mobile", "openid",
            "parent_id", "posts_id", "posts_type", "province", "real_name", "score", "sex", "share_num", "signature",
            "statue", "unconvertible_num", "unionid", "user_activation_key", "user_email", "user_login", "user_money",
            "user_nickname", "user_status", "user_type", "user_url", "personal_status", "company_status"};

    /** The login form of a user (entity User): id is a string, birthday and create_time numbers. */
    private static JsonObject userView(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : USER_KEYS) o.add(k, u.get(k).deepCopy());
        o.addProperty("id", str(u, "id"));
        o.add("more", new JsonObject());
        return o;
    }

    /** The profile form of a user (entity DataInfo): id a number, birthday and create_time strings. */
    private static JsonObject infoView(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.addProperty("user_pass", "");
        o.add("more", new JsonObject());
        long birthday = u.get("birthday").getAsLong();
        o.addProperty("birthday", birthday == 0 ? "" : date(birthday).substring(0, 10));
        o.addProperty("create_time", date(u.get("create_time").getAsLong()));
        return o;
    }

    private JsonObject byMobile(String mobile) {
        for (JsonObject u : users.values()) if (str(u, "mobile").equals(mobile)) return u;
        return null;
    }

    // ------------------------------------------------------------------------------------------------
    // jobs

    private static final String[] JOB_STR = {"img", "company_name", "job_title", "need_num", "comprehensive_wages",
            "comprehensive_time", "hour_wages", "basic_wages", "basic_time", "to_time", "recruit_start", "recruit_end",
            "start_date", "end_date", "work_time", "address", "contact", "contact_mobile", "education", "experence",
            "company_nature", "industry_type", "company_size", "company_desc", "other_des", "work_explain",
            "traffic_explain", "type", "posts_id", "province_id", "city_id", "area_id"};
    /** Fields a publisher sends (job_title and img are derived or uploaded). */
    private static final String[] JOB_FORM = {"company_name", "need_num", "comprehensive_wages", "comprehensive_time",
            "hour_wages", "basic_wages", "basic_time", "to_time", "recruit_start", "recruit_end", "start_date",
            "end_date", "work_time", "address", "contact", "contact_mobile", "education", "experence", "company_nature",
            "industry_type", "company_size", "company_desc", "other_des", "work_explain", "traffic_explain", "type",
            "posts_id", "province_id", "city_id", "area_id"};

    private void fillJob(JsonObject job) {
        for (String k : JOB_STR) if (!job.has(k) || job.get(k).isJsonNull()) job.addProperty(k, "");
        for (String k : new String[]{"banner", "company_pic", "work_tag"}) if (!job.has(k)) job.add(k, new JsonArray());
        if (!job.has("sex")) job.addProperty("sex", 0);
        JsonObject post = post(str(job, "posts_id"));
        if (str(job, "job_title").isEmpty() && post != null) job.addProperty("job_title", str(post, "posts_name"));
    }

    /** The job as DataEmploy, with apply_status and user_apply_id for the asking user. */
    private JsonObject jobView(JsonObject job, int asker) {
        JsonObject o = job.deepCopy();
        JsonObject a = applicationOf(asker, str(job, "id"));
        o.addProperty("apply_status", a != null);
        o.addProperty("user_apply_id", a == null ? "" : str(a, "id"));
        o.addProperty("province_name", regionNames.getOrDefault(str(job, "province_id"), ""));
        o.addProperty("city_name", regionNames.getOrDefault(str(job, "city_id"), ""));
        o.addProperty("area_name", regionNames.getOrDefault(str(job, "area_id"), ""));
        StringBuilder html = new StringBuilder();
        if (!str(job, "work_explain").isEmpty()) html.append("<p>").append(escapeHtml(str(job, "work_explain"))).append("</p>");
        if (!str(job, "traffic_explain").isEmpty()) html.append("<p>").append(escapeHtml(str(job, "traffic_explain"))).append("</p>");
        if (!str(job, "other_des").isEmpty()) html.append("<p>").append(escapeHtml(str(job, "other_des"))).append("</p>");
        o.addProperty("html", html.toString());
        return o;
    }

    private JsonObject applicationOf(int userId, String recruitId) {
        for (JsonObject a : applications.values()) {
            if (a.get("user_id").getAsInt() == userId && str(a, "recruit_id").equals(recruitId)) return a;
        }
        return null;
    }

    private JsonObject ownJob(Req r) throws Fail {
        JsonObject job = jobs.get(toInt(r.get("id")));
        if (job == null) throw new Fail("招聘信息不存在");
        if (job.get("user_id").getAsInt() != r.me().get("id").getAsInt()) throw new Fail("无权操作该招聘信息");
        return job;
    }

    private Reply saveJob(Req r, JsonObject existing) throws Fail, IOException {
        JsonObject u = r.me();
        JsonObject job = existing == null ? new JsonObject() : existing.deepCopy();
        for (String k : JOB_FORM) if (r.form.has(k)) job.addProperty(k, r.get(k));
        if (r.form.has("sex")) job.addProperty("sex", toInt(r.get("sex")));
        if (r.form.has("work_tag")) job.add("work_tag", stringArray(r.get("work_tag")));
        fillJob(job);
        String type = str(job, "type");
        if (!type.equals("1") && !type.equals("2") && !type.equals("3")) throw new Fail("请选择招聘类型");
        JsonObject post = post(str(job, "posts_id"));
        if (post == null) throw new Fail("请选择招聘岗位");
        job.addProperty("job_title", str(post, "posts_name"));
        if (type.equals("1")) {
            if (u.get("personal_status").getAsInt() != 1 && u.get("company_status").getAsInt() != 1) {
                throw new Fail("发布兼职信息需要个人身份验证");
            }
        } else if (u.get("company_status").getAsInt() != 1) {
            throw new Fail("发布全职、实习信息需要营业执照验证");
        }
        if (str(job, "company_name").isEmpty()) throw new Fail("请填写公司名称");
        if (str(job, "contact_mobile").isEmpty()) throw new Fail("请填写联系电话");
        List<Form.FilePart> img = r.form.files("img");
        if (!img.isEmpty()) job.addProperty("img", "/uploads/" + store(img.get(0)));
        for (Form.FilePart p : r.form.files("banner[]")) job.getAsJsonArray("banner").add("/uploads/" + store(p));
        for (Form.FilePart p : r.form.files("company_pics[]")) job.getAsJsonArray("company_pic").add("/uploads/" + store(p));
        if (existing == null) {
            int id = nextJob++;
            job.addProperty("id", String.valueOf(id));
            job.addProperty("user_id", u.get("id").getAsInt());
            job.addProperty("create_time", now());
            jobs.put(id, job);
            return new Reply("发布成功", null);
        }
        for (Map.Entry<String, JsonElement> kv : job.entrySet()) existing.add(kv.getKey(), kv.getValue());
        return new Reply("修改成功", null);
    }

    private Reply deleteImage(Req r) throws Fail {
        JsonObject job = ownJob(r);
        String types = r.get("types");
        if (!types.equals("banner") && !types.equals("company_pic")) throw new Fail("图片类型错误");
        JsonArray list = job.getAsJsonArray(types);
        String img = r.get("img");
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAsString().equals(img)) {
                list.remove(i);
                if (img.startsWith("/uploads/")) uploadDir.resolve(img.substring("/uploads/".length())).toFile().delete();
                return new Reply("删除成功", null);
            }
        }
        throw new Fail("图片不存在");
    }

    private Reply homeData(Req r) {
        int me = r.caller == null ? 0 : r.caller.get("id").getAsInt();
        int intent = r.caller == null ? 0 : r.caller.get("posts_type").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject job : newestFirst(jobs)) {
            if (intent != 0 && !str(job, "type").equals(String.valueOf(intent))) continue;
            if (list.size() < 20) list.add(jobView(job, me));
        }
        JsonObject data = new JsonObject();
        data.add("adlist", banners.deepCopy());
        data.add("joblist", list);
        return new Reply("获取成功", data);
    }

    // ------------------------------------------------------------------------------------------------
    // applications

    private Reply apply(Req r) throws Fail {
        JsonObject u = r.me();
        int me = u.get("id").getAsInt();
        String recruitId = r.get("recruit_id");
        JsonObject job = jobs.get(toInt(recruitId));
        if (job == null) throw new Fail("招聘信息不存在");
        if (applicationOf(me, recruitId) != null) throw new Fail("您已申请过该职位，请勿重复申请");
        boolean carriesResume = false;
        for (String k : CV_STR) if (!k.equals("name") && !k.equals("phone") && r.form.has(k)) carriesResume = true;
        if (r.form.has("work_experience") || r.form.has("education_experience")) carriesResume = true;
        if (carriesResume) {
            JsonObject cv = resumes.get(me);
            if (cv == null) {
                cv = new JsonObject();
                cv.addProperty("user_id", me);
                cv.addProperty("talents_id", String.valueOf(nextResume++));
                resumes.put(me, cv);
            }
            readResume(r, cv);
        }
        JsonObject cv = resumes.get(me);
        String name = r.get("name");
        if (name.isEmpty()) name = cv != null ? str(cv, "name") : str(u, "real_name");
        String phone = r.get("phone");
        if (phone.isEmpty()) phone = cv != null ? str(cv, "phone") : str(u, "mobile");
        if (name.isEmpty()) throw new Fail("请填写姓名");
        if (phone.isEmpty()) throw new Fail("请填写手机号");
        int id = nextApply++;
        JsonObject a = new JsonObject();
        a.addProperty("id", String.valueOf(id));
        a.addProperty("user_id", me);
        a.addProperty("recruit_id", recruitId);
        a.addProperty("name", name);
        a.addProperty("phone", phone);
        a.addProperty("status", 0);
        a.addProperty("create_time", now());
        applications.put(id, a);
        addMessage(job.get("user_id").getAsInt(), "新的职位申请", name + " 申请了您发布的「" + str(job, "job_title") + "」，联系电话 " + phone + "。");
        return new Reply("申请成功", null);
    }

    private Reply myApplications(Req r) throws Fail {
        int me = r.me().get("id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject a : newestFirst(applications)) {
            if (a.get("user_id").getAsInt() != me) continue;
            JsonObject job = jobs.get(toInt(str(a, "recruit_id")));
            if (job != null) list.add(jobView(job, me));
        }
        return new Reply("获取成功", list);
    }

    private Reply applicants(Req r) throws Fail {
        int me = r.me().get("id").getAsInt();
        JsonObject job = jobs.get(toInt(r.get("recruit_id")));
        if (job == null) throw new Fail("招聘信息不存在");
        if (job.get("user_id").getAsInt() != me) throw new Fail("无权查看该职位的申请记录");
        JsonArray list = new JsonArray();
        for (JsonObject a : newestFirst(applications)) {
            if (!str(a, "recruit_id").equals(str(job, "id"))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("create_time", str(a, "create_time"));
            o.addProperty("name", str(a, "name"));
            o.addProperty("phone", str(a, "phone"));
            o.addProperty("recruit_id", toInt(str(a, "recruit_id")));
            o.addProperty("status", a.get("status").getAsInt());
            o.addProperty("user_id", a.get("user_id").getAsInt());
            o.addProperty("job_title", str(job, "job_title"));
            list.add(o);
        }
        return new Reply("获取成功", list);
    }

    // ------------------------------------------------------------------------------------------------
    // resumes

    private static final String[] CV_STR = {"avatar", "name", "sex", "age", "province_name", "city_name", "area_name",
            "address", "merry_status", "phone", "email", "position_work_status", "id_card", "position_expected_salary",
            "advantages", "evaluation", "position_desired", "position_work_area", "nation", "native_place"};
    private static final String[] WORK_KEYS = {"company_name", "depart", "end_date1", "experence", "job", "start_date1"};
    private static final String[] EDU_KEYS = {"end_jiaoyu", "major", "recode", "school", "school_content", "start_jiaoyu"};

    /** Copies the résumé fields of the request into cv (text fields and experience lists). */
    private void readResume(Req r, JsonObject cv) {
        for (String k : CV_STR) if (r.form.has(k)) cv.addProperty(k, r.get(k));
        for (String k : new String[]{"work_experience", "education_experience"}) {
            if (r.form.has(k)) cv.add(k, objectArray(r.get(k)));
        }
    }

    /** The résumé as DataCV: every key present, the place names as last sent. */
    private JsonObject cvView(JsonObject cv) {
        JsonObject o = new JsonObject();
        o.addProperty("talents_id", str(cv, "talents_id"));
        for (String k : CV_STR) o.addProperty(k, str(cv, k));
        if (o.get("sex").getAsString().isEmpty()) o.addProperty("sex", "0");
        o.add("work_experience", experience(cv, "work_experience", WORK_KEYS));
        o.add("education_experience", experience(cv, "education_experience", EDU_KEYS));
        return o;
    }

    private static JsonArray experience(JsonObject cv, String key, String[] keys) {
        JsonArray out = new JsonArray();
        if (!cv.has(key) || !cv.get(key).isJsonArray()) return out;
        for (JsonElement e : cv.getAsJsonArray(key)) {
            if (!e.isJsonObject()) continue;
            JsonObject o = new JsonObject();
            for (String k : keys) o.addProperty(k, str(e.getAsJsonObject(), k));
            out.add(o);
        }
        return out;
    }

    private byte[] resumePdf(JsonObject cv) {
        JsonObject v = cvView(cv);
        List<String> lines = new ArrayList<>();
        lines.add("Resume / \u7b80\u5386  (talents_id " + str(v, "talents_id") + ")");
        lines.add("");
        String[][] rows = {{"Name", "name"}, {"Age", "age"}, {"Phone", "phone"}, {"Email", "email"},
                {"Province", "province_name"}, {"City", "city_name"}, {"District", "area_name"}, {"Address", "address"},
                {"Nation", "nation"}, {"Native place", "native_place"}, {"ID card", "id_card"},
                {"Desired position", "position_desired"}, {"Work area", "position_work_area"},
                {"Expected salary", "position_expected_salary"}, {"Strengths", "advantages"}, {"Self evaluation", "evaluation"}};
        for (String[] row : rows) lines.add(row[0] + ": " + str(v, row[1]));
        lines.add("");
        lines.add("Work experience:");
        for (JsonElement e : v.getAsJsonArray("work_experience")) {
            JsonObject w = e.getAsJsonObject();
            lines.add("  " + str(w, "start_date1") + " - " + str(w, "end_date1") + "  " + str(w, "company_name") + "  "
                    + str(w, "depart") + "  " + str(w, "job"));
            if (!str(w, "experence").isEmpty()) lines.add("    " + str(w, "experence"));
        }
        lines.add("");
        lines.add("Education:");
        for (JsonElement e : v.getAsJsonArray("education_experience")) {
            JsonObject d = e.getAsJsonObject();
            lines.add("  " + str(d, "start_jiaoyu") + " - " + str(d, "end_jiaoyu") + "  " + str(d, "school") + "  "
                    + str(d, "major") + "  " + str(d, "recode"));
            if (!str(d, "school_content").isEmpty()) lines.add("    " + str(d, "school_content"));
        }
        return Pdf.page(lines);
    }

    // ------------------------------------------------------------------------------------------------
    // messages

    private void welcome(JsonObject u) {
        for (JsonElement e : messageTemplates) {
            JsonObject t = e.getAsJsonObject();
            addMessage(u.get("id").getAsInt(), str(t, "title"), str(t, "message"));
        }
    }

    private void addMessage(int userId, String title, String text) {
        int id = nextMessage++;
        JsonObject m = new JsonObject();
        m.addProperty("create_time", now());
        m.addProperty("id", id);
        m.addProperty("is_delete", 0);
        m.addProperty("is_readed", 0);
        m.addProperty("message", text);
        m.addProperty("message_id", id);
        m.addProperty("short_message", text.length() > 30 ? text.substring(0, 30) + "…" : text);
        m.addProperty("title", title);
        m.addProperty("user_id", userId);
        messages.put(id, m);
    }

    private static boolean isMine(JsonObject m, Req r) throws Fail {
        return m.get("user_id").getAsInt() == r.me().get("id").getAsInt();
    }

    /** The caller's messages named in the ids field ("1,2,3", "[1,2]" or one id). */
    private List<JsonObject> messagesIn(Req r) throws Fail {
        r.me();
        List<JsonObject> out = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(r.get("ids"));
        while (m.find()) {
            JsonObject msg = messages.get(Integer.parseInt(m.group()));
            if (msg != null && isMine(msg, r)) out.add(msg);
        }
        if (out.isEmpty()) throw new Fail("请选择消息");
        return out;
    }

    // ------------------------------------------------------------------------------------------------
    // catalogues

    private JsonObject region(JsonObject src, String parent, int level) {
        JsonObject o = new JsonObject();
        String id = str(src, "id");
        regionNames.put(id, str(src, "name"));
        o.addProperty("agency_id", 0);
        o.addProperty("is_hot", src.has("hot") ? str(src, "hot") : "0");
        o.addProperty("is_tui", "0");
        o.addProperty("parent_id", parent);
        o.addProperty("region_id", id);
        o.addProperty("region_name", str(src, "name"));
        o.addProperty("region_type", level);
        o.addProperty("sort_order", "0");
        o.addProperty("zimu", str(src, "zimu"));
        for (String k : new String[]{"son", "grand"}) {
            if (!src.has(k)) continue;
            JsonArray children = new JsonArray();
            for (JsonElement c : src.getAsJsonArray(k)) children.add(region(c.getAsJsonObject(), id, level + 1));
            o.add(k, children);
        }
        return o;
    }

    private static JsonObject banner(JsonObject b) {
        JsonObject position = new JsonObject();
        defaults(position, "ad_height", "300", "ad_width", "750", "is_delete", 0, "position_desc", "首页轮播",
                "position_id", 1, "position_name", "首页轮播", "position_style", "");
        b.add("adposition", position);
        defaults(b, "ad_desc", "", "ad_link", "", "click_count", 0, "enabled", 1, "end_time", 0, "img_height", "300",
                "img_width", "750", "is_delete", 0, "link_email", "", "link_man", "", "link_phone", "", "position_id", 1,
                "start_time", 0, "article_id", "", "thumbnail", "");
        return b;
    }

    private static JsonObject article(JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("post_title", str(a, "post_title"));
        o.addProperty("post_content", str(a, "post_content"));
        return o;
    }

    private JsonObject post(String postsId) {
        for (JsonElement e : posts) if (str(e.getAsJsonObject(), "posts_id").equals(postsId)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray postsOfType(String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : posts) if (str(e.getAsJsonObject(), "posts_type").equals(type)) out.add(e.deepCopy());
        return out;
    }

    private JsonArray jobData() {
        JsonArray out = new JsonArray();
        for (JsonElement e : postTypes) {
            JsonObject t = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("posts_list", postsOfType(str(t, "posts_type")));
            o.addProperty("posts_type", str(t, "posts_type"));
            o.addProperty("type_name", str(t, "type_name"));
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------------------------------------
    // helpers

    private static JsonObject loadData() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream(DATA);
        if (in == null) throw new IOException(DATA + " not found on the class path");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Saves an uploaded file; returns its name under /uploads/. */
    private String store(Form.FilePart part) throws IOException {
        String ext = "";
        int dot = part.fileName.lastIndexOf('.');
        if (dot >= 0 && part.fileName.length() - dot <= 6) ext = part.fileName.substring(dot).toLowerCase(Locale.ROOT);
        if (!ext.matches("\\.[a-z0-9]+")) ext = ".jpg";
        return store(part.name.replaceAll("[^A-Za-z0-9_]", "") + ext, part.bytes);
    }

    private String store(String baseName, byte[] bytes) throws IOException {
        String name = (nextFile++) + "_" + baseName;
        Files.write(uploadDir.resolve(name), bytes);
        return name;
    }

    private static List<JsonObject> newestFirst(Map<Integer, JsonObject> map) {
        List<JsonObject> list = new ArrayList<>(map.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /** Adds each key/value pair that o does not have yet. */
    private static void defaults(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            if (o.has(k) && !o.get(k).isJsonNull()) continue;
            Object v = kv[i + 1];
            if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, String.valueOf(v));
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonArray stringArray(String text) {
        JsonArray out = new JsonArray();
        for (JsonElement x : objectArray(text).getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString());
        return out;
    }

    private static JsonElement objectArray(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonArray()) return e;
        } catch (RuntimeException ignored) {
            // not JSON
        }
        return new JsonArray();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
    }

    private static String date(long epochSeconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(epochSeconds * 1000));
    }
}
