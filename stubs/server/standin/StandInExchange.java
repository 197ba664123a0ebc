/*
 * Stand-in for the servers the app talks to and that can't be had here: the exchange's site
 * (yunbi.com: the page with the CSRF token, the sign-in callback, a market page with the user's
 * open orders), the chart-data service (plugin.sosobtc.com: candles and the order book), the
 * start-price service (start.app.example), the backup ticker feed (tickers.app.example) and the
 * update server (updates.example). Test and start code only; it is not part of the app.
 *
 * It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https, with the key store named by
 * -Djavax.net.ssl.keyStore), answers by Host, and computes every answer from its state: the
 * markets, users, open orders and offered app version read from stubs/server/exchange.txt, and one
 * price history per market, a seeded random walk that moves on each time the ticker feed is polled.
 *
 * Plain sockets rather than com.sun.net.httpserver: that server rewrites header names
 * ("Set-cookie"), and the JDK's HttpURLConnection, which the app's login reads, looks up
 * "Set-Cookie" by its exact case.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocketFactory;

public final class StandInExchange {

    public static final class User {
        public final String login, password, name, email;

        User(String[] f) {
            login = f[1];
            password = f[2];
            name = f[3];
            email = f[4];
        }
    }

    public static final class Order {
        public final String login, coin, kind;
        public final long id, at;
        public final double price, volume;

        Order(String[] f, long startSec) {
            login = f[1];
            id = Long.parseLong(f[2]);
            coin = f[3];
            kind = f[4];
            price = Double.parseDouble(f[5]);
            volume = Double.parseDouble(f[6]);
            at = startSec - Long.parseLong(f[7]) * 60;
        }
    }

    /** One market's price history: every move with its time (ms), its price and its volume. */
    private static final class Market {
        final String coin;
        final int decimals;
        long[] time = new long[1024];
        double[] price = new double[1024];
        double[] volume = new double[1024];
        int n;

        Market(String coin, int decimals) {
            this.coin = coin;
            this.decimals = decimals;
        }

        void add(long t, double p, double v) {
            if (n == time.length) {
                time = Arrays.copyOf(time, n * 2);
                price = Arrays.copyOf(price, n * 2);
                volume = Arrays.copyOf(volume, n * 2);
            }
            time[n] = t;
            price[n] = p;
            volume[n++] = v;
        }

        /** Index of the last move at or before t, or -1. */
        int indexAt(long t) {
            int i = Arrays.binarySearch(time, 0, n, t);
            if (i < 0) {
                return -i - 2;
            }
            while (i + 1 < n && time[i + 1] == t) {
                i++;
            }
            return i;
        }

        double last() {
            return price[n - 1];
        }
    }

    private static final long MINUTE = 60_000, DAY = 86_400_000;
    private static final double SIGMA = 0.0015;
    private static final int LEVELS = 30, MAX_CANDLES = 500;

    private final long seed;
    private final Random walk;
    private final Map<String, Market> markets = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private String version;
    private boolean force;
    private boolean emptyDepth;
    private int packageSize;
    private boolean chunkedPackage;
    private boolean updatesOverHttpsOnly;

    private final SecureRandom tokens = new SecureRandom();
    private final Set<String> csrfTokens = new HashSet<>();
    /** _peatio_session value → {login, XSRF-TOKEN value}. */
    private final Map<String, String[]> sessions = new HashMap<>();

    private final List<ServerSocket> sockets = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in exchange");
        t.setDaemon(true);
        return t;
    });

    /** Reads stubs/server/exchange.txt (relative to the project folder) and starts listening. */
    public static StandInExchange start() throws IOException {
        return start(Paths.get("stubs/server/exchange.txt"));
    }

    public static StandInExchange start(Path state) throws IOException {
        StandInExchange exchange = new StandInExchange(Files.readAllLines(state), now());
        try {
            exchange.listen(new ServerSocket(), 80);
            exchange.listen(SSLServerSocketFactory.getDefault().createServerSocket(), 443);
        } catch (IOException e) {
            exchange.stop();
            throw e;
        }
        return exchange;
    }

    public void stop() {
        for (ServerSocket s : sockets) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        pool.shutdownNow();
    }

    private StandInExchange(List<String> lines, long start) {
        long seed = 0;
        int days = 1;
        List<String[]> entries = new ArrayList<>();
        for (String line : lines) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("seed")) {
                seed = Long.parseLong(f[1]);
            } else if (f[0].equals("history")) {
                days = Integer.parseInt(f[1]);
            } else if (!f[0].isEmpty() && !f[0].startsWith("#")) {
                entries.add(f);
            }
        }
        this.seed = seed;
        walk = new Random(seed);
        for (String[] f : entries) {
            switch (f[0]) {
                case "market":
                    Market m = new Market(f[1], Integer.parseInt(f[3]));
                    markets.put(m.coin, m);
                    backHistory(m, Double.parseDouble(f[2]), start, days);
                    break;
                case "user":
                    users.add(new User(f));
                    break;
                case "order":
                    orders.add(new Order(f, start / 1000));
                    break;
                case "app":
                    version = f[1];
                    force = Boolean.parseBoolean(f[2]);
                    packageSize = Integer.parseInt(f[3]);
                    chunkedPackage = Arrays.asList(f).subList(4, f.length).contains("chunked");
                    updatesOverHttpsOnly = Arrays.asList(f).subList(4, f.length).contains("https");
                    break;
                default:
                    throw new IllegalArgumentException("unknown entry: " + f[0]);
            }
        }
    }

    /** A move a minute for the given days, walked back from the start price, which is the last. */
    private void backHistory(Market m, double startPrice, long start, int days) {
        int count = days * 1440;
        double[] p = new double[count + 1];
        double[] v = new double[count + 1];
        p[count] = round(startPrice, m.decimals);
        v[count] = volume(p[count], MINUTE);
        for (int i = count - 1; i >= 0; i--) {
            p[i] = round(p[i + 1] / Math.exp(SIGMA * walk.nextGaussian()), m.decimals);
            v[i] = volume(p[i], MINUTE);
        }
        long first = start / MINUTE * MINUTE - (count - 1) * MINUTE;
        for (int i = 0; i < count; i++) {
            m.add(first + i * MINUTE, p[i], v[i]);
        }
        m.add(Math.max(start, m.time[m.n - 1]), p[count], v[count]);
    }

    /** Traded amount of a move that took dt ms: about 30000 CNY a minute on average. */
    private double volume(double price, long dt) {
        return round(dt / (double) MINUTE * walk.nextDouble() * 60000 / price, 4);
    }

    /** Moves every market on to now, by a step scaled to the time since its last move. */
    private void moveOn() {
        long now = now();
        for (Market m : markets.values()) {
            long dt = Math.max(1000, now - m.time[m.n - 1]);
            double p = round(m.last() * Math.exp(SIGMA * Math.sqrt(dt / (double) MINUTE) * walk.nextGaussian()), m.decimals);
            m.add(Math.max(now, m.time[m.n - 1]), p, volume(p, dt));
        }
    }

    // ---- The state behind each answer (tests read the same values) ----

    public synchronized List<String> coins() {
        return new ArrayList<>(markets.keySet());
    }

    /** {buy, sell, low, high, last, vol}: best bid and ask of the book, the last day's range and volume. */
    public synchronized double[] ticker(String coin) {
        Market m = market(coin);
        double[][][] book = depth(coin);
        double low = Double.MAX_VALUE, high = 0, vol = 0;
        long since = m.time[m.n - 1] - DAY;
        for (int i = m.n - 1; i >= 0 && m.time[i] > since; i--) {
            low = Math.min(low, m.price[i]);
            high = Math.max(high, m.price[i]);
            vol += m.volume[i];
        }
        double[][] asks = book[0];
        return new double[]{book[1][0][0], asks[asks.length - 1][0], low, high, m.last(), round(vol, 4)};
    }

    /** {close, open}: the price of the last move at or before the time, and of the first after it. */
    public synchronized double[] priceAt(String coin, long timeMs) {
        Market m = market(coin);
        int i = m.indexAt(timeMs);
        double close = m.price[Math.max(i, 0)];
        double open = i + 1 < m.n ? m.price[i + 1] : close;
        return new double[]{close, open};
    }

    /** The newest candles for a step: {time_s, open, high, low, close, volume}, ascending. */
    public synchronized List<double[]> candles(String coin, long stepSeconds) {
        Market m = market(coin);
        long step = stepSeconds * 1000;
        long from = (Math.floorDiv(m.time[m.n - 1], step) - (MAX_CANDLES - 1)) * step;
        List<double[]> rows = new ArrayList<>();
        double[] c = null;
        for (int i = Math.max(m.indexAt(from - 1) + 1, 0); i < m.n; i++) {
            long t = Math.floorDiv(m.time[i], step) * step / 1000;
            double p = m.price[i];
            if (c == null || c[0] != t) {
                c = new double[]{t, p, p, p, p, 0};
                rows.add(c);
            }
            c[2] = Math.max(c[2], p);
            c[3] = Math.min(c[3], p);
            c[4] = p;
            c[5] += m.volume[i];
        }
        for (double[] row : rows) {
            row[5] = round(row[5], 4);
        }
        return rows;
    }

    /**
     * {asks, bids} of {price, amount}: asks from the highest down to the best (last), bids from the
     * best (first) down. Levels step away from the last price; amounts follow from the history.
     */
    public synchronized double[][][] depth(String coin) {
        Market m = market(coin);
        // The book is computed rather than kept: levels step 0.1% from the last price and amounts
        // come from a Random seeded by seed, history length and coin, so an unchanged history
        // always gives the same book. A real exchange's book lists its resting orders and changes
        // only as they do. For example, with last 100.00 and two decimals, level 1 asks 100.10 and
        // bids 99.90.
        Random r = new Random(seed * 31 + m.n * 1_000_003L + coin.hashCode());
        double tick = Math.pow(10, -m.decimals), last = m.last();
        double[][] asks = new double[LEVELS][], bids = new double[LEVELS][];
        double ask = last, bid = last;
        for (int k = 1; k <= LEVELS; k++) {
            ask = Math.max(round(last * (1 + 0.001 * k), m.decimals, RoundingMode.CEILING), round(ask + tick, m.decimals));
            bid = Math.min(round(last * (1 - 0.001 * k), m.decimals, RoundingMode.FLOOR), round(bid - tick, m.decimals));
            asks[LEVELS - k] = new double[]{ask, round((0.05 + 2 * r.nextDouble()) * 5000 / last, 4)};
            bids[k - 1] = new double[]{bid, round((0.05 + 2 * r.nextDouble()) * 5000 / last, 4)};
        }
        return new double[][][]{asks, bids};
    }

    /** The next order-book request gets an empty answer, as from a server that fails for a moment. */
    public synchronized void answerNextDepthEmpty() {
        emptyDepth = true;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    public synchronized List<Order> openOrders(String login, String coin) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.login.equals(login) && o.coin.equals(coin)) {
                list.add(o);
            }
        }
        return list;
    }

    public synchronized String version() {
        return version;
    }

    public synchronized byte[] packageBytes() {
        byte[] bytes = new byte[packageSize];
        new Random(seed + version.hashCode()).nextBytes(bytes);
        return bytes;
    }

    // ---- HTTP ----

    private void listen(ServerSocket socket, int port) throws IOException {
        sockets.add(socket);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    pool.execute(() -> serve(client));
                }
            } catch (IOException | RuntimeException closed) {
                // stop() closed the socket
            }
        }, "stand-in exchange :" + port);
        t.setDaemon(true);
        t.start();
    }

    /** One request a connection: read it, answer it, close. */
    private void serve(Socket client) {
        try (Socket c = client) {
            c.setSoTimeout(20_000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            String line = readLine(in);
            // A connection whose first line is empty is closed without an answer. HTTP/1.1 has a
            // server skip at least one empty line before the request line.
            if (line == null || line.isEmpty()) {
                return;
            }
            String[] request = line.split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            // Only Content-Length sizes the body, and a missing one means no body. A request body
            // sent with chunked transfer coding, which an HTTP/1.1 recipient must be able to
            // parse, is left unread, so the params hold only the query.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            // A request with no Host header is routed with an empty host and gets 404. HTTP/1.1
            // has a server answer 400 to a request that lacks Host.
            String host = headers.getOrDefault("Host", "").replaceFirst(":\\d+$", "");
            String target = request[1];
            int queryAt = target.indexOf('?');
            String path = queryAt < 0 ? target : target.substring(0, queryAt);
            Map<String, String> params = form(queryAt < 0 ? "" : target.substring(queryAt + 1));
            params.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
            Reply reply;
            try {
                reply = updatesOverHttpsOnly && host.equals("updates.example") && c.getLocalPort() == 80
                        ? new Reply(404, "text/plain", "not found") : answer(request[0] + " " + host + path, params, headers);
            } catch (RuntimeException e) {
                reply = new Reply(400, "text/plain", String.valueOf(e.getMessage()));
            }
            reply.write(c.getOutputStream());
        } catch (IOException | RuntimeException e) {
            // a client that went away, or a malformed request: nothing to answer
        }
    }

    private Reply answer(String route, Map<String, String> params, Map<String, String> headers) {
        switch (route) {
            case "GET tickers.app.example/tickers.json":
                return new Reply(200, "application/json", tickersJson());
            case "GET start.app.example/start.asp":
                return new Reply(200, "application/json", startJson(params.get("start")));
            case "GET plugin.sosobtc.com/widgetembed/data/period":
                return new Reply(200, "application/json", periodJson(coinOf(params.get("symbol")), Long.parseLong(params.get("step"))));
            case "GET plugin.sosobtc.com/widgetembed/data/depth":
                return new Reply(200, "application/json", depthJson(coinOf(params.get("symbol"))));
            case "GET yunbi.com/":
                return new Reply(200, "text/html; charset=utf-8", page("Markets", null, ""));
            case "POST yunbi.com/auth/identity/callback":
                return signIn(params);
            case "GET updates.example/appinfo/update/cloudcoin.json":
                return new Reply(200, "application/json", "{\"version\":" + quote(version()) + ",\"url\":" + quote(packageUrl())
                        + ",\"force\":" + force + "}");
            default:
                if (route.startsWith("GET yunbi.com/markets/")) {
                    return marketPage(route.substring("GET yunbi.com/markets/".length()), headers.get("Cookie"));
                }
                if (route.equals("GET " + packageUrl().substring("http://".length()))) {
                    Reply apk = new Reply(200, "application/vnd.android.package-archive", packageBytes());
                    apk.chunked = chunkedPackage;
                    return apk;
                }
                return new Reply(404, "text/plain", "not found");
        }
    }

    private synchronized String tickersJson() {
        moveOn();
        StringBuilder b = new StringBuilder("{");
        for (Market m : markets.values()) {
            double[] t = ticker(m.coin);
            b.append(b.length() > 1 ? "," : "").append(quote(m.coin + "cny")).append(":{\"at\":").append(m.time[m.n - 1] / 1000)
                    .append(",\"ticker\":{\"buy\":").append(quote(num(t[0], m.decimals))).append(",\"sell\":").append(quote(num(t[1], m.decimals)))
                    .append(",\"low\":").append(quote(num(t[2], m.decimals))).append(",\"high\":").append(quote(num(t[3], m.decimals)))
                    .append(",\"last\":").append(quote(num(t[4], m.decimals))).append(",\"vol\":").append(quote(num(t[5], 4))).append("}}");
        }
        return b.append("}").toString();
    }

    /** Rows [market, time, close, last, open]: each market's price at the asked local time. */
    private synchronized String startJson(String time) {
        if (time == null) {
            throw new IllegalArgumentException("start missing");
        }
        long ms = LocalDateTime.parse(time.trim(), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]"))
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        StringBuilder b = new StringBuilder("[");
        for (Market m : markets.values()) {
            double[] p = priceAt(m.coin, ms);
            b.append(b.length() > 1 ? "," : "").append("[").append(quote(m.coin + "cny")).append(",").append(quote(time.trim()))
                    .append(",").append(quote(num(p[0], m.decimals))).append(",").append(quote(num(m.last(), m.decimals)))
                    .append(",").append(quote(num(p[1], m.decimals))).append("]");
        }
        return b.append("]").toString();
    }

    private synchronized String periodJson(String coin, long step) {
        if (step <= 0) {
            throw new IllegalArgumentException("bad step");
        }
        int d = market(coin).decimals;
        StringBuilder b = new StringBuilder("[");
        for (double[] c : candles(coin, step)) {
            b.append(b.length() > 1 ? "," : "").append("[").append((long) c[0]).append(",").append(num(c[1], d)).append(",")
                    .append(num(c[2], d)).append(",").append(num(c[3], d)).append(",").append(num(c[4], d)).append(",")
                    .append(num(c[5], 4)).append("]");
        }
        return b.append("]").toString();
    }

    private synchronized String depthJson(String coin) {
        if (emptyDepth) {
            emptyDepth = false;
            return "";
        }
        int d = market(coin).decimals;
        double[][][] book = depth(coin);
        StringBuilder b = new StringBuilder("{");
        for (int side = 0; side < 2; side++) {
            b.append(side == 0 ? "\"asks\":[" : "],\"bids\":[");
            for (int i = 0; i < book[side].length; i++) {
                b.append(i > 0 ? "," : "").append("[").append(num(book[side][i][0], d)).append(",").append(num(book[side][i][1], 4)).append("]");
            }
        }
        return b.append("]}").toString();
    }

    /** Checks the CSRF token (one use each) and the login; on success sets the session cookies. */
    private synchronized Reply signIn(Map<String, String> form) {
        boolean token = csrfTokens.remove(form.getOrDefault("authenticity_token", ""));
        for (User u : users) {
            if (token && u.login.equals(form.get("auth_key")) && u.password.equals(form.get("password"))) {
                String session = newToken(), xsrf = newToken();
                sessions.put(session, new String[]{u.login, xsrf});
                Reply reply = new Reply(302, "text/html", "");
                reply.headers.add("Location: https://yunbi.com/");
                reply.headers.add("Set-Cookie: XSRF-TOKEN=" + xsrf + "; path=/");
                reply.headers.add("Set-Cookie: _peatio_session=" + session + "; path=/; HttpOnly");
                return reply;
            }
        }
        return new Reply(401, "text/plain", token ? "wrong login or password" : "invalid authenticity token");
    }

    /** The market page; for a signed-in session it names the user and holds gon.my_orders. */
    private synchronized Reply marketPage(String market, String cookie) {
        String coin = market.endsWith("cny") ? market.substring(0, market.length() - 3) : "";
        if (!markets.containsKey(coin)) {
            return new Reply(404, "text/plain", "not found");
        }
        Map<String, String> cookies = new HashMap<>();
        for (String pair : (cookie == null ? "" : cookie).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        String[] session = sessions.get(cookies.getOrDefault("_peatio_session", ""));
        User user = null;
        if (session != null && session[1].equals(cookies.get("XSRF-TOKEN"))) {
            for (User u : users) {
                if (u.login.equals(session[0])) {
                    user = u;
                }
            }
        }
        Market m = markets.get(coin);
        StringBuilder script = new StringBuilder("gon.market={\"id\":" + quote(market) + ",\"last\":" + quote(num(m.last(), m.decimals)) + "};\n");
        if (user != null) {
            script.append("gon.my_orders=[");
            List<Order> open = openOrders(user.login, coin);
            for (int i = 0; i < open.size(); i++) {
                Order o = open.get(i);
                script.append(i > 0 ? "," : "").append("{\"id\":").append(o.id).append(",\"price\":").append(quote(num(o.price, m.decimals)))
                        .append(",\"volume\":").append(quote(num(o.volume, 4))).append(",\"at\":").append(o.at).append(",\"market\":")
                        .append(quote(market)).append(",\"kind\":").append(quote(o.kind)).append(",\"state\":\"wait\"}");
            }
            script.append("];\n");
        }
        return new Reply(200, "text/html; charset=utf-8", page(coin.toUpperCase() + "/CNY", user, script.toString()));
    }

    /** A page with a fresh CSRF token, the markets' last prices and, when signed in, the user. */
    private synchronized String page(String title, User user, String script) {
        String token = newToken();
        csrfTokens.add(token);
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html>\n<head>\n<meta content=\"" + token + "\" name=\"csrf-token\" />\n<title>"
                + title + "</title>\n</head>\n<body>\n");
        if (user != null) {
            b.append("<div class=\"user\">").append(escapeHtml(user.name)).append(" (").append(escapeHtml(user.login)).append(")</div>\n");
        }
        b.append("<ul>\n");
        for (Market m : markets.values()) {
            b.append("<li><a href=\"/markets/").append(m.coin).append("cny\">").append(m.coin.toUpperCase()).append("/CNY</a> ")
                    .append(num(m.last(), m.decimals)).append("</li>\n");
        }
        return b.append("</ul>\n<script>\n").append(script).append("</script>\n</body>\n</html>\n").toString();
    }

    private String packageUrl() {
        return "http://updates.example/appinfo/update/cloudcoin-" + version() + ".apk";
    }

    // ---- helpers ----

    private Market market(String coin) {
        Market m = markets.get(coin);
        if (m == null) {
            throw new IllegalArgumentException("no market " + coin);
        }
        return m;
    }

    /** "yunbibtccny" → "btc". */
    private static String coinOf(String symbol) {
        if (symbol == null || !symbol.startsWith("yunbi") || !symbol.endsWith("cny")) {
            throw new IllegalArgumentException("bad symbol " + symbol);
        }
        return symbol.substring(5, symbol.length() - 3);
    }

    private String newToken() {
        byte[] b = new byte[16];
        tokens.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** Wall-clock time; java.time keeps it off Robolectric's clock when loaded in its sandbox. */
    private static long now() {
        return Clock.systemUTC().millis();
    }

    private static double round(double x, int decimals) {
        return round(x, decimals, RoundingMode.HALF_UP);
    }

    private static double round(double x, int decimals, RoundingMode mode) {
        return BigDecimal.valueOf(x).setScale(decimals, mode).doubleValue();
    }

    private static String num(double x, int decimals) {
        return BigDecimal.valueOf(x).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }

    private static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        final List<String> headers = new ArrayList<>();
        /** Sent in chunked transfer (one chunk), with no Content-Length. */
        boolean chunked;

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        void write(OutputStream out) throws IOException {
            String reason = code == 200 ? "OK" : code == 302 ? "Found" : code == 400 ? "Bad Request"
                    : code == 401 ? "Unauthorized" : "Not Found";
            // Every reply closes its connection, where an HTTP/1.1 server keeps it open for
            // further requests by default. A client that reuses connections sees each one end
            // after its first answer.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type
                    + (chunked ? "\r\nTransfer-Encoding: chunked" : "\r\nContent-Length: " + body.length) + "\r\nConnection: close\r\n");
            for (String h : headers) {
                head.append(h).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (chunked) {
                out.write((Integer.toHexString(body.length) + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write(body);
            if (chunked) {
                out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        }
    }
}
