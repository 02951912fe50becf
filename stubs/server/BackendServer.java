/*
 * A small working replacement of the app's backend server, which can't be had.
 * Everything is kept in memory (users, tokens, reports, votes, traces, images) and the server
 * listens on 127.0.0.1 only. Built on the JDK's com.sun.net.httpserver and Gson; Java 8 source.
 *
 * Status codes: 401 for a missing or unknown bearer token and for wrong login credentials, 400 for
 * a known but expired bearer token (the app then calls /api/auth/refresh), 422 for a body with
 * missing or invalid fields, 409 for an e-mail already registered, 404 for an unknown path, report
 * or trace, 405 for a wrong method. Error bodies are {"success": false, "error": "..."}.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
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

    // ************************ DATA ************************ //

    public static class User {
        public long id;
        public String name;
        public String email;
        /** Null for social and Facebook users, who cannot log in with a password. */
        public String passwordHash;
        public String salt;
        /** The social name ("google") for users made by /redirect/{social}. */
        public String social;
        /** The Facebook access token for users made by /api/facebook. */
        public String facebookToken;
        public boolean terms;
        /** The uploaded picture (decoded from Base64) or null for the default one. */
        public byte[] image;
        public String imageType = "image/jpeg";
        /** The last /api/user/updateDevice body, as JSON text. */
        public String device;
        public long createdAt;
    }

    public static class Report {
        public long id;
        /** EnumReport code: 0 VELOX, 1 DANGER, 2 WARNING, 3 ACCIDENT. */
        public int type;
        public double lat;
        public double lng;
        /** MultiPolygon coordinates: polygons of rings of [lng, lat] points. */
        public JsonArray coordinates;
        public long userId;
        public int confirmations;
        public int denials;
        public long createdAt;
        /** 0 until the first vote. */
        public long lastVoteAt;
        /** 1 or 0 for the last vote, -1 before any. */
        public int lastVote = -1;
    }

    public static class Trace {
        public long id;
        public long userId;
        /** MultiLineString coordinates: lines of [lng, lat] points. */
        public JsonArray coordinates;
        /** The /api/trace/security answer, null until given. */
        public Boolean security;
        public long createdAt;
    }

    private static class Token {
        final long userId;
        final long expiresAt;

        Token(long userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<String, String>();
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
    private final byte[] defaultImage;
    private long nextUserId = 1, nextReportId = 1, nextTraceId = 1;
    private long tokenLifetimeMs = 60L * 60 * 1000;
    private User seedUser;

    // ************************ LIFE ************************ //

    /** Binds 127.0.0.1:port (0 = any free port); start() begins answering. */
    public BackendServer(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        defaultImage = drawDefaultImage();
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

    public static void main(String[] args) {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 2) backend.seedAround(Double.parseDouble(args[1]), Double.parseDouble(args[2]));
        backend.start();
        System.out.println(backend.getBaseUrl());
    }

    // ************************ SEEDING AND READING ************************ //

    /** Adds a user who can log in with e-mail and password; IllegalArgumentException if the e-mail is taken. */
    public synchronized User addUser(String name, String email, String password) {
        if (findUserByEmail(email) != null) throw new IllegalArgumentException("e-mail already registered: " + email);
        User user = newUser(name, email);
        user.salt = randomHex(8);
        user.passwordHash = hash(user.salt, password);
        return user;
    }

    /** A report by the seed user at (lat, lng) with a square of about 100 m around it; returns its id. */
    public synchronized long addReport(double lat, double lng, int typeCode) {
        if (seedUser == null) seedUser = newUser("Segnalatore", "seed@reports.example");
        return newReport(seedUser.id, typeCode, lat, lng, square(lat, lng, 50)).id;
    }

    /** Four reports, one of each type, between 250 m and 900 m around (lat, lng). */
    public synchronized void seedAround(double lat, double lng) {
        double[][] offsets = {{250, 0}, {0, 450}, {-650, 0}, {0, -900}};
        for (int i = 0; i < offsets.length; i++) {
            double dLat = Math.toDegrees(offsets[i][0] / EARTH_RADIUS_M);
            double dLng = Math.toDegrees(offsets[i][1] / (EARTH_RADIUS_M * Math.cos(Math.toRadians(lat))));
            addReport(lat + dLat, lng + dLng, i);
        }
    }

    /** Makes every access token issued so far expired: the next authorized call answers 400. */
    public synchronized void expireTokens() {
        for (Map.Entry<String, Token> e : accessTokens.entrySet()) e.setValue(new Token(e.getValue().userId, 0));
    }

    public synchronized void setTokenLifetimeMillis(long millis) {
        tokenLifetimeMs = millis;
    }

    /** A fresh bearer token for a user, as login would hand out. */
    public synchronized String issueToken(long userId) {
        String token = randomHex(24);
        accessTokens.put(token, new Token(userId, System.currentTimeMillis() + tokenLifetimeMs));
        return token;
    }

    public synchronized User getUser(long id) {
        return users.get(id);
    }

    public synchronized User findUserByEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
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
        if (path.startsWith("/redirect/")) {
            need(method, "GET");
            return socialRedirect(path.substring("/redirect/".length()));
        }
        if (path.startsWith("/images/")) {
            need(method, "GET");
            return image(path.substring("/images/".length()));
        }
        switch (path) {
            case "/api/auth/register":
                need(method, "POST");
                return register(parse(body));
            case "/api/auth/login":
                need(method, "POST");
                return login(parse(body));
            case "/auth/socialAutoLogin":
                need(method, "POST");
                return socialAutoLogin(parse(body));
            case "/api/facebook":
                need(method, "POST");
                return facebook(parse(body));
            case "/api/auth/refresh":
                need(method, "GET");
                return refresh(authorize(ex, true));
            default:
                break;
        }
        boolean known = true;
        String wanted = "POST";
        if (path.equals("/api/user/info") || path.equals("/api/user/acceptTerms") || path.equals("/api/general/terms")) wanted = "GET";
        else if (!path.startsWith("/api/user/") && !path.startsWith("/api/report/") && !path.startsWith("/api/trace/")) known = false;
        if (!known) throw new HttpError(404, "no such path: " + path);
        User user = authorize(ex, false);
        need(method, wanted);
        switch (path) {
            case "/api/user/info":
                return data(userJson(user, host));
            case "/api/user/acceptTerms":
                user.terms = true;
                return data(userJson(user, host));
            case "/api/general/terms":
                return termsPage();
            case "/api/user/updateDevice":
                user.device = gson.toJson(parse(body));
                return data(userJson(user, host));
            case "/api/user/image":
                uploadImage(user, parse(body));
                return data(userJson(user, host));
            case "/api/report/near":
            case "/api/report/heatmap":
                return json(200, near(object(parse(body), "near")));
            case "/api/report/create":
                return createReport(user, parse(body));
            case "/api/report/detail":
                return data(detail(report(parse(body)), host));
            case "/api/report/vote":
                return vote(parse(body), host);
            case "/api/trace/create":
                return createTrace(user, parse(body));
            case "/api/trace/security":
                return securityTrace(user, parse(body));
            default:
                throw new HttpError(404, "no such path: " + path);
        }
    }

    // ************************ ACCESS ************************ //

    private Reply register(JsonObject body) {
        String name = string(body, "name").trim(), email = string(body, "email").trim(), password = string(body, "password");
        if (name.isEmpty()) throw new HttpError(422, "name is empty");
        if (!EMAIL.matcher(email).matches()) throw new HttpError(422, "e-mail is not valid");
        if (password.length() < 5) throw new HttpError(422, "password must have at least 5 characters");
        if (findUserByEmail(email) != null) throw new HttpError(409, "e-mail already registered");
        User user = addUser(name, email, password);
        return withAccessToken(data(userJson(user, null)), user);
    }

    private Reply login(JsonObject body) {
        String email = string(body, "email").trim(), password = string(body, "password");
        User user = findUserByEmail(email);
        if (user == null || user.passwordHash == null || !user.passwordHash.equals(hash(user.salt, password)))
            throw new HttpError(401, "wrong e-mail or password");
        return withAccessToken(data(userJson(user, null)), user);
    }

    private Reply socialRedirect(String social) {
        if (!SOCIAL_NAME.matcher(social).matches()) throw new HttpError(404, "unknown social: " + social);
        User user = null;
        for (User u : users.values()) if (social.equalsIgnoreCase(u.social)) user = u;
        if (user == null) {
            String label = social.substring(0, 1).toUpperCase(Locale.ROOT) + social.substring(1).toLowerCase(Locale.ROOT);
            user = newUser("Utente " + label, social.toLowerCase(Locale.ROOT) + ".user@social.example");
            user.social = social.toLowerCase(Locale.ROOT);
        }
        String refresh = randomHex(24);
        refreshTokens.put(refresh, user.id);
        Reply reply = new Reply();
        reply.status = 302;
        reply.headers.put("Location", SOCIAL_CALLBACK + "?access_token=" + encode(issueToken(user.id)) + "&token=" + encode(refresh));
        return reply;
    }

    private Reply socialAutoLogin(JsonObject body) {
        JsonElement token = body.get("token");
        Long userId = token != null && token.isJsonPrimitive() ? refreshTokens.get(token.getAsString()) : null;
        JsonObject out = new JsonObject();
        out.addProperty("success", userId != null);
        if (userId == null) {
            out.addProperty("error", "unknown token");
        } else {
            out.addProperty("access_token", issueToken(userId));
            out.addProperty("token", token.getAsString());
        }
        return json(200, out);
    }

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
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        return json(200, out);
    }

    private Reply refresh(User user) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        Reply reply = withAccessToken(json(200, out), user);
        out.addProperty("access_token", reply.headers.get("access_token"));
        reply.body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    /** The caller of a bearer token: 401 if missing or unknown, 400 if expired (unless allowed). */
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
        JsonObject out = new JsonObject();
        out.addProperty("id", user.id);
        out.addProperty("name", user.name);
        out.addProperty("email", user.email);
        out.addProperty("image", imageUrl(user, host));
        out.addProperty("terms", user.terms);
        return out;
    }

    private String imageUrl(User user, String host) {
        return (host != null ? host : getBaseUrl()) + "/images/" + user.id + ".jpg";
    }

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
        User user = null;
        if (file.matches("\\d{1,18}\\.jpg")) user = users.get(Long.parseLong(file.substring(0, file.length() - 4)));
        if (user == null) throw new HttpError(404, "no such image: " + file);
        Reply reply = new Reply();
        reply.type = user.image != null ? user.imageType : "image/jpeg";
        reply.body = user.image != null ? user.image : defaultImage;
        return reply;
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
        Reply reply = new Reply();
        reply.type = "text/html; charset=utf-8";
        reply.body = html.getBytes(StandardCharsets.UTF_8);
        return reply;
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

    private JsonObject near(JsonObject near) {
        double lat = number(near, "latitude"), lng = number(near, "longitude");
        double range = near.has("range") ? number(near, "range") : DEFAULT_RANGE_M;
        checkPosition(lat, lng);
        if (range < 0) throw new HttpError(422, "range is negative");
        JsonArray features = new JsonArray();
        for (Report r : reports.values()) {
            if (distance(lat, lng, r.lat, r.lng) > range) continue;
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", "MultiPolygon");
            geometry.add("coordinates", r.coordinates.deepCopy());
            JsonObject properties = new JsonObject();
            properties.addProperty("latitude", r.lat);
            properties.addProperty("longitude", r.lng);
            properties.addProperty("type", r.type);
            properties.addProperty("weight", 1.0 + r.confirmations);
            JsonObject feature = new JsonObject();
            feature.addProperty("id", r.id);
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", properties);
            features.add(feature);
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        JsonObject out = new JsonObject();
        out.add("reports", collection);
        return out;
    }

    private Reply createReport(User user, JsonObject body) {
        JsonObject report = object(body, "report");
        JsonObject properties = object(report, "properties");
        double lat = number(properties, "latitude"), lng = number(properties, "longitude");
        checkPosition(lat, lng);
        int type = (int) number(properties, "type");
        if (type < 0 || type > 3 || type != number(properties, "type")) throw new HttpError(422, "unknown report type");
        JsonArray coordinates = square(lat, lng, 50);
        if (report.has("geometry") && !report.get("geometry").isJsonNull()) {
            JsonElement given = object(report, "geometry").get("coordinates");
            if (given == null || !isNested(given, 3) || given.getAsJsonArray().size() == 0)
                throw new HttpError(422, "geometry.coordinates is not a MultiPolygon");
            coordinates = given.getAsJsonArray();
        }
        newReport(user.id, type, lat, lng, coordinates);
        JsonObject near = body.has("near") ? object(body, "near") : null;
        if (near == null) {
            near = new JsonObject();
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

    private JsonObject detail(Report r, String host) {
        int votes = r.confirmations + r.denials;
        User reporter = users.get(r.userId);
        long since = System.currentTimeMillis() - (r.lastVoteAt > 0 ? r.lastVoteAt : r.createdAt);
        JsonObject out = new JsonObject();
        out.addProperty("id", r.id);
        out.addProperty("votes", votes);
        out.addProperty("validity_percentage", votes == 0 ? 100.0 : 100.0 * r.confirmations / votes);
        out.addProperty("name", reporter.name);
        out.addProperty("user_image", imageUrl(reporter, host));
        out.addProperty("issued_time", Math.max(0, since / 1000));
        out.addProperty("vote", r.lastVote < 0 ? 1 : r.lastVote);
        return out;
    }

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
        JsonObject out = new JsonObject();
        out.addProperty("trace_id", trace.id);
        return data(out);
    }

    private Reply securityTrace(User user, JsonObject body) {
        Trace trace = traces.get((long) number(body, "id"));
        if (trace == null || trace.userId != user.id) throw new HttpError(404, "no such trace");
        JsonElement security = body.get("security");
        if (security == null || !security.isJsonPrimitive() || !security.getAsJsonPrimitive().isBoolean())
            throw new HttpError(422, "security must be true or false");
        trace.security = security.getAsBoolean();
        JsonObject out = new JsonObject();
        out.addProperty("trace_id", trace.id);
        out.addProperty("security", trace.security);
        return data(out);
    }

    // ************************ GEOMETRY ************************ //

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** MultiPolygon coordinates of one closed square ring with the given half side in metres. */
    private static JsonArray square(double lat, double lng, double halfSideM) {
        double dLat = Math.toDegrees(halfSideM / EARTH_RADIUS_M);
        double dLng = Math.toDegrees(halfSideM / (EARTH_RADIUS_M * Math.cos(Math.toRadians(lat))));
        double[][] corners = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}, {-1, -1}};
        JsonArray ring = new JsonArray();
        for (double[] c : corners) {
            JsonArray point = new JsonArray();
            point.add(lng + c[0] * dLng);
            point.add(lat + c[1] * dLat);
            ring.add(point);
        }
        JsonArray polygon = new JsonArray();
        polygon.add(ring);
        JsonArray multi = new JsonArray();
        multi.add(polygon);
        return multi;
    }

    /** True if e is arrays nested depth times around [lng, lat] points within range. */
    private static boolean isNested(JsonElement e, int depth) {
        if (!e.isJsonArray()) return false;
        JsonArray array = e.getAsJsonArray();
        if (depth == 0) {
            if (array.size() < 2) return false;
            for (int i = 0; i < 2; i++)
                if (!array.get(i).isJsonPrimitive() || !array.get(i).getAsJsonPrimitive().isNumber()) return false;
            return Math.abs(array.get(0).getAsDouble()) <= 180 && Math.abs(array.get(1).getAsDouble()) <= 90;
        }
        for (JsonElement child : array) if (!isNested(child, depth - 1)) return false;
        return true;
    }

    private static void checkPosition(double lat, double lng) {
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new HttpError(422, "position out of range");
    }

    // ************************ HELPERS ************************ //

    private JsonObject parse(byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the error below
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

    private static void need(String method, String wanted) {
        if (!method.equals(wanted)) throw new HttpError(405, "use " + wanted);
    }

    private Reply data(JsonElement data) {
        JsonObject out = new JsonObject();
        out.add("data", data);
        return json(200, out);
    }

    private Reply json(int status, JsonElement body) {
        Reply reply = new Reply();
        reply.status = status;
        reply.body = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.add("error", new JsonPrimitive(message == null ? "error" : message));
        return out;
    }

    /** "http://" + the Host the client used (so image URLs reach this server as it was reached). */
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
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A 96x96 JPEG: a grey head and shoulders on a light background. */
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
