package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * The signal service: the signal feeds, a signal's detail and chart page, and each member's
 * watched signals.
 */
public class SignalEndpoints {

    /** Every plan; a signal open to all of them is a free signal. */
    public static final String EVERY_PLAN = "Free,TradingPro,OptionPro,VIP";
    /** Statuses after which a signal no longer changes (open to every plan). */
    static final Set<String> FINAL = Set.of("EXPIRED", "TP", "SL", "TPh_SL", "SLh_TP", "TPh_SLh_TP", "SLh_TPh_SL", "NO", "ANALYSE", "ACTIVE", "PASS");
    /** Timeframe names by id (the catalogue's). */
    static final String[] TIMEFRAMES = SettingsEndpoints.TIMEFRAMES;

    /** A signal as the feed sends it (the app's SignalModel property names). */
    public static class Signal {
        public final String id;
        public final String category;
        public final String patternID;
        public final String symbol;
        public final int timeframeId;
        public final long signalTime;
        public volatile long signalUpdateTime;
        public volatile String status;
        public final String accessLevel;
        public final boolean bullish;
        public final int quality;

        Signal(String id, String category, String patternID, String symbol, int timeframeId, long signalTime,
               String status, String accessLevel, boolean bullish, int quality) {
            this.id = id;
            this.category = category;
            this.patternID = patternID;
            this.symbol = symbol;
            this.timeframeId = timeframeId;
            this.signalTime = signalTime;
            this.signalUpdateTime = signalTime;
            this.status = status;
            this.accessLevel = accessLevel;
            this.bullish = bullish;
            this.quality = quality;
        }

        public String title() {
            return symbol + " " + patternID + " " + TIMEFRAMES[timeframeId - 1];
        }

        public boolean isFinal() {
            return FINAL.contains(status);
        }

        /** Open to a plan ("Free" for guests) when its access level names the plan or it is final. */
        public boolean openTo(String plan) {
            return isFinal() || Arrays.asList(accessLevel.split(",")).contains(plan);
        }

        Map<String, Object> json() {
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("id", id);
            json.put("category", category);
            json.put("patternID", patternID);
            json.put("title", title());
            json.put("symbol", symbol);
            json.put("thumbUrl", "http://signals.example/signal/thumb/" + id + ".png");
            json.put("timeframeId", timeframeId);
            json.put("timeframName", TIMEFRAMES[timeframeId - 1]);
            json.put("signalTime", signalTime);
            json.put("signalUpdateTime", signalUpdateTime);
            json.put("patternTime", signalTime - 60_000L * 5 * timeframeId);
            json.put("quality", quality);
            json.put("accessLevel", accessLevel);
            json.put("bullish", bullish);
            json.put("wasBullish", !bullish);
            json.put("status", status);
            json.put("timezone", 0);
            return json;
        }
    }

    /** The symbols the feed's filter starts with (the catalogue shows these three by default). */
    public static final List<String> SYMBOLS = List.of("EURUSD", "GBPUSD", "BTCUSD");

