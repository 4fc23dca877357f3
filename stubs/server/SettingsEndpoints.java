package server;

import app.util.AppHelpers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings catalogue and each user's notification settings: the symbols, timeframes, pattern
 * types, binary patterns and types the app can filter on (getSettingsPrivate), which plans reach
 * each pattern on each timeframe (getAccessLevels), the calendar countries with the member's
 * choice of them (ec/countries), and each member's saved choices with the time they were last
 * saved (saveUserSettings / getUserSettings).
 */
public class SettingsEndpoints {

    /** Symbols: id, category id, category name, shown by default. */
    static final Object[][] SYMBOLS = {{"EURUSD", "Forex", "Forex", true}, {"GBPUSD", "Forex", "Forex", true},
            {"USDJPY", "Forex", "Forex", false}, {"AUDUSD", "Forex", "Forex", false},
            {"BTCUSD", "Crypto", "Cryptocurrencies", true}, {"ETHUSD", "Crypto", "Cryptocurrencies", false}};
    /** Timeframes by id (the app's labels M1 … MN are ids 1 … 9) with their length in minutes. */
    static final String[] TIMEFRAMES = {"M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN"};
    static final int[] MINUTES = {1, 5, 15, 30, 60, 240, 1440, 10080, 43200};
    /** Pattern types: id, name, group id, group name, category. */
    static final String[][] PATTERNS = {{"Triangle", "Triangle", "ChartPatterns", "Chart Patterns", "TechnicalAnalysis"},
            {"HeadShoulders", "Head and Shoulders", "ChartPatterns", "Chart Patterns", "TechnicalAnalysis"},
            {"Engulfing", "Engulfing", "Candlesticks", "Candlestick Patterns", "TechnicalAnalysis"},
            {"Doji", "Doji", "Candlesticks", "Candlestick Patterns", "TechnicalAnalysis"},
            {"MACross", "Moving Average Cross", "TrendFollowing", "Trend Following", "TradingSignal"},
            {"RangeBreak", "Range Break", "Breakout", "Breakout", "TradingSignal"}};
    /** Binary options: type id and name, and which types a binary pattern is offered as. */
    static final String[][] BINARY_TYPES = {{"CallPut", "Call/Put"}, {"Touch", "Touch"}};
    /** Plan bits as the app's MembershipPlan levels: Free 1, TradingPro 2, OptionPro 4, VIP 8. */
    static final int FREE = 1, TRADING_PRO = 2, OPTION_PRO = 4, VIP = 8;
    /** The calendar's countries (CalendarEndpoints names them so); the first two are notified by default. */
    static final String[] COUNTRIES = {"United States", "European Union", "United Kingdom", "Japan", "Switzerland",
            "Canada", "Australia", "New Zealand", "China", "Russia"};

    /** Each member's saved settings by member id, in the app's UserSetting form with lastUpdate. */
    public final Map<Long, Map<String, Object>> saved = new ConcurrentHashMap<>();

