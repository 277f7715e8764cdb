// Stand-in replacement for the app's PHP backend (which cannot be had): the actions of
// /index.php/app/index/<action> and /index.php/app/Common/<action>, computed from Data and the request.
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

final class Api {
    /** An HTML page (the WebView pages); status 404 for unknown content. */
    record Html(int status, String html) {}

    private record Code(String code, String session, long expires) {}

    static final String BUSINESS_CATEGORY = "5"; // 周边商户, whose children are the business tags

    final Data data;
    final Map<String, byte[]> uploads = new HashMap<>(); // "uploads/image/..." -> bytes written by the app
    private final Map<String, Code> codes = new HashMap<>(); // "register:<mobile>" / "reset:<mobile>"
    private final Set<String> sessions = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<StubServer.Request, Object>> index = new HashMap<>(), common = new HashMap<>();
    private int uploadSeq;

    Api(Data data) {
        this.data = data;
        // splash, ad, location
        on(index, "peripheryType", this::peripheryType);
        on(index, "startPageImage", this::startPageImage);
        on(index, "advertisement", this::advertisement);
        on(index, "indexLocation", this::indexLocation);
        // account
        on(index, "reginsertYzm", r -> sendCode("register", r));
        on(index, "resetYzm", r -> sendCode("reset", r));
        on(index, "reginsert", this::register);
        on(index, "resetpass", this::resetPassword);
        on(index, "login", this::login);
        // mine
        on(index, "userContent", this::userContent);
        on(index, "signin", this::signin);
        on(index, "CustomerService", this::customerService);
        on(index, "about", r -> staticPage("about", ""));
        on(index, "productIntroduction", r -> staticPage("productIntroduction", ""));
        on(index, "IntegralRule", r -> staticPage("IntegralRule",
                p("每日签到一次得 " + data.settings.signinPoints + " 积分，每天限签到一次。")));
        on(index, "OffLineNumber", this::offLineNumber);
        on(index, "inviteCode", this::inviteCode);
        on(index, "makeContent", this::makeContent);
        on(index, "makeContentFx", this::makeContent);
        // upload
        on(common, "uploadJson", this::uploadJson);
    }

    private static void on(Map<String, Function<StubServer.Request, Object>> m, String action, Function<StubServer.Request, Object> f) {
        m.put(action.toLowerCase(), f);
    }

    /** The handler of controller/action (case-insensitive), or null. */
    Function<StubServer.Request, Object> action(String controller, String action) {
        Map<String, Function<StubServer.Request, Object>> m = controller.equalsIgnoreCase("index") ? index
                : controller.equalsIgnoreCase("Common") ? common : Map.of();
        return m.get(action.toLowerCase());
    }

    // ---- envelope -------------------------------------------------------------------------------

