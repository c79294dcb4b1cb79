// Stands in for the app's server API (the REST endpoints under the base path ApiUrls builds): a small
// in-memory HTTP server on 127.0.0.1 for tests and the start command. It answers each call the app
// makes, from stored state, in the JSON the app's readers expect. start() points the app at it
// through the api.scheme / api.authority system properties that ApiUrls reads.
package com.garrovik.server;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

public class ApiServer {

    private static volatile ApiServer current;

    private final Gson gson = new Gson();
    private HttpServer http;
    private ExecutorService executor;
    private final long now0 = now();
    private int nextId = 1000;

    private final Map<Integer, Ath> athletes = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Fb> facebook = new LinkedHashMap<>();
    /** "follower:followee" to "accepted" or "pending". */
    private final Map<String, String> follows = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> clubs = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> clubMembers = new HashMap<>();
    private final Map<Integer, Act> activities = new LinkedHashMap<>();
    private final Map<Integer, Seg> segments = new LinkedHashMap<>();
    private final List<Eff> efforts = new ArrayList<>();
    /** Best-effort times per "athlete:distance", for personal-record ranks. */
    private final Map<String, List<Double>> bestTimes = new HashMap<>();
    private final Map<Integer, JsonObject> challenges = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> challengeMembers = new HashMap<>();
    private final Map<Integer, JsonObject> videos = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> uploads = new LinkedHashMap<>();
    private final Map<String, Live> live = new LinkedHashMap<>();
    private final List<Note> notes = new ArrayList<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final Map<Integer, String> avatarTypes = new HashMap<>();
    private final Map<String, List<JsonObject>> records = new HashMap<>();
    private final List<String> received = new ArrayList<>();

    static final class Ath { int id; String password; JsonObject d = new JsonObject(); }
    static final class Fb { String id, token, first, last; Integer athleteId; final Set<String> friends = new LinkedHashSet<>(); }
    static final class Act {
        int id, athleteId; long start; JsonObject d; Track track;
        final Set<Integer> kudos = new LinkedHashSet<>();
        final List<JsonObject> comments = new ArrayList<>();
        final JsonArray photos = new JsonArray();
    }
    static final class Seg { int id; JsonObject d; double[][] route; double length; }
    static final class Eff { long id, start; int seg, ath, act; double elapsed, moving, dist, hr; }
    static final class Live { String id; int athleteId, type; long created; final List<double[]> pts = new ArrayList<>(); JsonObject status = new JsonObject(); final Set<String> reported = new LinkedHashSet<>(); }
    static final class Note { int id, to, from, activity; String category; long created; Long read; }

    /** An error answer: status plus the app's {"message", "errors":[{resource, field, code}]} body. */
    static final class Fail extends RuntimeException {
        final int status; final String resource, field, code;
        Fail(int status, String message, String resource, String field, String code) {
            super(message);
            this.status = status; this.resource = resource; this.field = field; this.code = code;
        }
    }

    /** One request: method, path segments after /api/v3, query, body, and the athlete its token names. */
    final class Req {
        String method; String[] p; Map<String, String> q = new LinkedHashMap<>(); byte[] body; String type; Integer me;

        boolean is(String route) {
            String[] r = route.split(" ");
            if (!r[0].equals(method) || r.length - 1 != p.length) return false;
            for (int i = 0; i < p.length; i++) if (!r[i + 1].equals("*") && !r[i + 1].equals(p[i])) return false;
            return true;
        }
        int id(int i) {
            try { return Integer.parseInt(p[i]); } catch (NumberFormatException e) { throw notFound("Resource", "id"); }
        }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        JsonObject json() {
            try { return JsonParser.parseString(text()).getAsJsonObject(); }
            catch (RuntimeException e) { throw new Fail(400, "Bad Request", "Request", "body", "invalid"); }
        }
        int qi(String k, int dflt) {
            try { return q.containsKey(k) ? Integer.parseInt(q.get(k)) : dflt; } catch (NumberFormatException e) { return dflt; }
        }
        int self() {
            if (me == null) throw new Fail(401, "Authorization Error", "Athlete", "access_token", "missing");
            return me;
        }
    }

    public ApiServer() {
        seed(JsonParser.parseString(SeedData.JSON).getAsJsonObject());
    }

    // ---------------------------------------------------------------- lifecycle

    /** Starts on 127.0.0.1 at a free port, points the app at it (system properties) and returns the port. */
    public synchronized int start() throws IOException {
        return start(0);
    }

    /** The same on a given port (0: a free one); tests keep one port since the app builds some URLs once. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
        System.setProperty("api.scheme", "http");
        System.setProperty("api.authority", "127.0.0.1:" + port());
        current = this;
        return port();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
        if (current == this) current = null;
    }

    public synchronized int port() { return http.getAddress().getPort(); }

    /** The server last started. */
    public static ApiServer current() { return current; }

    // ---------------------------------------------------------------- for tests: seed and read state

    /** Creates an athlete who can log in with this email and password; returns the id. */
    public synchronized int createAthlete(String email, String password, String firstname, String lastname) {
        Ath a = newAthlete(nextId++, email, password);
        a.d.addProperty("firstname", firstname);
        a.d.addProperty("lastname", lastname);
        return a.id;
    }

