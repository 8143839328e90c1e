// Stand-in for the backend's database: users, photos, missions, brands, sales and notifications,
// kept in memory and seeded from stub_seed.json (classpath), plus the JSON views the API returns.
package com.dordevik.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds every table in memory in TreeMaps keyed by id, filled once from the classpath resource
 * stub_seed.json; the constructor gives seed photos without S3 keys the standard micro, medium,
 * watermark and original keys, and takes each sale's seller from its photo, so every seed sale
 * must name a seed photo. newId hands out one increasing counter, starting at 1001, for every kind
 * of record. The rest turns records into the JSON shapes the API answers with, building S3 and web
 * URLs from s3Base and webBase, which StubServers sets after construction. The class keeps no lock
 * of its own, so callers synchronize on the instance.
 */
final class StubStore {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /** Photo int_status: gallery filter values; DRAFT is a pre-uploaded photo not saved yet. */
    static final int DRAFT = -1, REVIEW = 0, REJECTED = 1, APPROVED = 100;
    /** Brand int_status. */
    static final int BRAND_PENDING = 1, BRAND_APPROVED = 2, BRAND_VERIFIED = 3, BRAND_REJECTED = 4;
    /** Sale status. */
    static final int PENDING = 0, REQUESTED = 1, PAID = 2;
    /** EnumNotifications ordinals. */
    static final int N_FOLLOWER = 1, N_LIKE = 2, N_COMMENT = 3, N_SOLD = 8, N_DISPERSION = 9,
            N_APPROVED = 11, N_NOT_APPROVED = 12, N_LIKE_BRAND = 13, N_BRAND_APPROVED = 19, N_BRAND_REJECTED = 20;

    static class User {
        int id, terms;
        String email, password, alias, first_name, last_name, birthday, gender, biography = "", contact_mail,
                paypal_mail, profile_photo, cover_photo, country, state, city, zip, facebook_id, since, activation;
        boolean active, blocked, userdata, notification = true, elite, deleted;
        Set<Integer> following = new LinkedHashSet<>(), blocks = new HashSet<>();
        Set<String> devices = new HashSet<>();
    }

    static class Photo {
        int id, owner, brand, status, category, license, width, height, mission, views, shares;
        Integer place;
        boolean winner;
        String title = "", date, micro, medium, watermark, original, detail, brand_status, metadata,
                street, neighborhood, substate, zip, city, country, state;
        double lat, lng;
        List<String> tags = new ArrayList<>();
        Set<Integer> likes = new LinkedHashSet<>(), reporters = new HashSet<>();
    }

    static class Comment { int id, photo, user; String text, date; }

    static class Mission {
        int id, status, type, reward, mission_type;
        String title, desc, client, altreward, pathcond, pathimg, pathpdf, start, finish, type_description;
        List<Integer> examples = new ArrayList<>();
    }

    static class Brand {
        int id, owner, country, status, priority, sector, visits;
        boolean anonymous;
        String name, url = "", logo = "", image = "", description = "", comment = "", terms = "", date;
    }

    static class Sale { int id, photo, seller, status, price; double amount; String sold_date, request_date, pay_date; }

    static class Notice {
        int id, user_to, type, element, shortcut, user_from;
        String title = "", description = "", content = "", image = "", date;
        boolean read;
    }

    static class Mail { String to, subject, body; }

    static class Settings { String bucket, android_version; int terms_version, page_size, photo_price; double commission; }

    static class Seed {
        Settings settings;
        List<User> users;
        Map<String, Integer> tokens;
        List<Photo> photos;
        List<Comment> comments;
        List<Mission> missions;
        List<Brand> brands;
        List<Sale> sales;
        List<Notice> notifications;
        JsonArray banners, countries, categories, places;
        JsonObject reasons, web;
    }

