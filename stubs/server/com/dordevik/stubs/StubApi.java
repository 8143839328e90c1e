// Stand-in for the backend REST API behind HttpDordevikApiService (base /api/ and the cash-out
// base /cashout/): a route table and one small handler per call, over StubStore.
package com.dordevik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.dordevik.stubs.StubStore.*;

final class StubApi {
    static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

    interface H { Object run(Req r); }

    static final class Route {
        final String method; final Pattern path; final boolean auth; final H h;
        Route(String method, String path, boolean auth, H h) {
            this.method = method; this.path = Pattern.compile(path.replace("{}", "([^/]+)")); this.auth = auth; this.h = h;
        }
    }

    /** An answer with a status other than 200, or an error when thrown. */
    static final class Resp extends RuntimeException {
        final int status; final JsonElement body;
        Resp(int status, JsonElement body) { super(null, null, false, false); this.status = status; this.body = body; }
    }

    static final class Req {
        String method, self;
        Map<String, String> q, f;
        List<String> p = new ArrayList<>();
        User user;
        String token;

        String q(String k) { String v = q.get(k); return empty(v) ? null : v.trim(); }
        String f(String k) { String v = f.get(k); return v == null ? "" : v.trim(); }
        int qi(String k, int def) { try { return Integer.parseInt(q(k)); } catch (RuntimeException e) { return def; } }
        int fi(String k) { try { return Integer.parseInt(f(k)); } catch (RuntimeException e) { return 0; } }
        double fd(String k) { try { return Double.parseDouble(f(k)); } catch (RuntimeException e) { return 0; } }
        int pi(int i) { try { return Integer.parseInt(p.get(i)); } catch (RuntimeException e) { throw notFound(); } }
    }

    final StubStore s;
    final List<Route> routes = new ArrayList<>();

    StubApi(StubStore s) {
        this.s = s;
        on("POST users/{}/delete_count", this::deleteAccount);
        on("POST users/report_user", this::reportUser);
        on("POST users/block_user", this::blockUser);
        on("GET explore/home", this::home);
        on("GET explore/recommended", this::recommended);
        on("GET explore/news", r -> page(r, s.find(p -> p.brand == 0 && s.visible(p, r.user) && r.user.following.contains(p.owner), NEWEST), p -> s.photoJson(p, r.user)));
        on("GET explore/{}", this::exploreList);
        on("GET users/{}/terms", this::hasTerms);
        on("POST users/{}/terms", this::createTerms);
        on("GET users/{}/profile_photos", this::profilePhotoName);
        on("DELETE users/{}/profile_photos", this::profilePhoto);
        on("POST users/{}/profile_photos", this::profilePhoto);
        on("GET missions", this::missions);
        on("GET missions/{}", r -> s.missionJson(mission(r), r.user));
        on("GET missions/{}/photos", this::missionPhotos);
        on("GET users/{}/notifications", this::notifications);
        on("PUT notifications/{}", this::readNotification);
        on("GET users/{}/blocked", this::blocked);
        on("POST users/{}/blocked", this::blocked);
        on("GET catalogs/countries", r -> s.countries);
        open("GET version", this::version);
        on("GET my/{}/balance", this::balance);
        on("GET users/{}/mission_wins", this::missionWins);
        on("GET my/{}/photos", this::myPhotos);
        on("GET users/{}/mission_photos", r -> { User u = user(r); return page(r, s.find(p -> p.owner == u.id && p.brand == 0 && p.mission > 0 && s.seenBy(p, r.user), NEWEST), p -> s.photoJson(p, r.user)); });
        on("POST photos", r -> preUpload(r, 0));
        on("GET search/photos", this::searchPhotos);
        on("GET users/{}/photos", r -> { User u = user(r); return page(r, s.find(p -> p.owner == u.id && p.brand == 0 && s.visible(p, r.user), NEWEST), p -> s.photoJson(p, r.user)); });
        on("GET users/{}/photos_sold", r -> { User u = user(r); return page(r, s.find(p -> p.owner == u.id && p.brand == 0 && s.lastSale(p) != null, Comparator.comparing((Photo p) -> s.lastSale(p)).reversed()), p -> s.photoJson(p, r.user)); });
        on("POST users/{}/follow", this::follow);
        on("DELETE users/{}/follow", this::follow);
        open("POST signup", this::signUp);
        open("POST login", this::login);
        open("POST login_facebook", this::loginFacebook);
        open("POST resend_activation_mail", this::resendActivation);
        open("POST recover_password", this::recoverPassword);
        open("GET activate/{}", this::activateLink);
        on("GET banners", this::banners);
        on("GET users/{}", r -> s.userFull(user(r), r.user));
        on("PUT users/{}", this::editUser);
        on("GET photos/{}", r -> detail(r, photo(r, false), false));
        on("PUT photos/{}", r -> savePhoto(r, false));
        on("DELETE photos/{}", r -> deletePhoto(r, false));
        on("POST lobs/photos", r -> preUpload(r, r.fi("brand")));
        on("GET lobs/photos/{}", r -> detail(r, photo(r, true), true));
        on("PUT lobs/photos/{}", r -> savePhoto(r, true));
        on("DELETE lobs/photos/{}", r -> deletePhoto(r, true));
        on("GET users/{}/followers", r -> { User u = user(r); return page(r, s.followers(u), x -> s.userBrief(x, r.user)); });
        on("GET users/{}/following", r -> { User u = user(r); return page(r, u.following.stream().map(s.users::get).filter(x -> x != null).collect(Collectors.toList()), x -> s.userBrief(x, r.user)); });
        on("GET brands", this::brands);
        on("POST brands", this::createBrand);
        on("GET brands/{}", r -> { Brand b = brand(r); b.visits++; return s.brandJson(b); });
        on("GET brands/{}/photos", this::brandPhotos);
        on("GET users/{}/brands", this::userBrands);
        on("GET users/{}/brand_photos", this::userBrandPhotos);
        on("GET my/{}/brand_photos", this::myBrandPhotos);
        on("GET categories", r -> s.categories);
        on("POST cashout/cashout", this::cashout);
        on("DELETE users/{}/cashout", this::cancelCashout);
        on("PUT users/{}/paypal", this::paypal);
        on("PUT users/{}/contact_mail", this::contactMail);
        on("GET catalogs/report/{}", r -> { JsonElement a = s.reasons.get(r.p.get(0)); if (a == null) throw notFound(); return a; });
        on("POST photos/{}/share", r -> { photo(r, false).shares++; return ok("Foto compartida."); });
        on("POST photos/{}/report", r -> report(r, false));
        on("POST lobs/photos/{}/report", r -> report(r, true));
        on("GET search/users", this::searchUsers);
        on("POST photos/{}/like", r -> like(r, false));
        on("DELETE photos/{}/like", r -> like(r, false));
        on("POST lobs/photos/{}/lob", r -> like(r, true));
        on("DELETE lobs/photos/{}/lob", r -> like(r, true));
        on("POST userdata", this::userdata);
        on("GET photos/{}/comments", this::comments);
        on("POST photos/{}/comments", this::addComment);
        on("DELETE photos/{}/comments/{}", this::deleteComment);
        on("POST users/{}/logout", this::logout);
    }

