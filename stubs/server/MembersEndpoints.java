package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The members service and its OAuth token address: users with hashed passwords, access and
 * refresh tokens that expire, and anonymous (guest) identities keyed by push token.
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
    private final AtomicLong ids = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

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

    private BackendServer.Reply tokens(User user) throws IOException {
        String access = newToken();
        String refresh = newToken();
        long now = System.currentTimeMillis();
        accessTokens.put(access, new Grant(user, now + accessTokenMillis));
        refreshTokens.put(refresh, new Grant(user, now + refreshTokenMillis));
        return BackendServer.Reply.json(200, Map.of("access_token", access, "refresh_token", refresh, "token_type", "bearer",
                "expires_in", accessTokenMillis / 1000, "userRole", user.role, "pforexPlan", user.plan));
    }

    private static BackendServer.Reply badGrant(String description) throws IOException {
        return BackendServer.Reply.json(400, Map.of("error", "invalid_grant", "error_description", description));
    }

    void register(BackendServer server) {
        server.route(BackendServer.OAUTH, call -> {
            if ("password".equals(call.params.get("grant_type"))) {
                String username = call.params.get("username");
                User user = username == null ? null : users.get(username.toLowerCase());
                if (user == null || !user.passwordIs(call.params.get("password"))) return badGrant("Bad credentials");
                if (!user.enabled) return badGrant("User is disabled");
                return tokens(user);
            }
            if ("refresh_token".equals(call.params.get("grant_type"))) {
                Grant grant = refreshTokens.remove(String.valueOf(call.params.get("refresh_token")));
                if (grant == null || grant.expires < System.currentTimeMillis()) return badGrant("Invalid refresh token");
                return tokens(grant.user);
            }
            return BackendServer.Reply.json(400, Map.of("error", "unsupported_grant_type"));
        });
        server.route(BackendServer.MEMBERS + "getUser", call -> {
            User user = userFor(call);
            if (user == null) return unauthorized();
            user.deviceToken = call.params.getOrDefault("deviceToken", user.deviceToken);
            user.platform = call.params.getOrDefault("platform", user.platform);
            return ok(Map.of("userId", String.valueOf(user.id), "email", user.email,
                    "firstName", String.valueOf(user.firstName), "lastName", String.valueOf(user.lastName)));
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
