/*
 * Builds an in-memory economic calendar and currency table at construction, dated relative to the
 * current week, and serves them under the EC and CC prefixes. Rows are picked by a date range read
 * in the client's zone, filtered by the member's saved importance levels and paged by offset and
 * limit, while holidays in range always come back whole. An event's detail lists the same
 * indicator's releases up to it, newest first, and asks SignalEndpoints for signals on its
 * currency. Rate histories divide two currencies' swinging USD values at 61 points across the
 * interval's span.
 */
package server;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The economic calendar and the currency converter: calendar rows in a date range (filtered by a
 * member's saved importance levels), an event's detail with its release history and the signals
 * (SignalEndpoints) on its currency, USD-based rates, a pair's rate history over an interval, and
 * the signals on the pair's currencies.
 */
public class CalendarEndpoints {

    /** A calendar row: one release of an indicator, or a holiday (eventType "Holiday"). */
    public static class Event {
        public final long id;
        public final String title;
        public final String country;
        public final int imp;
        public final String actual, forecast, previous, revised;
        /** Normal, Better or Worse: how the actual compares with the forecast. */
        public final String reviseType;
        public final long date;
        /** Normal, Tentative or Holiday. */
        public final String eventType;
        public final String description, effect;

        Event(long id, String title, String country, int imp, String actual, String forecast, String previous,
              String revised, String reviseType, long date, String eventType, String description, String effect) {
            this.id = id;
            this.title = title;
            this.country = country;
            this.imp = imp;
            this.actual = actual;
            this.forecast = forecast;
            this.previous = previous;
            this.revised = revised;
            this.reviseType = reviseType;
            this.date = date;
            this.eventType = eventType;
            this.description = description;
            this.effect = effect;
        }

        public String currency() {
            return CURRENCY_OF.get(country);
        }

        /** The row as the app's Row model reads it (no other keys: the app's mapper is strict). */
        Map<String, Object> row() {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", id);
            row.put("event", title);
            row.put("country", country);
            row.put("countryId", country);
            row.put("flag", country);
            row.put("currency", currency());
            row.put("imp", imp);
            row.put("actual", actual);
            row.put("forecast", forecast);
            row.put("previous", previous);
            row.put("revised", revised);
            row.put("reviseType", reviseType);
            row.put("date", date);
            row.put("eventType", eventType);
            row.put("head", false);
            row.put("empty", false);
            return row;
        }
    }

    /** A USD-based rate: the value of one unit in US dollars. */
    public static class Currency {
        public final String code, name, type;
        public final double usd;
        /** How far (as a fraction) and how slowly (a period in minutes) its USD value swings over time. */
        final double swing;
        final double period;

        Currency(String code, String name, String type, double usd, double swing, double period) {
            this.code = code;
            this.name = name;
            this.type = type;
            this.usd = usd;
            this.swing = swing;
            this.period = period;
        }

        /** Its USD value the given number of minutes ago (now is the current rate). */
        public double usdAt(double minutesAgo) {
            return usd * (1 + swing * Math.sin(minutesAgo / period));
        }
    }

    /** The country of each calendar row names its flag asset and its currency. */
    static final Map<String, String> CURRENCY_OF = new LinkedHashMap<>();

    static {
        CURRENCY_OF.put("United States", "USD");
        CURRENCY_OF.put("European Union", "EUR");
        CURRENCY_OF.put("United Kingdom", "GBP");
        CURRENCY_OF.put("Japan", "JPY");
        CURRENCY_OF.put("Switzerland", "CHF");
        CURRENCY_OF.put("Canada", "CAD");
        CURRENCY_OF.put("Australia", "AUD");
        CURRENCY_OF.put("New Zealand", "NZD");
        CURRENCY_OF.put("China", "CNY");
        CURRENCY_OF.put("Russia", "RUB");
    }

    /** Span in minutes of each rate-history interval the app offers (its HistoryInterval names). */
    static final Map<String, Integer> INTERVAL_MINUTES = Map.of("H1", 60, "H4", 240, "H12", 720, "D1", 1440,
            "W1", 10080, "M1", 43200, "Y1", 525600);
    /** Every history is drawn with this many steps, whatever its span. */
    public static final int HISTORY_STEPS = 60;

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final Map<String, Currency> currencies = new LinkedHashMap<>();
    /** Each member's calendar importance levels, by member id (none saved: every level). */
    public final Map<Long, Set<Integer>> importance = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    public CalendarEndpoints() {
        currency("USD", "US Dollar", "FOREX", 1.0, 0.0, 1);
        currency("EUR", "Euro", "FOREX", 1.08, 0.012, 700);
        currency("GBP", "British Pound", "FOREX", 1.27, 0.015, 900);
        currency("JPY", "Japanese Yen", "FOREX", 0.0067, 0.02, 1300);
        currency("CNY", "Chinese Yuan", "FOREX", 0.138, 0.006, 2000);
        currency("RUB", "Russian Ruble", "FOREX", 0.011, 0.04, 500);
        currency("CHF", "Swiss Franc", "FOREX", 1.12, 0.01, 1100);
        currency("CAD", "Canadian Dollar", "FOREX", 0.73, 0.012, 800);
        currency("AUD", "Australian Dollar", "FOREX", 0.66, 0.018, 600);
        currency("NZD", "New Zealand Dollar", "FOREX", 0.61, 0.02, 650);
        currency("BTC", "Bitcoin", "CRYPTO", 43000.0, 0.08, 400);
        currency("ETH", "Ethereum", "CRYPTO", 2300.0, 0.1, 450);
        currency("LTC", "Litecoin", "CRYPTO", 70.0, 0.12, 350);
        currency("XRP", "Ripple", "CRYPTO", 0.6, 0.12, 300);

        // This week's releases (the week starts on Sunday, as the app's pages do) and the three
        // releases before each, four weeks apart; next week has none yet.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        indicator("Non-Farm Payrolls", "United States", 3, sunday.plusDays(5), "13:30",
                "Change in the number of employed people, excluding the farming industry.",
                "Actual > Forecast is good for the currency.",
                new String[][]{{"236K", "230K", "311K"}, {"150K", "170K", "236K"}, {"199K", "180K", "150K"}, {"", "190K", "199K"}});
        indicator("CPI y/y", "European Union", 2, sunday.plusDays(2), "09:00",
                "Change in the price of goods and services bought by consumers.", null,
                new String[][]{{"2.9%", "2.9%", "2.4%"}, {"2.4%", "2.7%", "2.9%"}, {"2.6%", "2.5%", "2.4%"}, {"2.8%", "2.7%", "2.6%"}});
        indicator("Retail Sales m/m", "United Kingdom", 2, sunday.plusDays(3), "07:00",
                "Change in the total value of sales at the retail level.", "Actual > Forecast is good for the currency.",
                new String[][]{{"0.3%", "0.1%", "-0.2%"}, {"-0.4%", "0.2%", "0.3%"}, {"0.5%", "0.4%", "-0.4%"}, {"", "0.3%", "0.5%"}});
        indicator("BOJ Policy Rate", "Japan", 3, sunday.plusDays(4), "03:00",
                "Interest rate at which banks lend balances held at the central bank.", null,
                new String[][]{{"-0.10%", "-0.10%", "-0.10%"}, {"-0.10%", "-0.10%", "-0.10%"}, {"0.10%", "-0.10%", "-0.10%"}, {"", "0.10%", "0.10%"}});
        indicator("Building Permits m/m", "Australia", 1, sunday.plusDays(1), "00:30",
                "Change in the number of new building approvals issued.", null,
                new String[][]{{"1.5%", "1.0%", "-2.1%"}, {"-0.7%", "1.2%", "1.5%"}, {"2.0%", "0.5%", "-0.7%"}, {"0.9%", "1.1%", "2.0%"}});
        holiday("Bank Holiday", "United Kingdom", sunday.plusDays(1));
    }

    private void currency(String code, String name, String type, double usd, double swing, double period) {
        currencies.put(code, new Currency(code, name, type, usd, swing, period));
    }

    /**
     * Stores the releases of one indicator, oldest first, four weeks apart, the last on the given
     * day; each release is {actual, forecast, previous} ("" for an actual not yet out).
     */
    private void indicator(String title, String country, int imp, LocalDate lastDay, String time,
                           String description, String effect, String[][] releases) {
        for (int i = 0; i < releases.length; i++) {
            LocalDate day = lastDay.minusWeeks(4L * (releases.length - 1 - i));
            String[] r = releases[i];
            events.add(new Event(ids.incrementAndGet(), title, country, imp, r[0], r[1], r[2], "",
                    compare(r[0], r[1]), millis(day, LocalTime.parse(time)), "Normal", description, effect));
        }
    }

    private void holiday(String title, String country, LocalDate day) {
        events.add(new Event(ids.incrementAndGet(), title, country, 0, "", "", "", "", "Normal",
                millis(day, LocalTime.MIDNIGHT), "Holiday", null, null));
    }

    private static long millis(LocalDate day, LocalTime time) {
        return day.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Better when the actual beats the forecast, Worse when below, Normal when equal or not out. */
    static String compare(String actual, String forecast) {
        Double a = number(actual), f = number(forecast);
        if (a == null || f == null || a.equals(f)) return "Normal";
        return a > f ? "Better" : "Worse";
    }

    private static Double number(String value) {
        try {
            return value.isEmpty() ? null : Double.valueOf(value.replaceAll("[,%BTMK]", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The client's UTC offset from its "timezone" field, which it writes loosely ("+0330" for
     * +3:30, "+05000" for +5, "000000" for UTC, "0-5000" for -5); anything else counts as the
     * server's own zone.
     */
    static ZoneId zone(String timezone) {
        Matcher m = Pattern.compile("^\\+?0*(-?)0*(\\d*?)(000|\\d{2})$").matcher(timezone == null ? "" : timezone);
        if (!m.matches()) return ZoneId.systemDefault();
        int minutes = (m.group(2).isEmpty() ? 0 : Integer.parseInt(m.group(2))) * 60 + Integer.parseInt(m.group(3));
        if (minutes > 18 * 60) return ZoneId.systemDefault();
        return ZoneOffset.ofTotalSeconds((m.group(1).isEmpty() ? 1 : -1) * minutes * 60);
    }

    void register(BackendServer server) {
        server.route(BackendServer.EC + "rows", call -> {
            String language = call.params.get("language");
            if (language == null || !language.matches("[1-6]")) return BackendServer.Reply.badRequest("language must be 1 to 6");
            ZoneId zone = zone(call.params.get("timezone"));
            long from, to;
            try {
                from = LocalDate.parse(String.valueOf(call.params.get("dateFrom"))).atStartOfDay(zone).toInstant().toEpochMilli();
                // dateTo is the last day asked for, whole
                to = LocalDate.parse(String.valueOf(call.params.get("dateTo"))).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                return BackendServer.Reply.badRequest("dateFrom and dateTo must be yyyy-MM-dd");
            }
            MembersEndpoints.User user = server.members.userFor(call);
            if (user == null && call.header("Authorization") != null) return MembersEndpoints.unauthorized();
            Set<Integer> levels = user == null ? null : importance.get(user.id);
            List<Event> found = new ArrayList<>();
            for (Event event : events) {
                if (event.date >= from && event.date < to) found.add(event);
            }
            found.sort(Comparator.comparingLong(e -> e.date));
            int offset = Integer.parseInt(call.params.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(call.params.getOrDefault("limit", "100"));
            List<Map<String, Object>> rows = new ArrayList<>();
            List<Map<String, Object>> holidays = new ArrayList<>();
            int index = 0;
            for (Event event : found) {
                if ("Holiday".equals(event.eventType)) {
                    holidays.add(event.row());
                } else if (levels == null || levels.contains(event.imp)) {
                    if (index >= offset && rows.size() < limit) rows.add(event.row());
                    index++;
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("events", rows.isEmpty() ? null : rows);
            body.put("holidays", holidays.isEmpty() ? null : holidays);
            return BackendServer.Reply.json(200, body);
        });
        server.route(BackendServer.EC + "detail", call -> {
            Event event = null;
            for (Event e : events) {
                if (String.valueOf(e.id).equals(call.params.get("id")) && !"Holiday".equals(e.eventType)) event = e;
            }
            if (event == null) return BackendServer.Reply.badRequest("no such event");
            Map<String, Object> main = new LinkedHashMap<>();
            main.put("impact", event.imp);
            main.put("currency", event.currency());
            main.put("flag", event.country);
            main.put("title", event.title);
            main.put("description", event.description);
            main.put("effect", event.effect);
            // the releases of the same indicator up to this one, newest first
            List<Event> releases = new ArrayList<>();
            for (Event e : events) {
                if (e.title.equals(event.title) && e.country.equals(event.country) && e.date <= event.date) releases.add(e);
            }
            releases.sort(Comparator.comparingLong((Event e) -> e.date).reversed());
            List<Map<String, Object>> history = new ArrayList<>();
            for (Event e : releases) {
                history.add(Map.of("actual", e.actual, "actualRevise", e.reviseType, "forecast", e.forecast,
                        "previous", e.previous, "releaseDate", e.date));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("main", main);
            body.put("history", history);
            body.put("TechnicalAnalysis", server.signal.related("TechnicalAnalysis", event.currency(), event.currency(), 3));
            body.put("TradingSignals", server.signal.related("TradingSignal", event.currency(), event.currency(), 3));
            return BackendServer.Reply.json(200, body);
        });
        server.route(BackendServer.CC + "rates", call -> {
            List<Map<String, Object>> rates = new ArrayList<>();
            for (Currency c : currencies.values()) {
                rates.add(Map.of("currency", c.code, "currencyName", c.name, "currencyType", c.type, "rate", c.usd));
            }
            return BackendServer.Reply.json(200, rates);
        });
        server.route(BackendServer.CC + "history", call -> {
            Currency from = currencies.get(call.params.get("from"));
            Currency to = currencies.get(call.params.get("to"));
            Integer span = INTERVAL_MINUTES.get(call.params.get("interval"));
            if (from == null || to == null) return BackendServer.Reply.badRequest("unknown currency");
            if (span == null) return BackendServer.Reply.badRequest("unknown interval");
            long now = System.currentTimeMillis();
            List<Map<String, Object>> points = new ArrayList<>();
            for (int i = HISTORY_STEPS; i >= 0; i--) {
                double minutesAgo = (double) span * i / HISTORY_STEPS;
                points.add(Map.of("time", now - (long) (minutesAgo * 60_000), "rate", from.usdAt(minutesAgo) / to.usdAt(minutesAgo)));
            }
            return BackendServer.Reply.json(200, points);
        });
        server.route(BackendServer.CC + "related", call -> {
            String from = call.params.get("from"), to = call.params.get("to");
            if (!currencies.containsKey(from) || !currencies.containsKey(to)) return BackendServer.Reply.badRequest("unknown currency");
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("TradingSignal", server.signal.related("TradingSignal", from, to, 2));
            body.put("TechnicalAnalysis", server.signal.related("TechnicalAnalysis", from, to, 2));
            return BackendServer.Reply.json(200, body);
        });
    }
}