    private void on(String route, H h) { add(route, true, h); }
    private void open(String route, H h) { add(route, false, h); }
    private void add(String route, boolean auth, H h) {
        String[] mp = route.split(" ");
        routes.add(new Route(mp[0], mp[1], auth, h));
    }

    /** rel: path under /api/ (or "cashout/..." for the cash-out base) without slashes at the ends. */
    Resp handle(String method, String rel, Map<String, String> q, Map<String, String> f, String auth, String self) {
        boolean pathSeen = false;
        for (Route rt : routes) {
            Matcher m = rt.path.matcher(rel);
            if (!m.matches()) continue;
            pathSeen = true;
            if (!rt.method.equals(method)) continue;
            Req r = new Req();
            r.method = method; r.self = self; r.q = q; r.f = f;
            for (int i = 1; i <= m.groupCount(); i++) r.p.add(m.group(i));
            try {
                if (rt.auth) authenticate(r, auth);
                Object out = rt.h.run(r);
                return out instanceof Resp ? (Resp) out : new Resp(200, (JsonElement) out);
            } catch (Resp e) {
                return e;
            }
        }
        return pathSeen ? new Resp(405, obj("detail", "Método no permitido.")) : notFound();
    }

    private void authenticate(Req r, String header) {
        String[] parts = header == null ? new String[0] : header.trim().split("\\s+");
        Integer id = parts.length == 2 && parts[0].equalsIgnoreCase("token") ? s.tokens.get(parts[1]) : null;
        if (id == null || !s.users.containsKey(id)) throw new Resp(401, obj("detail", "Token inválido."));
        r.user = s.users.get(id);
        r.token = parts[1];
    }

    // ---- helpers ----

    static Resp err(int status, int type, String detail) { return new Resp(status, obj("type", type, "detail", detail)); }
    static Resp notFound() { return new Resp(404, obj("detail", "No encontrado.")); }
    static JsonObject ok(String detail) { return obj("detail", detail); }

    /** Django-style page: count, next/previous as absolute URLs with page=N, results. */
    <T> JsonObject page(Req r, List<T> items, Function<T, JsonElement> view) {
        int size = r.qi("page_size", s.cfg.page_size);
        if (size <= 0) size = s.cfg.page_size;
        int n = r.qi("page", 1), last = Math.max(1, (items.size() + size - 1) / size);
        if (n < 1 || n > last) throw new Resp(404, obj("detail", "Página inválida."));
        List<JsonElement> results = items.subList((n - 1) * size, Math.min(items.size(), n * size)).stream().map(view).collect(Collectors.toList());
        return obj("count", items.size(), "next", n < last ? link(r, n + 1) : null, "previous", n > 1 ? link(r, n - 1) : null,
                "results", arr(results), "date_server", now());
    }

