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
    // Top categories whose lists have their own endpoints; the tabs of 房屋租售 and 周边旅游 are their children.
    static final String EARN = "6", FINANCE = "7", HOUSEKEEPING = "8", WELFARE = "9", HOUSING = "33", TOURISM = "36";
    /** The top categories the search screen routes by parentid (and whose own subcategory it may show as classid). */
    private static final Set<String> ROUTED_BY_PARENT = Set.of(BUSINESS_CATEGORY, EARN, FINANCE, HOUSEKEEPING, WELFARE);
    static final String EARN_PAGE = "index.php/app/index/makeContent"; // the task page, without ?id= (the app appends it)
    /** The Message by which CurrencyActivity, SecondHandHouseEr and housekeepingList know a page past the last. */
    static final String END = "空";
    // Field lists of the beans: ImageSlideBean; InsuranceSlideBean/HousingRentalSlideBean/ManepublicWelfareBannerBean;
    // BuisnessSlideBean; InsuranceDataBean/EductionDataBean.
    private static final String[] SLIDE = {"id", "classid", "title", "picurl", "bannerurl"}, SLIDE_SHORT = {"id", "picurl", "bannerurl"},
            BUSINESS_SLIDE = {"bannerurl", "distance", "id", "title", "picurl"},
            NEARBY_ROW = {"description", "distance", "id", "title", "picurl", "distancestr", "zan", "jing", "wei"};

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
        // home
        on(index, "indexBanner", r -> ok("", slides(data.banners("home", null), SLIDE)));
        on(index, "indexInBanner", r -> ok("", slides(data.banners("home:middle", null), SLIDE)));
        on(index, "bottomAdvertising", r -> ok("", slides(data.banners("home:bottom", null), SLIDE)));
        on(index, "indexRecommend", this::indexRecommend);
        // community
        on(index, "MyCommunityIsRecommended", r -> ok("", types("0", false, "id", "classname", "description")));
        on(index, "MyCommunityCarouselFigure", this::communityCarousel);
        on(index, "Cellswitch", this::cellswitch);
        on(index, "searchCity", this::searchCity);
        on(index, "area", this::area);
        // category lists
        on(index, "peripheryList", this::peripheryList);
        on(index, "bodybuildingList", r -> nearbyList("12", SLIDE_SHORT, r));
        on(index, "educationAndTrainingList", r -> nearbyList("13", SLIDE, r));
        on(index, "RenovationList", r -> nearbyList("14", SLIDE_SHORT, r));
        on(index, "unlockingList", r -> nearbyList("15", SLIDE_SHORT, r));
        on(index, "petsList", r -> nearbyList("16", SLIDE_SHORT, r));
        on(index, "houseList", r -> nearbyList("18", SLIDE_SHORT, r));
        on(index, "insurancelist", r -> nearbyList("19", SLIDE_SHORT, r));
        on(index, "publicWelfareList", r -> ok("", obj("banner", categoryBanners(WELFARE, SLIDE_SHORT),
                "list", rows(items(WELFARE, "", "", null), null, "id", "title", "description", "picurl", "zan"))));
        on(index, "housekeeping", r -> ok("", obj("banner", categoryBanners(HOUSEKEEPING, SLIDE),
                "type", types(HOUSEKEEPING, false, "id", "classname", "description", "picurl"))));
        on(index, "housekeepingList", this::housekeepingList);
        on(index, "financialType", r -> ok("", types(FINANCE, false, "id", "classname", "picurl")));
        on(index, "financialList", this::financialList);
        on(index, "SecondHandHouseType", r -> ok("", types(HOUSING, true, "id", "classname")));
        on(index, "SecondHandHouseEr", this::housingList);
        on(index, "SurroundingTourismType", r -> ok("", types(TOURISM, true, "id", "classname")));
        on(index, "SurroundingTourism", this::tourismList);
        // search
        on(index, "indexSearch", this::indexSearch);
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
        double[] at = point(r);
        Data.Community c = data.communities.stream().min(Comparator.comparingDouble(x -> distanceTo(x, at[0], at[1]))).get();
        return ok("", obj("type", communityType(c, at[0], at[1]),
                "banner", slides(data.banners("community:" + c.id, "community"), "title", "picurl", "bannerurl")));
    }

    /** The request's jing/wei; no fix (0.0/0.0 from a failed location), none or nonsense: the client's own default point. */
    private double[] point(StubServer.Request r) {
        double jing = number(r.p("jing")), wei = number(r.p("wei"));
        if (Double.isNaN(jing) || Double.isNaN(wei) || Math.abs(jing) > 180 || Math.abs(wei) > 90 || (jing == 0 && wei == 0))
            return new double[] {Double.parseDouble(data.settings.defaultJing), Double.parseDouble(data.settings.defaultWei)};
        return new double[] {jing, wei};
    }

    private static double distanceTo(Data.Community c, double jing, double wei) {
        return Data.distance(jing, wei, Double.parseDouble(c.jing), Double.parseDouble(c.wei));
    }

    /** CommunityTypeBean: id, jing, wei, classname, distance (int metres). */
    Map<String, Object> communityType(Data.Community c, double jing, double wei) {
        return obj("id", c.id, "jing", c.jing, "wei", c.wei, "classname", c.classname,
                "distance", (int) Math.round(distanceTo(c, jing, wei)));
    }

    // ---- home -----------------------------------------------------------------------------------

    /** ForRecommendBean: the items marked recommend, classname that of their top category (MyConfig.getCPIndex). */
    private Object indexRecommend(StubServer.Request r) {
        List<Object> rows = new ArrayList<>();
        for (Data.Item it : data.items.stream().filter(i -> i.recommend > 0).sorted(Comparator.comparingInt(i -> i.recommend)).toList()) {
            Map<String, Object> row = row(it, null, "id", "title", "description", "picurl");
            row.put("classname", classname(data.top(it.classid)));
            rows.add(row);
        }
        return ok("", rows);
    }

    // ---- community ------------------------------------------------------------------------------

    /** No id yet (the app's default type): the general community banners. */
    private Object communityCarousel(StubServer.Request r) {
        String id = r.p("ResidentialQuartersId").trim();
        if (!id.isEmpty() && data.communities.stream().noneMatch(c -> c.id.equals(id))) return fail("小区不存在");
        return ok("", slides(data.banners("community:" + id, "community"), SLIDE));
    }

    /** Communities within settings.nearbyRadius of the point, nearest first; when none is that near, all of them. */
    private Object cellswitch(StubServer.Request r) {
        double[] at = point(r);
        List<Data.Community> all = data.communities.stream().sorted(Comparator.comparingDouble(c -> distanceTo(c, at[0], at[1]))).toList();
        List<Data.Community> near = all.stream().filter(c -> distanceTo(c, at[0], at[1]) <= data.settings.nearbyRadius).toList();
        List<Object> rows = new ArrayList<>();
        for (Data.Community c : near.isEmpty() ? all : near) rows.add(communityType(c, at[0], at[1]));
        return ok(near.isEmpty() ? "附近暂无小区，已列出全部小区" : "", rows);
    }

    /** Communities whose city (or name) matches cityname; distance from jing/wei when sent, else from the default point. */
    private Object searchCity(StubServer.Request r) {
        String q = r.p("cityname").trim();
        if (q.isEmpty()) return fail("请输入搜索内容");
        double[] at = point(r);
        List<Object> rows = new ArrayList<>();
        data.communities.stream().filter(c -> c.city.contains(q) || (!c.city.isEmpty() && q.contains(c.city)) || c.classname.contains(q))
                .sorted(Comparator.comparingDouble(c -> distanceTo(c, at[0], at[1]))).forEach(c -> rows.add(communityType(c, at[0], at[1])));
        return ok(rows.isEmpty() ? "没有找到“" + q + "”的小区" : "找到" + rows.size() + "个小区", rows);
    }

    /** BuisnessAreaBean list; the first entry (id "") lifts the area filter. */
    private Object area(StubServer.Request r) {
        List<Object> rows = new ArrayList<>(List.of(obj("id", "", "classname", "全部商圈")));
        for (Data.Area a : data.areas) rows.add(obj("id", a.id, "classname", a.classname));
        return ok("", rows);
    }

    // ---- category lists -------------------------------------------------------------------------

    /** Business list of tag typeid ("" all); past the last page an empty list (the screen steps its page back). */
    private Object peripheryList(StubServer.Request r) {
        String type = r.p("typeid").trim().isEmpty() ? BUSINESS_CATEGORY : r.p("typeid").trim();
        if (!data.under(type, BUSINESS_CATEGORY)) return fail("商户分类不存在");
        double[] at = point(r);
        return ok("", obj("banner", categoryBanners(BUSINESS_CATEGORY, BUSINESS_SLIDE),
                "list", rows(page(items(type, r.p("mainid").trim(), r.p("orderid").trim(), at), r), at,
                        "description", "distancestr", "id", "title", "picurl", "zan")));
    }

    /** The CurrencyActivity lists (BaseInsuranceBean / BaseEductionBean); past the last page Result "1" with Message 空. */
    private Object nearbyList(String category, String[] slide, StubServer.Request r) {
        double[] at = point(r);
        List<Data.Item> rows = page(items(category, r.p("mainid").trim(), r.p("orderid").trim(), at), r);
        if (rows.isEmpty() && pageNumber(r) > 1) return fail(END);
        return ok("", obj("banner", categoryBanners(category, slide), "list", rows(rows, at, NEARBY_ROW)));
    }

    /** Services of house-keeping type lid; no rows: page 1 a message, later pages 空 (the screen then toasts 已全部加载!). */
    private Object housekeepingList(StubServer.Request r) {
        String type = r.p("lid").trim();
        if (!data.under(type, HOUSEKEEPING)) return fail("服务类型不存在");
        double[] at = point(r);
        List<Data.Item> rows = page(items(type, r.p("mainid").trim(), r.p("orderid").trim(), at), r);
        if (rows.isEmpty()) return fail(pageNumber(r) > 1 ? END : "暂无" + classname(type) + "服务");
        return ok("", obj("list", rows(rows, at, "id", "title", "distancestr", "distance", "picurl", "address", "jing", "wei", "zan")));
    }

    /** EarnMoreBean rows of finance type lid; past the last page an empty list. */
    private Object financialList(StubServer.Request r) {
        String type = r.p("lid").trim();
        if (!data.under(type, FINANCE)) return fail("理财类型不存在");
        return ok("", rows(page(items(type, "", "", null), r), null, "id", "title", "price", "picurl", "description", "distancestr", "h5", "zan", "flag"));
    }

    /** Houses of type typeid (the top 33 = all types); past the last page Result "1" with Message 空. */
    private Object housingList(StubServer.Request r) {
        String type = r.p("typeid").trim().isEmpty() ? HOUSING : r.p("typeid").trim();
        if (!data.under(type, HOUSING)) return fail("房源类型不存在");
        double[] at = point(r);
        List<Data.Item> rows = page(items(type, r.p("mainid").trim(), r.p("orderid").trim(), at), r);
        if (rows.isEmpty() && pageNumber(r) > 1) return fail(END);
        return ok("", obj("banner", categoryBanners(HOUSING, SLIDE_SHORT), "list", rows(rows, at,
                "id", "title", "distance", "picurl", "address", "jing", "wei", "zan", "fwmj", "zfdz", "yuejg", "posttime")));
    }

    /** Places of tourism type classid (the top 36 = all types); past the last page an empty list. */
    private Object tourismList(StubServer.Request r) {
        String type = r.p("classid").trim().isEmpty() ? TOURISM : r.p("classid").trim();
        if (!data.under(type, TOURISM)) return fail("类型不存在");
        return ok("", rows(page(items(type, "", "", null), r), null, "id", "title", "picurl", "description"));
    }

    // ---- search ---------------------------------------------------------------------------------

    /**
     * SearchBean (id, parentid, classid as ints): items whose title contains search, of top category classid and of
     * category cid or below, when given. parentid is the top category; classid the item's own category under the tops
     * the screen routes by parentid, else the top (the screen knows 33 and 36, not their tabs).
     */
    private Object indexSearch(StubServer.Request r) {
        String q = r.p("search").trim(), top = r.p("classid").trim(), cid = r.p("cid").trim();
        if (q.isEmpty()) return fail("请输入搜索内容");
        List<Object> rows = new ArrayList<>();
        for (Data.Item it : data.items) {
            String itTop = data.top(it.classid);
            if (!it.title.contains(q) || (!top.isEmpty() && !top.equals("0") && !top.equals(itTop))
                    || (!cid.isEmpty() && !cid.equals("0") && !data.under(it.classid, cid))) continue;
            rows.add(obj("description", it.description, "id", Integer.parseInt(it.id), "title", it.title, "picurl", data.url(it.picurl),
                    "parentid", Integer.parseInt(itTop), "h5", h5(it),
                    "classid", Integer.parseInt(ROUTED_BY_PARENT.contains(itTop) ? it.classid : itTop), "classname", classname(it.classid)));
        }
        return ok(rows.isEmpty() ? "没有找到与“" + q + "”相关的内容" : "找到" + rows.size() + "条结果", rows);
    }

    // ---- rows of items, categories and banners --------------------------------------------------

    /** Items of a category (itself or below) in area ("" all), ordered "1" most liked, else nearest to at (by id without at). */
    private List<Data.Item> items(String category, String area, String order, double[] at) {
        Comparator<Data.Item> near = Comparator.comparingDouble(i -> {
            double d = distance(i, at);
            return Double.isNaN(d) ? Double.MAX_VALUE : d;
        });
        Comparator<Data.Item> by = "1".equals(order) ? Comparator.<Data.Item>comparingInt(i -> -i.zan).thenComparing(near) : near;
        return data.items.stream().filter(i -> data.under(i.classid, category) && (area.isEmpty() || area.equals(i.area)))
                .sorted(by.thenComparingInt(i -> Integer.parseInt(i.id))).toList();
    }

    private static int pageNumber(StubServer.Request r) {
        try {
            return Math.max(1, Integer.parseInt(r.p("page").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The request's page (1-based, settings.pageSize rows); past the end empty. */
    private <T> List<T> page(List<T> all, StubServer.Request r) {
        int size = data.settings.pageSize, from = (pageNumber(r) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** Metres from at, NaN without a point or without the item's coordinates. */
    private static double distance(Data.Item it, double[] at) {
        double jing = number(it.jing), wei = number(it.wei);
        return at == null || Double.isNaN(jing) || Double.isNaN(wei) ? Double.NaN : Data.distance(at[0], at[1], jing, wei);
    }

    private static String distanceText(double metres) {
        return metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000);
    }

    private static Map<String, Object> pick(Function<String, Object> field, String... names) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String n : names) m.put(n, field.apply(n));
        return m;
    }

    /** The named bean fields of an item: picurl absolute, distance/distancestr from at ("" when either has no point). */
    private Map<String, Object> row(Data.Item it, double[] at, String... names) {
        double d = distance(it, at);
        return pick(f -> switch (f) {
            case "id" -> it.id;
            case "classid" -> it.classid;
            case "title" -> it.title;
            case "description" -> it.description;
            case "content" -> it.content;
            case "picurl" -> data.url(it.picurl);
            case "price" -> it.price;
            case "businessmobile" -> it.businessmobile;
            case "address" -> it.address;
            case "jing" -> it.jing;
            case "wei" -> it.wei;
            case "posttime" -> it.posttime;
            case "fwmj" -> it.fwmj;
            case "zfdz" -> it.zfdz;
            case "yuejg" -> it.yuejg;
            case "zhuangxiu" -> it.zhuangxiu;
            case "zan" -> String.valueOf(it.zan);
            case "hits" -> String.valueOf(it.hits);
            case "distance" -> Double.isNaN(d) ? "" : String.valueOf(Math.round(d));
            case "distancestr" -> Double.isNaN(d) ? "" : distanceText(d);
            case "h5" -> h5(it);
            case "flag" -> "0"; // EarnMoreBean: task claimed; these lists carry no uid
            default -> throw new IllegalArgumentException("item field " + f);
        }, names);
    }

    /** The task page of an earn item (opened with ?id=), "" for the others. */
    private String h5(Data.Item it) {
        return EARN.equals(data.top(it.classid)) ? data.url(EARN_PAGE) : "";
    }

    private List<Object> rows(List<Data.Item> items, double[] at, String... names) {
        List<Object> out = new ArrayList<>();
        for (Data.Item it : items) out.add(row(it, at, names));
        return out;
    }

    private String classname(String categoryId) {
        Data.Category c = data.category(categoryId);
        return c == null ? "" : c.classname;
    }

    /** The child categories of parent as rows; all: first the parent itself as 全部 (its screens start on the parent's id). */
    private List<Object> types(String parent, boolean all, String... names) {
        List<Object> out = new ArrayList<>();
        if (all) out.add(obj("id", parent, "classname", "全部"));
        for (Data.Category c : data.children(parent)) out.add(pick(f -> switch (f) {
            case "id" -> c.id;
            case "classname" -> c.classname;
            case "description" -> c.description;
            case "picurl" -> data.url(c.picurl);
            default -> throw new IllegalArgumentException("category field " + f);
        }, names));
        return out;
    }

    /** Banners as rows; a banner has no place of its own, so a distance field is "". */
    private List<Object> slides(List<Data.Banner> banners, String... names) {
        List<Object> out = new ArrayList<>();
        for (Data.Banner b : banners) out.add(pick(f -> switch (f) {
            case "id" -> b.id;
            case "classid" -> b.classid;
            case "title" -> b.title;
            case "picurl" -> data.url(b.picurl);
            case "bannerurl" -> data.url(b.bannerurl);
            case "distance" -> "";
            default -> throw new IllegalArgumentException("banner field " + f);
        }, names));
        return out;
    }

    /** The banners of a category ("category:<id>"), else the general category banners. */
    private List<Object> categoryBanners(String category, String... names) {
        return slides(data.banners("category:" + category, "category"), names);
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
