/*
 * Serves broker reviews, brokers, members' broker accounts and withdrawals from in-memory lists
 * that the constructor fills, and one AtomicLong starting at 500 gives out all of their ids.
 * register must run before any request arrives, because the account, withdrawal and member-only
 * broker routes use the server field it sets to find the calling member. Review lists are filtered
 * and sorted, then cut into pages using the size and 1-based page parameters, which default to 10
 * and 1. A withdrawal checks the balance and lowers it inside one lock on the balances map.
 */
package server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Broker reviews, brokers, broker accounts and withdrawals: the review directory (paged, filtered,
 * searched per language), the Persian broker list, the broker list members pick from, the broker
 * accounts they add, and their balances with the withdrawals that lower them.
 */
public class ReviewEndpoints {

    /** A broker review as the app reads it; kind is "broker" (forex) or "binary", language a Language name. */
    public static class Review {
        public final String kind;
        public final String language;
        public final Map<String, Object> fields = new LinkedHashMap<>();

        Review(String kind, String language) {
            this.kind = kind;
            this.language = language;
        }

        String name() {
            return String.valueOf(fields.get("focusKeyWord"));
        }

        int number(String key) {
            Object value = fields.get(key);
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        boolean flag(String key) {
            return Boolean.TRUE.equals(fields.get(key));
        }
    }

    /** A broker members hold accounts with; type FOREXBROKER or BINARYOPTION. */
    public static class Broker {
        public final long id;
        public final String name;
        public final String type;

        Broker(long id, String name, String type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }

    /** A member's account with a broker. */
    public static class Account {
        public final long id;
        public final long userId;
        public final long brokerId;
        public final String owner;
        public final String number;
        public volatile String status = "Pending";

        Account(long id, long userId, long brokerId, String owner, String number) {
            this.id = id;
            this.userId = userId;
            this.brokerId = brokerId;
            this.owner = owner;
            this.number = number;
        }
    }

    /** A withdrawal request: the amount taken from the member's balance, the method and its details. */
    public static class Withdrawal {
        public final long id;
        public final long userId;
        public final double amount;
        public final String method;
        public final Map<String, String> details;
        public volatile String status = "Pending";

        Withdrawal(long id, long userId, double amount, String method, Map<String, String> details) {
            this.id = id;
            this.userId = userId;
            this.amount = amount;
            this.method = method;
            this.details = details;
        }
    }

    /** A withdrawal method: its minimum amount, whether it is offered, and the form fields it requires. */
    public static class PaymentMethod {
        public final long id;
        public final String name;
        public final String prefix;
        public final double minValue;
        public volatile boolean active;
        public final List<String> required;

        PaymentMethod(long id, String name, String prefix, double minValue, boolean active, String... required) {
            this.id = id;
            this.name = name;
            this.prefix = prefix;
            this.minValue = minValue;
            this.active = active;
            this.required = List.of(required);
        }
    }

    public final List<Review> reviews = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> farsiBrokers = new CopyOnWriteArrayList<>();
    public final List<Broker> brokers = new CopyOnWriteArrayList<>();
    public final List<Account> accounts = new CopyOnWriteArrayList<>();
    public final List<Withdrawal> withdrawals = new CopyOnWriteArrayList<>();
    public final Map<String, PaymentMethod> paymentMethods = new LinkedHashMap<>();
    /** Balances in dollars by member id; a member with no entry has 0. */
    public final Map<Long, Double> balances = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(500);
    private BackendServer server;

    public ReviewEndpoints() {
        addForexReview("en", "Northwind FX", 500, true, true, 100);
        addForexReview("en", "Bluepeak Markets", 200, false, true, 250);
        addForexReview("en", "Coral Trade", 1000, true, false, 10);
        addBinaryReview("en", "Zenith Options", 90, true, 50);
        addBinaryReview("en", "Harbor Binary", 85, false, 10);
        addForexReview("ar", "Northwind FX", 500, true, true, 100);
        brokers.add(new Broker(ids.incrementAndGet(), "Northwind FX", "FOREXBROKER"));
        brokers.add(new Broker(ids.incrementAndGet(), "Bluepeak Markets", "FOREXBROKER"));
        brokers.add(new Broker(ids.incrementAndGet(), "Coral Trade", "FOREXBROKER"));
        brokers.add(new Broker(ids.incrementAndGet(), "Zenith Options", "BINARYOPTION"));
        addPaymentMethod("Paypal", "paypal", 50, true, "ownerName", "paypalAccount");
        addPaymentMethod("Skrill", "skrill", 50, true, "ownerName", "skrillAccount");
        addPaymentMethod("Neteller", "nettler", 50, true, "ownerName", "nettlerAccount");
        addPaymentMethod("BankTransfer", "bankTransfer", 100, true, "beneficiaryName", "bankName", "accountNumber", "cardNumber");
        addPaymentMethod("BankWire", "bankWire", 200, true, "beneficiaryName", "bankName", "bankAddress", "phoneNumber", "accountNumber", "IBAN", "Swift");
        addPaymentMethod("WebMoney", "webMoney", 30, false, "ownerName", "wmid", "wmz");
        addFarsiBroker("Northwind FX", "http://www.northwind-fx.example/open", true);
        addFarsiBroker("Coral Trade", "non", false);
    }