    private static String link(Req r, int n) {
        Map<String, String> q = new TreeMap<>(r.q);
        q.put("page", String.valueOf(n));
        StringBuilder b = new StringBuilder(r.self).append('?');
        try {
            for (Map.Entry<String, String> e : q.entrySet())
                b.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return b.substring(0, b.length() - 1);
    }

    private User user(Req r) {
        User u = s.users.get(r.pi(0));
        if (u == null) throw notFound();
        return u;
    }

    private User self(Req r) {
        if (r.pi(0) != r.user.id) throw err(403, 9, "No tienes permiso para realizar esta acción.");
        return r.user;
    }

    private Photo photo(Req r, boolean brand) {
        Photo p = s.photos.get(r.pi(0));
        if (p == null || (p.brand != 0) != brand || !s.seenBy(p, r.user)) throw notFound();
        return p;
    }

    private Mission mission(Req r) {
        Mission m = s.missions.get(r.pi(0));
        if (m == null) throw notFound();
        return m;
    }

    private Brand brand(Req r) {
        Brand b = s.brands.get(r.pi(0));
        if (b == null) throw notFound();
        return b;
    }

    private static boolean matches(String text, String term) { return norm(text).contains(norm(term)); }

    // ---- accounts ----

    private Object signUp(Req r) {
        String email = r.f("email").toLowerCase(), password = r.f("password");
        if (email.isEmpty() || password.isEmpty()) throw err(400, 15, "Faltan campos obligatorios.");
        if (!email.matches(EMAIL)) throw err(400, 1, "El correo no es válido.");
        if (s.byEmail(email) != null) throw err(400, 0, "El correo ya está registrado.");
        User u = new User();
        u.id = s.newId(); u.email = email; u.password = password; u.since = now();
        s.users.put(u.id, u);
        activationMail(u, r);
        return new Resp(201, ok("Te enviamos un correo para activar tu cuenta."));
    }

    private void activationMail(User u, Req r) {
        u.activation = UUID.randomUUID().toString().replace("-", "");
        String link = r.self.substring(0, r.self.indexOf("/api/") + 5) + "activate/" + u.activation + "/";
        s.mail(u.email, "Activa tu cuenta", "Para activar tu cuenta abre " + link);
    }

    private Object activateLink(Req r) {
        for (User u : s.users.values())
            if (r.p.get(0).equals(u.activation)) { u.active = true; u.activation = null; return ok("Tu cuenta fue activada."); }
        throw notFound();
    }

    private Object resendActivation(Req r) {
        User u = s.byEmail(r.f("email"));
        if (u == null) throw err(400, 2, "El correo no existe.");
        if (u.active) throw err(400, 13, "La cuenta ya está activada.");
        activationMail(u, r);
        return ok("Te reenviamos el correo de activación.");
    }

    private Object recoverPassword(Req r) {
        User u = s.byEmail(r.f("email"));
        if (u == null) throw err(400, 2, "El correo no existe.");
        u.password = UUID.randomUUID().toString().substring(0, 8);
        s.mail(u.email, "Recupera tu contraseña", "Tu nueva contraseña es " + u.password);
        return ok("Te enviamos un correo con tu nueva contraseña.");
    }

    private Object login(Req r) {
        User u = s.byEmail(r.f("email"));
        if (u == null) throw err(400, 2, "El correo no existe.");
        if (u.password == null || !u.password.equals(r.f("password"))) throw err(400, 3, "La contraseña es incorrecta.");
        return session(u, r);
    }

    private Object loginFacebook(Req r) {
        String fbid = r.f("facebook_id"), email = r.f("email").toLowerCase();
        if (fbid.isEmpty()) throw err(400, 15, "Faltan campos obligatorios.");
        User u = s.users.values().stream().filter(x -> fbid.equals(x.facebook_id)).findFirst().orElse(email.isEmpty() ? null : s.byEmail(email));
        if (u == null) {
            u = new User();
            u.id = s.newId(); u.email = email.isEmpty() ? null : email; u.since = now();
            s.users.put(u.id, u);
        } else if (u.facebook_id != null && !u.facebook_id.equals(fbid)) {
            throw err(400, 10, "Ya te registraste antes con otra cuenta de Facebook.");
        }
        u.facebook_id = fbid;
        u.active = true;
        return session(u, r);
    }

    private Object session(User u, Req r) {
        if (!u.active) throw err(400, 4, "La cuenta no está activada.");
        if (u.blocked) throw err(400, 5, "El usuario está bloqueado.");
        if (!r.f("android_token").isEmpty()) u.devices.add(r.f("android_token"));
        return obj("id", u.id, "token", s.newToken(u), "email", u.email, "alias", u.alias, "first_name", u.first_name,
                "last_name", u.last_name, "birthday", u.birthday, "gender", u.gender, "location", u.country, "zipcode", u.zip,
                "state", u.state, "city", u.city, "facebook_id", u.facebook_id, "profile_photo", s.url(u.profile_photo),
                "versionTerms", u.terms, "is_valid", u.active ? 1 : 0, "userdata", u.userdata);
    }

    private Object userdata(Req r) {
        User u = r.user;
        String alias = r.f("alias"), birthday = r.f("birthday"), fbid = r.f("facebook_id");
        if (alias.isEmpty() || r.f("first_name").isEmpty() || birthday.isEmpty()) throw err(400, 15, "Faltan campos obligatorios.");
        if (!alias.matches("[A-Za-z0-9_.]+")) throw err(400, 101, "El alias no admite caracteres especiales.");
        if (s.users.values().stream().anyMatch(x -> x != u && alias.equalsIgnoreCase(x.alias))) throw err(400, 100, "El alias ya existe.");
        if (!validDate(birthday)) throw err(400, 12, "Formato de fecha incorrecto.");
        if (age(birthday) < 18) throw err(400, 8, "Debes ser mayor de 18 años.");
        if (!fbid.isEmpty() && s.users.values().stream().anyMatch(x -> x != u && fbid.equals(x.facebook_id))) throw err(400, 7, "La cuenta de Facebook pertenece a otro usuario.");
        if (!fbid.isEmpty()) u.facebook_id = fbid;
        u.alias = alias; u.first_name = r.f("first_name"); u.last_name = r.f("last_name"); u.birthday = birthday;
        u.gender = r.f("gender"); u.country = r.f("loc"); u.zip = r.f("zip"); u.state = r.f("state"); u.city = r.f("city");
        if (!r.f("profile_photo").isEmpty()) u.profile_photo = r.f("profile_photo");
        if (r.f("contact_mail").matches(EMAIL)) u.contact_mail = r.f("contact_mail");
        if (!r.f("android_token").isEmpty()) u.devices.add(r.f("android_token"));
        u.terms = Math.max(u.terms, r.fi("terms"));
        u.userdata = true;
        return ok("Datos guardados.");
    }

    private static boolean validDate(String d) {
        try { LocalDate.parse(d); return true; } catch (RuntimeException e) { return false; }
    }

    private Object version(Req r) {
        return obj("version", s.cfg.android_version, "current", compareVersions(r.q("current"), s.cfg.android_version) >= 0);
    }

    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) { try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (RuntimeException e) { return 0; } }