    /** Issues an access token for the athlete, as a login would. */
    public synchronized String tokenFor(int athleteId) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, athleteId);
        return t;
    }

    /** Registers a Facebook account and its access token (Facebook itself can't be reached). */
    public synchronized void registerFacebookToken(String fbToken, String fbUserId, String firstname, String lastname) {
        Fb f = facebook.computeIfAbsent(fbUserId, k -> new Fb());
        f.id = fbUserId; f.token = fbToken; f.first = firstname; f.last = lastname;
    }

    /** Makes two registered Facebook accounts friends. */
    public synchronized void addFacebookFriends(String fbUserIdA, String fbUserIdB) {
        facebook.get(fbUserIdA).friends.add(fbUserIdB);
        facebook.get(fbUserIdB).friends.add(fbUserIdA);
    }

    /** The id of the athlete linked to this Facebook account, or null. */
    public synchronized Integer facebookAthlete(String fbUserId) {
        Fb f = facebook.get(fbUserId);
        return f == null ? null : f.athleteId;
    }

    /** Sets a stored athlete field (JSON name), e.g. "premium", "approve_followers", "weight". */
    public synchronized void setAthleteField(int athleteId, String name, Object value) {
        put(athletes.get(athleteId).d, name, value);
    }

    /** An accepted follow. */
    public synchronized void follow(int followerId, int followeeId) {
        follows.put(followerId + ":" + followeeId, "accepted");
    }

    /** "accepted", "pending" or null. */
    public synchronized String followStatus(int followerId, int followeeId) {
        return follows.get(followerId + ":" + followeeId);
    }

    public synchronized void joinClub(int athleteId, int clubId) {
        clubMembers.get(clubId).add(athleteId);
    }

    /** Stores an activity laid along [lat, lng, elevation] points, as an upload would; returns its id. */
    public synchronized int addActivity(int athleteId, String type, String name, long startEpochSeconds, double[][] route, double seconds) {
        return newActivity(nextId++, athleteId, type, name, startEpochSeconds, false, null, Track.along(route, startEpochSeconds, seconds), 0, 0).id;
    }

    /** As addActivity, with a heart-rate strap's samples (beats per minute) spread evenly over the time. */
    public synchronized int addActivity(int athleteId, String type, String name, long startEpochSeconds, double[][] route, double seconds, double[] bpm) {
        Track tr = Track.along(route, startEpochSeconds, seconds);
        tr.hrV = bpm;
        tr.hrT = new double[bpm.length];
        for (int k = 0; k < bpm.length; k++) tr.hrT[k] = startEpochSeconds + k * seconds / Math.max(1, bpm.length - 1);
        return newActivity(nextId++, athleteId, type, name, startEpochSeconds, false, null, tr, 0, 0).id;
    }

    /** The athlete as the athlete sees itself (GET /athlete). */
    public synchronized JsonObject athlete(int id) { return athleteJson(athletes.get(id), id, true); }

    /** The activity as its owner sees it, or null. */
    public synchronized JsonObject activity(int id) {
        Act a = activities.get(id);
        return a == null ? null : activityJson(a, a.athleteId);
    }

    /** Ids of the athlete's activities, newest first. */
    public synchronized List<Integer> activityIds(int athleteId) {
        return activities.values().stream().filter(a -> a.athleteId == athleteId)
            .sorted(Comparator.comparingLong((Act a) -> a.start).reversed()).map(a -> a.id).collect(Collectors.toList());
    }

    public synchronized List<Integer> kudos(int activityId) { return new ArrayList<>(activities.get(activityId).kudos); }

    public synchronized List<JsonObject> comments(int activityId) { return new ArrayList<>(activities.get(activityId).comments); }

    /** The athlete's notifications, newest first. */
    public synchronized JsonArray notifications(int athleteId) { return notificationsOf(athleteId); }

    public synchronized Set<Integer> challengeMembers(int challengeId) { return new LinkedHashSet<>(challengeMembers.get(challengeId)); }

    /** The live activity with its received points ("points") and last status ("status"). */
    public synchronized JsonObject liveActivity(String liveId) {
        Live l = live.get(liveId);
        return l == null ? null : o("id", l.id, "athlete_id", l.athleteId, "activity_type", l.type, "points", gson.toJsonTree(l.pts), "status", l.status);
    }

    /** The profile picture received for the athlete, or null. */
    public synchronized byte[] avatar(int athleteId) { return avatars.get(athleteId); }

    /**
     * What the server received of one kind: "devices", "purchases", "shares", "password_resets",
     * "video_views", "uploads", "facebook_shares".
     */
    public synchronized List<JsonObject> records(String kind) { return new ArrayList<>(records.getOrDefault(kind, List.of())); }

    /** Every request received, as "METHOD /path?query body" (query decoded, client secret left out). */
    public synchronized List<String> received() { return new ArrayList<>(received); }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/avatars/")) {
            serveAvatar(ex);
            return;
        }
        int status;
        JsonElement out;
        try {
            Req q = new Req();
            q.method = ex.getRequestMethod();
            q.body = ex.getRequestBody().readAllBytes();
            q.type = ex.getRequestHeaders().getFirst("Content-Type");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int e = kv.indexOf('=');
                    q.q.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
                }
            }
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                received.add(q.method + " " + path + "?" + q.q.entrySet().stream().filter(e -> !e.getKey().equals("client_secret"))
                    .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")) + " " + loggedBody(q));
                if (!path.startsWith("/api/v3/")) throw notFound("Path", "path");
                q.p = path.substring("/api/v3/".length()).split("/");
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                boolean signIn = q.is("POST oauth internal *") || q.is("POST reset_password");
                if (auth != null && !signIn) {
                    q.me = tokens.get(auth.replaceFirst("^access_token\\s+", "").trim());
                    if (q.me == null) throw new Fail(401, "Authorization Error", "Athlete", "access_token", "invalid");
                }
                out = route(q);
                status = q.method.equals("POST") && out.isJsonObject() && out.getAsJsonObject().has("id") ? 201 : 200;
            }
        } catch (Fail f) {
            status = f.status;
            out = o("message", f.getMessage(), "errors", arr(o("resource", f.resource, "field", f.field, "code", f.code)));
        } catch (RuntimeException e) {
            status = 500;
            out = o("message", "Server Error", "errors", arr(o("resource", "Server", "field", "", "code", String.valueOf(e))));
        }
        send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** GET /avatars/{athlete id}: the profile picture last received, with its content type. */
    private void serveAvatar(HttpExchange ex) throws IOException {
        byte[] bytes;
        String type;
        synchronized (this) {
            int id = Integer.parseInt(ex.getRequestURI().getPath().substring("/avatars/".length()));
            bytes = avatars.get(id);
            type = avatarTypes.get(id);
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        send(ex, 200, type, bytes);
    }

    /** The body as received, without any client secret (which is neither checked nor kept). */
    private String loggedBody(Req q) {
        if (q.type != null && q.type.startsWith("multipart/")) return "<multipart>";
        try {
            JsonObject j = JsonParser.parseString(q.text()).getAsJsonObject();
            j.remove("client_secret");
            return j.toString();
        } catch (RuntimeException notAnObject) {
            return q.text();
        }
    }

    private JsonElement route(Req q) {
        String[] p = q.p;
        // Without a token only the sign-in calls and the reads the app signs with client credentials are open.
        if (q.me == null && !(q.is("POST oauth internal *") || q.is("POST reset_password")
                || q.method.equals("GET") && (p[0].equals("segments") || p[0].equals("activities") || q.is("GET challenges relevant")))) {
            throw new Fail(401, "Authorization Error", "Athlete", "access_token", "missing");
        }
        // auth
        if (q.is("POST oauth internal sign-up")) return signUp(q.json());
        if (q.is("POST oauth internal token")) return logIn(q.json());
        if (q.is("POST oauth internal facebook")) return facebookLogIn(q.json());
        if (q.is("POST reset_password")) return resetPassword(q.json());
        // the signed-in athlete
        if (q.is("GET athlete")) return athleteJson(athletes.get(q.self()), q.me, true);
        if (q.is("POST athlete") || q.is("PUT athlete")) return updateAthlete(q);
        if (q.is("GET athlete facebook-contacts")) return facebookContacts(q.self());
        if (q.is("GET athlete facebook-search")) return facebookSearch(q);
        if (q.is("POST athlete facebook")) return linkFacebook(q.self(), q.json());
        if (q.is("GET athlete notifications")) return notificationsOf(q.self());
        if (q.is("PUT athlete notifications *")) return markRead(q.self(), p[2]);
        if (q.is("POST athlete devices")) return registerDevice(q.self(), q.json());
        // athletes
        if (q.is("GET athletes")) return searchAthletes(q);
        if (q.is("GET athletes *")) return athleteJson(ath(q.id(1)), q.me, true);
        if (q.is("GET athletes * followers")) return followList(ath(q.id(1)).id, q.me, true);
        if (q.is("GET athletes * friends")) return followList(ath(q.id(1)).id, q.me, false);
        if (q.is("POST athletes * follow")) return follow(q.self(), ath(q.id(1)));
        if (q.is("POST athletes * unfollow")) return unfollow(q.self(), ath(q.id(1)));
        if (q.is("PUT athletes * accept")) return answerRequest(q.self(), ath(q.id(1)), true);
        if (q.is("DELETE athletes * reject")) return answerRequest(q.self(), ath(q.id(1)), false);
        if (q.is("GET athletes * activities")) {
            int id = ath(q.id(1)).id;
            return feed(q, a -> a.athleteId == id);
        }
        // activities
        if (q.is("GET activities following")) {
            int me = q.self();
            return feed(q, a -> a.athleteId == me || "accepted".equals(follows.get(me + ":" + a.athleteId)));
        }
        if (q.is("GET clubs * activities")) {
            Set<Integer> members = clubMembers.get(q.id(1));
            if (members == null) throw notFound("Club", "id");
            return feed(q, a -> members.contains(a.athleteId));
        }
        if (q.is("POST activities")) return manualActivity(q.self(), q.json());
        if (q.is("GET activities *")) return activityJson(visible(q.id(1), q.me), q.me);
        if (q.is("PUT activities *")) return updateActivity(own(q.id(1), q.self()), q.json());
        if (q.is("DELETE activities *")) return deleteActivity(own(q.id(1), q.self()));
        if (q.is("GET activities * comments")) return jarr(visible(q.id(1), q.me).comments);
        if (q.is("POST activities * comments") || q.is("PUT activities * comments")) return comment(visible(q.id(1), q.self()), q.me, q.json());
        if (q.is("DELETE activities * comments *")) return deleteComment(visible(q.id(1), q.self()), q.me, q.id(3));
        if (q.is("GET activities * kudos")) return athleteList(visible(q.id(1), q.me).kudos, q.me);
        if (q.is("POST activities * kudos")) return kudos(visible(q.id(1), q.self()), q.me, true);
        if (q.is("DELETE activities * kudos")) return kudos(visible(q.id(1), q.self()), q.me, false);
        if (q.is("POST activities * share")) return record("facebook_shares", o("activity_id", visible(q.id(1), q.self()).id, "athlete_id", q.me, "facebook_token", q.q.get("facebook_token")));
        if (q.is("GET activities * streams *")) return streams(visible(q.id(1), q.me), p[3].split(","));
        if (q.is("GET activities * zones")) return zones(visible(q.id(1), q.me), q.me);
        if (q.is("GET activities * related")) return related(visible(q.id(1), q.me), q.me);
        if (q.is("GET activities * photos")) return visible(q.id(1), q.me).photos;
        // uploads
        if (q.is("POST uploads")) return upload(q.self(), q.body);
        if (q.is("GET uploads *")) {
            JsonObject u = uploads.get(q.id(1));
            if (u == null || u.get("athlete_id").getAsInt() != q.self()) throw notFound("Upload", "id");
            return u;
        }
        // segments
        if (q.is("GET segments explore")) return explore(q);
        if (q.is("GET segments *")) return segmentJson(segment(q.id(1)));
        if (q.is("GET segments * leaderboard")) return leaderboard(segment(q.id(1)), q, q.me);
        if (q.is("GET segments * athlete_efforts")) return athleteEfforts(segment(q.id(1)), q);
        if (q.is("GET live segments * leaderboard")) return leaderboard(segment(q.id(2)), q, q.me);
        // challenges
        if (q.is("GET challenges relevant")) return relevantChallenges(q.me);
        if (q.is("GET challenges *")) return challengeJson(challenge(q.id(1)), q.me);
        if (q.is("POST challenges * athletes")) { challengeMembers.get(challenge(q.id(1)).get("id").getAsInt()).add(q.self()); return challengeJson(challenge(q.id(1)), q.me); }
        if (q.is("DELETE challenges * athletes")) { challengeMembers.get(challenge(q.id(1)).get("id").getAsInt()).remove(q.self()); return challengeJson(challenge(q.id(1)), q.me); }
        if (q.is("GET challenges * friends")) {
            int id = challenge(q.id(1)).get("id").getAsInt(), me = q.self();
            return athleteList(challengeMembers.get(id).stream().filter(a -> "accepted".equals(follows.get(me + ":" + a))).collect(Collectors.toList()), me);
        }
        if (q.is("GET challenges * leaderboard")) return challengeLeaderboard(challenge(q.id(1)), q);
        // live
        if (q.is("POST live activities")) return createLive(q.self(), q.json());
        if (q.is("PUT live activities *")) return livePoints(live(p[2], q.self()), q.json());
        if (q.is("PUT live activities * status")) { Live l = live(p[2], q.self()); l.status = q.json(); return l.status; }
        if (q.is("GET live athletes friends")) return liveFriends(q.self());
        // videos
        if (q.is("GET videos")) return jarr(videos.values().stream().map(this::videoJson).collect(Collectors.toList()));
        if (q.is("GET videos *")) return videoJson(video(q.id(1)));
        if (q.is("POST videos * views")) return videoView(video(q.id(1)), q.self(), q.json());
        if (q.is("PUT videos * views *")) return videoViewTime(video(q.id(1)), q.id(3), q.self(), q.json());
        // purchases: no purchase token can be verified here
        if (q.is("POST purchase-play")) {
            record("purchases", q.json()).addProperty("athlete_id", q.self());
            throw new Fail(422, "Purchase could not be verified", "Purchase", "token", "invalid");
        }
        throw notFound("Path", "path");
    }

    // ---------------------------------------------------------------- auth

    private JsonElement signUp(JsonObject in) {
        String email = str(in, "email"), password = str(in, "password");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(422, "Validation Failed", "Athlete", "email", "invalid");
        if (password == null || password.length() < 5) throw new Fail(422, "Validation Failed", "Athlete", "password", "too short");
        checkEmailFree(email, -1);
        Ath a = newAthlete(nextId++, email, password);
        for (String k : new String[] {"firstname", "lastname", "measurement_preference"}) put(a.d, k, str(in, k));
        String sex = str(in, "sex") != null ? str(in, "sex") : str(in, "gender");
        if (sex != null && !sex.isEmpty()) a.d.addProperty("sex", sex.substring(0, 1).toUpperCase());
        if (in.has("email_opt_out")) a.d.addProperty("receive_newsletter", !in.get("email_opt_out").getAsBoolean());
        return o("access_token", tokenFor(a.id), "sign_up", true);
    }

    private JsonElement logIn(JsonObject in) {
        String email = str(in, "email");
        for (Ath a : athletes.values()) {
            if (email != null && email.equalsIgnoreCase(str(a.d, "email")) && a.password != null && a.password.equals(str(in, "password"))) {
                return o("access_token", tokenFor(a.id), "sign_up", false);
            }
        }
        throw new Fail(401, "Authorization Error", "Athlete", "password", "invalid");
    }

    /** Logs in the athlete tied to the Facebook token, creating one for a Facebook account not yet tied. */
    private JsonElement facebookLogIn(JsonObject in) {
        Fb f = facebookByToken(str(in, "token"));
        boolean signUp = f.athleteId == null;
        if (signUp) {
            Ath a = newAthlete(nextId++, str(in, "email"), null);
            put(a.d, "firstname", f.first);
            put(a.d, "lastname", f.last);
            put(a.d, "measurement_preference", str(in, "measurement_preference"));
            f.athleteId = a.id;
        }
        return o("access_token", tokenFor(f.athleteId), "sign_up", signUp);
    }

    private JsonElement resetPassword(JsonObject in) {
        String email = str(in, "email");
        if (athletes.values().stream().noneMatch(a -> email != null && email.equalsIgnoreCase(str(a.d, "email")))) {
            throw notFound("Athlete", "email");
        }
        return record("password_resets", o("email", email));
    }

    private Fb facebookByToken(String token) {
        for (Fb f : facebook.values()) if (f.token != null && f.token.equals(token)) return f;
        throw new Fail(401, "Authorization Error", "Athlete", "facebook_token", "invalid");
    }

    // ---------------------------------------------------------------- athletes

    private Ath newAthlete(int id, String email, String password) {
        Ath a = new Ath();
        a.id = id;
        a.password = password;
        put(a.d, "email", email);
        for (String k : new String[] {"receive_comment_emails", "receive_kudos_emails", "receive_follower_feed_emails", "email_send_follower_notices", "email_kom_lost"}) {
            a.d.addProperty(k, true);
        }
        a.d.addProperty("global_privacy", 0);
        // 0 until the athlete sets one, as the profile form sends it
        a.d.addProperty("max_heartrate", 0);
        a.d.add("bikes", new JsonArray());
        a.d.add("shoes", new JsonArray());
        athletes.put(id, a);
        return a;
    }

    private Ath ath(int id) {
        Ath a = athletes.get(id);
        if (a == null) throw notFound("Athlete", "id");
        return a;
    }

    private void checkEmailFree(String email, int self) {
        for (Ath a : athletes.values()) {
            if (a.id != self && email.equalsIgnoreCase(str(a.d, "email"))) {
                throw new Fail(422, "Validation Failed", "Athlete", "email", "There is already an account associated with that email");
            }
        }
    }

    /** The athlete as the viewer sees it; "detailed" adds counts, clubs and totals. */
    private JsonObject athleteJson(Ath a, Integer viewer, boolean detailed) {
        JsonObject j = a.d.deepCopy();
        j.addProperty("id", a.id);
        j.addProperty("resource_state", detailed ? 3 : 2);
        // the app reads premium from the subscription's expiry (seconds)
        if (bool(a.d, "premium")) j.addProperty("premium_expiration_date", now() + 365 * 86400L);
        if (viewer == null || viewer != a.id) {
            // others see no email address or notification settings
            a.d.keySet().stream().filter(k -> k.startsWith("email") || k.startsWith("receive_") || k.equals("global_privacy")).forEach(j::remove);
        }
        if (viewer != null && viewer != a.id) {
            put(j, "friend", follows.get(viewer + ":" + a.id));
            put(j, "follower", follows.get(a.id + ":" + viewer));
        }
        if (!detailed) return j;
        j.addProperty("friend_count", follows.entrySet().stream().filter(e -> e.getKey().startsWith(a.id + ":") && e.getValue().equals("accepted")).count());
        j.addProperty("follower_count", follows.entrySet().stream().filter(e -> e.getKey().endsWith(":" + a.id) && e.getValue().equals("accepted")).count());
        j.addProperty("follower_request_count", follows.entrySet().stream().filter(e -> e.getKey().endsWith(":" + a.id) && e.getValue().equals("pending")).count());
        JsonArray cl = new JsonArray();
        clubs.forEach((id, c) -> { if (clubMembers.get(id).contains(a.id)) cl.add(o("id", id, "name", c.get("name"), "resource_state", 1)); });
        j.add("clubs", cl);
        long yearStart = Instant.ofEpochSecond(now()).atZone(ZoneOffset.UTC).with(TemporalAdjusters.firstDayOfYear()).truncatedTo(ChronoUnit.DAYS).toEpochSecond();
        for (String type : new String[] {"Ride", "Run"}) {
            String t = type.toLowerCase();
            j.add("all_" + t + "_totals", totals(a.id, type, Long.MIN_VALUE));
            j.add("recent_" + t + "_totals", totals(a.id, type, now() - 28 * 86400L));
            j.add("ytd_" + t + "_totals", totals(a.id, type, yearStart));
        }
        List<Act> rides = activities.values().stream().filter(x -> x.athleteId == a.id && x.d.get("type").getAsString().equals("Ride")).collect(Collectors.toList());
        j.addProperty("biggest_ride_distance", rides.stream().mapToDouble(x -> x.d.get("distance").getAsDouble()).max().orElse(0));
        j.addProperty("biggest_climb_elevation_gain", rides.stream().mapToDouble(x -> x.d.get("total_elevation_gain").getAsDouble()).max().orElse(0));
        return j;
    }

    private JsonObject totals(int athleteId, String type, long from) {
        double dist = 0, moving = 0, elapsed = 0, climb = 0; int count = 0, achievements = 0;
        for (Act a : activities.values()) {
            if (a.athleteId != athleteId || a.start < from || !a.d.get("type").getAsString().equals(type)) continue;
            count++;
            dist += a.d.get("distance").getAsDouble();
            moving += a.d.get("moving_time").getAsDouble();
            elapsed += a.d.get("elapsed_time").getAsDouble();
            climb += a.d.get("total_elevation_gain").getAsDouble();
            achievements += a.d.get("achievement_count").getAsInt();
        }
        return o("count", count, "distance", dist, "moving_time", (long) moving, "elapsed_time", (long) elapsed, "elevation_gain", climb, "achievement_count", achievements);
    }

    private JsonArray athleteList(Iterable<Integer> ids, Integer viewer) {
        JsonArray out = new JsonArray();
        for (int id : ids) if (athletes.containsKey(id)) out.add(athleteJson(athletes.get(id), viewer, false));
        return out;
    }

    private static final Set<String> FIXED = Set.of("id", "resource_state", "premium", "premium_expiration_date", "offer_in_app_payment",
        "super_user", "plan", "friend", "follower", "friend_count", "follower_count", "follower_request_count", "clubs", "bikes", "shoes",
        "profile", "profile_medium", "biggest_ride_distance", "biggest_climb_elevation_gain");

    /** POST/PUT /athlete: a JSON body (profile or settings) or a multipart form with camelCase fields and an "image". */
    private JsonElement updateAthlete(Req q) {
        Ath a = athletes.get(q.self());
        JsonObject in = new JsonObject();
        if (q.type != null && q.type.startsWith("multipart/")) {
            Map<String, String> types = new HashMap<>();
            for (Map.Entry<String, byte[]> part : multipart(q.body, q.type, types).entrySet()) {
                if (part.getKey().equals("image")) {
                    avatars.put(a.id, part.getValue());
                    avatarTypes.put(a.id, types.getOrDefault("image", "application/octet-stream"));
                    // a new URL for each picture, served by this server (see serveAvatar)
                    String url = "http://127.0.0.1:" + port() + "/avatars/" + a.id + "?v=" + nextId++;
                    a.d.addProperty("profile", url);
                    a.d.addProperty("profile_medium", url);
                } else in.addProperty(part.getKey().replaceAll("([A-Z])", "_$1").toLowerCase(), new String(part.getValue(), StandardCharsets.UTF_8));
            }
        } else {
            in = q.json();
        }
        if (str(in, "email") != null) checkEmailFree(str(in, "email"), a.id);
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!FIXED.contains(e.getKey()) && !e.getKey().endsWith("_totals") && !e.getValue().isJsonNull()) a.d.add(e.getKey(), e.getValue());
        }
        return athleteJson(a, a.id, true);
    }

    private JsonElement searchAthletes(Req q) {
        String query = q.q.getOrDefault("query", "").toLowerCase();
        List<Integer> hits = athletes.values().stream()
            .filter(a -> (str(a.d, "firstname") + " " + str(a.d, "lastname")).toLowerCase().contains(query))
            .map(a -> a.id).collect(Collectors.toList());
        return athleteList(page(hits, q), q.me);
    }

    private static <T> List<T> page(List<T> all, Req q) {
        int per = Math.max(1, q.qi("per_page", 30)), page = Math.max(1, q.qi("page", 1));
        return all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
    }

    /** Followers (or followed athletes) of an athlete; pending requests only on one's own lists. */
    private JsonArray followList(int id, Integer viewer, boolean followers) {
        List<Integer> ids = new ArrayList<>();
        follows.forEach((k, v) -> {
            String[] ab = k.split(":");
            int other = Integer.parseInt(followers ? ab[0] : ab[1]);
            if (Integer.parseInt(followers ? ab[1] : ab[0]) == id && (v.equals("accepted") || viewer != null && viewer == id)) ids.add(other);
        });
        return athleteList(ids, viewer);
    }

    private JsonElement follow(int me, Ath target) {
        String key = me + ":" + target.id;
        if (!"accepted".equals(follows.get(key))) {
            boolean approve = bool(target.d, "approve_followers");
            follows.put(key, approve ? "pending" : "accepted");
            notify(target.id, me, approve ? "follower_request" : "follower", 0);
        }
        return athleteJson(target, me, false);
    }

    private JsonElement unfollow(int me, Ath target) {
        follows.remove(me + ":" + target.id);
        return athleteJson(target, me, false);
    }

    /** Accepts or rejects the follow request the other athlete sent to me. */
    private JsonElement answerRequest(int me, Ath other, boolean accept) {
        String key = other.id + ":" + me;
        if (!"pending".equals(follows.get(key))) throw notFound("FollowRequest", "athlete_id");
        if (accept) {
            follows.put(key, "accepted");
            notify(other.id, me, "friend_request_accepted", 0);
        } else {
            follows.remove(key);
        }
        return athleteJson(other, me, false);
    }

    // ---------------------------------------------------------------- Facebook

    private Fb facebookOf(int athleteId) {
        for (Fb f : facebook.values()) if (Integer.valueOf(athleteId).equals(f.athleteId)) return f;
        throw new Fail(422, "Validation Failed", "Athlete", "facebook", "not linked");
    }

    private JsonElement linkFacebook(int me, JsonObject in) {
        Fb f = facebookByToken(str(in, "token"));
        if (f.athleteId != null && f.athleteId != me) throw new Fail(422, "Validation Failed", "Athlete", "facebook", "already linked");
        f.athleteId = me;
        return athleteJson(athletes.get(me), me, true);
    }

    private JsonElement facebookContacts(int me) {
        List<Integer> ids = new ArrayList<>();
        for (String friend : facebookOf(me).friends) if (facebook.get(friend).athleteId != null) ids.add(facebook.get(friend).athleteId);
        return athleteList(ids, me);
    }

    private JsonElement facebookSearch(Req q) {
        String query = q.q.getOrDefault("query", "").toLowerCase();
        List<Fb> hits = facebookOf(q.self()).friends.stream().map(facebook::get)
            .filter(f -> (f.first + " " + f.last).toLowerCase().contains(query)).collect(Collectors.toList());
        JsonArray people = new JsonArray();
        for (Fb f : page(hits.stream().filter(f -> f.athleteId == null).collect(Collectors.toList()), q)) {
            people.add(o("id", f.id, "firstname", f.first, "lastname", f.last));
        }
        List<Integer> ids = hits.stream().filter(f -> f.athleteId != null).map(f -> f.athleteId).collect(Collectors.toList());
        return o("facebook_friends", people, facebookAthletesKey(), athleteList(page(ids, q), q.me));
    }

    /** The JSON name the app's FacebookSearch reads its athlete list from (taken from that class). */
    private static String facebookAthletesKey() {
        try {
            for (Field f : Class.forName("com.garrovik.data.FacebookSearch").getDeclaredFields()) {
                if (!f.getType().isArray() || f.getType().getComponentType() == Class.forName("com.garrovik.data.FacebookFriend")) continue;
                for (var ann : f.getAnnotations()) {
                    for (Method m : ann.annotationType().getDeclaredMethods()) if (m.getReturnType() == String.class) return (String) m.invoke(ann);
                }
                return FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES.translateName(f);
            }
        } catch (ReflectiveOperationException ignored) {
            // the app's class is not on the class path
        }
        return "athletes";
    }

    // ---------------------------------------------------------------- notifications and devices

    private void notify(int to, int from, String category, int activity) {
        if (to == from) return;
        Note n = new Note();
        n.id = nextId++; n.to = to; n.from = from; n.category = category; n.activity = activity; n.created = now();
        notes.add(n);
    }

    private JsonArray notificationsOf(int me) {
        JsonArray out = new JsonArray();
        for (int k = notes.size() - 1; k >= 0; k--) {
            Note n = notes.get(k);
            if (n.to != me) continue;
            Act act = activities.get(n.activity);
            out.add(o("id", n.id, "category", n.category, "athlete", athleteJson(athletes.get(n.to), me, false),
                "sender_athlete", athleteJson(athletes.get(n.from), me, false), "activity", act == null ? null : activityJson(act, me),
                "created_at", iso(n.created), "updated_at", iso(n.read != null ? n.read : n.created),
                "read_date", n.read == null ? null : iso(n.read), "sender_count", 1, "time", n.created));
        }
        return out;
    }

    private JsonElement markRead(int me, String ids) {
        JsonArray marked = new JsonArray();
        for (String s : ids.split(",")) {
            for (Note n : notes) {
                if (n.to == me && String.valueOf(n.id).equals(s.trim())) {
                    if (n.read == null) n.read = now();
                    marked.add(n.id);
                }
            }
        }
        return o("marked", marked);
    }

    private JsonElement registerDevice(int me, JsonObject in) {
        List<JsonObject> devices = records.computeIfAbsent("devices", k -> new ArrayList<>());
        devices.removeIf(d -> d.get("token").equals(in.get("token")));
        return record("devices", o("athlete_id", me, "token", str(in, "token"), "permissions", str(in, "permissions")));
    }

    private JsonObject record(String kind, JsonObject r) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(r);
        return r;
    }

    // ---------------------------------------------------------------- activities

    /** Stores an activity; with a track its distance and times come from the points. */
    private Act newActivity(int id, int athleteId, String type, String name, long start, boolean priv, String gear, Track tr, double distance, double elapsed) {
        Act a = new Act();
        a.id = id;
        a.athleteId = athleteId;
        a.start = start;
        a.track = tr;
        JsonObject d = a.d = new JsonObject();
        d.addProperty("id", a.id);
        // the app keys its cached activities on the guid
        d.addProperty("guid", java.util.UUID.randomUUID().toString());
        d.addProperty("name", name == null || name.isEmpty() ? type : name);
        d.addProperty("type", type);
        d.addProperty("athlete_id", athleteId);
        d.addProperty("private", priv);
        d.addProperty("manual", tr == null);
        d.addProperty("trainer", false);
        d.addProperty("commute", false);
        put(d, "gear_id", gear);
        put(d, "location_city", str(athletes.get(athleteId).d, "city"));
        put(d, "location_state", str(athletes.get(athleteId).d, "state"));
        JsonArray segEfforts = new JsonArray(), best = new JsonArray();
        if (tr == null || tr.size() == 0) {
            d.addProperty("distance", distance);
            d.addProperty("elapsed_time", (long) elapsed);
            d.addProperty("moving_time", (long) elapsed);
            d.addProperty("total_elevation_gain", 0.0);
            d.addProperty("average_speed", elapsed > 0 ? distance / elapsed : 0);
            d.addProperty("max_speed", elapsed > 0 ? distance / elapsed : 0);
            a.track = null;
        } else {
            int last = tr.size() - 1;
            double moving = tr.moving(0, last);
            d.addProperty("distance", tr.distance());
            d.addProperty("elapsed_time", (long) tr.elapsed());
            d.addProperty("moving_time", (long) moving);
            d.addProperty("total_elevation_gain", tr.climb(0, last));
            d.addProperty("average_speed", moving > 0 ? tr.distance() / moving : 0);
            d.addProperty("max_speed", tr.maxSpeed());
            d.addProperty("start_latitude", tr.lat[0]);
            d.addProperty("start_longitude", tr.lng[0]);
            d.addProperty("end_latitude", tr.lat[last]);
            d.addProperty("end_longitude", tr.lng[last]);
            d.add("map", o("polyline", Track.encode(tr.lat, tr.lng, 1), "summary_polyline", Track.encode(tr.lat, tr.lng, Math.max(1, tr.size() / 50)), "resource_state", 3));
            d.add("splits_metric", tr.splits(1000));
            d.add("splits_standard", tr.splits(1609.344));
            if (tr.hrT.length > 0) {
                d.addProperty("average_heartrate", tr.averageHeartRate(0, last));
                d.addProperty("max_heartrate", (int) Arrays.stream(tr.hrV).max().orElse(0));
            }
            boolean run = isRun(type);
            if (!run) {
                double[] w = watts(tr, num(athletes.get(athleteId).d, "weight"));
                double joules = 0;
                for (int k = 1; k <= last; k++) joules += w[k] * (tr.t[k] - tr.t[k - 1]);
                d.addProperty("kilojoules", joules / 1000);
                d.addProperty("average_watts", moving > 0 ? joules / moving : 0);
            }
            for (Seg s : segments.values()) {
                if (isRun(str(s.d, "activity_type")) != run) continue;
                for (int[] m : tr.matches(s.route, s.length)) segEfforts.add(newEffort(a, s, tr, m[0], m[1]));
            }
            if (run) {
                for (int dist : new int[] {400, 805, 1000, 1609, 3219, 5000, 10000, 16090, 21097, 42195}) {
                    double[] f = tr.fastest(dist);
                    if (f == null) continue;
                    List<Double> times = bestTimes.computeIfAbsent(athleteId + ":" + dist, k -> new ArrayList<>());
                    times.add(f[0]);
                    times.sort(null);
                    int pr = times.indexOf(f[0]) + 1;
                    best.add(o("id", nextId++, "name", dist + " m", "activity", o("id", a.id), "athlete", o("id", athleteId), "distance", dist,
                        "elapsed_time", f[0], "moving_time", f[0], "start_date", iso((long) tr.t[(int) f[1]]), "pr_rank", pr <= 3 ? pr : 0, "kom_rank", 0, "resource_state", 2));
                }
            }
        }
        d.add("segment_efforts", segEfforts);
        d.add("best_efforts", best);
        int achievements = 0;
        for (JsonElement e : segEfforts) achievements += e.getAsJsonObject().get("pr_rank").getAsInt() > 0 || e.getAsJsonObject().get("kom_rank").getAsInt() > 0 ? 1 : 0;
        for (JsonElement e : best) achievements += e.getAsJsonObject().get("pr_rank").getAsInt() > 0 ? 1 : 0;
        d.addProperty("achievement_count", achievements);
        d.addProperty("resource_state", 3);
        activities.put(a.id, a);
        return a;
    }

    private static boolean isRun(String type) {
        return type != null && (type.equalsIgnoreCase("Run") || type.equalsIgnoreCase("Walk") || type.equalsIgnoreCase("Hike"));
    }

    /** Stores the effort and returns it as the activity lists it, with its personal and overall ranks. */
    private JsonObject newEffort(Act a, Seg s, Track tr, int i, int j) {
        Eff e = new Eff();
        e.id = nextId++; e.seg = s.id; e.ath = a.athleteId; e.act = a.id; e.start = (long) tr.t[i];
        e.elapsed = tr.elapsed(i, j); e.moving = tr.moving(i, j); e.dist = tr.cum[j] - tr.cum[i]; e.hr = tr.averageHeartRate(i, j);
        efforts.add(e);
        List<Eff> mine = efforts.stream().filter(x -> x.seg == s.id && x.ath == e.ath).sorted(Comparator.comparingDouble(x -> x.elapsed)).collect(Collectors.toList());
        int pr = mine.indexOf(e) + 1;
        List<Eff> board = bests(s.id, x -> true);
        int kom = board.indexOf(e) + 1;
        return o("id", e.id, "name", str(s.d, "name"), "activity", o("id", a.id), "athlete", o("id", e.ath), "segment", segmentJson(s),
            "pr_rank", pr <= 3 ? pr : 0, "kom_rank", kom > 0 && kom <= 10 ? kom : 0, "distance", e.dist, "elapsed_time", e.elapsed,
            "moving_time", e.moving, "start_date", iso(e.start), "resource_state", 2);
    }

    private JsonObject activityJson(Act a, Integer viewer) {
        JsonObject j = a.d.deepCopy();
        j.addProperty("start_date", iso(a.start));
        j.add("athlete", athleteJson(athletes.get(a.athleteId), viewer, false));
        j.addProperty("kudos_count", a.kudos.size());
        j.addProperty("has_kudoed", viewer != null && a.kudos.contains(viewer));
        j.addProperty("comment_count", a.comments.size());
        j.addProperty("photo_count", a.photos.size());
        j.addProperty("athlete_count", 1 + relatedTo(a).size());
        // calories need the athlete's weight: the work in kJ (about kcal at a body's efficiency) where
        // known, else about 1 kcal per kg and km
        double weight = num(athletes.get(a.athleteId).d, "weight");
        if (a.track != null && weight > 0) {
            j.addProperty("calories", a.d.has("kilojoules") ? a.d.get("kilojoules").getAsDouble() : weight * a.d.get("distance").getAsDouble() / 1000);
        }
        return j;
    }

    /** A list entry: the activity as a summary, so the app fetches the detailed copy when it opens it. */
    private static JsonObject summary(JsonObject activity) {
        activity.addProperty("resource_state", 2);
        return activity;
    }

    private Act visible(int id, Integer viewer) {
        Act a = activities.get(id);
        if (a == null || a.d.get("private").getAsBoolean() && !Integer.valueOf(a.athleteId).equals(viewer)) throw notFound("Activity", "id");
        return a;
    }

    private Act own(int id, int me) {
        Act a = visible(id, me);
        if (a.athleteId != me) throw new Fail(403, "Forbidden", "Activity", "athlete", "forbidden");
        return a;
    }

    /** Newest first, before= (epoch seconds) exclusive, per_page (default 30); others' private activities left out. */
    private JsonElement feed(Req q, Predicate<Act> which) {
        long before = q.q.containsKey("before") ? Long.parseLong(q.q.get("before")) : Long.MAX_VALUE;
        JsonArray out = new JsonArray();
        activities.values().stream()
            .filter(a -> which.test(a) && a.start < before && (!a.d.get("private").getAsBoolean() || Integer.valueOf(a.athleteId).equals(q.me)))
            .sorted(Comparator.comparingLong((Act a) -> a.start).reversed().thenComparing(a -> -a.id))
            .limit(Math.max(1, q.qi("per_page", 30)))
            .forEach(a -> out.add(summary(activityJson(a, q.me))));
        return out;
    }

    private JsonElement manualActivity(int me, JsonObject in) {
        long start = parseTime(in.get("start_date"));
        Act a = newActivity(nextId++, me, str(in, "type") == null ? "Ride" : str(in, "type"), str(in, "name"), start < 0 ? now() : start,
            bool(in, "private"), str(in, "gear_id"), null, num(in, "distance"), num(in, "elapsed_time"));
        put(a.d, "video_view_id", in.get("video_view_id"));
        if (in.has("facebook")) record("facebook_shares", o("activity_id", a.id, "athlete_id", me, "facebook_token", str(in.getAsJsonObject("facebook"), "token")));
        return activityJson(a, me);
    }

    private JsonElement updateActivity(Act a, JsonObject in) {
        for (String k : new String[] {"name", "private", "type", "gear_id", "commute", "trainer", "description"}) {
            if (in.has(k)) a.d.add(k, in.get(k));
        }
        if (a.track == null) {
            long start = parseTime(in.get("start_date"));
            if (start >= 0) a.start = start;
            if (in.has("elapsed_time")) {
                for (String k : new String[] {"elapsed_time", "moving_time"}) a.d.addProperty(k, (long) num(in, "elapsed_time"));
            }
            if (in.has("distance")) a.d.addProperty("distance", num(in, "distance"));
            double t = a.d.get("elapsed_time").getAsDouble();
            a.d.addProperty("average_speed", t > 0 ? a.d.get("distance").getAsDouble() / t : 0);
        }
        if (in.has("facebook")) record("facebook_shares", o("activity_id", a.id, "athlete_id", a.athleteId, "facebook_token", str(in.getAsJsonObject("facebook"), "token")));
        return activityJson(a, a.athleteId);
    }

    private JsonElement deleteActivity(Act a) {
        activities.remove(a.id);
        efforts.removeIf(e -> e.act == a.id);
        return o("id", a.id, "deleted", true);
    }

    private JsonElement comment(Act a, int me, JsonObject in) {
        String text = str(in, "text");
        if (text == null || text.trim().isEmpty()) throw new Fail(422, "Validation Failed", "Comment", "text", "blank");
        JsonObject c = o("id", nextId++, "activity_id", a.id, "text", text, "created_at", iso(now()), "athlete", athleteJson(athletes.get(me), null, false), "resource_state", 2);
        a.comments.add(c);
        notify(a.athleteId, me, "comment", a.id);
        return c;
    }

    private JsonElement deleteComment(Act a, int me, int commentId) {
        for (JsonObject c : a.comments) {
            if (c.get("id").getAsInt() != commentId) continue;
            if (c.getAsJsonObject("athlete").get("id").getAsInt() != me && a.athleteId != me) throw new Fail(403, "Forbidden", "Comment", "athlete", "forbidden");
            a.comments.remove(c);
            return c;
        }
        throw notFound("Comment", "id");
    }

    private JsonElement kudos(Act a, int me, boolean give) {
        if (give && a.kudos.add(me)) notify(a.athleteId, me, "kudos", a.id);
        if (!give) a.kudos.remove(me);
        return o("activity_id", a.id, "kudos_count", a.kudos.size());
    }

    /** Other athletes' activities that started within 30 minutes and 500 m of this one. */
    private List<Act> relatedTo(Act a) {
        if (a.track == null) return List.of();
        return activities.values().stream().filter(b -> b.athleteId != a.athleteId && b.track != null && Math.abs(b.start - a.start) <= 1800
            && Track.meters(a.track.lat[0], a.track.lng[0], b.track.lat[0], b.track.lng[0]) <= 500).collect(Collectors.toList());
    }

    private JsonElement related(Act a, Integer viewer) {
        JsonArray out = new JsonArray();
        for (Act b : relatedTo(a)) if (!b.d.get("private").getAsBoolean()) out.add(summary(activityJson(b, viewer)));
        return out;
    }

    /** The asked streams plus "distance" (the series), at most 100 points for resolution=low. */
    private JsonElement streams(Act a, String[] types) {
        JsonArray out = new JsonArray();
        Track tr = a.track;
        if (tr == null) return out;
        int n = tr.size(), step = Math.max(1, (int) Math.ceil(n / 100.0));
        double[] hr = tr.heartRates();
        List<String> want = new ArrayList<>(Arrays.asList(types));
        want.add("distance");
        for (String type : want) {
            JsonArray data = new JsonArray();
            for (int k = 0; k < n; k += step) {
                switch (type) {
                    case "distance": data.add(tr.cum[k]); break;
                    case "altitude": data.add(tr.ele[k]); break;
                    case "heartrate": if (hr != null) data.add(hr[k]); break;
                    case "velocity_smooth": {
                        int i = Math.max(0, k - 2), j = Math.min(n - 1, k + 2);
                        data.add(tr.t[j] > tr.t[i] ? (tr.cum[j] - tr.cum[i]) / (tr.t[j] - tr.t[i]) : 0.0);
                        break;
                    }
                    default: break;
                }
            }
            if (data.size() > 0) out.add(o("type", type, "data", data, "series_type", "distance", "original_size", n, "resolution", "low"));
        }
        return out;
    }

    /** Heart-rate and (for runs) pace zones with the time spent in each; premium athletes only (402). */
    private JsonElement zones(Act a, Integer viewer) {
        if (viewer == null || !bool(athletes.get(viewer).d, "premium")) throw new Fail(402, "Payment Required", "Athlete", "premium", "required");
        JsonArray out = new JsonArray();
        Track tr = a.track;
        if (tr == null) return out;
        double[] hr = tr.heartRates();
        if (hr != null) {
            JsonElement maxHr = athletes.get(a.athleteId).d.get("max_heartrate");
            double max = maxHr == null || maxHr.isJsonNull() || maxHr.getAsDouble() <= 0 ? 190 : maxHr.getAsDouble();
            JsonObject z = zone("heartrate", hr, new double[] {0, 0.6 * max, 0.7 * max, 0.8 * max, 0.9 * max}, tr);
            z.addProperty("max", (int) max);
            out.add(z);
        }
        if (isRun(str(a.d, "type"))) {
            double[] v = new double[tr.size()];
            for (int k = 1; k < v.length; k++) v[k] = tr.t[k] > tr.t[k - 1] ? (tr.cum[k] - tr.cum[k - 1]) / (tr.t[k] - tr.t[k - 1]) : 0;
            if (v.length > 0) v[0] = v.length > 1 ? v[1] : 0;
            // the zones follow the athlete's sample race (profile) when set, else this run; the sample
            // race is then the race distance the app knows nearest this run, in a time predicted as t * (D / d)^1.06
            JsonObject owner = athletes.get(a.athleteId).d;
            boolean race = num(owner, "sample_race_distance") > 0 && num(owner, "sample_race_time") > 0;
            double d = a.d.get("distance").getAsDouble();
            int nearest = 1609;
            for (int known : new int[] {5000, 10000, 21097, 42195}) if (Math.abs(Math.log(known / d)) < Math.abs(Math.log(nearest / d))) nearest = known;
            double raceDistance = race ? num(owner, "sample_race_distance") : nearest;
            long raceTime = race ? (long) num(owner, "sample_race_time") : Math.round(a.d.get("moving_time").getAsDouble() * Math.pow(nearest / d, 1.06));
            double th = race ? raceDistance / raceTime : a.d.get("average_speed").getAsDouble();
            JsonObject z = zone("pace", v, new double[] {0, 0.78 * th, 0.88 * th, 0.94 * th, 1.01 * th, 1.1 * th}, tr);
            z.addProperty("sample_race_distance", raceDistance);
            z.addProperty("sample_race_time", raceTime);
            out.add(z);
        } else {
            // power estimated from the athlete's weight, as for rides without a power meter
            double weight = num(athletes.get(a.athleteId).d, "weight");
            JsonObject z = zone("power", watts(tr, weight), new double[] {0, 50, 100, 150, 200, 250, 300, 350, 400}, tr);
            z.addProperty("sensor_based", false);
            z.addProperty("athlete_weight", weight);
            out.add(z);
        }
        return out;
    }

    /** Power at each point from speed and climb, for a rider of the given weight (kg) on a 9 kg bike. */
    private static double[] watts(Track tr, double weight) {
        double[] p = new double[tr.size()];
        for (int k = 1; k < p.length; k++) {
            double dt = tr.t[k] - tr.t[k - 1], dd = tr.cum[k] - tr.cum[k - 1], v = dt > 0 ? dd / dt : 0;
            double grade = dd > 0 ? (tr.ele[k] - tr.ele[k - 1]) / dd : 0;
            p[k] = Math.max(0, (weight + 9) * 9.81 * v * (grade + 0.005) + 0.2 * v * v * v);
        }
        if (p.length > 1) p[0] = p[1];
        return p;
    }

    private JsonObject zone(String type, double[] values, double[] mins, Track tr) {
        double[] time = new double[mins.length];
        for (int k = 1; k < values.length; k++) {
            int b = mins.length - 1;
            while (b > 0 && values[k] < mins[b]) b--;
            time[b] += tr.t[k] - tr.t[k - 1];
        }
        JsonArray buckets = new JsonArray();
        double score = 0;
        for (int b = 0; b < mins.length; b++) {
            buckets.add(o("min", mins[b], "max", b + 1 < mins.length ? mins[b + 1] : -1, "time", time[b]));
            score += time[b] / 60.0 * (b + 1);
        }
        return o("type", type, "distribution_buckets", buckets, "score", (int) score, "points", (int) score, "sensor_based", true, "resource_state", 3);
    }

    // ---------------------------------------------------------------- uploads

    private JsonElement upload(int me, byte[] body) {
        JsonObject u = o("id", nextId++, "athlete_id", me);
        try {
            JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement data = in.get("data");
            if ("json.gz.base64".equals(str(in, "data_type"))) {
                byte[] zipped = Base64.getMimeDecoder().decode(data.getAsString());
                data = JsonParser.parseString(new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8));
            }
            Track tr = Track.fromUpload(data.getAsJsonArray());
            long start = in.has("start_date") ? (long) num(in, "start_date") : (long) tr.t[0];
            Act a = newActivity(nextId++, me, str(in, "activity_type") == null ? "Ride" : str(in, "activity_type"), str(in, "activity_name"), start,
                bool(in, "private"), str(in, "gear_id"), tr, 0, 0);
            if (in.has("facebook")) record("facebook_shares", o("activity_id", a.id, "athlete_id", me, "facebook_token", str(in.getAsJsonObject("facebook"), "token")));
            u.addProperty("activity_id", a.id);
            u.addProperty("status", "Your activity is ready.");
        } catch (IOException | RuntimeException e) {
            u.addProperty("status", "There was an error processing your activity.");
            u.addProperty("error", "The file could not be read: " + e.getMessage());
        }
        uploads.put(u.get("id").getAsInt(), u);
        record("uploads", u);
        return u;
    }

    // ---------------------------------------------------------------- segments

    private Seg segment(int id) {
        Seg s = segments.get(id);
        if (s == null) throw notFound("Segment", "id");
        return s;
    }

    private JsonObject segmentJson(Seg s) {
        JsonObject j = s.d.deepCopy();
        j.addProperty("effort_count", efforts.stream().filter(e -> e.seg == s.id).count());
        return j;
    }

    /** Segments of the asked type whose start lies inside bounds=sw_lat,sw_lng,ne_lat,ne_lng, within min_cat..max_cat. */
    private JsonElement explore(Req q) {
        double[] b = Arrays.stream(q.q.getOrDefault("bounds", "-90,-180,90,180").split(",")).mapToDouble(Double::parseDouble).toArray();
        int min = q.qi("min_cat", 0), max = q.qi("max_cat", 5);
        boolean run = "running".equals(q.q.get("activity_type"));
        JsonArray out = new JsonArray();
        for (Seg s : segments.values()) {
            double[] a = s.route[0], z = s.route[s.route.length - 1];
            int cat = s.d.get("climb_category").getAsInt();
            if (isRun(str(s.d, "activity_type")) != run || cat < min || cat > max
                || a[0] < b[0] || a[0] > b[2] || a[1] < b[1] || a[1] > b[3]) continue;
            // the description is the category's label: category 1 is "4", category 4 is "1"
            out.add(o("id", s.id, "name", str(s.d, "name"), "avg_grade", s.d.get("average_grade"), "climb_category", cat,
                "climb_category_desc", cat == 0 ? "NC" : cat == 5 ? "HC" : String.valueOf(5 - cat), "distance", s.length,
                "start_latlng", arr(a[0], a[1]), "end_latlng", arr(z[0], z[1]), "elev_difference", z[2] - a[2],
                "points", s.d.getAsJsonObject("map").get("polyline")));
        }
        return o("segments", out);
    }

    /** Each athlete's best effort among the efforts that pass the filter, fastest first. */
    private List<Eff> bests(int seg, Predicate<Eff> filter) {
        Map<Integer, Eff> best = new HashMap<>();
        for (Eff e : efforts) {
            if (e.seg == seg && filter.test(e) && (!best.containsKey(e.ath) || e.elapsed < best.get(e.ath).elapsed)) best.put(e.ath, e);
        }
        return best.values().stream().sorted(Comparator.comparingDouble((Eff e) -> e.elapsed).thenComparingLong(e -> e.start)).collect(Collectors.toList());
    }

    /** Filters: gender, weight_class, age_group, following, club_id, date_range; per_page; the viewer's own row is always added. */
    private JsonElement leaderboard(Seg s, Req q, Integer viewer) {
        Predicate<Eff> f = e -> true;
        String gender = q.q.get("gender");
        if (gender != null) f = f.and(e -> gender.equalsIgnoreCase(sex(e.ath)));
        String weight = q.q.get("weight_class");
        if (weight != null && !weight.equals("all")) {
            boolean lbs = Set.of("0_124", "125_149", "150_164", "165_179", "180_199", "200_plus").contains(weight);
            f = f.and(e -> inRange(weight, num(athletes.get(e.ath).d, "weight") * (lbs ? 2.20462 : 1)));
        }
        String age = q.q.get("age_group"); // ages by today's calendar date, whatever clock now() follows
        if (age != null && !age.equals("all")) {
            f = f.and(e -> {
                String dob = str(athletes.get(e.ath).d, "dateofbirth");
                return dob != null && inRange(age, Period.between(LocalDate.parse(dob.substring(0, 10)), LocalDate.now(ZoneOffset.UTC)).getYears());
            });
        }
        if ("true".equals(q.q.get("following")) && viewer != null) {
            f = f.and(e -> e.ath == viewer || "accepted".equals(follows.get(viewer + ":" + e.ath)));
        }
        if (q.q.containsKey("club_id")) {
            Set<Integer> members = clubMembers.getOrDefault(q.qi("club_id", 0), Set.of());
            f = f.and(e -> members.contains(e.ath));
        }
        String range = q.q.get("date_range");
        if (range != null && !range.equals("all")) {
            ZonedDateTime today = Instant.ofEpochSecond(now()).atZone(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS);
            ZonedDateTime from = switch (range) {
                case "this_year" -> today.withDayOfYear(1);
                case "this_month" -> today.withDayOfMonth(1);
                case "this_week" -> today.with(TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY));
                default -> today;
            };
            long since = from.toEpochSecond();
            f = f.and(e -> e.start >= since);
        }
        List<Eff> board = bests(s.id, f);
        JsonArray entries = new JsonArray();
        int per = Math.max(1, q.qi("per_page", 10));
        for (int k = 0; k < board.size(); k++) {
            if (k < per || viewer != null && board.get(k).ath == viewer) entries.add(entry(board.get(k), k + 1));
        }
        return o("effort_count", board.size(), "entries", entries);
    }

    private static boolean inRange(String range, double v) {
        String[] ab = range.split("_");
        double lo = Double.parseDouble(ab[0]);
        return v >= lo && (ab[1].equals("plus") || v < Double.parseDouble(ab[1]) + 1);
    }

    private String sex(int athleteId) {
        String s = str(athletes.get(athleteId).d, "sex");
        return s == null ? "M" : s;
    }

    private JsonObject entry(Eff e, int rank) {
        Ath a = athletes.get(e.ath);
        return o("rank", rank, "effort_id", e.id, "activity_id", e.act, "athlete_id", e.ath,
            "athlete_name", str(a.d, "firstname") + " " + str(a.d, "lastname"), "athlete_gender", sex(e.ath), "athlete_profile", str(a.d, "profile"),
            "elapsed_time", e.elapsed, "moving_time", e.moving, "distance", e.dist, "start_date", iso(e.start),
            "average_grade", segments.get(e.seg).d.get("average_grade"), "average_hr", e.hr > 0 ? e.hr : null);
    }

    /** An athlete's fastest efforts (count), plus the most recent (include_recent) or a given one (include_effort). */
    private JsonElement athleteEfforts(Seg s, Req q) {
        int athleteId = q.qi("athlete_id", q.me == null ? -1 : q.me);
        List<Eff> mine = efforts.stream().filter(e -> e.seg == s.id && e.ath == athleteId).sorted(Comparator.comparingDouble(e -> e.elapsed)).collect(Collectors.toList());
        List<Eff> pick = new ArrayList<>(mine.subList(0, Math.min(mine.size(), q.qi("count", 3))));
        if ("true".equals(q.q.get("include_recent")) && !mine.isEmpty()) {
            Eff recent = mine.stream().max(Comparator.comparingLong(e -> e.start)).get();
            if (!pick.contains(recent)) pick.add(recent);
        }
        if (q.q.containsKey("include_effort")) {
            mine.stream().filter(e -> String.valueOf(e.id).equals(q.q.get("include_effort"))).findFirst().filter(e -> !pick.contains(e)).ifPresent(pick::add);
        }
        JsonArray out = new JsonArray();
        for (Eff e : pick) {
            JsonObject j = entry(e, mine.indexOf(e) + 1);
            j.add("streams", effortStreams(s, e));
            out.add(j);
        }
        return out;
    }

    /** The streams the efforts chart draws: distance, altitude and velocity along the segment's route. */
    private static JsonArray effortStreams(Seg s, Eff e) {
        JsonArray dist = new JsonArray(), alt = new JsonArray(), vel = new JsonArray();
        double d = 0;
        for (int i = 0; i < s.route.length; i++) {
            if (i > 0) d += Track.meters(s.route[i - 1][0], s.route[i - 1][1], s.route[i][0], s.route[i][1]);
            dist.add(d);
            alt.add(s.route[i][2]);
            vel.add(e.dist / e.elapsed);
        }
        return arr(o("type", "distance", "data", dist), o("type", "altitude", "data", alt), o("type", "velocity_smooth", "data", vel));
    }

    // ---------------------------------------------------------------- challenges

    private JsonObject challenge(int id) {
        JsonObject c = challenges.get(id);
        if (c == null) throw notFound("Challenge", "id");
        return c;
    }

    private JsonElement relevantChallenges(Integer viewer) {
        JsonArray out = new JsonArray();
        challenges.forEach((id, c) -> {
            if (parseTime(c.get("end_date")) >= now() || viewer != null && challengeMembers.get(id).contains(viewer)) out.add(challengeJson(c, viewer));
        });
        return out;
    }

    /** Each member's total for the challenge: [athleteId, total, activityCount, activityId (segment challenges), velocity]. */
    private List<double[]> standings(JsonObject c) {
        int id = c.get("id").getAsInt();
        long from = parseTime(c.get("start_date")), to = parseTime(c.get("end_date"));
        List<double[]> rows = new ArrayList<>();
        boolean segment = c.has("segment_id");
        for (int ath : challengeMembers.get(id)) {
            if (segment) {
                List<Eff> b = bests(c.get("segment_id").getAsInt(), e -> e.ath == ath && e.start >= from && e.start <= to);
                if (!b.isEmpty()) rows.add(new double[] {ath, b.get(0).elapsed, 1, b.get(0).act, b.get(0).dist / b.get(0).elapsed});
                continue;
            }
            double total = 0, moving = 0, dist = 0; int count = 0;
            for (Act a : activities.values()) {
                if (a.athleteId != ath || a.start < from || a.start > to || !a.d.get("type").getAsString().equalsIgnoreCase(str(c, "activity_type"))) continue;
                count++;
                dist += a.d.get("distance").getAsDouble();
                moving += a.d.get("moving_time").getAsDouble();
                total += a.d.get(switch (str(c, "dimension")) {
                    case "elevation" -> "total_elevation_gain";
                    case "time" -> "moving_time";
                    default -> "distance";
                }).getAsDouble();
            }
            rows.add(new double[] {ath, total, count, 0, moving > 0 ? dist / moving : 0});
        }
        rows.sort(segment ? Comparator.comparingDouble(r -> r[1]) : Comparator.comparingDouble((double[] r) -> -r[1]));
        return rows;
    }

    private JsonObject challengeJson(JsonObject c, Integer viewer) {
        JsonObject j = c.deepCopy();
        int id = c.get("id").getAsInt();
        List<double[]> rows = standings(c);
        double goal = c.get("goal").getAsDouble();
        j.addProperty("joined", viewer != null && challengeMembers.get(id).contains(viewer));
        j.addProperty("participant_count", challengeMembers.get(id).size());
        j.addProperty("completed_count", goal > 0 ? rows.stream().filter(r -> r[1] >= goal).count() : 0);
        j.addProperty("resource_state", 3);
        if (c.has("segment_id") && viewer != null) {
            long from = parseTime(c.get("start_date")), to = parseTime(c.get("end_date"));
            j.addProperty("attempt_count", efforts.stream().filter(e -> e.ath == viewer && e.seg == c.get("segment_id").getAsInt() && e.start >= from && e.start <= to).count());
        }
        for (int k = 0; k < rows.size(); k++) {
            if (viewer != null && rows.get(k)[0] == viewer) {
                j.addProperty("total_dimension", rows.get(k)[1]);
                j.add("athlete_leaderboard_entry", o("athlete_id", viewer, "rank", k + 1, "goal_progress", rows.get(k)[1],
                    "leaderboard_count", rows.size()));
            }
        }
        return j;
    }

    /** filter=friends keeps the viewer and the athletes the viewer follows; rank is within the list, overall_rank among all. */
    private JsonElement challengeLeaderboard(JsonObject c, Req q) {
        List<double[]> rows = standings(c);
        double goal = c.get("goal").getAsDouble();
        JsonArray all = new JsonArray();
        int rank = 0;
        for (int k = 0; k < rows.size(); k++) {
            double[] r = rows.get(k);
            int ath = (int) r[0];
            if ("friends".equals(q.q.get("filter")) && (q.me == null || ath != q.me && !"accepted".equals(follows.get(q.me + ":" + ath)))) continue;
            Ath a = athletes.get(ath);
            all.add(o("athlete_id", ath, "rank", ++rank, "overall_rank", k + 1, "athlete_name", str(a.d, "firstname") + " " + str(a.d, "lastname"),
                "total_dimension", r[1], "activity_count", (int) r[2], "activity_id", r[3] > 0 ? (int) r[3] : null,
                "success_count", goal > 0 && r[1] >= goal ? 1 : 0, "athlete_profile", str(a.d, "profile"), "velocity", r[4]));
        }
        return jarr(page(all.asList(), q));
    }

    // ---------------------------------------------------------------- live tracking

    private Live live(String id, int me) {
        Live l = live.get(id);
        if (l == null || l.athleteId != me) throw notFound("LiveActivity", "id");
        return l;
    }

    private JsonElement createLive(int me, JsonObject in) {
        Live l = new Live();
        l.id = String.valueOf(nextId++);
        l.athleteId = me;
        l.type = in.has("activity_type") ? in.get("activity_type").getAsInt() : 1;
        l.created = now();
        live.put(l.id, l);
        return o("id", l.id);
    }

    /** Adds [lat, lng, t, accuracy] points and answers the segments newly completed in the stream. */
    private JsonElement livePoints(Live l, JsonObject in) {
        for (JsonElement e : in.getAsJsonArray("stream")) {
            JsonArray p = e.getAsJsonArray();
            l.pts.add(new double[] {p.get(0).getAsDouble(), p.get(1).getAsDouble(), p.get(2).getAsDouble(), p.size() > 3 ? p.get(3).getAsDouble() : 0});
        }
        int n = l.pts.size();
        double[] t = new double[n], la = new double[n], lo = new double[n];
        for (int k = 0; k < n; k++) { la[k] = l.pts.get(k)[0]; lo[k] = l.pts.get(k)[1]; t[k] = l.pts.get(k)[2]; }
        Track tr = new Track(t, la, lo, new double[n], new double[n]);
        JsonArray matched = new JsonArray();
        for (Seg s : segments.values()) {
            if (isRun(str(s.d, "activity_type")) != (l.type == 9)) continue;
            for (int[] m : tr.matches(s.route, s.length)) {
                if (l.reported.add(s.id + ":" + m[0])) {
                    matched.add(o("segment_id", s.id, "name", str(s.d, "name"), "elapsed_time", Math.round(tr.elapsed(m[0], m[1])), "distance", tr.cum[m[1]] - tr.cum[m[0]]));
                }
            }
        }
        int upload = in.has("index_upload") ? in.get("index_upload").getAsInt() : n - 1;
        return o("index_upload", upload, "index_processed", upload, "matched", matched);
    }

    /** Followed athletes whose live activity is shared, with its last status. */
    private JsonElement liveFriends(int me) {
        JsonArray out = new JsonArray();
        for (Live l : live.values()) {
            if (!"accepted".equals(follows.get(me + ":" + l.athleteId)) || !bool(l.status, "shared")) continue;
            JsonObject a = athleteJson(athletes.get(l.athleteId), me, false);
            a.add("activity_status", o("activity_type", l.type, "last_time", l.status.get("updated_at"), "elapsed_time", l.status.get("elapsed_time"),
                "distance", l.status.get("distance"), "created_on", iso(l.created), "updated_at", l.status.get("updated_at")));
            out.add(a);
        }
        return out;
    }

    // ---------------------------------------------------------------- training videos

    private JsonObject video(int id) {
        JsonObject v = videos.get(id);
        if (v == null) throw notFound("Video", "id");
        return v;
    }

    private JsonElement videoJson(JsonObject v) {
        JsonObject j = v.deepCopy();
        j.remove("stream_url");
        return j;
    }

    private JsonElement videoView(JsonObject v, int me, JsonObject in) {
        JsonObject view = record("video_views", o("id", nextId++, "video_id", v.get("id"), "athlete_id", me, "model", in.get("model"),
            "version", in.get("version"), "os", in.get("os"), "start", in.get("start"), "seconds_viewed", 0));
        return o("id", view.get("id"), "stream_url", v.get("stream_url"));
    }

    private JsonElement videoViewTime(JsonObject v, int viewId, int me, JsonObject in) {
        for (JsonObject view : records.getOrDefault("video_views", List.of())) {
            if (view.get("id").getAsInt() == viewId && view.get("video_id").equals(v.get("id")) && view.get("athlete_id").getAsInt() == me) {
                view.add("seconds_viewed", in.get("seconds_viewed"));
                return view;
            }
        }
        throw notFound("VideoView", "id");
    }

    // ---------------------------------------------------------------- seed data

    private void seed(JsonObject s) {
        for (JsonElement e : s.getAsJsonArray("athletes")) {
            JsonObject in = e.getAsJsonObject();
            Ath a = newAthlete(in.get("id").getAsInt(), str(in, "email"), str(in, "password"));
            in.entrySet().forEach(kv -> { if (!kv.getKey().equals("password") && !kv.getKey().equals("id")) a.d.add(kv.getKey(), kv.getValue()); });
        }
        for (JsonElement e : s.getAsJsonArray("follows")) follow(e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt());
        for (JsonElement e : s.getAsJsonArray("clubs")) {
            JsonObject c = e.getAsJsonObject();
            clubs.put(c.get("id").getAsInt(), o("id", c.get("id"), "name", c.get("name")));
            Set<Integer> members = new LinkedHashSet<>();
            c.getAsJsonArray("members").forEach(m -> members.add(m.getAsInt()));
            clubMembers.put(c.get("id").getAsInt(), members);
        }
        for (JsonElement e : s.getAsJsonArray("segments")) {
            JsonObject in = e.getAsJsonObject();
            Seg g = new Seg();
            g.id = in.get("id").getAsInt();
            g.route = gson.fromJson(in.get("route"), double[][].class);
            Track line = new Track(new double[g.route.length], column(g.route, 0), column(g.route, 1), column(g.route, 2), new double[g.route.length]);
            g.length = line.distance();
            g.d = in.deepCopy();
            g.d.remove("route");
            double[] a = g.route[0], z = g.route[g.route.length - 1];
            g.d.addProperty("distance", g.length);
            g.d.addProperty("start_latitude", a[0]);
            g.d.addProperty("start_longitude", a[1]);
            g.d.addProperty("elevation_low", Arrays.stream(column(g.route, 2)).min().getAsDouble());
            g.d.addProperty("elevation_high", Arrays.stream(column(g.route, 2)).max().getAsDouble());
            g.d.addProperty("total_elevation_gain", line.climb(0, g.route.length - 1));
            g.d.add("map", o("polyline", Track.encode(line.lat, line.lng, 1)));
            g.d.addProperty("hazardous", false);
            g.d.addProperty("resource_state", 3);
            segments.put(g.id, g);
        }
        for (JsonElement e : s.getAsJsonArray("activities")) {
            JsonObject in = e.getAsJsonObject();
            long start = now0 - in.get("days_ago").getAsLong() * 86400 - 3600;
            Act a = newActivity(in.get("id").getAsInt(), in.get("athlete").getAsInt(), str(in, "type"), str(in, "name"), start, false, str(in, "gear_id"),
                Track.along(gson.fromJson(in.get("route"), double[][].class), start, in.get("seconds").getAsDouble()), 0, 0);
            if (in.has("photos")) {
                for (JsonElement p : in.getAsJsonArray("photos")) {
                    JsonObject ph = p.getAsJsonObject().deepCopy();
                    ph.addProperty("id", nextId++);
                    ph.addProperty("activity_id", a.id);
                    ph.addProperty("created_at", iso(start));
                    ph.addProperty("uploaded_at", iso(start));
                    ph.add("location", arr(a.track.lat[a.track.size() - 1], a.track.lng[a.track.size() - 1]));
                    ph.addProperty("resource_state", 2);
                    a.photos.add(ph);
                }
            }
        }
        for (JsonElement e : s.getAsJsonArray("challenges")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            int id = c.get("id").getAsInt();
            c.addProperty("start_date", iso(now0 + c.remove("start_days").getAsLong() * 86400));
            c.addProperty("end_date", iso(now0 + c.remove("end_days").getAsLong() * 86400));
            Set<Integer> members = new LinkedHashSet<>();
            c.remove("members").getAsJsonArray().forEach(m -> members.add(m.getAsInt()));
            challengeMembers.put(id, members);
            challenges.put(id, c);
        }
        for (JsonElement e : s.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.addProperty("publish_date", iso(now0 + v.remove("publish_days").getAsLong() * 86400));
            videos.put(v.get("id").getAsInt(), v);
        }
    }

    private static double[] column(double[][] rows, int c) {
        double[] out = new double[rows.length];
        for (int k = 0; k < rows.length; k++) out[k] = rows[k][c];
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static Fail notFound(String resource, String field) {
        return new Fail(404, "Record Not Found", resource, field, "invalid");
    }

    /** The clock of the code around the server (under Robolectric its paused clock, like the app's). */
    private static long now() { return System.currentTimeMillis() / 1000; }

    static String iso(long epochSeconds) { return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(epochSeconds)); }

    /** Epoch seconds from an ISO date-time, a date, or a number (seconds or milliseconds); -1 if none. */
    static long parseTime(JsonElement e) {
        if (e == null || e.isJsonNull()) return -1;
        String s = e.getAsString().trim();
        if (s.matches("-?\\d+(\\.\\d+)?")) {
            double v = Double.parseDouble(s);
            return (long) (v > 1e11 ? v / 1000 : v);
        }
        for (DateTimeFormatter f : new DateTimeFormatter[] {DateTimeFormatter.ISO_OFFSET_DATE_TIME, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]Z")}) {
            try { return OffsetDateTime.parse(s, f).toEpochSecond(); } catch (RuntimeException ignored) { }
        }
        try { return LocalDateTime.parse(s.replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC); } catch (RuntimeException ignored) { }
        try { return LocalDate.parse(s).atStartOfDay().toEpochSecond(ZoneOffset.UTC); } catch (RuntimeException ignored) { }
        return -1;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String str(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject j, String k) {
        JsonElement e = j.get(k);
        try { return e == null || e.isJsonNull() ? 0 : e.getAsDouble(); } catch (RuntimeException x) { return 0; }
    }

    private static boolean bool(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static void put(JsonObject j, String k, Object v) {
        if (v == null || v instanceof JsonNull) return;
        if (v instanceof JsonElement e) j.add(k, e);
        else if (v instanceof Number n) j.addProperty(k, n);
        else if (v instanceof Boolean b) j.addProperty(k, b);
        else j.addProperty(k, v.toString());
    }

    /** A JSON object from name/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object it : items) {
            if (it instanceof JsonElement e) a.add(e);
            else if (it instanceof Number n) a.add(n);
            else a.add(String.valueOf(it));
        }
        return a;
    }

    static JsonArray jarr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)");

    /** The parts of a multipart/form-data body by name; the content types that parts give go to types. */
    private static Map<String, byte[]> multipart(byte[] body, String contentType, Map<String, String> types) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String s = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : s.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            Matcher m = PART_NAME.matcher(part.substring(0, h));
            if (!m.find()) continue;
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            Matcher t = PART_TYPE.matcher(part.substring(0, h));
            if (t.find()) types.put(m.group(1), t.group(1).trim());
        }
        return parts;
    }
}
