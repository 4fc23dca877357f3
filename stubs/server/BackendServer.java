package server;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: a small HTTP server on the loopback address. Each base address
 * that ApplicationLoader reads (signalApi, membersApi, addrOauth, addrEC, addrCC, addrAds,
 * addrAggreement) is a path prefix here; {@link #url(String)} gives the address to store under
 * that key. Each *Endpoints class registers the calls of one part of the app.
 */
public class BackendServer {

    public static final String SIGNAL = "/signal/";
    public static final String MEMBERS = "/members/v2/";
    public static final String OAUTH = "/oauth/token";
    public static final String EC = "/ec/";
    public static final String CC = "/cc/";
    public static final String ADS = "/ads/";
    public static final String AGREEMENT = "/agreement/";

    /** One endpoint: gets the request, returns the reply. */
    public interface Handler {
        Reply handle(Call call) throws IOException;
    }

    /** A request as the endpoints read it: method, path, query and form parameters, headers. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final HttpExchange exchange;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                parseForm(body.toString(StandardCharsets.UTF_8), params);
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** A reply: status code, content type and body. */
    public static class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int code, Object value) throws IOException {
            return new Reply(code, "application/json; charset=utf-8", JSON.writeValueAsBytes(value));
        }

        /** 400: a request the endpoint refuses, with the reason. */
        public static Reply badRequest(String message) throws IOException {
            return json(400, Map.of("error", message));
        }

        public static Reply text(int code, String text) {
            return new Reply(code, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static final ObjectMapper JSON = new ObjectMapper();

    /** A picture of one colour (0xRRGGBB) in the ImageIO format ("png", "jpg"), for the media the endpoints name. */
    public static byte[] picture(int width, int height, int rgb, String format) {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = picture.createGraphics();
        graphics.setColor(new Color(rgb));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final ConfigEndpoints config = new ConfigEndpoints();
    public final MembersEndpoints members = new MembersEndpoints();
    public final SignalEndpoints signal = new SignalEndpoints();
    public final SettingsEndpoints settings = new SettingsEndpoints();
    public final SocketEndpoint socket = new SocketEndpoint();
    public final CalendarEndpoints calendar = new CalendarEndpoints();
    public final ToolsEndpoints tools = new ToolsEndpoints();
    public final EducationEndpoints education = new EducationEndpoints();
    public final ReviewEndpoints review = new ReviewEndpoints();
    public final AdsEndpoints ads = new AdsEndpoints();

    /** Binds the loopback address on the given port (0 picks a free one) and serves the app's endpoints. */
    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        config.register(this);
        members.register(this);
        signal.register(this);
        settings.register(this);
        socket.register(this);
        calendar.register(this);
        tools.register(this);
        education.register(this);
        review.register(this);
        ads.register(this);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address of a path prefix on this server, such as url(SIGNAL). */
    public String url(String path) {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + port() + path;
    }

    /** Serves the path with the handler; a path that ends in "/" serves everything under it. */
    public BackendServer route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        String prefix = "";
        for (Map.Entry<String, Handler> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (handler == null && key.endsWith("/") && path.startsWith(key) && key.length() > prefix.length()) {
                prefix = key;
            }
        }
        return handler != null || prefix.isEmpty() ? handler : routes.get(prefix);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Handler handler = find(exchange.getRequestURI().getPath());
            reply = handler == null ? Reply.text(404, "not found") : handler.handle(new Call(exchange));
        } catch (RuntimeException | IOException e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public void stop() {
        http.stop(0);
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Runs the server by hand: {@code BackendServer [port]}, 8080 by default (the app's resources). */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on " + server.url("/"));
    }
}