    private Object hasTerms(Req r) {
        User u = self(r);
        if (u.terms >= r.qi("version", s.cfg.terms_version)) return obj("type", 6, "detail", "Tienes la última versión de los términos.");
        throw err(400, 5, "No has aceptado la última versión de los términos.");
    }

    private Object createTerms(Req r) {
        User u = self(r);
        if (u.terms >= r.fi("version")) throw err(400, 6, "Ya tienes la última versión de los términos.");
        u.terms = r.fi("version");
        return ok("Términos aceptados.");
    }

    private Object blocked(Req r) {
        User u = self(r);
        if (!r.f("android_token").isEmpty()) u.devices.add(r.f("android_token"));
        return obj("version", s.cfg.terms_version, "blocked", u.blocked);
    }

    private Object editUser(Req r) {
        User u = self(r);
        if (r.f("first_name").isEmpty()) throw err(400, 12, "Faltan campos obligatorios.");
        if (!validDate(r.f("birthday"))) throw err(400, 0, "Formato de fecha incorrecto.");
        for (String k : new String[]{"contact_mail", "paypal_mail"})
            if (!r.f(k).isEmpty() && !r.f(k).matches(EMAIL)) throw err(400, 15, "El correo no es válido.");
        u.first_name = r.f("first_name"); u.last_name = r.f("last_name"); u.birthday = r.f("birthday"); u.gender = r.f("gender");
        if (r.f.containsKey("biography")) u.biography = r.f("biography");
        if (r.f.containsKey("contact_mail")) u.contact_mail = r.f("contact_mail");
        if (r.f.containsKey("paypal_mail")) u.paypal_mail = r.f("paypal_mail");
        u.notification = Boolean.parseBoolean(r.f("notification"));
        if (!r.f("android_token").isEmpty()) u.devices.add(r.f("android_token"));
        return ok("Datos actualizados.");
    }

    private Object contactMail(Req r) {
        User u = self(r);
        String mail = r.f("contact_mail");
        if (mail.isEmpty()) throw err(400, 12, "Faltan campos obligatorios.");
        if (!mail.matches(EMAIL)) throw err(400, 15, "El correo no es válido.");
        u.contact_mail = mail;
        return ok("Correo de contacto guardado.");
    }

    private Object paypal(Req r) {
        User u = self(r);
        if (!r.f("paypal_mail").matches(EMAIL)) throw err(400, 15, "El correo no es válido.");
        u.paypal_mail = r.f("paypal_mail");
        return ok("Correo de PayPal guardado.");
    }

    private Object logout(Req r) {
        User u = self(r);
        s.tokens.remove(r.token);
        u.devices.remove(r.f("android_token"));
        if (u.deleted) s.deleteUser(u);
        return ok("Sesión cerrada.");
    }

    /** The app logs out right after; the account goes with that session. */
    private Object deleteAccount(Req r) {
        self(r).deleted = true;
        return new JsonObject();
    }

    private Object reportUser(Req r) {
        User t = s.users.get(r.fi("id_user_reported"));
        if (t == null) throw notFound();
        if (t == r.user) throw err(400, 16, "Operación inválida.");
        s.userReports.add(new int[]{r.user.id, t.id, r.fi("id_reason")});
        return new JsonObject();
    }

    private Object blockUser(Req r) {
        User t = s.users.get(r.fi("id_user_blocked"));
        if (t == null) throw notFound();
        if (t == r.user) throw err(400, 16, "Operación inválida.");
        r.user.blocks.add(t.id);
        r.user.following.remove(t.id);
        t.following.remove(r.user.id);
        return new JsonObject();
    }

