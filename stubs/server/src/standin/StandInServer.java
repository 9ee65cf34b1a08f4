/*
 * StandInServer: a stand-in for the app's server (api.php), which cannot be had. It does that
 * server's work in memory on this machine: devices, users and tokens, contacts and their dates,
 * collections, questions and votes, and it serves the vocabulary, the geo list and a small gift
 * catalogue seeded from stubs/server/data, with the gift pictures of stubs/server/images.
 *
 * Every request is a POST of the form field "request" holding JSON: raw (http/RequestContainer)
 * or URL-encoded (api/ApiClient, through AQuery). Every reply is JSON with HTTP 200, "status":"ok"
 * or a failure status with a "code" of data/ErrorsCode and a "message".
 *
 * Start (as the README gives it): mvn -q test-compile exec:java -Dexec.mainClass=standin.StandInServer
 *     -Dexec.classpathScope=test -Dstandin.port=8089
 * Tests: StandInServer.start() returns the api.php URL of one instance on a free loopback port.
 * The data directory is stubs/server under the working directory, or the property standin.dir.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer implements HttpHandler {
    /** The salt of the signed requests, as functions/JSONConverter gives it. */
    private static final String SALT = "API_SALT_PLACEHOLDER";
    private static final List<String> OPEN = Arrays.asList("firststart", "checkver", "update", "register", "login");
    private static final List<String> WITH_TOKEN = Arrays.asList("getdata", "export_telbook",
            "getcontact", "addcontact", "updatecontact", "delcontact", "adddate_contact", "search",
            "getsection", "getgift", "getcollection", "getselfquestions", "getroom", "add_in_collection",
            "delcollection", "addquestion", "delquestion", "getquestions", "addanswer");
    /** The slider values of a search_param; the request forms send them as ints or as one-item term arrays. */
    private static final List<String> SLIDERS = Arrays.asList("activ", "blis", "romantika", "status");
    /** The group "ages" that MainActivity names (toddlers, family, pets, groups). */
    private static final Map<Integer, String> GROUPS = Map.of(-10, "Малышу", -11, "Семье", -12, "Любимцу", -13, "Группе");
    private static final int SECTION_PAGE = 4, SIMILAR_PAGE = 2;
    private static String url;

    static class User { int id, appid, sex, age, self; String email, login, pass, token; }
    static class Contact { int id, owner; JsonObject data = new JsonObject(); List<JsonObject> dates = new ArrayList<>(); }
    static class Entry { int user, nid; Target target; }
    static class Question { int id, user, nid; Target target; Map<Integer, Integer> votes = new HashMap<>(); }
    static class Session { int id; User user; Target target; List<JsonObject> gifts; int pos; }

    /** Whom a collection entry, a question or a listing is for: a contact, or a sex and an age, or anyone. */
    static class Target {
        int contact = -1, sex = -1, age = -1;

        static Target of(JsonObject r, JsonObject sexAge) {
            Target t = new Target();
            t.contact = num(r, "contact_id", -1);
            if (t.contact <= 0) {
                t.contact = -1;
                t.sex = num(sexAge, "sex", -1);
                t.age = num(sexAge, "age", -1);
            }
            return t;
        }

        boolean matches(Target e) {
            if (contact > 0) return e.contact == contact;
            if (sex != -1 || age != -1) return e.contact <= 0 && e.sex == sex && e.age == age;
            return true;
        }

        boolean same(Target e) {
            return e.contact == contact && e.sex == sex && e.age == age;
        }
    }

    private final Path dir;
    private final JsonObject vocabulary, catalogue, geolist;
    private final Map<Integer, JsonObject> gifts = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> sections = new LinkedHashMap<>();
    private final Map<Integer, String> termNames = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    private final List<Entry> collection = new ArrayList<>();
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** One counter for every id handed out (appids, users, contacts, dates, questions, sessions), apart from the seed ids. */
    private int nextId = 10000;
    /** http://host:port of the request being answered, for the picture URLs. */
    private String base;

    StandInServer(Path dir) throws IOException {
        this.dir = dir;
        vocabulary = read("vocabulary.json");
        catalogue = read("catalogue.json");
        geolist = read("geo.json");
        for (JsonElement t : vocabulary.getAsJsonArray("terms")) {
            JsonArray a = t.getAsJsonArray();
            termNames.put(a.get(0).getAsInt(), a.get(3).getAsString());
        }
        for (JsonElement s : catalogue.getAsJsonArray("sections")) sections.put(num(s.getAsJsonObject(), "tid", 0), s.getAsJsonObject());
        for (JsonElement g : catalogue.getAsJsonArray("gifts")) gifts.put(num(g.getAsJsonObject(), "nid", 0), g.getAsJsonObject());
    }

    private JsonObject read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve("data").resolve(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = serve(new InetSocketAddress(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8089"))));
        System.out.println("Stand-in server: http://127.0.0.1:" + server.getAddress().getPort() + "/api.php");
    }

    /** Starts one instance per JVM on a free loopback port and returns its api.php URL. */
    public static synchronized String start() {
        if (url == null) {
            try {
                HttpServer server = serve(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
                url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return url;
    }

    private static HttpServer serve(InetSocketAddress address) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", new StandInServer(Paths.get(System.getProperty("standin.dir", "stubs/server"))));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        if (path.startsWith("/images/")) {
            String name = path.substring(8);
            Path file = dir.resolve("images").resolve(name);
            if (!name.matches("[\\w-]+\\.png") || !Files.isRegularFile(file)) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            out = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                if (ex.getRequestHeaders().getFirst("Cookie") == null) ex.getResponseHeaders().add("Set-Cookie", "standin=" + new BigInteger(64, random).toString(16) + "; Path=/");
                base = "http://" + ex.getRequestHeaders().getFirst("Host");
                out = ascii(reply(body).toString()).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /** Non-ASCII as \\uXXXX, as PHP's json_encode writes it: AQuery decodes replies with the platform charset. */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder();
        for (char ch : json.toCharArray()) b.append(ch < 128 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
        return b.toString();
    }

    /** RequestContainer sends request=<raw JSON>; AQuery sends it URL-encoded. */
    JsonObject reply(String body) {
        int at = body.indexOf("request=");
        String text = at < 0 ? body : body.substring(at + 8);
        if (!text.trim().startsWith("{")) text = URLDecoder.decode(text.split("&")[0], StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) return fail(0, "empty request");
        JsonObject r;
        try {
            r = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(13, "JSON decoding error");
        }
        try {
            return call(r);
        } catch (RuntimeException e) {
            return fail(0, "bad request: " + e);
        }
    }

    private JsonObject call(JsonObject r) {
        String name = str(r, "name");
        if (name.isEmpty()) return fail(12, "empty request name");
        if (r.has("ver") && num(r, "ver", 0) != 1) return fail(1, "wrong API version");
        if (!OPEN.contains(name) && !WITH_TOKEN.contains(name)) return fail(14, "unknown request name " + name);
        User u = null;
        for (User x : users) if (x.token.equals(str(r, "token"))) u = x;
        if (WITH_TOKEN.contains(name) && u == null) return fail(15, "authorization failed");
        switch (name) {
            case "firststart": return firstStart(r);
            case "checkver": return checkVer(r);
            case "update": return update(r);
            case "register": return register(r);
            case "login": return login(r);
            case "getdata": return getData(u, r);
            case "export_telbook": return exportTelbook(u, r);
            case "getcontact": return getContact(u, r);
            case "addcontact": return addContact(u, r);
            case "updatecontact": return updateContact(u, r);
            case "delcontact": return delContact(u, r);
            case "adddate_contact": return addDate(u, r);
            case "search": return search(u, r);
            case "getsection": return getSection(u, r);
            case "getgift": return getGift(u, r);
            case "getcollection": return with(ok(), "items", collectionOf(u, Target.of(r, r), null));
            case "getselfquestions": return selfQuestions(u, r);
            case "getroom": return getRoom(u, r);
            case "add_in_collection": return addInCollection(u, r);
            case "delcollection": return delCollection(u, r);
            case "addquestion": return addQuestion(u, r);
            case "delquestion": return delQuestion(u, r);
            case "getquestions": return getQuestions(u, r);
            default: return addAnswer(u, r);
        }
    }

    // ---- device, vocabulary, users ----

    private JsonObject firstStart(JsonObject r) {
        if (!signed(r, "")) return fail(4, "wrong hash");
        return item("status", "ok", "appid", nextId++);
    }

    private JsonObject checkVer(JsonObject r) {
        if (!signed(r, "checkver")) return fail(4, "wrong hash");
        JsonArray list = new JsonArray();
        for (JsonElement v : vocabulary.getAsJsonArray("vocabularies")) {
            JsonObject o = new JsonObject();
            o.add("vid", v.getAsJsonObject().get("vid"));
            o.add("ver", v.getAsJsonObject().get("ver"));
            list.add(o);
        }
        return with(ok(), "vocabulary", list);
    }

    private JsonObject update(JsonObject r) {
        if (!signed(r, "update" + num(r, "appid", 0))) return fail(4, "wrong hash");
        List<Integer> vids = new ArrayList<>();
        for (JsonElement v : arr(obj(r, "data"), "vocabulary")) vids.add(v.getAsInt());
        JsonArray data = new JsonArray(), hierarchy = new JsonArray(), vocab = new JsonArray();
        for (JsonElement t : vocabulary.getAsJsonArray("terms")) {
            JsonArray a = t.getAsJsonArray();
            int tid = a.get(0).getAsInt(), vid = a.get(1).getAsInt();
            if (!vids.contains(vid)) continue;
            data.add(item("tid", tid, "vid", vid, "name", a.get(3).getAsString()));
            JsonArray parents = a.get(2).isJsonArray() ? a.get(2).getAsJsonArray() : single(a.get(2));
            for (JsonElement p : parents) hierarchy.add(item("tid", tid, "parent", p.getAsInt(), "vid", vid));
        }
        for (JsonElement v : vocabulary.getAsJsonArray("vocabularies")) {
            JsonObject o = v.getAsJsonObject();
            if (vids.contains(num(o, "vid", 0))) vocab.add(item("vid", num(o, "vid", 0), "name", str(o, "name")));
        }
        JsonArray tables = new JsonArray();
        tables.add(with(item("table", "data"), "items", data));
        tables.add(with(item("table", "hierarchy"), "items", hierarchy));
        tables.add(with(item("table", "vocabulary"), "items", vocab));
        return with(ok(), "data", tables);
    }

    /** An empty e-mail is the user already registered from that appid, whatever its e-mail; a device with none gets a new one. */
    private JsonObject register(JsonObject r) {
        int appid = num(r, "appid", 0);
        if (!signed(r, "register" + appid)) return fail(4, "wrong hash");
        String email = str(r, "email").trim();
        User u = null;
        for (User x : users) {
            if (email.isEmpty() ? x.appid == appid : email.equalsIgnoreCase(x.email) || email.equals(x.login)) u = x;
        }
        if (u != null && !email.isEmpty()) return fail(9, "login taken");
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.appid = appid;
            u.email = email;
            u.sex = num(r, "sex", -1);
            u.age = num(r, "age", -1);
            u.login = email.isEmpty() ? "user" + u.id : email;
            u.pass = new BigInteger(40, random).toString(36);
            u.token = new BigInteger(128, random).toString(16);
            Contact self = newContact(u);
            self.data.addProperty("name", "Я");
            self.data.addProperty("email", email);
            self.data.add("search_param", item("sex", u.sex, "age", u.age));
            u.self = self.id;
            users.add(u);
        }
        return item("status", "ok", "token", u.token, "login", u.login, "pass", u.pass);
    }

    private JsonObject login(JsonObject r) {
        if (str(r, "login").isEmpty()) return fail(10, "empty login");
        if (str(r, "pass").isEmpty()) return fail(6, "empty password");
        for (User u : users) {
            if (u.login.equals(str(r, "login")) && u.pass.equals(str(r, "pass"))) return with(ok(), "token", u.token);
        }
        return fail(15, "authorization failed");
    }

    /** Both request forms: EventGift and GeoData of RequestContainer, and ApiClient's. */
    private JsonObject getData(User u, JsonObject r) {
        JsonObject d = new JsonObject();
        for (JsonElement k : arr(r, "data")) {
            switch (k.getAsString()) {
                case "count_in_collection": d.addProperty("count_in_collection", collectionOf(u, new Target(), null).size()); break;
                case "days_of_next_event": d.addProperty("days_of_next_event", nextEvent(u, -1)); break;
                case "default_geo": d.add("default_geo", geolist.get("default_geo")); break;
                case "geolist": d.add("geolist", geolist); break;
                default:
            }
        }
        return with(ok(), "data", d);
    }

    // ---- contacts ----

    private Contact newContact(User u) {
        Contact c = new Contact();
        c.id = nextId++;
        c.owner = u.id;
        contacts.put(c.id, c);
        return c;
    }

    private Contact own(User u, int id) {
        Contact c = contacts.get(id);
        return c != null && c.owner == u.id ? c : null;
    }

    /** Stores the phone-book entries not yet known as the user's contacts. */
    private JsonObject exportTelbook(User u, JsonObject r) {
        for (JsonElement e : arr(r, "data")) {
            JsonObject entry = e.getAsJsonObject();
            boolean known = false;
            for (Contact c : contacts.values()) {
                known |= c.owner == u.id && c.id != u.self && Arrays.asList("name", "family", "tel", "email").stream()
                        .allMatch(k -> str(c.data, k).equals(str(entry, k)));
            }
            if (!known) {
                Contact c = newContact(u);
                for (String k : Arrays.asList("name", "family", "tel", "email")) c.data.addProperty(k, str(entry, k));
            }
        }
        return with(ok(), "contactlist", contactList(u));
    }

    /** The user's own entry first, as ContactsFragment.initView takes it. */
    private JsonObject contactList(User u) {
        JsonArray items = new JsonArray();
        items.add(contactItem(u, contacts.get(u.self)));
        for (Contact c : contacts.values()) if (c.owner == u.id && c.id != u.self) items.add(contactItem(u, c));
        return with(item("count", items.size()), "item", items);
    }

    private JsonObject contactItem(User u, Contact c) {
        JsonObject o = main(c);
        o.addProperty("id", c.id);
        o.addProperty("days_of_next_event", nextEvent(u, c.id));
        o.addProperty("count_in_collection", countFor(u, c.id));
        JsonObject sp = searchParam(c);
        JsonObject terms = obj(sp, "terms");
        if (terms.has("komu")) o.add("term_prozv", terms.getAsJsonArray("komu").get(0));
        if (terms.has("professiya")) o.add("term_prof", terms.getAsJsonArray("professiya").get(0));
        o.add("search_param", sp);
        o.add("dates", datesOf(c));
        return o;
    }

    private JsonObject main(Contact c) {
        JsonObject o = c.data.deepCopy();
        o.remove("search_param");
        return o;
    }

    /**
     * The stored search_param as the readers take it: sliders as ints and as one-item term
     * arrays (ContactsFragment); with
     * terms, the prices and chto_nravitsya that ContactsFragment.getUpdatedContact unboxes.
     */
    private JsonObject searchParam(Contact c) {
        JsonObject sp = obj(c.data, "search_param").deepCopy();
        JsonObject terms = sp.has("terms") ? sp.getAsJsonObject("terms") : null;
        for (String k : SLIDERS) {
            if (!sp.has(k)) continue;
            if (terms == null) sp.add("terms", terms = new JsonObject());
            terms.add(k, single(sp.get(k)));
        }
        if (terms != null) {
            JsonObject root = geolist.getAsJsonObject("root");
            if (!sp.has("price_min")) sp.add("price_min", root.get("price_min"));
            if (!sp.has("price_max")) sp.add("price_max", root.get("price_max"));
            if (!terms.has("chto_nravitsya")) terms.add("chto_nravitsya", new JsonArray());
        }
        return sp;
    }

    /** Merges a sent search_param into the stored one; term ids 0 mean "none" and are dropped. */
    private static void mergeParam(JsonObject sp, JsonObject sent) {
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            String k = e.getKey();
            if (k.equals("terms") && e.getValue().isJsonObject()) {
                JsonObject terms = obj(sp, "terms");
                for (Map.Entry<String, JsonElement> t : e.getValue().getAsJsonObject().entrySet()) {
                    JsonArray ids = new JsonArray();
                    for (JsonElement x : t.getValue().isJsonArray() ? t.getValue().getAsJsonArray() : single(t.getValue())) {
                        if (x.isJsonPrimitive() && x.getAsInt() != 0) ids.add(x.getAsInt());
                    }
                    if (SLIDERS.contains(t.getKey())) {
                        if (ids.size() > 0) sp.add(t.getKey(), ids.get(0));
                    } else if (ids.size() == 0) {
                        terms.remove(t.getKey());
                    } else {
                        terms.add(t.getKey(), ids);
                    }
                }
                sp.add("terms", terms);
            } else if (e.getValue().isJsonNull()) {
                sp.remove(k);
            } else {
                sp.add(k, e.getValue());
            }
        }
    }

    /** Changes only the keys sent; search_param is merged key by key. */
    private static void mergeContact(Contact c, JsonObject data) {
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            if (e.getKey().equals("search_param") && e.getValue().isJsonObject()) {
                JsonObject sp = obj(c.data, "search_param");
                mergeParam(sp, e.getValue().getAsJsonObject());
                c.data.add("search_param", sp);
            } else if (e.getValue().isJsonNull()) {
                c.data.remove(e.getKey());
            } else if (!e.getKey().equals("id")) {
                c.data.add(e.getKey(), e.getValue());
            }
        }
    }

    private JsonObject getContact(User u, JsonObject r) {
        Contact c = own(u, num(r, "id", -1));
        if (c == null) return fail(0, "no such contact");
        List<String> asked = new ArrayList<>();
        for (JsonElement k : arr(r, "data")) asked.add(k.getAsString());
        JsonObject o = asked.isEmpty() || asked.contains("main") ? main(c) : new JsonObject();
        o.addProperty("status", "ok");
        o.addProperty("id", c.id);
        o.addProperty("count_in_collection", countFor(u, c.id));
        o.addProperty("day_of_next_event", nextEvent(u, c.id));
        if (asked.isEmpty() || asked.contains("search_param")) o.add("search_param", searchParam(c));
        if (asked.isEmpty() || asked.contains("dates")) o.add("dates", datesOf(c));
        return o;
    }

    /** The name is not sent: it is made of the real name and the family. */
    private JsonObject addContact(User u, JsonObject r) {
        Contact c = newContact(u);
        mergeContact(c, obj(r, "data"));
        if (str(c.data, "name").isEmpty()) c.data.addProperty("name", (str(c.data, "real_name") + " " + str(c.data, "family")).trim());
        return with(ok(), "id", c.id);
    }

    private JsonObject updateContact(User u, JsonObject r) {
        Contact c = own(u, num(r, "contact_id", -1));
        if (c == null) return fail(0, "no such contact");
        mergeContact(c, obj(r, "data"));
        return ok();
    }

    private JsonObject delContact(User u, JsonObject r) {
        Contact c = own(u, num(r, "id", -1));
        if (c == null || c.id == u.self) return fail(0, "no such contact");
        contacts.remove(c.id);
        collection.removeIf(e -> e.target.contact == c.id);
        return ok();
    }

    private JsonObject addDate(User u, JsonObject r) {
        Contact c = own(u, num(r, "contact_id", -1));
        if (c == null) return fail(0, "no such contact");
        JsonArray ids = new JsonArray();
        for (JsonElement e : arr(r, "dates")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("id", nextId++);
            d.addProperty("contact_id", c.id);
            c.dates.add(d);
            ids.add(d.get("id"));
        }
        return with(item("status", "ok", "count_add_date", ids.size()), "date_ids", ids);
    }

    private static JsonArray datesOf(Contact c) {
        JsonArray a = new JsonArray();
        c.dates.forEach(a::add);
        return a;
    }

    /** Days to the nearest yearly return of a date (YYYY-MM-DD) of one contact, or of all (-1); -1 if none. */
    private int nextEvent(User u, int contactId) {
        LocalDate today = LocalDate.now();
        long best = -1;
        for (Contact c : contacts.values()) {
            if (c.owner != u.id || contactId != -1 && c.id != contactId) continue;
            for (JsonObject d : c.dates) {
                try {
                    LocalDate date = LocalDate.parse(str(d, "date"));
                    LocalDate next = date.withYear(today.getYear());
                    if (next.isBefore(today)) next = next.plusYears(1);
                    long days = ChronoUnit.DAYS.between(today, next);
                    if (best == -1 || days < best) best = days;
                } catch (RuntimeException ignored) {
                    // a date the server cannot read counts for nothing
                }
            }
        }
        return (int) best;
    }

    // ---- gifts: search, sections, the gift window ----

    private JsonObject search(User u, JsonObject r) {
        Session s = session(u, r);
        if (s == null) {
            JsonObject p = obj(r, "param");
            int sex = num(p, "sex", -1), age = num(p, "age", -1), min = num(p, "price_min", -1), max = num(p, "price_max", -1);
            List<Integer> wanted = new ArrayList<>();
            for (Map.Entry<String, JsonElement> t : obj(p, "terms").entrySet()) {
                if (t.getValue().isJsonArray()) for (JsonElement x : t.getValue().getAsJsonArray()) if (x.getAsInt() != 0) wanted.add(x.getAsInt());
            }
            Map<JsonObject, Integer> score = new LinkedHashMap<>();
            for (JsonObject g : gifts.values()) {
                int price = num(g, "price", 0), matched = 0;
                for (JsonElement t : arr(g, "terms")) if (wanted.contains(t.getAsInt())) matched++;
                if (sex >= 0 && sex <= 2 && !ints(g, "sex").contains(sex)) continue;
                if (age != -1 && age != 0 && !ints(g, "age").contains(age)) continue;
                if (max > 0 && (price < min || price > max)) continue;
                if (!wanted.isEmpty() && matched == 0) continue;
                score.put(g, matched);
            }
            List<JsonObject> found = new ArrayList<>(score.keySet());
            found.sort(Comparator.comparing((JsonObject g) -> -score.get(g)).thenComparing(g -> num(g, "price", 0)));
            s = newSession(u, Target.of(r, p), found);
        }
        // A page holds the request's limit, at most the property standin.page (default 50).
        return with(ok(), "results", paged(item("count_item", s.gifts.size()), s, Math.max(2, Math.min(num(r, "limit", 50), Integer.getInteger("standin.page", 50))), false));
    }

    /** With tid: a section's gifts (the root tid: all). Without: the next page of a session (the gift window's similar gifts). */
    private JsonObject getSection(User u, JsonObject r) {
        Session s = session(u, r);
        JsonObject o = ok();
        if (r.has("tid")) {
            int tid = num(r, "tid", -1), root = num(obj(catalogue, "root"), "tid", 0);
            if (tid != root && !sections.containsKey(tid)) return fail(0, "no such section");
            if (s == null) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject g : gifts.values()) if (tid == root || num(g, "section", 0) == tid) list.add(g);
                s = newSession(u, Target.of(r, r), list);
            }
            JsonArray crumbs = new JsonArray();
            crumbs.add(obj(catalogue, "root"));
            if (tid != root) crumbs.add(item("name", str(sections.get(tid), "name"), "tid", tid));
            o.add("breadkrumb", crumbs);
        } else if (s == null) {
            return fail(0, "no such session");
        }
        return paged(o, s, r.has("tid") ? SECTION_PAGE : SIMILAR_PAGE, true);
    }

    private JsonObject getGift(User u, JsonObject r) {
        JsonObject g = gifts.get(num(r, "nid", -1));
        if (g == null) return fail(0, "no such gift");
        Target t = Target.of(r, r);
        JsonObject o = giftJson(u, g, t);
        o.addProperty("status", "ok");
        JsonObject shop = catalogue.getAsJsonArray("shops").get(num(g, "shop", 0)).getAsJsonObject();
        o.addProperty("url", str(shop, "url") + "/gift/" + num(g, "nid", 0));
        o.addProperty("provider_url", str(shop, "url"));
        o.addProperty("provider_name", str(shop, "name"));
        if (!str(shop, "tel").isEmpty()) o.addProperty("provider_tel", str(shop, "tel"));
        Contact c = t.contact > 0 ? own(u, t.contact) : null;
        o.add("contact", item("name", c == null ? "" : str(c.data, "name"), "id", c == null ? -1 : c.id));
        List<JsonObject> similar = new ArrayList<>();
        for (JsonObject x : gifts.values()) if (x != g && num(x, "section", 0) == num(g, "section", 0)) similar.add(x);
        return with(o, "similar", paged(new JsonObject(), newSession(u, t, similar), SIMILAR_PAGE, true));
    }

    private Session session(User u, JsonObject r) {
        Session s = sessions.get(num(r, "sess_id", -1));
        return s != null && s.user == u ? s : null;
    }

    private Session newSession(User u, Target t, List<JsonObject> list) {
        Session s = new Session();
        s.id = nextId++;
        s.user = u;
        s.target = t;
        s.gifts = list;
        sessions.put(s.id, s);
        return s;
    }

    /**
     * Adds the next page of a session as "items", with "sess_id" and "end" (1 on the last page).
     * The readers that take items in pairs get pages of an even size; the last page may be odd.
     */
    private JsonObject paged(JsonObject o, Session s, int size, boolean pairs) {
        if (pairs) size -= size % 2;
        int to = Math.min(s.pos + size, s.gifts.size());
        JsonArray items = new JsonArray();
        for (JsonObject g : s.gifts.subList(s.pos, to)) items.add(giftJson(s.user, g, s.target));
        s.pos = to < s.gifts.size() && to - s.pos == size ? to : s.gifts.size();
        o.add("items", items);
        o.addProperty("sess_id", s.id);
        o.addProperty("end", s.pos >= s.gifts.size() ? 1 : 0);
        return o;
    }

    /** A gift as the lists read it, marked for the user: in_collection, his questions and their votes. */
    private JsonObject giftJson(User u, JsonObject g, Target t) {
        int nid = num(g, "nid", 0);
        JsonObject sec = sections.get(num(g, "section", 0));
        JsonObject o = item("nid", nid, "name", str(g, "name"));
        o.add("price", g.get("price"));
        o.addProperty("currency", str(catalogue, "currency"));
        o.add("section", item("name", str(sec, "name"), "tid", num(sec, "tid", 0)));
        o.addProperty("image", base + "/images/" + str(sec, "image"));
        o.add("provider_type", g.get("provider_type"));
        o.add("distance", g.get("distance"));
        o.addProperty("descr", str(g, "descr"));
        o.addProperty("promotions", "");
        int inCollection = 0;
        JsonArray contactIds = new JsonArray(), asked = new JsonArray();
        for (Entry e : collection) {
            if (e.user != u.id || e.nid != nid) continue;
            if (t.matches(e.target)) inCollection = 1;
            if (e.target.contact > 0) contactIds.add(e.target.contact);
        }
        int plus = -1, minus = -1;
        for (Question q : questions.values()) {
            if (q.user != u.id || q.nid != nid || !t.matches(q.target)) continue;
            asked.add(q.id);
            plus = Math.max(plus, 0) + votes(q, 1);
            minus = Math.max(minus, 0) + votes(q, 0);
        }
        o.addProperty("in_collection", inCollection);
        o.add("contacts", contactIds);
        o.add("question", asked);
        o.addProperty("+", plus);
        o.addProperty("-", minus);
        return o;
    }

    // ---- collections ----

    /** The user's collected gifts for a target, once each; with a section tid, only that section's. */
    private JsonArray collectionOf(User u, Target t, Integer section) {
        JsonArray items = new JsonArray();
        List<Integer> seen = new ArrayList<>();
        for (Entry e : collection) {
            JsonObject g = gifts.get(e.nid);
            if (e.user != u.id || !t.matches(e.target) || seen.contains(e.nid)) continue;
            if (section != null && num(g, "section", 0) != section) continue;
            seen.add(e.nid);
            items.add(giftJson(u, g, t));
        }
        return items;
    }

    private int countFor(User u, int contactId) {
        Target t = new Target();
        t.contact = contactId;
        return collectionOf(u, t, null).size();
    }

    /** The collection grouped in rooms by section. */
    private JsonObject getRoom(User u, JsonObject r) {
        JsonArray rooms = new JsonArray();
        for (JsonObject sec : sections.values()) {
            JsonArray items = collectionOf(u, Target.of(r, r), num(sec, "tid", 0));
            if (items.size() > 0) rooms.add(with(item("name", str(sec, "name")), "items", items));
        }
        return with(ok(), "coll", rooms);
    }

    private JsonObject addInCollection(User u, JsonObject r) {
        JsonObject g = gifts.get(num(r, "nid", -1));
        Target t = Target.of(r, r);
        if (g == null) return fail(0, "no such gift");
        if (t.contact > 0 && own(u, t.contact) == null) return fail(0, "no such contact");
        for (Entry e : collection) {
            if (e.user == u.id && e.nid == num(g, "nid", 0) && t.same(e.target)) {
                return item("status", "already_in_collection", "message", "Подарок уже в коллекции");
            }
        }
        Entry e = new Entry();
        e.user = u.id;
        e.nid = num(g, "nid", 0);
        e.target = t;
        collection.add(e);
        JsonObject o = giftJson(u, g, t);
        o.addProperty("status", "ok");
        o.addProperty("message", "Подарок добавлен в коллекцию");
        return o;
    }

    private JsonObject delCollection(User u, JsonObject r) {
        int nid = num(r, "nid", -1);
        if (!collection.removeIf(e -> e.user == u.id && e.nid == nid)) return fail(0, "the gift is not in the collection");
        return ok();
    }

    // ---- questions and answers ----

    private JsonObject selfQuestions(User u, JsonObject r) {
        Target t = Target.of(r, r);
        JsonArray items = new JsonArray();
        for (Question q : questions.values()) if (q.user == u.id && t.matches(q.target)) items.add(questionJson(u, q));
        return with(ok(), "item", items);
    }

    private JsonObject addQuestion(User u, JsonObject r) {
        JsonObject g = gifts.get(num(r, "nid", -1));
        Target t = Target.of(r, r);
        if (g == null) return fail(0, "no such gift");
        if (t.contact > 0 && own(u, t.contact) == null) return fail(0, "no such contact");
        Question q = null;
        for (Question x : questions.values()) if (x.user == u.id && x.nid == num(g, "nid", 0) && t.same(x.target)) q = x;
        if (q == null) {
            q = new Question();
            q.id = nextId++;
            q.user = u.id;
            q.nid = num(g, "nid", 0);
            q.target = t;
            questions.put(q.id, q);
        }
        JsonObject o = giftJson(u, g, t);
        for (Map.Entry<String, JsonElement> e : questionJson(u, q).entrySet()) o.add(e.getKey(), e.getValue());
        o.addProperty("question_id", q.id);
        o.addProperty("status", "ok");
        o.addProperty("message", "Вопрос задан");
        return o;
    }

    /** The id comes as a number (ApiClient), an array, or the text "[12, 13]" (RequestContainer). */
    private JsonObject delQuestion(User u, JsonObject r) {
        Matcher m = Pattern.compile("\\d+").matcher(String.valueOf(r.get("id")));
        boolean removed = false;
        while (m.find()) {
            Question q = questions.get(Integer.parseInt(m.group()));
            if (q != null && q.user == u.id) removed |= questions.remove(q.id) != null;
        }
        return removed ? ok() : fail(0, "no such question");
    }

    /** The questions of other users that this one has not answered yet; from_contact: the asker is in his contacts. */
    private JsonObject getQuestions(User u, JsonObject r) {
        JsonArray items = new JsonArray();
        for (Question q : questions.values()) {
            if (q.user == u.id || q.votes.containsKey(u.id)) continue;
            User asker = users.stream().filter(x -> x.id == q.user).findFirst().get();
            boolean fromContact = !asker.email.isEmpty() && contacts.values().stream()
                    .anyMatch(c -> c.owner == u.id && asker.email.equalsIgnoreCase(str(c.data, "email")));
            JsonObject g = gifts.get(q.nid), own = questionJson(asker, q);
            JsonObject o = item("id", q.id, "nid", q.nid);
            o.addProperty("title", str(g, "name"));
            o.add("image", own.get("image"));
            o.add("section", own.get("section"));
            o.addProperty("in_collection", collection.stream().anyMatch(e -> e.user == u.id && e.nid == q.nid) ? 1 : 0);
            o.addProperty("from", (asker.sex == 1 ? adult(asker.age) ? "от женщины " : "от девушки "
                    : adult(asker.age) ? "от мужчины " : "от парня ") + ageName(asker.age));
            int[] who = sexAge(asker, q.target);
            o.addProperty("to", toWhom(who[0], who[1]));
            o.add("to_prozv", own.get("prozv"));
            o.add("to_prof", own.get("prof"));
            o.add("to_povod", own.get("povod"));
            o.addProperty("from_contact", fromContact ? 1 : 0);
            o.add("+", own.get("+"));
            o.add("-", own.get("-"));
            items.add(o);
        }
        return with(ok(), "item", items);
    }

    /** A vote counts once per user and question. */
    private JsonObject addAnswer(User u, JsonObject r) {
        Question q = questions.get(num(r, "question_id", -1));
        if (q == null || q.user == u.id) return fail(0, "no such question");
        if (q.votes.containsKey(u.id)) return item("status", "already_answered", "message", "Вы уже ответили на этот вопрос");
        q.votes.put(u.id, num(r, "answer", 0) == 1 ? 1 : 0);
        return item("status", "ok", "+", votes(q, 1), "-", votes(q, 0));
    }

    /** A question as the readers take it: whom it is for in words (sex М/Ж, age, whom, profession, occasion) and its votes. */
    private JsonObject questionJson(User asker, Question q) {
        JsonObject g = giftJson(asker, gifts.get(q.nid), new Target());
        int[] who = sexAge(asker, q.target);
        Contact c = contacts.get(q.target.contact);
        JsonObject terms = c == null ? new JsonObject() : obj(searchParam(c), "terms");
        JsonObject o = item("id", q.id, "nid", q.nid);
        o.add("image", g.get("image"));
        o.addProperty("sex", who[0] == 1 ? "Ж" : who[0] == 0 ? "М" : "");
        o.addProperty("age", ageName(who[1]));
        o.addProperty("prozv", firstTermName(terms, "komu"));
        o.addProperty("prof", firstTermName(terms, "professiya"));
        o.addProperty("povod", firstTermName(terms, "sobitiya"));
        o.add("section", g.get("section"));
        o.addProperty("+", votes(q, 1));
        o.addProperty("-", votes(q, 0));
        return o;
    }

    /** The sex and age a question is for: the contact's, or the ones it was asked with. */
    private int[] sexAge(User asker, Target t) {
        Contact c = t.contact > 0 ? own(asker, t.contact) : null;
        JsonObject sp = c == null ? null : obj(c.data, "search_param");
        return sp == null ? new int[] {t.sex, t.age} : new int[] {num(sp, "sex", -1), num(sp, "age", -1)};
    }

    private String firstTermName(JsonObject terms, String key) {
        JsonArray a = arr(terms, key);
        return a.size() > 0 ? termNames.getOrDefault(a.get(0).getAsInt(), "") : "";
    }

    /** "Девушке 18-25", "Мужчине 56+", or a group's name, as UiUtils words it. */
    private String toWhom(int sex, int age) {
        if (GROUPS.containsKey(age) || sex < 0 || sex > 1) return ageName(age);
        return (sex == 1 ? adult(age) ? "Женщине " : "Девушке " : adult(age) ? "Мужчине " : "Парню ") + ageName(age);
    }

    private String ageName(int age) {
        return GROUPS.containsKey(age) ? GROUPS.get(age) : termNames.getOrDefault(age, "");
    }

    private static boolean adult(int age) {
        return age == 2287 || age == 2288;
    }

    private static int votes(Question q, int answer) {
        return (int) q.votes.values().stream().filter(v -> v == answer).count();
    }

    // ---- JSON helpers ----

    private static boolean signed(JsonObject r, String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((SALT + text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest)).equals(str(r, "hash"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok() {
        return item("status", "ok");
    }

    private static JsonObject fail(int code, String message) {
        JsonObject o = item("status", "error", "code", code);
        o.addProperty("message", message);
        return o;
    }

    /** An object of key, value pairs (numbers or texts). */
    private static JsonObject item(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) o.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            else o.addProperty((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return o;
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** An int field; a numeric text counts (contact_id comes as a string from ApiClient). */
    static int num(JsonObject o, String key, int def) {
        try {
            return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        for (JsonElement e : arr(o, key)) list.add(e.getAsInt());
        return list;
    }

    private static JsonArray single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
