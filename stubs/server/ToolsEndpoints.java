/*
 * Serves trading-tool, market-session and news routes on a BackendServer from in-memory tables
 * filled in the constructor: a dollar value per currency, yearly holidays, a category tree and
 * sample stories. register attaches the handlers. The calculators check their input through
 * refusal and number, which turn a missing or unparsable parameter into NaN. They then price with
 * rate and pipSize and answer with HTTP 200 and a status of success or error. Pivots, correlations
 * and the SVG chart rebuild the bars on every call from a Random seeded only by the time frame, so
 * a given time frame always yields the same walk, ending at the current dollar values. Sessions
 * are judged from the GMT hour, the weekday in the session's home zone and the holiday list. News
 * pages filter stories by group, language and an ancestor category found by walking up the tree,
 * and list them newest first.
 */
package server;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The trading calculators, market sessions, correlations and news.
 * Calculators price from the spot table; pivots, correlations and charts read the bars of a
 * price history built per time frame from each currency's dollar value.
 */
public class ToolsEndpoints {

    public static final String TOOLS = BackendServer.SIGNAL + "tradingTools/";
    public static final String NEWS_CATEGORIES = "/news/categories";

    /** Dollars for one unit of each currency now. */
    public final Map<String, Double> usdValue = new LinkedHashMap<>();
    public final List<String> symbols = List.of("EURUSD", "GBPUSD", "USDJPY", "USDCHF", "AUDUSD", "USDCAD", "EURGBP", "EURJPY");
    public static final List<String> TIME_FRAMES = List.of("M1", "M5", "M15", "M30", "H1", "H4", "D1", "W1", "MN");
    private static final int[] TF_MINUTES = {1, 5, 15, 30, 60, 240, 1440, 10080, 43200};
    private static final int HISTORY = 300, STEPS = 4;

    /** A trading session: its GMT hours, its home time zone (for the day and the holidays). */
    public static class Session {
        public final String name;
        public final int open, close;
        public final ZoneId zone;

        Session(String name, int open, int close, String zone) {
            this.name = name;
            this.open = open;
            this.close = close;
            this.zone = ZoneId.of(zone);
        }
    }

    /** A day a market is shut, every year. */
    public static class Holiday {
        public final String market;
        public final MonthDay day;
        public final String name;

        public Holiday(String market, MonthDay day, String name) {
            this.market = market;
            this.day = day;
            this.name = name;
        }
    }

    public final List<Session> sessions = List.of(new Session("TOKYO", 0, 9, "Asia/Tokyo"),
            new Session("SYDNEY", 22, 7, "Australia/Sydney"), new Session("LONDON", 8, 17, "Europe/London"),
            new Session("NEWYORK", 13, 22, "America/New_York"));
    public final List<Holiday> holidays = new CopyOnWriteArrayList<>();

    /** A news story of one group (marketnews, forexbrokernews, binaryoptionnews) and category. */
    public static class Story {
        public final int id;
        public final String group, title, content, lang;
        public final int catId;
        public final LocalDate date;

        public Story(int id, String group, int catId, String title, String content, LocalDate date) {
            this.id = id;
            this.group = group;
            this.catId = catId;
            this.title = title;
            this.content = content;
            this.date = date;
            this.lang = "en";
        }
    }

    /** Category tree: id → {parent id, label}; top ids 1, 2, 3 are the groups. */
    public final Map<Integer, Object[]> categories = new LinkedHashMap<>();
    public final List<Story> stories = new CopyOnWriteArrayList<>();
    private static final Map<String, Integer> GROUPS = Map.of("marketnews", 1, "forexbrokernews", 2, "binaryoptionnews", 3);

