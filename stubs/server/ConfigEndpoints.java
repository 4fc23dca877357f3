package server;

import java.util.Map;

/**
 * The app's configuration calls: the location check (region and server addresses), the update
 * check (app and content versions) and the agreement page.
 */
public class ConfigEndpoints {

    /** The region the location check reports ("cn" moves the app to the Baidu push channel). */
    public volatile String location = "uk";
    public volatile int criticalVersion = 1;
    public volatile int lastVersion = 1;
    public volatile String educationLastVersion = "2026-01-01 00:00:00";
    public volatile String settingLastVersion = "2026-01-01 00:00:00";
    public volatile String farsiBrokersLastVersion = "1";

    void register(BackendServer server) {
        server.route("/config/location", call -> BackendServer.Reply.json(200, Map.of("location", location)));
        server.route("/config/updates", call -> BackendServer.Reply.json(200, Map.of(
                "android", Map.of("version", Map.of("critical", String.valueOf(criticalVersion), "last", String.valueOf(lastVersion))),
                "common", Map.of("education-last-version", educationLastVersion,
                        "setting-last-version", settingLastVersion,
                        "farsi-brokers-last-version", farsiBrokersLastVersion))));
        server.route(BackendServer.AGREEMENT, call -> BackendServer.Reply.text(200,
                "<html><body><h1>Terms and privacy</h1>"
                        + "<p>Signals and analysis are information, not advice. Trading carries risk.</p>"
                        + "<p>Your account data is kept to run the service and is not sold.</p></body></html>"));
    }
}
