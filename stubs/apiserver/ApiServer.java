// Stand-in for the app's backend (http://m.sample-host.example/api/v1/), a server that can't be had: a small working replacement on 127.0.0.1; it pushes through the JPush stand-in.
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's backend, kept in memory (uploaded files on disk under a temp dir), on 127.0.0.1 port
 * 80 (System property {@code apiserver.port} to change it). The JVM finds it through
 * {@code -Djdk.net.hosts.file=stubs/hosts}. Replies are JSON over HTTP 200 with {@code status}
 * and, on failure, {@code message}; only applies_source answers HTTP 403/404 (the app reads the
 * HTTP code there).
 *
 * <p>Reward {@code status} (the numbers the app's readers use: TreasureMapFragment.isShowPager,
 * MessageListAdapter.calcItemStatus, MessageAbandonActivity.initLayout, MyRewardSelectActivity):
 * <pre>
 *  0  created for Alipay, not paid: listed nowhere but to its owner's rewards/{id}
 *  1  paid and open, nobody waiting for the owner's decision   ("没有人申请过")
 *  2  paid and open, at least one applicant waiting            ("正在选择申请人")
 *  3  the owner passed an applicant, who got the money; the two chat
 *  4  deadline passed with applicants waiting: price split among them ("红包被平分")
 *  5  deadline passed with nobody waiting: price back to the owner    ("红包退回")
 *  7  only as an applicant sees it: not passed (skipped, reported, or another was passed)
 * </pre>
 * Apply {@code status}: 2 waiting, 3 passed, 4 got a share of a split, 7 not passed. An
 * applicant sees the reward's status as 2 while waiting, else as the apply's status.
 * {@code apply[operate]} (MyRewardSelectActivity): 2 skip, 3 pass, 4 report.
 * Reconciliation {@code reconciliation_type} (MyRewardsActivity.to_type): 1 paid in by Alipay,
 * 2 reward sent, 3 reward received, 4 refund, 5 withdrawal, 8 added by an administrator;
 * {@code expense} 1 = money out, 0 = money in. Money is in yuan (kept in fen).
 * Reply {@code status}: 200 ok, 12 token missing or unknown, 400 bad or missing parameter,
 * 403 not allowed, 404 not found, 409 not in a state for this, 422 wrong code, password or
 * balance.
 */
public final class ApiServer implements HttpHandler {
    static final String HOST = "http://m.sample-host.example/";
    static final String WEB_HOST = "http://m.app.example/";
    /** Reward lifetime: 2 hours from payment ("2小时候红包失效", Constants.Reward_Expire_Time). */
    static final long REWARD_SECONDS = 2 * 60 * 60;
    /** Within this distance of a reward one may apply; within the larger one it is listed. */
    static final int AVAILABLE_RADIUS = 1000, UNAVAILABLE_RADIUS = 5000;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static ExecutorService pool;
    private static File dir;

    // ---- state ----
    static final class User {
        int id;
        String phone = "", nickname = "", avatar = "", signature = "", birthday = "", job = "";
        int age, sex, income;
        long balance; // fen
        String payPassword, emUser, emPass;
        String registrationId = ""; // push: trace_info[registration_id] of the user's last login
        long lastSignIn;
        final List<Object[]> tags = new ArrayList<Object[]>(); // {Integer id, String content}
        final List<String> photos = new ArrayList<String>();
    }

    static final class Reward {
        int id, status;
        User owner;
        long price, payAt, deadline, createdAt;
        String manifesto, location, orderNo;
        double lat, lng;
        int availableRadius = AVAILABLE_RADIUS, unavailableRadius = UNAVAILABLE_RADIUS;
        final List<Apply> applies = new ArrayList<Apply>();
        Apply accepted;

        Apply applyOf(User u) {
            for (Apply a : applies) if (a.user == u) return a;
            return null;
        }
    }

    static final class Apply {
        int id, mediaType, status = 2;
        Reward reward;
        User user;
        long createdAt, price;
        File image, video;
        boolean read, reported;
        final Set<Integer> fetchedBy = new HashSet<Integer>();
    }

    private static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private static final Map<String, User> tokens = new HashMap<String, User>();
    private static final Map<String, User> connections = new HashMap<String, User>();
    private static final Map<String, String> wechatStates = new HashMap<String, String>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, String> lastSms = new HashMap<String, String>();
    private static final Map<Integer, Reward> rewards = new LinkedHashMap<Integer, Reward>();
    private static final List<Object[]> reconciliations = new ArrayList<Object[]>(); // {id, User, type, expense, fen, at}
    private static final Map<String, Integer> seqs = new HashMap<String, Integer>();
    private static long clockOffset;
    private static Integer versionCode;
    private static String versionName, versionDescription;
    private static boolean forceUpdate;
    private static File apk;
    private static long versionPublished = System.currentTimeMillis() / 1000;

    private ApiServer() {
    }

    // ---- start / stop and the static API for tests ----

