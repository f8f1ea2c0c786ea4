/*
 * Stand-in for the servers the app talks to, which these machines cannot reach: the taxi REST API
 * (NetworkManager.Service under /api/v0/), the nearby-places search (NearbyPlaces,
 * /places/nearbysearch/json, from the shared list /stubs/places.json) and the card-payment gateway
 * (BillingConnector, /gateway/cards/auth|charge|confirm), plus the 3-D Secure page /acs, the new-card
 * 3-D Secure return (TermUrl) /api/v0/cards/secure and a test control /control/<command>/<orderId>.
 * One loopback port, all in memory; answers come from what it is sent and from the data below.
 *
 * Rules it follows:
 * - SMS: auth/phone prints "SMS to +<phone>: <code>" (four random digits) instead of sending it, and answers that the
 *   code was sent.
 * - A new client's favourites begin with «Дом» and «Работа», without an address.
 * - Region: Москва, centre 55.7558,37.6173, radius 50 km; outside it nothing is available.
 * - Trip length: "<number> км" (or km) in the route summary, else 1.3 x the straight distance.
 * - Price: base + one entry of the tariff's dist per started km (its last entry for every further km).
 * - 3-D Secure for a new card (POST cards): cards whose number starts with 4 ask for it.
 * - Gateway: Amount > 1000 asks for 3-D Secure, Amount <= 0 is declined, the rest is approved.
 * - Promo codes WELCOME (100), PALM200 (200), MOSCOW50 (50): each adds its bonus once per client.
 * - orders?status=200 (COMPLETE) lists every finished order (6 and 10) with status 200.
 * - Driver control (console, advance(), POST /control/<command>/<orderId>[?sum=]): accept, wait,
 *   trip, finish [sum], cancel. finish credits 5% of the sum as bonus.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    static final String REGION = "Москва";
    static final double LAT = 55.7558, LNG = 37.6173, RADIUS = 50000;

    // class, base, price of km 1, 2, ... (the last goes on), price of waiting minute 1, 2, ... (likewise)
    static final Object[][] TARIFFS = {
            {"econom", 99, new int[]{30, 25, 20, 15}, new int[]{8}},
            {"comfort", 149, new int[]{40, 35, 30, 22}, new int[]{12}},
            {"business", 299, new int[]{60, 55, 50, 40}, new int[]{20}}};

    // offset from the centre (degrees), driver, phone, plate, model, colour
    static final String[][] FLEET = {
            {"0.004", "0.006", "Иван Петров", "79161110001", "А123ВС777", "Kia Rio", "белый"},
            {"-0.006", "0.003", "Сергей Смирнов", "79161110002", "В456ОР777", "Hyundai Solaris", "серый"},
            {"0.010", "-0.012", "Алексей Кузнецов", "79161110003", "Е789КХ799", "Skoda Octavia", "чёрный"},
            {"-0.015", "-0.020", "Дмитрий Попов", "79161110004", "К321МН750", "Toyota Camry", "чёрный"},
            {"0.025", "0.030", "Андрей Волков", "79161110005", "М654ТУ777", "Volkswagen Polo", "жёлтый"},
            {"-0.030", "0.045", "Николай Морозов", "79161110006", "Н987АВ799", "Mercedes E200", "чёрный"},
            {"0.060", "-0.050", "Павел Лебедев", "79161110007", "О135СЕ750", "Kia Optima", "синий"},
            {"0.002", "-0.003", "Олег Соколов", "79161110008", "Р246ХК777", "Renault Logan", "белый"}};

    static final String[][] PROMOS = {{"WELCOME", "100"}, {"PALM200", "200"}, {"MOSCOW50", "50"}};

    static final Gson GSON = new Gson();

    static class Client {
        String id, phone, promo;
        int bonus;
        Set<String> promos = new HashSet<>();
        List<JsonObject> cards = new ArrayList<>(), favorites = new ArrayList<>();
    }

    static class Reply {
        int code;
        String type, body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Client> clients = new HashMap<>(), tokens = new HashMap<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    private final List<JsonObject> cars = new ArrayList<>(), places = new ArrayList<>();
    // PaReq -> PaRes it was issued with, MD -> expected PaRes, MD -> {client, card} awaiting 3-D Secure
    private final Map<String, String> paRes = new HashMap<>(), expected = new HashMap<>();
    private final Map<String, Object[]> pendingCards = new HashMap<>();
    private long nextOrder = 1;
    private int nextId = 1, nextClient = 1001;

    private StandInServer(int port) throws IOException {
        for (int i = 0; i < FLEET.length; i++) {
            JsonObject car = new JsonObject();
            car.addProperty("taxi_id", i + 1);
            car.addProperty("taxi_lat", LAT + Double.parseDouble(FLEET[i][0]));
            car.addProperty("taxi_lng", LNG + Double.parseDouble(FLEET[i][1]));
            car.addProperty("taxi_status", 1);
            cars.add(car);
        }
        InputStream in = StandInServer.class.getResourceAsStream("/stubs/places.json");
        if (in != null) {
            for (JsonElement e : JsonParser.parseString(read(in)).getAsJsonArray()) places.add(e.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on the port (0 = a free one) of the loopback address. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Points the system properties palmtaxi.server, palmtaxi.places and quasavia.gateway here. */
    public void pointSettingsHere() {
        System.setProperty("palmtaxi.server", url());
        System.setProperty("palmtaxi.places", url() + "/places/");
        System.setProperty("quasavia.gateway", url() + "/gateway/");
    }

    /** The last code "sent" to the phone (digits; a leading + is ignored), or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone.replaceAll("\\D", ""));
    }

    /** Driver side: accept, wait, trip, finish [sum], cancel. Returns the order; throws on a wrong step. */
    public synchronized JsonObject advance(long orderId, String command, String... args) {
        JsonObject o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("нет заказа " + orderId);
        if (!Arrays.asList("accept", "wait", "trip", "finish", "cancel").contains(command)) {
            throw new IllegalArgumentException("неизвестная команда " + command);
        }
        int status = o.get("order_status").getAsInt();
        JsonObject car = o.has("taxi_id") ? cars.get(o.get("taxi_id").getAsInt() - 1) : null;
        if (command.equals("accept")) {
            if (status != 0 && status != 1 && status != 7) throw new IllegalStateException("заказ уже не ищет машину");
            double best = Double.MAX_VALUE;
            for (JsonObject c : cars) {
                double d = dist(c.get("taxi_lat").getAsDouble(), c.get("taxi_lng").getAsDouble(),
                        num(o, "order_src_lat"), num(o, "order_src_lng"));
                if (c.get("taxi_status").getAsInt() == 1 && d < best) {
                    best = d;
                    car = c;
                }
            }
            if (car == null) throw new IllegalStateException("нет свободных машин");
            String[] f = FLEET[car.get("taxi_id").getAsInt() - 1];
            car.addProperty("taxi_status", 2);
            o.add("taxi_id", car.get("taxi_id"));
            o.addProperty("driver_name", f[2]);
            o.addProperty("driver_phone", f[3]);
            o.addProperty("car_number", f[4]);
            o.addProperty("car_model", f[5]);
            o.addProperty("car_description", f[6]);
            moveCar(o, car, car.get("taxi_lat").getAsDouble(), car.get("taxi_lng").getAsDouble());
            setStatus(o, 2);
        } else if (command.equals("cancel")) {
            if (status >= 6) throw new IllegalStateException("заказ уже закрыт");
            close(o, 8);
        } else if (car == null || status >= 6) {
            throw new IllegalStateException("заказ не принят водителем или уже закрыт");
        } else if (command.equals("wait") || command.equals("trip")) {
            moveCar(o, car, num(o, "order_src_lat"), num(o, "order_src_lng"));
            if (command.equals("trip")) o.addProperty("order_fact_sum", (Integer) tariff(str(o, "order_comfort_class"))[1]);
            setStatus(o, command.equals("wait") ? 3 : 5);
        } else {
            int sum = args.length > 0 ? Integer.parseInt(args[0]) : (int) num(o, "order_sum");
            int bonus = Math.round(sum * 0.05f);
            o.addProperty("order_fact_sum", sum);
            o.addProperty("order_fact_dist", (int) num(o, "order_dist"));
            o.addProperty("order_fact_duration", now() - o.get("order_status_change_time").getAsLong());
            o.addProperty("bonus", bonus);
            clientOf(o).bonus += bonus;
            if (num(o, "order_dst_lat") != 0) moveCar(o, car, num(o, "order_dst_lat"), num(o, "order_dst_lng"));
            close(o, "cash".equals(str(o, "order_payway")) ? 6 : 10);
        }
        return o;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.url() + "\nCommands: orders | accept <id> | wait <id> | trip <id>"
                + " | finish <id> [sum] | cancel <id> | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+");
            try {
                if (w[0].equals("quit")) {
                    s.stop();
                    return;
                } else if (w[0].equals("orders")) {
                    synchronized (s) {
                        for (JsonObject o : s.orders.values()) {
                            System.out.println(o.get("order_id") + " status " + o.get("order_status") + " +" + str(o, "client_phone")
                                    + ": " + str(o, "order_src_address") + " -> " + str(o, "order_dst_address"));
                        }
                    }
                } else if (w.length > 1) {
                    System.out.println(s.advance(Long.parseLong(w[1]), w[0], Arrays.copyOfRange(w, 2, w.length)));
                } else if (!w[0].isEmpty()) {
                    System.out.println("?");
                }
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage());
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String body = read(ex.getRequestBody());
            synchronized (this) {
                r = route(ex.getRequestMethod(), path, q, body, ex.getRequestHeaders());
            }
        } catch (RuntimeException e) {
            r = fail(400, e.getMessage() != null ? e.getMessage() : "Неверный запрос");
        }
        byte[] out = r.body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", r.type + "; charset=utf-8");
        ex.sendResponseHeaders(r.code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Reply route(String method, String path, Map<String, String> q, String body, Headers headers) throws IOException {
        String base = headers.getFirst("Host") != null ? "http://" + headers.getFirst("Host") : url();
        if (path.startsWith("/api/v0/")) return api(method, path.substring(8).split("/"), q, body, headers, base);
        if (path.equals("/places/nearbysearch/json")) return nearby(q);
        if (path.startsWith("/gateway/cards/")) return gateway(path.substring(15), obj(body), base);
        if (path.equals("/acs")) return acs(params(body));
        if (path.startsWith("/control/")) {
            String[] p = path.split("/");
            String sum = q.get("sum");
            return ok(advance(Long.parseLong(p[3]), p[2], sum == null ? new String[0] : new String[]{sum}));
        }
        return fail(404, "Нет такого адреса");
    }

    private Reply api(String method, String[] parts, Map<String, String> q, String body, Headers headers, String base) throws IOException {
        String a = parts[0], b = parts.length > 1 ? parts[1] : null, c = parts.length > 2 ? parts[2] : null;
        if (a.equals("auth") && "phone".equals(b)) {
            String phone = q.get("client_phone").replaceAll("\\D", "");
            if (phone.length() < 10) return fail(400, "Неверный номер телефона");
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            System.out.println("SMS to +" + phone + ": " + code);
            return fail(200, "Код отправлен в SMS"); // fail's status-and-detail body, here with status 200: a success
        }
        if (a.equals("auth") && "confirm".equals(b)) {
            String phone = q.get("client_phone").replaceAll("\\D", "");
            // A wrong code is a plain failure (HTTP 200, status 400): ConfirmActivity then shows its label.
            if (!q.get("code").equals(codes.get(phone))) return new Reply(200, "application/json", fail(400, "Неверный код подтверждения").body);
            codes.remove(phone);
            Client me = clients.get(phone);
            if (me == null) {
                me = new Client();
                me.id = String.valueOf(nextClient++);
                me.phone = phone;
                me.promo = "PT" + me.id;
                clients.put(phone, me);
                for (String name : new String[]{"Дом", "Работа"}) { // FavoriteActivity's two fixed rows, no address yet
                    JsonObject f = new JsonObject();
                    f.addProperty("id", nextId++);
                    f.addProperty("description", name);
                    me.favorites.add(f);
                }
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, me);
            JsonObject t = new JsonObject();
            t.addProperty("token", token);
            t.addProperty("client_id", me.id);
            t.addProperty("client_phone", me.phone);
            t.addProperty("promo", me.promo);
            t.addProperty("promo_used", !me.promos.isEmpty());
            for (JsonObject card : me.cards) if (card.get("card_active").getAsInt() == 1) t.add("client_card", card);
            t.addProperty("client_bonus", me.bonus);
            return ok(t);
        }
        if (a.equals("cards") && "secure".equals(b)) return secure(params(body));
        Client me = tokens.get(headers.getFirst("X-Auth-Token"));
        if (me == null) return fail(401, "Требуется авторизация");
        JsonObject in = obj(body);
        if (a.equals("availability") || a.equals("settings")) {
            boolean served = dist(doubleParam(q, "lat"), doubleParam(q, "lng"), LAT, LNG) <= RADIUS;
            if (a.equals("availability")) return served ? ok(null) : fail(404, "Район не обслуживается");
            JsonObject s = new JsonObject(), t = new JsonObject();
            s.addProperty("is_available", served);
            s.addProperty("location", REGION);
            for (Object[] row : TARIFFS) {
                JsonObject x = new JsonObject();
                x.addProperty("base", (Integer) row[1]);
                x.add("dist", GSON.toJsonTree(row[2]));
                x.add("wait", GSON.toJsonTree(row[3]));
                t.add((String) row[0], x);
            }
            s.add("tariff", t);
            return ok(s);
        }
        if (a.equals("cars")) {
            JsonArray list = new JsonArray();
            int status = Integer.parseInt(q.get("status"));
            for (JsonObject car : cars) {
                if (dist(doubleParam(q, "lat"), doubleParam(q, "lng"), car.get("taxi_lat").getAsDouble(), car.get("taxi_lng").getAsDouble()) <= doubleParam(q, "radius")
                        && (status == 0 || car.get("taxi_status").getAsInt() == status)) list.add(car);
            }
            return ok(list);
        }
        boolean cost = a.equals("order") && "cost".equals(b);
        if (cost || a.equals("orders") && method.equals("POST")) {
            if (cost) { // the estimate's request comes in the query
                for (String k : new String[]{"src_lat", "src_lng", "dst_lat", "dst_lng"}) in.addProperty(k, doubleParam(q, k));
                in.addProperty("summary", q.get("summary"));
                if (q.containsKey("comfort_class")) in.addProperty("comfort_class", q.get("comfort_class"));
            }
            if (dist(num(in, "src_lat"), num(in, "src_lng"), LAT, LNG) > RADIUS) return fail(404, "Район не обслуживается");
            if (!in.has("comfort_class")) in.addProperty("comfort_class", "econom");
            if (tariff(str(in, "comfort_class")) == null) return fail(400, "Неизвестный класс");
            JsonObject o = order(in, me);
            if (cost) return ok(o);
            o.addProperty("order_id", nextOrder);
            orders.put(nextOrder++, o);
            return ok(o);
        }
        if (a.equals("orders")) {
            int status = Integer.parseInt(q.get("status"));
            JsonArray list = new JsonArray();
            for (JsonObject o : orders.values()) {
                int s = o.get("order_status").getAsInt();
                if (clientOf(o) == me && (s == status || status == 200 && (s == 6 || s == 10))) list.add(o.deepCopy());
            }
            for (JsonElement e : list) e.getAsJsonObject().addProperty("order_status", status);
            return ok(list);
        }
        if (a.equals("order")) {
            JsonObject o = orders.get(Long.parseLong(b));
            if (o == null || clientOf(o) != me) return fail(404, "Заказ не найден");
            int status = o.get("order_status").getAsInt();
            if (c == null && method.equals("DELETE")) {
                if (status >= 6) return fail(400, "Заказ уже закрыт");
                close(o, 9);
                return ok(null);
            }
            if ("status".equals(c)) {
                if (num(in, "status") != 1 || status >= 2) return fail(400, "Недопустимый статус");
                if (in.has("comfort_class") && tariff(str(in, "comfort_class")) != null) o.add("order_comfort_class", in.get("comfort_class"));
                o.addProperty("order_life_time", now() + (long) num(in, "life_time") * 60);
                setStatus(o, 1);
            }
            if ("feedback".equals(c)) {
                o.add("stars", in.get("stars"));
                return ok(null);
            }
            return ok(o);
        }
        if (a.equals("client")) {
            if (!me.id.equals(b)) return fail(403, "Нет доступа");
            JsonObject r = new JsonObject();
            if (c == null) {
                r.addProperty("client_id", me.id);
                r.addProperty("client_phone", me.phone);
                return ok(r);
            }
            if (c.equals("balance")) {
                r.addProperty("client_balance", me.bonus);
                return ok(r);
            }
            if (c.equals("push")) return ok(null);
            if (c.equals("promo")) {
                String code = String.valueOf(str(in, "promo")).trim().toUpperCase();
                for (String[] promo : PROMOS) {
                    if (!promo[0].equals(code)) continue;
                    if (!me.promos.add(code)) return fail(400, "Промо-код уже использован");
                    me.bonus += Integer.parseInt(promo[1]);
                    r.addProperty("promo_sum", Integer.parseInt(promo[1]));
                    return ok(r);
                }
                return fail(404, "Промо-код не найден");
            }
            JsonArray list = new JsonArray();
            if (c.equals("address")) {
                Set<String> seen = new HashSet<>();
                List<JsonObject> mine = new ArrayList<>(orders.values());
                for (int i = mine.size() - 1; i >= 0; i--) {
                    JsonObject o = mine.get(i);
                    if (clientOf(o) == me && num(o, "order_dst_lat") != 0 && seen.add(str(o, "order_dst_address"))) list.add(o);
                }
                return ok(list);
            }
            if (c.equals("favorite")) {
                if (method.equals("GET")) {
                    for (JsonObject f : me.favorites) list.add(f);
                    return ok(list);
                }
                if (method.equals("POST")) {
                    in.addProperty("id", nextId++);
                    me.favorites.add(in);
                    return ok(in);
                }
                int id = method.equals("DELETE") ? Integer.parseInt(parts[3]) : (int) num(in, "id");
                for (int i = 0; i < me.favorites.size(); i++) {
                    if (me.favorites.get(i).get("id").getAsInt() != id) continue;
                    if (method.equals("DELETE")) {
                        me.favorites.remove(i);
                        return ok(null);
                    }
                    me.favorites.set(i, in);
                    return ok(in);
                }
                return fail(404, "Адрес не найден");
            }
        }
        if (a.equals("cards") && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject card : me.cards) list.add(card);
            return ok(list);
        }
        if (a.equals("cards")) {
            // 01|publicId|first6|last4|MMYY|type|cipher
            String[] f = String.valueOf(str(in, "card_crypto")).split("\\|");
            if (f.length < 6 || !f[2].matches("\\d{6}") || !f[3].matches("\\d{4}") || !f[4].matches("\\d{4}")) {
                return fail(400, "Неверные данные карты");
            }
            JsonObject card = new JsonObject(), r = new JsonObject();
            card.addProperty("card_id", nextId++);
            card.addProperty("card_holder", str(in, "card_holder"));
            card.addProperty("card_number", f[2] + "******" + f[3]);
            card.addProperty("card_type", f[5]);
            card.addProperty("card_valid", f[4].substring(0, 2) + "/" + f[4].substring(2));
            card.addProperty("card_active", 0);
            r.addProperty("secure", f[2].startsWith("4"));
            if (f[2].startsWith("4")) {
                String md = UUID.randomUUID().toString();
                pendingCards.put(md, new Object[]{me, card});
                r.add("message", challenge(md, base));
                r.getAsJsonObject("message").addProperty("TermUrl", "/api/v0/cards/secure");
            } else {
                addCard(me, card);
            }
            r.addProperty("result", !f[2].startsWith("4"));
            return ok(r);
        }
        if (a.equals("card")) {
            int id = Integer.parseInt(b);
            for (JsonObject card : me.cards) {
                if (card.get("card_id").getAsInt() != id) continue;
                if (method.equals("DELETE")) {
                    me.cards.remove(card);
                    if (card.get("card_active").getAsInt() == 1 && !me.cards.isEmpty()) me.cards.get(0).addProperty("card_active", 1);
                } else {
                    for (JsonObject other : me.cards) other.addProperty("card_active", other == card ? 1 : 0);
                }
                return ok(null);
            }
            return fail(404, "Карта не найдена");
        }
        return fail(404, "Нет такого метода");
    }

    /** Prices a trip from a request's src_/dst_ points, comfort_class and summary; the order's fields. */
    private JsonObject order(JsonObject in, Client me) {
        Object[] t = tariff(str(in, "comfort_class"));
        double km = num(in, "dst_lat") == 0 && num(in, "dst_lng") == 0 ? 0
                : dist(num(in, "src_lat"), num(in, "src_lng"), num(in, "dst_lat"), num(in, "dst_lng")) * 1.3 / 1000;
        Matcher mk = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*(км|km)").matcher(String.valueOf(str(in, "summary")));
        if (mk.find()) km = Double.parseDouble(mk.group(1).replace(',', '.'));
        int[] dist = (int[]) t[2];
        int sum = (Integer) t[1];
        for (int i = 0; i < Math.ceil(km); i++) sum += dist[Math.min(i, dist.length - 1)];
        JsonObject o = new JsonObject();
        o.addProperty("client_id", Long.parseLong(me.id));
        o.addProperty("client_phone", me.phone);
        o.addProperty("create_time", now());
        o.addProperty("order_status", 0);
        o.addProperty("order_status_change_time", now());
        for (String k : new String[]{"src_lat", "src_lng", "src_address", "dst_lat", "dst_lng", "dst_address", "comfort_class",
                "payway", "comment", "time", "search_time"}) {
            if (in.has(k)) o.add("order_" + k, in.get(k));
        }
        o.add("summary", in.get("summary"));
        o.addProperty("order_sum", sum);
        o.addProperty("order_dist", (int) (km * 1000));
        o.addProperty("order_duration", (int) (km / 30 * 3600));
        return o;
    }

    private void addCard(Client me, JsonObject card) {
        if (me.cards.isEmpty()) card.addProperty("card_active", 1);
        me.cards.add(card);
    }

    /** AcsUrl, PaReq and MD of a new 3-D Secure challenge; the ACS page answers it with the PaRes kept here. */
    private JsonObject challenge(String md, String base) {
        // PaReq and PaRes are random hex strings checked only by equality. In real 3-D Secure they
        // are encoded messages, and the issuer's ACS signs the PaRes.
        String req = UUID.randomUUID().toString().replace("-", ""), res = UUID.randomUUID().toString().replace("-", "");
        paRes.put(req, res);
        expected.put(md, res);
        JsonObject c = new JsonObject();
        c.addProperty("AcsUrl", base + "/acs");
        c.addProperty("PaReq", req);
        c.addProperty("MD", md);
        return c;
    }

    /**
     * The page posts PaRes back to TermUrl as soon as it loads, with no cardholder check. A real
     * 3-D Secure ACS page makes the cardholder authenticate before it returns a PaRes. An unknown
     * PaReq here gets an empty PaRes, which then fails the check in secure or in the gateway's
     * confirm step.
     */
    private Reply acs(Map<String, String> f) {
        String res = paRes.containsKey(f.get("PaReq")) ? paRes.get(f.get("PaReq")) : "";
        return new Reply(200, "text/html", "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\""
                + html(f.get("TermUrl")) + "\"><input type=\"hidden\" name=\"PaRes\" value=\"" + html(res) + "\">"
                + "<input type=\"hidden\" name=\"MD\" value=\"" + html(f.get("MD")) + "\"><p>3-D Secure</p>"
                + "<input type=\"submit\" value=\"Подтвердить\"></form></body></html>");
    }

    /** TermUrl of a new card: adds the card when PaRes matches, answering JSON in an HTML page. */
    private Reply secure(Map<String, String> f) {
        Object[] pending = pendingCards.remove(f.get("MD"));
        String res = expected.remove(f.get("MD"));
        JsonObject r = new JsonObject();
        boolean passed = pending != null && res != null && res.equals(f.get("PaRes"));
        if (passed) addCard((Client) pending[0], (JsonObject) pending[1]);
        r.addProperty("status", passed ? 200 : 400);
        r.addProperty("detail", passed ? "Карта добавлена" : "Карта не прошла проверку 3-D Secure");
        return new Reply(200, "text/html", "<html><body>" + GSON.toJson(r) + "</body></html>");
    }

    private Reply gateway(String what, JsonObject in, String base) {
        JsonObject r = new JsonObject(), model = new JsonObject();
        String tx = what.equals("confirm") ? str(in, "TransactionId") : String.valueOf(nextId++);
        model.addProperty("TransactionId", Integer.parseInt(tx));
        boolean ok;
        if (what.equals("confirm")) {
            String res = expected.remove(tx);
            ok = res != null && res.equals(str(in, "PaRes"));
            if (!ok) r.addProperty("Message", "3-D Secure не пройден");
        } else if (num(in, "Amount") <= 0) {
            ok = false;
            r.addProperty("Message", "Неверная сумма");
        } else if (num(in, "Amount") > 1000) {
            ok = false;
            JsonObject c = challenge(tx, base);
            model.add("AcsUrl", c.get("AcsUrl"));
            model.add("PaReq", c.get("PaReq"));
        } else {
            ok = true;
        }
        if (ok) model.addProperty("CardHolderMessage", "Оплата успешно проведена");
        r.addProperty("Success", ok);
        r.add("Model", model);
        return new Reply(200, "application/json", GSON.toJson(r));
    }

    /**
     * No API key is needed, and every match comes back in one page, in list order. The Places
     * Nearby Search web service requires a key, ranks its results and pages them 20 at a time with
     * a next_page_token.
     */
    private Reply nearby(Map<String, String> q) {
        JsonObject r = new JsonObject();
        JsonArray list = new JsonArray();
        String[] at = q.get("location").split(",");
        for (JsonObject p : places) {
            // A missing location or radius throws here, and handle turns that into an HTTP 400
            // reply. The real service answers HTTP 200 with status INVALID_REQUEST.
            if (dist(Double.parseDouble(at[0]), Double.parseDouble(at[1]), num(p, "lat"), num(p, "lng")) > doubleParam(q, "radius")) continue;
            if (q.get("type") != null && !p.getAsJsonArray("types").contains(GSON.toJsonTree(q.get("type")))) continue;
            JsonObject place = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
            location.add("lat", p.get("lat"));
            location.add("lng", p.get("lng"));
            geometry.add("location", location);
            place.add("place_id", p.get("id"));
            place.add("name", p.get("name"));
            place.add("vicinity", p.get("address"));
            place.add("geometry", geometry);
            place.add("types", p.get("types"));
            list.add(place);
        }
        r.addProperty("status", list.size() > 0 ? "OK" : "ZERO_RESULTS");
        r.add("results", list);
        return new Reply(200, "application/json", GSON.toJson(r));
    }

    /** Frees the order's car, if it has one, and gives the order its closing status. */
    private void close(JsonObject o, int status) {
        if (o.has("taxi_id")) cars.get(o.get("taxi_id").getAsInt() - 1).addProperty("taxi_status", 1);
        setStatus(o, status);
    }

    private void setStatus(JsonObject o, int status) {
        o.addProperty("order_status", status);
        o.addProperty("order_status_change_time", now());
    }

    private void moveCar(JsonObject o, JsonObject car, double lat, double lng) {
        car.addProperty("taxi_lat", lat);
        car.addProperty("taxi_lng", lng);
        o.addProperty("taxi_lat", lat);
        o.addProperty("taxi_lng", lng);
    }

    private Client clientOf(JsonObject o) {
        return clients.get(str(o, "client_phone"));
    }

    static Object[] tariff(String comfortClass) {
        for (Object[] row : TARIFFS) if (row[0].equals(comfortClass)) return row;
        return null;
    }

    static Reply ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("status", 200);
        if (data != null) r.add("data", data);
        return new Reply(200, "application/json", GSON.toJson(r));
    }

    static Reply fail(int code, String detail) {
        JsonObject r = new JsonObject();
        r.addProperty("status", code);
        r.addProperty("detail", detail);
        return new Reply(code, "application/json", GSON.toJson(r));
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(h));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static double doubleParam(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    static double num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonObject obj(String body) {
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> params(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
