package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The members service and its OAuth token address: users with hashed passwords, access and
 * refresh tokens that expire, sign-up with an activation link, password reset, social sign-in,
 * profiles, plans, device tokens, and anonymous (guest) identities keyed by push token. Mail the
 * service sends is kept in {@link #outbox}.
 */
public class MembersEndpoints {

    /** A member. plan is a MembershipPlan name, role "USER" or "ADMIN". */
    public static class User {
        public final long id;
        public volatile String email;
        volatile String salt;
        volatile String passwordHash;
        public volatile String firstName;
        public volatile String lastName;
        public volatile String plan = "Free";
        public volatile String role = "USER";
        /** A new member is disabled until the activation link is followed. */
        public volatile boolean enabled;
        public volatile String deviceToken;
        public volatile String platform;
        /** The member's broker, or null; with a broker, hasEmail tells whether it has an e-mail on file. */
        public volatile String broker;
        public volatile boolean hasEmail = true;
        /** The profile fields of getProfile/updateProfile, under the names the app sends. */
        public final Map<String, String> profile = new ConcurrentHashMap<>();

        User(long id) {
            this.id = id;
        }

        public boolean passwordIs(String password) {
            return password != null && hash(salt, password).equals(passwordHash);
        }

        public void setPassword(String password) {
            salt = UUID.randomUUID().toString();
            passwordHash = hash(salt, password);
        }
    }

    /** A guest device: its push token and platform, and the token it authenticates with. */
    public static class Anonymous {
        public final String id;
        public final String token;
        public volatile String deviceToken;
        public volatile String platform;
        public volatile long lastSeen;

        Anonymous(String id, String token) {
            this.id = id;
            this.token = token;
        }
    }

    /** A mail the service sent: the address, the subject and the link it carries. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String link;

        Mail(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }
    }

    /** An account at a sign-in provider, known to the service through the auth code it issued. */
    private static final class SocialAccount {
        final String provider;
        final String email;
        final String firstName;
        final String lastName;

        SocialAccount(String provider, String email, String firstName, String lastName) {
            this.provider = provider;
            this.email = email;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    /** The countries of the profile form: id, code, name, chosen as nationality, as residence. */
    static final Object[][] COUNTRIES = {{1, "GB", "United Kingdom", true, true}, {2, "DE", "Germany", true, true},
            {3, "IR", "Iran", true, false}, {4, "AE", "United Arab Emirates", false, true}};

    /** The profile fields a member may change through updateProfile. */
    static final List<String> PROFILE_FIELDS = List.of("gender", "city", "line", "mobile", "telephone", "linkedIn", "viber",
            "skype", "icq", "yahooId", "whatsApp", "nationalityCountry.id", "resistanceCountry.id");

    private static final class Grant {
        final User user;
        final long expires;

        Grant(User user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    public volatile long accessTokenMillis = 60 * 60 * 1000L;
    public volatile long refreshTokenMillis = 30L * 24 * 60 * 60 * 1000;
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Anonymous> anonymous = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    /** Every mail sent, oldest first. */
    public final List<Mail> outbox = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, User> activationTokens = new ConcurrentHashMap<>();
    private final Map<String, User> resetTokens = new ConcurrentHashMap<>();
    private final Map<String, SocialAccount> socialCodes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();
    private BackendServer server;

    /** Stores a member (enabled, so it can sign in at once) and returns it. */
    public User addUser(String email, String password, String firstName, String lastName) {
        User user = new User(ids.incrementAndGet());
        user.email = email;
        user.setPassword(password);
        user.firstName = firstName;
        user.lastName = lastName;
        user.enabled = true;
        users.put(email.toLowerCase(), user);
        return user;
    }

    /**
     * The provider's side of a social sign-in: the account signs in at the provider, which hands
     * the app this one-time auth code for the service to redeem.
     */
    public String issueSocialCode(String provider, String email, String firstName, String lastName) {
        String code = newToken();
        socialCodes.put(code, new SocialAccount(provider, email, firstName, lastName));
        return code;
    }

    /** The latest mail sent to the address, or null. */
    public Mail lastMailTo(String email) {
        synchronized (outbox) {
            for (int i = outbox.size() - 1; i >= 0; i--) {
                if (outbox.get(i).to.equalsIgnoreCase(email)) return outbox.get(i);
            }
        }
        return null;
    }

    /** The member whose unexpired access token the call carries as "Bearer <token>", or null. */
    public User userFor(BackendServer.Call call) {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        Grant grant = accessTokens.get(header.substring(7).trim());
        return grant == null || grant.expires < System.currentTimeMillis() ? null : grant.user;
    }

    /** Makes every token issued so far expire now (as time passing would). */
    public void expireAccessTokens() {
        accessTokens.replaceAll((token, grant) -> new Grant(grant.user, 0));
    }

    public void expireRefreshTokens() {
        refreshTokens.replaceAll((token, grant) -> new Grant(grant.user, 0));
    }

    static BackendServer.Reply ok(Map<String, ?> fields) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>(fields);
        body.put("error", "0");
        return BackendServer.Reply.json(200, body);
    }

    static BackendServer.Reply refused(String message) throws IOException {
        return BackendServer.Reply.json(200, Map.of("error", message));
    }

    static BackendServer.Reply unauthorized() throws IOException {
        return BackendServer.Reply.json(401, Map.of("error", "invalid_token", "error_description", "Access token expired"));
    }

    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /** A new access token for the member, with a new refresh token or (refresh grant) the one it came with. */
    private BackendServer.Reply tokens(User user, String refresh) throws IOException {
        String access = newToken();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Grant(user, now + accessTokenMillis));
        if (refresh == null) {
            refresh = newToken();
            refreshTokens.put(refresh, new Grant(user, now + refreshTokenMillis));
        }
        return BackendServer.Reply.json(200, Map.of("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", accessTokenMillis / 1000, "userRole", user.role, "pforexPlan", user.plan));
    }

    /** Ends every session of the member (after a password reset). */
    private void revoke(User user) {
        accessTokens.values().removeIf(grant -> grant.user == user);
        refreshTokens.values().removeIf(grant -> grant.user == user);
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** Mails the member a one-time link to the path, stored in tokens. */
    private void mail(User user, String subject, String path, Map<String, User> tokens) {
        String token = newToken();
        tokens.put(token, user);
        outbox.add(new Mail(user.email, subject, server.url(BackendServer.MEMBERS + path) + "?token=" + token));
    }

    private User byEmail(BackendServer.Call call) {
        String email = call.params.get("emailAddress");
        return blank(email) ? null : users.get(email.trim().toLowerCase());
    }

    private static BackendServer.Reply badGrant(String description) throws IOException {
        return BackendServer.Reply.json(400, Map.of("error", "invalid_grant", "error_description", description));
    }

    void register(BackendServer server) {
        this.server = server;
        server.route(BackendServer.OAUTH, call -> {
            if ("password".equals(call.params.get("grant_type"))) {
                String username = call.params.get("username");
                User user = username == null ? null : users.get(username.toLowerCase());
                if (user == null || !user.passwordIs(call.params.get("password"))) return badGrant("Bad credentials");
                if (!user.enabled) return badGrant("User is disabled");
                return tokens(user, null);
            }
            if ("refresh_token".equals(call.params.get("grant_type"))) {
                String token = String.valueOf(call.params.get("refresh_token"));
                Grant grant = refreshTokens.get(token);
                if (grant == null) return badGrant("Invalid refresh token: " + token);
                if (grant.expires < System.currentTimeMillis()) return badGrant("Invalid refresh token (expired): " + token);
                return tokens(grant.user, token);
            }
            return BackendServer.Reply.json(400, Map.of("error", "unsupported_grant_type"));
        });
        server.route(BackendServer.MEMBERS + "getUser", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            user.deviceToken = call.params.getOrDefault("deviceToken", user.deviceToken);
            user.platform = call.params.getOrDefault("platform", user.platform);
            Map<String, Object> reply = new LinkedHashMap<>(Map.of("userId", String.valueOf(user.id), "email", user.email,
                    "firstName", String.valueOf(user.firstName), "lastName", String.valueOf(user.lastName)));
            if (user.broker != null) {
                reply.put("hasEmail", String.valueOf(user.hasEmail));
                reply.put("broker", user.broker);
            }
            return ok(reply);
        });
        server.route(BackendServer.MEMBERS + "addUser", call -> {
            String email = call.params.get("user.username");
            String password = call.params.get("user.password");
            if (blank(call.params.get("firstName")) || blank(call.params.get("lastName")) || blank(email)) {
                return refused("First name, last name and e-mail are required");
            }
            if (password == null || password.length() < 8) return refused("Password must be at least 8 characters");
            User user = new User(ids.incrementAndGet());
            user.email = email.trim();
            user.setPassword(password);
            user.firstName = call.params.get("firstName");
            user.lastName = call.params.get("lastName");
            if (users.putIfAbsent(user.email.toLowerCase(), user) != null) return refused("This e-mail is already registered");
            mail(user, "Activate your account", "activate", activationTokens);
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "activate", call -> {
            User user = activationTokens.remove(String.valueOf(call.params.get("token")));
            if (user == null) return BackendServer.Reply.text(404, "This activation link is not valid.");
            user.enabled = true;
            return BackendServer.Reply.text(200, "Your account is active. You can sign in now.");
        });
        server.route(BackendServer.MEMBERS + "resendVerificationLink", call -> {
            User user = byEmail(call);
            if (user == null) return refused("No account is registered with this e-mail");
            if (user.enabled) return refused("This account is already active");
            activationTokens.values().removeIf(pending -> pending == user);
            mail(user, "Activate your account", "activate", activationTokens);
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "forgotPassword", call -> {
            User user = byEmail(call);
            if (user == null) return refused("No account is registered with this e-mail");
            resetTokens.values().removeIf(pending -> pending == user);
            mail(user, "Reset your password", "resetPassword", resetTokens);
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "resetPassword", call -> {
            String token = String.valueOf(call.params.get("token"));
            if (!resetTokens.containsKey(token)) return BackendServer.Reply.text(404, "This reset link is not valid.");
            String password = call.params.get("password");
            if (password == null || password.length() < 8) {
                return BackendServer.Reply.text(200, "<form method=\"post\"><input type=\"hidden\" name=\"token\" value=\"" + token
                        + "\"><input type=\"password\" name=\"password\" minlength=\"8\"><button>Reset password</button></form>");
            }
            User user = resetTokens.remove(token);
            user.setPassword(password);
            revoke(user);
            return BackendServer.Reply.text(200, "Your password is changed. You can sign in now.");
        });
        server.route(BackendServer.MEMBERS + "addUserSocial", call -> {
            SocialAccount account = socialCodes.remove(String.valueOf(call.params.get("authCode")));
            if (blank(call.params.get("clientId")) || account == null || !account.provider.equals(call.params.get("socialProvider"))) {
                return refused("Invalid authorization code");
            }
            User user = users.computeIfAbsent(account.email.toLowerCase(), key -> {
                User created = new User(ids.incrementAndGet());
                created.email = account.email;
                created.firstName = account.firstName;
                created.lastName = account.lastName;
                created.enabled = true;
                return created;
            });
            if (!user.enabled) return refused("User is disabled");
            return tokens(user, null);
        });
        server.route(BackendServer.MEMBERS + "getProfile", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("firstName", String.valueOf(user.firstName));
            reply.put("lastName", String.valueOf(user.lastName));
            for (Map.Entry<String, String> field : user.profile.entrySet()) {
                reply.put(field.getKey(), field.getKey().endsWith(".id") ? (Object) Integer.valueOf(field.getValue()) : field.getValue());
            }
            List<Map<String, Object>> nationalities = new ArrayList<>();
            List<Map<String, Object>> residences = new ArrayList<>();
            for (Object[] country : COUNTRIES) {
                nationalities.add(Map.of("id", country[0], "countryCode", country[1], "countryName", country[2], "nationality", country[3]));
                residences.add(Map.of("id", country[0], "countryCode", country[1], "countryName", country[2], "residence", country[4]));
            }
            reply.put("nationalityCountries", nationalities);
            reply.put("resistanceCountries", residences);
            return ok(reply);
        });
        server.route(BackendServer.MEMBERS + "updateProfile", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            String gender = call.params.get("gender");
            if (gender != null && !gender.equals("Male") && !gender.equals("Female")) return refused("Unknown gender");
            for (String key : List.of("nationalityCountry.id", "resistanceCountry.id")) {
                String id = call.params.get(key);
                int column = key.startsWith("nationality") ? 3 : 4;
                boolean known = false;
                for (Object[] country : COUNTRIES) known |= String.valueOf(country[0]).equals(id) && (Boolean) country[column];
                if (id != null && !known) return refused("Unknown country");
            }
            if (!blank(call.params.get("firstName"))) user.firstName = call.params.get("firstName");
            if (!blank(call.params.get("lastName"))) user.lastName = call.params.get("lastName");
            for (String field : PROFILE_FIELDS) {
                if (call.params.containsKey(field)) user.profile.put(field, call.params.get(field));
            }
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "changePassword", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            if (!user.passwordIs(call.params.get("currentPassword"))) return refused("Password is wrong");
            String password = call.params.get("newPassword");
            if (password == null || password.length() < 8) return refused("Password must be at least 8 characters");
            user.setPassword(password);
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "getPlan", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            Map<String, Object> reply = new LinkedHashMap<>(Map.of("plan", user.plan));
            if (user.broker != null) {
                reply.put("broker", user.broker);
                reply.put("withoutEmail", user.hasEmail);
            }
            return ok(reply);
        });
        server.route(BackendServer.MEMBERS + "refreshDeviceToken", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            if (blank(call.params.get("deviceToken"))) return refused("deviceToken is required");
            user.deviceToken = call.params.get("deviceToken");
            user.platform = call.params.getOrDefault("platform", user.platform);
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "addAnonymousUser", call -> {
            String deviceToken = call.params.get("deviceToken");
            if (deviceToken == null || deviceToken.isEmpty()) return refused("deviceToken is required");
            Anonymous guest = new Anonymous(UUID.randomUUID().toString(), newToken());
            guest.deviceToken = deviceToken;
            guest.platform = call.params.get("platform");
            guest.lastSeen = System.currentTimeMillis();
            anonymous.put(guest.id, guest);
            return ok(Map.of("id", guest.id, "token", guest.token));
        });
        server.route(BackendServer.MEMBERS + "updateAnonymousUserLiveTime", call -> {
            Anonymous guest = anonymous.get(String.valueOf(call.params.get("id")));
            if (guest == null || !guest.token.equals(call.params.get("token"))) return refused("unknown anonymous user");
            guest.deviceToken = call.params.getOrDefault("deviceToken", guest.deviceToken);
            guest.platform = call.params.getOrDefault("platform", guest.platform);
            guest.lastSeen = System.currentTimeMillis();
            return ok(Map.of());
        });
        server.route(BackendServer.MEMBERS + "deleteAnonymousUser", call -> {
            Anonymous guest = anonymous.get(String.valueOf(call.params.get("id")));
            if (guest == null || !guest.token.equals(call.params.get("token"))) return refused("unknown anonymous user");
            anonymous.remove(guest.id);
            return ok(Map.of());
        });
    }
}