    private void addPaymentMethod(String name, String prefix, double minValue, boolean active, String... required) {
        paymentMethods.put(name, new PaymentMethod(ids.incrementAndGet(), name, prefix, minValue, active, required));
    }

    private Review newReview(String kind, String language, String name, int minDeposit, boolean regulated) {
        Review review = new Review(kind, language);
        long id = ids.incrementAndGet();
        String slug = name.toLowerCase(Locale.ROOT).replace(' ', '-');
        Map<String, Object> f = review.fields;
        f.put("id", id);
        f.put("postId", 9000 + id);
        f.put("publishedTime", 1_700_000_000_000L + id);
        f.put("modifiedTime", 1_700_000_000_000L + id);
        f.put("language", language);
        f.put("focusKeyWord", name);
        f.put("postTitle", name + " review");
        f.put("seoTitle", name + " review");
        f.put("postUrl", "https://reviews.example/" + slug);
        f.put("visitUrl", "http://www." + slug + ".example/");
        f.put("website", "www." + slug + ".example");
        f.put("logoUrl", "http://brokersite.example/logos/" + slug + ".png");
        f.put("companyStatus", 1);
        f.put("minDeposit", minDeposit);
        f.put("pforexRate", 60 + (int) (id % 4) * 10);
        f.put("userRate", 70);
        f.put("rate", 70);
        f.put("regulated", regulated);
        f.put("regulatedBy", regulated ? "FCA" : "null");
        f.put("foundationTime", "2009");
        f.put("headquarter", "London");
        f.put("companyInfo", name + " is a broker founded in 2009.");
        f.put("accounts", "Standard and Pro accounts.");
        f.put("languages", "English, Arabic");
        f.put("contact", "support@" + slug + ".example");
        f.put("advantage", "Low spreads.");
        f.put("platform", "MetaTrader 4");
        f.put("withdraw", "Wire, Skrill");
        f.put("rebate", "Rebate on " + name + ":\r\n$5 per lot");
        f.put("cashBack", "$5 per lot");
        f.put("moving", "Move your " + name + " account:\r\nsend us your account number");
        for (String images : new String[]{"companyImages", "accountsImages", "advantageImages", "platformsImages", "withdrawImages", "languagesImages", "contactImages"}) {
            f.put(images, slug + "/" + images + ".png");
        }
        f.put("description", name + " at a glance.");
        return review;
    }

    /** Stores a forex broker review and returns it. */
    public Review addForexReview(String language, String name, int maxLeverage, boolean scalping, boolean regulated, int minDeposit) {
        Review review = newReview("broker", language, name, minDeposit, regulated);
        review.fields.put("maxLeverage", maxLeverage);
        review.fields.put("scalping", scalping);
        review.fields.put("detailsTax", scalping ? Map.of("Scalping", true, "Forex_Mini_Account", true, "MetaTrader_4", true, "Paypal", true)
                : Map.of("Forex_Islamic_Account", true, "MetaTrader_5", true, "Skrill", true));
        review.fields.put("video", Map.of("id", review.fields.get("id"), "url", "http://market-helper.example/video/" + review.fields.get("id") + ".mp4",
                "poster", "http://market-helper.example/video/" + review.fields.get("id") + ".jpg", "duration", "02:10"));
        reviews.add(review);
        return review;
    }

    /** Stores a binary-option broker review and returns it. */
    public Review addBinaryReview(String language, String name, int maxReturned, boolean regulated, int minDeposit) {
        Review review = newReview("binary", language, name, minDeposit, regulated);
        review.fields.put("maxReturned", maxReturned);
        review.fields.put("minTrade", 1);
        review.fields.put("assets", 120);
        review.fields.put("higherLower", true);
        review.fields.put("oneTouch", regulated);
        review.fields.put("webMoney", !regulated);
        review.fields.put("detailsTax", Map.of("Higher_Lower_Binary_Option", true, "Demo_Binary_Option", true));
        reviews.add(review);
        return review;
    }

