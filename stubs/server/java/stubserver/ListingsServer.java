/*
 * Stand-in for the app's listings server: the host behind Client.BASE_URL / BuildConfig.SERVER.
 * It is our own small replacement, written from what the app's Client sends and what its callers
 * read; it is not that server. It keeps the seed data of stubserver/seed.json (regions, districts,
 * streets, facilities, additionals, agencies, listings and the seeded Discover searches) in memory,
 * adds what the app posts (search links, requests, uploaded images, new listings) and answers
 * every API call with a JSON body computed from that data. Uses only the JDK's
 * com.sun.net.httpserver and Gson, so it runs alone:
 *   java -cp <classes>:<gson.jar> stubserver.ListingsServer [port]
 * or in-process: new ListingsServer().start(0) returns "http://127.0.0.1:PORT/", stop() ends it.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ListingsServer {

    private static final String SEED = "/stubserver/seed.json";
    /** The map view sends no count: it gets the matching listings around its point, 50 a page. */
    private static final int MAP_PAGE = 50;
    private static final int SIMILARS = 6;

    // Seed data, as stubserver/seed.json holds it.
    static class Named {
        int id;
        int region;
        int district;
        Map<String, String> name;
        double lat;
        double lon;
    }

    static class Agency {
        int id;
        String name;
        String image;
        String address;
        String mail;
        String web_site;
        String skype;
        List<String> phone;
    }

    /** A listing. Prices are kept in USD; item_type 0 sale, 1 rent, 2 daily; property_type 1 apartment, 2 house, 3 commercial, 4 land. */
    static class Listing {
        long id;
        int item_type;
        int property_type;
        int region;
        int district;
        int street;
        String building_number;
        Integer appartment;
        int floor;
        int storeys;
        int rooms;
        int bathroom;
        int total_space;
        double price;
        double daily_price;
        int new_construction;
        int building_type;
        int property_condition;
        int ceiling_height;
        int role;
        int property_place;
        int status;
        int featured;
        int view_count;
        int agency;
        double lat;
        double lon;
        List<Integer> facilities;
        List<Integer> additional;
        List<String> images;
        String date;
        String text;
        /** The contact of a listing posted through add (seeded listings have an agency instead). */
        Agency owner;
    }

    static class Seed {
        Map<String, Double> rates;
        List<Named> regions;
        List<Named> districts;
        List<Named> streets;
        List<Named> facilities;
        List<Named> additionals;
        List<Agency> agencies;
        List<Listing> listings;
        Map<String, Map<String, String>> searches;
    }

    private static class Part {
        String fileName;
        byte[] data;
    }

    private Seed mSeed;
    private final Map<Integer, Named> mRegions = new HashMap<>();
    private final Map<Integer, Named> mDistricts = new HashMap<>();
    private final Map<Integer, Named> mStreets = new HashMap<>();
    private final Map<Integer, Named> mFacilities = new HashMap<>();
    private final Map<Integer, Named> mAdditionals = new HashMap<>();
    private final Map<Integer, Agency> mAgencies = new HashMap<>();
    private final Map<Long, Listing> mListings = new LinkedHashMap<>();
    /** Stored searches: the posted filter form of each search id. */
    private final Map<String, Map<String, String>> mSearches = new HashMap<>();
    private final Map<String, Integer> mLastFirstCount = new HashMap<>();
    private final Set<String> mFirstPages = new HashSet<>();
    private final Set<String> mSeedImages = new HashSet<>();
    private final Map<String, byte[]> mGenerated = new HashMap<>();
    private final Map<String, byte[]> mUploads = new LinkedHashMap<>();
    private final List<Map<String, String>> mRequests = new ArrayList<>();
    private final Map<Long, Map<String, String>> mAdded = new LinkedHashMap<>();
    private long mNextSearchId = 200001;
    private long mNextListingId = 5001;
    private int mNextUpload = 1;

    private HttpServer mServer;
    private String mBaseUrl;

    public ListingsServer() {
        reset();
    }

    /** Back to the seed data alone: forgets the search links, requests, uploads and listings posted since. */
    public synchronized void reset() {
        for (Map<?, ?> m : Arrays.asList(mRegions, mDistricts, mStreets, mFacilities, mAdditionals, mAgencies, mListings,
                mSearches, mLastFirstCount, mGenerated, mUploads, mAdded))
            m.clear();
        mFirstPages.clear();
        mSeedImages.clear();
        mRequests.clear();
        mNextSearchId = 200001;
        mNextListingId = 5001;
        mNextUpload = 1;
        try (InputStream in = ListingsServer.class.getResourceAsStream(SEED)) {
            if (in == null)
                throw new IllegalStateException(SEED + " is not on the class path");
            mSeed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        index(mSeed.regions, mRegions);
        index(mSeed.districts, mDistricts);
        index(mSeed.streets, mStreets);
        index(mSeed.facilities, mFacilities);
        index(mSeed.additionals, mAdditionals);
        for (Agency a : mSeed.agencies) {
            mAgencies.put(a.id, a);
            mSeedImages.add(a.image);
        }
        for (Listing l : mSeed.listings) {
            mListings.put(l.id, l);
            mSeedImages.addAll(l.images);
        }
        for (Map.Entry<String, Map<String, String>> e : mSeed.searches.entrySet())
            mSearches.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
    }

    private static void index(List<Named> list, Map<Integer, Named> into) {
        for (Named n : list)
            into.put(n.id, n);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String url = new ListingsServer().start(port);
        System.out.println("Listings server stand-in at " + url);
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the base URL, "http://127.0.0.1:PORT/". */
    public synchronized String start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        return mBaseUrl;
    }

    public synchronized void stop() {
        if (mServer != null)
            mServer.stop(0);
        mServer = null;
    }

    // What was recorded, for tests.

    /** The posted request forms (name, phone, mail, message, id), in arrival order. */
    public synchronized List<Map<String, String>> getRequests() {
        return new ArrayList<>(mRequests);
    }

    /** The posted forms of the listings added through add, by their new id. */
    public synchronized Map<Long, Map<String, String>> getAddedListings() {
        return new LinkedHashMap<>(mAdded);
    }

    /** The form of the newest search link posted to make_search_link, or null before the first. */
    public synchronized Map<String, String> getLastSearch() {
        Map<String, String> search = mSearches.get(String.valueOf(mNextSearchId - 1));
        return search == null ? null : new LinkedHashMap<>(search);
    }

    /** The names the uploaded images are stored and served under. */
    public synchronized List<String> getUploadedImages() {
        return new ArrayList<>(mUploads.keySet());
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            String[] parts = path.substring(1).split("/");
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if (post && (contentType == null || !contentType.startsWith("multipart/")))
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : mBaseUrl;

            synchronized (this) {
                if (path.equals("/api/app/search")) {
                    sendJson(ex, 200, search(params, base));
                } else if (path.equals("/api/app/item")) {
                    Listing l = mListings.get(longOf(params.get("id"), -1));
                    if (l == null)
                        sendJson(ex, 404, error("no listing " + params.get("id")));
                    else
                        sendJson(ex, 200, item(l, lang(params), params.get("currency"), base));
                } else if (path.equals("/api/app/form")) {
                    JsonObject answer = form(params);
                    sendJson(ex, answer.has("error") ? 400 : 200, answer);
                } else if (post && path.equals("/api/app/sendrequest")) {
                    mRequests.add(params);
                    sendJson(ex, 200, new JsonObject());
                } else if (post && path.equals("/api/app/upload_image")) {
                    Part part = multipartPart(body, contentType, "ax_file_input");
                    if (part == null) {
                        sendJson(ex, 400, error("no ax_file_input part"));
                    } else {
                        String name = "upload_" + (mNextUpload++) + "_" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "");
                        mUploads.put(name, part.data);
                        JsonObject answer = new JsonObject();
                        answer.addProperty("name", name);
                        sendJson(ex, 200, answer);
                    }
                } else if (post && path.equals("/api/app/add")) {
                    Listing l = addListing(params);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("data", l.id);
                    sendJson(ex, 200, answer);
                } else if (post && parts.length == 2 && parts[1].equals("make_search_link")) {
                    String id = String.valueOf(mNextSearchId++);
                    mSearches.put(id, params);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("data", Long.parseLong(id));
                    sendJson(ex, 200, answer);
                } else if (parts.length == 4 && parts[1].equals("panorama")) {
                    sendHtml(ex, 200, panoramaPage(parts[0], doubleOf(parts[2], 0), doubleOf(parts[3], 0)));
                } else if (parts.length == 3 && parts[1].equals("item_redirect")) {
                    Listing l = mListings.get(longOf(parts[2], -1));
                    sendHtml(ex, l == null ? 404 : 200, listingPage(parts[0], l, base));
                } else if (parts.length == 2 && parts[0].equals("images")) {
                    byte[] image = image(parts[1]);
                    if (image == null)
                        sendJson(ex, 404, error("no image " + parts[1]));
                    else
                        send(ex, 200, parts[1].endsWith(".png") ? "image/png" : "image/jpeg", image);
                } else {
                    sendJson(ex, 404, error("no such endpoint: " + ex.getRequestMethod() + " " + path));
                }
            }
        } catch (Exception e) {
            sendJson(ex, 500, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query strings and url-encoded forms: a=1&b[0]=x; the last of a repeated key wins. */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // not form text (e.g. a multipart body sent under the form content type)
            }
        }
        return map;
    }

    /**
     * The values of a list parameter, sent either as key[0], key[1], ... or as one comma-joined
     * key ("street" comes both ways).
     */
    private static List<String> list(Map<String, String> params, String key) {
        List<String> out = new ArrayList<>();
        for (int i = 0; params.containsKey(key + "[" + i + "]"); i++)
            out.add(params.get(key + "[" + i + "]").trim());
        String joined = params.get(key);
        if (joined != null)
            for (String s : joined.split(","))
                if (!s.trim().isEmpty())
                    out.add(s.trim());
        return out;
    }

    private static int intOf(String s, int def) {
        return (int) doubleOf(s, def);
    }

    private static long longOf(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static double doubleOf(String s, double def) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static String lang(Map<String, String> params) {
        String lang = params.get("lang");
        return "hy".equals(lang) || "ru".equals(lang) ? lang : "en";
    }

    /** Units of a currency per USD: 1 USD, 2 AMD, 3 EUR, 4 RUB; anything else is USD. */
    private double rate(String currency) {
        Double rate = currency == null ? null : mSeed.rates.get(currency.trim());
        return rate == null ? 1 : rate;
    }

    private static String name(Named n, String lang) {
        if (n == null)
            return "";
        String name = n.name.get(lang);
        return name != null ? name : n.name.get("en");
    }

    // Searching

    /** The listings the stored search finds, newest first. */
    private List<Listing> find(Map<String, String> search) {
        List<Listing> found = new ArrayList<>();
        for (Listing l : mListings.values())
            if (matches(search, l))
                found.add(l);
        found.sort(Comparator.comparingLong((Listing l) -> l.id).reversed());
        return found;
    }

    private boolean matches(Map<String, String> s, Listing l) {
        String type = s.get("search_item_type");
        if (type != null && intOf(type, -1) != l.item_type)
            return false;
        int propertyType = intOf(s.get("property_type"), 0);
        if (propertyType != 0 && propertyType != l.property_type)
            return false;

        // The price range of the type, in the currency the search was made in.
        String[] pricePrefix = {"sale", "rent", "short"};
        if (l.item_type >= 0 && l.item_type < pricePrefix.length) {
            double price = (l.item_type == 2 ? l.daily_price : l.price) * rate(s.get("currency"));
            String min = s.get("min_" + pricePrefix[l.item_type] + "_price");
            String max = s.get("max_" + pricePrefix[l.item_type] + "_price");
            if (min != null && price < doubleOf(min, 0))
                return false;
            if (max != null && doubleOf(max, 0) > 0 && price > doubleOf(max, 0))
                return false;
        }

        if (!inList(list(s, "regions"), l.region) || !inList(list(s, "districts"), l.district)
                || !inList(list(s, "street"), l.street))
            return false;
        // Rooms count for homes only; commercial space and land are not asked by bedrooms.
        if (l.property_type <= 2 && !inList(list(s, "beds"), l.rooms))
            return false;
        if ((l.property_type == 1 || l.property_type == 3) && !inRange(s.get("preffered_floor"), l.floor))
            return false;
        if (l.storeys > 0 && !inRange(s.get("preffered_amount_floor"), l.storeys))
            return false;
        if (!inRange(s.get(l.property_type == 4 ? "land_surface" : "surface"), l.total_space))
            return false;
        if ("1".equals(s.get("new_construction")) && l.new_construction != 1)
            return false;
        String buildingTypes = s.get("building_type");
        if (buildingTypes != null && l.property_type != 4
                && !inList(Arrays.asList(buildingTypes.replaceAll("[\\[\\] ]", "").split(",")), l.building_type))
            return false;
        if ("1".equals(s.get("property_image")) && (l.images == null || l.images.isEmpty()))
            return false;
        return true;
    }

    /** An empty list asks nothing. */
    private static boolean inList(List<String> values, int value) {
        if (values.isEmpty() || (values.size() == 1 && values.get(0).isEmpty()))
            return true;
        for (String v : values)
            if (intOf(v, Integer.MIN_VALUE) == value)
                return true;
        return false;
    }

    /** "min-max"; a missing range asks nothing. */
    private static boolean inRange(String range, int value) {
        if (range == null || !range.contains("-"))
            return true;
        String[] mm = range.split("-", 2);
        return value >= doubleOf(mm[0], Integer.MIN_VALUE) && value <= doubleOf(mm[1], Integer.MAX_VALUE);
    }

    /**
     * Page 1 may be asked with a bigger count than the pages after it (the list asks 20, then 15
     * a page; Discover asks 3 each time). A later page starts after the page 1 asked for this
     * search with the same count, or else after the last page 1 asked for it, so no listing comes
     * twice.
     */
    private int offset(String id, int page, int count) {
        if (page <= 1) {
            mLastFirstCount.put(id, count);
            mFirstPages.add(id + "/" + count);
            return 0;
        }
        int first = mFirstPages.contains(id + "/" + count) ? count : mLastFirstCount.getOrDefault(id, count);
        return first + (page - 2) * count;
    }

    private JsonObject search(Map<String, String> params, String base) {
        String id = params.get("id");
        Map<String, String> stored = id == null ? null : mSearches.get(id);
        String lang = lang(params);
        String currency = params.get("currency");
        int page = Math.max(1, intOf(params.get("page"), 1));
        JsonArray data = new JsonArray();
        if (stored != null) {
            List<Listing> found = find(stored);
            if ("map".equals(params.get("view"))) {
                final double lat = doubleOf(params.get("lat"), 0);
                final double lng = doubleOf(params.get("lng"), 0);
                double zoom = doubleOf(params.get("zoom"), 15);
                int width = intOf(params.get("width"), 500);
                // The half width of the view, in metres per pixel of 256-pixel map tiles at this zoom.
                double radiusKm = width * 156543.03392 * Math.cos(Math.toRadians(lat)) / Math.pow(2, zoom) / 1000;
                List<Listing> near = new ArrayList<>();
                for (Listing l : found)
                    if (distanceKm(lat, lng, l.lat, l.lon) <= radiusKm)
                        near.add(l);
                near.sort(Comparator.comparingDouble((Listing l) -> distanceKm(lat, lng, l.lat, l.lon)));
                for (int i = (page - 1) * MAP_PAGE; i < near.size() && i < page * MAP_PAGE; i++)
                    data.add(mapHome(near.get(i), distanceKm(lat, lng, near.get(i).lat, near.get(i).lon), lang, currency, base));
            } else {
                int count = intOf(params.get("count"), 20);
                if (count <= 0)
                    count = 20;
                int from = offset(id, page, count);
                for (int i = from; i < found.size() && i < from + count; i++)
                    data.add(home(found.get(i), lang, currency, base));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // Listing JSON

    private JsonArray imageUrls(Listing l, String base) {
        JsonArray images = new JsonArray();
        if (l.images != null)
            for (String name : l.images)
                images.add(base + "images/" + name);
        return images;
    }

    private String firstImage(Listing l, String base) {
        return l.images == null || l.images.isEmpty() ? null : base + "images/" + l.images.get(0);
    }

    /** A listing in the shape Gson reads into Home (coordinates as an object). */
    private JsonObject home(Listing l, String lang, String currency, String base) {
        double rate = rate(currency);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("item_type", l.item_type);
        o.addProperty("date", l.date);
        o.addProperty("region", name(mRegions.get(l.region), lang));
        o.addProperty("city", name(mDistricts.get(l.district), lang));
        o.addProperty("street", name(mStreets.get(l.street), lang));
        o.addProperty("house_number", l.building_number);
        if (l.appartment != null)
            o.addProperty("appartment", l.appartment);
        o.addProperty("floor", l.floor);
        o.addProperty("storeys", l.storeys);
        o.addProperty("rooms", l.rooms);
        o.addProperty("surface", l.total_space);
        o.addProperty("price", Math.round(l.price * rate));
        o.addProperty("image", firstImage(l, base));
        o.addProperty("status", l.status);
        o.addProperty("public", 1);
        o.addProperty("featured", l.featured);
        o.addProperty("new_construction", l.new_construction);
        o.addProperty("role", l.role);
        o.addProperty("daily_price", Math.round(l.daily_price * rate));
        o.addProperty("bathroom", l.bathroom);
        o.addProperty("ceiling_height", l.ceiling_height);
        o.addProperty("building_type", l.building_type);
        o.addProperty("home_surface", l.total_space);
        o.addProperty("property_condition", l.property_condition);
        o.addProperty("property_place", l.property_place);
        o.addProperty("edit_date", l.date);
        o.addProperty("view_count", l.view_count);
        o.addProperty("realtor", l.agency != 0 ? 1 : 0);
        o.addProperty("active", 1);
        o.addProperty("company_id", l.agency);
        o.addProperty("building_number", l.building_number);
        o.addProperty("total_space", l.total_space);
        o.add("images", imageUrls(l, base));
        o.addProperty("distance", 0);
        JsonObject coordinates = new JsonObject();
        coordinates.addProperty("lat", l.lat);
        coordinates.addProperty("lon", l.lon);
        o.add("coordinates", coordinates);
        o.addProperty("property_type", l.property_type);
        return o;
    }

    /** A listing for the map view, with the keys Home.createFromJson reads, in its order (coordinates as [lon, lat]). */
    private JsonObject mapHome(Listing l, double distanceKm, String lang, String currency, String base) {
        double rate = rate(currency);
        JsonObject o = new JsonObject();
        o.addProperty("id", l.id);
        o.addProperty("street", name(mStreets.get(l.street), lang));
        o.addProperty("region", name(mRegions.get(l.region), lang));
        JsonArray coordinates = new JsonArray();
        coordinates.add(l.lon);
        coordinates.add(l.lat);
        o.add("coordinates", coordinates);
        o.addProperty("distance", Math.round(distanceKm * 1000) / 1000.0);
        o.addProperty("building_number", l.building_number);
        o.addProperty("floor", l.floor);
        o.addProperty("storeys", l.storeys);
        o.addProperty("rooms", l.rooms);
        o.addProperty("bathroom", l.bathroom);
        o.addProperty("total_space", l.total_space);
        o.addProperty("price", Math.round(l.price * rate));
        o.addProperty("daily_price", Math.round(l.daily_price * rate));
        o.addProperty("new_construction", l.new_construction);
        o.addProperty("building_type", l.building_type);
        o.addProperty("property_condition", l.property_condition);
        o.addProperty("image", firstImage(l, base));
        o.add("images", imageUrls(l, base));
        return o;
    }

    /** The detail answer: the listing itself plus user, facilities, additional, text and similars. */
    private JsonObject item(Listing l, String lang, String currency, String base) {
        JsonObject o = home(l, lang, currency, base);
        Agency a = l.owner != null ? l.owner : mAgencies.get(l.agency);
        JsonObject user = new JsonObject();
        if (a != null) {
            user.addProperty("name", a.name);
            user.addProperty("image", a.image == null || a.image.isEmpty() ? "" : base + "images/" + a.image);
            user.addProperty("address", a.address);
            user.addProperty("mail", a.mail);
            user.addProperty("web_site", a.web_site);
            user.addProperty("skype", a.skype);
            JsonArray phones = new JsonArray();
            for (String phone : a.phone)
                phones.add(phone);
            user.add("phone", phones);
        }
        o.add("user", user);
        o.add("facilities", names(l.facilities, mFacilities, lang));
        o.add("additional", names(l.additional, mAdditionals, lang));
        o.addProperty("text", l.text);

        // The nearest listings of the same kind.
        final Listing self = l;
        List<Listing> similar = new ArrayList<>();
        for (Listing other : mListings.values())
            if (other.id != l.id && other.item_type == l.item_type && other.property_type == l.property_type)
                similar.add(other);
        similar.sort(Comparator.comparingDouble((Listing other) -> distanceKm(self.lat, self.lon, other.lat, other.lon)));
        JsonArray similars = new JsonArray();
        for (int i = 0; i < similar.size() && i < SIMILARS; i++)
            similars.add(home(similar.get(i), lang, currency, base));
        o.add("similars", similars);
        return o;
    }

    private static JsonArray names(List<Integer> ids, Map<Integer, Named> from, String lang) {
        JsonArray out = new JsonArray();
        if (ids != null)
            for (Integer id : ids)
                if (from.containsKey(id))
                    out.add(name(from.get(id), lang));
        return out;
    }

    // api/app/form

    private JsonObject form(Map<String, String> params) {
        String lang = lang(params);
        String action = params.get("action");
        JsonArray data = new JsonArray();
        if ("getregion".equals(action)) {
            for (Named n : mSeed.regions)
                data.add(idName(n, lang));
        } else if ("getdistrict".equals(action)) {
            List<String> regions = list(params, "regions");
            for (Named n : mSeed.districts)
                if (!regions.isEmpty() && inList(regions, n.region))
                    data.add(idName(n, lang));
        } else if ("getstreets".equals(action)) {
            List<String> regions = list(params, "regions");
            List<String> districts = list(params, "districts");
            String search = params.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
            for (Named n : mSeed.streets) {
                Named district = mDistricts.get(n.district);
                if (!inList(regions, district == null ? 0 : district.region) || !inList(districts, n.district))
                    continue;
                boolean named = search.isEmpty();
                for (String streetName : n.name.values())
                    named |= streetName.toLowerCase(Locale.ROOT).contains(search);
                if (named)
                    data.add(idName(n, lang));
            }
        } else if ("getfacilities".equals(action)) {
            for (Named n : mSeed.facilities)
                data.add(idName(n, lang));
        } else if ("getadditionals".equals(action)) {
            for (Named n : mSeed.additionals)
                data.add(idName(n, lang));
        } else {
            return error("unknown action " + action);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static JsonObject idName(Named n, String lang) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(n.id));
        o.addProperty("name", name(n, lang));
        return o;
    }

    // api/app/add

    /** Stores a listing from the fields SubmitAdapter posts; prices come in the posted currency. */
    private Listing addListing(Map<String, String> f) {
        Listing l = new Listing();
        l.id = mNextListingId++;
        l.item_type = intOf(f.get("item_type"), 0);
        l.property_type = intOf(f.get("property_type"), 1);
        l.region = intOf(f.get("region"), 0);
        l.district = intOf(f.get("district"), 0);
        l.street = intOf(f.get("street_id"), 0);
        double rate = rate(f.get("currency"));
        l.price = doubleOf(f.get("price"), 0) / rate;
        l.daily_price = l.item_type == 2 ? doubleOf(f.get("price2"), doubleOf(f.get("price"), 0)) / rate : 0;
        l.total_space = intOf(f.get("total_space"), intOf(f.get("home_space"), 0));
        l.new_construction = intOf(f.get("new_consruction"), 0);
        l.building_number = f.getOrDefault("building_number", "");
        if (f.containsKey("appartment_number") && doubleOf(f.get("appartment_number"), -1) >= 0)
            l.appartment = intOf(f.get("appartment_number"), 0);
        l.floor = intOf(f.get("floor"), 0);
        l.storeys = intOf(f.get("storey"), 0);
        l.rooms = intOf(f.get("rooms"), 0);
        l.bathroom = intOf(f.get("bathroom"), 0);
        l.building_type = intOf(f.get("bulding_type"), 0);
        l.ceiling_height = intOf(f.get("ceiling_height"), 0);
        l.lat = doubleOf(f.get("latitude"), 0);
        l.lon = doubleOf(f.get("longitude"), 0);
        l.property_condition = intOf(f.get("property_condition"), 0);
        l.role = intOf(f.get("role"), 0);
        l.property_place = intOf(f.get("property_place"), 0);
        l.text = f.getOrDefault("additional_comments", "");
        l.facilities = ints(list(f, "facilities"));
        l.additional = ints(list(f, "additional"));
        l.images = list(f, "images");
        l.date = LocalDate.now().toString();
        Agency owner = new Agency();
        owner.name = f.getOrDefault("name", "");
        owner.image = "";
        owner.address = "";
        owner.mail = f.getOrDefault("email", "");
        owner.web_site = "";
        owner.skype = "";
        owner.phone = list(f, "phone_number");
        l.owner = owner;
        mListings.put(l.id, l);
        mAdded.put(l.id, f);
        return l;
    }

    private static List<Integer> ints(List<String> values) {
        List<Integer> out = new ArrayList<>();
        for (String v : values)
            out.add(intOf(v, 0));
        return out;
    }

    /** The part of a multipart/form-data body with the given field name. */
    private static Part multipartPart(byte[] body, String contentType, String field) {
        // ISO-8859-1 keeps one char per byte, so string offsets are byte offsets.
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = null;
        if (contentType != null && contentType.contains("boundary="))
            boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        else if (s.startsWith("--") && s.indexOf("\r\n") > 2)
            boundary = s.substring(2, s.indexOf("\r\n"));
        if (boundary == null)
            return null;
        String delimiter = "--" + boundary;
        Pattern namePattern = Pattern.compile("name=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = s.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (s.startsWith("--", start))
                break;
            int headersEnd = s.indexOf("\r\n\r\n", start);
            if (headersEnd < 0)
                break;
            int end = s.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (end < 0)
                break;
            String headers = s.substring(start, headersEnd);
            Matcher name = namePattern.matcher(headers);
            if (name.find() && name.group(1).equals(field)) {
                Part part = new Part();
                Matcher file = filePattern.matcher(headers);
                part.fileName = file.find() ? file.group(1) : "image.jpeg";
                part.data = Arrays.copyOfRange(body, headersEnd + 4, end);
                return part;
            }
            pos = end + 2;
        }
        return null;
    }

    // Images and pages

    /** An uploaded image, or the plain generated picture of a seeded listing or agency. */
    private byte[] image(String name) throws IOException {
        if (mUploads.containsKey(name))
            return mUploads.get(name);
        if (!mSeedImages.contains(name))
            return null;
        byte[] bytes = mGenerated.get(name);
        if (bytes == null) {
            boolean png = name.endsWith(".png");
            int width = png ? 200 : 640;
            int height = png ? 200 : 426;
            BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            // A colour of its own for each name: a lighter upper part and a darker lower band.
            float hue = (name.hashCode() & 0xffff) / 65535f;
            g.setColor(Color.getHSBColor(hue, 0.35f, 0.9f));
            g.fillRect(0, 0, width, height);
            g.setColor(Color.getHSBColor(hue, 0.5f, 0.6f));
            g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(picture, png ? "png" : "jpg", out);
            bytes = out.toByteArray();
            mGenerated.put(name, bytes);
        }
        return bytes;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String lang, String title, String body) {
        return "<!DOCTYPE html>\n<html lang=\"" + escape(lang) + "\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>\n<body>"
                + "<h1>" + escape(title) + "</h1>\n" + body + "</body></html>\n";
    }

    /** The page behind the 360 view: the point asked and the listing nearest to it. */
    private String panoramaPage(String pathLang, double lat, double lon) {
        String lang = "hy".equals(pathLang) || "ru".equals(pathLang) ? pathLang : "en";
        String title = "hy".equals(lang) ? "360° դիտում" : "ru".equals(lang) ? "Обзор 360°" : "360° view";
        Listing nearest = null;
        for (Listing l : mListings.values())
            if (nearest == null || distanceKm(lat, lon, l.lat, l.lon) < distanceKm(lat, lon, nearest.lat, nearest.lon))
                nearest = l;
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(lat).append(", ").append(lon).append("</p>\n");
        if (nearest != null)
            body.append("<p>#").append(nearest.id).append(" ").append(escape(name(mStreets.get(nearest.street), lang)))
                    .append(", ").append(escape(name(mDistricts.get(nearest.district), lang)))
                    .append(String.format(Locale.ROOT, " (%.2f km)", distanceKm(lat, lon, nearest.lat, nearest.lon))).append("</p>\n");
        return page(lang, title, body.toString());
    }

    /** The page the share link opens: the listing, or a not-found page. */
    private String listingPage(String pathLang, Listing l, String base) {
        String lang = "hy".equals(pathLang) || "ru".equals(pathLang) ? pathLang : "en";
        if (l == null)
            return page(lang, "Listing not found", "");
        String title = name(mStreets.get(l.street), lang) + ", " + name(mDistricts.get(l.district), lang);
        StringBuilder body = new StringBuilder();
        if (l.images != null && !l.images.isEmpty())
            body.append("<img src=\"").append(escape(firstImage(l, base))).append("\" width=\"320\">\n");
        body.append("<p>#").append(l.id).append(" · $").append(Math.round(l.item_type == 2 ? l.daily_price : l.price))
                .append(" · ").append(l.total_space).append(" m²");
        if (l.rooms > 0)
            body.append(" · ").append(l.rooms).append(" rooms");
        body.append("</p>\n<p>").append(escape(l.text)).append("</p>\n");
        return page(lang, title, body.toString());
    }
}