    /** Starts the server once; later calls return the running one. */
    public static synchronized HttpServer start() throws IOException {
        if (server != null) return server;
        int port = Integer.getInteger("apiserver.port", 80);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port);
        HttpServer s;
        try {
            s = HttpServer.create(address, 50);
        } catch (IOException busy) {
            // An instance from another class loader (another Robolectric sandbox) holds the port.
            askOtherToStop(port);
            s = HttpServer.create(address, 50);
        }
        if (dir == null) {
            dir = Files.createTempDirectory("apiserver").toFile();
            Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                public void run() {
                    reset();
                    for (String sub : new String[]{"uploads", "applies", ""}) new File(dir, sub).delete();
                }
            }));
        }
        pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "apiserver");
                t.setDaemon(true);
                return t;
            }
        });
        s.createContext("/", new ApiServer());
        s.setExecutor(pool);
        // started from a daemon thread, the server's dispatcher thread is a daemon too, so a
        // forgotten stop() does not keep the JVM alive
        final HttpServer starting = s;
        Thread starter = new Thread(new Runnable() {
            public void run() {
                starting.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        return s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        pool.shutdownNow();
        server = null;
    }

    /** Forgets every user, reward, apply, code, setting and uploaded file. */
    public static void reset() {
        synchronized (LOCK) {
            users.clear();
            tokens.clear();
            connections.clear();
            wechatStates.clear();
            smsCodes.clear();
            lastSms.clear();
            rewards.clear();
            reconciliations.clear();
            seqs.clear();
            clockOffset = 0;
            versionCode = null;
            versionName = versionDescription = null;
            forceUpdate = false;
            apk = null;
            if (dir != null) {
                for (String sub : new String[]{"uploads", "applies"}) {
                    File[] files = new File(dir, sub).listFiles();
                    if (files != null) for (File f : files) f.delete();
                }
            }
        }
    }

    /** The last code "sent" to the phone (also printed to the log), or null. */
    public static String lastSmsCode(String phone) {
        synchronized (LOCK) {
            return lastSms.get(phone);
        }
    }

    /**
     * Administrator top-up of a user's wallet in yuan (reconciliation type 8). The API has no
     * top-up endpoint (money comes in through Alipay or rewards), so tests fund wallets here.
     */
    public static void deposit(String phone, long yuan) {
        synchronized (LOCK) {
            User u = byPhone(phone);
            if (u == null) throw new IllegalArgumentException("no user with phone " + phone);
            u.balance += yuan * 100;
            record(u, 8, 0, yuan * 100);
        }
    }

    /**
     * Alipay's notice that an order was paid (Alipay itself is outside; its stand-in answers
     * unpaid, so only a test calls this). Marks the reward paid and opens it. Returns false for
     * an unknown or already paid order.
     */
    public static boolean alipayPaid(String outTradeNo) {
        synchronized (LOCK) {
            for (Reward r : rewards.values()) {
                if (outTradeNo.equals(r.orderNo) && r.status == 0) {
                    record(r.owner, 1, 0, r.price);
                    record(r.owner, 2, 1, r.price);
                    open(r);
                    return true;
                }
            }
            return false;
        }
    }

    /** Moves the server's clock forward (reward deadlines are 2 hours). */
    public static void advanceClock(long seconds) {
        synchronized (LOCK) {
            clockOffset += seconds;
        }
    }

    /**
     * The newest app version app_versions reports, and the file its download url serves. Unset,
     * the System properties apiserver.version_code, .version_name, .version_description,
     * .force_update and .apk are read; without them the version is the app's own (1115), so no
     * update is offered.
     */
    public static void setAppVersion(int code, String name, String description, boolean force, File apkFile) {
        synchronized (LOCK) {
            versionCode = code;
            versionName = name;
            versionDescription = description;
            forceUpdate = force;
            apk = apkFile;
            versionPublished = now();
        }
    }

    // ---- HTTP ----

    private static final class Raw {
        final int code;
        final String type;
        final byte[] data;

        Raw(int code, String type, byte[] data) {
            this.code = code;
            this.type = type;
            this.data = data;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Raw reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/_apiserver/stop") && ex.getRemoteAddress().getAddress().isLoopbackAddress()) {
                send(ex, new Raw(200, "text/plain", "stopping".getBytes(UTF8)));
                new Thread(new Runnable() {
                    public void run() {
                        stop();
                    }
                }).start();
                return;
            }
            Form form = Form.parse(ex);
            synchronized (LOCK) {
                settle();
                Object r = path.startsWith("/api/v1/")
                        ? api(ex.getRequestMethod(), path.substring(8), form, ex.getRequestHeaders().getFirst("user-access-token"))
                        : web(ex.getRequestMethod(), path);
                reply = r instanceof Raw ? (Raw) r : new Raw(200, "application/json; charset=utf-8", JSON.toJSONString(r).getBytes(UTF8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, error(500, "服务器错误: " + e));
        }
        send(ex, reply);
    }

    private static void send(HttpExchange ex, Raw reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.data);
        out.close();
    }

    private static void askOtherToStop(int port) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/_apiserver/stop").openConnection();
            c.getResponseCode();
            c.disconnect();
            Thread.sleep(300);
        } catch (Exception ignored) {
            // nothing of ours there: the create call that follows reports the port as taken
        }
    }

    private static Raw json(int code, JSONObject o) {
        return new Raw(code, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(UTF8));
    }

    private static final Pattern REWARD = Pattern.compile("rewards/(\\d{1,9})\\.json");
    private static final Pattern APPLIES = Pattern.compile("rewards/(\\d{1,9})/applies\\.json");
    private static final Pattern APPLY = Pattern.compile("rewards/(\\d{1,9})/applies/(\\d{1,9})\\.json");
    private static final Pattern USER = Pattern.compile("users/(\\d{1,9})\\.json");
    private static final Pattern TAG_PARAM = Pattern.compile("user_info\\[tags_attributes\\]\\[(\\d{1,6})\\]\\[(\\w+)\\]");

    private static Object api(String method, String path, Form f, String token) throws IOException {
        User me = token == null ? null : tokens.get(token);
        String call = method + " " + path;
        if (call.equals("PUT sessions/sms_captcha.json")) return smsCaptcha(f);
        if (call.equals("POST sessions/sign_in.json")) return signIn(f, me);
        if (call.equals("GET connections/new.json")) return connectionsNew(f);
        if (call.equals("POST connections.json")) return connectionsCreate(f, me);
        if (call.equals("GET app_versions.json")) return appVersions();
        if (call.equals("GET rewards.json")) return rewardsIndex(f, me);
        Matcher m;
        if ((m = APPLY.matcher(path)).matches() && method.equals("PATCH")) return appliesSource(m, me);
        if (me == null) return error(12, "登录已失效，请重新登录");
        if (call.equals("DELETE sessions/sign_out.json")) {
            tokens.remove(token);
            return ok();
        }
        if (call.equals("GET rewards/my.json")) return rewardsMy(me);
        if (call.equals("POST rewards.json")) return rewardsCreate(f, me);
        if (call.equals("GET reconciliations.json")) return moneyDetail(f, me);
        if (call.equals("POST withdraws.json")) return withdraw(f, me);
        if (call.equals("POST shares.json")) return share(f, me);
        if ((m = USER.matcher(path)).matches()) {
            User u = users.get(Integer.valueOf(m.group(1)));
            if (u == null) return error(404, "用户不存在");
            if (method.equals("GET")) return ok().fluentPut("user", userJson(u, u == me ? token : null, false));
            if (method.equals("PUT")) return u == me ? userUpdate(f, me, token) : error(403, "只能修改自己的资料");
        }
        if ((m = REWARD.matcher(path)).matches() && method.equals("GET")) {
            Reward r = visibleReward(m.group(1), me);
            return r == null ? error(404, "红包不存在") : ok().fluentPut("reward", rewardJson(r, me, null));
        }
        if ((m = APPLIES.matcher(path)).matches()) {
            if (method.equals("POST")) return applyCreate(m.group(1), f, me);
            if (method.equals("GET")) return appliesIndex(m.group(1), me);
        }
        if ((m = APPLY.matcher(path)).matches() && method.equals("PUT")) return appliesUpdate(m, f, me);
        return error(404, "没有这个接口: " + call);
    }

    /** Files: avatars under /uploads, the app's package under /downloads, a reward's share page, the agreement and FAQ pages. */
    private static Object web(String method, String path) throws IOException {
        if (method.equals("GET") && path.startsWith("/uploads/")) {
            File file = new File(new File(dir, "uploads"), new File(path.substring(9)).getName());
            if (file.isFile()) return new Raw(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        }
        File pkg = appVersionFile();
        if (method.equals("GET") && pkg != null && path.equals("/downloads/" + pkg.getName()) && pkg.isFile()) {
            return new Raw(200, "application/vnd.android.package-archive", Files.readAllBytes(pkg.toPath()));
        }
        Matcher m = Pattern.compile("/mobile/rewards/(\\d{1,9})").matcher(path);
        if (method.equals("GET") && m.matches()) {
            Reward r = rewards.get(Integer.valueOf(m.group(1)));
            if (r != null && r.status != 0) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(shareTitle(r))
                        + "</title></head><body><h1>" + esc(shareTitle(r)) + "</h1><p>" + esc(r.manifesto)
                        + "</p><p>" + esc(r.location) + "</p></body></html>";
                return new Raw(200, "text/html; charset=utf-8", html.getBytes(UTF8));
            }
        }
        if (method.equals("GET") && (path.equals("/mobile/statics/user") || path.equals("/mobile/statics/faq"))) {
            String title = path.endsWith("user") ? "用户协议" : "常见问题";
            String text = path.endsWith("user") ? "使用本应用即表示您同意本用户协议。"
                    : "红包支付后" + REWARD_SECONDS / 3600 + "小时内有效，离红包" + AVAILABLE_RADIUS + "米以内可以申请。";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(UTF8));
        }
        return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
    }

    // ---- sessions, users, joint login ----

    private static JSONObject smsCaptcha(Form f) {
        String phone = trim(f.get("phone"));
        if (phone.isEmpty()) return error(400, "请填写手机号");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        // Unlike the real backend, which has to get the captcha to the phone by SMS before anyone
        // can sign in with it, this stub only stores the code and prints it to standard output, so
        // tests read it through lastSmsCode.
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    /** With the token of a user who has no phone (bind mode), binds the phone to that user. */
    private static JSONObject signIn(Form f, User me) {
        String phone = trim(f.get("phone"));
        String captcha = trim(f.get("captcha"));
        if (phone.isEmpty() || captcha.isEmpty()) return error(400, "请填写手机号和验证码");
        if (!captcha.equals(smsCodes.get(phone))) return error(422, "验证码错误");
        smsCodes.remove(phone);
        User u = byPhone(phone);
        if (me != null && me.phone.isEmpty()) {
            if (u != null) return error(409, "该手机号已绑定其他账号");
            me.phone = phone;
            return signedIn(me, false, f);
        }
        boolean isNew = u == null;
        if (isNew) {
            u = newUser();
            u.phone = phone;
        }
        return signedIn(u, isNew, f);
    }

    private static JSONObject connectionsNew(Form f) {
        String site = trim(f.get("site"));
        if (!site.equals("weixin")) return error(400, "不支持的登录方式: " + site);
        String state = hex(8);
        wechatStates.put(state, site);
        JSONObject c = new JSONObject(true);
        c.put("appid", wechatAppId());
        c.put("scope", "snsapi_userinfo");
        c.put("state", state);
        return ok().fluentPut("connection", c);
    }

    /** With a user's token, links the identity to that user. */
    private static JSONObject connectionsCreate(Form f, User me) {
        String site = trim(f.get("site"));
        String code = trim(f.get(site.equals("weibo") ? "access_token" : "code"));
        if (!site.equals(wechatStates.get(trim(f.get("state"))))) return error(422, "授权状态无效，请重新授权");
        if (code.isEmpty()) return error(400, "缺少授权码");
        wechatStates.remove(trim(f.get("state")));
        // Under WeChat's OAuth rules an authorization code is single-use and is exchanged with
        // WeChat for the user's openid, which is the lasting identity; this stub never contacts
        // WeChat and keys the identity on the code itself, so a later sign-in with a fresh code
        // makes a new user unless it is sent with that user's token.
        User u = connections.get(site + ":" + code);
        if (me != null && u != null && u != me) return error(409, "该微信已绑定其他账号");
        boolean isNew = u == null && me == null;
        if (u == null) {
            u = me != null ? me : newUser();
            connections.put(site + ":" + code, u);
        }
        return signedIn(u, isNew, f);
    }

    private static JSONObject signedIn(User u, boolean isNew, Form f) {
        String token = hex(16);
        u.registrationId = trim(f.get("trace_info[registration_id]"));
        tokens.put(token, u);
        JSONObject reply = ok().fluentPut("user", userJson(u, token, isNew));
        u.lastSignIn = now();
        return reply;
    }

    private static User newUser() {
        User u = new User();
        u.id = next("user");
        u.emUser = "tm" + u.id + "_" + hex(3);
        u.emPass = hex(8);
        users.put(u.id, u);
        return u;
    }

    private static JSONObject userUpdate(Form f, User me, String token) throws IOException {
        String pw = f.get("user[payment_password]");
        String pw2 = f.get("user[payment_password_confirmation]");
        if (pw != null || pw2 != null) {
            if (pw == null || !pw.equals(pw2)) return error(422, "两次输入的支付密码不一致");
            if (!pw.matches("\\d{6}")) return error(400, "支付密码必须是6位数字");
        }
        String birthday = f.get("user_info[birthday]");
        int[] ymd = null;
        if (birthday != null && !birthday.trim().isEmpty()) {
            ymd = date(birthday.trim());
            if (ymd == null) return error(400, "生日格式不正确");
        }
        String sex = f.get("user_info[sex]"), income = f.get("user_info[income]"), age = f.get("user_info[age]");
        if (sex != null && !sex.matches("[12]")) return error(400, "性别不正确");
        if (income != null && !income.matches("[1-5]")) return error(400, "收入不正确");
        if (age != null && !age.matches("\\d{1,3}")) return error(400, "年龄不正确");
        String nickname = f.get("user_info[nickname]");
        if (nickname != null && nickname.trim().length() > 20) return error(400, "昵称太长");
        // tags: user_info[tags_attributes][n][key], one tag per index n, in index order (as Rails reads it)
        Map<Integer, Map<String, String>> tagIndex = new TreeMap<Integer, Map<String, String>>();
        for (String[] p : f.pairs) {
            Matcher tm = TAG_PARAM.matcher(p[0]);
            if (!tm.matches()) continue;
            Integer n = Integer.valueOf(tm.group(1));
            if (!tagIndex.containsKey(n)) tagIndex.put(n, new HashMap<String, String>());
            tagIndex.get(n).put(tm.group(2), p[1]);
        }
        List<Map<String, String>> tagChanges = new ArrayList<Map<String, String>>(tagIndex.values());
        for (Map<String, String> t : tagChanges) {
            if (t.containsKey("id") && tag(me, t.get("id")) == null) return error(404, "标签不存在");
            if (!t.containsKey("id") && trim(t.get("content")).isEmpty()) return error(400, "标签内容不能为空");
        }

        if (pw != null) me.payPassword = pw;
        if (nickname != null) me.nickname = nickname.trim();
        if (f.get("user_info[signature]") != null) me.signature = f.get("user_info[signature]");
        if (f.get("user_info[job]") != null) me.job = f.get("user_info[job]");
        if (sex != null) me.sex = Integer.parseInt(sex);
        if (income != null) me.income = Integer.parseInt(income);
        if (age != null) me.age = Integer.parseInt(age);
        if (ymd != null) {
            me.birthday = birthday.trim();
            Calendar today = Calendar.getInstance();
            today.setTimeInMillis(now() * 1000);
            int m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
            me.age = today.get(Calendar.YEAR) - ymd[0] - (m < ymd[1] || (m == ymd[1] && d < ymd[2]) ? 1 : 0);
        }
        Form.Upload avatar = f.files.get("user_info[avatar]");
        if (avatar != null && avatar.data.length > 0) {
            File up = new File(dir, "uploads");
            up.mkdirs();
            String name = "avatar_" + me.id + "_" + hex(4) + extension(avatar.filename, ".jpg");
            Files.write(new File(up, name).toPath(), avatar.data);
            me.avatar = HOST + "uploads/" + name;
            me.photos.add(me.avatar);
        }
        for (Map<String, String> t : tagChanges) {
            Object[] tag = t.containsKey("id") ? tag(me, t.get("id")) : null;
            if (tag != null && ("1".equals(t.get("_destroy")) || "true".equals(t.get("_destroy")))) me.tags.remove(tag);
            else if (tag != null && !trim(t.get("content")).isEmpty()) tag[1] = t.get("content").trim();
            else if (tag == null) me.tags.add(new Object[]{next("tag"), t.get("content").trim()});
        }
        return ok().fluentPut("user", userJson(me, token, false));
    }

    // ---- rewards ----

    private static JSONObject rewardsIndex(Form f, User me) {
        Double lat = number(f.get("reward[latitude]")), lng = number(f.get("reward[longitude]"));
        if (lat == null || lng == null) return error(400, "缺少位置");
        final Map<Reward, Double> near = new HashMap<Reward, Double>();
        for (Reward r : rewards.values()) {
            if (r.payAt == 0 || now() >= r.deadline) continue;
            double d = distance(lat, lng, r.lat, r.lng);
            if (d <= r.unavailableRadius) near.put(r, d);
        }
        List<Reward> list = new ArrayList<Reward>(near.keySet());
        Collections.sort(list, new Comparator<Reward>() {
            public int compare(Reward a, Reward b) { // available ones first (as the pager shows them), then nearest
                boolean aa = available(a, near.get(a)), bb = available(b, near.get(b));
                return aa != bb ? (aa ? -1 : 1) : Double.compare(near.get(a), near.get(b));
            }
        });
        JSONArray array = new JSONArray();
        for (Reward r : list) array.add(rewardJson(r, me, new double[]{lat, lng}));
        return ok().fluentPut("rewards", array);
    }

    private static JSONObject rewardsMy(final User me) {
        List<Reward> list = new ArrayList<Reward>();
        for (Reward r : rewards.values()) {
            if ((r.owner == me && r.status != 0) || r.applyOf(me) != null) list.add(r);
        }
        Collections.sort(list, new Comparator<Reward>() {
            public int compare(Reward a, Reward b) { // latest first: payment, or the caller's apply
                return Long.compare(since(b, me), since(a, me));
            }
        });
        JSONArray array = new JSONArray();
        for (Reward r : list) array.add(rewardJson(r, me, null));
        return ok().fluentPut("rewards", array);
    }

    private static long since(Reward r, User me) {
        Apply a = r.applyOf(me);
        return a != null ? a.createdAt : r.payAt;
    }

    private static JSONObject rewardsCreate(Form f, User me) {
        Double lat = number(f.get("reward[latitude]")), lng = number(f.get("reward[longitude]"));
        Double price = number(f.get("reward[price]"));
        String manifesto = trim(f.get("reward[manifesto]"));
        String channel = trim(f.get("payment_channel"));
        if (lat == null || lng == null) return error(400, "缺少红包位置");
        if (price == null || price <= 0 || price != Math.floor(price)) return error(400, "红包金额必须是大于0的整数");
        if (manifesto.isEmpty()) return error(400, "请填写红包宣言");
        if (!channel.equals("2") && !channel.equals("6")) return error(400, "请选择支付方式");
        long fen = price.longValue() * 100;
        if (channel.equals("2")) {
            JSONObject refused = checkPayment(me, f.get("payment_password"), fen);
            if (refused != null) return refused;
        }
        Reward r = new Reward();
        r.id = next("reward");
        r.owner = me;
        r.price = fen;
        r.manifesto = manifesto;
        r.location = trim(f.get("reward[location]"));
        r.lat = lat;
        r.lng = lng;
        r.createdAt = now();
        rewards.put(r.id, r);
        if (channel.equals("2")) {
            me.balance -= fen;
            record(me, 2, 1, fen);
            open(r);
            return ok().fluentPut("reward", rewardJson(r, me, null)).fluentPut("balance", yuan(me.balance));
        }
        r.orderNo = "TM" + r.createdAt + r.id;
        JSONObject payment = new JSONObject(true);
        payment.put("id", r.orderNo);
        payment.put("gateway", "alipay");
        payment.put("method", "mobile.securitypay.pay");
        // Alipay's mobile.securitypay.pay order string also has to carry the merchant's partner id
        // and a signature; this stub leaves both out, so the string cannot start a real payment,
        // and a test marks the order paid through alipayPaid instead.
        payment.put("order_string", "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\""
                + "&out_trade_no=\"" + r.orderNo + "\"&subject=\"红包\"&body=\"" + manifesto.replace("\"", "")
                + "\"&total_fee=\"" + yuan(fen) + "\"");
        return ok().fluentPut("reward", rewardJson(r, me, null)).fluentPut("payment", payment);
    }

    /** Null when the wallet may pay fen with that password, else the refusal. */
    private static JSONObject checkPayment(User me, String password, long fen) {
        if (me.payPassword == null) return error(422, "请先设置支付密码");
        if (!me.payPassword.equals(password)) return error(422, "支付密码错误");
        if (me.balance < fen) return error(422, "余额不足");
        return null;
    }

    private static void open(Reward r) {
        r.payAt = now();
        r.deadline = r.payAt + REWARD_SECONDS;
        r.status = 1;
    }

    /** Rewards whose time is up: split among the waiting applicants, or back to the owner. */
    private static void settle() {
        for (Reward r : rewards.values()) {
            if ((r.status != 1 && r.status != 2) || now() < r.deadline) continue;
            List<Apply> waiting = new ArrayList<Apply>();
            for (Apply a : r.applies) if (a.status == 2) waiting.add(a);
            if (waiting.isEmpty()) {
                r.status = 5;
                r.owner.balance += r.price;
                record(r.owner, 4, 0, r.price, r.deadline);
                continue;
            }
            r.status = 4;
            long share = r.price / waiting.size(), rest = r.price % waiting.size();
            for (Apply a : waiting) {
                a.status = 4;
                a.price = share + (rest-- > 0 ? 1 : 0); // the odd fen go to the earliest applicants
                a.user.balance += a.price;
                record(a.user, 3, 0, a.price, r.deadline);
            }
        }
    }

    // ---- applies ----

    private static JSONObject applyCreate(String rewardId, Form f, User me) throws IOException {
        Reward r = visibleReward(rewardId, me);
        if (r == null) return error(404, "红包不存在");
        if (r.owner == me) return error(403, "不能申请自己的红包");
        if (r.status != 1 && r.status != 2) return error(409, "红包已经结束");
        if (r.applyOf(me) != null) return error(409, "您已经申请过这个红包");
        String type = trim(f.get("apply[media_type]"));
        Form.Upload image = f.files.get("apply[image]"), video = f.files.get("apply[video]");
        if (!type.equals("1") && !type.equals("2")) return error(400, "申请类型不正确");
        if (image == null || image.data.length == 0) return error(400, "缺少图片");
        if (type.equals("2") && (video == null || video.data.length == 0)) return error(400, "缺少视频");
        Double lat = number(f.get("apply[latitude]")), lng = number(f.get("apply[longitude]"));
        if (lat == null || lng == null || distance(lat, lng, r.lat, r.lng) > r.availableRadius) {
            return error(422, "不在红包可申请范围");
        }
        Apply a = new Apply();
        a.id = next("apply");
        a.reward = r;
        a.user = me;
        a.mediaType = Integer.parseInt(type);
        a.createdAt = now();
        File store = new File(dir, "applies");
        store.mkdirs();
        a.image = new File(store, a.id + extension(image.filename, ".jpg"));
        Files.write(a.image.toPath(), image.data);
        if (a.mediaType == 2) {
            a.video = new File(store, a.id + extension(video.filename, ".mp4"));
            Files.write(a.video.toPath(), video.data);
        }
        r.applies.add(a);
        r.status = 2;
        push(r.owner, r, 1, "您的红包有新的申请");
        return ok().fluentPut("apply", applyJson(a));
    }

    /** The owner's next applicant to decide on, oldest first; it counts as read from then on. */
    private static JSONObject appliesIndex(String rewardId, User me) {
        Reward r = visibleReward(rewardId, me);
        if (r == null) return error(404, "红包不存在");
        if (r.owner != me) return error(403, "只有红包的主人能查看申请");
        if (r.status != 1 && r.status != 2) return error(409, "红包已经结束");
        for (Apply a : r.applies) {
            if (a.status == 2) {
                a.read = true;
                return ok().fluentPut("apply", applyJson(a));
            }
        }
        return error(404, "暂时没有新的申请");
    }

    private static JSONObject appliesUpdate(Matcher m, Form f, User me) {
        Reward r = visibleReward(m.group(1), me);
        Apply a = r == null ? null : find(r, m.group(2));
        if (a == null) return error(404, "申请不存在");
        if (r.owner != me) return error(403, "只有红包的主人能处理申请");
        if (r.status != 1 && r.status != 2) return error(409, "红包已经结束");
        if (a.status != 2) return error(409, "这个申请已经处理过了");
        String operate = trim(f.get("apply[operate]"));
        if (operate.equals("3")) { // pass: the applicant gets the money, the others are not passed
            for (Apply other : r.applies) if (other.status == 2) other.status = 7;
            a.status = 3;
            a.price = r.price;
            a.user.balance += r.price;
            record(a.user, 3, 0, r.price);
            r.accepted = a;
            r.status = 3;
        } else if (operate.equals("2") || operate.equals("4")) { // skip, or report
            a.status = 7;
            a.reported = operate.equals("4");
            if (a.reported) System.out.println("Report: apply " + a.id + " of reward " + r.id + " by user " + me.id);
            r.status = 1;
            for (Apply other : r.applies) if (other.status == 2) r.status = 2;
        } else {
            return error(400, "操作不正确");
        }
        push(a.user, r, 2, a.status == 3 ? "恭喜，您的红包申请已通过" : "很遗憾，红包申请未通过");
        return ok().fluentPut("apply", applyJson(a)).fluentPut("reward", rewardJson(r, me, null));
    }

    /** The applied media (video for type 2, else image), once per viewer; owner and applicant only. */
    private static Object appliesSource(Matcher m, User me) throws IOException {
        Reward r = rewards.get(Integer.valueOf(m.group(1)));
        Apply a = r == null ? null : find(r, m.group(2));
        if (a == null) return json(404, error(404, "申请不存在"));
        if (me == null) return json(403, error(12, "登录已失效，请重新登录"));
        if (me != r.owner && me != a.user) return json(403, error(403, "无权查看"));
        if (!a.fetchedBy.add(me.id)) return json(403, error(403, "申请视频和图片只能查看一次"));
        File file = a.mediaType == 2 ? a.video : a.image;
        return new Raw(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    /**
     * Pushes to the user's registration id the keys TreasureJsonParser.pushContent reads: the
     * reward's id, message_type (1 a new apply, for the owner; 2 the owner's decision, for the
     * applicant), is_owned, the reward's status as that user sees it and the user's apply status.
     */
    private static void push(User to, Reward r, int messageType, String alert) {
        JSONObject seen = rewardJson(r, to, null), extras = new JSONObject(true);
        extras.put("reward_id", String.valueOf(r.id));
        extras.put("message_type", messageType);
        extras.put("is_owned", seen.get("is_owned"));
        extras.put("status", seen.get("status"));
        if (r.applyOf(to) != null) extras.put("apply_sataus", r.applyOf(to).status);
        JPushInterface.push(to.registrationId, alert, extras.toJSONString());
    }

    // ---- money, shares, versions ----

    private static JSONObject moneyDetail(Form f, User me) {
        Double page = number(f.get("page")), per = number(f.get("per"));
        int p = page == null || page < 1 ? 1 : page.intValue(), n = per == null || per < 1 ? 20 : Math.min(per.intValue(), 1000);
        List<Object[]> mine = new ArrayList<Object[]>();
        for (Object[] rec : reconciliations) if (rec[1] == me) mine.add(0, rec); // newest first
        JSONArray array = new JSONArray();
        for (int i = (p - 1) * n; i < mine.size() && i < p * n; i++) {
            Object[] rec = mine.get(i);
            JSONObject o = new JSONObject(true);
            o.put("id", rec[0]);
            o.put("reconciliation_type", rec[2]);
            o.put("expense", rec[3]);
            o.put("price", yuan((Long) rec[4]));
            o.put("created_at", rec[5]);
            array.add(o);
        }
        return ok().fluentPut("reconciliations", array).fluentPut("page", p).fluentPut("per", n)
                .fluentPut("total_count", mine.size());
    }

    private static JSONObject withdraw(Form f, User me) {
        Double price = number(f.get("withdraw[price]"));
        String account = trim(f.get("withdraw[account]")), name = trim(f.get("withdraw[name]"));
        if (account.isEmpty() || name.isEmpty()) return error(400, "请填写提现账号和姓名");
        if (price == null || price <= 0 || price != Math.floor(price)) return error(400, "提现金额必须是大于0的整数");
        long fen = price.longValue() * 100;
        JSONObject refused = checkPayment(me, f.get("payment_password"), fen);
        if (refused != null) return refused;
        me.balance -= fen;
        record(me, 5, 1, fen);
        JSONObject w = new JSONObject(true);
        w.put("id", next("withdraw"));
        w.put("channel", f.get("withdraw[channel]") == null ? 0 : Integer.parseInt(f.get("withdraw[channel]")));
        w.put("account", account);
        w.put("name", name);
        w.put("price", yuan(fen));
        w.put("created_at", now());
        return ok().fluentPut("withdraw", w).fluentPut("balance", yuan(me.balance));
    }

    private static JSONObject share(Form f, User me) {
        Reward r = visibleReward(trim(f.get("reward_id")), me);
        if (r == null || r.status == 0) return error(404, "红包不存在");
        JSONObject s = new JSONObject(true);
        s.put("appid", wechatAppId());
        s.put("url", WEB_HOST + "mobile/rewards/" + r.id);
        s.put("title", shareTitle(r));
        s.put("description", r.manifesto);
        s.put("image", r.owner.avatar);
        return ok().fluentPut("share", s);
    }

    private static String shareTitle(Reward r) {
        String who = r.owner.nickname.isEmpty() ? "有人" : r.owner.nickname;
        return who + "藏了一个" + yuan(r.price) + "元的红包";
    }

    private static JSONObject appVersions() {
        int code = versionCode != null ? versionCode : Integer.getInteger("apiserver.version_code", 1115);
        String name = versionName != null ? versionName : System.getProperty("apiserver.version_name", "1.1.5");
        File pkg = appVersionFile();
        JSONObject v = new JSONObject(true);
        v.put("number_version", code);
        v.put("version", name);
        v.put("description", versionDescription != null ? versionDescription : System.getProperty("apiserver.version_description", ""));
        v.put("published_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(versionPublished * 1000)));
        v.put("force_update", (versionCode != null ? forceUpdate : Boolean.getBoolean("apiserver.force_update")) ? 1 : 0);
        v.put("url", HOST + "downloads/" + (pkg != null ? pkg.getName() : "treasuremap-" + name + ".apk"));
        return ok().fluentPut("app_version", v);
    }

    private static File appVersionFile() {
        if (versionCode != null) return apk;
        String path = System.getProperty("apiserver.apk");
        return path == null ? null : new File(path);
    }

    // ---- JSON shapes ----

    private static JSONObject userJson(User u, String token, boolean isNew) {
        JSONObject o = brief(u);
        if (token != null) { // the caller's own account
            o.put("phone", u.phone);
            o.put("balance", yuan(u.balance));
            o.put("has_payment_password", u.payPassword != null);
            o.put("access_token", token);
            o.put("is_new_user", isNew);
            o.put("last_sign_in_at", u.lastSignIn == 0 ? "" : String.valueOf(u.lastSignIn));
        }
        JSONObject info = o.getJSONObject("user_info");
        info.put("signature", u.signature);
        info.put("birthday", u.birthday);
        info.put("constellation", constellation(u.birthday));
        info.put("job", u.job);
        info.put("income", u.income);
        long sent = 0, got = 0;
        int sentCount = 0, gotCount = 0;
        for (Reward r : rewards.values()) {
            if (r.owner == u && r.payAt != 0) {
                sentCount++;
                sent += r.price;
            }
            Apply a = r.applyOf(u);
            if (a != null && (a.status == 3 || a.status == 4)) {
                gotCount++;
                got += a.price;
            }
        }
        info.put("rewards_count", sentCount);
        info.put("rewards_price", yuan(sent));
        info.put("effectted_applies_count", gotCount);
        info.put("effectted_applies_price", yuan(got));
        JSONArray tags = new JSONArray();
        for (Object[] t : u.tags) tags.add(new JSONObject(true).fluentPut("id", t[0]).fluentPut("content", t[1]));
        info.put("tags", tags);
        JSONArray photos = new JSONArray();
        for (String p : u.photos) photos.add(new JSONObject().fluentPut("image", p));
        info.put("photos", photos);
        JSONObject easemob = new JSONObject(true).fluentPut("username", u.emUser);
        if (token != null) easemob.put("password", u.emPass);
        o.put("easemob", easemob);
        return o;
    }

    private static JSONObject brief(User u) {
        JSONObject info = new JSONObject(true);
        info.put("nickname", u.nickname);
        info.put("avatar", u.avatar);
        info.put("age", u.age);
        info.put("sex", u.sex);
        return new JSONObject(true).fluentPut("id", u.id).fluentPut("easemob_username", u.emUser).fluentPut("user_info", info);
    }

    /** Open to applies from d metres away. */
    private static boolean available(Reward r, double d) {
        return (r.status == 1 || r.status == 2) && d <= r.availableRadius;
    }

    private static JSONObject rewardJson(Reward r, User viewer, double[] at) {
        Apply mine = viewer == null ? null : r.applyOf(viewer);
        JSONObject o = new JSONObject(true);
        o.put("id", r.id);
        o.put("price", yuan(r.price));
        o.put("manifesto", r.manifesto);
        o.put("location", r.location);
        o.put("latitude", r.lat);
        o.put("longitude", r.lng);
        o.put("available_radius", r.availableRadius);
        o.put("unavailable_radius", r.unavailableRadius);
        o.put("status", mine == null || mine.status == 2 ? r.status : mine.status);
        o.put("is_owned", r.owner == viewer);
        o.put("pay_at", r.payAt);
        o.put("deadline", r.deadline);
        o.put("created_at", r.createdAt);
        if (at != null) {
            double d = distance(at[0], at[1], r.lat, r.lng);
            o.put("distance", Math.round(d));
            o.put("available", available(r, d));
        }
        o.put("user", brief(r.owner));
        if (mine != null) o.put("current_user_apply", applyJson(mine));
        if (r.accepted != null) o.put("accept_user", brief(r.accepted.user));
        if (r.owner == viewer) {
            int unread = 0;
            for (Apply a : r.applies) if (a.status == 2 && !a.read) unread++;
            o.put("unread_applies_count", unread);
            if (r.accepted != null) o.put("effectted_apply", applyJson(r.accepted));
        } else {
            o.put("unread_applies_count", 0);
        }
        return o;
    }

    private static JSONObject applyJson(Apply a) {
        JSONObject o = new JSONObject(true);
        o.put("id", a.id);
        o.put("reward_id", a.reward.id);
        o.put("media_type", a.mediaType);
        o.put("status", a.status);
        o.put("created_at", a.createdAt);
        o.put("price", yuan(a.price));
        o.put("user", brief(a.user));
        return o;
    }

    // ---- small helpers ----

    private static JSONObject ok() {
        return new JSONObject(true).fluentPut("status", 200);
    }

    private static JSONObject error(int status, String message) {
        return new JSONObject(true).fluentPut("status", status).fluentPut("message", message);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private static void record(User u, int type, int expense, long fen) {
        record(u, type, expense, fen, now());
    }

    private static void record(User u, int type, int expense, long fen, long at) {
        reconciliations.add(new Object[]{next("reconciliation"), u, type, expense, fen, at});
    }

    private static int next(String kind) {
        Integer n = seqs.get(kind);
        seqs.put(kind, n = n == null ? 1 : n + 1);
        return n;
    }

    private static User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    /** A reward by id; an unpaid one only for its owner. */
    private static Reward visibleReward(String id, User me) {
        if (id == null || !id.matches("\\d{1,9}")) return null;
        Reward r = rewards.get(Integer.valueOf(id));
        return r == null || (r.status == 0 && r.owner != me) ? null : r;
    }

    private static Apply find(Reward r, String id) {
        for (Apply a : r.applies) if (String.valueOf(a.id).equals(id)) return a;
        return null;
    }

    private static Object[] tag(User u, String id) {
        for (Object[] t : u.tags) if (String.valueOf(t[0]).equals(id)) return t;
        return null;
    }

    private static BigDecimal yuan(long fen) {
        return BigDecimal.valueOf(fen, 2);
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String wechatAppId() {
        return System.getProperty("apiserver.wechat_appid", "wx_treasuremap_local");
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** {year, month, day} of a "yyyy-M-d" date not in the future, else null. */
    private static int[] date(String s) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(s);
        if (!m.matches()) return null;
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        try {
            c.clear();
            c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)));
            if (c.getTimeInMillis() > now() * 1000) return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private static String constellation(String birthday) {
        int[] d = birthday.isEmpty() ? null : date(birthday);
        if (d == null) return "";
        return d[2] < SIGN_START[d[1] - 1] ? SIGNS[d[1] - 1] : SIGNS[d[1]];
    }

    private static String extension(String filename, String fallback) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot < 0 ? "" : filename.substring(dot).toLowerCase();
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : fallback;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
