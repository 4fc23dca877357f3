package server;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.net.ssl.SSLContext;

/**
 * The live signal socket (wss://ws.&lt;altDomain&gt;/socket_login/android/...) and push messages.
 * The socket authenticates from its path, answers "ping" with "pong" and sends each open session
 * the store's changes; pushes go to every device that registered a push token (FCM or Baidu), as
 * the push services would carry them.
 */
public class SocketEndpoint {

    /** The server's host name: the socket is at ws.DOMAIN (the machine's hosts file names it). */
    public static final String DOMAIN = "obvetec.test";

    /** An open, authenticated socket: a member's email or a guest's anonymous id. */
    public static class Session {
        public final String member;
        public final String guest;
        public final AtomicInteger pings = new AtomicInteger();

        Session(String member, String guest) {
            this.member = member;
            this.guest = guest;
        }
    }

    /** A push message sent to one device, as its platform (GCM or BAIDU) carries it. */
    public static class Push {
        public final String platform;
        public final String deviceToken;
        public final Map<String, String> data;

        Push(String platform, String deviceToken, Map<String, String> data) {
            this.platform = platform;
            this.deviceToken = deviceToken;
            this.data = data;
        }

        /** The Baidu message form: a title, a description and the data as custom_content. */
        public String baiduMessage() throws IOException {
            return BackendServer.JSON.writeValueAsString(Map.of("title", String.valueOf(data.get("title")),
                    "description", String.valueOf(data.get("text")), "custom_content", data));
        }
    }

    public final Map<WebSocket, Session> sessions = new ConcurrentHashMap<>();
    /** Every push sent, oldest first. */
    public final List<Push> pushes = new CopyOnWriteArrayList<>();
    private BackendServer server;
    private Socket socket;

    void register(BackendServer server) {
        this.server = server;
        try {
            socket = new Socket(tls());
            socket.start();
            if (!socket.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("the socket did not start");
        } catch (IOException | InterruptedException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of the app's altDomain setting that names this server's socket. */
    public String altDomain() {
        return DOMAIN + ":" + socket.getPort();
    }

    /**
     * The JVM's own TLS context: its key store (javax.net.ssl.keyStore) holds the key of ws.DOMAIN;
     * the JDK's keytool makes a self-signed one there when the file does not exist yet.
     */
    static SSLContext tls() throws IOException, InterruptedException, NoSuchAlgorithmException {
        String store = System.getProperty("javax.net.ssl.keyStore");
        if (store != null && !new File(store).exists()) {
            String password = System.getProperty("javax.net.ssl.keyStorePassword");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", password, "-keypass", password,
                    "-alias", "ws", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=ws." + DOMAIN, "-ext", "SAN=dns:ws." + DOMAIN).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed for " + store);
        }
        return SSLContext.getDefault();
    }

    /**
     * The session a socket path opens: "android/&lt;access token&gt;" for a member (checked by the
     * members service), "android/anonymous/&lt;id&gt;/&lt;token&gt;" for a guest; null when refused.
     */
    Session authenticate(String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length == 4 && parts[1].equals("socket_login") && parts[2].equals("android")) {
            HttpURLConnection members = (HttpURLConnection) new URL(server.url(BackendServer.MEMBERS + "getUser")).openConnection(Proxy.NO_PROXY);
            members.setRequestMethod("POST");
            members.setRequestProperty("Authorization", "Bearer " + parts[3]);
            if (members.getResponseCode() != 200) return null;
            try (InputStream in = members.getInputStream()) {
                return new Session(String.valueOf(BackendServer.JSON.readValue(in, Map.class).get("email")), null);
            }
        }
        if (parts.length == 6 && parts[1].equals("socket_login") && parts[2].equals("android") && parts[3].equals("anonymous")) {
            MembersEndpoints.Anonymous guest = server.members.anonymous.get(parts[4]);
            return guest != null && guest.token.equals(parts[5]) ? new Session(null, guest.id) : null;
        }
        return null;
    }

    /** Sends a message to every open session, or to those the filter picks. */
    public void send(Map<String, ?> message, Predicate<Session> to) throws IOException {
        String text = BackendServer.JSON.writeValueAsString(message);
        for (Map.Entry<WebSocket, Session> entry : sessions.entrySet()) {
            if (entry.getKey().isOpen() && (to == null || to.test(entry.getValue()))) entry.getKey().send(text);
        }
    }

    /**
     * Sends a data message to every device with a push token (members' and guests'); push data is
     * flat, so an object value travels as its JSON text.
     */
    public void push(Map<String, ?> message) throws IOException {
        Map<String, String> data = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : message.entrySet()) {
            Object value = entry.getValue();
            data.put(entry.getKey(), value instanceof Map ? BackendServer.JSON.writeValueAsString(value) : String.valueOf(value));
        }
        for (MembersEndpoints.User user : server.members.users.values()) {
            if (user.deviceToken != null) pushes.add(new Push(user.platform, user.deviceToken, data));
        }
        for (MembersEndpoints.Anonymous guest : server.members.anonymous.values()) {
            if (guest.deviceToken != null) pushes.add(new Push(guest.platform, guest.deviceToken, data));
        }
    }