    private Object profilePhotoName(Req r) {
        User u = self(r);
        return obj("url", s.url(folder(r) + "/" + u.id + "_" + UUID.randomUUID().toString().substring(0, 8) + ".jpg"));
    }

    private String folder(Req r) {
        String folder = r.q("folder");
        if (!"profile".equals(folder) && !"cover".equals(folder)) throw err(400, 17, "No se especificó la carpeta.");
        return folder;
    }

    /** POST sets the image to the form's path; DELETE clears it. */
    private Object profilePhoto(Req r) {
        User u = self(r);
        String path = "DELETE".equals(r.method) ? null : r.f("path");
        if (path != null && path.isEmpty()) throw err(400, 18, "Se requiere la URL.");
        if ("profile".equals(folder(r))) u.profile_photo = path; else u.cover_photo = path;
        return obj("url", s.url(path), "detail", "Imagen actualizada.");
    }

    // ---- social ----

    private Object follow(Req r) {
        User t = user(r), me = r.user;
        if (t == me) throw err(400, 3, "No puedes seguirte a ti mismo.");
        if ("DELETE".equals(r.method)) {
            if (!me.following.remove(t.id)) throw err(400, 2, "No sigues a este usuario.");
            return ok("Dejaste de seguir al usuario.");
        }
        if (!me.following.add(t.id)) throw err(400, 1, "Ya sigues a este usuario.");
        s.notify(t.id, N_FOLLOWER, me, me.alias, "", me.profile_photo, 0, me.id);
        return ok("Ahora sigues al usuario.");
    }

    private List<User> recommendedUsers(User me) {
        return s.users.values().stream()
                .filter(u -> u != me && u.userdata && !u.blocked && !me.following.contains(u.id) && !me.blocks.contains(u.id)
                        && s.photos.values().stream().anyMatch(p -> p.owner == u.id && p.brand == 0 && s.visible(p, me)))
                .sorted(Comparator.comparing((User u) -> s.followers(u).size()).reversed()).collect(Collectors.toList());
    }

    private List<Photo> userPhotos(User u, User viewer, int n) {
        return s.find(p -> p.owner == u.id && p.brand == 0 && s.visible(p, viewer), NEWEST).stream().limit(n).collect(Collectors.toList());
    }

    private Object recommended(Req r) {
        JsonArray a = new JsonArray();
        for (User u : recommendedUsers(r.user))
            a.add(obj("id_user", u.id, "alias", u.alias, "name", u.first_name, "profile_photo", s.url(u.profile_photo), "is_following", false,
                    "photos", arr(userPhotos(u, r.user, 4).stream().map(p -> obj("id_photo", p.id, "medium", s.url(p.medium))).collect(Collectors.toList()))));
        return a;
    }

    private Object searchUsers(Req r) {
        String term = r.q("search") == null ? "" : r.q("search");
        return page(r, s.users.values().stream().filter(u -> u.userdata && !u.blocked && !r.user.blocks.contains(u.id)
                && (matches(u.alias, term) || matches(u.first_name + " " + u.last_name, term))).collect(Collectors.toList()), u -> s.userBrief(u, r.user));
    }

    // ---- explore ----

    private List<Photo> explore(String type, User viewer) {
        List<Photo> pub = s.find(p -> p.brand == 0 && s.visible(p, viewer), NEWEST);
        switch (type) {
            case "recent": return pub;
            case "popular":
                pub.sort(Comparator.comparing((Photo p) -> p.likes.size()).thenComparing(p -> p.views).reversed());
                return pub;
            case "last_sold":
                return pub.stream().filter(p -> s.lastSale(p) != null).sorted(Comparator.comparing((Photo p) -> s.lastSale(p)).reversed()).collect(Collectors.toList());
            default: throw notFound();
        }
    }

    private Object exploreList(Req r) {
        return page(r, explore(r.p.get(0), r.user), p -> s.photoJson(p, r.user));
    }

    private Object home(Req r) {
        User me = r.user;
        Function<String, JsonArray> grid = t -> arr(explore(t, me).stream().limit(9).map(p -> s.photoJson(p, me)).collect(Collectors.toList()));
        List<User> rec = recommendedUsers(me);
        JsonObject recommended = rec.isEmpty() ? null : obj("id_user", rec.get(0).id, "alias", rec.get(0).alias,
                "profile_photo", s.url(rec.get(0).profile_photo), "is_following", false,
                "photos", arr(userPhotos(rec.get(0), me, 3).stream().map(p -> s.photoJson(p, me)).collect(Collectors.toList())));
        Photo feed = s.find(p -> p.brand == 0 && s.visible(p, me) && me.following.contains(p.owner), NEWEST).stream().findFirst().orElse(null);
        return obj("date_server", now(), "recents", grid.apply("recent"), "popular", grid.apply("popular"), "most_sold", grid.apply("last_sold"),
                "recommended", recommended, "feed", feed == null ? null : s.photoJson(feed, me));
    }

