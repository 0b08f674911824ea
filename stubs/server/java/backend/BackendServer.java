// A replacement for the app's backend, which this machine does not have: an HTTP server on this
// machine that holds its state in memory and computes every answer from that state and the request.
// Its SMS gateway is a log line (lastCode reads it) and its payment provider is a billing stand-in
// that answers unpaid unless a test calls setBillingPaid(true).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Model.Bill;
import backend.Model.Issue;
import backend.Model.Money;
import backend.Model.Product;
import backend.Model.Share;
import backend.Model.User;

public class BackendServer {
    static final String DIR = "stubs/server/";
    static final int PAGE = 10;
    static final long FIRST_NUMBER = 10000001;
    static final String[] PAYTYPES = {"wx", "alipay"};
    static final String[] ME_GRID = {"抢单记录", "中奖记录", "充值记录", "晒单记录"};
    // SettingPwdActivity signs REGISTER2 with this salt.
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    static final Charset UTF8 = Charset.forName("UTF-8");

    private HttpServer server;
    private ExecutorService pool;
    private final Random random = new SecureRandom();

    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final List<Product> products = new ArrayList<>();
    private JSONArray themes, banners;
    private final List<Bill> bills = new ArrayList<>();
    private final List<Issue> soldOut = new ArrayList<>();
    private final List<Share> shares = new ArrayList<>();
    private final List<Money> recharges = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    private boolean billingPaid;
    private int countdownSeconds = 180;
    private String newestVersion = "1.0", updateUrl = "";

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer();
        try {
            s.load();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    s.serve(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    s.send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
                } finally {
                    ex.close();
                }
            }
        });
        s.server.start();
        return s;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The code the SMS gateway would have sent to this phone (it is logged instead). */
    public synchronized String lastCode(String phone) {
        return sent.get(phone);
    }

    public synchronized void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** Seconds a sold-out issue counts down before its draw (for issues sold out after the call). */
    public synchronized void setCountdownSeconds(int seconds) {
        countdownSeconds = seconds;
    }

    /** The newest version the version check offers, and where to get it. */
    public synchronized void setNewestVersion(String version, String url) {
        newestVersion = version;
        updateUrl = url;
    }

    private void load() throws IOException {
        JSONObject c = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DIR + "catalog.json")), UTF8));
        themes = c.getJSONArray("themes");
        banners = c.getJSONArray("banners");
        for (Object o : c.getJSONArray("products")) {
            JSONObject j = (JSONObject) o;
            Product p = new Product();
            p.id = j.getString("id");
            p.title = j.getString("title");
            p.theme = j.getString("theme");
            p.desc = j.getString("desc");
            p.total = j.getIntValue("total");
            p.priority2 = j.getIntValue("priority2");
            p.photos = j.getJSONArray("photos").toJavaList(String.class);
            open(p);
            products.add(p);
        }
    }

    // ---- HTTP plumbing ----

    /** One request: its parameters (query and form), uploaded files, caller and cookies to set. */
    class Req {
        String path, base, ip;
        Map<String, String> p = new HashMap<>();
        Map<String, List<byte[]>> files = new HashMap<>();
        User user;
        List<String> tokens = new ArrayList<>();
        List<String> setCookies = new ArrayList<>();

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = host == null ? url() : "http://" + host;
        r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), r);
        } else if (body.length > 0) {
            form(new String(body, UTF8), r.p);
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int k = part.indexOf('=');
                if (k > 0) {
                    r.tokens.add(part.substring(k + 1).trim());
                }
            }
        }
        Object answer;
        synchronized (this) {
            for (String t : r.tokens) {
                if (r.user == null) {
                    r.user = tokens.get(t);
                }
            }
            answer = route(r, ex.getRequestMethod());
        }
        for (String c : r.setCookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        if (answer == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
        } else if (answer instanceof byte[]) {
            send(ex, 200, "image/png", (byte[]) answer);
        } else if (answer instanceof JSONObject) {
            send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(answer).getBytes(UTF8));
        } else {
            send(ex, 200, "text/html; charset=utf-8", answer.toString().getBytes(UTF8));
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            int k = pair.indexOf('=');
            if (k > 0) {
                p.put(URLDecoder.decode(pair.substring(0, k), "UTF-8"), URLDecoder.decode(pair.substring(k + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary.replace("\"", "")).getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                return;
            }
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) {
                    if (!r.files.containsKey(m.group(1))) {
                        r.files.put(m.group(1), new ArrayList<byte[]>());
                    }
                    r.files.get(m.group(1)).add(content);
                } else {
                    r.p.put(m.group(1), new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Object route(Req r, String method) throws IOException {
        drawDue();
        switch (r.path) {
            case "/version_check": return versionCheck(r);
            case "/code": return code(r);
            case "/register": return register(r);
            case "/register2": return register2(r);
            case "/login": return login(r);
            case "/logout": return logout(r);
            case "/findpass": return findpass(r);
            case "/changepass": return changepass(r);
            case "/my_oauth": return myOauth(r);
            case "/register_oauth": return registerOauth(r);
            case "/setnicheng": return setNickname(r);
            case "/sethead": return setHead(r);
            case "/personal": return personal(r);
            case "/xuanxiang": return xuanxiang();
            case "/logistics_setting2": return "POST".equals(method) ? saveAddress(r) : address(r);
            case "/feedback": return feedback(r);
            case "/customer": return ok(r.base + "/consult");
            case "/main": return main(r);
            case "/products": return products(r);
            case "/new_publish": return newPublish(r);
            case "/detail": return detail(r);
            case "/all_records_bill": return records(r);
            case "/search_luck_nums": return luckNums(r);
            case "/history_win_bills": return history(r);
            case "/calcute_result": return calculation(r);
            case "/check_shopping_cart": return checkCart(r);
            case "/pay": return pay(r);
            case "/recharge": return recharge(r);
            case "/qiangdan": return grabRecords(r);
            case "/bills": return bills(r);
            case "/winprize": return winPrize(r);
            case "/show_money_records": return moneyRecords(r);
            case "/shandan": return shareOrders(r);
            case "/shaidan_detail": return shareDetail(r);
            case "/qushaidan": return postShare(r);
            case "/wuliuinfo": return logistics(r);
            case "/wuliu_detail": return logisticsPage(r);
            default: return page(r);
        }
    }

    // ---- answers ----

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject ok(Object msg) {
        return obj("code", "0", "msg", msg);
    }

    private static JSONObject err(String msg) {
        return obj("code", "1", "msg", msg);
    }

    private static final JSONObject NOT_LOGGED_IN = err("请先登录");

    private static String time(String pattern, long t) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    private static String time(long t) {
        return time("yyyy-MM-dd HH:mm:ss", t);
    }

    private String abs(Req r, String path) {
        return path.startsWith("/") ? r.base + path : path;
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int from = Math.max(0, (r.i("pageNo", 1) - 1) * PAGE);
        return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    /** The name shown to others: the nickname, else the phone with its middle hidden. */
    private static String shown(User u) {
        if (!u.nickname.isEmpty()) {
            return u.nickname;
        }
        return u.phone.length() > 7 ? u.phone.substring(0, 3) + "****" + u.phone.substring(u.phone.length() - 4) : u.phone;
    }

    private JSONObject userJson(Req r, User u) {
        return obj("uid", u.uid, "user_id", u.uid, "username", u.phone, "nickname", u.nickname,
                "head_picture", abs(r, u.head), "balance", String.valueOf(u.balance),
                "openid", u.openid, "company", u.company);
    }

    // ---- version and accounts ----

    private JSONObject versionCheck(Req r) {
        if (compare(newestVersion, r.p("ver")) > 0) {
            return obj("code", "0", "msg", "发现新版本 " + newestVersion + "，是否更新？", "url", updateUrl);
        }
        return obj("code", "0", "msg", "已是最新版本", "url", "");
    }

    private static int compare(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = num(i < x.length ? x[i] : "") - num(i < y.length ? y[i] : "");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private User byUid(String uid) {
        for (User u : users) {
            if (u.uid.equals(uid)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String phone) {
        User u = new User();
        u.uid = String.valueOf(10001 + users.size());
        u.phone = phone;
        users.add(u);
        return u;
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** A login answer: the user, with the cookies remember_token then session. */
    private JSONObject loggedIn(Req r, User u) {
        String remember = token(), session = token();
        tokens.put(remember, u);
        tokens.put(session, u);
        r.setCookies.add("remember_token=" + remember + "; Path=/");
        r.setCookies.add("session=" + session + "; Path=/");
        return ok(userJson(r, u));
    }

    private JSONObject code(Req r) {
        String phone = r.p("username");
        if (!phone.matches("1\\d{10}")) {
            return err("请输入正确的手机号");
        }
        if (r.p("company").equals("find_pw") && byPhone(phone) == null) {
            return err("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sent.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private JSONObject register(Req r) {
        String phone = r.p("username");
        if (!codeOk(phone, r.p("auth_code"))) {
            return err("验证码错误");
        }
        User u = byPhone(phone);
        if (u != null && !u.password.isEmpty()) {
            return err("该手机号已注册");
        }
        codes.remove(phone);
        verified.add(phone);
        return ok(obj("username", phone));
    }

    private JSONObject register2(Req r) throws IOException {
        String phone = r.p("username"), password = r.p("password");
        if (!verified.contains(phone)) {
            return err("请先验证手机号");
        }
        if (password.isEmpty()) {
            return err("请输入密码");
        }
        if (!sign(phone, password).equals(r.p("sign"))) {
            return err("签名错误");
        }
        verified.remove(phone);
        User u = byPhone(phone);
        if (u == null) {
            u = newUser(phone);
        }
        u.password = password;
        return loggedIn(r, u);
    }

    /** The sign as SettingPwdActivity builds it: Base64 of the MD5 hex of salt, username and password. */
    static String sign(String username, String password) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((SIGN_SALT + username + password).getBytes(UTF8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            return Base64.getEncoder().encodeToString(hex.toString().getBytes(UTF8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject login(Req r) {
        User u = byPhone(r.p("username"));
        if (u == null) {
            return err("用户不存在");
        }
        if (u.password.isEmpty() || !u.password.equals(r.p("password"))) {
            return err("密码错误");
        }
        return loggedIn(r, u);
    }

    private JSONObject logout(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        for (String t : r.tokens) {
            tokens.remove(t);
        }
        return ok("退出成功");
    }

    private JSONObject findpass(Req r) {
        String phone = r.p("phone");
        if (!codeOk(phone, r.p("auth_code"))) {
            return err("验证码错误");
        }
        User u = byPhone(phone);
        return u == null ? err("该手机号未注册") : ok(obj("user_id", u.uid));
    }

    private JSONObject changepass(Req r) {
        User u = byUid(r.p("user_id"));
        if (u == null || !codeOk(u.phone, r.p("auth_code"))) {
            return err("验证码错误");
        }
        if (r.p("password").isEmpty()) {
            return err("请输入新密码");
        }
        u.password = r.p("password");
        codes.remove(u.phone);
        return ok("密码修改成功");
    }

    private JSONObject myOauth(Req r) {
        if (r.p("openid").isEmpty()) {
            return err("授权失败");
        }
        for (User u : users) {
            if (u.openid.equals(r.p("openid")) && u.company.equals(r.p("company"))) {
                return loggedIn(r, u);
            }
        }
        // Not bound yet: the app asks for the phone and posts REGISTER_OAUTH.
        return ok(obj("openid", r.p("openid"), "company", r.p("company"), "username", ""));
    }

    private JSONObject registerOauth(Req r) {
        String phone = r.p("phone");
        if (r.p("openid").isEmpty()) {
            return err("授权失败");
        }
        if (!codeOk(phone, r.p("auth_code"))) {
            return err("验证码错误");
        }
        codes.remove(phone);
        User u = byPhone(phone);
        if (u == null) {
            u = newUser(phone);
            if (!r.p("head_picture").isEmpty()) {
                u.head = r.p("head_picture");
            }
        }
        u.openid = r.p("openid");
        u.company = r.p("company");
        return loggedIn(r, u);
    }

    private JSONObject setNickname(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        if (r.p("nickname").isEmpty()) {
            return err("昵称不能为空");
        }
        r.user.nickname = r.p("nickname");
        return ok("修改成功");
    }

    /** Stores an uploaded image and answers the path it is served at. */
    private String store(byte[] png) {
        String path = "/upload/" + (uploads.size() + 1) + ".png";
        uploads.put(path, png);
        return path;
    }

    private List<String> storeAll(Req r, String name) {
        List<String> paths = new ArrayList<>();
        if (r.files.containsKey(name)) {
            for (byte[] f : r.files.get(name)) {
                paths.add(store(f));
            }
        }
        return paths;
    }

    private JSONObject setHead(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        if (!r.files.containsKey("image")) {
            return err("请选择头像");
        }
        r.user.head = store(r.files.get("image").get(0));
        return ok(abs(r, r.user.head));
    }

    private JSONObject personal(Req r) {
        User u = byUid(r.p("uid"));
        if (u == null) {
            return err("用户不存在");
        }
        String bills = r.base + "/bills?uid=" + u.uid;
        return ok(obj("uid", u.uid, "nickname", shown(u), "head_picture", abs(r, u.head),
                "bills_url", bills, "winbills_url", bills + "&win=1"));
    }

    private JSONObject xuanxiang() {
        return obj("code", "0", "payconf", PAYTYPES, "data", ME_GRID);
    }

    private JSONObject address(Req r) {
        User u = r.user;
        if (u == null) {
            return NOT_LOGGED_IN;
        }
        return ok(obj("to", u.to, "phone", u.addrPhone, "tel", u.tel, "location", u.location, "addr", u.addr));
    }

    private JSONObject saveAddress(Req r) {
        User u = r.user;
        if (u == null) {
            return NOT_LOGGED_IN;
        }
        if (r.p("to").isEmpty() || r.p("phone").isEmpty() || r.p("addr").isEmpty()) {
            return err("请填写收货人、手机号和详细地址");
        }
        u.to = r.p("to");
        u.addrPhone = r.p("phone");
        u.tel = r.p("tel");
        u.location = r.p("location");
        u.addr = r.p("addr");
        return ok("修改成功");
    }

    private JSONObject feedback(Req r) {
        if (r.p("content").isEmpty()) {
            return err("请输入反馈内容");
        }
        feedback.add((r.user == null ? "" : r.user.uid + ": ") + r.p("content") + " " + storeAll(r, "images"));
        return ok("反馈成功，谢谢您的意见");
    }

    // ---- the shop ----

    private void open(Product p) {
        Issue i = new Issue();
        i.product = p;
        i.no = p.issues.size() + 1;
        p.issues.add(i);
    }

    private Product product(String id) {
        int k = id.indexOf('_');
        String pid = k < 0 ? id : id.substring(0, k);
        for (Product p : products) {
            if (p.id.equals(pid)) {
                return p;
            }
        }
        return null;
    }

    /** An issue id ("product_issue") names that issue; a product id names its current issue. */
    private Issue issue(String id) {
        Product p = product(id);
        if (p == null) {
            return null;
        }
        int k = id.indexOf('_');
        if (k < 0) {
            return p.current();
        }
        int no = num(id.substring(k + 1).replaceAll("\\D", ""));
        return no >= 1 && no <= p.issues.size() ? p.issues.get(no - 1) : null;
    }

    /** -1 while on sale, the seconds left while counting down, 0 once drawn. */
    private static int openSecs(Issue i) {
        if (i.soldSeq < 0) {
            return -1;
        }
        if (i.luck != 0) {
            return 0;
        }
        return (int) Math.max(1, (i.drawAt - System.currentTimeMillis() + 999) / 1000);
    }

    private String photo(Req r, String name) {
        return r.base + "/img/" + name;
    }

    private String detailUrl(Req r, Issue i) {
        return r.base + "/detail?id=" + i.id();
    }

    private static String issueTitle(Issue i) {
        return "(第" + i.no + "期)" + i.product.title;
    }

    /** An issue on sale, as the hot list and the product list show it. */
    private JSONObject onSale(Req r, Issue i) {
        Product p = i.product;
        return obj("_id", i.id(), "title", p.title, "thumb", photo(r, p.photos.get(0)), "detail", detailUrl(r, i),
                "total", p.total, "remaining", p.total - i.sold, "already", i.sold, "priority2", p.priority2,
                "issue", i.no);
    }

    /** A sold-out issue, as the newly revealed grids show it. */
    private JSONObject revealed(Req r, Issue i) {
        Product p = i.product;
        return obj("_id", i.id(), "productid", i.id(), "title", p.title, "thumb", photo(r, p.photos.get(0)),
                "detail", detailUrl(r, i), "history_open", detailUrl(r, i), "open_secs", openSecs(i),
                "issue", i.no, "nickname", i.winner == null ? "" : shown(i.winner.user),
                "luck_num", i.luck == 0 ? "" : String.valueOf(i.luck),
                "publish_time", time(i.drawAt));
    }

    private List<Issue> newestSoldOut() {
        List<Issue> list = new ArrayList<>(soldOut);
        Collections.reverse(list);
        return list;
    }

    private JSONObject main(Req r) {
        JSONArray wugui = new JSONArray();
        for (Object o : banners) {
            JSONObject b = (JSONObject) o;
            wugui.add(obj("thumb", photo(r, b.getString("image")), "url", abs(r, b.getString("url"))));
        }
        JSONArray houzi = new JSONArray();
        for (Issue i : newestSoldOut()) {
            if (houzi.size() < 4) {
                houzi.add(revealed(r, i));
            }
        }
        List<Product> hot = new ArrayList<>(products);
        Collections.sort(hot, new java.util.Comparator<Product>() {
            @Override
            public int compare(Product a, Product b) {
                return b.priority2 - a.priority2;
            }
        });
        JSONArray daxiang = new JSONArray();
        for (Product p : hot) {
            daxiang.add(onSale(r, p.current()));
        }
        return ok(obj("wugui", wugui, "houzi", houzi, "daxiang", daxiang, "laohu", obj("url", r.base + "/show_service")));
    }

    private JSONObject products(Req r) {
        List<Product> list = new ArrayList<>();
        for (Product p : products) {
            if (r.p("theme").isEmpty() || p.theme.equals(r.p("theme"))) {
                list.add(p);
            }
        }
        JSONArray data = new JSONArray();
        for (Product p : page(list, r)) {
            data.add(onSale(r, p.current()));
        }
        return ok(obj("themes", themes, "data", data));
    }

    private JSONObject newPublish(Req r) {
        JSONArray data = new JSONArray();
        for (Issue i : page(newestSoldOut(), r)) {
            data.add(revealed(r, i));
        }
        return ok(obj("data", data));
    }

    private int countOf(Issue i, User u) {
        int n = 0;
        for (Bill b : i.bills) {
            if (b.user == u) {
                n += b.count;
            }
        }
        return n;
    }

    /**
     * An issue's detail: the fields of both detail answers (an issue on sale and a revealed or
     * revealing one); user is its winner, "???" while it counts down, empty while on sale.
     */
    private JSONObject detail(Req r) {
        Issue i = issue(r.p("id"));
        if (i == null) {
            return err("商品不存在");
        }
        Product p = i.product;
        JSONArray photos = new JSONArray();
        for (String name : p.photos) {
            photos.add(photo(r, name));
        }
        JSONObject user = obj("_id", i.id(), "title", issueTitle(i), "open_secs", openSecs(i),
                "search_luck_nums", r.base + "/search_luck_nums?id=" + i.id());
        if (i.winner != null) {
            User w = i.winner.user;
            user.putAll(obj("uid", w.uid, "nickname", shown(w), "head_picture", abs(r, w.head),
                    "count", String.valueOf(countOf(i, w)), "publish_time", time(i.drawAt),
                    "luck_num", String.valueOf(i.luck)));
        } else if (i.soldSeq >= 0) {
            user.putAll(obj("nickname", "???", "count", "?", "publish_time", time(i.drawAt), "luck_num", "???"));
        }
        Issue now = p.current();
        return ok(obj("thumb", photo(r, p.photos.get(0)),
                "history_win_bills", r.base + "/history_win_bills?sid=" + p.id,
                "newest_issue", detailUrl(r, now), "newest__issue__title", "第" + now.no + "期正在火热进行中",
                "product", obj("_id", i.id(), "title", p.title, "photos", photos, "priority2", p.priority2,
                        "issue", i.no, "total", p.total, "remaining", p.total - i.sold, "already", i.sold),
                "user", user));
    }

    private JSONObject records(Req r) {
        Issue i = issue(r.p("productid"));
        if (i == null) {
            return err("商品不存在");
        }
        List<Bill> list = new ArrayList<>(i.bills);
        Collections.reverse(list);
        JSONArray data = new JSONArray();
        for (Bill b : page(list, r)) {
            data.add(obj("uid", b.user.uid, "nickname", shown(b.user), "head_picture", abs(r, b.user.head),
                    "ip", b.ip, "count", b.count, "create_time", time("yyyy-MM-dd HH:mm:ss.SSS", b.time)));
        }
        return ok(obj("data", data));
    }

    private JSONObject luckNums(Req r) {
        Issue i = issue(r.p("id"));
        User u = byUid(r.p("uid"));
        if (i == null || u == null) {
            return err("没有找到号码");
        }
        JSONArray nums = new JSONArray();
        for (Bill b : i.bills) {
            for (int k = 0; b.user == u && k < b.count; k++) {
                nums.add(b.first + k);
            }
        }
        return ok(nums);
    }

    private JSONObject history(Req r) {
        Product p = product(r.p("sid"));
        if (p == null) {
            return err("商品不存在");
        }
        List<Issue> drawn = new ArrayList<>();
        for (Issue i : newestSoldOut()) {
            if (i.product == p && i.winner != null) {
                drawn.add(i);
            }
        }
        JSONArray data = new JSONArray();
        for (Issue i : page(drawn, r)) {
            User w = i.winner.user;
            data.add(obj("detail", detailUrl(r, i), "uid", w.uid, "nickname", shown(w), "username", shown(w),
                    "head_picture", abs(r, w.head), "title", issueTitle(i), "ip", i.winner.ip,
                    "count", countOf(i, w), "luck_num", String.valueOf(i.luck), "publish_time", time(i.drawAt)));
        }
        return ok(obj("data", data));
    }

    /** HHmmssSSS of a purchase time: the number the draw sums. */
    private static long timeNumber(long t) {
        return Long.parseLong(time("HHmmssSSS", t));
    }

    private JSONObject bos(Bill b) {
        return obj("date", time("yyyy-MM-dd", b.time), "time", time("HH:mm:ss.SSS", b.time),
                "num", timeNumber(b.time), "uid", b.user.uid);
    }

    /** The purchases first .. last - 1 of all issues, newest first. */
    private JSONArray bosList(int first, int last) {
        JSONArray a = new JSONArray();
        for (int k = Math.min(last, bills.size()) - 1; k >= Math.max(0, first); k--) {
            a.add(bos(bills.get(k)));
        }
        return a;
    }

    /** The draw: the 50 latest purchases up to the sell-out (all issues), summed, mod total, + 10000001. */
    private void draw(Issue i) {
        long sum = 0;
        for (int k = Math.max(0, i.soldSeq - 49); k <= i.soldSeq; k++) {
            sum += timeNumber(bills.get(k).time);
        }
        i.sum = sum;
        i.luck = sum % i.product.total + FIRST_NUMBER;
        for (Bill b : i.bills) {
            if (i.luck >= b.first && i.luck < b.first + b.count) {
                i.winner = b;
            }
        }
    }

    /** Draws every sold-out issue whose countdown has ended (run before each request). */
    private void drawDue() {
        for (Issue i : soldOut) {
            if (i.luck == 0 && System.currentTimeMillis() >= i.drawAt) {
                draw(i);
            }
        }
    }

    private JSONObject calculation(Req r) {
        Issue i = issue(r.p("productid"));
        if (i == null || i.luck == 0) {
            return err("尚未揭晓");
        }
        int first = Math.max(0, i.soldSeq - 49);
        return ok(obj("after_bos", bosList(i.soldSeq + 1, i.soldSeq + 6), "center_bos", bosList(first, i.soldSeq + 1),
                "before_bos", bosList(first - 5, first), "sum", i.sum, "price", i.product.total,
                "mod_num", i.luck - FIRST_NUMBER, "luck_num", i.luck));
    }

    // ---- buying and recharge ----

    /**
     * The issues and chances a cart asks for ("goods" JSON array of sid, issue, quantity), or an
     * error answer naming the first that cannot be bought. Issue 0 means the current issue.
     */
    private Object cart(Req r, Map<Issue, Integer> want) {
        JSONArray goods;
        try {
            goods = JSON.parseArray(r.p("goods"));
        } catch (Exception e) {
            goods = null;
        }
        if (goods == null || goods.isEmpty()) {
            return err("购物车是空的");
        }
        JSONArray items = new JSONArray();
        for (Object o : goods) {
            JSONObject g = (JSONObject) o;
            Product p = product(g.getString("sid") == null ? "" : g.getString("sid"));
            int no = g.getIntValue("issue");
            int quantity = g.getIntValue("quantity");
            if (p == null || no > p.issues.size()) {
                return err("商品不存在");
            }
            Issue i = no > 0 ? p.issues.get(no - 1) : p.current();
            Integer before = want.get(i);
            int n = quantity + (before == null ? 0 : before);
            if (i.soldSeq >= 0) {
                return err(issueTitle(i) + " 已结束");
            }
            if (quantity < 1 || n > p.total - i.sold) {
                return err(issueTitle(i) + " 剩余" + (p.total - i.sold) + "人次，数量不符");
            }
            want.put(i, n);
            items.add(obj("sid", g.getString("sid"), "issue", i.no, "title", issueTitle(i), "money", quantity));
        }
        return items;
    }

    private static int total(Map<Issue, Integer> want) {
        int t = 0;
        for (int n : want.values()) {
            t += n;
        }
        return t;
    }

    private JSONObject checkCart(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        Map<Issue, Integer> want = new LinkedHashMap<>();
        Object items = cart(r, want);
        if (items instanceof JSONObject) {
            return (JSONObject) items;
        }
        return obj("code", "0", "msg", items, "total", total(want), "balance", String.valueOf(r.user.balance));
    }

    private JSONObject pay(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        Map<Issue, Integer> want = new LinkedHashMap<>();
        Object items = cart(r, want);
        if (items instanceof JSONObject) {
            return (JSONObject) items;
        }
        if (total(want) > r.user.balance) {
            return err("余额不足");
        }
        r.user.balance -= total(want);
        for (Map.Entry<Issue, Integer> e : want.entrySet()) {
            buy(r, e.getKey(), e.getValue());
        }
        return obj("code", "0", "msg", "支付成功", "balance", String.valueOf(r.user.balance));
    }

    /** Records one purchase and its consecutive numbers; a sold-out issue starts its countdown. */
    private void buy(Req r, Issue i, int count) {
        Bill b = new Bill();
        b.seq = bills.size();
        b.user = r.user;
        b.issue = i;
        b.count = count;
        b.first = (int) FIRST_NUMBER + i.sold;
        b.time = System.currentTimeMillis();
        b.ip = r.ip;
        bills.add(b);
        i.bills.add(b);
        i.sold += count;
        if (i.sold == i.product.total) {
            i.soldSeq = b.seq;
            i.drawAt = b.time + countdownSeconds * 1000L;
            soldOut.add(i);
            open(i.product);
        }
    }

    private JSONObject recharge(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        int money = r.i("money", 0);
        if (money <= 0 || !Arrays.asList(PAYTYPES).contains(r.p("paytype"))) {
            return err("请选择充值金额和支付方式");
        }
        // The payment provider is billing: this stand-in answers unpaid unless a test set it paid.
        if (!billingPaid) {
            return err("支付未完成");
        }
        Money m = new Money();
        m.user = r.user;
        m.money = money;
        m.paytype = r.p("paytype");
        m.time = System.currentTimeMillis();
        recharges.add(m);
        r.user.balance += money;
        return obj("code", "0", "msg", "充值成功", "balance", String.valueOf(r.user.balance));
    }

    // ---- records ----

    /** The issues a user joined, latest purchase first. */
    private List<Issue> joined(User u) {
        List<Issue> list = new ArrayList<>();
        for (int k = bills.size() - 1; k >= 0; k--) {
            Bill b = bills.get(k);
            if (b.user == u && !list.contains(b.issue)) {
                list.add(b.issue);
            }
        }
        return list;
    }

    private List<Issue> won(User u) {
        List<Issue> list = new ArrayList<>();
        for (Issue i : newestSoldOut()) {
            if (i.winner != null && i.winner.user == u) {
                list.add(i);
            }
        }
        return list;
    }

    /** One joined issue as the grab records and a person's records show it (status 0 sold out, 1 on sale). */
    private JSONObject joinedRow(Req r, Issue i, User u) {
        Product p = i.product;
        User w = i.winner == null ? null : i.winner.user;
        JSONObject winner = w == null
                ? obj("luck_num", 0, "nickname", "", "username", "", "count", 0, "publish_time", "")
                : obj("luck_num", i.luck, "nickname", shown(w), "username", shown(w), "count", countOf(i, w),
                "publish_time", time(i.drawAt));
        return obj("id", i.id(), "status", i.soldSeq < 0 ? 1 : 0, "detail", detailUrl(r, i), "open_secs", openSecs(i),
                "thumb", photo(r, p.photos.get(0)), "title", issueTitle(i), "total", p.total,
                "remaining", p.total - i.sold, "has", i.sold, "count", countOf(i, u),
                "publish_time", w == null ? "" : time(i.drawAt), "luck_num", w == null ? "" : String.valueOf(i.luck),
                "search_luck_nums", r.base + "/search_luck_nums?id=" + i.id() + "&uid=" + u.uid, "winner", winner);
    }

    /** A page of joined rows; an empty page is an error answer (the callers show their empty state). */
    private JSONObject joinedPage(Req r, List<Issue> all, User u) {
        List<Issue> rows = page(all, r);
        if (rows.isEmpty()) {
            return err(r.i("pageNo", 1) <= 1 ? "暂无记录" : "没有更多记录了");
        }
        JSONArray data = new JSONArray();
        for (Issue i : rows) {
            data.add(joinedRow(r, i, u));
        }
        int left = all.size() - r.i("pageNo", 1) * PAGE;
        return ok(obj("leftCount", left > 0 ? left : -1, "data", data));
    }

    private JSONObject grabRecords(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        int status = r.i("status", 0);
        List<Issue> list = new ArrayList<>();
        for (Issue i : joined(r.user)) {
            if (status == 0 || (status == 1) == (i.soldSeq < 0)) {
                list.add(i);
            }
        }
        return joinedPage(r, list, r.user);
    }

    private JSONObject bills(Req r) {
        User u = byUid(r.p("uid"));
        if (u == null) {
            return err("用户不存在");
        }
        return joinedPage(r, r.p("win").equals("1") ? won(u) : joined(u), u);
    }

    private JSONObject winPrize(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        JSONArray data = new JSONArray();
        for (Issue i : page(won(r.user), r)) {
            data.add(obj("boid", String.valueOf(i.winner.seq + 1), "title", issueTitle(i),
                    "thumb", photo(r, i.product.photos.get(0)), "luck_num", String.valueOf(i.luck),
                    "publish_time", time(i.drawAt), "detail", detailUrl(r, i)));
        }
        return ok(obj("data", data));
    }

    private JSONObject moneyRecords(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        List<Money> mine = new ArrayList<>();
        for (Money m : recharges) {
            if (m.user == r.user) {
                mine.add(0, m);
            }
        }
        JSONArray list = new JSONArray();
        for (Money m : page(mine, r)) {
            list.add(obj("money", String.valueOf(m.money), "paytype", m.paytype, "create_time", time(m.time)));
        }
        return ok(obj("money_rec", list));
    }

    private JSONObject shareOrders(Req r) {
        List<Share> list = new ArrayList<>();
        for (Share s : shares) {
            if (r.p("user_id").isEmpty() || s.bill.user.uid.equals(r.p("user_id"))) {
                list.add(0, s);
            }
        }
        JSONArray data = new JSONArray();
        for (Share s : page(list, r)) {
            data.add(shareJson(r, s));
        }
        return ok(obj("data", data));
    }

    private JSONObject shareJson(Req r, Share s) {
        User u = s.bill.user;
        Issue i = s.bill.issue;
        JSONArray images = new JSONArray();
        for (String path : s.images) {
            images.add(abs(r, path));
        }
        return obj("nickname", u.nickname, "username", shown(u), "head_picture", abs(r, u.head),
                "first_title", issueTitle(i), "content", s.content, "images", images,
                "create_time", time(s.time), "luck_num", String.valueOf(i.luck), "publish_time", time(i.drawAt),
                "product_desc", i.product.desc, "detail", r.base + "/shaidan_detail?id=" + s.id);
    }

    private JSONObject shareDetail(Req r) {
        for (Share s : shares) {
            if (String.valueOf(s.id).equals(r.p("id"))) {
                return ok(shareJson(r, s));
            }
        }
        return err("晒单不存在");
    }

    private JSONObject postShare(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        int seq = r.i("bill_id", 0) - 1;
        Bill b = seq >= 0 && seq < bills.size() ? bills.get(seq) : null;
        if (b == null || b.user != r.user || b.issue.winner != b) {
            return err("只能为自己的中奖记录晒单");
        }
        for (Share s : shares) {
            if (s.bill == b) {
                return err("该奖品已经晒过单了");
            }
        }
        if (r.p("content").isEmpty()) {
            return err("请输入晒单内容");
        }
        Share s = new Share();
        s.id = shares.size() + 1;
        s.bill = b;
        s.content = r.p("content");
        s.images = storeAll(r, "images");
        s.time = System.currentTimeMillis();
        shares.add(s);
        return ok("晒单成功");
    }

    private String shipping(User u) {
        return u.addr.isEmpty() ? "请填写收货地址" : "待发货";
    }

    private JSONObject logistics(Req r) {
        if (r.user == null) {
            return NOT_LOGGED_IN;
        }
        JSONArray data = new JSONArray();
        for (Issue i : page(won(r.user), r)) {
            data.add(obj("title", issueTitle(i), "thumb", photo(r, i.product.photos.get(0)),
                    "status", shipping(r.user), "detail", r.base + "/wuliu_detail?id=" + i.id()));
        }
        return ok(obj("data", data));
    }

    // ---- pages and images ----

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Object logisticsPage(Req r) {
        Issue i = issue(r.p("id"));
        if (i == null || i.winner == null) {
            return html("物流详情", "<p>没有这条物流信息</p>");
        }
        User u = i.winner.user;
        return html("物流详情", "<p>" + esc(issueTitle(i)) + "</p><p>幸运号码：" + i.luck + "</p><p>揭晓时间："
                + time(i.drawAt) + "</p><p>收货人：" + esc(u.to) + "</p><p>收货地址：" + esc(u.location + u.addr)
                + "</p><p>状态：" + shipping(u) + "</p>");
    }

    private Object page(Req r) throws IOException {
        String path = r.path;
        if (path.startsWith("/upload/")) {
            return uploads.get(path);
        }
        if (path.matches("/img/[A-Za-z0-9_]+\\.png")) {
            return Files.exists(Paths.get(DIR + path)) ? Files.readAllBytes(Paths.get(DIR + path)) : null;
        }
        switch (path) {
            case "/show_aboutus":
                return html("关于我们", "<p>一元夺宝：每件商品分成若干人次，每人次1元，凑满即揭晓幸运号码。当前共有"
                        + products.size() + "件商品在售，已揭晓" + soldOut.size() + "期。</p>");
            case "/show_help":
                return html("帮助中心", "<p>1. 选择商品，加入购物车，用账户余额支付，每人次1元，每人次得到一个号码（从10000001起）。</p>"
                        + "<p>2. 一期商品的人次全部售出后，倒计时" + countdownSeconds + "秒揭晓。</p>"
                        + "<p>3. 幸运号码 = 售罄时最后50条购买时间（时分秒毫秒）之和 % 总需人次 + 10000001，持有该号码者获得商品。</p>"
                        + "<p>4. 余额只能通过充值获得。</p>");
            case "/show_consumer":
                return html("消费者保障", "<p>每期商品揭晓过程公开，计算结果可在商品详情中查看；中奖商品免费发往您填写的收货地址。</p>");
            case "/show_service":
                return html("服务协议", "<p>使用本应用即表示您同意：参与夺宝需先注册并充值，充值金额仅用于购买人次，"
                        + "每期结果按公开规则计算。</p>");
            case "/consult":
                return html("在线客服", "<p>请在“意见反馈”中留言，我们会尽快回复。已收到反馈" + feedback.size() + "条。</p>");
            case "/hl_wx_share":
                User u = byPhone(r.p("old_mobileID"));
                return html("一元夺宝", "<p>" + (u == null ? "好友" : esc(shown(u)))
                        + "邀请您参加一元夺宝：1元即可赢取好礼。</p><p><a href=\"/hl_wx_share\">分享到朋友圈</a></p>");
            default:
                return null;
        }
    }
}
