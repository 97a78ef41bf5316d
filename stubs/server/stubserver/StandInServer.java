// Stands in for the user-center server (sign-in and billing service of the SDK com.mg.usercentersdk)
// and for the game's api_data address; neither can be reached here, so tests and the start talk to
// this plain server on 127.0.0.1 (port 0) instead. It answers the paths UrlInvariant names with the
// replies XmlParser reads, computed from what it is sent and kept in memory only: accounts and
// their passwords (Base64 of MD5, as sent), visitor accounts, tokens, verification codes, bindings,
// real-name data, third-party users, orders and assets. A failed request gets HTTP 200 with
// <Error Code="n">message</Error>. Orders always answer unpaid: only test code may override
// orderStatus to answer paid. Goods it sells: see GOODS.
package stubserver;

import com.mg.usercentersdk.assi.UrlInvariant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StandInServer {
    /** The goods on sale: goods key -> {name, price}. */
    public static final Map<String, String[]> GOODS = new LinkedHashMap<>();

    static {
        GOODS.put("gem_60", new String[]{"60钻石", "6.00"});
        GOODS.put("gem_300", new String[]{"300钻石", "30.00"});
        GOODS.put("vip_month", new String[]{"月卡", "30.00"});
    }

    /** The api_data address, relative to the base. */
    public static final String API_DATA = "api/api_data";
    /** The store page the init reply names (Payment@Url), relative to the base. */
    public static final String STORE = "pay/store";

    private static class User {
        String id, account, password, email, phone, thirdKey;
        /** from the real-name submission; null until then */
        LocalDate birth;
    }

    private static class Order {
        String key, token, goodsKey, count, comment;
        boolean fulfilled;
    }

    private final HttpServer http;
    private final boolean antiAddiction;
    private final Random random = new Random();
    private final List<String> requests = new ArrayList<>();
    /** app token (issued at init) -> signed-in user, or null while nobody is signed in */
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int nextId = 10001;

    /** A server whose apps have the anti-addiction check off. */
    public StandInServer() {
        this(false);
    }

    /** antiAddiction: whether the init reply turns the anti-addiction check on (OpenAndroid 1). */
    public StandInServer(boolean antiAddiction) {
        this.antiAddiction = antiAddiction;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        http.createContext("/", this::handle);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** http://127.0.0.1:port/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String apiDataUrl() {
        return baseUrl() + API_DATA;
    }

    /** Every request received, oldest first, as "path?query" relative to the base (query decoded). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The last verification code sent to this email or phone number (as the request wrote it), or null. */
    public synchronized String lastCode(String emailOrPhone) {
        return codes.get(emailOrPhone);
    }

    /**
     * The status the order-status address answers for an order: "1" paid, "2" not paid, "3" still
     * pending, "-1" no such order. This server never takes payments, so its orders stay unpaid.
     */
    protected String orderStatus(String orderKey) {
        return orders.containsKey(orderKey) ? "2" : "-1";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().substring(1);
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String reply;
        try {
            synchronized (this) {
                requests.add(path + (q.isEmpty() ? "" : "?" + join(q)));
            }
            if (path.startsWith("icon/")) {
                send(ex, 200, "image/png", icon(path));
                return;
            }
            synchronized (this) {
                reply = answer(path, q);
            }
        } catch (RuntimeException e) {
            int code = e instanceof Failure ? ((Failure) e).code : 500;
            reply = "<Error Code=\"" + code + "\">" + esc(String.valueOf(e.getMessage())) + "</Error>";
        }
        if (reply == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (reply.startsWith("redirect:")) {
            ex.getResponseHeaders().set("Location", reply.substring(9));
            send(ex, 302, "text/plain", new byte[0]);
        } else {
            String type = reply.startsWith("{") ? "application/json" : reply.startsWith("<html") ? "text/html" : "text/xml";
            send(ex, 200, type + "; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String answer(String path, Map<String, String> q) {
        String base = baseUrl();
        if (path.startsWith(UrlInvariant.REFRESH_TOKEN)) {
            // 300 tells the SDK to initialize again
            return "{\"code\":\"" + (sessions.containsKey(path.substring(UrlInvariant.REFRESH_TOKEN.length())) ? "200" : "300") + "\"}";
        }
        if (path.startsWith(UrlInvariant.ORDER_STATUS + "/")) {
            return "{\"code\":\"" + orderStatus(path.substring(UrlInvariant.ORDER_STATUS.length() + 1)) + "\"}";
        }
        if (path.startsWith(UrlInvariant.USER_CENTER)) {
            User u = sessions.get(path.substring(UrlInvariant.USER_CENTER.length()));
            return page("个人中心", u == null ? "未登录" : esc(u.account) + " (" + u.id + ")");
        }
        if (path.startsWith(UrlInvariant.QUERY_ORDER)) {
            String key = path.substring(UrlInvariant.QUERY_ORDER.length());
            return page("订单 " + esc(key), "1".equals(orderStatus(key)) ? "已支付" : "未支付");
        }
        if (path.startsWith("page/")) {
            return page(esc(path.substring(5)), esc(join(q)));
        }
        switch (path) {
            case API_DATA:
                return "{\"apiData\":{\"resourceUrl\":\"" + base + "res/\",\"apiUrl\":\"" + base + "api/\"}}";
            case UrlInvariant.HOLIDAY: {
                // Only Saturday and Sunday count as holidays here; no holiday calendar is
                // consulted.
                DayOfWeek day = LocalDate.now().getDayOfWeek();
                boolean weekend = day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
                return "{\"data\":{\"holidays_flag\":\"" + (weekend ? "1" : "0") + "\"}}";
            }
            case UrlInvariant.INIT:
                return init(base, q);
            default:
                break;
        }
        // every other address carries the token that init issued
        String token = q.get("token");
        if (token == null || !sessions.containsKey(token)) {
            throw new Failure(401, "token无效，请重新初始化");
        }
        User user = sessions.get(token);
        switch (path) {
            case UrlInvariant.INIT_MARKET:
                return "<Result>True</Result>";
            case UrlInvariant.INIT_CID:
                return isEmpty(q.get("cid")) ? "<Reply><result>fail</result><msg>渠道号为空</msg></Reply>"
                        : "<Reply><result>success</result><msg></msg></Reply>";
            case UrlInvariant.SIGN_IN: {
                User u = users.get(need(q, "Account"));
                if (u == null || u.password == null) {
                    throw new Failure(1002, "账号不存在");
                }
                if (!u.password.equals(need(q, "Password"))) {
                    throw new Failure(1003, "密码错误");
                }
                return signIn(token, u);
            }
            case UrlInvariant.SIGN_OUT:
                sessions.put(token, null);
                return "<Result>True</Result>";
            case UrlInvariant.ALLOW_REGISTER:
                return "<Reply><result>success</result><msg></msg></Reply>";
            case UrlInvariant.NORMAL_SIGN_UP: {
                String account = need(q, "Account");
                if (users.containsKey(account)) {
                    throw new Failure(1001, "账号已存在");
                }
                User u = newUser(account);
                u.password = need(q, "Password");
                return signIn(token, u);
            }
            case UrlInvariant.NEW_ACCOUNT: {
                String account;
                do {
                    account = "guest" + (100000 + random.nextInt(900000));
                } while (users.containsKey(account));
                StringBuilder psd = new StringBuilder();
                for (int i = 0; i < 8; i++) {
                    psd.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
                }
                return "<NewAccount><Account>" + account + "</Account><Password>" + psd + "</Password></NewAccount>";
            }
            case UrlInvariant.CODE_IN_BIND_EMAIL:
                sendCode(need(q, "email"));
                return result(null, 0);
            case UrlInvariant.CODE_IN_BIND_PHONE:
                sendCode(need(q, "tel"));
                return result(null, 0);
            case UrlInvariant.CODE:
                sendCode(need(q, "phonenumber"));
                return "<Result>True</Result>";
            case UrlInvariant.BIND_EMAIL_AND_SIGN_IN:
            case UrlInvariant.BIND_PHONE_AND_SIGN_IN: {
                boolean email = path.equals(UrlInvariant.BIND_EMAIL_AND_SIGN_IN);
                String target = need(q, email ? "email" : "phonenumber");
                if (user == null) {
                    return result("未登录", 1004);
                }
                if (!checkCode(target, q.get("code"))) {
                    return result("验证码错误", 2001);
                }
                User owner = find(email, target);
                if (owner != null && owner != user) {
                    return result(email ? "邮箱已被绑定" : "手机号已被绑定", 2002);
                }
                if (email) {
                    user.email = target;
                } else {
                    user.phone = target;
                }
                return result(null, 0);
            }
            case UrlInvariant.PHONE_SIGN_UP: {
                String phone = need(q, "phonenumber");
                if (!checkCode(phone, q.get("code"))) {
                    throw new Failure(2001, "验证码错误");
                }
                User u = find(false, phone);
                if (u == null) {
                    u = newUser(phone);
                    u.phone = phone;
                }
                return signIn(token, u);
            }
            case UrlInvariant.THIRD_LOGIN: {
                String thirdKey = need(q, "tag") + "_" + need(q, "open_id");
                User u = null;
                for (User each : users.values()) {
                    if (thirdKey.equals(each.thirdKey)) {
                        u = each;
                    }
                }
                if (u == null) {
                    u = newUser(thirdKey);
                    u.thirdKey = thirdKey;
                }
                return signIn(token, u);
            }
            case UrlInvariant.PAY_METHODS:
                return payMethods(base, need(q, "goodskey"), q.get("Region"), q.get("language"));
            case UrlInvariant.UPDATE_ASSETS:
                return assets(token);
            case UrlInvariant.USE_ASSET: {
                Order o = orders.get(need(q, "assetId"));
                boolean usable = o != null && o.token.equals(token) && !o.fulfilled && "1".equals(orderStatus(o.key));
                if (usable) {
                    o.fulfilled = true;
                }
                return "<Result>" + (usable ? "True" : "False") + "</Result>";
            }
            case UrlInvariant.IS_ANTI:
                if (user == null) {
                    throw new Failure(1004, "未登录");
                }
                // 1: may play (real name known), 2: real-name verification needed
                return anti(user.birth != null ? "1" : "2", "", user.birth);
            case UrlInvariant.ANTI_ADDITION:
                return antiAddition(user, q.get("real_name"), q.get("card_id"));
            case STORE:
                return store(base, token, q);
            default:
                return null;
        }
    }

    private String init(String base, Map<String, String> q) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, null);
        String key = need(q, "Key");
        StringBuilder thirdLogins = new StringBuilder();
        for (String id : new String[]{"QQ", "WeiXin", "FaceBook", "Google", "Phone"}) {
            thirdLogins.append("<ThirdLogin Id=\"").append(id).append("\" Icon=\"").append(base).append("icon/")
                    .append(id).append(".png\" Used=\"1\">").append(id).append("</ThirdLogin>");
        }
        return "<Initialize>"
                + "<Token Id=\"" + token + "\"/>"
                + "<App Name=\"" + esc(encode(key)) + "\" Version=\"" + esc(or(q.get("AppVersion"), "1.0")) + "\" AppId=\"" + esc(key) + "\"/>"
                + "<PlayerLevel>0</PlayerLevel>"
                + "<User><Id></Id><Token></Token></User>"
                + "<Authentication Url=\"" + base + "page/authentication\"/>"
                + "<Payment Currency=\"CNY\" Url=\"" + base + STORE + "\"/>"
                + "<PreventOpenWindow>0</PreventOpenWindow>"
                + "<Promotion Url=\"" + base + "page/promotion\"/>"
                + assets(token)
                + "<Rewards/>"
                + "<Debug>" + esc(or(q.get("IsDebug"), "false")) + "</Debug>"
                + "<ThirdLoginList>" + thirdLogins + "</ThirdLoginList>"
                + "<GoogleAdURI></GoogleAdURI>"
                + "<DisplayCustomerCenter>1</DisplayCustomerCenter>"
                + "<Privacy><UserUrl>" + base + "page/user_agreement</UserUrl><PolicyUrl>" + base + "page/privacy_policy</PolicyUrl></Privacy>"
                + "<Config><AntiAddiction><OpenAndroid>" + (antiAddiction ? "1" : "0") + "</OpenAndroid></AntiAddiction></Config>"
                + "</Initialize>";
    }

    /** Signs the user in on this app token with a fresh user token, and answers the user reply. */
    private String signIn(String token, User u) {
        sessions.put(token, u);
        boolean protectedByBinding = u.email != null || u.phone != null;
        return "<User Account=\"" + esc(u.account) + "\" AccountFull=\"" + esc(u.account)
                + "\" BindPhone=\"" + (u.phone != null) + "\" BindEmail=\"" + (u.email != null)
                + "\" PasswordProtected=\"" + protectedByBinding + "\">"
                + "<Id>" + u.id + "</Id><Token>" + UUID.randomUUID().toString().replace("-", "") + "</Token></User>";
    }

    private String payMethods(String base, String goodsKey, String region, String language) {
        String[] goods = GOODS.get(goodsKey);
        if (goods == null) {
            throw new Failure(3001, "商品不存在");
        }
        boolean china = "CN".equalsIgnoreCase(region) || (language != null && language.startsWith("zh"));
        String[][] channels = china
                ? new String[][]{{"A", "alipay", "CN"}, {"W", "wechat", "CN"}}
                : new String[][]{{"P", "paypal", "US"}, {"C", "card", "US"}, {"G", "wallet", "US"}};
        StringBuilder list = new StringBuilder();
        for (String[] c : channels) {
            list.append("<Pay Icon=\"").append(base).append("icon/").append(c[1]).append(".png\" PaymentType=\"")
                    .append(c[0]).append("\" PaymentCode=\"").append(c[1]).append("\" PaymentCountry=\"").append(c[2]).append("\"/>");
        }
        // outside China the other payment takes the third button, and the channels from there on follow it
        String other = china ? "" : "<OtherPayment Id=\"" + base + "icon/other.png\" Num=\"3\"/>";
        return "<PayMethods><Goods Key=\"" + esc(goodsKey) + "\" Name=\"" + esc(goods[0]) + "\"><Price>" + goods[1]
                + "</Price></Goods><List>" + list + "</List>" + other + "</PayMethods>";
    }

    /** The store page: makes an order and sends the web view on to the order's query address. */
    private String store(String base, String token, Map<String, String> q) {
        String goodsKey = need(q, "goodskey");
        if (!GOODS.containsKey(goodsKey)) {
            throw new Failure(3001, "商品不存在");
        }
        Order o = new Order();
        o.key = "MG" + System.currentTimeMillis() + (1000 + random.nextInt(9000));
        o.token = token;
        o.goodsKey = goodsKey;
        o.count = or(q.get("goodsnum"), "1");
        o.comment = or(q.get("comment"), "");
        orders.put(o.key, o);
        return "redirect:" + base + UrlInvariant.QUERY_ORDER + o.key;
    }

    /** The paid orders of this app token not yet fulfilled. */
    private String assets(String token) {
        StringBuilder s = new StringBuilder("<Assets>");
        for (Order o : orders.values()) {
            if (o.token.equals(token) && !o.fulfilled && "1".equals(orderStatus(o.key))) {
                s.append("<Asset Id=\"").append(o.key).append("\" Comment=\"").append(esc(o.comment))
                        .append("\"><DigitalGoods Name=\"").append(esc(GOODS.get(o.goodsKey)[0])).append("\" Tag=\"")
                        .append(esc(o.goodsKey)).append("\" Count=\"").append(esc(o.count)).append("\"/></Asset>");
            }
        }
        return s.append("</Assets>").toString();
    }

    /** Real-name submission: an 18-character ID number whose digits 7-14 are a past birth date. */
    private String antiAddition(User user, String realName, String cardId) {
        if (user == null) {
            throw new Failure(1004, "未登录");
        }
        LocalDate birth = null;
        if (!isEmpty(realName) && cardId != null && cardId.matches("\\d{17}[\\dXx]")) {
            try {
                birth = LocalDate.parse(cardId.substring(6, 14),
                        DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            } catch (RuntimeException e) {
                birth = null;
            }
        }
        if (birth == null || birth.isAfter(LocalDate.now())) {
            return anti("2", "身份信息无效", null);
        }
        user.birth = birth;
        return anti("1", "", birth);
    }

    private static String anti(String result, String errMsg, LocalDate birth) {
        String age = birth == null ? "" : String.valueOf(Period.between(birth, LocalDate.now()).getYears());
        return "<Reply><result>" + result + "</result><errMsg>" + esc(errMsg) + "</errMsg><msg>" + age + "</msg></Reply>";
    }

    /** The result/errCode/errMsg reply: success when errMsg is null. */
    private static String result(String errMsg, int errCode) {
        return errMsg == null ? "<Reply><result>success</result><errCode></errCode><errMsg></errMsg></Reply>"
                : "<Reply><result>fail</result><errCode>" + errCode + "</errCode><errMsg>" + esc(errMsg) + "</errMsg></Reply>";
    }

    /**
     * The code is only kept in memory for checkCode and lastCode; nothing is sent by email or text
     * message.
     */
    private void sendCode(String target) {
        codes.put(target, String.format("%06d", random.nextInt(1000000)));
    }

    /** A code is good once. */
    private boolean checkCode(String target, String code) {
        if (code == null || !code.equals(codes.get(target))) {
            return false;
        }
        codes.remove(target);
        return true;
    }

    private User find(boolean byEmail, String target) {
        for (User u : users.values()) {
            if (target.equals(byEmail ? u.email : u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String account) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.account = account;
        users.put(account, u);
        return u;
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>";
    }

    /** A plain solid icon with its name written on it; each name has a colour of its own. */
    private static byte[] icon(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "");
        Color fill = new Color(switch (name) {
            case "QQ" -> 0xD32F2F;        // red
            case "WeiXin" -> 0x388E3C;    // green
            case "FaceBook" -> 0x1A237E;  // navy
            case "Google" -> 0xFBC02D;    // yellow
            case "Phone" -> 0x7B1FA2;     // purple
            case "alipay" -> 0x0288D1;    // sky blue
            case "wechat" -> 0x00796B;    // teal
            case "paypal" -> 0xF57C00;    // orange
            case "card" -> 0x5D4037;      // brown
            case "wallet" -> 0xC2185B;    // pink
            default -> 0x455A64;          // slate: the other payment
        });
        // 72 x 36 px: five of them and the sign-in row's 20 px margins fit a 320dp dialog from xhdpi up
        int width = 72, height = 36;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, width, height);
        // black on a light fill, white on a dark one
        boolean light = fill.getRed() * 299 + fill.getGreen() * 587 + fill.getBlue() * 114 > 150000;
        g.setColor(light ? Color.BLACK : Color.WHITE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 12));
        FontMetrics m = g.getFontMetrics();
        g.drawString(name, (width - m.stringWidth(name)) / 2, (height - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                q.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }
        return q;
    }

    private static String join(Map<String, String> q) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return s.toString();
    }

    private static String need(Map<String, String> q, String key) {
        String value = q.get(key);
        if (isEmpty(value)) {
            throw new Failure(400, "缺少参数 " + key);
        }
        return value;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String s, String otherwise) {
        return isEmpty(s) ? otherwise : s;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A failed request, answered as <Error Code="code">message</Error>. */
    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
