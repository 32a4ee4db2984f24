// Data and rules of the backend stand-in (see BackendServer): everything lives in memory, seeded
// from the data file. Each endpoint method returns the reply fields or throws Fail with its code.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.Model.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss", STRAVA_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /** A refused request; the message is the code the app sees in "messages". */
    static class Fail extends RuntimeException {
        Fail(String code) {
            super(code, null, false, false);
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<User> users = new ArrayList<>();
    private final List<Run> runs = new ArrayList<>();
    private final List<Challenge> challenges = new ArrayList<>();
    private final List<NewsEvent> newsEvents = new ArrayList<>();
    private final List<Gallery> galleries = new ArrayList<>();
    private final List<Strava> stravaActivities = new ArrayList<>();
    private final Map<Long, List<Image>> galleryImages = new HashMap<>(), newsImages = new HashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    final JsonElement config;
    private final Map<String, Long> userChallengeIds = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private long nextUserId = 1, nextRunId = 1, nextImageId = 1, nextUserChallengeId = 1;

    Store(JsonObject seed) {
        config = seed.get("config");
        texts.put("about", seed.get("about").getAsString());
        texts.put("term_condition", seed.get("term_condition").getAsString());
        for (JsonElement e : seed.getAsJsonArray("challenges")) challenges.add(gson.fromJson(e, Challenge.class));
        for (JsonElement e : seed.getAsJsonArray("strava_activities")) stravaActivities.add(gson.fromJson(e, Strava.class));
        for (JsonElement e : seed.getAsJsonArray("news_events")) {
            NewsEvent n = gson.fromJson(e, NewsEvent.class);
            newsEvents.add(n);
            newsImages.put(n.id, images(n.id, n.name, e));
        }
        for (JsonElement e : seed.getAsJsonArray("galleries")) {
            Gallery g = gson.fromJson(e, Gallery.class);
            galleries.add(g);
            galleryImages.put(g.id, images(g.id, g.name, e));
        }
    }

    private List<Image> images(long listing, String name, JsonElement item) {
        List<Image> list = new ArrayList<>();
        JsonArray urls = item.getAsJsonObject().getAsJsonArray("images");
        for (int i = 0; urls != null && i < urls.size(); i++) {
            Image img = new Image();
            img.id = nextImageId++;
            img.listing = listing;
            img.name = urls.get(i).getAsString();
            img.label = name + " " + (i + 1);
            img.position = i + 1;
            list.add(img);
        }
        return list;
    }

    // ---- users

    synchronized Map<String, Object> signUp(Map<String, String> q) {
        String email = email(q), password = q.get("password");
        if (email == null || blank(password)) throw new Fail("INVALID_PARAM");
        if (byEmail(email) != null) throw new Fail("EMAIL_ALREADY_EXIST");
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        u.name = q.getOrDefault("name", "");
        u.team = q.getOrDefault("team", "");
        u.provider = q.getOrDefault("provider", "EMAIL");
        u.image = q.getOrDefault("image_url", "");
        users.add(u);
        return reply("data", view(u));
    }

    synchronized Map<String, Object> signIn(Map<String, String> q) {
        User u = byEmail(email(q));
        if (u == null) throw new Fail("USER_NOT_FOUND");
        if (!u.password.equals(q.get("password"))) throw new Fail("WRONG_PASSWORD");
        return reply("data", view(u));
    }

    synchronized Map<String, Object> updateUser(Map<String, String> q) {
        if (blank(q.get("id"))) throw new Fail("INVALID_PARAM");
        User u = user(q.get("id")), other = byEmail(email(q));
        if (other != null && other != u) throw new Fail("EMAIL_ALREADY_EXIST");
        if (other == null && email(q) != null) u.email = email(q);
        if (q.containsKey("name")) u.name = q.get("name");
        if (q.containsKey("team")) u.team = q.get("team");
        if (q.containsKey("image_url")) u.image = q.get("image_url");
        if (!blank(q.get("password"))) u.password = q.get("password");
        return reply("data", view(u));
    }

    /** Stands in for the reset e-mail: the code goes to standard output. */
    synchronized Map<String, Object> forgotPassword(Map<String, String> q) {
        User u = byEmail(email(q));
        if (u == null) throw new Fail("USER_NOT_FOUND");
        u.resetCode = String.valueOf(100000 + random.nextInt(900000));
        System.out.println("reset code for " + u.email + ": " + u.resetCode);
        return reply();
    }

    synchronized String resetCode(String email) {
        User u = byEmail(email);
        return u == null ? null : u.resetCode;
    }

    synchronized Map<String, Object> resetPassword(Map<String, String> q) {
        User u = byEmail(email(q));
        if (u == null) throw new Fail("USER_NOT_FOUND");
        if (u.resetCode == null || !u.resetCode.equals(q.get("reset_code"))) throw new Fail("WRONG_CODE");
        if (blank(q.get("new_password"))) throw new Fail("INVALID_PARAM");
        u.password = q.get("new_password");
        u.resetCode = null;
        return reply();
    }

    // ---- runs

    synchronized Map<String, Object> addRun(Run run) {
        return reply("data", store(run, now()));
    }

    private Run store(Run run, String createdAt) {
        user(run.user_app_id);
        if (run.challenge_id != null && run.challenge_id <= 0) run.challenge_id = null;
        if (run.challenge_id != null) {
            Challenge c = challenge(run.challenge_id);
            run.challenge_name = c.name;
            userChallengeIds.putIfAbsent(run.user_app_id + ":" + c.id, nextUserChallengeId++);
        }
        run.id = nextRunId++;
        run.created_at = run.updated_at = createdAt;
        runs.add(run);
        return run;
    }

    synchronized Map<String, Object> deleteRun(Map<String, String> q) {
        long id = num(q.get("id"), -1);
        Run run = runs.stream().filter(r -> r.id == id).findFirst().orElseThrow(() -> new Fail("NOT_FOUND"));
        runs.remove(run);
        return reply("data", run);
    }

    synchronized Map<String, Object> histories(Map<String, String> q) {
        long uid = user(q.get("user_id")).id;
        Long cid = challengeId(q);
        List<Run> list = new ArrayList<>();
        for (Run r : runs) if (r.user_app_id == uid && (cid == null || cid.equals(r.challenge_id))) list.add(r);
        list.sort(Comparator.comparing((Run r) -> r.created_at).thenComparingLong(r -> r.id).reversed());
        return reply("list", page(list, q));
    }

    /** Sums of distance, step, duration, calories and the number of runs, for one user. */
    private long[] sums(long userId, Long challengeId) {
        long[] s = new long[5];
        for (Run r : runs) {
            if (r.user_app_id != userId || (challengeId != null && !challengeId.equals(r.challenge_id))) continue;
            s[0] += r.distance;
            s[1] += r.step;
            s[2] += r.duration;
            s[3] += r.calories;
            s[4]++;
        }
        return s;
    }

    synchronized Map<String, Object> leaderboard(Map<String, String> q) {
        Long cid = challengeId(q);
        if (cid != null) challenge(cid);
        List<Leaderboard> rows = new ArrayList<>();
        for (User u : users) {
            long[] s = sums(u.id, cid);
            if (cid != null && s[4] == 0) continue;
            Leaderboard row = new Leaderboard();
            row.id = u.id;
            row.name = u.name;
            row.image = u.image;
            row.team = u.team;
            row.total_distance = s[0];
            row.total_step = s[1];
            row.total_duration = s[2];
            row.total_calories = s[3];
            rows.add(row);
        }
        rows.sort(Comparator.comparingLong((Leaderboard r) -> -r.total_distance).thenComparingLong(r -> r.id));
        return reply("list", page(rows, q));
    }

    synchronized Map<String, Object> report(Map<String, String> q) {
        long uid = user(q.get("user_id")).id;
        String type = String.valueOf(q.get("type"));
        if (!List.of("DAILY", "WEEKLY", "MONTHLY", "YEARLY").contains(type)) throw new Fail("INVALID_PARAM");
        Calendar c = Calendar.getInstance();
        long from = parse("yyyy-MM-dd", q.get("start_date")).getTime();
        c.setTime(parse("yyyy-MM-dd", q.get("end_date")));
        c.add(Calendar.DAY_OF_MONTH, 1);
        long to = c.getTimeInMillis();
        TreeMap<Long, Long> groups = new TreeMap<>();
        for (Run r : runs) {
            c.setTime(parse(DATE_TIME, r.created_at));
            if (r.user_app_id != uid || c.getTimeInMillis() < from || c.getTimeInMillis() >= to) continue;
            long label = switch (type) {
                case "DAILY" -> c.get(Calendar.HOUR_OF_DAY);
                case "WEEKLY" -> c.get(Calendar.DAY_OF_WEEK);
                case "YEARLY" -> c.get(Calendar.MONTH) + 1;
                default -> dayStart(c);
            };
            groups.merge(label, r.distance, Long::sum);
        }
        List<Report> list = new ArrayList<>();
        groups.forEach((label, distance) -> list.add(new Report(String.valueOf(label), distance)));
        return reply("list", list);
    }

    private static long dayStart(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // ---- challenges and home

    synchronized Map<String, Object> challenges(Map<String, String> q, boolean activeOnly) {
        Long uid = q.containsKey("user_id") ? num(q.get("user_id"), -1) : null;
        List<Challenge> list = new ArrayList<>();
        for (Challenge c : challenges) {
            Challenge v = copy(c, Challenge.class);
            v.active = active(c) ? 1 : 0;
            v.user_challenge = userChallenge(uid, c);
            if (!activeOnly || v.active == 1) list.add(v);
        }
        return reply("list", list);
    }

    private boolean active(Challenge c) {
        String today = format(DATE_TIME, new Date()).substring(0, 10);
        return day(c.start_date).compareTo(today) <= 0 && today.compareTo(day(c.end_date)) <= 0;
    }

    private UserChallenge userChallenge(Long uid, Challenge c) {
        UserChallenge uc = new UserChallenge();
        Long id = userChallengeIds.get(uid + ":" + c.id);
        if (id == null) return uc;
        uc.id = id;
        uc.user_app_id = uid;
        uc.challenge_id = c.id;
        uc.distance = sums(uid, c.id)[0];
        uc.finish = uc.distance >= c.target_distance ? 1 : 0;
        return uc;
    }

    synchronized Map<String, Object> home(Map<String, String> q) {
        List<NewsEvent> events = new ArrayList<>(), news = new ArrayList<>();
        for (NewsEvent n : newsEvents) ("EVENT".equals(n.type) ? events : news).add(n);
        User u = users.stream().filter(x -> x.id == num(q.get("user_id"), -1)).findFirst().orElse(null);
        Progress progress = null;
        for (Run r : runs) {
            if (u == null || r.user_app_id != u.id || r.challenge_id == null) continue;
            Challenge c = challenge(r.challenge_id);
            progress = new Progress();
            progress.challenge_id = c.id;
            progress.challenge_name = c.name;
            progress.target = c.target_distance;
            progress.progress = sums(u.id, c.id)[0];
        }
        Map<String, Object> reply = reply("list_event", page(events, q), "list_news", page(news, q));
        reply.put("list_gallery", galleries.subList(0, (int) Math.min(galleries.size(), Math.max(1, num(q.get("count"), 20)))));
        reply.put("user", u == null ? null : view(u));
        reply.put("progress", progress);
        return reply;
    }

    // ---- listings and texts

    synchronized Map<String, Object> galleries(Map<String, String> q) {
        return reply("list", page(galleries, q));
    }

    synchronized Map<String, Object> galleryDetails(Map<String, String> q) {
        List<Image> images = galleryImages.get(num(q.get("id"), -1));
        if (images == null) throw new Fail("NOT_FOUND");
        return reply("images", images);
    }

    synchronized Map<String, Object> newsEvent(Map<String, String> q) {
        long id = num(q.get("id"), -1);
        NewsEvent n = newsEvents.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("NOT_FOUND"));
        return reply("news_event", n, "images", newsImages.get(id));
    }

    synchronized Map<String, Object> text(Map<String, String> q) {
        String text = texts.get(String.valueOf(q.get("type")));
        if (text == null) throw new Fail("NOT_FOUND");
        return reply("data", text);
    }

    /** Registers a device or updates it; fields left out keep their earlier value. */
    synchronized Map<String, Object> device(Map<String, String> q) {
        if (blank(q.get("device_id"))) throw new Fail("INVALID_PARAM");
        devices.computeIfAbsent(q.get("device_id"), k -> new LinkedHashMap<>()).putAll(q);
        return reply();
    }

    synchronized Map<String, Map<String, String>> devices() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        devices.forEach((k, v) -> copy.put(k, new LinkedHashMap<>(v)));
        return copy;
    }

    // ---- Strava

    /** Stands in for Strava's sign-in page; returns false for an unknown user. */
    synchronized boolean stravaConnect(Map<String, String> q) {
        User u = users.stream().filter(x -> x.id == num(q.get("user_id"), -1)).findFirst().orElse(null);
        if (u != null) u.stravaLinked = true;
        return u != null;
    }

    synchronized Map<String, Object> stravaActivities(Map<String, String> q) {
        User u = stravaUser(q);
        List<Long> synced = new ArrayList<>();
        for (Run r : runs) if (r.user_app_id == u.id && r.strava_activity_id != null) synced.add(r.strava_activity_id);
        return reply("list", stravaActivities, "extra", synced);
    }

    synchronized Map<String, Object> stravaSync(Map<String, String> q) {
        User u = stravaUser(q);
        long aid = num(q.get("strava_activity_id"), -1), cid = num(q.get("challenge_id"), -1);
        Strava a = stravaActivities.stream().filter(x -> x.id == aid).findFirst().orElseThrow(() -> new Fail("NOT_FOUND"));
        for (Run r : runs) if (r.user_app_id == u.id && Long.valueOf(aid).equals(r.strava_activity_id)) throw new Fail("ACTIVITY_ALREADY_EXIST");
        String day = a.start_date_local.substring(0, 10);
        if (cid != -1) {
            Challenge c = challenge(cid);
            if (day.compareTo(day(c.start_date)) < 0 || day.compareTo(day(c.end_date)) > 0) throw new Fail("OUT_OF_RANGE");
        }
        Run run = new Run();
        run.user_app_id = u.id;
        run.challenge_id = cid == -1 ? null : cid;
        run.type = a.type.toUpperCase(Locale.ROOT);
        run.distance = Math.round(a.distance);
        run.step = (long) (a.distance / 0.76); // the app's stride estimate
        run.duration = a.moving_time * 1000;
        run.calories = Math.round(a.calories);
        // Pace in minutes per km, the unit the app keeps in avg_speed; under 10 m it reads as 0.
        run.avg_speed = run.distance < 10 ? 0 : (a.moving_time / 60.0) / (run.distance / 1000.0);
        run.image = a.map == null ? "" : a.map.summary_polyline;
        run.strava_activity_id = a.id;
        run.finish = 1;
        return reply("data", store(run, format(DATE_TIME, parse(STRAVA_DATE, a.start_date_local))));
    }

    private User stravaUser(Map<String, String> q) {
        User u = user(q.get("user_id"));
        if (!u.stravaLinked) throw new Fail("USER_NOT_FOUND");
        return u;
    }

    // ---- helpers

    static Map<String, Object> reply(Object... fields) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", "success");
        reply.put("messages", "SUCCESS");
        for (int i = 0; i + 1 < fields.length; i += 2) reply.put((String) fields[i], fields[i + 1]);
        return reply;
    }

    /** A copy for replies: fresh totals and no password. */
    private User view(User u) {
        User v = copy(u, User.class);
        long[] s = sums(u.id, null);
        v.password = "";
        v.total_distance = s[0];
        v.total_step = s[1];
        v.total_duration = s[2];
        v.total_calories = s[3];
        return v;
    }

    private <T> T copy(T o, Class<T> type) {
        return gson.fromJson(gson.toJson(o), type);
    }

    private User user(String id) {
        return user(num(id, -1));
    }

    private User user(long uid) {
        return users.stream().filter(u -> u.id == uid).findFirst().orElseThrow(() -> new Fail("USER_NOT_FOUND"));
    }

    private Challenge challenge(long id) {
        return challenges.stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new Fail("NOT_FOUND"));
    }

    private static Long challengeId(Map<String, String> q) {
        long id = num(q.get("challenge_id"), -1);
        return id > 0 ? id : null;
    }

    private User byEmail(String email) {
        return email == null ? null : users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private static String email(Map<String, String> q) {
        return blank(q.get("email")) ? null : q.get("email").trim();
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        long count = Math.max(1, num(q.get("count"), 20)), page = Math.max(1, num(q.get("page"), 1));
        int from = (int) Math.min(all.size(), (page - 1) * count);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), from + count)));
    }

    static long num(String s, long otherwise) {
        try {
            return blank(s) ? otherwise : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail("INVALID_PARAM");
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String day(String dateTime) {
        return dateTime.substring(0, 10);
    }

    private static String now() {
        return format(DATE_TIME, new Date());
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(String.valueOf(text));
        } catch (ParseException e) {
            throw new Fail("INVALID_PARAM");
        }
    }
}