    private void addFarsiBroker(String name, String openAccount, boolean isBroker) {
        long id = ids.incrementAndGet();
        String slug = name.toLowerCase(Locale.ROOT).replace(' ', '-');
        Map<String, Object> broker = new LinkedHashMap<>();
        broker.put("name", name);
        broker.put("image", "http://brokersite.example/logos/" + slug + ".png");
        broker.put("openAccount", openAccount);
        broker.put("regGuide", "http://www." + slug + ".example/guide");
        broker.put("moveAccount", "/members/v2/moveAccount/" + id);
        broker.put("moveAccountPDF", "http://www." + slug + ".example/move.pdf");
        broker.put("isBroker", isBroker);
        farsiBrokers.add(broker);
    }

    /** The language a path names: the app sends "arabic" as well as "ar". */
    private static String language(String code) {
        return "arabic".equals(code) ? "ar" : code;
    }

    private static int positive(String value, int fallback) {
        try {
            int number = Integer.parseInt(value);
            return number > 0 ? number : fallback;
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    private static BackendServer.Reply page(List<Review> found, Map<String, String> params) throws IOException {
        int size = positive(params.get("size"), 10);
        int from = (positive(params.get("page"), 1) - 1) * size;
        List<Map<String, Object>> body = new ArrayList<>();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            body.add(found.get(i).fields);
        }
        return BackendServer.Reply.json(200, body);
    }

    /** GET review/{broker|binary}/{lang}/all and review/{lang}/search: always a JSON array. */
    private BackendServer.Reply reviews(BackendServer.Call call) throws IOException {
        String[] parts = call.path.substring((BackendServer.SIGNAL + "review/").length()).split("/");
        List<Review> found = new ArrayList<>();
        if (parts.length == 3 && parts[2].equals("all") && (parts[0].equals("broker") || parts[0].equals("binary"))) {
            String lang = language(parts[1]);
            for (Review review : reviews) {
                if (!review.kind.equals(parts[0]) || !review.language.equals(lang)) continue;
                if ("1".equals(call.params.get("scalping")) && !review.flag("scalping")) continue;
                if ("1".equals(call.params.get("regulated")) && !review.flag("regulated")) continue;
                found.add(review);
            }
            if ("1".equals(call.params.get("max_leverage"))) found.sort(Comparator.comparingInt((Review r) -> r.number("maxLeverage")).reversed());
            if ("1".equals(call.params.get("max_returned"))) found.sort(Comparator.comparingInt((Review r) -> r.number("maxReturned")).reversed());
            if ("1".equals(call.params.get("min_deposit"))) found.sort(Comparator.comparingInt(r -> r.number("minDeposit")));
        } else if (parts.length == 2 && parts[1].equals("search")) {
            String lang = language(parts[0]);
            String kind = "binary".equals(call.params.get("brokerType")) ? "binary" : "broker";
            String keyWord = call.params.getOrDefault("keyWord", "").trim().toLowerCase(Locale.ROOT);
            for (Review review : reviews) {
                if (review.kind.equals(kind) && review.language.equals(lang) && !keyWord.isEmpty()
                        && (review.name().toLowerCase(Locale.ROOT).contains(keyWord)
                        || String.valueOf(review.fields.get("postTitle")).toLowerCase(Locale.ROOT).contains(keyWord))) {
                    found.add(review);
                }
            }
        }
        return page(found, call.params);
    }

    private Broker broker(String id) {
        for (Broker broker : brokers) {
            if (String.valueOf(broker.id).equals(id)) return broker;
        }
        return null;
    }

    private double balance(MembersEndpoints.User user) {
        return balances.getOrDefault(user.id, 0.0);
    }

    private BackendServer.Reply addBrokerAccount(BackendServer.Call call) throws IOException {
        MembersEndpoints.User user = server.members.userFor(call);
        if (user == null) return MembersEndpoints.unauthorized();
        String owner = call.params.getOrDefault("accountOwner", "").trim();
        String number = call.params.getOrDefault("accountNumber", "").trim();
        Broker broker = broker(call.params.get("broker.id"));
        if (owner.isEmpty() || number.isEmpty()) return MembersEndpoints.refused("Account owner and number are required");
        if (broker == null) return MembersEndpoints.refused("Broker not found");
        for (Account account : accounts) {
            if (account.brokerId == broker.id && account.number.equalsIgnoreCase(number)) {
                return MembersEndpoints.refused("This account is already registered");
            }
        }
        Account account = new Account(ids.incrementAndGet(), user.id, broker.id, owner, number);
        accounts.add(account);
        return MembersEndpoints.ok(Map.of("id", account.id));
    }

    /** POST addWithdrawal: checks the method's fields, min ≤ amount ≤ balance, then stores it and lowers the balance. */
    private BackendServer.Reply addWithdrawal(BackendServer.Call call) throws IOException {
        MembersEndpoints.User user = server.members.userFor(call);
        if (user == null) return MembersEndpoints.unauthorized();
        PaymentMethod method = paymentMethods.get(call.params.get("paymentMethod"));
        if (method == null || !method.active) return BackendServer.Reply.badRequest("Unknown payment method");
        Map<String, String> details = new LinkedHashMap<>();
        for (String field : method.required) {
            String value = call.params.getOrDefault(method.prefix + "." + field, "").trim();
            if (value.isEmpty()) return BackendServer.Reply.badRequest(field + " is required");
            details.put(field, value);
        }
        String info = call.params.get(method.prefix + ".additionalInformation");
        if (info != null) details.put("additionalInformation", info);
        double amount;
        try {
            amount = Double.parseDouble(call.params.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return BackendServer.Reply.badRequest("Invalid amount");
        }
        synchronized (balances) {
            if (amount < method.minValue) return BackendServer.Reply.badRequest("The minimum amount for " + method.name + " is " + method.minValue);
            if (amount > balance(user)) return BackendServer.Reply.badRequest("The amount is higher than your balance");
            balances.put(user.id, balance(user) - amount);
            withdrawals.add(new Withdrawal(ids.incrementAndGet(), user.id, amount, method.name, details));
        }
        return MembersEndpoints.ok(Map.of());
    }

    void register(BackendServer server) {
        this.server = server;
        server.route(BackendServer.SIGNAL + "review/", this::reviews);
        server.route(BackendServer.MEMBERS + "getFarsiBrokerList", call -> {
            List<Map<String, Object>> body = new ArrayList<>();
            for (Map<String, Object> broker : farsiBrokers) {
                Map<String, Object> item = new LinkedHashMap<>(broker);
                item.put("moveAccount", server.url(String.valueOf(broker.get("moveAccount"))));
                body.add(item);
            }
            return BackendServer.Reply.json(200, body);
        });
        server.route(BackendServer.MEMBERS + "moveAccount/", call -> {
            for (Map<String, Object> broker : farsiBrokers) {
                if (call.path.equals(broker.get("moveAccount"))) {
                    return BackendServer.Reply.text(200, "<html><body><h1>Move your " + broker.get("name") + " account</h1>"
                            + "<p>Send your account number to the broker and ask it to move the account under us.</p></body></html>");
                }
            }
            return BackendServer.Reply.text(404, "not found");
        });
        server.route(BackendServer.MEMBERS + "getBrokerList", call -> {
            if (server.members.userFor(call) == null) return MembersEndpoints.unauthorized();
            List<Map<String, Object>> result = new ArrayList<>();
            String type = call.params.get("brokerType");
            for (Broker broker : brokers) {
                if (type == null || type.equalsIgnoreCase(broker.type)) {
                    result.add(Map.of("id", broker.id, "brokerName", broker.name, "brokerType", broker.type));
                }
            }
            return MembersEndpoints.ok(Map.of("result", result));
        });
        server.route(BackendServer.MEMBERS + "addBrokerAccount", this::addBrokerAccount);
        server.route(BackendServer.MEMBERS + "getPaymentMethodMinValue", call -> {
            MembersEndpoints.User user = server.members.userFor(call);
            if (user == null) return MembersEndpoints.unauthorized();
            List<Map<String, Object>> methods = new ArrayList<>();
            for (PaymentMethod method : paymentMethods.values()) {
                methods.add(Map.of("id", method.id, "paymentMethod", method.name, "minValue", method.minValue, "active", method.active));
            }
            return MembersEndpoints.ok(Map.of("balance", balance(user), "paymentMinValues", methods));
        });
        server.route(BackendServer.MEMBERS + "addWithdrawal", this::addWithdrawal);
        // the media the reviews and brokers name, whatever host the app puts before the path:
        // a logo of its own colour, and each review's video (the lesson clip) with its poster
        server.route("/logos/", call -> {
            List<Object> logos = new ArrayList<>();
            for (Review review : reviews) logos.add(review.fields.get("logoUrl"));
            for (Map<String, Object> broker : farsiBrokers) logos.add(broker.get("image"));
            for (Object logo : logos) {
                if (String.valueOf(logo).endsWith(call.path)) {
                    return new BackendServer.Reply(200, "image/png", BackendServer.picture(96, 96, call.path.hashCode(), "png"));
                }
            }
            return BackendServer.Reply.text(404, "no such logo");
        });
        server.route("/video/", call -> {
            for (Review review : reviews) {
                Map<?, ?> video = (Map<?, ?>) review.fields.get("video");
                if (video != null && String.valueOf(video.get("url")).endsWith(call.path)) return EducationEndpoints.clip(call);
                if (video != null && String.valueOf(video.get("poster")).endsWith(call.path)) {
                    return new BackendServer.Reply(200, "image/jpeg", BackendServer.picture(64, 36, call.path.hashCode(), "jpg"));
                }
            }
            return BackendServer.Reply.text(404, "no such video");
        });
    }
}