    public final Map<String, Signal> signals = new ConcurrentHashMap<>();
    /** Watched signals per member id, as "category/id". */
    public final Map<Long, Set<String>> watches = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);
    private final long start = System.currentTimeMillis();

    public SignalEndpoints() {
        // 45 technical-analysis and 20 trading signals on the catalogue's pattern types, one every
        // 10 minutes back from now over the three symbols, each open to the plans the catalogue
        // gives its pattern on its timeframe. The newest three of each category are pending: on
        // H1 (every plan), M5 (VIP) and M15 (the category's paid plan and VIP); older ones are
        // mostly final.
        String[] older = {"TP", "SL", "PENDING", "EXPIRED", "OPEN", "TP"};
        int[] newest = {5, 2, 3};
        for (String category : List.of("TechnicalAnalysis", "TradingSignal")) {
            List<String[]> patterns = new ArrayList<>();
            for (String[] p : SettingsEndpoints.PATTERNS) {
                if (p[4].equals(category)) patterns.add(p);
            }
            int count = category.equals("TechnicalAnalysis") ? 45 : 20;
            for (int i = 0; i < count; i++) {
                String[] pattern = patterns.get(i % patterns.size());
                int timeframeId = i < 3 ? newest[i] : i * 4 % 9 + 1;
                add(category, pattern[0], SYMBOLS.get(i % 3), timeframeId, start - (i + 1) * 600_000L,
                        i < 3 ? "PENDING" : older[i % older.length],
                        plans(SettingsEndpoints.accessLevel(pattern, SettingsEndpoints.MINUTES[timeframeId - 1])));
            }
        }
    }

    /** Plan bits (SettingsEndpoints) as the plan names a signal's access level lists. */
    static String plans(int bits) {
        List<String> names = new ArrayList<>();
        if ((bits & SettingsEndpoints.FREE) != 0) names.add("Free");
        if ((bits & SettingsEndpoints.TRADING_PRO) != 0) names.add("TradingPro");
        if ((bits & SettingsEndpoints.OPTION_PRO) != 0) names.add("OptionPro");
        if ((bits & SettingsEndpoints.VIP) != 0) names.add("VIP");
        return String.join(",", names);
    }

    /** Stores a new signal and returns it. */
    public Signal add(String category, String patternID, String symbol, int timeframeId, long time, String status, String accessLevel) {
        String id = String.valueOf(ids.incrementAndGet());
        Signal signal = new Signal(id, category, patternID, symbol, timeframeId, time, status, accessLevel,
                Long.parseLong(id) % 2 == 0, 60 + (int) (Long.parseLong(id) % 40));
        signals.put(id, signal);
        return signal;
    }

    /** A new status, as the signal's life goes on: the signal counts as changed now. */
    public void setStatus(String id, String status) {
        Signal signal = signals.get(id);
        signal.status = status;
        signal.signalUpdateTime = Math.max(System.currentTimeMillis(), signal.signalTime + 1);
    }

    /**
     * The feed: a category (or all), a pattern type ("ALL" or none for every one), a set of symbols
     * (or all), those created or changed after lastTime (when positive) and those older than
     * firstTime (when positive); newest first, from offset, at most limit (300 at most).
     */
    public List<Signal> feed(String category, String type, Set<String> symbols, long lastTime, long firstTime, int offset, int limit) {
        return signals.values().stream()
                .filter(s -> category == null || s.category.equals(category))
                .filter(s -> type == null || type.equals("ALL") || s.patternID.equals(type))
                .filter(s -> symbols == null || symbols.contains(s.symbol))
                .filter(s -> lastTime <= 0 || s.signalTime > lastTime || s.signalUpdateTime > lastTime)
                .filter(s -> firstTime <= 0 || s.signalTime < firstTime)
                .sorted(Comparator.comparingLong((Signal s) -> s.signalTime).reversed().thenComparing(s -> s.id))
                .skip(Math.max(offset, 0))
                .limit(Math.max(0, Math.min(limit, 300)))
                .collect(Collectors.toList());
    }

    /**
     * The newest signals of a category on a symbol that holds one of the two currencies, in the
     * related-signal form {id, timeframe:{name}, subType:{name}, symbol:{title}} that the currency
     * history (cc/related) and calendar detail answers carry.
     */
    public List<Map<String, Object>> related(String category, String from, String to, int max) {
        return feed(category, null, null, 0, 0, 0, 300).stream()
                .filter(s -> s.symbol.contains(from) || s.symbol.contains(to))
                .limit(max)
                .map(s -> Map.<String, Object>of("id", s.id, "timeframe", Map.of("name", TIMEFRAMES[s.timeframeId - 1]),
                        "subType", Map.of("name", s.patternID), "symbol", Map.of("title", s.symbol)))
                .collect(Collectors.toList());
    }

    private static long number(String value) {
        try {
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The detail of a signal in the app's SignalDetail form. */
    static Map<String, Object> detail(Signal s, String language) {
        Map<String, String> left = new LinkedHashMap<>();
        left.put("Symbol", s.symbol);
        left.put("Trend", s.bullish ? "Bullish" : "Bearish");
        left.put("Outlook", s.bullish ? "Bearish" : "Bullish");
        // Prices from the id, so each signal keeps its own levels.
        double entry = s.symbol.equals("BTCUSD") ? 40000 + Long.parseLong(s.id) % 1000 : 1.1 + Long.parseLong(s.id) % 100 / 1000.0;
        double step = s.symbol.equals("BTCUSD") ? 500 : 0.005;
        Map<String, String> right = new LinkedHashMap<>();
        right.put("Entry", String.format(java.util.Locale.US, "%.4f", entry));
        right.put("Take Profit", String.format(java.util.Locale.US, "%.4f", s.bullish ? entry + step : entry - step));
        right.put("Stop Loss", String.format(java.util.Locale.US, "%.4f", s.bullish ? entry - step : entry + step));
        Map<String, Object> binary = new LinkedHashMap<>();
        binary.put("title", s.title());
        binary.put("leftTable", left);
        binary.put("rightTable", right);
        binary.put("notes", List.of("Signal " + s.id + " (" + language + ") is " + s.status + "."));
        binary.put("description", List.of(s.patternID + " on " + s.symbol + ", " + TIMEFRAMES[s.timeframeId - 1] + " chart."));
        binary.put("binaryDescription", List.of());
        binary.put("keyPoints", List.of("Quality " + s.quality + "%"));
        binary.put("tableOfSpec", List.of("Timeframe: " + TIMEFRAMES[s.timeframeId - 1]));
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", s.id);
        detail.put("chartUrl", "/signal/" + s.id + "?watchType=" + s.category);
        detail.put("quality", s.quality);
        detail.put("binaries", Map.of(s.category, binary));
        return detail;
    }

    void register(BackendServer server) {
        server.route(BackendServer.SIGNAL + "getSignals", call -> {
            String filter = call.params.get("symbolFilter");
            Set<String> symbols = filter == null || filter.isEmpty() ? null : new HashSet<>(Arrays.asList(filter.split(",")));
            List<Map<String, Object>> page = new ArrayList<>();
            for (Signal s : feed(call.params.get("category"), call.params.get("type"), symbols,
                    number(call.params.get("last_time")), number(call.params.get("first_time")),
                    (int) number(call.params.get("offset")), (int) number(call.params.getOrDefault("limit", "30")))) {
                page.add(s.json());
            }
            return BackendServer.Reply.json(200, page);
        });
        // A signal by id (POST signal/<id>) and a signal's detail (GET signal/detail/<language>).
        server.route(BackendServer.SIGNAL + "signal/", call -> {
            String rest = call.path.substring((BackendServer.SIGNAL + "signal/").length());
            if (rest.startsWith("detail/")) {
                Signal s = signals.get(String.valueOf(call.params.get("signalId")));
                if (s == null) return BackendServer.Reply.json(404, Map.of("error", "no such signal"));
                MembersEndpoints.User user = server.members.userFor(call);
                if (user == null && call.header("Authorization") != null) return MembersEndpoints.unauthorized();
                if (!s.openTo(user == null ? "Free" : user.plan))
                    return BackendServer.Reply.json(403, Map.of("error", "The signal is for " + s.accessLevel + " members"));
                return BackendServer.Reply.json(200, detail(s, rest.substring("detail/".length())));
            }
            Signal s = signals.get(rest);
            return s == null ? BackendServer.Reply.json(404, Map.of("error", "no such signal")) : BackendServer.Reply.json(200, s.json());
        });
        // The chart page the detail's web view shows (https://apis.<altDomain>/signal/<id>?watchType=).
        server.route(BackendServer.SIGNAL, call -> {
            Signal s = signals.get(call.path.substring(BackendServer.SIGNAL.length()));
            if (s == null || !s.category.equals(call.params.get("watchType"))) return BackendServer.Reply.text(404, "not found");
            return BackendServer.Reply.text(200, "<html><body><h1>" + s.title() + "</h1><div class=\"chart\" data-symbol=\""
                    + s.symbol + "\" data-timeframe=\"" + TIMEFRAMES[s.timeframeId - 1] + "\" data-time=\"" + s.signalTime
                    + "\"></div></body></html>");
        });
        // Watches: a member follows a pending signal's status changes.
        server.route(BackendServer.MEMBERS + "likeSignal", call -> watch(server, call, true));
        server.route(BackendServer.MEMBERS + "dislikeSignal", call -> watch(server, call, false));
        server.route(BackendServer.MEMBERS + "getLikeSignalList", call -> {
            MembersEndpoints.User user = server.members.userFor(call);
            if (user == null) return MembersEndpoints.unauthorized();
            List<Map<String, String>> list = new ArrayList<>();
            for (String key : watches.getOrDefault(user.id, Set.of())) {
                list.add(Map.of("category", key.substring(0, key.indexOf('/')), "signalId", key.substring(key.indexOf('/') + 1)));
            }
            return MembersEndpoints.ok(Map.of("statusInterests", list));
        });
    }

    private BackendServer.Reply watch(BackendServer server, BackendServer.Call call, boolean like) throws IOException {
        MembersEndpoints.User user = server.members.userFor(call);
        if (user == null) return MembersEndpoints.unauthorized();
        Signal s = signals.get(String.valueOf(call.params.get("gid")));
        if (s == null || !s.category.equals(call.params.get("category"))) return MembersEndpoints.refused("No such signal");
        Set<String> watched = watches.computeIfAbsent(user.id, id -> ConcurrentHashMap.newKeySet());
        if (!like) {
            watched.remove(s.category + "/" + s.id);
            return MembersEndpoints.ok(Map.of());
        }
        if (!s.status.equals("PENDING")) return MembersEndpoints.refused("Only a pending signal can be watched");
        if (!s.openTo(user.plan)) return MembersEndpoints.refused("The signal is for " + s.accessLevel + " members");
        watched.add(s.category + "/" + s.id);
        return MembersEndpoints.ok(Map.of());
    }
}
