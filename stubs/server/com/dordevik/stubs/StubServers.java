// Stand-in for the app's outside servers on one 127.0.0.1 HttpServer: the backend REST API (/api/),
// its cash-out base (/cashout/), AWS S3 (/s3/, path style; also at the root), Google Places
// (/maps/api/) and the web host's pages (/web/). Test hooks act as the site's admins and mail.
package com.dordevik.stubs;

import com.dordevik.stubs.StubStore.Mail;
import com.dordevik.stubs.StubStore.Photo;
import com.dordevik.stubs.StubStore.Sale;
import com.dordevik.stubs.StubStore.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.dordevik.stubs.StubStore.obj;

/**
 * One loopback HttpServer answers for the backend API, its cash-out base, path-style S3 objects,
 * Google Places and the web host, each context going through guard, which turns an uncaught
 * failure into a JSON 500 and always closes the exchange. The constructor gives the store the S3
 * and web base URLs first, then keeps a generated JPEG for every seed key, so photo URLs in API
 * answers resolve to real bytes. API calls, web pages and the test hooks all read and change the
 * store under a lock on the store, while S3 objects live in concurrent maps outside it. Port 0
 * binds a free port, and every URL is built from the port actually bound.
 */
public final class StubServers {
    private final HttpServer server;
    private final StubStore store = new StubStore();
    private final StubApi api = new StubApi(store);
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();
    private final String root;

    private StubServers(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort();
        store.s3Base = getS3Url();
        store.webBase = getWebUrl();
        for (String key : store.seedKeys()) objects.put(store.cfg.bucket + "/" + key, picture(key));
        server.createContext("/api/", guard(this::api));
        server.createContext("/cashout/", guard(this::api));
        server.createContext("/maps/api/", guard(this::maps));
        server.createContext("/web/", guard(this::web));
        server.createContext("/s3/", guard(this::s3));
        server.createContext("/", guard(this::s3));
    }

    public static StubServers start() throws IOException { return start(0); }