    /** A message for everyone: to the open sockets and by push. */
    public void announce(Map<String, ?> message) throws IOException {
        send(message, null);
        push(message);
    }

    /** The last push sent to a device token, or null. */
    public Push lastPushTo(String deviceToken) {
        Push last = null;
        for (Push push : pushes) {
            if (push.deviceToken.equals(deviceToken)) last = push;
        }
        return last;
    }

    /** Stores a new pending signal in the signal service and announces it, with its notification text. */
    public SignalEndpoints.Signal addSignal(String category, String patternID, String symbol, int timeframeId, String accessLevel) throws IOException {
        SignalEndpoints.Signal signal = server.signal.add(category, patternID, symbol, timeframeId, System.currentTimeMillis(), "PENDING", accessLevel);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("subject", "newSignal");
        message.put("signal", signal.json());
        message.put("notify", true);
        message.put("text", "New signal: " + signal.title());
        message.put("title", signal.title());
        announce(message);
        return signal;
    }

    /**
     * A new status for a stored signal, sent to the open sockets; only the members who watch the
     * signal are notified.
     */
    public void setStatus(String id, String status) throws IOException {
        server.signal.setStatus(id, status);
        SignalEndpoints.Signal signal = server.signal.signals.get(id);
        Set<String> watchers = new HashSet<>();
        for (MembersEndpoints.User user : server.members.users.values()) {
            if (server.signal.watches.getOrDefault(user.id, Set.of()).contains(signal.category + "/" + id)) watchers.add(user.email);
        }
        for (boolean notify : new boolean[]{true, false}) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("subject", "signalStatusChange");
            message.put("signal", signal.json());
            message.put("notify", notify);
            message.put("text", signal.title() + ": " + status);
            send(message, session -> watchers.contains(session.member) == notify);
        }
    }

    /**
     * Announces a calendar event: its release (reminder "0", with the actual value), a reminder 30,
     * 60 or 120 minutes before it, or (reminder null) a change to it.
     */
    public void remind(CalendarEndpoints.Event event, String reminder) throws IOException {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("subject", "ecEvent");
        message.put("event", event.row());
        if (reminder != null) message.put("reminder", reminder);
        message.put("text", event.currency() + " " + event.title);
        announce(message);
    }

    /** Closes every open socket from the server's side, as a server restart does. */
    public void closeAll() {
        for (WebSocket connection : new ArrayList<>(sessions.keySet())) {
            connection.close(CloseFrame.GOING_AWAY, "restart");
        }
    }

    private final class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Socket(SSLContext tls) {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket connection, Draft draft, ClientHandshake request) throws InvalidDataException {
            Session session;
            try {
                session = authenticate(request.getResourceDescriptor());
            } catch (IOException e) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, e);
            }
            if (session == null) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "not authenticated");
            connection.setAttachment(session);
            return super.onWebsocketHandshakeReceivedAsServer(connection, draft, request);
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
            sessions.put(connection, connection.getAttachment());
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            sessions.remove(connection);
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            Session session = sessions.get(connection);
            if (session != null && message.equals("ping")) {
                session.pings.incrementAndGet();
                connection.send("pong");
            }
        }

        @Override
        public void onError(WebSocket connection, Exception e) {
            if (connection == null) e.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