    private Object banners(Req r) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.banners) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            if (b.get("bool_active").getAsInt() != 1) continue;
            b.addProperty("str_urlimage", s.url(str(b, "str_urlimage")));
            b.addProperty("str_urlbrandimage", s.url(str(b, "str_urlbrandimage")));
            b.addProperty("str_urlcontent", s.web(str(b, "str_urlcontent")));
            a.add(b);
        }
        return a;
    }

    private Object searchPhotos(Req r) {
        String term = r.q("search") == null ? "" : r.q("search");
        return page(r, s.find(p -> p.brand == 0 && s.visible(p, r.user) && (matches(p.title, term) || matches(s.categoryName(p.category), term)
                || p.tags.stream().anyMatch(t -> matches(t, term))), NEWEST), p -> s.photoJson(p, r.user));
    }

    // ---- photos ----

    private Object preUpload(Req r, int brandId) {
        if (brandId != 0) {
            Brand b = s.brands.get(brandId);
            if (b == null) throw notFound();
            if (b.status != BRAND_APPROVED && b.status != BRAND_VERIFIED) throw err(400, 9, "La marca no está activa.");
        }
        Photo p = new Photo();
        p.id = s.newId(); p.owner = r.user.id; p.brand = brandId; p.status = DRAFT; p.date = now();
        String base = "photos/" + p.owner + "/" + p.id + "_" + UUID.randomUUID().toString().substring(0, 8);
        p.micro = base + "_micro.jpg"; p.medium = base + "_medium.jpg"; p.detail = base + "_detail.jpg";
        p.original = base + "_original.jpg"; p.watermark = base + "_watermark.jpg";
        s.photos.put(p.id, p);
        return obj("micro", p.micro, "medium", p.medium, "detail", p.detail, "original", p.original, "watermark", p.watermark, "photo", p.id);
    }

    /** SavePhoto and SaveBrandPhoto: the first save of a pre-uploaded photo publishes it. */
    private Object savePhoto(Req r, boolean brand) {
        Photo p = s.photos.get(r.pi(0));
        if (p == null || (p.brand != 0) != brand) throw notFound();
        if (p.owner != r.user.id) throw err(403, 0, "No tienes permiso para editar esta foto.");
        String missionUrl = "";
        if (p.status == DRAFT) {
            int mid = r.fi("mission");
            if (mid > 0) {
                Mission m = s.missions.get(mid);
                if (m == null || m.status > 2) throw err(400, 9, "La misión no está abierta.");
                p.mission = mid;
            }
            p.status = brand ? APPROVED : REVIEW;
            if (brand) p.brand_status = "ACTIVE";
        }
        if (p.mission > 0) missionUrl = s.web("misiones/" + p.mission + "/");
        p.title = r.f("title"); p.category = s.categoryId(r.f("category"));
        p.width = (int) r.fd("width"); p.height = (int) r.fd("height");
        p.street = r.f("street"); p.neighborhood = r.f("neighborhood"); p.substate = r.f("substate"); p.zip = r.f("zip");
        p.city = r.f("city"); p.country = r.f("country"); p.state = r.f("state"); p.metadata = r.f("metadata");
        p.lng = r.fd("longitude"); p.lat = r.fd("latitude");
        if (r.f.containsKey("license")) p.license = r.fi("license");
        p.tags = new ArrayList<>();
        for (String t : r.f("tags").split(",")) if (!t.trim().isEmpty()) p.tags.add(t.trim());
        JsonObject out = ok("Foto guardada.");
        out.addProperty("mission", missionUrl);
        return out;
    }

    private Object detail(Req r, Photo p, boolean brand) {
        if (p.owner != r.user.id) p.views++;
        return brand ? s.brandPhotoJson(p, r.user) : s.photoJson(p, r.user);
    }

    private Object deletePhoto(Req r, boolean brand) {
        Photo p = photo(r, brand);
        if (p.owner != r.user.id) throw err(403, 0, "No tienes permiso para borrar esta foto.");
        s.photos.remove(p.id);
        s.comments.values().removeIf(c -> c.photo == p.id);
        return ok("Foto eliminada.");
    }

    private Object like(Req r, boolean brand) {
        Photo p = photo(r, brand);
        User me = r.user;
        if ("DELETE".equals(r.method)) {
            if (!p.likes.remove(me.id)) throw err(400, 1, "No le habías dado me gusta.");
            return ok("Ya no te gusta la foto.");
        }
        if (!p.likes.add(me.id)) throw err(400, 8, "Ya le diste me gusta.");
        if (brand) {
            Brand b = s.brands.get(p.brand);
            s.notify(p.owner, N_LIKE_BRAND, me, me.alias, b == null ? "" : b.name, p.micro, p.id, p.brand);
        } else {
            s.notify(p.owner, N_LIKE, me, me.alias, p.title, p.micro, p.id, p.id);
        }
        return ok("Te gusta la foto.");
    }

    private Object report(Req r, boolean brand) {
        Photo p = photo(r, brand);
        String reason = r.f("reason");
        if (reason.isEmpty()) throw err(400, 10, "Faltan campos obligatorios.");
        // The app picks the catalog by the screen a photo is seen on: a mission photo may be reported with either.
        boolean known = false;
        for (String k : brand ? new String[]{"lobs"} : p.mission > 0 ? new String[]{"default", "mission"} : new String[]{"default"})
            for (JsonElement e : s.reasons.getAsJsonArray(k)) known |= e.getAsJsonObject().get("id_reason").getAsString().equals(reason);
        if (!known) throw err(400, 9, "Motivo inválido.");
        if (p.owner == r.user.id) throw err(400, 5, "No puedes reportar tu propia foto.");
        if (!p.reporters.add(r.user.id)) throw err(400, brand ? 1 : 6, "Ya reportaste esta foto.");
        if (p.reporters.size() >= 3) {
            if (brand) p.brand_status = "INACTIVE"; else p.status = REVIEW;
        }
        return obj("enable", s.visible(p, null), "detail", "Gracias, revisaremos la foto.");
    }

    private Object comments(Req r) {
        Photo p = photo(r, false);
        List<JsonObject> list = s.comments.values().stream().filter(c -> c.photo == p.id && s.users.containsKey(c.user)).map(c -> {
            User u = s.users.get(c.user);
            return obj("id_photocomment", c.id, "str_textcomment", c.text, "date_comment", c.date, "id_photo", c.photo,
                    "id_commentuser", c.user, "alias", u.alias == null ? "" : u.alias, "profile_photo", s.url(u.profile_photo));
        }).collect(Collectors.toList());
        return obj("date_server", now(), "count", list.size(), "next", null, "previous", null, "results", arr(list));
    }

    private Object addComment(Req r) {
        Photo p = photo(r, false);
        String text = r.f("comment");
        if (text.isEmpty()) throw err(400, 10, "El comentario está vacío.");
        Comment c = new Comment();
        c.id = s.newId(); c.photo = p.id; c.user = r.user.id; c.text = text; c.date = now();
        s.comments.put(c.id, c);
        s.notify(p.owner, N_COMMENT, r.user, r.user.alias, text, p.micro, p.id, p.id);
        return new Resp(201, obj("id_comment", c.id, "detail", "Comentario publicado."));
    }

    private Object deleteComment(Req r) {
        Photo p = photo(r, false);
        Comment c = s.comments.get(r.pi(1));
        if (c == null || c.photo != p.id) throw notFound();
        if (c.user != r.user.id) throw err(403, 0, "Solo puedes borrar tus comentarios.");
        s.comments.remove(c.id);
        return ok("Comentario eliminado.");
    }

    private Object myPhotos(Req r) {
        User u = self(r);
        String status = r.q("status");
        boolean mission = "true".equals(r.q("mission"));
        return page(r, s.find(p -> p.owner == u.id && p.brand == 0 && p.status != DRAFT && (status == null || String.valueOf(p.status).equals(status))
                && (!mission || p.mission > 0), NEWEST), p -> s.photoJson(p, u));
    }

    // ---- missions ----

    private Object missions(Req r) {
        String active = r.q("active"), title = r.q("title");
        List<Mission> list = s.missions.values().stream()
                .filter(m -> active == null || Boolean.parseBoolean(active) == (m.status <= 2))
                .filter(m -> title == null || matches(m.title, title))
                .sorted(Comparator.comparing((Mission m) -> m.start).reversed()).collect(Collectors.toList());
        return page(r, list, m -> s.missionJson(m, r.user));
    }

    private Object missionPhotos(Req r) {
        Mission m = mission(r);
        String order = r.q("order") == null ? "-recents" : r.q("order");
        Comparator<Photo> c;
        switch (order.replace("-", "")) {
            case "likes": c = Comparator.comparing((Photo p) -> p.likes.size()).thenComparing(p -> p.id); break;
            case "views": c = Comparator.comparing((Photo p) -> p.views).thenComparing(p -> p.id); break;
            default: c = Comparator.comparing((Photo p) -> p.date).thenComparing(p -> p.id);
        }
        return page(r, s.find(p -> p.mission == m.id && s.visible(p, r.user), order.startsWith("-") ? c.reversed() : c), p -> s.photoJson(p, r.user));
    }

    private Object missionWins(Req r) {
        User u = user(r);
        JsonArray a = new JsonArray();
        for (Photo p : s.find(p -> p.owner == u.id && p.mission > 0 && (p.winner || p.place != null) && s.missions.containsKey(p.mission), NEWEST))
            a.add(obj("id_mission", p.mission, "title", s.missions.get(p.mission).title, "id_photowinner", p.id,
                    "photo_micro", s.url(p.micro), "photo_medium", s.url(p.medium)));
        return a;
    }

    // ---- notifications ----

    private Object notifications(Req r) {
        User u = self(r);
        List<Notice> list = s.notices.values().stream().filter(n -> n.user_to == u.id)
                .sorted(Comparator.comparing((Notice n) -> n.date).thenComparing(n -> n.id).reversed()).collect(Collectors.toList());
        return page(r, list, s::noticeJson);
    }

    /** A real id marks that notification read; id 0 marks those matching the push's shortcut and type. */
    private Object readNotification(Req r) {
        int id = r.pi(0);
        String shortcut = r.f("shortcut"), type = r.f("notification_type");
        List<Notice> hit = s.notices.values().stream().filter(n -> n.user_to == r.user.id && (id != 0 ? n.id == id
                : (shortcut.isEmpty() || String.valueOf(n.shortcut).equals(shortcut)) && (type.isEmpty() || String.valueOf(n.type).equals(type))))
                .collect(Collectors.toList());
        if (hit.isEmpty()) throw notFound();
        hit.forEach(n -> n.read = true);
        return s.noticeJson(hit.get(hit.size() - 1));
    }

    // ---- brands ----

    private static boolean live(Brand b) { return b.status == BRAND_APPROVED || b.status == BRAND_VERIFIED; }

    private Object brands(Req r) {
        String country = r.q("country"), name = r.q("name");
        return page(r, s.brands.values().stream().filter(b -> live(b) && (country == null || String.valueOf(b.country).equals(country))
                && (name == null || matches(b.name, name))).sorted(Comparator.comparing((Brand b) -> -b.priority).thenComparing(b -> norm(b.name)))
                .collect(Collectors.toList()), s::brandJson);
    }

    private Object createBrand(Req r) {
        String name = r.f("name"), country = r.f("country");
        if (name.isEmpty() || country.isEmpty()) throw err(400, 1, "Faltan campos obligatorios.");
        boolean known = false;
        for (JsonElement e : s.countries) known |= e.getAsJsonObject().get("id_country").getAsString().equals(country);
        if (!known) throw err(400, 3, "El país no existe.");
        for (Brand b : s.brands.values())
            if (String.valueOf(b.country).equals(country) && norm(b.name).equals(norm(name)))
                throw live(b) ? err(400, 2, "La marca ya existe.") : b.status == BRAND_PENDING
                        ? err(400, 4, "La marca ya está en revisión.") : err(400, 5, "La marca fue rechazada.");
        Brand b = new Brand();
        b.id = s.newId(); b.owner = r.user.id; b.name = name; b.country = Integer.parseInt(country); b.url = r.f("url");
        b.anonymous = Boolean.parseBoolean(r.f("anonymous")); b.status = BRAND_PENDING; b.date = now();
        s.brands.put(b.id, b);
        return new Resp(201, ok("Tu marca fue enviada a revisión."));
    }

    private Object brandPhotos(Req r) {
        Brand b = brand(r);
        boolean own = "true".equals(r.q("own"));
        return page(r, s.find(p -> p.brand == b.id && (own ? p.owner == r.user.id && p.status != DRAFT : s.visible(p, r.user)), NEWEST),
                p -> s.brandPhotoJson(p, r.user));
    }

    private Object userBrands(Req r) {
        User u = user(r);
        String name = r.q("name");
        List<JsonObject> list = s.brands.values().stream().filter(b -> (name == null || matches(b.name, name))
                && s.photos.values().stream().anyMatch(p -> p.brand == b.id && p.owner == u.id && s.seenBy(p, r.user)))
                .map(s::brandJson).collect(Collectors.toList());
        return obj("count", list.size(), "next", null, "previous", null, "results", arr(list));
    }

    private Object userBrandPhotos(Req r) {
        User u = user(r);
        String brand = r.q("brand");
        return page(r, s.find(p -> p.brand != 0 && p.owner == u.id && s.visible(p, r.user) && (brand == null || String.valueOf(p.brand).equals(brand)), NEWEST),
                p -> s.brandPhotoJson(p, r.user));
    }

    private Object myBrandPhotos(Req r) {
        User u = self(r);
        String brand = r.q("brand"), status = r.q("status");
        return page(r, s.find(p -> p.brand != 0 && p.owner == u.id && p.status != DRAFT && (brand == null || String.valueOf(p.brand).equals(brand))
                && (status == null || status.equalsIgnoreCase(p.brand_status)), NEWEST), p -> s.brandPhotoJson(p, u));
    }

    // ---- balance ----

    private Object balance(Req r) {
        User u = self(r);
        List<Sale> pending = s.salesOf(u.id, PENDING), requested = s.salesOf(u.id, REQUESTED), paid = s.salesOf(u.id, PAID);
        paid.sort(Comparator.comparing((Sale x) -> x.pay_date).reversed());
        return obj("pending", arr(pending.stream().map(s::saleJson).collect(Collectors.toList())),
                "pending_total", (int) Math.round(pending.stream().mapToDouble(x -> x.amount).sum()),
                "requested", arr(requested.stream().map(s::saleJson).collect(Collectors.toList())),
                "requested_total", (int) Math.round(requested.stream().mapToDouble(x -> x.amount).sum()),
                "payed", arr(paid.stream().map(s::saleJson).collect(Collectors.toList())), "paypal_mail", u.paypal_mail);
    }

    /** Cash-out base: asks to withdraw every pending sale. */
    private Object cashout(Req r) {
        User u = r.user;
        if (empty(u.paypal_mail)) throw err(400, 0, "No tienes un correo de PayPal.");
        if (!s.salesOf(u.id, REQUESTED).isEmpty()) throw err(400, 2, "Ya solicitaste un retiro.");
        List<Sale> pending = s.salesOf(u.id, PENDING);
        if (pending.isEmpty()) throw err(400, 1, "No tienes fondos para retirar.");
        String now = now();
        pending.forEach(x -> { x.status = REQUESTED; x.request_date = now; });
        return ok("Tu solicitud de retiro fue registrada.");
    }

    private Object cancelCashout(Req r) {
        List<Sale> requested = s.salesOf(self(r).id, REQUESTED);
        if (requested.isEmpty()) throw err(400, 16, "No tienes un retiro solicitado.");
        requested.forEach(x -> { x.status = PENDING; x.request_date = null; });
        return ok("Retiro cancelado.");
    }
}
