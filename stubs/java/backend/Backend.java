package backend;

import backend.Request.Reply;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's backend, which can't be had here: one small HTTPS server on 127.0.0.1:443 that answers
 * every host name the app calls (they resolve to this machine through stubs/hosts) with the one API behind them:
 * sign-up, phone OTP, login and OAuth tokens, forgot/change password, the next quiz, user and payment information,
 * cash-out, profile update and image upload, contacts import, leaderboards, promo code, sponsor lives, daily
 * answers and error logs. It does the work from what it is sent, on in-memory state loaded from stubs/seed.json;
 * nothing is persisted. Used by the tests and by the README's start command; it is not part of the app.
 * <p>
 * TLS: system properties tls.keystore and tls.pass name the PKCS12 keystore made by keytool at build time.
 * OTPs are random; tests read them with {@link #otpFor(String)}. Its threads are daemons: it stops with the JVM.
 */
public final class Backend {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String USER = "/api/v2/user/";
    private static final String NO_IMAGE = "No profile image"; // what the app's lists take for "no picture"
    private static final long OTP_LIFETIME_MS = 10 * 60 * 1000L;
    private static final long WEEK_MS = 7 * 24 * 60 * 60 * 1000L;

    private static Backend instance;

    // ---- state ----
    private static final class User {
        int id;
        String name, email, password, birthDate, phone, gender, location, referralCode, imageUrl;
        Integer referredBy;
        boolean verified, threeLivesTaken, profileBonusTaken;
        int lives, erasers, points;
        final List<long[]> earnings = new ArrayList<>(); // {epoch millis, amount}
        double paidOut;
        final Map<String, String[]> payments = new LinkedHashMap<>(); // method -> {method, number, account type}

        double balance() {
            return earned(0) - paidOut;
        }

        double earned(long since) {
            double sum = 0;
            for (long[] e : earnings) if (e[0] >= since) sum += e[1];
            return sum;
        }
    }

    private static final class Otp {
        final String code, purpose;
        final long expires;

        Otp(String code, String purpose, long expires) {
            this.code = code;
            this.purpose = purpose;
            this.expires = expires;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>(); // access token -> user id
    private final Map<String, Otp> otps = new HashMap<>(); // phone -> last OTP
    private final Set<String> passwordResetAllowed = new HashSet<>(); // phones whose reset OTP matched
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<JsonElement> answers = new ArrayList<>();
    private final List<JsonArray> logs = new ArrayList<>(); // one array per upload
    private final List<String> paths = new ArrayList<>(); // the path of each request, in order
    private final Object gate = new Object(); // guards heldPath
    private String heldPath; // requests to paths that start with it wait until release()
    private JsonObject seed;
    private long loadedAt, quizAt;
    private int nextId;

    // ---- routes ----
    private interface Handler {
        Reply handle(Request r, Matcher path);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean bearer;
        final Handler handler;

        Route(String method, String path, boolean bearer, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.bearer = bearer;
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private HttpsServer server;

    private Backend() {
        // the last argument: the app sends "Authorization: Bearer <token>" there, and the token must be one issued here
        route("POST", "/oauth/token", false, this::token);
        route("POST", USER + "registration", false, this::registration);
        route("POST", USER + "login", false, this::login);
        route("POST", USER + "phone-verification-request", false, this::phoneOtp);
        route("POST", USER + "verify-phone-number", false, this::verifyPhone);
        route("POST", USER + "request-forgot-password-otp", false, this::forgotPasswordOtp);
        route("POST", USER + "verify-forgot-password-otp", false, this::verifyForgotPasswordOtp);
        route("POST", USER + "create-new-password", false, this::createNewPassword);
        route("POST", USER + "change-password", true, this::changePassword);
        route("GET", USER + "next-quiz-information", false, this::nextQuiz);
        route("GET", USER + "sponsor-image/(\\d+)\\.png", false, this::sponsorImage);
        route("GET", USER + "get-user-information/([^/]+)", true, this::userInformation);
        route("POST", USER + "store-payment-information", true, this::storePayment);
        route("POST", USER + "submit-payment-request", true, this::paymentRequest);
        route("POST", USER + "user-information-update", true, this::updateUser);
        route("POST", USER + "profile-image-upload", true, this::uploadImage);
        route("GET", USER + "profile-image/([^/]+)", false, this::profileImage);
        route("POST", USER + "import-phone-number", true, this::importContacts);
        route("GET", USER + "leaderboard/(weekly|all)", true, this::leaderboard);
        route("POST", USER + "submit-promo-code", false, this::promoCode);
        route("POST", USER + "get-three-life", false, this::threeLives);
        route("POST", "/api/v1/daily/submit-answer", true, this::submitAnswers);
        route("POST", "/api/v1/log/store-user-log", false, this::storeLogs);
        reset();
    }

    private void route(String method, String path, boolean bearer, Handler handler) {
        routes.add(new Route(method, path, bearer, handler));
    }

    // ---- what tests use ----

    /** Starts the one shared stand-in (once; later calls return it). */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend backend = new Backend();
            backend.listen();
            instance = backend;
        }
        return instance;
    }

    /** The last OTP generated for a phone number (any spelling the app accepts: 017..., 88017..., +88017...), or null. */
    public synchronized String otpFor(String phone) {
        Otp otp = otps.get(phone(phone));
        return otp == null ? null : otp.code;
    }

    /** Drops all state (users, tokens, OTPs, uploads, answers, logs) and loads stubs/seed.json again. */
    public synchronized void reset() {
        release();
        users.clear();
        tokens.clear();
        otps.clear();
        passwordResetAllowed.clear();
        images.clear();
        answers.clear();
        logs.clear();
        paths.clear();
        nextId = 1;
        loadedAt = System.currentTimeMillis() / 1000 * 1000;
        try {
            seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the backend seed " + seedFile().toAbsolutePath(), e);
        }
        JsonObject quiz = seed.getAsJsonObject("quiz");
        if (quiz.has("startsInMinutes")) {
            quizAt = loadedAt + quiz.get("startsInMinutes").getAsLong() * 60_000L;
        } else {
            try {
                quizAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(quiz, "date") + " " + str(quiz, "time")).getTime();
            } catch (java.text.ParseException e) {
                throw new IllegalStateException("seed quiz: give startsInMinutes, or date (yyyy-MM-dd) and time (HH:mm:ss)", e);
            }
        }
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject s = element.getAsJsonObject();
            User user = newUser(str(s, "name"), str(s, "email"), str(s, "password"), str(s, "birthDate"));
            user.phone = phone(str(s, "phone"));
            user.verified = !user.phone.isEmpty();
            user.gender = s.has("gender") ? str(s, "gender") : null;
            user.location = s.has("location") ? str(s, "location") : null;
            if (s.has("referralCode")) user.referralCode = str(s, "referralCode"); // else the random one newUser gave
            if (s.has("earnings")) {
                for (JsonElement e : s.getAsJsonArray("earnings")) {
                    JsonObject earning = e.getAsJsonObject();
                    long at = loadedAt - earning.get("daysAgo").getAsLong() * 24 * 60 * 60 * 1000L;
                    user.earnings.add(new long[]{at, earning.get("amount").getAsLong()});
                }
            }
        }
    }

    private static Path seedFile() {
        String property = System.getProperty("backend.seed");
        if (property != null) return Paths.get(property);
        Path local = Paths.get("stubs", "seed.json");
        String hosts = System.getProperty("jdk.net.hosts.file"); // stubs/hosts: the seed lies beside it
        if (!Files.exists(local) && hosts != null) return Paths.get(hosts).resolveSibling("seed.json");
        return local;
    }

    // ---- server ----

    private void listen() {
        String keystore = System.getProperty("tls.keystore");
        String pass = System.getProperty("tls.pass");
        if (keystore == null || pass == null) {
            throw new IllegalStateException("system properties tls.keystore and tls.pass must name the stand-in's PKCS12 keystore");
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore)) {
                keys.load(in, pass.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "backend");
                thread.setDaemon(true);
                return thread;
            }));
            // the server's dispatcher thread is a daemon only if the thread that starts it is one
            Thread starter = new Thread(server::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("the backend stand-in cannot listen on 127.0.0.1:443", e);
        }
    }

    private void serve(HttpExchange exchange) {
        try {
            Reply reply;
            try {
                Request request = new Request(exchange);
                synchronized (gate) {
                    while (heldPath != null && request.path.startsWith(heldPath)) gate.wait();
                }
                reply = dispatch(request);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.text(500, "Internal error: " + e);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            exchange.getResponseBody().write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private synchronized Reply dispatch(Request r) {
        paths.add(r.path);
        boolean known = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(r.path);
            if (!m.matches()) continue;
            known = true;
            if (!route.method.equals(r.method)) continue;
            if (route.bearer && !tokens.containsKey(r.bearer())) return Reply.text(401, "Unauthorized");
            return route.handler.handle(r, m);
        }
        return known ? Reply.text(405, "Method Not Allowed") : Reply.text(404, "Not Found");
    }

    // ---- sign-up, OTP, login ----

    private Reply token(Request r, Matcher m) {
        String[] client = r.basic();
        JsonObject expected = seed.getAsJsonObject("client");
        if (client == null || !client[0].equals(str(expected, "id")) || !client[1].equals(str(expected, "secret"))) {
            return oauthError(401, "invalid_client", "Bad client credentials");
        }
        if (!r.param("grant_type").equals("password")) {
            return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + r.param("grant_type"));
        }
        String username = r.param("username");
        User user = username.contains("@") ? byEmail(username) : byPhone(username);
        if (user == null || !user.password.equals(r.param("password"))) {
            return oauthError(400, "invalid_grant", "Bad credentials");
        }
        String access = UUID.randomUUID().toString();
        tokens.put(access, user.id);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("access_token", access);
        reply.put("token_type", "bearer");
        reply.put("refresh_token", UUID.randomUUID().toString());
        reply.put("scope", "read write");
        return Reply.json(reply);
    }

    private static Reply oauthError(int status, String error, String description) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", error);
        reply.put("error_description", description);
        return Reply.json(status, reply);
    }

    private Reply registration(Request r, Matcher m) {
        String name = r.param("full_name").trim(), email = r.param("email_address").trim(), password = r.param("password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return Reply.text(400, "full_name, email_address and password are required");
        }
        if (byEmail(email) != null) return Reply.text("Email address already exists");
        return Reply.text(String.valueOf(newUser(name, email, password, r.param("date_of_birth")).id));
    }

    private Reply login(Request r, Matcher m) {
        User user = r.has("phone_number") ? byPhone(r.param("phone_number")) : byEmail(r.param("email_address"));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (user == null || !user.password.equals(r.param("password"))) {
            reply.put("message", "Invalid username or password");
            return Reply.json(reply);
        }
        reply.put("user_id", String.valueOf(user.id));
        reply.put("message", user.verified ? "Login Successful" : "You have to verify your phone number first");
        reply.put("is_verified", String.valueOf(user.verified));
        reply.put("is_app_installed", String.valueOf(user.threeLivesTaken));
        return Reply.json(reply);
    }

    private Reply phoneOtp(Request r, Matcher m) {
        String phone = phone(r.param("phone_number"));
        if (phone.isEmpty()) return Reply.text(400, "phone_number is required");
        if (byPhone(phone) != null) return Reply.text("This phone number is already registered");
        issueOtp(phone, "verify");
        return Reply.text("Verification code sent to " + phone);
    }

    private Reply verifyPhone(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        String phone = phone(r.param("phone_number"));
        if (user == null) return Reply.text("User not found");
        User holder = byPhone(phone);
        if (holder != null && holder != user) return Reply.text("This phone number is already registered");
        if (!takeOtp(phone, "verify", r.param("verification_code"))) return Reply.text("Verification code does not match");
        user.phone = phone;
        user.verified = true;
        return Reply.text("Phone Number Verified");
    }

    private Reply forgotPasswordOtp(Request r, Matcher m) {
        String phone = phone(r.param("phone_number"));
        if (byPhone(phone) == null) return Reply.text("This phone number is not registered");
        issueOtp(phone, "reset");
        return Reply.text("Verification code sent to " + phone);
    }

    private Reply verifyForgotPasswordOtp(Request r, Matcher m) {
        String phone = phone(r.param("phone_number"));
        if (!takeOtp(phone, "reset", r.param("verification_code"))) return Reply.text("OTP Not Matched");
        passwordResetAllowed.add(phone);
        return Reply.text("OTP Matched");
    }

    private Reply createNewPassword(Request r, Matcher m) {
        String phone = phone(r.param("phone_number"));
        User user = byPhone(phone);
        if (user == null || !passwordResetAllowed.contains(phone)) return Reply.text("Verify the OTP sent to your phone first");
        if (r.param("new_password").isEmpty()) return Reply.text("New password can not be empty");
        passwordResetAllowed.remove(phone);
        user.password = r.param("new_password");
        return Reply.text("New Password Updated!");
    }

    private Reply changePassword(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        if (user == null) return Reply.text("User not found");
        if (!user.password.equals(r.param("old_password"))) return Reply.text("Old password does not match");
        if (r.param("new_password").isEmpty()) return Reply.text("New password can not be empty");
        user.password = r.param("new_password");
        return Reply.text("Password changed successfully");
    }

    // ---- quiz ----

    private Reply nextQuiz(Request r, Matcher m) {
        // seed "clockOffsetMinutes" (optional): how far the server's clock runs ahead of the device's
        long now = System.currentTimeMillis() + (seed.has("clockOffsetMinutes") ? seed.get("clockOffsetMinutes").getAsLong() * 60_000L : 0);
        JsonObject quiz = seed.getAsJsonObject("quiz");
        JsonObject sponsor = seed.getAsJsonObject("sponsor");
        String loaded = time("yyyy-MM-dd HH:mm:ss", loadedAt);
        int sponsorId = sponsor.get("id").getAsInt();

        Map<String, Object> sponsorInfo = new LinkedHashMap<>();
        sponsorInfo.put("ad_sponsor_id", sponsorId);
        sponsorInfo.put("ad_sponsor_name", str(sponsor, "name"));
        sponsorInfo.put("image_path", "https://" + r.host + USER + "sponsor-image/" + sponsorId + ".png");
        sponsorInfo.put("created_at", loaded);
        sponsorInfo.put("updated_at", loaded);

        Map<String, Object> next = new LinkedHashMap<>();
        next.put("quiz_id", quiz.get("id").getAsInt());
        next.put("quiz_name", str(quiz, "name"));
        next.put("quiz_money", quiz.get("money").getAsInt());
        next.put("quiz_date", time("yyyy-MM-dd", quizAt));
        next.put("quiz_time", time("HH:mm:ss", quizAt));
        // live (the app opens the quiz page) from liveMinutesBefore minutes before the start
        long liveFrom = quizAt - (quiz.has("liveMinutesBefore") ? quiz.get("liveMinutesBefore").getAsLong() : 0) * 60_000L;
        next.put("quiz_status", now >= liveFrom);
        next.put("video_id", quiz.has("videoId") ? quiz.get("videoId").getAsInt() : 0);
        next.put("ad_sponsor_id", sponsorId);
        next.put("question_number", quiz.get("questionNumber").getAsInt());
        next.put("quiz_complete", false);
        next.put("quiz_counter", 0);
        next.put("created_at", loaded);
        next.put("updated_at", loaded);

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("server_time", time("HH:mm:ss", now));
        reply.put("app_version", str(seed, "appVersion"));
        reply.put("sponsor_info", sponsorInfo);
        reply.put("next_quiz", next);
        reply.put("database_time", time("yyyy-MM-dd HH:mm:ss", now));
        return Reply.json(reply);
    }

    private Reply sponsorImage(Request r, Matcher m) {
        JsonObject sponsor = seed.getAsJsonObject("sponsor");
        if (!m.group(1).equals(sponsor.get("id").getAsString())) return Reply.text(404, "Not Found");
        int color = Integer.parseInt(str(sponsor, "imageColor").replace("#", ""), 16);
        return new Reply(200, "image/png", Png.disc(96, color));
    }

    // ---- user information, payments ----

    private Reply userInformation(Request r, Matcher m) {
        User user = user(m.group(1));
        if (user == null) return Reply.text(404, "User not found");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("full_name", user.name);
        info.put("gender", user.gender);
        info.put("phone_number", user.phone == null || user.phone.isEmpty() ? null : user.phone);
        info.put("email_address", user.email);
        info.put("location", user.location);
        info.put("user_id", user.id);
        info.put("promo_code", user.referralCode);
        Map<String, Object> lifeEraser = new LinkedHashMap<>();
        lifeEraser.put("life_count", user.lives);
        lifeEraser.put("eraser_count", user.erasers);
        lifeEraser.put("point_count", user.points);

        Map<String, Object> reply = new LinkedHashMap<>();
        if (user.imageUrl != null) reply.put("profile_image", Map.of("file_name", user.imageUrl));
        reply.put("user_info", info);
        reply.put("user_account", Map.of("total_amount", user.balance()));
        reply.put("life_eraser_info", lifeEraser);
        reply.put("payment_info", payments(user));
        return Reply.json(reply);
    }

    private static List<Map<String, Object>> payments(User user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] p : user.payments.values()) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("payment_method", p[0]);
            entry.put("mobile_banking_number", p[1]);
            entry.put("mobile_banking_account_type", p[2]);
            list.add(entry);
        }
        return list;
    }

    private Reply storePayment(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        if (user == null) return Reply.text("User not found");
        String method = r.param("payment_method").trim().toLowerCase(Locale.ROOT);
        String number = r.param("mobile_banking_number").trim();
        if (method.isEmpty() || number.isEmpty()) return Reply.text(400, "payment_method and mobile_banking_number are required");
        boolean existed = user.payments.containsKey(method);
        user.payments.put(method, new String[]{method, number, r.param("mobile_banking_account_type")});
        return Reply.text(existed ? "Payment information updated successfully" : "Payment information saved successfully");
    }

    private Reply paymentRequest(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        if (user == null) return Reply.text("User not found");
        double amount;
        try {
            amount = Double.parseDouble(r.param("request_amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String method = r.param("payment_type").trim().toLowerCase(Locale.ROOT);
        if (!(amount > 0)) return Reply.text("Invalid amount");
        if (!user.payments.containsKey(method)) return Reply.text("Please add your " + method + " number first");
        if (amount > user.balance()) return Reply.text("Insufficient balance");
        user.paidOut += amount;
        return Reply.text("Your payment request of " + money(amount) + " BDT to " + method + " "
                + user.payments.get(method)[1] + " has been submitted");
    }

    private Reply updateUser(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        if (user == null) return Reply.text("User not found");
        String email = r.param("email_address").trim();
        User holder = email.isEmpty() ? null : byEmail(email);
        if (holder != null && holder != user) return Reply.text("Email address already exists");
        if (!r.param("full_name").trim().isEmpty()) user.name = r.param("full_name").trim();
        if (!email.isEmpty()) user.email = email;
        if (!r.param("gender").trim().isEmpty()) user.gender = r.param("gender").trim();
        if (!r.param("location").trim().isEmpty()) user.location = r.param("location").trim();
        // the first time the profile is complete: one extra life ("Gender"/"Location" are the app's placeholders)
        boolean complete = filled(user.gender, "Gender") && filled(user.location, "Location");
        if (complete && !user.profileBonusTaken) {
            user.profileBonusTaken = true;
            user.lives++;
            return Reply.text("User information updated and you have got one extra life");
        }
        return Reply.text("User information updated");
    }

    private static boolean filled(String value, String placeholder) {
        return value != null && !value.isEmpty() && !value.equals(placeholder);
    }

    private Reply uploadImage(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        if (user == null) return Reply.json(404, Map.of("message", "User not found"));
        Request.FilePart file = r.files.get("file");
        if (file == null || file.bytes.length == 0) return Reply.json(400, Map.of("message", "No file was sent"));
        String name = "user" + user.id + "-" + file.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        images.put(name, file.bytes);
        user.imageUrl = "https://" + r.host + USER + "profile-image/" + name;
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("message", "Profile image uploaded successfully");
        reply.put("data", List.of(Map.of("fileDownloadUri", user.imageUrl)));
        return Reply.json(reply);
    }

    private Reply profileImage(Request r, Matcher m) {
        byte[] image = images.get(m.group(1));
        if (image == null) return Reply.text(404, "Not Found");
        return new Reply(200, imageType(image), image);
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return "image/png";
    }

    // ---- friends, leaderboard ----

    private Reply importContacts(Request r, Matcher m) {
        JsonObject body;
        try {
            body = r.json().getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.text(400, "A JSON object {\"UserID\":{\"user_ID\":...},\"Contacts\":[...]} is required");
        }
        JsonObject owner = body.has("UserID") && body.get("UserID").isJsonObject() ? body.getAsJsonObject("UserID") : new JsonObject();
        User self = user(str(owner, "user_ID"));
        List<User> friends = new ArrayList<>();
        List<Map<String, Object>> others = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        JsonArray contacts = body.has("Contacts") && body.get("Contacts").isJsonArray() ? body.getAsJsonArray("Contacts") : new JsonArray();
        for (JsonElement element : contacts) {
            if (!element.isJsonObject()) continue;
            JsonObject contact = element.getAsJsonObject();
            String phone = phone(str(contact, "phone_number"));
            if (phone.isEmpty() || !seen.add(phone) || (self != null && phone.equals(self.phone))) continue;
            User user = byPhone(phone);
            if (user != null) {
                friends.add(user);
            } else {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("user_id", "");
                entry.put("user_full_name", str(contact, "name"));
                entry.put("user_phone_number", str(contact, "phone_number"));
                entry.put("user_total_amount", "0");
                entry.put("user_pi_file_name", NO_IMAGE);
                entry.put("status", false);
                others.add(entry);
            }
        }
        friends.sort(Comparator.comparingDouble((User u) -> -u.balance()).thenComparing(u -> u.name));
        List<Map<String, Object>> result = new ArrayList<>();
        for (User user : friends) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("user_id", String.valueOf(user.id));
            entry.put("user_full_name", user.name);
            entry.put("user_phone_number", user.phone);
            entry.put("user_total_amount", money(user.balance()));
            entry.put("user_pi_file_name", user.imageUrl == null ? NO_IMAGE : user.imageUrl);
            entry.put("status", true);
            result.add(entry);
        }
        result.addAll(others);
        return Reply.json(Map.of("result", result));
    }

    private Reply leaderboard(Request r, Matcher m) {
        long since = m.group(1).equals("weekly") ? System.currentTimeMillis() - WEEK_MS : 0;
        List<User> ranked = new ArrayList<>();
        for (User user : users.values()) if (user.earned(since) > 0) ranked.add(user);
        ranked.sort(Comparator.comparingDouble((User u) -> -u.earned(since)).thenComparing(u -> u.name));
        List<Map<String, Object>> result = new ArrayList<>();
        for (User user : ranked) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("Name", user.name);
            entry.put("Money", money(user.earned(since)));
            entry.put("Image", user.imageUrl == null ? NO_IMAGE : user.imageUrl);
            result.add(entry);
        }
        return Reply.json(Map.of("result", result));
    }

    // ---- promo code, sponsor lives ----

    private Reply promoCode(Request r, Matcher m) {
        User user = byPhone(r.param("phone_number"));
        if (user == null) return Reply.text("User not found");
        User owner = null;
        for (User u : users.values()) if (u.referralCode.equals(r.param("referral_code").trim())) owner = u;
        if (owner == null || owner == user) return Reply.text("Referral Code Not Found");
        if (user.referredBy != null) return Reply.text("You have already added a referral code");
        user.referredBy = owner.id;
        user.erasers++;
        return Reply.text("Referral Code Added");
    }

    private Reply threeLives(Request r, Matcher m) {
        User user = user(r.param("user_id"));
        if (user == null) return Reply.text("User not found");
        if (user.threeLivesTaken) return Reply.text("You have already got three extra life");
        user.threeLivesTaken = true;
        user.lives += 3;
        return Reply.text("You have got three extra life");
    }

    // ---- daily answers, error logs ----

    private Reply submitAnswers(Request r, Matcher m) {
        JsonArray list = array(r);
        if (list == null || list.size() == 0) return Reply.text(400, "A JSON array of answers is required");
        for (JsonElement e : list) {
            JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (user(str(a, "user_id")) == null || !a.has("question_id") || !a.has("answer")) {
                return Reply.text(400, "Each answer needs a known user_id, question_id and answer");
            }
        }
        list.forEach(answers::add);
        return Reply.text(list.size() + " answers submitted successfully");
    }

    private Reply storeLogs(Request r, Matcher m) {
        JsonArray list = array(r);
        if (list == null) return Reply.text(400, "A JSON array of logs is required");
        logs.add(list);
        return Reply.text("Log submitted successfully");
    }

    /** Until release() (or reset()), requests to paths that start with prefix wait before they are served (for tests: late replies). */
    public void hold(String prefix) {
        synchronized (gate) {
            heldPath = prefix;
        }
    }

    /** Serves the held requests. */
    public void release() {
        synchronized (gate) {
            heldPath = null;
            gate.notifyAll();
        }
    }

    /** How many requests came to a path since the last reset (for tests). */
    public synchronized long requests(String path) {
        return paths.stream().filter(path::equals).count();
    }

    /** The error-log uploads received since the last reset, one JSON array each (for tests). */
    public synchronized List<JsonArray> logs() {
        return new ArrayList<>(logs);
    }

    private static JsonArray array(Request r) {
        try {
            JsonElement body = r.json();
            return body.isJsonArray() ? body.getAsJsonArray() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- helpers ----

    private User newUser(String name, String email, String password, String birthDate) {
        JsonObject start = seed.getAsJsonObject("newUser");
        User user = new User();
        user.id = nextId++;
        user.name = name;
        user.email = email;
        user.password = password;
        user.birthDate = birthDate;
        user.lives = start.get("lives").getAsInt();
        user.erasers = start.get("erasers").getAsInt();
        user.points = start.get("points").getAsInt();
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder code = new StringBuilder("QsM"); // the app accepts ^QsM[A-Za-z0-9]*$
            for (int i = 0; i < 5; i++) code.append(alphabet.charAt(random.nextInt(alphabet.length())));
            user.referralCode = code.toString();
        } while (referralTaken(user.referralCode));
        users.put(user.id, user);
        return user;
    }

    private boolean referralTaken(String code) {
        for (User u : users.values()) if (code.equals(u.referralCode)) return true;
        return false;
    }

    private void issueOtp(String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(phone, new Otp(code, purpose, System.currentTimeMillis() + OTP_LIFETIME_MS));
    }

    /** True, and the OTP is used up, when code is the live OTP of this purpose for the phone. */
    private boolean takeOtp(String phone, String purpose, String code) {
        Otp otp = otps.get(phone);
        if (otp == null || !otp.purpose.equals(purpose) || otp.expires < System.currentTimeMillis()
                || !otp.code.equals(code.trim())) {
            return false;
        }
        otps.remove(phone);
        return true;
    }

    private User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User byPhone(String phone) {
        String normalized = phone(phone);
        if (normalized.isEmpty()) return null;
        for (User u : users.values()) if (normalized.equals(u.phone)) return u;
        return null;
    }

    /** A Bangladeshi mobile number as 01XXXXXXXXX, whether written 01..., 8801... or +88 01... (other numbers: digits only). */
    private static String phone(String text) {
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        if (digits.startsWith("880") && digits.length() == 13) return digits.substring(2);
        return digits;
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.format(Locale.US, "%.2f", amount);
    }

    private static String time(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