    public ToolsEndpoints() {
        usdValue.put("USD", 1.0);
        usdValue.put("EUR", 1.08);
        usdValue.put("GBP", 1.27);
        usdValue.put("JPY", 1 / 150.0);
        usdValue.put("CHF", 1 / 0.88);
        usdValue.put("AUD", 0.66);
        usdValue.put("CAD", 1 / 1.36);
        holidays.add(new Holiday("TOKYO", MonthDay.of(1, 1), "New Year's Day"));
        holidays.add(new Holiday("SYDNEY", MonthDay.of(1, 1), "New Year's Day"));
        holidays.add(new Holiday("LONDON", MonthDay.of(1, 1), "New Year's Day"));
        holidays.add(new Holiday("NEWYORK", MonthDay.of(1, 1), "New Year's Day"));
        holidays.add(new Holiday("SYDNEY", MonthDay.of(1, 26), "Australia Day"));
        holidays.add(new Holiday("NEWYORK", MonthDay.of(7, 4), "Independence Day"));
        holidays.add(new Holiday("LONDON", MonthDay.of(12, 25), "Christmas Day"));
        holidays.add(new Holiday("NEWYORK", MonthDay.of(12, 25), "Christmas Day"));
        holidays.add(new Holiday("SYDNEY", MonthDay.of(12, 25), "Christmas Day"));

        category(1, -1, "Market News");
        category(11, 1, "Forex");
        category(111, 11, "Majors");
        category(112, 11, "Crosses");
        category(12, 1, "Commodities");
        category(13, 1, "Stocks");
        category(2, -1, "Broker News");
        category(21, 2, "Regulation");
        category(22, 2, "Promotions");
        category(3, -1, "Binary Options News");
        category(31, 3, "Platforms");
        String[][] market = {{"111", "Euro steadies before the central bank"}, {"112", "Yen crosses slip on risk aversion"},
                {"12", "Gold holds near its weekly high"}, {"13", "Tech shares lead the index higher"},
                {"111", "Sterling gains on strong wages data"}, {"12", "Oil falls as stocks build"},
                {"13", "Banks report ahead of the open"}};
        LocalDate day = LocalDate.of(2026, 3, 20);
        for (int i = 0; i < 14; i++) {
            String[] record = market[i % market.length];
            stories.add(new Story(100 + i, "marketnews", Integer.parseInt(record[0]), record[1] + (i < market.length ? "" : " (week " + (i / market.length + 1) + ")"),
                    "<p>" + record[1] + ".</p>", day.minusDays(i)));
        }
        stories.add(new Story(200, "forexbrokernews", 21, "Regulator sets new leverage caps", "<p>New caps apply from next month.</p>", day));
        stories.add(new Story(201, "forexbrokernews", 22, "Rebates raised for new accounts", "<p>Rebates rise for a quarter.</p>", day.minusDays(2)));
        stories.add(new Story(300, "binaryoptionnews", 31, "Platform adds weekly expiries", "<p>Weekly expiries arrive.</p>", day));
    }

    private void category(int id, int parent, String label) {
        categories.put(id, new Object[]{parent, label});
    }