    static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Result", "0");
        m.put("Message", message);
        m.put("data", data);
        return m;
    }

    /** A failure carries no data: a value of the wrong type would break the client's parse. */
    static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("Result", "1");
        m.put("Message", message);
        return m;
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    // ---- splash, ad, location -------------------------------------------------------------------

    private Object peripheryType(StubServer.Request r) {
        List<Object> tags = new ArrayList<>();
        for (Data.Category c : data.children(BUSINESS_CATEGORY)) tags.add(obj("id", c.id, "classname", c.classname));
        return ok("", tags);
    }

    /** Read by fastjson into SplashJson (result, data): "Result" matches its result property. */
    private Object startPageImage(StubServer.Request r) {
        String image = data.settings.startPageImage;
        if (image == null || image.isEmpty()) return obj("Result", "1", "Message", "暂无启动页图片", "data", "");
        return ok("", data.url(image));
    }

    private Object advertisement(StubServer.Request r) {
        Data.Advertisement ad = data.advertisement(r.p("id").trim());
        if (ad == null) return new Html(404, page("广告", p("广告不存在或已下线。")));
        StringBuilder body = new StringBuilder();
        if (!ad.picurl.isEmpty()) body.append("<img src=\"").append(esc(data.url(ad.picurl))).append("\" alt=\"\">");
        for (String s : ad.paragraphs) body.append(p(s));
        return new Html(200, page(ad.title, body.toString()));
    }

    private Object indexLocation(StubServer.Request r) {
        if (data.communities.isEmpty()) return fail("暂无小区数据");
        double jing = number(r.p("jing")), wei = number(r.p("wei"));
        // No fix (0.0/0.0 from a failed location) or nonsense: the client's own default point.
        if (Double.isNaN(jing) || Double.isNaN(wei) || Math.abs(jing) > 180 || Math.abs(wei) > 90 || (jing == 0 && wei == 0)) {
            jing = Double.parseDouble(data.settings.defaultJing);
            wei = Double.parseDouble(data.settings.defaultWei);
        }
        final double fj = jing, fw = wei;
        Data.Community c = data.communities.stream().min(Comparator.comparingDouble(x -> distanceTo(x, fj, fw))).get();
        List<Object> banners = new ArrayList<>();
        for (Data.Banner b : data.banners("community:" + c.id, "community"))
            banners.add(obj("title", b.title, "picurl", data.url(b.picurl), "bannerurl", data.url(b.bannerurl)));
        return ok("", obj("type", communityType(c, jing, wei), "banner", banners));
    }

    private static double distanceTo(Data.Community c, double jing, double wei) {
        return Data.distance(jing, wei, Double.parseDouble(c.jing), Double.parseDouble(c.wei));
    }

    /** CommunityTypeBean: id, jing, wei, classname, distance (int metres). */
    Map<String, Object> communityType(Data.Community c, double jing, double wei) {
        return obj("id", c.id, "jing", c.jing, "wei", c.wei, "classname", c.classname,
                "distance", (int) Math.round(distanceTo(c, jing, wei)));
    }

    // ---- account --------------------------------------------------------------------------------

    private static boolean isMobile(String s) {
        return s.matches("1\\d{10}");
    }

    /** reginsertYzm / resetYzm: a fresh code for the mobile, tied to the PHPSESSID session it sets. */
    private Object sendCode(String purpose, StubServer.Request r) {
        String mobile = r.p("mobile").trim();
        if (!isMobile(mobile)) return fail("请输入正确的手机号");
        boolean registered = data.userByMobile(mobile) != null;
        if (purpose.equals("register") && registered) return fail("该手机号已注册");
        if (purpose.equals("reset") && !registered) return fail("该手机号未注册");
        String session = r.cookies.get("PHPSESSID");
        if (session == null || !sessions.contains(session)) {
            session = String.format("%032x", new java.math.BigInteger(128, random));
            sessions.add(session);
        }
        r.setCookies.add("PHPSESSID=" + session + "; path=/");
        String code = String.format("%06d", random.nextInt(1_000_000));
        int ttl = Integer.getInteger("stubserver.codeTtlSeconds", data.settings.codeTtlSeconds);
        codes.put(purpose + ":" + mobile, new Code(code, session, System.currentTimeMillis() + ttl * 1000L));
        StubServer.log("sms purpose=" + purpose + " mobile=" + mobile + " code=" + code + " session=" + session + " ttl=" + ttl + "s");
        return ok("验证码已发送", "");
    }

    /** Null when yzm is the live code of that mobile (and of the request's session, when it carries one). */
    private String checkCode(String purpose, String mobile, String yzm, StubServer.Request r) {
        if (yzm.isEmpty()) return "请输入验证码";
        Code c = codes.get(purpose + ":" + mobile);
        if (c == null) return "请先获取验证码";
        if (!c.code.equals(yzm)) return "验证码错误";
        if (System.currentTimeMillis() > c.expires) return "验证码已过期，请重新获取";
        String session = r.cookies.get("PHPSESSID");
        if (session != null && !session.isEmpty() && !session.equals("null") && !session.equals(c.session))
            return "验证码与获取时的会话不符，请重新获取";
        return null;
    }

    private Object register(StubServer.Request r) {
        String mobile = r.p("mobile").trim(), password = r.p("password"), yqm = r.p("yqm").trim();
        if (!isMobile(mobile)) return fail("请输入正确的手机号");
        if (data.userByMobile(mobile) != null) return fail("该手机号已注册");
        String error = checkCode("register", mobile, r.p("yzm").trim(), r);
        if (error != null) return fail(error);
        if (password.isEmpty()) return fail("密码不能为空");
        if (!password.equals(r.p("passwords"))) return fail("两次输入的密码不一致");
        Data.User inviter = null;
        if (!yqm.isEmpty()) {
            inviter = data.userById(yqm) != null ? data.userById(yqm) : data.userByMobile(yqm);
            if (inviter == null) return fail("邀请码无效");
        }
        Data.User u = new Data.User();
        u.id = data.nextUserId();
        u.mobile = mobile;
        u.password = password;
        u.username = "用户" + mobile.substring(7);
        u.face = data.settings.defaultFace;
        u.inviter = inviter == null ? "" : inviter.id;
        data.users.add(u);
        codes.remove("register:" + mobile);
        StubServer.log("registered id=" + u.id + " mobile=" + mobile + (inviter == null ? "" : " inviter=" + inviter.id));
        return ok("注册成功", "");
    }

    private Object resetPassword(StubServer.Request r) {
        String mobile = r.p("mobile").trim(), password = r.p("password");
        if (!isMobile(mobile)) return fail("请输入正确的手机号");
        Data.User u = data.userByMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        String error = checkCode("reset", mobile, r.p("yzm").trim(), r);
        if (error != null) return fail(error);
        if (password.isEmpty()) return fail("密码不能为空");
        if (!password.equals(r.p("passwords"))) return fail("两次输入的密码不一致");
        u.password = password;
        codes.remove("reset:" + mobile);
        return ok("密码重置成功", "");
    }

    private Object login(StubServer.Request r) {
        String mobile = r.p("mobile").trim();
        if (!isMobile(mobile)) return fail("请输入正确的手机号");
        Data.User u = data.userByMobile(mobile);
        if (u == null) return fail("该手机号未注册");
        if (!u.password.equals(r.p("password"))) return fail("密码错误");
        return ok("登录成功", user(u));
    }

    /** UserBean, field for field. */
    Map<String, Object> user(Data.User u) {
        String today = LocalDate.now().toString();
        return obj("id", u.id, "username", u.username, "mobile", u.mobile, "cnname", u.cnname, "face", data.url(u.face),
                "integral", String.valueOf(u.integral), "expval", String.valueOf(u.expval), "money", u.money,
                "sum", String.valueOf(data.referrals(u).size()), "sign", u.signins.contains(today) ? "1" : "0",
                "signday", String.valueOf(u.signins.size()));
    }

    // ---- mine -----------------------------------------------------------------------------------

    private Data.User currentUser(StubServer.Request r) {
        String uid = r.p("uid").trim();
        return uid.isEmpty() ? null : data.userById(uid);
    }

    private Object userContent(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail(r.p("uid").trim().isEmpty() ? "请先登录" : "用户不存在");
        return ok("", user(u));
    }

    private Object signin(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        String today = LocalDate.now().toString();
        if (u.signins.contains(today)) return fail("今天已经签到过了");
        int points = data.settings.signinPoints;
        u.signins.add(today);
        u.integral += points;
        u.expval += points;
        return ok("签到成功", "签到成功，积分+" + points);
    }

    private Object customerService(StubServer.Request r) {
        String phone = data.settings.customerService;
        return phone == null || phone.isEmpty() ? fail("暂无客服电话") : ok("", phone);
    }

    private Object staticPage(String name, String extra) {
        Data.Page pg = data.pages.get(name);
        if (pg == null) return new Html(404, page("页面不存在", p("页面不存在。")));
        StringBuilder body = new StringBuilder(extra);
        for (String s : pg.paragraphs) body.append(p(s));
        return new Html(200, page(pg.title, body.toString()));
    }

    /** The app passes no uid here; when one is given the page lists that user's referrals. */
    private Object offLineNumber(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return staticPage("OffLineNumber", "");
        List<Data.User> refs = data.referrals(u);
        StringBuilder list = new StringBuilder(p(u.username + "，您已邀请 " + refs.size() + " 人。")).append("<ul>");
        for (Data.User o : refs) list.append("<li>").append(esc(o.username + " " + o.mobile.substring(0, 3) + "****" + o.mobile.substring(7))).append("</li>");
        return staticPage("OffLineNumber", list.append("</ul>").toString());
    }

    private Object inviteCode(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return new Html(200, page("邀请码", p("请先登录后查看邀请码。")));
        return staticPage("inviteCode", p(u.username + " 的邀请码：") + "<h2 id=\"code\">" + esc(u.id) + "</h2>");
    }

    /** The earn-task page; the id may arrive as "5?id=5" (Home appends a second query). */
    private Object makeContent(StubServer.Request r) {
        String id = r.p("id").replaceAll("^\\s*(\\d*).*$", "$1");
        Data.Item it = data.item(id);
        if (it == null) return new Html(404, page("任务", p("内容不存在。")));
        String body = (it.picurl.isEmpty() ? "" : "<img src=\"" + esc(data.url(it.picurl)) + "\" alt=\"\">")
                + p(it.description) + (it.price.isEmpty() ? "" : p("奖励：" + it.price + " 元")) + it.content
                + "<p><button onclick=\"window.AndroidFunction&&AndroidFunction.callPhone()\">拨打电话</button> "
                + "<button onclick=\"window.AndroidFunction&&AndroidFunction.clickMakeMoney()\">领取奖励</button> "
                + "<button onclick=\"window.AndroidFunction&&AndroidFunction.shareMakeMoney()\">分享</button></p>";
        return new Html(200, page(it.title, body));
    }

    // ---- upload ---------------------------------------------------------------------------------

    /** Common/uploadJson: the file part "image", kept in memory for the run; data = its URL. */
    private Object uploadJson(StubServer.Request r) {
        StubServer.Upload f = r.files.get("image");
        if (f == null || f.bytes().length == 0) return fail("请选择要上传的图片");
        String ext = imageType(f.bytes());
        if (ext == null) return fail("只能上传图片");
        String path = "uploads/image/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/"
                + System.currentTimeMillis() + "_" + (++uploadSeq) + "." + ext;
        uploads.put(path, f.bytes());
        return ok("上传成功", data.url(path));
    }

    static String imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        return null;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title>"
                + "<style>body{font-family:sans-serif;margin:16px;color:#333}img{max-width:100%}</style></head>"
                + "<body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }
}
