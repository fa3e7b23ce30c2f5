/*
 * Stand-in for the app's server: the JSP application "RssCollector3" that
 * com.calleren.configuration.Configuration.getUrlServer() names
 * (https://api.jobsite.example/RssCollector3/), which cannot be reached here.
 *
 * It answers the same pages (get-pdi.jsp, user-create.jsp, search-get.jsp, ...) with JSON
 * computed from small data (data.json beside this class) and from a state kept in memory.
 * The app reaches it through the JVM's HTTPS proxy setting: a small CONNECT tunnel, on the port
 * that start() returns, passes the TLS bytes to an HttpsServer on another loopback port. Its
 * certificate for api.jobsite.example is self-signed, made by the JDK's keytool at the first start;
 * the host trusts it, as a device would that had it installed.
 */
package jobserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class JobServer {

    /** Host of every page, as in Configuration.getUrlServer(); the certificate names it. */
    public static final String HOST = "api.jobsite.example";
    /** Path prefix of every page, as in Configuration.getUrlServer(). */
    public static final String PREFIX = "/RssCollector3/";
    /** Format of publishedDate, the one JobsSAD parses. */
    public static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";
    /** Base of the short links made by shorturl-create.jsp. */
    public static final String SHORT_BASE = "http://jobsite.example/s/";

    // ---- data read from data.json ----
    public static class Country { public int id; public String code; public Map<String, String> name; }
    public static class Region { public int id; public String description; }
    public static class Frequency { public int id; public Map<String, String> name; }
    public static class Offer {
        public int id, country, ageHours;
        public String title, description, company, link, region, location;
    }
    static class Data {
        List<Country> countries; Map<String, List<Region>> regions; List<Frequency> frequencies;
        Map<String, String> blog; List<Offer> offers;
    }

    // ---- state records ----
    public static class User { public String device, type, countryCode; public int id, pin; }
    public static class Alert { public int id, country, sendingPeriod; public String device, keyword, location; }
    public static class Click { public String jobId, url, device; }
    public static class Purchase { public String sku, device; }
    static class Results { String code, result; Results(String c, String r) { code = c; result = r; } }

    /** Countries of the data, in file order. */
    public final List<Country> countries;
    /** Regions of the data by country id (as a string key). */
    public final Map<String, List<Region>> regions;
    /** Sending frequencies of the data (ids 1 to 6). */
    public final List<Frequency> frequencies;
    /** Blog address per language code. */
    public final Map<String, String> blogs;
    /** Offers of the data. */
    public final List<Offer> offers;
    /** Start time in ms: an offer's publishedDate is this minus its ageHours. */
    public final long startMillis = System.currentTimeMillis();
    /** Users by device id (user-create, user-merge, user-get-pin). */
    public final Map<String, User> users = new ConcurrentHashMap<>();
    /** Alerts by id, ascending (search-create, search-delete). */
    public final Map<Integer, Alert> alerts = new ConcurrentSkipListMap<>();
    /** Offer ids already sent to each device (get-jobs, get-last-jobs). */
    public final Map<String, Set<Integer>> sent = new ConcurrentHashMap<>();
    /** Favourite job ids per device (user-check-fav, user-del-fav). */
    public final Map<String, Set<Integer>> favourites = new ConcurrentHashMap<>();
    /** Short link code per url (shorturl-create). */
    public final Map<String, String> shortLinks = new ConcurrentHashMap<>();
    /** Clicks recorded by source-create, in order. */
    public final List<Click> clicks = new CopyOnWriteArrayList<>();
    /** Purchases recorded by premium-create, in order. */
    public final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    /** Bodies answered instead of a page's JSON, such as an error page that a test sets. */
    public final Map<String, String> bodies = new ConcurrentHashMap<>();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private int nextUserId = 1, nextAlertId = 1, nextShortCode = 1;
    private HttpsServer server;
    private ServerSocket tunnel;
    private ExecutorService executor;

    /** Password of the key store, which never leaves this process. */
    private static final String PASSWORD = "jobserver";
    /** Key pair and certificate for HOST, made at the first start and kept for the process. */
    private static KeyStore keyStore;

    public JobServer() {
        try (InputStream in = JobServer.class.getResourceAsStream("data.json")) {
            if (in == null) throw new IllegalStateException("data.json not found beside JobServer");
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            Data d = gson.fromJson(reader, Data.class);
            countries = d.countries; regions = d.regions; frequencies = d.frequencies;
            blogs = d.blog; offers = d.offers;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Binds a fresh server on 127.0.0.1 at a free port, with its CONNECT tunnel at another, and
     * returns the tunnel's port: the HTTPS proxy port of the client.
     */
    public int start() { return start(0); }

    private synchronized int start(int port) {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            tunnel = new ServerSocket(port, 0, InetAddress.getByName("127.0.0.1"));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext(PREFIX, this::handle);
        server.start();
        int serverPort = server.getAddress().getPort();
        executor.execute(() -> {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    executor.execute(() -> connect(client, serverPort));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
        return tunnel.getLocalPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            try { tunnel.close(); } catch (IOException e) { /* closed already */ }
            executor.shutdownNow();
            server = null;
        }
    }

    /** The certificate that the server shows, self-signed for HOST: the one a client must trust. */
    public static Certificate certificate() {
        try {
            return keyStore().getCertificate(HOST);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh key pair and self-signed certificate for HOST, made by the JDK's keytool at the first call. */
    private static synchronized KeyStore keyStore() {
        if (keyStore == null) {
            try {
                Path dir = Files.createTempDirectory("jobserver");
                Path file = dir.resolve("keys.p12");
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                        "-genkeypair", "-keyalg", "RSA", "-alias", HOST, "-dname", "CN=" + HOST,
                        "-ext", "SAN=dns:" + HOST, "-keystore", file.toString(), "-storepass", PASSWORD)
                        .redirectErrorStream(true).start();
                String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (keytool.waitFor() != 0) throw new IOException("keytool: " + output);
                keyStore = KeyStore.getInstance(file.toFile(), PASSWORD.toCharArray());
                Files.delete(file);
                Files.delete(dir);
            } catch (IOException | GeneralSecurityException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyStore;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new JobServer().start(port);
        System.out.println("JobServer (stand-in for RssCollector3), HTTPS proxy on 127.0.0.1:" + port);
    }

    // ---- CONNECT tunnel ----

    /** Reads a request head up to its blank line, answers it as a CONNECT and pipes both ways to the server. */
    private void connect(Socket client, int port) {
        try (client; Socket target = new Socket("127.0.0.1", port)) {
            InputStream in = client.getInputStream();
            for (int last = 0; last != 0x0d0a0d0a; ) {
                int b = in.read();
                if (b < 0) return;
                last = last << 8 | b;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            executor.execute(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            // a side closed: the tunnel ends
        }
    }

    /** Copies bytes until one side closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // a side closed
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String page = ex.getRequestURI().getPath().substring(PREFIX.length());
            body = answer(page, parseQuery(ex.getRequestURI().getRawQuery()));
            if (body == null) { status = 404; body = ""; }
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(new Results("-1", String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        }
        ex.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        raw = utf8(raw);
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.putIfAbsent(decode(k), decode(v));
        }
        return q;
    }

    /** A query sent with raw (unescaped) UTF-8 bytes reaches us as ISO-8859-1 chars; read them back as UTF-8. */
    private static String utf8(String raw) {
        if (raw.chars().allMatch(ch -> ch < 0x80) || raw.chars().anyMatch(ch -> ch > 0xFF)) return raw;
        try {
            return StandardCharsets.UTF_8.newDecoder()
                    .decode(ByteBuffer.wrap(raw.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return raw;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%' stays as it came
        }
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        try {
            return Integer.parseInt(q.getOrDefault(name, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private String ok() { return gson.toJson(new Results("0", null)); }
    private String code(String c) { return gson.toJson(new Results(c, null)); }
    private String ok(String result) { return gson.toJson(new Results("0", result)); }

    /** The JSON answer of a page, or null when the page is unknown. */
    synchronized String answer(String page, Map<String, String> q) {
        if (bodies.containsKey(page)) return bodies.get(page);
        String device = q.getOrDefault("device", "");
        switch (page) {
            case "get-pdi.jsp": return pdi(q);
            case "user-create.jsp": return userCreate(device, q.get("type"), q.get("country_code"));
            case "user-merge.jsp": return userMerge(q.getOrDefault("newDevice", ""), q.getOrDefault("oldDevice", ""));
            case "user-get-pin.jsp": return userPin(device);
            case "user-uses-fav.jsp": return ok(String.valueOf(!favouritesOf(device).isEmpty()));
            case "search-create.jsp": return searchCreate(q, device);
            case "search-get.jsp": return gson.toJson(searchesOf(device));
            case "search-delete.jsp": return searchDelete(intParam(q, "search", -1), device);
            case "get-last-jobs.jsp": return lastJobs(intParam(q, "searchId", -1), intParam(q, "searchesNum", 10));
            case "get-jobs.jsp": return newJobs(device);
            case "similar-keywords-get.jsp": return similar(q.getOrDefault("word", ""), intParam(q, "country", 0), device);
            case "search-autocomplete-get.jsp": return gson.toJson(autocomplete(q.getOrDefault("word", ""), intParam(q, "country", 0)));
            case "user-check-fav.jsp": return checkFav(device, q);
            case "get-fav-jobs.jsp": {
                List<Map<String, Object>> ids = new ArrayList<>();
                for (int id : favouritesOf(device)) ids.add(Map.of("id", id));
                return gson.toJson(ids);
            }
            case "user-del-fav.jsp": favourites.remove(device); return ok();
            case "shorturl-create.jsp": return shortUrl(q.getOrDefault("url", ""));
            case "source-create.jsp": {
                Click c = new Click();
                c.jobId = q.get("job_id"); c.url = q.get("url"); c.device = q.get("device");
                clicks.add(c);
                return ok();
            }
            case "premium-create.jsp": {
                Purchase p = new Purchase();
                p.sku = q.get("sku"); p.device = q.get("device");
                purchases.add(p);
                return ok();
            }
            default: return null;
        }
    }

    // ---- pages ----

    private static String inLang(Map<String, String> names, String lang) {
        String s = names.get(lang == null ? "" : lang.toLowerCase(Locale.ROOT));
        return s != null ? s : names.get("es");
    }

    private String pdi(Map<String, String> q) {
        String name = q.getOrDefault("name", ""), lang = q.get("lang");
        List<Map<String, Object>> list = new ArrayList<>();
        switch (name) {
            case "country":
                for (Country c : countries) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", c.id); m.put("description", inLang(c.name, lang)); m.put("code", c.code);
                    list.add(m);
                }
                return gson.toJson(list);
            case "region":
                for (Region r : regions.getOrDefault(String.valueOf(intParam(q, "country", 0)), List.of())) {
                    list.add(idDescription(r.id, r.description));
                }
                return gson.toJson(list);
            case "frequency":
                for (Frequency f : frequencies) list.add(idDescription(f.id, inLang(f.name, lang)));
                return gson.toJson(list);
            case "blog":
                return ok(inLang(blogs, lang));
            default:
                return code("-1");
        }
    }

    private static Map<String, Object> idDescription(int id, String description) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id); m.put("description", description);
        return m;
    }

    private String userCreate(String device, String type, String countryCode) {
        if (device.isEmpty()) return code("-1");
        User u = users.get(device);
        if (u == null) {
            u = new User();
            u.device = device; u.type = type; u.countryCode = countryCode; u.id = nextUserId++;
            users.put(device, u);
        }
        return ok(String.valueOf(u.id));
    }

    private String userMerge(String newDevice, String oldDevice) {
        if (newDevice.isEmpty()) return code("-1");
        User u = users.get(oldDevice);
        if (u == null) return code("1");
        if (newDevice.equals(oldDevice)) return ok();
        users.remove(oldDevice);
        u.device = newDevice;
        users.put(newDevice, u); // the old user replaces any record the new device had
        for (Alert a : alerts.values()) if (a.device.equals(oldDevice)) a.device = newDevice;
        moveSet(favourites, oldDevice, newDevice);
        moveSet(sent, oldDevice, newDevice);
        return ok();
    }

    private static void moveSet(Map<String, Set<Integer>> map, String from, String to) {
        Set<Integer> old = map.remove(from);
        if (old != null) map.computeIfAbsent(to, k -> new ConcurrentSkipListSet<>()).addAll(old);
    }

    private String userPin(String device) {
        User u = users.get(device);
        if (u == null) return code("-1");
        if (u.pin == 0) u.pin = 1000 + random.nextInt(9000);
        return ok(String.valueOf(u.pin));
    }

    private String searchCreate(Map<String, String> q, String device) {
        int country = intParam(q, "country", -1), period = intParam(q, "frequency", -1);
        if (device.isEmpty() || country < 0 || period < 0) return code("-1");
        Alert a = new Alert();
        a.id = nextAlertId++; a.device = device; a.country = country; a.sendingPeriod = period;
        a.keyword = q.getOrDefault("keyword", "").trim();
        a.location = q.getOrDefault("location", "").trim();
        alerts.put(a.id, a);
        return ok(String.valueOf(a.id));
    }

    /** The device's alerts as the app reads them, alerts of one group (same keyword ignoring case, country, period) side by side. */
    public List<Map<String, Object>> searchesOf(String device) {
        Map<String, List<Alert>> groups = new LinkedHashMap<>();
        for (Alert a : alerts.values()) {
            if (!a.device.equals(device)) continue;
            String key = a.keyword.toLowerCase(Locale.ROOT) + "\n" + a.country + "\n" + a.sendingPeriod;
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(a);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (List<Alert> group : groups.values()) {
            for (Alert a : group) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.id); m.put("keyword", a.keyword); m.put("country", a.country);
                m.put("location", a.location); m.put("sendingPeriod", a.sendingPeriod);
                out.add(m);
            }
        }
        return out;
    }

    private String searchDelete(int id, String device) {
        Alert a = alerts.get(id);
        if (a == null || !a.device.equals(device)) return code("1");
        alerts.remove(id);
        return ok();
    }

    private String lastJobs(int alertId, int n) {
        Alert a = alerts.get(alertId);
        List<Offer> out = new ArrayList<>();
        if (a != null) {
            for (Offer o : newestFirst()) {
                if (out.size() >= n) break;
                if (matches(a, o)) out.add(o);
            }
            Set<Integer> s = sentTo(a.device);
            for (Offer o : out) s.add(o.id);
        }
        return gson.toJson(toJson(out));
    }

    private String newJobs(String device) {
        List<Alert> mine = new ArrayList<>();
        for (Alert a : alerts.values()) if (a.device.equals(device)) mine.add(a);
        List<Offer> out = new ArrayList<>();
        if (!mine.isEmpty()) {
            Set<Integer> s = sentTo(device);
            for (Offer o : newestFirst()) {
                if (s.contains(o.id)) continue;
                for (Alert a : mine) {
                    if (matches(a, o)) { out.add(o); break; }
                }
            }
            for (Offer o : out) s.add(o.id);
        }
        return gson.toJson(toJson(out));
    }

    private String similar(String word, int country, String device) {
        Set<String> own = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        own.add(word.trim());
        for (Alert a : alerts.values()) if (a.device.equals(device)) own.add(a.keyword);
        Set<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (!word.isBlank()) {
            for (Offer o : offers) {
                if (o.country == country && holdsAllWords(o.title, word) && !own.contains(o.title)) found.add(o.title);
            }
        }
        return found.isEmpty() ? "" : gson.toJson(found);
    }

    /** Distinct titles of the country's offers that begin with word (ignoring case), sorted. */
    public List<String> autocomplete(String word, int country) {
        Set<String> found = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        String w = word.toLowerCase(Locale.ROOT);
        for (Offer o : offers) {
            if (o.country == country && o.title.toLowerCase(Locale.ROOT).startsWith(w)) found.add(o.title);
        }
        return new ArrayList<>(found);
    }

    private String checkFav(String device, Map<String, String> q) {
        int job = intParam(q, "job_id", Integer.MIN_VALUE);
        if (device.isEmpty() || job == Integer.MIN_VALUE) return code("-1");
        if ("true".equalsIgnoreCase(q.get("check"))) {
            favourites.computeIfAbsent(device, k -> new ConcurrentSkipListSet<>()).add(job);
        } else {
            Set<Integer> set = favourites.get(device);
            if (set != null) set.remove(job);
        }
        return ok();
    }

    private String shortUrl(String url) {
        if (url.isEmpty()) return code("-1");
        String c = shortLinks.computeIfAbsent(url, k -> Integer.toString(nextShortCode++, 36));
        return ok(SHORT_BASE + c);
    }

    // ---- helpers tests may use ----

    /** Whether offer o matches alert a: same country, region equal to the alert's location, every keyword word in title or description (ignoring case). */
    public static boolean matches(Alert a, Offer o) {
        return a.country == o.country && a.location.equalsIgnoreCase(o.region)
                && holdsAllWords(o.title + " " + o.description, a.keyword);
    }

    static boolean holdsAllWords(String text, String words) {
        String t = text.toLowerCase(Locale.ROOT);
        for (String w : words.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!w.isEmpty() && !t.contains(w)) return false;
        }
        return true;
    }

    /** publishedDate of an offer: start time minus its age. */
    public Date publishedDate(Offer o) { return new Date(startMillis - o.ageHours * 3_600_000L); }

    /** Offer ids sent to the device so far (a live set, empty when none). */
    public Set<Integer> sentTo(String device) { return sent.computeIfAbsent(device, k -> new ConcurrentSkipListSet<>()); }

    /** Favourite job ids of the device (empty when none). */
    public Set<Integer> favouritesOf(String device) { return favourites.getOrDefault(device, Set.of()); }

    private List<Offer> newestFirst() {
        List<Offer> list = new ArrayList<>(offers);
        list.sort(Comparator.comparingInt((Offer o) -> o.ageHours).thenComparing(o -> -o.id));
        return list;
    }

    private List<Map<String, Object>> toJson(List<Offer> list) {
        SimpleDateFormat fmt = new SimpleDateFormat(DATE_FORMAT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Offer o : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.id); m.put("title", o.title); m.put("description", o.description);
            m.put("company", o.company); m.put("link", o.link); m.put("location", o.location);
            m.put("region", o.region); m.put("publishedDate", fmt.format(publishedDate(o)));
            out.add(m);
        }
        return out;
    }
}
