package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A stand-in for the app's backend API, not that API: the real one can't be had here. It answers
 * the paths the app calls, from a small catalogue (catalogue.tsv beside it) and, in memory, the SMS
 * codes, users, tokens and each user's views. No SMS can be sent, so a code is printed instead.
 * Every answer is {"status":..., "msg":..., "data":...}; status 200 means ok.
 * Run from the project's root: java stubs/api/apistub/ApiServer.java [port]  (default 8088)
 */
public class ApiServer {

    private static final String[] NUMBER_FIELDS = {"id", "rate", "money_min", "money_max", "click_count", "refund_type"};
    private static final String[] LIST_FIELDS = {"id", "title", "sub_title", "banner_img", "banner_url", "rate",
            "rate_unit", "money_min", "money_max", "click_count"};
    private static final String[] DETAIL_FIELDS = {"tag", "conditions", "materials", "remarks", "term", "refund_type"};

    private final Path dataDir;
    private final HttpServer server;
    private final List<Map<String, String>> products = new ArrayList<>();
    private final List<String[]> adverts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Integer> userIds = new ConcurrentHashMap<>();
    private final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** user id -> product id -> time of the last view, in seconds, oldest view first */
    private final Map<Integer, Map<Integer, Long>> views = new ConcurrentHashMap<>();

    public ApiServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        String[] columns = null;
        for (String line : Files.readAllLines(dataDir.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", -1);
            if (line.startsWith("#product")) {
                columns = cells;
            } else if (line.startsWith("advert\t")) {
                adverts.add(cells);
            } else if (line.startsWith("product\t")) {
                Map<String, String> product = new LinkedHashMap<>();
                for (int i = 1; i < columns.length; i++) {
                    product.put(columns[i], cells[i]);
                }
                products.add(product);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code "sent" to this phone, as printed on the console. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/images/")) {
                Path image = dataDir.resolve("images").resolve(Paths.get(path).getFileName().toString());
                send(exchange, Files.exists(image) ? 200 : 404, "image/png", Files.exists(image) ? Files.readAllBytes(image) : new byte[0]);
            } else if (path.startsWith("/page/")) {
                Map<String, String> product = product(path.substring("/page/".length()));
                String page = product == null ? "" : "<html><body><h1>" + product.get("title") + "</h1><img src=\""
                        + product.get("banner_img") + "\"></body></html>";
                send(exchange, product == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/api/User/")) {
                Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String json = answer(path.substring("/api/User/".length()), form, host);
                if (json == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String name, Map<String, String> form, String host) {
        Integer user = form.get("token") == null ? null : tokens.get(form.get("token"));
        switch (name) {
            case "sendSms": {
                String phone = form.get("user_name");
                if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                    return reply(400, "手机号码格式有误", "null");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[api stand-in] SMS code for " + phone + ": " + code);
                return reply(200, "ok", "null");
            }
            case "userLogin": {
                String phone = form.get("user_name");
                String code = form.get("code");
                if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
                    return reply(400, "验证码错误", "null");
                }
                smsCodes.remove(phone);
                int userId = userIds.computeIfAbsent(phone, p -> userIds.size() + 1);
                String token = UUID.randomUUID().toString();
                tokens.put(token, userId);
                return reply(200, "ok", "{\"token\":" + quote(token) + ",\"user_id\":" + userId + "}");
            }
            case "advertList": {
                List<String> list = new ArrayList<>();
                for (String[] advert : adverts) {
                    list.add("{\"url\":" + quote(host + "/page/" + advert[1]) + ",\"pic\":" + quote(advert[2]) + "}");
                }
                return reply(200, "ok", "[" + String.join(",", list) + "]");
            }
            case "tagList": {
                Set<String> tags = new LinkedHashSet<>();
                for (Map<String, String> product : products) {
                    tags.addAll(Arrays.asList(product.get("tag").split(",")));
                }
                List<String> list = new ArrayList<>();
                for (String tag : tags) {
                    list.add(quote(tag));
                }
                return reply(200, "ok", "[" + String.join(",", list) + "]");
            }
            case "productList": {
                List<String> list = new ArrayList<>();
                String tag = form.get("tag");
                for (Map<String, String> product : products) {
                    if (tag == null || tag.isEmpty() || Arrays.asList(product.get("tag").split(",")).contains(tag)) {
                        list.add(object(product, host, LIST_FIELDS));
                    }
                }
                return reply(200, "ok", "[" + String.join(",", page(list, form)) + "]");
            }
            case "detail": {
                Map<String, String> product = product(form.get("id"));
                if (product == null) {
                    return reply(400, "产品不存在", "null");
                }
                if (user != null) {
                    Map<Integer, Long> viewed = views.computeIfAbsent(user, u -> new LinkedHashMap<>());
                    synchronized (viewed) {
                        viewed.remove(Integer.valueOf(product.get("id")));
                        viewed.put(Integer.valueOf(product.get("id")), System.currentTimeMillis() / 1000);
                    }
                }
                String[] fields = Arrays.copyOf(LIST_FIELDS, LIST_FIELDS.length + DETAIL_FIELDS.length);
                System.arraycopy(DETAIL_FIELDS, 0, fields, LIST_FIELDS.length, DETAIL_FIELDS.length);
                return reply(200, "ok", object(product, host, fields));
            }
            case "viewList": {
                if (user == null) {
                    return reply(401, "请先登录", "null");
                }
                Map<Integer, Long> views = this.views.getOrDefault(user, new LinkedHashMap<>());
                List<Map.Entry<Integer, Long>> viewed;
                synchronized (views) {
                    viewed = new ArrayList<>(views.entrySet());
                }
                Collections.reverse(viewed);
                List<String> list = new ArrayList<>();
                for (Map.Entry<Integer, Long> view : viewed) {
                    String item = object(product(String.valueOf(view.getKey())), host, LIST_FIELDS);
                    list.add(item.substring(0, item.length() - 1) + ",\"create_time\":" + view.getValue() + "}");
                }
                return reply(200, "ok", "[" + String.join(",", page(list, form)) + "]");
            }
            default:
                return null;
        }
    }

    private Map<String, String> product(String id) {
        for (Map<String, String> product : products) {
            if (product.get("id").equals(id)) {
                return product;
            }
        }
        return null;
    }

    /** p 0 and 1 both mean the first page. */
    private static List<String> page(List<String> list, Map<String, String> form) {
        int size = form.get("psize") == null ? 10 : Math.max(1, Integer.parseInt(form.get("psize")));
        int page = form.get("p") == null ? 1 : Math.max(1, Integer.parseInt(form.get("p")));
        int from = Math.min(list.size(), (page - 1) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static String object(Map<String, String> product, String host, String[] fields) {
        List<String> members = new ArrayList<>();
        for (String field : fields) {
            String value = field.equals("banner_url") ? host + "/page/" + product.get("id") : product.get(field);
            members.add(quote(field) + ":" + (Arrays.asList(NUMBER_FIELDS).contains(field) ? value : quote(value)));
        }
        return "{" + String.join(",", members) + "}";
    }

    private static String reply(int status, String msg, String data) {
        return "{\"status\":" + status + ",\"msg\":" + quote(msg) + ",\"data\":" + data + "}";
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Paths.get("stubs/api"), args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("[api stand-in] listening on http://localhost:" + server.port());
    }
}
