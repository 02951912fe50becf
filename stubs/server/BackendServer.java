/*
 * A small working replacement of the app's backend server, which can't be had.
 * Everything is kept in memory (users, tokens, reports, votes, traces, pictures); it listens on
 * 127.0.0.1 only. Built on the JDK's com.sun.net.httpserver and Gson; Java 8 source level.
 *
 * Answers: {"data": ...} wherever the app reads ResponseBase<...>; near/heatmap/create answer
 * {"reports": {...}} (ResponseNear); points are [lng, lat]; report types are EnumReport codes.
 * Errors: {"success": false, "error": "..."} with 401 for a missing or unknown bearer token and for
 * wrong login credentials, 400 for a known but expired bearer token (the app then calls
 * /api/auth/refresh), 422 for a body with missing or invalid fields, 409 for an e-mail already
 * registered, 404 for an unknown path, report, trace or picture, 405 for a wrong method.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    /** The page FragmentLoginSocial waits for; /redirect/{social} sends the browser there. */
    public static final String SOCIAL_CALLBACK = "http://app.company.example/";
    public static final double EARTH_RADIUS_M = 6371008.8;
    private static final double DEFAULT_RANGE_M = 3500;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern SOCIAL_NAME = Pattern.compile("^[A-Za-z0-9_-]{1,40}$");
    private static final Pattern SAFE_HOST = Pattern.compile("^[A-Za-z0-9.:\\[\\]-]+$");
    /** Every path with its method, besides GET /redirect/{social} and GET /images/{userId}.jpg. */
    private static final Map<String, String> ROUTES = new LinkedHashMap<String, String>();

    static {
        for (String path : new String[]{"/api/auth/refresh", "/api/user/info", "/api/user/acceptTerms", "/api/general/terms"})
            ROUTES.put(path, "GET");
        for (String path : new String[]{"/api/auth/register", "/api/auth/login", "/auth/socialAutoLogin", "/api/facebook",
                "/api/user/updateDevice", "/api/user/image", "/api/report/near", "/api/report/heatmap", "/api/report/create",
                "/api/report/detail", "/api/report/vote", "/api/trace/create", "/api/trace/security"})
            ROUTES.put(path, "POST");
    }

    // ************************ DATA ************************ //

    public static class User {
        public long id, createdAt;
        public String name, email;
        public String salt, passwordHash;   // null hash: social and Facebook users, no password login
        public String social;               // "google" for users made by /redirect/google
        public String facebookToken;        // the Facebook token for users made by /api/facebook
        public boolean terms;
        public byte[] image;                // the uploaded picture, null for the default one
        public String imageType = "image/jpeg";
        public String device;               // the last /api/user/updateDevice body, as JSON text
    }

    public static class Report {
        public long id, userId, createdAt;
        public int type;                    // EnumReport code: 0 VELOX, 1 DANGER, 2 WARNING, 3 ACCIDENT
        public double lat, lng;
        public JsonArray coordinates;       // MultiPolygon: polygons of rings of [lng, lat] points
        public int confirmations, denials;
        public long lastVoteAt;             // 0 before the first vote
        public int lastVote = -1;           // 1 or 0, -1 before the first vote
    }

    public static class Trace {
        public long id, userId, createdAt;
        public JsonArray coordinates;       // MultiLineString: lines of [lng, lat] points
        public Boolean security;            // the /api/trace/security answer, null until given
    }

    private static class Token {
        final long userId, expiresAt;

        Token(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<Long, Report> reports = new LinkedHashMap<Long, Report>();
    private final Map<Long, Trace> traces = new LinkedHashMap<Long, Trace>();
    private final Map<String, Token> accessTokens = new LinkedHashMap<String, Token>();
    private final Map<String, Long> refreshTokens = new LinkedHashMap<String, Long>();
    private final HttpServer server;
    private final ExecutorService executor;
    private final byte[] defaultImage = drawDefaultImage();
    private long nextUserId = 1, nextReportId = 1, nextTraceId = 1;
    private long tokenLifetimeMs = 24L * 60 * 60 * 1000;
    private User seedUser;

    // ************************ LIFE ************************ //

    /** Binds 127.0.0.1:port (0 = any free port); start() begins answering. */
    public BackendServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Arguments: [port (default 8080) [latitude longitude to seed reports around]]. */
    public static void main(String[] args) {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) backend.seedAround(Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        backend.start();
        System.out.println(backend.getBaseUrl());
    }

    // ************************ SEEDING AND READING ************************ //

    /** A user who can log in with e-mail and password; IllegalArgumentException if the e-mail is taken. */
    public synchronized User addUser(String name, String email, String password) {
        if (findUserByEmail(email) != null) throw new IllegalArgumentException("e-mail already registered: " + email);
        User user = newUser(name, email);
        user.salt = randomHex(8);
        user.passwordHash = hash(user.salt, password);
        return user;
    }

    /** A report by the seed user at (lat, lng) inside a square of 100 m a side; returns its id. */
    public synchronized long addReport(double lat, double lng, int typeCode) {
        if (seedUser == null) seedUser = newUser("Segnalatore", "seed@reports.example");
        return newReport(seedUser.id, typeCode, lat, lng, square(lat, lng, 50)).id;
    }

    /** Four reports, one of each type, 250 m N, 450 m E, 650 m S and 900 m W of (lat, lng). */
    public synchronized void seedAround(double lat, double lng) {
        double[][] offsets = {{250, 0}, {0, 450}, {-650, 0}, {0, -900}};
        for (int i = 0; i < offsets.length; i++) {
            double dLat = Math.toDegrees(offsets[i][0] / EARTH_RADIUS_M);
            double dLng = Math.toDegrees(offsets[i][1] / (EARTH_RADIUS_M * Math.cos(Math.toRadians(lat))));
            addReport(lat + dLat, lng + dLng, i);
        }
    }

    /** A fresh bearer token for a user, as login hands out. */
    public synchronized String issueToken(long userId) {
        String token = randomHex(24);
        accessTokens.put(token, new Token(userId, System.currentTimeMillis() + tokenLifetimeMs));
        return token;
    }

    /** Expires every bearer token issued so far: the next call with one answers 400 until refreshed. */
    public synchronized void expireTokens() {
        for (Map.Entry<String, Token> e : accessTokens.entrySet()) e.setValue(new Token(e.getValue().userId, 0));
    }

    public synchronized void setTokenLifetimeMillis(long millis) {
        tokenLifetimeMs = millis;
    }

    public synchronized User getUser(long id) {
        return users.get(id);
    }

    public synchronized User findUserByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** The user of a bearer or refresh token, expired or not; null if unknown. */
    public synchronized User findUserByToken(String token) {
        Token t = accessTokens.get(token);
        Long id = t != null ? Long.valueOf(t.userId) : refreshTokens.get(token);
        return id == null ? null : users.get(id);
    }

    public synchronized Map<Long, User> getUsers() {
        return new LinkedHashMap<Long, User>(users);
    }

    public synchronized Report getReport(long id) {
        return reports.get(id);
    }

    public synchronized Map<Long, Report> getReports() {
        return new LinkedHashMap<Long, Report>(reports);
    }

    /** The reports within rangeM metres of (lat, lng), as /api/report/near picks them, in id order. */
    public synchronized List<Report> reportsNear(double lat, double lng, double rangeM) {
        List<Report> out = new ArrayList<Report>();
        for (Report r : reports.values()) if (distance(lat, lng, r.lat, r.lng) <= rangeM) out.add(r);
        return out;
    }

    public synchronized Trace getTrace(long id) {
        return traces.get(id);
    }

    public synchronized Map<Long, Trace> getTraces() {
        return new LinkedHashMap<Long, Trace>(traces);
    }

    // ************************ HTTP ************************ //

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(), body);
            }
        } catch (HttpError e) {
            reply = json(e.status, error(e.getMessage()));
        } catch (RuntimeException e) {
            reply = json(500, error("internal error: " + e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        if (reply.body.length > 0) ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String method, String path, byte[] body) {
        String host = hostOf(ex);
        boolean prefixed = path.startsWith("/redirect/") || path.startsWith("/images/");
        String wanted = prefixed ? "GET" : ROUTES.get(path);
        if (wanted == null) throw new HttpError(404, "no such path: " + path);
        if (!method.equals(wanted)) throw new HttpError(405, "use " + wanted);
        if (path.startsWith("/redirect/")) return socialRedirect(path.substring("/redirect/".length()));
        if (path.startsWith("/images/")) return image(path.substring("/images/".length()));
        switch (path) {
            case "/api/auth/register": return register(parse(body), host);
            case "/api/auth/login": return login(parse(body), host);
            case "/auth/socialAutoLogin": return socialAutoLogin(parse(body));
            case "/api/facebook": return facebook(parse(body));
            case "/api/auth/refresh": return refresh(authorize(ex, true));
            default: break;
        }
        User user = authorize(ex, false);
        switch (path) {
            case "/api/user/info": return data(userJson(user, host));
            case "/api/user/acceptTerms": user.terms = true; return data(userJson(user, host));
            case "/api/general/terms": return termsPage();
            case "/api/user/updateDevice": user.device = gson.toJson(parse(body)); return data(userJson(user, host));
            case "/api/user/image": uploadImage(user, parse(body)); return data(userJson(user, host));
            case "/api/report/near": // same answer as the heat map
            case "/api/report/heatmap": return json(200, near(object(parse(body), "near")));
            case "/api/report/create": return createReport(user, parse(body));
            case "/api/report/detail": return data(detail(report(parse(body)), host));
            case "/api/report/vote": return vote(parse(body), host);
            case "/api/trace/create": return createTrace(user, parse(body));
            default: return securityTrace(user, parse(body));
        }
    }

    // ************************ ACCESS ************************ //

    private Reply register(JsonObject body, String host) {
        String name = string(body, "name").trim(), email = string(body, "email").trim(), password = string(body, "password");
        if (name.isEmpty()) throw new HttpError(422, "name is empty");
        if (!EMAIL.matcher(email).matches()) throw new HttpError(422, "e-mail is not valid");
        if (password.length() < 5) throw new HttpError(422, "password must have at least 5 characters");
        if (findUserByEmail(email) != null) throw new HttpError(409, "e-mail already registered");
        User user = addUser(name, email, password);
        return withAccessToken(data(userJson(user, host)), user);
    }

    private Reply login(JsonObject body, String host) {
        String email = string(body, "email").trim(), password = string(body, "password");
        User user = findUserByEmail(email);
        if (user == null || user.passwordHash == null || !user.passwordHash.equals(hash(user.salt, password)))
            throw new HttpError(401, "wrong e-mail or password");
        return withAccessToken(data(userJson(user, host)), user);
    }

    /** One user per social name; a fresh bearer and refresh token on each visit. */
    private Reply socialRedirect(String social) {
        if (!SOCIAL_NAME.matcher(social).matches()) throw new HttpError(404, "unknown social: " + social);
        social = social.toLowerCase(Locale.ROOT);
        User user = null;
        for (User u : users.values()) if (social.equals(u.social)) user = u;
        if (user == null) {
            user = newUser("Utente " + social.substring(0, 1).toUpperCase(Locale.ROOT) + social.substring(1), social + ".user@social.example");
            user.social = social;
        }
        String refresh = randomHex(24);
        refreshTokens.put(refresh, user.id);
        Reply reply = new Reply(302, null, new byte[0]);
        reply.headers.put("Location", SOCIAL_CALLBACK + "?access_token=" + issueToken(user.id) + "&token=" + refresh);
        return reply;
    }

    private Reply socialAutoLogin(JsonObject body) {
        JsonElement token = body.get("token");
        Long userId = token != null && token.isJsonPrimitive() ? refreshTokens.get(token.getAsString()) : null;
        if (userId == null) return json(200, obj("success", false, "error", "unknown token"));
        return json(200, obj("success", true, "access_token", issueToken(userId), "token", token.getAsString()));
    }

    /** One user per Facebook token; the answered token is a bearer token and a refresh token. */
    private Reply facebook(JsonObject body) {
        String fbToken = string(body, "token").trim();
        if (fbToken.isEmpty()) throw new HttpError(422, "token is empty");
        User user = null;
        for (User u : users.values()) if (fbToken.equals(u.facebookToken)) user = u;
        if (user == null) {
            user = newUser("Utente Facebook", "facebook." + nextUserId + "@social.example");
            user.facebookToken = fbToken;
        }
        String token = issueToken(user.id);
        refreshTokens.put(token, user.id);
        return json(200, obj("token", token));
    }

    private Reply refresh(User user) {
        String token = issueToken(user.id);
        Reply reply = json(200, obj("success", true, "access_token", token));
        reply.headers.put("access_token", token);
        return reply;
    }

    /** The caller of the bearer token: 401 if missing or unknown, 400 if expired (unless allowed). */
    private User authorize(HttpExchange ex, boolean allowExpired) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) throw new HttpError(401, "missing bearer token");
        Token token = accessTokens.get(header.substring(7).trim());
        User user = token == null ? null : users.get(token.userId);
        if (user == null) throw new HttpError(401, "unknown token");
        if (!allowExpired && token.expiresAt < System.currentTimeMillis()) throw new HttpError(400, "token_expired");
        return user;
    }

    private Reply withAccessToken(Reply reply, User user) {
        reply.headers.put("access_token", issueToken(user.id));
        return reply;
    }

    // ************************ USER ************************ //

    private User newUser(String name, String email) {
        User user = new User();
        user.id = nextUserId++;
        user.name = name;
        user.email = email;
        user.createdAt = System.currentTimeMillis();
        users.put(user.id, user);
        return user;
    }

    private JsonObject userJson(User user, String host) {
        return obj("id", user.id, "name", user.name, "email", user.email, "image", host + "/images/" + user.id + ".jpg", "terms", user.terms);
    }

    /** Keeps the Base64 picture (line breaks and a data: prefix are fine) as bytes. */
    private void uploadImage(User user, JsonObject body) {
        String text = string(body, "image").trim();
        if (text.startsWith("data:") && text.contains(",")) text = text.substring(text.indexOf(',') + 1);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            throw new HttpError(422, "image is not Base64");
        }
        if (bytes.length == 0) throw new HttpError(422, "image is empty");
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        user.image = bytes;
        user.imageType = png ? "image/png" : "image/jpeg";
    }

    private Reply image(String file) {
        User user = file.matches("\\d{1,18}\\.jpg") ? users.get(Long.parseLong(file.substring(0, file.length() - 4))) : null;
        if (user == null) throw new HttpError(404, "no such picture: " + file);
        return user.image != null ? new Reply(200, user.imageType, user.image) : new Reply(200, "image/jpeg", defaultImage);
    }

    private Reply termsPage() {
        String html = "<!DOCTYPE html><html lang=\"it\"><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Termini e condizioni</title></head>"
                + "<body><h1>Termini e condizioni</h1>"
                + "<p>Le segnalazioni mostrate dall'app sono inviate dagli utenti e possono essere inesatte o non aggiornate: "
                + "non sostituiscono la segnaletica stradale n&eacute; il Codice della strada.</p>"
                + "<p>Non usare l'app con le mani mentre guidi. Le segnalazioni e i voti che invii sono pubblici; "
                + "la posizione serve solo a mostrarti le segnalazioni vicine e a registrare i tuoi percorsi.</p>"
                + "<p>Accettando dichiari di aver letto queste condizioni.</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ************************ REPORTS ************************ //

    private Report newReport(long userId, int type, double lat, double lng, JsonArray coordinates) {
        Report report = new Report();
        report.id = nextReportId++;
        report.userId = userId;
        report.type = type;
        report.lat = lat;
        report.lng = lng;
        report.coordinates = coordinates;
        report.createdAt = System.currentTimeMillis();
        reports.put(report.id, report);
        return report;
    }

    /** {"reports": {"type": "FeatureCollection", "features": [...]}} for near {latitude, longitude, range}. */
    private JsonObject near(JsonObject near) {
        double lat = number(near, "latitude"), lng = number(near, "longitude");
        double range = near.has("range") ? number(near, "range") : DEFAULT_RANGE_M;
        checkPosition(lat, lng);
        if (range < 0) throw new HttpError(422, "range is negative");
        JsonArray features = new JsonArray();
        for (Report r : reportsNear(lat, lng, range)) {
            features.add(obj("id", r.id, "type", "Feature",
                    "geometry", obj("type", "MultiPolygon", "coordinates", r.coordinates),
                    "properties", obj("latitude", r.lat, "longitude", r.lng, "type", r.type, "weight", 1.0 + r.confirmations)));
        }
        return obj("reports", obj("type", "FeatureCollection", "features", features));
    }

    /** Stores report {properties, geometry} (a square when geometry is absent), then answers near. */
    private Reply createReport(User user, JsonObject body) {
        JsonObject report = object(body, "report"), properties = object(report, "properties");
        double lat = number(properties, "latitude"), lng = number(properties, "longitude"), type = number(properties, "type");
        checkPosition(lat, lng);
        if (type != 0 && type != 1 && type != 2 && type != 3) throw new HttpError(422, "unknown report type");
        JsonArray coordinates = square(lat, lng, 50);
        if (report.has("geometry") && !report.get("geometry").isJsonNull()) {
            JsonElement given = object(report, "geometry").get("coordinates");
            if (given == null || !isNested(given, 3) || given.getAsJsonArray().size() == 0)
                throw new HttpError(422, "geometry.coordinates is not a MultiPolygon");
            coordinates = given.getAsJsonArray();
        }
        newReport(user.id, (int) type, lat, lng, coordinates);
        JsonObject near = body.has("near") ? object(body, "near") : new JsonObject();
        if (!body.has("near")) {
            near.addProperty("latitude", lat);
            near.addProperty("longitude", lng);
        }
        return json(200, near(near));
    }

    private Report report(JsonObject body) {
        Report report = reports.get((long) number(body, "id"));
        if (report == null) throw new HttpError(404, "no such report");
        return report;
    }

    /** ResponseDetail: a report without votes counts as 100% valid and last confirmed at its creation. */
    private JsonObject detail(Report r, String host) {
        int votes = r.confirmations + r.denials;
        User reporter = users.get(r.userId);
        long since = System.currentTimeMillis() - (r.lastVoteAt > 0 ? r.lastVoteAt : r.createdAt);
        return obj("id", r.id, "votes", votes, "validity_percentage", votes == 0 ? 100.0 : 100.0 * r.confirmations / votes,
                "name", reporter.name, "user_image", host + "/images/" + reporter.id + ".jpg",
                "issued_time", Math.max(0, since / 1000), "vote", r.lastVote < 0 ? 1 : r.lastVote);
    }

    /** Every vote counts: 1 confirms, 0 denies. */
    private Reply vote(JsonObject body, String host) {
        Report report = report(body);
        double vote = number(body, "vote");
        if (vote != 0 && vote != 1) throw new HttpError(422, "vote must be 1 or 0");
        if (vote == 1) report.confirmations++;
        else report.denials++;
        report.lastVote = (int) vote;
        report.lastVoteAt = System.currentTimeMillis();
        return data(detail(report, host));
    }

    // ************************ TRACES ************************ //

    private Reply createTrace(User user, JsonObject body) {
        JsonElement coordinates = object(object(body, "trace"), "geometry").get("coordinates");
        if (coordinates == null || !isNested(coordinates, 2) || coordinates.getAsJsonArray().size() == 0)
            throw new HttpError(422, "trace.geometry.coordinates is not a MultiLineString");
        Trace trace = new Trace();
        trace.id = nextTraceId++;
        trace.userId = user.id;
        trace.coordinates = coordinates.getAsJsonArray();
        trace.createdAt = System.currentTimeMillis();
        traces.put(trace.id, trace);
        return data(obj("trace_id", trace.id));
    }

    private Reply securityTrace(User user, JsonObject body) {
        Trace trace = traces.get((long) number(body, "id"));
        if (trace == null || trace.userId != user.id) throw new HttpError(404, "no such trace");
        JsonElement security = body.get("security");
        if (security == null || !security.isJsonPrimitive() || !security.getAsJsonPrimitive().isBoolean())
            throw new HttpError(422, "security must be true or false");
        trace.security = security.getAsBoolean();
        return data(obj("trace_id", trace.id, "security", trace.security));
    }

    // ************************ GEOMETRY ************************ //

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** MultiPolygon coordinates of one closed square ring around (lat, lng). */
    private JsonArray square(double lat, double lng, double halfSideM) {
        double dLat = Math.toDegrees(halfSideM / EARTH_RADIUS_M);
        double dLng = Math.toDegrees(halfSideM / (EARTH_RADIUS_M * Math.cos(Math.toRadians(lat))));
        double[][][][] multi = {{new double[5][]}};
        int[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        for (int i = 0; i < corners.length; i++) multi[0][0][i] = new double[]{lng + corners[i][0] * dLng, lat + corners[i][1] * dLat};
        return gson.toJsonTree(multi).getAsJsonArray();
    }

    /** True if e is arrays nested depth deep around [lng, lat] points in range. */
    private static boolean isNested(JsonElement e, int depth) {
        if (!e.isJsonArray()) return false;
        JsonArray array = e.getAsJsonArray();
        if (depth > 0) {
            for (JsonElement child : array) if (!isNested(child, depth - 1)) return false;
            return true;
        }
        if (array.size() < 2) return false;
        for (int i = 0; i < 2; i++)
            if (!array.get(i).isJsonPrimitive() || !array.get(i).getAsJsonPrimitive().isNumber()) return false;
        return Math.abs(array.get(0).getAsDouble()) <= 180 && Math.abs(array.get(1).getAsDouble()) <= 90;
    }

    private static void checkPosition(double lat, double lng) {
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new HttpError(422, "position out of range");
    }

    // ************************ HELPERS ************************ //

    private static JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new HttpError(422, "the body is not a JSON object");
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) throw new HttpError(422, key + " is missing");
        return e.getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) throw new HttpError(422, key + " is missing");
        return e.getAsString();
    }

    private static double number(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber()) throw new HttpError(422, key + " is missing");
        double value = e.getAsDouble();
        if (Double.isNaN(value) || Double.isInfinite(value)) throw new HttpError(422, key + " is not a number");
        return value;
    }

    /** A JSON object of key, value pairs; values go through Gson (numbers, strings, booleans, JSON trees). */
    private JsonObject obj(Object... keysAndValues) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) out.add((String) keysAndValues[i], gson.toJsonTree(keysAndValues[i + 1]));
        return out;
    }

    private Reply data(JsonElement data) {
        return json(200, obj("data", data));
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject error(String message) {
        return obj("success", false, "error", message == null ? "error" : message);
    }

    /** "http://" + the Host the client used, so picture URLs reach this server the way it was reached. */
    private String hostOf(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && SAFE_HOST.matcher(host).matches() ? "http://" + host : getBaseUrl();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(sha.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The default picture: a 96x96 JPEG of a grey head and shoulders on a light background. */
    private static byte[] drawDefaultImage() {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE3, 0xE8, 0xEE));
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(0x8A, 0x96, 0xA3));
        g.fillOval(30, 14, 36, 36);
        g.fillOval(14, 56, 68, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
