/*
 * Serves the banner for a position and language, rotating through the matches with one counter
 * shared by all requests, or an empty object when none match. Impressions and clicks are counted
 * by banner id on POST only. Banner images are one-colour PNGs whose colour comes from the
 * banner's id, and a path naming no banner gives 404.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Banner ads: the banner of a position in a language (served in turn when several fit), the
 * banner images, and the impressions and clicks the app reports.
 */
public class AdsEndpoints {

    /** One banner: where and in which language it runs, its image, the page it opens, its counts. */
    public static class Banner {
        public final String id;
        public final String position;
        public final String language;
        public final String image;
        public final String url;
        public final AtomicInteger impressions = new AtomicInteger();
        public final AtomicInteger clicks = new AtomicInteger();

        public Banner(String id, String position, String language, String image, String url) {
            this.id = id;
            this.position = position;
            this.language = language;
            this.image = image;
            this.url = url;
        }
    }

    public final List<Banner> banners = new CopyOnWriteArrayList<>(List.of(
            new Banner("11", "BOTTOM", "en", "banners/spread-offer.png", "https://brokerportal.example/offers/spreads"),
            new Banner("12", "BOTTOM", "en", "banners/webinar.png", "https://brokerportal.example/webinars"),
            new Banner("13", "BOTTOM", "fa", "banners/spread-offer-fa.png", "https://fa.brokerportal.example/offers/spreads"),
            new Banner("21", "MIDDLE_CONTENT", "en", "banners/academy.png", "https://brokerportal.example/academy"),
            new Banner("31", "MIDDLE_LIST", "en", "banners/account.png", "https://brokerportal.example/open-account")));

    private final AtomicInteger served = new AtomicInteger();

    void register(BackendServer server) {
        server.route(BackendServer.ADS + "ad", call -> {
            List<Banner> fitting = new ArrayList<>();
            for (Banner banner : banners) {
                if (banner.position.equals(call.params.get("position")) && banner.language.equals(call.params.get("lang")))
                    fitting.add(banner);
            }
            if (fitting.isEmpty()) return BackendServer.Reply.json(200, Map.of());
            Banner banner = fitting.get(served.getAndIncrement() % fitting.size());
            return BackendServer.Reply.json(200, Map.of("bannerid", banner.id, "imageUrl", banner.image, "url", banner.url));
        });
        server.route(BackendServer.ADS + "impression", call -> count(call, false));
        server.route(BackendServer.ADS + "click", call -> count(call, true));
        server.route(BackendServer.ADS + "banners/", call -> {
            for (Banner banner : banners) {
                if (call.path.equals(BackendServer.ADS + banner.image))
                    return new BackendServer.Reply(200, "image/png", BackendServer.picture(320, 50, 0x1565C0 + banner.id.hashCode() * 0x2F11, "png"));
            }
            return BackendServer.Reply.text(404, "not found");
        });
    }

    private BackendServer.Reply count(BackendServer.Call call, boolean click) throws IOException {
        if (!"POST".equals(call.method)) return BackendServer.Reply.text(405, "POST only");
        for (Banner banner : banners) {
            if (banner.id.equals(call.params.get("id"))) {
                (click ? banner.clicks : banner.impressions).incrementAndGet();
                return MembersEndpoints.ok(Map.of());
            }
        }
        return MembersEndpoints.refused("unknown banner");
    }

    public Banner banner(String id) {
        for (Banner banner : banners) {
            if (banner.id.equals(id)) return banner;
        }
        return null;
    }
}