    /** The catalogue in the form AppHelpers.storeSettings reads; show and notify are the defaults. */
    public Map<String, Object> catalogue() {
        List<Map<String, Object>> symbols = new ArrayList<>();
        for (int i = 0; i < SYMBOLS.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", SYMBOLS[i][0]);
            row.put("name", SYMBOLS[i][0]);
            row.put("cat", SYMBOLS[i][2]);
            row.put("catid", SYMBOLS[i][1]);
            row.put("seq", i + 1);
            row.put("show", SYMBOLS[i][3]);
            row.put("notify", SYMBOLS[i][3]);
            symbols.add(row);
        }
        List<Map<String, Object>> timeframes = new ArrayList<>();
        for (int i = 0; i < TIMEFRAMES.length; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", i + 1);
            row.put("name", TIMEFRAMES[i]);
            row.put("duration", MINUTES[i]);
            // from M15 to D1 by default
            row.put("show", MINUTES[i] >= 15 && MINUTES[i] <= 1440);
            row.put("notify", MINUTES[i] >= 60 && MINUTES[i] <= 1440);
            timeframes.add(row);
        }
        List<Map<String, Object>> patterns = new ArrayList<>();
        List<Map<String, Object>> binaryPatterns = new ArrayList<>();
        for (String[] p : PATTERNS) {
            boolean technical = p[4].equals("TechnicalAnalysis");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("patternId", p[0]);
            row.put("name", p[1]);
            row.put("patterngroupId", p[2]);
            row.put("patterngroup", p[3]);
            row.put("WatchTechnical", technical);
            row.put("WatchTrading", !technical);
            row.put("WatchCallput", technical);
            row.put("WatchHigherLower", false);
            row.put("WatchTouch", !technical);
            row.put("WatchNotouch", false);
            row.put("Watch60", false);
            row.put("show", true);
            row.put("notify", true);
            patterns.add(row);
            // each pattern is also offered as the binary option its category watches
            String[] type = BINARY_TYPES[technical ? 0 : 1];
            Map<String, Object> binary = new LinkedHashMap<>();
            binary.put("patternId", p[0] + type[0]);
            binary.put("name", p[1] + " " + type[1]);
            binary.put("pattern", p[0]);
            binary.put("patternGroup", p[2]);
            binary.put("show", true);
            binary.put("notify", false);
            binaryPatterns.add(binary);
        }
        List<Map<String, Object>> binaryTypes = new ArrayList<>();
        for (String[] t : BINARY_TYPES) {
            binaryTypes.add(Map.of("id", t[0], "name", t[1], "show", true, "notify", false));
        }
        Map<String, Object> catalogue = new LinkedHashMap<>();
        catalogue.put("SYMBOLS", symbols);
        catalogue.put("timeframes", timeframes);
        catalogue.put("patternTypes", patterns);
        catalogue.put("binaryPatterns", binaryPatterns);
        catalogue.put("binaryTypes", binaryTypes);
        // the signal pages of each category: every pattern type together
        catalogue.put("TechnicalAnalysis", List.of("ALL"));
        catalogue.put("TradingSignal", List.of("ALL"));
        return catalogue;
    }

    /**
     * The plans that reach a pattern on a timeframe, as plan bits: M1 and M5 signals are for VIP,
     * M15 and M30 for the paid plans of the pattern's category (technical analysis: Trading Pro,
     * trading signals: Options Pro) and VIP, longer timeframes for every plan.
     */
    public static int accessLevel(String[] pattern, int minutes) {
        if (minutes < 15) return VIP;
        if (minutes < 60) return (pattern[4].equals("TechnicalAnalysis") ? TRADING_PRO : OPTION_PRO) | VIP;
        return FREE | TRADING_PRO | OPTION_PRO | VIP;
    }