    public static StubServers start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubServers s = new StubServers(port);
        s.server.start();
        return s;
    }

    public void stop() { server.stop(0); }

    public String getApiUrl() { return root + "/api/"; }
    public String getCashOutUrl() { return root + "/cashout/"; }
    public String getS3Url() { return root + "/s3/"; }
    public String getMapsUrl() { return root + "/maps/api/"; }
    public String getWebUrl() { return root + "/web/"; }
    public String getBucket() { return store.cfg.bucket; }

    public static void main(String[] args) throws IOException {
        StubServers s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API      " + s.getApiUrl());
        System.out.println("CASHOUT  " + s.getCashOutUrl());
        System.out.println("S3       " + s.getS3Url() + " (bucket " + s.getBucket() + ")");
        System.out.println("PLACES   " + s.getMapsUrl());
        System.out.println("WEB      " + s.getWebUrl());
    }

    // ---- test hooks (what the site's staff, mail and buyers would do) ----

    /** Activates an account as its activation link would; false when the e-mail is unknown. */
    public boolean activate(String email) {
        synchronized (store) {
            User u = store.byEmail(email);
            if (u != null) { u.active = true; u.activation = null; }
            return u != null;
        }
    }

    /** Body of the last mail sent to the address, or null. */
    public String lastMail(String email) {
        synchronized (store) {
            String body = null;
            for (Mail m : store.mails) if (m.to.equalsIgnoreCase(email)) body = m.body;
            return body;
        }
    }

    public void setBlocked(String email, boolean blocked) {
        synchronized (store) { store.byEmail(email).blocked = blocked; }
    }

    /** The app version the store publishes; apps that send an older one are told to update. */
    public void setAndroidVersion(String version) {
        synchronized (store) { store.cfg.android_version = version; }
    }

    /** Review result for a photo: 100 approved, 1 rejected, 0 in review. */
    public void setPhotoStatus(int idPhoto, int status) {
        synchronized (store) {
            Photo p = store.photos.get(idPhoto);
            p.status = status;
            if (status != StubStore.REVIEW)
                store.notify(p.owner, status == StubStore.APPROVED ? StubStore.N_APPROVED : StubStore.N_NOT_APPROVED, null, p.title, "", p.micro, p.id, p.id);
        }
    }

    /** Id of the brand with that name, 0 if none. */
    public int brandId(String name) {
        synchronized (store) {
            return store.brands.values().stream().filter(b -> b.name.equals(name)).mapToInt(b -> b.id).findFirst().orElse(0);
        }
    }

    /** An approved brand of the user with that many published photos of the user; returns its id. */
    public int addBrand(String name, int country, String ownerEmail, int photos) {
        synchronized (store) {
            StubStore.Brand b = new StubStore.Brand();
            b.id = store.newId(); b.owner = store.byEmail(ownerEmail).id; b.name = name; b.country = country;
            b.status = StubStore.BRAND_APPROVED; b.date = StubStore.now();
            store.brands.put(b.id, b);
            for (int i = 0; i < photos; i++) {
                Photo p = new Photo();
                p.id = store.newId(); p.owner = b.owner; p.brand = b.id; p.status = StubStore.APPROVED; p.brand_status = "ACTIVE";
                p.date = b.date; p.title = name + " " + i; p.micro = p.medium = "photos/" + p.id + ".jpg";
                store.photos.put(p.id, p);
            }
            return b.id;
        }
    }

    /** Review result for a brand: 2 approved, 3 verified, 4 rejected. */
    public void setBrandStatus(int idBrand, int status) {
        synchronized (store) {
            StubStore.Brand b = store.brands.get(idBrand);
            b.status = status;
            store.notify(b.owner, status == StubStore.BRAND_REJECTED ? StubStore.N_BRAND_REJECTED : StubStore.N_BRAND_APPROVED, null, b.name, b.name, b.image, b.id, b.id);
        }
    }

    /** A buyer buys the photo: a pending sale for its owner and a "photo sold" notification. */
    public int sellPhoto(int idPhoto) {
        synchronized (store) {
            Photo p = store.photos.get(idPhoto);
            Sale x = new Sale();
            x.id = store.newId(); x.photo = p.id; x.seller = p.owner; x.status = StubStore.PENDING;
            x.price = store.cfg.photo_price; x.amount = x.price * store.cfg.commission; x.sold_date = StubStore.now();
            store.sales.put(x.id, x);
            store.notify(p.owner, StubStore.N_SOLD, null, p.title, "", p.micro, p.id, p.id);
            return x.id;
        }
    }

    /** Pays every requested cash-out of the user, as the monthly dispersion would. */
    public void payCashouts(int idUser) {
        synchronized (store) {
            List<Sale> requested = store.salesOf(idUser, StubStore.REQUESTED);
            String now = StubStore.now();
            requested.forEach(x -> { x.status = StubStore.PAID; x.pay_date = now; });
            if (!requested.isEmpty()) {
                String total = String.valueOf(Math.round(requested.stream().mapToDouble(x -> x.amount).sum()));
                store.notify(idUser, StubStore.N_DISPERSION, null, "$" + total + ".00 USD", "", "", 0, idUser);
            }
        }
    }

    /** Staff publishes a mission with the status, ending secondsLeft from now, with a video path or ""; returns its id. */
    public int addMission(String title, int status, long secondsLeft, String video) {
        synchronized (store) {
            StubStore.Mission m = new StubStore.Mission();
            m.id = store.newId(); m.status = status; m.type = 1; m.mission_type = 1; m.reward = 10;
            m.title = title; m.desc = "<p>" + title + "</p>"; m.altreward = ""; m.pathimg = ""; m.pathpdf = video; m.start = StubStore.now();
            m.finish = java.time.LocalDateTime.now().plusSeconds(secondsLeft).format(StubStore.DATE);
            store.missions.put(m.id, m);
            return m.id;
        }
    }

    /** An active account with its profile done, as sign-up and the first-time screen leave it; returns its id. */
    public int addUser(String email, String password) {
        synchronized (store) {
            User u = new User();
            u.id = store.newId(); u.email = email; u.password = password; u.alias = email.substring(0, email.indexOf('@'));
            u.first_name = u.alias; u.contact_mail = email; u.birthday = "1990-01-01"; u.since = StubStore.now(); u.active = u.userdata = true; u.terms = store.cfg.terms_version;
            store.users.put(u.id, u);
            return u.id;
        }
    }

    /** An approved photo of the user, published now with the title and one tag; returns its id. */
    public int addPhoto(int idUser, String title, String tag) {
        synchronized (store) {
            Photo p = new Photo();
            p.id = store.newId(); p.owner = idUser; p.status = StubStore.APPROVED; p.title = title; p.date = StubStore.now(); p.tags.add(tag);
            p.street = "Centro"; p.city = "Puebla"; p.state = "Puebla"; p.country = "México";
            String base = "photos/" + idUser + "/" + p.id;
            p.micro = base + "_micro.jpg"; p.medium = base + "_medium.jpg"; p.watermark = base + "_watermark.jpg"; p.original = base + "_original.jpg";
            store.photos.put(p.id, p);
            return p.id;
        }
    }

    /** A notification to the user dated daysAgo days back, as the backend's events leave them; returns its id. */
    public int addNotice(int idUser, int type, int idFrom, String title, String description, int shortcut, int daysAgo) {
        synchronized (store) {
            StubStore.Notice n = new StubStore.Notice();
            n.id = store.newId(); n.user_to = idUser; n.type = type; n.user_from = idFrom; n.title = title; n.description = description;
            n.element = n.shortcut = shortcut; n.date = java.time.LocalDateTime.now().minusDays(daysAgo).format(StubStore.DATE);
            store.notices.put(n.id, n);
            return n.id;
        }
    }

    // ---- HTTP plumbing ----

    private interface Handler { void handle(HttpExchange x) throws IOException; }

    private static HttpHandler guard(Handler h) {
        return x -> {
            try {
                h.handle(x);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(x, 500, "application/json; charset=utf-8", "{\"detail\":\"Error del servidor.\"}".getBytes(StandardCharsets.UTF_8));
            } finally {
                x.close();
            }
        };
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        boolean none = body.length == 0 || "HEAD".equals(x.getRequestMethod());
        x.sendResponseHeaders(status, none ? -1 : body.length);
        if (!none) try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    private static void json(HttpExchange x, int status, JsonElement body) throws IOException {
        send(x, status, "application/json; charset=utf-8", StubStore.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return m;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void api(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        String rel = (path.startsWith("/api/") ? path.substring(5) : path.substring(1)).replaceAll("^/+|/+$", "");
        String ctype = x.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = ctype != null && ctype.startsWith("application/x-www-form-urlencoded")
                ? parse(new String(read(x.getRequestBody()), StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        StubApi.Resp r;
        synchronized (store) {
            r = api.handle(x.getRequestMethod(), rel, parse(x.getRequestURI().getRawQuery()), form,
                    x.getRequestHeaders().getFirst("Authorization"), root + path);
        }
        json(x, r.status, r.body);
    }

    // ---- S3: path-style objects <bucket>/<key> ----

    private void s3(HttpExchange x) throws IOException {
        // Any path is taken as bucket plus key and no bucket has to exist, and neither the
        // Authorization header nor any signature is checked, unlike S3, which answers NoSuchBucket
        // for an unknown bucket and rejects a request whose signature does not match.
        String key = x.getRequestURI().getPath().replaceFirst("^/(s3/)?", "");
        switch (x.getRequestMethod()) {
            case "PUT":
                byte[] body = read(x.getRequestBody());
                String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
                if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
                objects.put(key, body);
                String ctype = x.getRequestHeaders().getFirst("Content-Type");
                types.put(key, ctype == null ? "application/octet-stream" : ctype);
                x.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(x, 200, null, new byte[0]);
                break;
            case "GET":
            case "HEAD":
                byte[] data = objects.get(key);
                // The error body carries only the code, where S3 also returns a message, the key
                // and a request id.
                if (data == null) { send(x, 404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8)); break; }
                x.getResponseHeaders().set("ETag", "\"" + md5(data) + "\"");
                send(x, 200, types.getOrDefault(key, "image/jpeg"), data);
                break;
            case "DELETE":
                objects.remove(key);
                send(x, 204, null, new byte[0]);
                break;
            default:
                send(x, 405, null, new byte[0]);
        }
    }

    /** Decodes an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n" until size 0. */
    private static byte[] unchunk(byte[] in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < in.length) {
            int eol = i;
            while (eol + 1 < in.length && !(in[eol] == '\r' && in[eol + 1] == '\n')) eol++;
            String head = new String(in, i, eol - i, StandardCharsets.US_ASCII);
            // Whatever follows the first ';' in the chunk header, the chunk signature included, is
            // dropped unchecked, while S3 verifies each chunk's signature against the previous
            // one.
            int size = Integer.parseInt(head.split(";")[0].trim(), 16);
            if (size == 0) break;
            out.write(in, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte d : MessageDigest.getInstance("MD5").digest(data)) b.append(String.format("%02x", d));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JPEG whose colours follow the key, for the photos the seed refers to. */
    private static byte[] picture(String key) {
        int w = key.contains("micro") ? 200 : 480, h = key.contains("micro") ? 200 : 320, c = key.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(c & 0xffffff), w, h, new Color((c >>> 8) ^ 0x808080)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- Google Places: autocomplete and details over the seed's places ----

    private void maps(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = parse(x.getRequestURI().getRawQuery());
        // Any non-empty key is accepted here, whereas Places answers REQUEST_DENIED for a key that
        // is not valid.
        if (StubStore.empty(q.get("key"))) { json(x, 200, obj("status", "REQUEST_DENIED", "error_message", "Falta la clave de la API.")); return; }
        if (path.endsWith("/place/autocomplete/json")) {
            String input = StubStore.norm(q.get("input")).trim();
            if (input.isEmpty()) { json(x, 200, obj("status", "INVALID_REQUEST", "predictions", new JsonArray())); return; }
            JsonArray predictions = new JsonArray();
            for (JsonElement e : store.places) {
                JsonObject p = e.getAsJsonObject();
                String description = p.get("description").getAsString();
                // Predictions are just the seed places whose accent- and case-folded description
                // contains the folded input, in seed order, with one matched substring at the
                // first hit; Places predicts and ranks from its own data. For input "pue" and a
                // place "Puebla, Pue., México", at is 0 and the match length is 3.
                int at = StubStore.norm(description).indexOf(input);
                if (at < 0) continue;
                JsonArray terms = new JsonArray();
                int offset = 0;
                for (String t : description.split(", ")) { terms.add(obj("offset", offset, "value", t)); offset += t.length() + 2; }
                predictions.add(obj("description", description, "id", p.get("place_id"), "reference", p.get("place_id"),
                        "place_id", p.get("place_id"), "types", p.get("types"), "terms", terms,
                        "matched_substrings", StubStore.arr(java.util.Collections.singletonList(obj("length", input.length(), "offset", at))),
                        "structured_formatting", obj("main_text", p.get("main_text"), "secondary_text", p.get("secondary_text"))));
            }
            json(x, 200, obj("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", predictions));
        } else if (path.endsWith("/place/details/json")) {
            for (JsonElement e : store.places) {
                JsonObject p = e.getAsJsonObject();
                // Only the placeid parameter is read, so a request that names the place with
                // place_id, the name Places takes, gets INVALID_REQUEST here.
                if (!p.get("place_id").getAsString().equals(q.get("placeid"))) continue;
                // The fields parameter is ignored and the result always holds just the name,
                // address components and location, where Places returns the fields that were asked
                // for.
                json(x, 200, obj("status", "OK", "result", obj("name", p.get("main_text"), "address_components", p.get("components"),
                        "geometry", obj("location", obj("lat", p.get("lat"), "lng", p.get("lng"))))));
                return;
            }
            json(x, 200, obj("status", StubStore.empty(q.get("placeid")) ? "INVALID_REQUEST" : "NOT_FOUND"));
        } else {
            json(x, 404, obj("status", "INVALID_REQUEST"));
        }
    }

    // ---- web host: the seed's pages, plus a page per mission for share links ----

    private void web(HttpExchange x) throws IOException {
        String page = x.getRequestURI().getPath().substring("/web/".length());
        if (!page.isEmpty() && !page.endsWith("/")) page += "/";
        String title = null, body = null;
        synchronized (store) {
            JsonElement e = store.web.get(page);
            if (e != null) { title = e.getAsJsonObject().get("title").getAsString(); body = e.getAsJsonObject().get("body").getAsString(); }
            if (page.matches("misiones/\\d+/")) {
                StubStore.Mission m = store.missions.get(Integer.parseInt(page.replaceAll("\\D", "")));
                if (m != null) { title = m.title; body = m.desc; }
            }
        }
        if (title == null) { send(x, 404, "text/html; charset=utf-8", "<h1>Página no encontrada</h1>".getBytes(StandardCharsets.UTF_8)); return; }
        String html = "<!DOCTYPE html><html lang=\"es\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
