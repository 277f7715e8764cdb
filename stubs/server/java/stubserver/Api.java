// Stand-in replacement for the app's PHP backend (which cannot be had): the actions of
// /index.php/app/index/<action> and /index.php/app/Common/<action>, computed from Data and the request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
    /** 物业通知: its items are the property notices (of Item.community, "" all), each with its page NOTICE_PAGE<id>. */
    static final String NOTICE = "10", NOTICE_PAGE = "index.php/app/index/noticeContent/id/";
    /** The newest version's download (banben), made at start: a zip holding community-<version>.apk. */
    static final String APP_ZIP = "uploads/app/community-%s.zip";
    /** The Message by which CurrencyActivity, SecondHandHouseEr and housekeepingList know a page past the last. */
    static final String END = "空";
    // Field lists of the beans: ImageSlideBean; InsuranceSlideBean/HousingRentalSlideBean/ManepublicWelfareBannerBean;
    // BuisnessSlideBean; InsuranceDataBean/EductionDataBean.
    private static final String[] SLIDE = {"id", "classid", "title", "picurl", "bannerurl"}, SLIDE_SHORT = {"id", "picurl", "bannerurl"},
            BUSINESS_SLIDE = {"bannerurl", "distance", "id", "title", "picurl"},
            NEARBY_ROW = {"description", "distance", "id", "title", "picurl", "distancestr", "zan", "jing", "wei"};
    // Field lists of EarnMoreBean; of the details ProductBean, BodyBuidingDetailBean, HousingRentalDetailBean; of
    // CommunityPropertyJunkBean and JunkDetailBean.
    private static final String[] EARN_ROW = {"id", "title", "price", "picurl", "description", "distancestr", "h5", "zan", "flag"},
            PRODUCT = {"id", "description", "title", "address", "wei", "businessmobile", "jing", "content", "picarr", "zan", "userzan", "userCollection"},
            BODY_DETAIL = {"description", "title", "address", "wei", "zhuangxiu", "jing", "yuejg", "zfdz", "content", "businessmobile",
                    "picarr", "zan", "userzan", "userCollection", "fwmj"},
            HOUSE_DETAIL = {"description", "title", "address", "jing", "wei", "zhuangxiu", "fwmj", "yuejg", "zfdz", "businessmobile",
                    "content", "picarr", "userzan", "userCollection", "hits", "zan", "posttime"},
            JUNK = {"id", "title", "picurl", "transferprice", "posttime"},
            JUNK_DETAIL = {"id", "title", "mobile", "transferprice", "originalprice", "content", "hits", "posttime", "picurl", "picarr"};
    /** What PhoneCallTask's state 1, 2, 3 earns a reward for. */
    private static final List<String> TASK_KINDS = List.of("", "领取任务奖励", "分享任务奖励", "拨打电话奖励");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Data data;
    final Map<String, byte[]> uploads = new HashMap<>(); // "uploads/..." -> bytes written by the app, and the version download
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
        // details (any item by its id: the ids are global), collections and likes
        on(index, "peripheryContent", r -> detail(r, PRODUCT));
        on(index, "financialContet", r -> detail(r, PRODUCT));
        for (String a : List.of("BodybuildingContent", "educationAndTrainingContent", "RenovationContent", "petsContent", "HouseContent",
                "InsuranceContent", "unlockingContent", "SurroundingTourismContent", "housekeepingContent"))
            on(index, a, r -> detail(r, BODY_DETAIL));
        on(index, "SecondHandHouseContent", r -> detail(r, HOUSE_DETAIL));
        on(index, "publicWelfareContent", r -> detail(r, "id", "title", "posttime", "picurl", "content"));
        on(index, "peripheryCollection", r -> mark(r, false));
        on(index, "peripheryZan", r -> mark(r, true));
        on(index, "Mycollection", this::myCollection);
        on(index, "deleteCollection", this::deleteCollection);
        // earn
        on(index, "makeMoney", r -> ok("", types(EARN, false, "id", "classname", "picurl")));
        on(index, "makeList", this::makeList);
        on(index, "makemobile", this::makemobile);
        on(index, "makeLikeCollection", r -> task(r.p("lid")) == null ? fail("任务不存在") : detail(r, "userzan", "userCollection"));
        on(index, "PhoneCallTask", this::phoneCallTask);
        // account centre and settings
        on(index, "accountCenter", this::accountCenter);
        on(index, "transactionDetails", this::transactionDetails);
        on(index, "withdrawals", this::withdrawals);
        on(index, "changeuser", this::changeUser);
        on(index, "changeavatar", this::changeAvatar);
        on(index, "password", this::changePassword);
        on(index, "banben", this::banben);
        on(index, "feedback", this::feedback);
        // property hall, per community (ResidentialQuartersId)
        on(index, "PropertynoticeBanner", r -> communityBanners(r, "notice"));
        on(index, "PropertyServicesBanner", r -> communityBanners(r, "services"));
        on(index, "PropertyNotice", this::propertyNotice);
        on(index, "noticeContent", this::noticeContent);
        on(index, "PropertyServices", this::propertyServices);
        on(index, "LivingPayment", r -> quarters(r) == null ? fail("小区不存在")
                : quarters(r).payment.isEmpty() ? fail("暂无缴费信息") : ok("", quarters(r).payment));
        on(index, "TelephoneRepairProperty", this::repairPhone);
        on(index, "PublicRepairSingleUpload", r -> repair("public", r));
        on(index, "individualRepair", r -> repair("personal", r));
        on(index, "VintageList", this::vintageList);
        on(index, "VintageContent", this::vintageContent);
        on(index, "BrowseVolume", this::browseVolume);
        on(index, "VintageReleaseUpload", this::vintageRelease);
        // upload
        on(common, "uploadJson", this::uploadJson);
        if (!data.settings.latestVersion.isEmpty()) uploads.put(String.format(APP_ZIP, data.settings.latestVersion), appZip(data.settings.latestVersion));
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
        return ok("", rows(page(items(type, "", "", null), r), null, EARN_ROW));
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

    /** The named bean fields of an item. */
    private Map<String, Object> row(Data.Item it, double[] at, String... names) {
        return pick(f -> field(it, at, f), names);
    }

    /** A bean field of an item: picurl and picarr absolute, distance/distancestr from at ("" when either has no point). */
    private Object field(Data.Item it, double[] at, String f) {
        double d = distance(it, at);
        return switch (f) {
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
            case "flag" -> it.promoted ? "1" : "0"; // EarnMoreBean: the 推广 badge
            case "picarr" -> (it.picarr.isEmpty() && !it.picurl.isEmpty() ? List.of(it.picurl) : it.picarr).stream().map(data::url).toList();
            case "classname" -> classname(data.top(it.classid)); // that of the top category, by which the app picks the screen
            default -> throw new IllegalArgumentException("item field " + f);
        };
    }

    /** The page of an item: an earn task's (opened with ?id=), a notice's own ("" without content), else "". */
    private String h5(Data.Item it) {
        String top = data.top(it.classid);
        if (EARN.equals(top)) return data.url(EARN_PAGE);
        return NOTICE.equals(top) && !it.content.isEmpty() ? data.url(NOTICE_PAGE + it.id) : "";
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
        // The code reaches no phone here: it is only written to the server log, whereas the real
        // service texts it to the mobile.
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
                "integral", String.valueOf(u.integral), "expval", String.valueOf(u.expval), "money", money(sum(u)),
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

    /** The earn-task page of item id. */
    private Object makeContent(StubServer.Request r) {
        String id = r.p("id").trim();
        Data.Item it = data.item(id);
        if (it == null) return new Html(404, page("任务", p("内容不存在。")));
        String body = (it.picurl.isEmpty() ? "" : "<img src=\"" + esc(data.url(it.picurl)) + "\" alt=\"\">")
                + p(it.description) + (it.price.isEmpty() ? "" : p("奖励：" + it.price + " 元")) + it.content
                + "<p><button onclick=\"window.AndroidFunction&&AndroidFunction.callPhone()\">拨打电话</button> "
                + "<button onclick=\"window.AndroidFunction&&AndroidFunction.clickMakeMoney()\">领取奖励</button> "
                + "<button onclick=\"window.AndroidFunction&&AndroidFunction.shareMakeMoney()\">分享</button>"
                + (Double.isNaN(number(it.jing)) || Double.isNaN(number(it.wei)) ? "" : " <button onclick=\"window.AndroidFunction&&"
                        + "AndroidFunction.showMap(" + number(it.wei) + "," + number(it.jing) + ")\">查看地图</button>") + "</p>";
        return new Html(200, page(it.title, body));
    }

    // ---- details, collections, likes ------------------------------------------------------------

    /** A detail: the item of lid (or id) with the uid's own userzan/userCollection (both "0" without a uid); a view raises hits. */
    private Object detail(StubServer.Request r, String... names) {
        Data.Item it = data.item((r.params.containsKey("lid") ? r.p("lid") : r.p("id")).trim());
        if (it == null) return fail("内容不存在");
        it.hits++;
        Data.User u = currentUser(r);
        return ok("", pick(f -> switch (f) {
            case "userzan" -> u != null && u.likes.contains(it.id) ? "1" : "0";
            case "userCollection" -> u != null && u.collections.contains(it.id) ? "1" : "0";
            default -> field(it, null, f);
        }, names));
    }

    /** peripheryCollection / peripheryZan: adds item lid to the uid's collections or likes once; a like raises the item's zan. */
    private Object mark(StubServer.Request r, boolean like) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        Data.Item it = data.item(r.p("lid").trim());
        if (it == null) return fail("内容不存在");
        List<String> marks = like ? u.likes : u.collections;
        if (marks.contains(it.id)) return fail(like ? "您已经赞过了" : "您已经收藏过了");
        marks.add(it.id);
        if (like) it.zan++;
        return ok(like ? "点赞成功" : "收藏成功", "");
    }

    /** MyCollectsBean rows, newest first; id is the item's own (the app opens and deletes by it). None: a Message. */
    private Object myCollection(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        List<Object> rows = new ArrayList<>();
        for (int i = u.collections.size() - 1; i >= 0; i--) {
            Data.Item it = data.item(u.collections.get(i));
            if (it != null) rows.add(row(it, null, "id", "classid", "title", "picurl", "description", "classname"));
        }
        return rows.isEmpty() ? fail("你暂时无任何收藏") : ok("", rows);
    }

    private Object deleteCollection(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        return u.collections.remove(r.p("lid").trim()) ? ok("删除成功", "") : fail("该收藏不存在");
    }

    // ---- earn -----------------------------------------------------------------------------------

    /** An earn task by id, or null. */
    private Data.Item task(String id) {
        Data.Item it = data.item(id.trim());
        return it != null && EARN.equals(data.top(it.classid)) ? it : null;
    }

    /** EarnMoreBean rows of the tasks of earn category lid (no paging); none: a Message (the screen shows its help image). */
    private Object makeList(StubServer.Request r) {
        String type = r.p("lid").trim();
        if (!data.under(type, EARN)) return fail("任务分类不存在");
        List<Data.Item> tasks = items(type, "", "", null);
        return tasks.isEmpty() ? fail("该分类暂无任务") : ok("", rows(tasks, null, EARN_ROW));
    }

    private Object makemobile(StubServer.Request r) {
        Data.Item it = task(r.p("id"));
        if (it == null) return fail("任务不存在");
        return it.businessmobile.isEmpty() ? fail("该任务暂无商家电话") : ok("", it.businessmobile);
    }

    /** state 1 claim, 2 share, 3 call: the task's reward (its price) once per user, task and state; the inviter gets a rebate. */
    private Object phoneCallTask(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        Data.Item it = task(r.p("lid"));
        if (it == null) return fail("任务不存在");
        String state = r.p("state").trim();
        if (!state.matches("[123]")) return fail("未知的任务类型");
        String kind = TASK_KINDS.get(Integer.parseInt(state));
        if (data.trades(u).stream().anyMatch(t -> t.kind.equals("reward") && t.lid.equals(it.id) && t.state.equals(state)))
            return fail("您已经领取过该任务的" + kind);
        BigDecimal reward = amount(it.price);
        if (reward == null) return fail("该任务暂无奖励");
        trade(u, "reward", kind, it.title, reward, it.id, state, "");
        Data.User inviter = data.userById(u.inviter);
        BigDecimal rebate = reward.multiply(BigDecimal.valueOf(data.settings.rebatePercent)).movePointLeft(2).setScale(2, RoundingMode.DOWN);
        if (inviter != null && rebate.signum() > 0) trade(inviter, "rebate", "下线返利", u.username, rebate, it.id, state, "");
        return ok("恭喜您获得" + kind + " " + money(reward) + " 元", "");
    }

    // ---- account centre -------------------------------------------------------------------------

    /** A positive amount of at most two decimals, else null. */
    private static BigDecimal amount(String s) {
        BigDecimal b = s.trim().matches("\\d+(\\.\\d{1,2})?") ? new BigDecimal(s.trim()) : null;
        return b == null || b.signum() <= 0 ? null : b;
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    /** The sum of the user's trades of those kinds (all kinds: the balance, UserBean.money and the withdrawable can). */
    private BigDecimal sum(Data.User u, String... kinds) {
        return data.trades(u).stream().filter(t -> kinds.length == 0 || List.of(kinds).contains(t.kind))
                .map(t -> new BigDecimal(t.price)).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private void trade(Data.User u, String kind, String name, String username, BigDecimal amount, String lid, String state, String alipay) {
        Data.Trade t = new Data.Trade();
        t.id = Data.nextId(data.trades.stream().map(x -> x.id));
        t.uid = u.id;
        t.kind = kind;
        t.name = name;
        t.username = username;
        t.price = money(amount);
        t.time = now();
        t.lid = lid;
        t.state = state;
        t.alipay = alipay;
        data.trades.add(t);
        stored("trade", t);
    }

    /** AccountCenterBean: money all earned (rewards and rebates), can the balance, alreday all withdrawn, returngold the rebates. */
    private Object accountCenter(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        return ok("获取成功", obj("id", u.id, "alreday", money(sum(u, "withdraw").negate()), "money", money(sum(u, "reward", "rebate")),
                "can", money(sum(u)), "returngold", money(sum(u, "rebate"))));
    }

    /** TradeItem rows, newest first, price signed. */
    private Object transactionDetails(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        List<Object> rows = new ArrayList<>();
        data.trades(u).stream().sorted(Comparator.comparingInt((Data.Trade t) -> Integer.parseInt(t.id)).reversed())
                .forEach(t -> rows.add(obj("id", t.id, "username", t.username, "time", t.time, "price",
                        (t.price.startsWith("-") ? "" : "+") + t.price, "name", t.name)));
        return ok(rows.isEmpty() ? "暂无交易记录" : "获取成功", rows);
    }

    private Object withdrawals(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        BigDecimal amount = amount(r.p("money")), can = sum(u);
        String alipay = r.p("alipay").trim();
        if (amount == null) return fail("请输入正确的提现金额");
        if (alipay.isEmpty()) return fail("请输入支付宝账号");
        if (amount.compareTo(can) > 0) return fail("可提现金额不足，当前可提现" + money(can) + "元");
        trade(u, "withdraw", "提现", "支付宝 " + alipay, amount.negate(), "", "", alipay);
        return ok("提现申请已提交", "");
    }

    // ---- settings -------------------------------------------------------------------------------

    private Object changeUser(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        String name = r.p("username").trim();
        if (name.isEmpty()) return fail("昵称不能为空");
        if (name.length() > 20) return fail("昵称不能超过20个字");
        u.username = name;
        return ok("修改成功", "");
    }

    /** Multipart uid and image: the image becomes the user's face; data its URL. */
    private Object changeAvatar(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        Object refused = imageRefusal(r);
        if (refused != null) return refused;
        u.face = store(r, "uploads/avatar/" + u.id + "_");
        return ok("头像修改成功", data.url(u.face));
    }

    private Object changePassword(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        String password = r.p("password");
        if (!u.password.equals(r.p("oldpassword"))) return fail("原密码错误");
        if (password.isEmpty()) return fail("新密码不能为空");
        if (!password.equals(r.p("npassword"))) return fail("两次输入的新密码不一致");
        u.password = password;
        return ok("密码修改成功", "");
    }

    /** VersionBean (+ text): the newest version and its zip when banbenhao is older; else the caller's own version, no app. */
    private Object banben(StubServer.Request r) {
        String mine = r.p("banbenhao").trim(), latest = data.settings.latestVersion;
        if (mine.isEmpty()) return fail("缺少版本号");
        if (latest.isEmpty() || compareVersions(mine, latest) >= 0)
            return ok("当前版本已是最新版本", obj("title", mine, "text", "当前版本已是最新版本", "app", ""));
        return ok("发现新版本 " + latest, obj("title", latest, "text", data.settings.versionText, "app", data.url(String.format(APP_ZIP, latest))));
    }

    /** Dotted versions compared number by number (a missing or non-numeric part counts 0). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? (int) Math.max(0, number(x[i])) : 0, i < y.length ? (int) Math.max(0, number(y[i])) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** The download of a version: a zip holding community-<version>.apk, itself a zip (as an apk is) with a placeholder inside. */
    static byte[] appZip(String version) {
        // The apk here is no installable app, only a zip holding a README text; the real download
        // is the app itself.
        return zip("community-" + version + ".apk", zip("README.txt", ("Stand-in package of version " + version + ".\n").getBytes(StandardCharsets.UTF_8)));
    }

    private static byte[] zip(String name, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content);
            z.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private Object feedback(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        Data.Feedback f = new Data.Feedback();
        f.uid = u.id;
        f.content = r.p("content").trim();
        f.time = now();
        if (f.content.isEmpty()) return fail("请填写反馈内容");
        data.feedbacks.add(f);
        stored("feedback", f);
        return ok("感谢您的反馈", "");
    }

    // ---- property hall --------------------------------------------------------------------------

    /** The community of ResidentialQuartersId, or null. */
    private Data.Community quarters(StubServer.Request r) {
        return data.community(r.p("ResidentialQuartersId").trim());
    }

    /** The banners of position "<position>:<community>", else of "<position>". */
    private Object communityBanners(StubServer.Request r, String position) {
        Data.Community c = quarters(r);
        return c == null ? fail("小区不存在") : ok("", slides(data.banners(position + ":" + c.id, position), SLIDE));
    }

    /** NoticeBean rows: the notices of the community and those of all communities, newest first. */
    private Object propertyNotice(StubServer.Request r) {
        Data.Community c = quarters(r);
        if (c == null) return fail("小区不存在");
        List<Object> rows = rows(data.items.stream().filter(i -> data.under(i.classid, NOTICE) && (i.community.isEmpty() || i.community.equals(c.id)))
                .sorted(Comparator.comparing((Data.Item i) -> i.posttime).thenComparingInt(i -> Integer.parseInt(i.id)).reversed()).toList(),
                null, "id", "title", "posttime", "h5");
        return ok(rows.isEmpty() ? "暂无通知" : "", rows);
    }

    private Object noticeContent(StubServer.Request r) {
        Data.Item it = data.item(r.p("id").trim());
        if (it == null || !NOTICE.equals(data.top(it.classid))) return new Html(404, page("通知", p("通知不存在。")));
        return new Html(200, page(it.title, p("发布时间：" + it.posttime) + it.content));
    }

    /** ProertServiceBean rows, numbered in order. */
    private Object propertyServices(StubServer.Request r) {
        Data.Community c = quarters(r);
        if (c == null) return fail("小区不存在");
        List<Object> rows = new ArrayList<>();
        for (Data.Service s : c.services) rows.add(obj("id", String.valueOf(rows.size() + 1), "title", s.title, "contactnumber", s.contactnumber));
        return ok(rows.isEmpty() ? "暂无物业服务电话" : "", rows);
    }

    /** BasePropertyRepairPhoneBean reads the Message as Messgae. */
    private Object repairPhone(StubServer.Request r) {
        Data.Community c = quarters(r);
        Map<String, Object> m = c == null ? fail("小区不存在") : c.repairPhone.isEmpty() ? fail("该小区暂无报修电话") : ok("", obj("mobile", c.repairPhone));
        m.put("Messgae", m.get("Message"));
        return m;
    }

    /** A mobile or a fixed line with area code (the app's checkTelPhone). */
    private static boolean isPhone(String s) {
        return s.matches("1[3-9]\\d{9}") || s.matches("0\\d{2,3}-?\\d{7,8}");
    }

    /** The comma-joined list the app sends (uploadJson URLs), without empty entries. */
    private static List<String> list(String joined) {
        List<String> out = new ArrayList<>();
        for (String s : joined.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /** PublicRepairSingleUpload / individualRepair: a ticket of that kind, logged as stored. */
    private Object repair(String kind, StubServer.Request r) {
        Data.Community c = quarters(r);
        Data.Repair t = new Data.Repair();
        t.username = r.p("username").trim();
        t.mobile = r.p("mobile").trim();
        t.content = r.p("content").trim();
        if (c == null) return fail("请选择小区");
        if (t.username.isEmpty()) return fail("请填写联系人姓名");
        if (!isPhone(t.mobile)) return fail("请填写正确的联系电话");
        if (t.content.isEmpty()) return fail("请填写报修说明");
        t.id = Data.nextId(data.repairs.stream().map(x -> x.id));
        t.community = c.id;
        t.kind = kind;
        t.time = now();
        t.images = list(r.p("image"));
        data.repairs.add(t);
        stored("repair", t);
        return ok("报修已提交，物业将尽快处理", "");
    }

    /** The fields of an idle item: picurl and picarr (all its pictures) absolute. */
    private Map<String, Object> vintage(Data.Vintage v, String... names) {
        return pick(f -> switch (f) {
            case "id" -> v.id;
            case "title" -> v.title;
            case "mobile" -> v.mobile;
            case "transferprice" -> v.transferprice;
            case "originalprice" -> v.originalprice;
            case "content" -> v.content;
            case "hits" -> String.valueOf(v.hits);
            case "posttime" -> v.posttime;
            case "picurl" -> data.url(v.picurl);
            case "picarr" -> v.pictures.stream().map(data::url).toList();
            default -> throw new IllegalArgumentException("vintage field " + f);
        }, names);
    }

    /** The community's idle items, newest first. */
    private Object vintageList(StubServer.Request r) {
        Data.Community c = quarters(r);
        if (c == null) return fail("小区不存在");
        List<Object> rows = new ArrayList<>();
        data.vintages.stream().filter(v -> v.community.equals(c.id)).sorted(Comparator.comparingInt((Data.Vintage v) -> Integer.parseInt(v.id)).reversed())
                .forEach(v -> rows.add(vintage(v, JUNK)));
        return ok(rows.isEmpty() ? "暂无闲置物品" : "", rows);
    }

    /** A list of the one item (BaseJunkDetailBean); BrowseVolume counts the view. */
    private Object vintageContent(StubServer.Request r) {
        Data.Vintage v = data.vintage(r.p("id").trim());
        return v == null ? fail("闲置物品不存在") : ok("", List.of(vintage(v, JUNK_DETAIL)));
    }

    private Object browseVolume(StubServer.Request r) {
        Data.Vintage v = data.vintage(r.p("id").trim());
        if (v == null) return fail("闲置物品不存在");
        v.hits++;
        return ok("", "");
    }

    /** VintageReleaseUpload: image all the pictures (comma-joined), picurl the cover (else the first). */
    private Object vintageRelease(StubServer.Request r) {
        Data.User u = currentUser(r);
        if (u == null) return fail("请先登录");
        Data.Community c = quarters(r);
        if (c == null) return fail("请选择小区");
        Data.Vintage v = new Data.Vintage();
        v.title = r.p("title").trim();
        v.mobile = r.p("mobile").trim();
        v.content = r.p("content").trim();
        v.originalprice = r.p("originalprice").trim();
        v.transferprice = r.p("transferprice").trim();
        v.pictures = list(r.p("image"));
        if (v.title.isEmpty()) return fail("请填写标题");
        if (!isPhone(v.mobile)) return fail("请填写正确的联系电话");
        if (v.content.isEmpty()) return fail("请填写宝贝描述");
        if (!v.originalprice.matches("\\d+(\\.\\d{1,2})?")) return fail("请填写正确的原价");
        if (!v.transferprice.matches("\\d+(\\.\\d{1,2})?")) return fail("请填写正确的转让价");
        if (v.pictures.isEmpty()) return fail("请添加宝贝图片");
        v.picurl = r.p("picurl").trim().isEmpty() ? v.pictures.get(0) : r.p("picurl").trim();
        v.id = Data.nextId(data.vintages.stream().map(x -> x.id));
        v.community = c.id;
        v.uid = u.id;
        v.posttime = now();
        data.vintages.add(v);
        stored("vintage", v);
        return ok("发布成功", "");
    }

    /** Logs a record the app wrote, as JSON (the tests read it back from the log). */
    private static void stored(String what, Object record) {
        StubServer.log("stored " + what + " " + GSON.toJson(record));
    }

    // ---- upload ---------------------------------------------------------------------------------

    /** Common/uploadJson: the file part "image", kept in memory for the run; data = its URL. */
    private Object uploadJson(StubServer.Request r) {
        Object refused = imageRefusal(r);
        if (refused != null) return refused;
        return ok("上传成功", data.url(store(r, "uploads/image/" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "/")));
    }

    /** The refusal of a request whose file part "image" is missing or no image, else null. */
    private static Object imageRefusal(StubServer.Request r) {
        StubServer.Upload f = r.files.get("image");
        if (f == null || f.bytes().length == 0) return fail("请选择要上传的图片");
        return imageType(f.bytes()) == null ? fail("只能上传图片") : null;
    }

    /** Keeps the file part "image" in memory for the run (served under /uploads/); its path, prefix + a unique name. */
    private String store(StubServer.Request r, String prefix) {
        byte[] bytes = r.files.get("image").bytes();
        String path = prefix + System.currentTimeMillis() + "_" + (++uploadSeq) + "." + imageType(bytes);
        uploads.put(path, bytes);
        return path;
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