    /** A member's calendar countries with their show and notify choice (the defaults when none saved). */
    public List<Map<String, Object>> countries(MembersEndpoints.User user) {
        Map<String, Object> settings = user == null ? null : saved.get(user.id);
        List<String> shown = settings == null ? Arrays.asList(COUNTRIES) : Arrays.asList((String[]) settings.get("ecCountry"));
        List<String> notified = settings == null ? Arrays.asList(COUNTRIES).subList(0, 2)
                : Arrays.asList((String[]) settings.get("ecCountryNotify"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (String country : COUNTRIES) {
            list.add(Map.of("id", country, "title", country, "show", shown.contains(country), "notify", notified.contains(country)));
        }
        return list;
    }

    /**
     * Stores the member's settings from the form saveUserSettings sends (lists comma-joined) and
     * returns them; a list left out keeps its saved value (calendar countries: the defaults).
     */
    public Map<String, Object> save(MembersEndpoints.User user, Map<String, String> form) {
        Map<String, Object> previous = saved.get(user.id);
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("userId", String.valueOf(user.id));
        for (String key : List.of("symbolIds", "symbolIdsNotify", "timeframeIds", "timeframeIdsNotify", "patternIds",
                "patternIdsNotify", "ecCountry", "ecCountryNotify")) {
            String[] values = list(form.get(key));
            if (values == null) {
                values = previous != null ? (String[]) previous.get(key)
                        : key.equals("ecCountry") ? COUNTRIES : key.equals("ecCountryNotify") ? Arrays.copyOf(COUNTRIES, 2) : new String[0];
            }
            settings.put(key, values);
        }
        for (String key : List.of("ecImportance", "ecReminder")) {
            settings.put(key, Arrays.stream(list(form.getOrDefault(key, ""))).mapToInt(Integer::parseInt).toArray());
        }
        settings.put("sessions", list(form.getOrDefault("sessions", "")));
        settings.put("candleSizes", list(form.getOrDefault("candleSizes", "")));
        for (String key : List.of("minQuality", "maxPip", "minPip")) {
            settings.put(key, Integer.parseInt(form.getOrDefault(key, "0")));
        }
        long now = System.currentTimeMillis();
        settings.put("lastUpdate", previous == null ? now : Math.max(now, (Long) previous.get("lastUpdate") + 1));
        saved.put(user.id, settings);
        return settings;
    }

    /** A comma-joined list as its items (empty items dropped), or null for a missing one. */
    static String[] list(String joined) {
        return joined == null ? null : Arrays.stream(joined.split(",")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** The form's problem, or null: sessions and candle sizes must be known names, numbers numbers. */
    static String invalid(Map<String, String> form) {
        Set<String> sessions = Set.of("TOKYO", "LONDON", "NEWYORK", "SYDNEY");
        Set<String> sizes = Set.of("VS", "S", "M", "L", "VL");
        for (String s : list(form.getOrDefault("sessions", ""))) {
            if (!sessions.contains(s)) return "Unknown session " + s;
        }
        for (String s : list(form.getOrDefault("candleSizes", ""))) {
            if (!sizes.contains(s)) return "Unknown candle size " + s;
        }
        for (String key : List.of("minQuality", "maxPip", "minPip", "ecImportance", "ecReminder")) {
            for (String n : list(form.getOrDefault(key, ""))) {
                if (!n.matches("\\d{1,9}")) return key + " must be a number";
            }
        }
        return null;
    }

    void register(BackendServer server) {
        server.route(BackendServer.SIGNAL + "getSettingsPrivate", call -> BackendServer.Reply.json(200, catalogue()));
        server.route(BackendServer.SIGNAL + "getAccessLevels", call -> {
            Map<String, Map<String, Integer>> levels = new LinkedHashMap<>();
            for (String[] p : PATTERNS) {
                Map<String, Integer> byTimeframe = new LinkedHashMap<>();
                for (int i = 0; i < TIMEFRAMES.length; i++) byTimeframe.put(String.valueOf(i + 1), accessLevel(p, MINUTES[i]));
                levels.put(p[0], byTimeframe);
            }
            return BackendServer.Reply.json(200, Map.of("accessLevels", levels));
        });
        server.route(BackendServer.EC + "countries", call -> {
            String language = call.params.get("language");
            if (language == null || !language.matches("[1-6]")) return BackendServer.Reply.badRequest("language must be 1 to 6");
            MembersEndpoints.User user = server.members.userFor(call);
            if (user == null && call.header("Authorization") != null) return MembersEndpoints.unauthorized();
            return BackendServer.Reply.json(200, countries(user));
        });
        server.route(BackendServer.MEMBERS + "saveUserSettings", call -> {
            MembersEndpoints.User user = server.members.userFor(call);
            if (user == null) return MembersEndpoints.unauthorized();
            String problem = invalid(call.params);
            if (problem != null) return MembersEndpoints.refused(problem);
            Map<String, Object> settings = save(user, call.params);
            // the calendar lists the member's importance levels from now on
            Set<Integer> levels = new LinkedHashSet<>();
            for (int level : (int[]) settings.get("ecImportance")) levels.add(level);
            server.calendar.importance.put(user.id, levels);
            return MembersEndpoints.ok(Map.of("lastUpdate", settings.get("lastUpdate")));
        });
        server.route(BackendServer.MEMBERS + "getUserSettings", call -> {
            MembersEndpoints.User user = server.members.userFor(call);
            if (user == null) return MembersEndpoints.unauthorized();
            Map<String, Object> settings = saved.get(user.id);
            if (settings == null) return MembersEndpoints.refused("No settings saved");
            return MembersEndpoints.ok(Map.of("result", settings));
        });
    }
}