    void register(BackendServer server) {
        server.route(TOOLS + "currencies", call -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (String symbol : symbols) list.add(Map.of("symbolName", symbol));
            return BackendServer.Reply.json(200, list);
        });
        server.route(TOOLS + "accountCurrencies", call -> {
            String symbol = call.params.get("symbolId");
            if (!symbols.contains(symbol) || !List.of("pipValue", "posSize", "margin").contains(call.params.get("tradingTool")))
                return BackendServer.Reply.json(404, List.of());
            List<String> list = new ArrayList<>(List.of(symbol.substring(0, 3), symbol.substring(3)));
            for (String currency : usdValue.keySet()) if (!list.contains(currency)) list.add(currency);
            return BackendServer.Reply.json(200, list);
        });
        server.route(TOOLS + "pipValue", call -> {
            String refusal = refusal(call, "tradeSize");
            if (refusal != null) return failure(refusal);
            double size = number(call, "tradeSize");
            if (size < 0.1 || size > 1e8) return failure("tradeSize must be between 0.1 and 100000000");
            return result("pipValue", round(size * pipSize(call.params.get("symbolId")) * rate(call.params.get("symbolId").substring(3), call.params.get("accountCurrency")), 6));
        });
        server.route(TOOLS + "margin", call -> {
            String refusal = refusal(call, "tradeSize");
            double leverage = number(call, "leverageTo");
            if (refusal == null && !(leverage >= 1 && leverage <= 500)) refusal = "leverageTo must be from 1 to 500";
            if (refusal == null && !(number(call, "tradeSize") > 0)) refusal = "tradeSize must be above 0";
            if (refusal != null) return failure(refusal);
            String symbol = call.params.get("symbolId");
            return result("margin", round(number(call, "tradeSize") * rate(symbol.substring(0, 3), call.params.get("accountCurrency")) / leverage, 6));
        });
        server.route(TOOLS + "positionSize", call -> {
            String refusal = refusal(call, "accountBalance");
            double risk = number(call, "riskPercentage"), stop = number(call, "stopLoss"), balance = number(call, "accountBalance");
            if (refusal == null && !(balance > 0)) refusal = "accountBalance must be above 0";
            if (refusal == null && !(risk > 0 && risk <= 100 && risk == Math.rint(risk))) refusal = "riskPercentage must be a whole number from 1 to 100";
            if (refusal == null && !(stop >= 1 && stop == Math.rint(stop))) refusal = "stopLoss must be a whole number of pips";
            if (refusal != null) return failure(refusal);
            String symbol = call.params.get("symbolId");
            double atRisk = balance * risk / 100;
            double units = atRisk / (stop * pipSize(symbol) * rate(symbol.substring(3), call.params.get("accountCurrency")));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", "success");
            body.put("amountAtRisk", round(atRisk, 2));
            body.put("positionSize", round(units, 2));
            body.put("standardLots", round(units / 100000, 4));
            body.put("miniLots", round(units / 10000, 4));
            body.put("microLots", round(units / 1000, 4));
            return BackendServer.Reply.json(200, body);
        });
        server.route(TOOLS + "pivots", call -> {
            String symbol = call.params.get("symbolId");
            int tf = TIME_FRAMES.indexOf(call.params.get("tf"));
            if (!symbols.contains(symbol) || tf < 0) return failure("unknown symbol or time frame");
            double[] bar = bars(symbol, tf).get(HISTORY - 1);
            return pivots(bar[1], bar[2], bar[0], bar[3], symbol.endsWith("JPY") ? 3 : 5);
        });
        server.route(TOOLS + "pivotsManual", call -> {
            double high = number(call, "high"), low = number(call, "low"), open = number(call, "open"), close = number(call, "close");
            if (Double.isNaN(high + low + open + close)) return failure("high, low, open and close must be numbers");
            if (high < low || open > high || open < low || close > high || close < low)
                return failure("open and close must lie between low and high");
            return pivots(high, low, open, close, 5);
        });
        server.route(TOOLS + "getCorelations", call -> {
            String symbol = call.params.get("symbolId");
            int tf = TIME_FRAMES.indexOf(call.params.get("tf"));
            double count = number(call, "count");
            if (!symbols.contains(symbol) || tf < 0 || !(count >= 2 && count <= HISTORY)) return failure("unknown symbol, time frame or count");
            double[] closes = closes(symbol, tf, (int) count);
            Map<String, Double> all = new LinkedHashMap<>();
            for (String other : symbols)
                if (!other.equals(symbol)) all.put(other, round(pearson(closes, closes(other, tf, (int) count)), 4));
            Map<String, Double> sorted = new LinkedHashMap<>();
            all.entrySet().stream().sorted(Map.Entry.<String, Double>comparingByValue(Comparator.reverseOrder()))
                    .forEach(e -> sorted.put(e.getKey(), e.getValue()));
            return BackendServer.Reply.json(200, Map.of("status", "OK", "correlations", sorted));
        });
        // the correlation page's chart: <base>/candle/chart/<symbol>/<tf>?count=<n> (the app puts its own "/" after the base)
        server.route(BackendServer.SIGNAL + "/candle/chart/", call -> {
            String[] parts = call.path.substring((BackendServer.SIGNAL + "/candle/chart/").length()).split("/");
            int tf = parts.length == 2 ? TIME_FRAMES.indexOf(parts[1]) : -1;
            double count = number(call, "count");
            if (tf < 0 || !symbols.contains(parts[0]) || !(count >= 2 && count <= HISTORY)) return BackendServer.Reply.text(404, "no such chart");
            double[] closes = closes(parts[0], tf, (int) count);
            double min = Arrays.stream(closes).min().getAsDouble(), max = Arrays.stream(closes).max().getAsDouble();
            StringBuilder points = new StringBuilder();
            for (int i = 0; i < closes.length; i++)
                points.append(String.format(Locale.US, "%.1f,%.1f ", i * 300.0 / (closes.length - 1), 100 - (closes[i] - min) * 100 / (max - min)));
            return BackendServer.Reply.text(200, "<html><body><h3>" + parts[0] + " " + parts[1] + "</h3><svg viewBox=\"0 0 300 100\">"
                    + "<polyline fill=\"none\" stroke=\"#2e7d32\" points=\"" + points.toString().trim() + "\"/></svg></body></html>");
        });
        server.route(TOOLS + "markets", call -> {
            if (call.header("Authorization") != null && server.members.userFor(call) == null) return MembersEndpoints.unauthorized();
            return BackendServer.Reply.json(200, markets(Instant.now()));
        });
        server.route(NEWS_CATEGORIES, call -> BackendServer.Reply.json(200, children(-1)));
        // the news list is the members base itself: ?command=get_list&cat&offset&pagesize[&catlevelone]&lang
        server.route(BackendServer.MEMBERS, call -> {
            if (!call.path.equals(BackendServer.MEMBERS) || !"get_list".equals(call.params.get("command")))
                return BackendServer.Reply.text(404, "not found");
            Integer group = GROUPS.get(call.params.get("cat"));
            double offset = number(call, "offset"), size = number(call, "pagesize");
            String level = call.params.get("catlevelone");
            if (group == null || !(offset >= 0) || !(size >= 1) || level != null && !categories.containsKey(Integer.valueOf(level.matches("\\d+") ? level : "0")))
                return BackendServer.Reply.badRequest("cat, offset and pagesize are required");
            List<Map<String, String>> page = new ArrayList<>();
            stories.stream().filter(s -> s.group.equals(call.params.get("cat")) && s.lang.equals(call.params.getOrDefault("lang", "en")))
                    .filter(s -> level == null || underCategory(s.catId, Integer.parseInt(level)))
                    .sorted(Comparator.comparing((Story s) -> s.date).reversed().thenComparing(s -> -s.id))
                    .skip((long) offset).limit((long) size).forEach(s -> page.add(item(s)));
            return BackendServer.Reply.json(200, page);
        });
    }

    // ---------------------------------------------------------------- calculators

    /** Why the call's symbol, account currency or amount field cannot be priced, or null. */
    private String refusal(BackendServer.Call call, String amountField) {
        String symbol = call.params.get("symbolId");
        if (!symbols.contains(symbol)) return "unknown symbol " + symbol;
        if (!usdValue.containsKey(call.params.get("accountCurrency"))) return "unknown account currency";
        return Double.isNaN(number(call, amountField)) ? amountField + " must be a number" : null;
    }

    static double number(BackendServer.Call call, String name) {
        try {
            return Double.parseDouble(call.params.get(name));
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /** Units of the second currency for one unit of the first. */
    public double rate(String from, String to) {
        return usdValue.get(from) / usdValue.get(to);
    }

    public static double pipSize(String symbol) {
        return symbol.endsWith("JPY") ? 0.01 : 0.0001;
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    private static BackendServer.Reply result(String name, double value) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "success");
        body.put(name, value);
        return BackendServer.Reply.json(200, body);
    }

    /** A refusal: a status other than the success word, and the reason. */
    private static BackendServer.Reply failure(String message) throws IOException {
        return BackendServer.Reply.json(200, Map.of("status", "error", "msg", message));
    }

    /** Classic, Woodie, Camarilla, Fibonacci and DeMark levels from one bar; 0 where a type has no such level. */
    public static BackendServer.Reply pivots(double h, double l, double o, double c, int digits) throws IOException {
        double p = (h + l + c) / 3, range = h - l, w = (h + l + 2 * c) / 4;
        double x = c < o ? h + 2 * l + c : c > o ? 2 * h + l + c : h + l + 2 * c;
        Map<String, Object> types = new LinkedHashMap<>();
        types.put("Classic", levels(digits, p, 2 * p - l, p + range, h + 2 * (p - l), 0, 2 * p - h, p - range, l - 2 * (h - p), 0));
        types.put("Woodie", levels(digits, w, 2 * w - l, w + range, h + 2 * (w - l), 0, 2 * w - h, w - range, l - 2 * (h - w), 0));
        types.put("Camarilla", levels(digits, p, c + range * 1.1 / 12, c + range * 1.1 / 6, c + range * 1.1 / 4, c + range * 1.1 / 2,
                c - range * 1.1 / 12, c - range * 1.1 / 6, c - range * 1.1 / 4, c - range * 1.1 / 2));
        types.put("Fibonacci", levels(digits, p, p + 0.382 * range, p + 0.618 * range, p + range, 0, p - 0.382 * range, p - 0.618 * range, p - range, 0));
        types.put("DeMark", levels(digits, x / 4, x / 2 - l, 0, 0, 0, x / 2 - h, 0, 0, 0));
        return BackendServer.Reply.json(200, Map.of("status", "success", "pivots", types));
    }

    private static Map<String, Double> levels(int digits, double... v) {
        String[] names = {"pivot", "r1", "r2", "r3", "r4", "s1", "s2", "s3", "s4"};
        Map<String, Double> map = new LinkedHashMap<>();
        for (int i = 0; i < names.length; i++) map.put(names[i], round(v[i], digits));
        return map;
    }

    // ---------------------------------------------------------------- price history

    /**
     * The last HISTORY bars {open, high, low, close} of a symbol on time frame tf (an index of
     * TIME_FRAMES), ending at the spot price. Each currency's dollar value walks back from now in
     * STEPS steps a bar, moved by one factor shared by all currencies against the dollar and one
     * of its own, so symbols that share a side move together.
     */
    public List<double[]> bars(String symbol, int tf) {
        Random random = new Random(31L * tf + 7);
        List<String> currencies = new ArrayList<>(usdValue.keySet());
        double[][] value = new double[HISTORY * STEPS + 1][currencies.size()];
        double sigma = 0.0004 * Math.sqrt(TF_MINUTES[tf] / (double) STEPS);
        for (int c = 0; c < currencies.size(); c++) value[HISTORY * STEPS][c] = usdValue.get(currencies.get(c));
        for (int k = HISTORY * STEPS - 1; k >= 0; k--) {
            double dollar = random.nextGaussian() * sigma;
            for (int c = 0; c < currencies.size(); c++)
                value[k][c] = currencies.get(c).equals("USD") ? 1 : value[k + 1][c] * Math.exp(-(dollar + random.nextGaussian() * sigma * 0.6));
        }
        int base = currencies.indexOf(symbol.substring(0, 3)), quote = currencies.indexOf(symbol.substring(3));
        List<double[]> bars = new ArrayList<>();
        for (int i = 0; i < HISTORY; i++) {
            double open = value[i * STEPS][base] / value[i * STEPS][quote], high = open, low = open, close = open;
            for (int k = i * STEPS + 1; k <= (i + 1) * STEPS; k++) {
                close = value[k][base] / value[k][quote];
                high = Math.max(high, close);
                low = Math.min(low, close);
            }
            bars.add(new double[]{open, high, low, close});
        }
        return bars;
    }

    public double[] closes(String symbol, int tf, int count) {
        List<double[]> bars = bars(symbol, tf);
        double[] closes = new double[count];
        for (int i = 0; i < count; i++) closes[i] = bars.get(HISTORY - count + i)[3];
        return closes;
    }

    public static double pearson(double[] a, double[] b) {
        double ma = Arrays.stream(a).average().orElse(0), mb = Arrays.stream(b).average().orElse(0), ab = 0, aa = 0, bb = 0;
        for (int i = 0; i < a.length; i++) {
            ab += (a[i] - ma) * (b[i] - mb);
            aa += (a[i] - ma) * (a[i] - ma);
            bb += (b[i] - mb) * (b[i] - mb);
        }
        return aa == 0 || bb == 0 ? 0 : ab / Math.sqrt(aa * bb);
    }

    // ---------------------------------------------------------------- market sessions

    /** Each session at the instant: its home weekday (1 Sunday … 7 Saturday), GMT hours, weekend days, holidays today and tomorrow. */
    public Map<String, Map<String, Object>> markets(Instant now) {
        int hour = now.atZone(ZoneId.of("GMT")).getHour();
        Map<String, Map<String, Object>> markets = new LinkedHashMap<>();
        for (Session session : sessions) {
            ZonedDateTime local = now.atZone(session.zone);
            int day = local.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : local.getDayOfWeek().getValue() + 1;
            String event = holiday(session.name, local.toLocalDate()), tomorrow = holiday(session.name, local.toLocalDate().plusDays(1));
            boolean inHours = session.open < session.close ? hour >= session.open && hour < session.close : hour >= session.open || hour < session.close;
            Map<String, Object> market = new LinkedHashMap<>();
            market.put("dayOfWeek", day);
            market.put("open", session.open);
            market.put("close", session.close);
            market.put("weekend", "17");
            market.put("event", event);
            market.put("tomorrowEvent", tomorrow);
            market.put("isOpen", inHours && day != 1 && day != 7 && event == null);
            markets.put(session.name, market);
        }
        return markets;
    }

    private String holiday(String market, LocalDate date) {
        for (Holiday holiday : holidays)
            if (holiday.market.equals(market) && holiday.day.equals(MonthDay.from(date))) return holiday.name;
        return null;
    }

    // ---------------------------------------------------------------- news

    private List<Map<String, Object>> children(int parent) {
        List<Map<String, Object>> list = new ArrayList<>();
        categories.forEach((id, cat) -> {
            if ((int) cat[0] != parent) return;
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("ID", id);
            node.put("Label", cat[1]);
            List<Map<String, Object>> items = children(id);
            node.put("Items", items.isEmpty() ? null : items);
            list.add(node);
        });
        return list;
    }

    private boolean underCategory(int catId, int ancestor) {
        for (Integer id = catId; id != null && id != -1; id = (Integer) categories.get(id)[0])
            if (id == ancestor) return true;
        return false;
    }

    private static Map<String, String> item(Story s) {
        Map<String, String> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(s.id));
        item.put("title", s.title);
        item.put("content", s.content);
        item.put("excerpt", s.content.replaceAll("<[^>]+>", ""));
        item.put("thumb", "");
        item.put("catId", String.valueOf(s.catId));
        item.put("date", s.date.toString());
        item.put("postlink", "http://127.0.0.1:8080/news/" + s.id);
        return item;
    }
}