    final Settings cfg;
    final Map<Integer, User> users = new TreeMap<>();
    final Map<Integer, Photo> photos = new TreeMap<>();
    final Map<Integer, Comment> comments = new TreeMap<>();
    final Map<Integer, Mission> missions = new TreeMap<>();
    final Map<Integer, Brand> brands = new TreeMap<>();
    final Map<Integer, Sale> sales = new TreeMap<>();
    final Map<Integer, Notice> notices = new TreeMap<>();
    final Map<String, Integer> tokens = new TreeMap<>();
    final List<int[]> userReports = new ArrayList<>();
    final List<Mail> mails = new ArrayList<>();
    final JsonArray banners, countries, categories, places;
    final JsonObject reasons, web;
    String s3Base = "", webBase = "";
    private int nextId = 1000;

    StubStore() {
        Seed s;
        try (Reader in = new InputStreamReader(StubStore.class.getResourceAsStream("/stub_seed.json"), StandardCharsets.UTF_8)) {
            s = GSON.fromJson(in, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        cfg = s.settings;
        for (User u : s.users) users.put(u.id, u);
        for (Photo p : s.photos) {
            String base = "photos/" + p.owner + "/" + p.id;
            if (p.micro == null) { p.micro = base + "_micro.jpg"; p.medium = base + "_medium.jpg"; p.watermark = base + "_watermark.jpg"; p.original = base + "_original.jpg"; }
            photos.put(p.id, p);
        }
        for (Comment c : s.comments) comments.put(c.id, c);
        for (Mission m : s.missions) missions.put(m.id, m);
        for (Brand b : s.brands) brands.put(b.id, b);
        for (Sale x : s.sales) { x.seller = photos.get(x.photo).owner; sales.put(x.id, x); }
        for (Notice n : s.notifications) notices.put(n.id, n);
        tokens.putAll(s.tokens);
        banners = s.banners; countries = s.countries; categories = s.categories; places = s.places;
        reasons = s.reasons; web = s.web;
    }

    int newId() { return ++nextId; }

    static String now() { return LocalDateTime.now().format(DATE); }

    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    static boolean empty(String s) { return s == null || s.trim().isEmpty(); }

    /** An S3 key becomes a URL of the S3 stand-in; full URLs pass through. */
    String url(String key) {
        if (empty(key)) return "";
        return key.startsWith("http") ? key : s3Base + cfg.bucket + "/" + key;
    }

    String web(String path) {
        if (empty(path)) return "";
        return path.startsWith("http") ? path : webBase + path;
    }

    /** S3 keys the seed refers to; the S3 stand-in draws a picture for each. */
    List<String> seedKeys() {
        List<String> keys = new ArrayList<>();
        for (Photo p : photos.values()) { keys.add(p.micro); keys.add(p.medium); keys.add(p.watermark); keys.add(p.original); }
        for (User u : users.values()) { keys.add(u.profile_photo); keys.add(u.cover_photo); }
        for (Brand b : brands.values()) { keys.add(b.logo); keys.add(b.image); }
        for (Mission m : missions.values()) keys.add(m.pathimg);
        for (JsonElement e : banners) { keys.add(str(e, "str_urlimage")); keys.add(str(e, "str_urlbrandimage")); }
        return keys.stream().filter(k -> !empty(k) && !k.startsWith("http")).distinct().collect(Collectors.toList());
    }

    static String str(JsonElement e, String name) {
        JsonElement v = e.getAsJsonObject().get(name);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    void mail(String to, String subject, String body) {
        Mail m = new Mail();
        m.to = to; m.subject = subject; m.body = body;
        mails.add(m);
    }

    void deleteUser(User u) {
        users.remove(u.id);
        tokens.values().removeIf(id -> id == u.id);
        photos.values().removeIf(p -> p.owner == u.id);
        comments.values().removeIf(c -> c.user == u.id || !photos.containsKey(c.photo));
        notices.values().removeIf(n -> n.user_to == u.id || n.user_from == u.id);
        for (User o : users.values()) o.following.remove(u.id);
        for (Photo p : photos.values()) p.likes.remove(u.id);
    }

    void notify(int to, int type, User from, String title, String description, String image, int element, int shortcut) {
        if (from != null && from.id == to) return;
        Notice n = new Notice();
        n.id = newId(); n.user_to = to; n.type = type; n.title = title == null ? "" : title;
        n.description = description == null ? "" : description; n.image = image == null ? "" : image;
        n.element = element; n.shortcut = shortcut; n.user_from = from == null ? 0 : from.id; n.date = now();
        notices.put(n.id, n);
    }

    boolean liveOwner(Photo p) {
        User o = users.get(p.owner);
        return o != null && !o.blocked;
    }

    /** Shown to others: approved (brand photos: active or selected), owner not blocked by the viewer. */
    boolean visible(Photo p, User viewer) {
        boolean live = p.brand == 0 ? p.status == APPROVED : "ACTIVE".equals(p.brand_status) || "SELECTED".equals(p.brand_status);
        return live && liveOwner(p) && (viewer == null || !viewer.blocks.contains(p.owner));
    }

    boolean seenBy(Photo p, User viewer) {
        return p.status != DRAFT && (visible(p, viewer) || viewer != null && p.owner == viewer.id);
    }

    static final Comparator<Photo> NEWEST = Comparator.comparing((Photo p) -> p.date).thenComparing(p -> p.id).reversed();

    List<Photo> find(Predicate<Photo> filter, Comparator<Photo> order) {
        return photos.values().stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    List<User> followers(User u) {
        return users.values().stream().filter(o -> o.following.contains(u.id)).collect(Collectors.toList());
    }

    List<Sale> salesOf(int seller, int status) {
        return sales.values().stream().filter(x -> x.seller == seller && (status < 0 || x.status == status)).collect(Collectors.toList());
    }

    String lastSale(Photo p) {
        return sales.values().stream().filter(x -> x.photo == p.id).map(x -> x.sold_date).max(String::compareTo).orElse(null);
    }

    String categoryName(int id) {
        for (JsonElement e : categories) if (e.getAsJsonObject().get("id").getAsInt() == id) return str(e, "string");
        return "";
    }

    int categoryId(String value) {
        if (empty(value)) return 0;
        if (value.trim().matches("\\d+")) return Integer.parseInt(value.trim());
        for (JsonElement e : categories) if (norm(str(e, "string")).equals(norm(value.trim()))) return e.getAsJsonObject().get("id").getAsInt();
        return 0;
    }

    static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- JSON views (field names are those of the app's models) ----

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    JsonObject userBrief(User u, User viewer) {
        return obj("id_user", u.id, "str_alias", u.alias, "str_firstname", u.first_name, "str_lastname", u.last_name,
                "str_prophoto", url(u.profile_photo), "isElite", u.elite,
                "is_following", viewer != null && viewer.following.contains(u.id));
    }

    JsonObject userFull(User u, User viewer) {
        boolean self = viewer != null && viewer.id == u.id;
        List<Photo> own = find(p -> p.owner == u.id && p.brand == 0 && p.status != DRAFT, NEWEST);
        List<Photo> inMissions = own.stream().filter(p -> p.mission > 0).collect(Collectors.toList());
        List<User> followers = followers(u);
        JsonObject o = userBrief(u, viewer);
        o.addProperty("str_biography", u.biography == null ? "" : u.biography);
        o.addProperty("str_mail", self ? u.email : null);
        o.addProperty("str_contactmail", self ? u.contact_mail : null);
        o.addProperty("paypal_mail", self ? u.paypal_mail : null);
        o.addProperty("has_contact_mail", empty(u.contact_mail) ? 0 : 1);
        o.addProperty("cover_photo", url(u.cover_photo));
        o.addProperty("random_image", own.stream().filter(p -> p.status == APPROVED).findFirst().map(p -> url(p.medium)).orElse(""));
        o.addProperty("gender", u.gender);
        o.addProperty("birthday", u.birthday);
        o.addProperty("age", age(u.birthday));
        o.addProperty("since", u.since);
        o.addProperty("country", u.country);
        o.addProperty("state", u.state);
        o.addProperty("city", u.city);
        o.addProperty("isNotification", u.notification);
        o.addProperty("photos_total", own.size());
        o.addProperty("for_sale", own.stream().filter(p -> p.status == APPROVED).count());
        o.addProperty("photos_sold", salesOf(u.id, -1).size());
        o.addProperty("views", own.stream().mapToInt(p -> p.views).sum());
        o.addProperty("likes", own.stream().mapToInt(p -> p.likes.size()).sum());
        o.addProperty("followers", followers.size());
        o.addProperty("following", u.following.stream().filter(users::containsKey).count());
        o.addProperty("missions", inMissions.stream().map(p -> p.mission).distinct().count());
        o.addProperty("mission_photos", inMissions.size());
        o.addProperty("won", inMissions.stream().filter(p -> p.winner || p.place != null).count());
        o.addProperty("closeout", salesOf(u.id, PAID).stream().mapToDouble(x -> x.amount).sum());
        o.add("followers_images", GSON.toJsonTree(followers.stream().map(x -> url(x.profile_photo)).filter(x -> !x.isEmpty()).limit(3).collect(Collectors.toList())));
        o.add("following_images", GSON.toJsonTree(u.following.stream().map(users::get).filter(x -> x != null)
                .map(x -> url(x.profile_photo)).filter(x -> !x.isEmpty()).limit(3).collect(Collectors.toList())));
        return o;
    }

    JsonObject address(Photo p) {
        return obj("str_street", p.street, "str_neighborhood", p.neighborhood, "str_substate", p.substate, "str_zip", p.zip,
                "str_state", p.state, "str_city", p.city, "str_country", p.country, "flt_longitude", p.lng, "flt_latitude", p.lat);
    }

    JsonArray tags(Photo p) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < p.tags.size(); i++) a.add(obj("id_tag", i + 1, "str_tag", p.tags.get(i), "bool_hidden", 0));
        return a;
    }

    JsonObject photoJson(Photo p, User viewer) {
        User owner = users.get(p.owner);
        boolean mine = viewer != null && viewer.id == p.owner;
        return obj("id_photo", p.id, "str_title", p.title, "str_classification", categoryName(p.category),
                "original", mine ? url(p.original) : "", "micro", url(p.micro), "medium", url(p.medium), "watermark", url(p.watermark),
                "date_upload", p.date, "int_status", p.status, "id_license", p.license, "int_numphoto", 0,
                "int_width", p.width, "int_height", p.height, "flt_price", cfg.photo_price, "int_totalrate", 0,
                "has_my_like", viewer != null && p.likes.contains(viewer.id), "likes", p.likes.size(),
                "comments", comments.values().stream().filter(c -> c.photo == p.id).count(),
                "my_winner", p.winner || p.place != null ? 1 : 0, "my_download", 0, "the_original", 0, "views", p.views,
                "user", owner == null ? null : userBrief(owner, viewer), "address", address(p), "tags", tags(p), "date_server", now());
    }

    JsonObject brandPhotoJson(Photo p, User viewer) {
        User owner = users.get(p.owner);
        return obj("id_photo", p.id, "id_brand", p.brand, "id_user", p.owner, "str_title", p.title,
                "micro", url(p.micro), "medium", url(p.medium), "watermark", url(p.watermark), "date_upload", p.date,
                "status", p.brand_status, "int_category", p.category, "int_width", p.width, "int_height", p.height,
                "int_views", p.views, "lobs", p.likes.size(), "has_my_lob", viewer != null && p.likes.contains(viewer.id),
                "tags", tags(p), "user", owner == null ? null : userBrief(owner, viewer), "address", address(p), "date_server", now());
    }

    JsonObject brandJson(Brand b) {
        User owner = users.get(b.owner);
        List<Photo> ph = find(p -> p.brand == b.id && visible(p, null), NEWEST);
        return obj("id_brand", b.id, "id_sector", b.sector, "owner_id", b.owner, "owner_name", owner == null ? null : owner.alias,
                "str_name", b.name, "str_logo", url(b.logo), "str_url", b.url, "str_image", url(b.image),
                "str_description", b.description, "str_comment", b.comment, "str_terms", web(b.terms), "visits", b.visits,
                "id_country", b.country, "int_priority", b.priority, "int_status", b.status, "bool_anonymous", b.anonymous,
                "date_creation", b.date, "user", b.anonymous || owner == null ? null : owner.alias,
                "photo_random", ph.isEmpty() ? "" : url(ph.get(0).medium),
                "total_likes", ph.stream().mapToInt(p -> p.likes.size()).sum(),
                "total_users", ph.stream().map(p -> p.owner).distinct().count(), "total_photos", ph.size(),
                "total_photos_selected", ph.stream().filter(p -> "SELECTED".equals(p.brand_status)).count(),
                "total_views", ph.stream().mapToInt(p -> p.views).sum());
    }

    JsonObject photoMission(Photo p) {
        User u = users.get(p.owner);
        return obj("micro", url(p.micro), "medium", url(p.medium), "id_photo", p.id, "place", p.place, "id_user", p.owner,
                "name", u == null ? null : u.first_name, "alias", u == null ? null : u.alias, "profile_photo", u == null ? null : url(u.profile_photo));
    }

    JsonObject missionJson(Mission m, User viewer) {
        List<Photo> ph = find(p -> p.mission == m.id && visible(p, viewer), NEWEST);
        List<JsonObject> podium = ph.stream().filter(p -> p.place != null).sorted(Comparator.comparing(p -> p.place))
                .map(this::photoMission).collect(Collectors.toList());
        List<JsonObject> winners = ph.stream().filter(p -> p.winner && p.place == null).map(this::photoMission).collect(Collectors.toList());
        List<JsonObject> examples = m.examples.stream().map(photos::get).filter(p -> p != null).map(p -> photoJson(p, viewer)).collect(Collectors.toList());
        return obj("id_mission", m.id, "id_type", m.type, "type_description", m.type_description, "id_status", m.status,
                "int_reward", m.reward, "str_title", m.title, "str_desc", m.desc, "str_client", m.client, "str_altreward", m.altreward,
                "str_pathcond", web(m.pathcond), "str_pathimg", url(m.pathimg), "str_pathpdf", web(m.pathpdf),
                "date_start", m.start, "date_finish", m.finish, "date_server", now(),
                "random_image", ph.isEmpty() ? url(m.pathimg) : url(ph.get(0).medium), "mission_type", m.mission_type,
                "users_count", ph.stream().map(p -> p.owner).distinct().count(), "photos_count", ph.size(),
                "podium", arr(podium), "winners", arr(winners), "example_photos", arr(examples));
    }

    JsonObject noticeJson(Notice n) {
        User from = users.get(n.user_from), to = users.get(n.user_to);
        return obj("id_notification", n.id, "str_title", n.title, "str_description", n.description, "str_content", n.content,
                "date_create", n.date, "str_image", url(n.image), "id_element", n.element, "int_shortcut", n.shortcut,
                "user_from", n.user_from, "user_from_photo", from == null ? "" : url(from.profile_photo),
                "user_to", n.user_to, "user_to_photo", to == null ? "" : url(to.profile_photo),
                "id_notification_type", n.type, "description", n.description, "bool_read", n.read,
                "follow", to != null && to.following.contains(n.user_from));
    }

    JsonObject saleJson(Sale x) {
        Photo p = photos.get(x.photo);
        return obj("id_transaction", x.id, "id_status", x.status, "id_photo", x.photo, "id_dispersion", x.status == PAID ? x.id : 0,
                "photo_title", p == null ? "" : p.title, "photo_micro", p == null ? "" : url(p.micro), "price", x.price,
                "dbl_ammount", x.amount, "dispersion_total", x.status == PAID ? (int) Math.round(x.amount) : 0,
                "sold_date", x.sold_date, "date_request", x.request_date, "date_dispersion", x.pay_date,
                "cutoff_date", x.request_date, "pay_date", x.pay_date);
    }
}
