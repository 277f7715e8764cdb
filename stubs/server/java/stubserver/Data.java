// Stand-in replacement for the app's PHP backend (which cannot be had): the in-memory data,
// loaded from stubs/server/data.json at start. Writes by the app change only this copy.
package stubserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class Data {
    Settings settings = new Settings();
    List<User> users = new ArrayList<>();
    List<Community> communities = new ArrayList<>();
    List<Area> areas = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Item> items = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<Advertisement> advertisements = new ArrayList<>();
    Map<String, Page> pages = new LinkedHashMap<>();
    List<Trade> trades = new ArrayList<>();
    List<Vintage> vintages = new ArrayList<>();
    List<Repair> repairs = new ArrayList<>();
    List<Feedback> feedbacks = new ArrayList<>();

    static final class Settings {
        String imageBase = "http://app.community.example/", startPageImage = "", customerService = "", defaultFace = "";
        String defaultJing = "116.397228", defaultWei = "39.916978";
        int signinPoints = 5, codeTtlSeconds = 600, pageSize = 5, nearbyRadius = 50000;
        /** The newest app version (banben) and its notes; rebatePercent: the inviter's share of an invitee's task reward. */
        String latestVersion = "", versionText = "";
        int rebatePercent = 10;
    }

    static final class User {
        String id, mobile, password, username, cnname = "", face = "", inviter = "";
        int integral, expval;
        /** collections and likes: item ids, oldest first; the balance (money) is the sum of the user's trades. */
        List<String> signins = new ArrayList<>(), collections = new ArrayList<>(), likes = new ArrayList<>();
    }

    /** repairPhone, payment (LivingPayment's text) and services belong to the property hall. */
    static final class Community {
        String id, classname, city = "", address = "", jing, wei, repairPhone = "", payment = "";
        List<Service> services = new ArrayList<>();
    }

    static final class Service { String title, contactnumber = ""; }

    /** A business area (商圈), the area filter's mainid. */
    static final class Area { String id, classname, city = ""; }

    static final class Category { String id, parentid = "0", classname, description = "", picurl = ""; int sort; }

    /**
     * One content row of any category (ids unique across all); area is an Area id; recommend > 0 puts it in Home's list;
     * picarr the detail pictures (none: picurl); promoted the earn task's 推广 flag; community ("" all) a notice's community.
     */
    static final class Item {
        String id, classid, title, description = "", content = "", picurl = "", price = "", businessmobile = "",
                address = "", area = "", jing = "", wei = "", posttime = "", fwmj = "", zfdz = "", yuejg = "", zhuangxiu = "",
                community = "";
        int zan, hits, recommend;
        boolean promoted;
        List<String> picarr = new ArrayList<>();
    }

    static final class Banner { String id, position, classid = "0", title = "", picurl = "", bannerurl = ""; int sort; }

    static final class Advertisement { String id, title, picurl = ""; List<String> paragraphs = new ArrayList<>(); }

    static final class Page { String title; List<String> paragraphs = new ArrayList<>(); }

    /** A ledger row: kind reward (of task lid, state), rebate (an invitee's reward) or withdraw; price signed, e.g. "-20.00". */
    static final class Trade { String id, uid, kind, name, username = "", price, time, lid = "", state = "", alipay = ""; }

    /** An idle item (闲置) released in a community; pictures all its images, picurl the cover. */
    static final class Vintage {
        String id, community, uid, title, mobile, content, originalprice, transferprice, picurl = "", posttime;
        int hits;
        List<String> pictures = new ArrayList<>();
    }

    /** A repair ticket, kind public or personal. */
    static final class Repair { String id, community, kind, username, mobile, content, time; List<String> images = new ArrayList<>(); }

    static final class Feedback { String uid, content, time; }

    static Data load(Path file) throws IOException {
        Data d = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
        if (d.settings == null) d.settings = new Settings();
        for (User u : d.users) if (u.signins == null) u.signins = new ArrayList<>();
        if (d.items.stream().map(i -> i.id).distinct().count() != d.items.size())
            throw new IOException(file + ": item ids must be unique across all categories");
        return d;
    }

    /** Absolute URL for a stored path; values that already carry a scheme stay as they are; "" stays "". */
    String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) return path == null ? "" : path;
        return settings.imageBase + (path.startsWith("/") ? path.substring(1) : path);
    }

    User userById(String id) {
        return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
    }

    User userByMobile(String mobile) {
        return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    List<User> referrals(User u) {
        return users.stream().filter(o -> u.id.equals(o.inviter)).collect(Collectors.toList());
    }

    String nextUserId() {
        return nextId(users.stream().map(u -> u.id));
    }

    /** One more than the largest of the numeric ids. */
    static String nextId(java.util.stream.Stream<String> ids) {
        return String.valueOf(ids.mapToInt(Integer::parseInt).max().orElse(0) + 1);
    }

    List<Trade> trades(User u) {
        return trades.stream().filter(t -> t.uid.equals(u.id)).collect(Collectors.toList());
    }

    Vintage vintage(String id) {
        return vintages.stream().filter(v -> v.id.equals(id)).findFirst().orElse(null);
    }

    Community community(String id) {
        return communities.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    List<Category> children(String parentId) {
        return categories.stream().filter(c -> parentId.equals(c.parentid))
                .sorted(Comparator.comparingInt((Category c) -> c.sort).thenComparingInt(c -> Integer.parseInt(c.id)))
                .collect(Collectors.toList());
    }

    /** Banners of a position ("community:3"), else of the fallback position ("community"). */
    List<Banner> banners(String position, String fallback) {
        List<Banner> own = banners.stream().filter(b -> position.equals(b.position))
                .sorted(Comparator.comparingInt(b -> b.sort)).collect(Collectors.toList());
        if (!own.isEmpty() || fallback == null) return own;
        return banners(fallback, null);
    }

    Category category(String id) {
        return categories.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    /** The top-level category above (or equal to) a category id; "" for an unknown one. */
    String top(String id) {
        for (Category c = category(id); c != null; c = category(c.parentid)) if ("0".equals(c.parentid)) return c.id;
        return "";
    }

    /** Whether category id is ancestor or below it. */
    boolean under(String id, String ancestor) {
        for (Category c = category(id); c != null; c = category(c.parentid)) if (c.id.equals(ancestor)) return true;
        return false;
    }

    Item item(String id) {
        return items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
    }

    Advertisement advertisement(String id) {
        return advertisements.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    /** Great-circle distance in metres between two (longitude, latitude) points. */
    static double distance(double jing1, double wei1, double jing2, double wei2) {
        double p1 = Math.toRadians(wei1), p2 = Math.toRadians(wei2);
        double dp = p2 - p1, dl = Math.toRadians(jing2 - jing1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
