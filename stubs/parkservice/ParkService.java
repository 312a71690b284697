// Stand-in for the parking service, which can't be had here: a small working replacement on a
// port of this machine (JDK HttpServer), with in-memory state seeded from stubs/parkservice/seed.json
// (lots, spaces, members, cars). It keeps members, texted codes, cars and orders, prices bookings
// and stays from each lot's fee rule, and answers the app's calls as shared/GUIDE.md's contract
// lists them. Texted codes are printed on the console (the SMS stand-in). A refusal is an HTTP error
// code with its standard phrase ("Unauthorized", which the app shows); the reason, in Chinese, is in the body.
// Run alone: java parkservice.ParkService [port] (default -Dparkservice.port or 8080); it prints its root.
package parkservice;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ParkService {

    public static class Member {
        public String id, tel, carNo, name, icon, email, recommendCode, recommenderId;
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        public byte[] iconData;
    }

    public static class Car {
        public String id, memberId, carNo;
    }

    public static class Space {
        public String id, code, coordinateAmap, coordinatesAmap;
        public int status;
    }

    public static class Lot {
        public String id, name, address, building, feeText, openTime, photo, serveId, coordinateAmap;
        public int totalPlaces;
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        public String color;
        @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
        public List<Space> spaces = new ArrayList<>();
    }

    public static class Order {
        public String id, memberId, updateUser, parkingId, parkingPlaceCode, parkingName, carNo, serveId, extId,
                bookTime, referer;
        public int status, payStatus, bookPeriod, type;
        public long enterTime, createTime, exitTime;
        public double payedAmount, payAmount;
    }

    public static class Seed {
        public List<Member> members = new ArrayList<>();
        public List<Car> cars = new ArrayList<>();
        public List<Lot> lots = new ArrayList<>();
    }

    /** A refused call: answered with this HTTP status, the message as body. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final String PATH = "/rtpi-service/";
    private static final Pattern FEE = Pattern.compile("首小时内([0-9.]+)元，之后每小时([0-9.]+)元");

    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    private final Random random = new Random();
    private final HttpServer server;
    private final File seedFile;
    private Seed data;
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextId;
    private long clockOffset;

    private ParkService(HttpServer server, File seedFile) throws IOException {
        this.server = server;
        this.seedFile = seedFile;
        reset();
    }

    /** Starts on 127.0.0.1 at this port (0: any free one), seeded from the file named by the
     *  system property "parkservice.seed", else stubs/parkservice/seed.json. */
    public static ParkService start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ParkService service = new ParkService(server,
                new File(System.getProperty("parkservice.seed", "stubs/parkservice/seed.json")));
        server.createContext(PATH, exchange -> service.handle(exchange));
        server.start();
        return service;
    }

    public static void main(String[] args) throws IOException {
        ParkService service = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("parkservice.port", 8080));
        System.out.println("parking service at " + service.root());
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The code last texted to this phone and not used yet, or null. */
    public synchronized String lastCode(String tel) {
        return codes.get(tel);
    }

    /** Moves the service's clock forward (time-based fees and misc/time.do follow it). */
    public synchronized void advance(long millis) {
        clockOffset += millis;
    }

    /** Back to the seeded state: seed data re-read, no orders, no codes, clock now. */
    public synchronized void reset() throws IOException {
        data = mapper.readValue(seedFile, Seed.class);
        orders.clear();
        codes.clear();
        clockOffset = 0;
        nextId = 1000;
        for (Lot lot : data.lots) {
            lot.totalPlaces = lot.spaces.size();
            for (Space space : lot.spaces) {
                space.id = "S" + space.code;
                double[] p = point(space.coordinateAmap);
                double w = 0.0000147, h = 0.0000225; // about 2.5 m by 5 m
                space.coordinatesAmap = corner(p[0] - w, p[1] - h) + ";" + corner(p[0] + w, p[1] - h) + ";"
                        + corner(p[0] + w, p[1] + h) + ";" + corner(p[0] - w, p[1] + h);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            Map<String, List<String>> q = params(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath().substring(PATH.length());
            Object reply = answer(path, q, exchange);
            if (reply instanceof byte[]) {
                type = "image/png";
                body = (byte[]) reply;
            } else if (reply instanceof String) {
                type = ((String) reply).startsWith("<html") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
                body = ((String) reply).getBytes(StandardCharsets.UTF_8);
            } else {
                body = mapper.writeValueAsBytes(reply);
            }
        } catch (Refusal r) {
            status = r.status;
            type = "text/plain;charset=UTF-8";
            body = r.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            type = "text/plain;charset=UTF-8";
            body = ("参数不对：" + e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Object answer(String path, Map<String, List<String>> q, HttpExchange exchange) throws IOException {
        switch (path) {
            case "member/loginNotify.do":
                return sendCode(phone(q), "ok");
            case "member/registerNotify.do":
                String tel = get(q, "tel");
                return tel.matches("1\\d{10}") && memberByTel(tel) == null ? sendCode(tel, "ok") : "[]";
            case "member/login.do":
                return login(q);
            case "member/register.do":
                return register(q);
            case "member/updateIcon.do":
                return updateIcon(exchange);
            case "member/icon.do":
                Member member = member(get(q, "id"));
                if (member.iconData == null) {
                    throw new Refusal(404, "没有头像");
                }
                return member.iconData;
            case "member/carNo/list.do":
                return carsOf(member(get(q, "memberId")).id);
            case "member/carNo/add.do":
                return addCar(member(get(q, "memberId")), get(q, "carNo"));
            case "member/carNo/remove.do":
                data.cars.removeIf(car -> q.getOrDefault("id", new ArrayList<>()).contains(car.id));
                return "ok";
            case "parking":
                return parking(q);
            case "parking/nearby.do":
                String[] c = get(q, "center").split(",");
                if (c.length != 3) {
                    throw new Refusal(400, "center 应为 经度,纬度,米");
                }
                double[] centre = point(c[0] + "," + c[1]);
                List<Lot> near = new ArrayList<>();
                for (Lot lot : data.lots) {
                    if (metres(centre, point(lot.coordinateAmap)) <= Double.parseDouble(c[2])) {
                        near.add(lot);
                    }
                }
                near.sort((a, b) -> Double.compare(metres(centre, point(a.coordinateAmap)), metres(centre, point(b.coordinateAmap))));
                return near;
            case "parking/search.do":
                List<Lot> found = new ArrayList<>();
                for (Lot lot : data.lots) {
                    if (lot.name.contains(get(q, "q")) || lot.address.contains(get(q, "q"))) {
                        found.add(lot);
                    }
                }
                return found;
            case "parking/places.do":
                return lot(get(q, "parkingId")).spaces;
            case "parking/freePlaces.do":
                return freePlaces(q);
            case "order/place.do":
                return placeOrder(q);
            case "order/list.do":
                return listOrders(q);
            case "order/get.do":
                return order(get(q, "id"));
            case "order/cancel.do":
                Order booking = order(get(q, "id"));
                if (booking.status != 0) {
                    throw new Refusal(409, "只能取消预订中的订单");
                }
                booking.status = 5;
                space(booking).status = 0;
                return "ok";
            case "order/enter.do":
                return enter(q);
            case "order/exitNotify.do":
                Order parked = order(get(q, "id"));
                if (parked.status != 3) {
                    throw new Refusal(409, "订单不在停车中");
                }
                parked.payAmount = owed(parked);
                return parked;
            case "order/stop.do":
                return stopCar(q);
            case "pay/wxpay.do":
                return wxpay(order(get(q, "id")));
            case "pay/alipay.do":
                Order toPay = order(get(q, "id"));
                String cashier = "https://mclient.alipay.com/cashier/mobilepay.htm?out_trade_no=" + toPay.id
                        + "&total_fee=" + money(toPay.payAmount) + "&subject=" + URLEncoder.encode(toPay.parkingName, "UTF-8");
                return "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"refresh\" content=\"0;url=" + cashier
                        + "\"></head><body><a href=\"" + cashier + "\">支付宝支付 " + money(toPay.payAmount) + "元</a></body></html>";
            case "misc/time.do":
                return String.valueOf(now());
            default:
                throw new Refusal(404, "没有这个接口：" + path);
        }
    }

    private String sendCode(String tel, String reply) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(tel, code);
        System.out.println("[parkservice] 短信 " + tel + "：验证码 " + code);
        return reply;
    }

    private Member login(Map<String, List<String>> q) {
        String tel = phone(q);
        if (!useCode(tel, get(q, "code"))) {
            throw new Refusal(401, "验证码错误");
        }
        Member member = memberByTel(tel);
        return member != null ? member : newMember(tel, "");
    }

    private Object register(Map<String, List<String>> q) {
        String tel = get(q, "tel");
        if (memberByTel(tel) != null || get(q, "carNo").isEmpty() || !useCode(tel, get(q, "code"))) {
            return "[]";
        }
        Member member = newMember(tel, get(q, "carNo"));
        for (Member other : data.members) {
            if (other != member && other.recommendCode.equals(get(q, "recommendCode"))) {
                member.recommenderId = other.id;
            }
        }
        addCar(member, member.carNo);
        return member;
    }

    private boolean useCode(String tel, String code) {
        if (code.isEmpty() || !code.equals(codes.get(tel))) {
            return false;
        }
        codes.remove(tel);
        return true;
    }

    private Member newMember(String tel, String carNo) {
        Member member = new Member();
        member.id = id();
        member.tel = tel;
        member.carNo = carNo;
        member.name = member.icon = member.email = member.recommenderId = "";
        member.recommendCode = "R" + member.id;
        data.members.add(member);
        return member;
    }

    private Object updateIcon(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new Refusal(400, "需要 multipart 上传");
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Map<String, byte[]> parts = multipart(readAll(exchange.getRequestBody()), boundary);
        if (!parts.containsKey("id") || !parts.containsKey("icon")) {
            throw new Refusal(400, "缺少 id 或 icon");
        }
        Member member = member(new String(parts.get("id"), StandardCharsets.UTF_8));
        member.iconData = parts.get("icon");
        member.icon = "icon" + member.id + "_" + id() + ".jpg";
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("icon", member.icon);
        return reply;
    }

    private Car addCar(Member member, String carNo) {
        if (carNo.isEmpty()) {
            throw new Refusal(400, "车牌号为空");
        }
        for (Car car : carsOf(member.id)) {
            if (car.carNo.equals(carNo)) {
                throw new Refusal(409, "车牌已添加");
            }
        }
        Car car = new Car();
        car.id = id();
        car.memberId = member.id;
        car.carNo = carNo;
        data.cars.add(car);
        if (member.carNo.isEmpty()) {
            member.carNo = carNo;
        }
        return car;
    }

    private List<Car> carsOf(String memberId) {
        List<Car> cars = new ArrayList<>();
        for (Car car : data.cars) {
            if (car.memberId.equals(memberId)) {
                cars.add(car);
            }
        }
        return cars;
    }

    private Object parking(Map<String, List<String>> q) throws IOException {
        switch (get(q, "type")) {
            case "status":
                return data.lots;
            case "photo":
                Lot lot = lot(get(q, "id"));
                if (!lot.photo.equals(get(q, "file"))) {
                    throw new Refusal(404, "没有这张照片");
                }
                return png(Integer.parseInt(lot.color.substring(1), 16));
            case "feeEx":
                return money(fee(lot(get(q, "id")).feeText, number(q, "period")));
            default:
                throw new Refusal(400, "type 不对");
        }
    }

    private List<Map<String, String>> freePlaces(Map<String, List<String>> q) {
        Lot lot = lot(get(q, "parkingId"));
        double[] here = {Double.parseDouble(get(q, "currentLng")), Double.parseDouble(get(q, "currentLat"))};
        List<Space> free = new ArrayList<>();
        for (Space space : lot.spaces) {
            if (space.status == 0 && metres(here, point(space.coordinateAmap)) <= number(q, "distance")) {
                free.add(space);
            }
        }
        free.sort((a, b) -> Double.compare(metres(here, point(a.coordinateAmap)), metres(here, point(b.coordinateAmap))));
        List<Map<String, String>> reply = new ArrayList<>();
        for (Space space : free) {
            Map<String, String> one = new LinkedHashMap<>();
            one.put("code", space.code);
            reply.add(one);
        }
        return reply;
    }

    private Order placeOrder(Map<String, List<String>> q) {
        Member member = member(get(q, "memberId"));
        Lot lot = null;
        for (Lot each : data.lots) {
            if (each.serveId.equals(get(q, "serveId"))) {
                lot = each;
            }
        }
        if (lot == null) {
            throw new Refusal(404, "没有这个停车场");
        }
        Space space = null;
        for (Space each : lot.spaces) {
            if (each.code.equals(get(q, "parkingPlaceCode"))) {
                space = each;
            }
        }
        if (space == null) {
            throw new Refusal(404, "没有这个车位");
        }
        if (space.status != 0) {
            throw new Refusal(409, "车位已被占用");
        }
        int period = number(q, "bookPeriod");
        if (period <= 0 || get(q, "carNo").isEmpty()) {
            throw new Refusal(400, "预订时长或车牌不对");
        }
        Order order = new Order();
        order.id = id();
        order.memberId = member.id;
        order.parkingId = lot.id;
        order.parkingName = lot.name;
        order.serveId = lot.serveId;
        order.parkingPlaceCode = space.code;
        order.carNo = get(q, "carNo");
        order.bookTime = get(q, "bookTime");
        order.bookPeriod = period;
        order.type = number(q, "type");
        order.referer = get(q, "referer");
        order.createTime = now();
        order.payAmount = fee(lot.feeText, period);
        space.status = 1;
        orders.add(order);
        return order;
    }

    private List<Order> listOrders(Map<String, List<String>> q) {
        List<String> states = q.getOrDefault("status", new ArrayList<>());
        List<Order> mine = new ArrayList<>();
        for (Order order : orders) {
            if (order.memberId.equals(get(q, "memberId")) && (states.isEmpty() || states.contains("" + order.status))) {
                mine.add(0, order);
            }
        }
        int page = Math.max(1, number(q, "page")), size = Math.max(1, number(q, "size"));
        return mine.subList(Math.min(mine.size(), (page - 1) * size), Math.min(mine.size(), page * size));
    }

    private Order enter(Map<String, List<String>> q) {
        Order order = null;
        for (Order each : orders) {
            if (each.status == 0 && (each.id.equals(get(q, "enterNo"))
                    || order == null && each.parkingId.equals(get(q, "parkingId")) && each.carNo.equals(get(q, "carNo")))) {
                order = each;
            }
        }
        if (order == null) {
            throw new Refusal(404, "没有待入场的订单");
        }
        order.status = 3;
        order.payStatus = 1;
        order.payedAmount = order.payAmount;
        order.payAmount = 0;
        order.enterTime = now();
        order.extId = get(q, "ticketNo").isEmpty() ? "T" + order.id : get(q, "ticketNo");
        return order;
    }

    private String stopCar(Map<String, List<String>> q) {
        Order order = null;
        for (Order each : orders) {
            if (each.status == 3 && each.parkingId.equals(get(q, "parkingId")) && each.carNo.equals(get(q, "carNo"))
                    && (order == null || get(q, "exitNo").equals(each.id) || get(q, "exitNo").equals(each.extId))) {
                order = each;
            }
        }
        if (order == null) {
            throw new Refusal(404, "没有停车中的订单");
        }
        order.payedAmount += owed(order);
        order.payAmount = 0;
        order.status = 4;
        order.exitTime = now();
        order.updateUser = get(q, "referer");
        space(order).status = 0;
        return "ok";
    }

    private Map<String, String> wxpay(Order order) {
        Map<String, String> pay = new LinkedHashMap<>();
        pay.put("appid", "YOUR_WECHAT_APP_ID");
        pay.put("noncestr", Long.toHexString(random.nextLong()));
        pay.put("package", "Sign=WXPay");
        pay.put("partnerid", "1900000109");
        pay.put("prepayid", "wx" + order.id + "_" + now() + "_" + money(order.payAmount));
        pay.put("timestamp", String.valueOf(now() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : pay.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((text + "key=parkservice").getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02X", b));
            }
            pay.put("sign", sign.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return pay;
    }

    /** The lot's fee rule: X for the first hour (begun), Y for each hour begun after it. */
    static double fee(String feeText, long minutes) {
        Matcher m = FEE.matcher(feeText);
        if (!m.find()) {
            throw new Refusal(500, "收费规则不对：" + feeText);
        }
        long laterHours = minutes <= 60 ? 0 : (minutes - 60 + 59) / 60;
        return Double.parseDouble(m.group(1)) + laterHours * Double.parseDouble(m.group(2));
    }

    private double owed(Order order) {
        Lot lot = lot(order.parkingId);
        return Math.max(0, fee(lot.feeText, (now() - order.enterTime) / 60000) - order.payedAmount);
    }

    private static String money(double amount) {
        return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private Member member(String id) {
        for (Member member : data.members) {
            if (member.id.equals(id)) {
                return member;
            }
        }
        throw new Refusal(404, "没有这个会员");
    }

    private Member memberByTel(String tel) {
        for (Member member : data.members) {
            if (member.tel.equals(tel)) {
                return member;
            }
        }
        return null;
    }

    private Lot lot(String id) {
        for (Lot lot : data.lots) {
            if (lot.id.equals(id)) {
                return lot;
            }
        }
        throw new Refusal(404, "没有这个停车场");
    }

    private Space space(Order order) {
        for (Space space : lot(order.parkingId).spaces) {
            if (space.code.equals(order.parkingPlaceCode)) {
                return space;
            }
        }
        throw new Refusal(404, "没有这个车位");
    }

    private Order order(String id) {
        for (Order order : orders) {
            if (order.id.equals(id)) {
                return order;
            }
        }
        throw new Refusal(404, "没有这个订单");
    }

    private static String phone(Map<String, List<String>> q) {
        if (!get(q, "tel").matches("1\\d{10}")) {
            throw new Refusal(400, "手机号不对");
        }
        return get(q, "tel");
    }

    private static String get(Map<String, List<String>> q, String name) {
        List<String> values = q.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static int number(Map<String, List<String>> q, String name) {
        try {
            return Integer.parseInt(get(q, name));
        } catch (NumberFormatException e) {
            throw new Refusal(400, name + " 应为整数");
        }
    }

    private static Map<String, List<String>> params(String rawQuery) throws IOException {
        Map<String, List<String>> q = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
        return q;
    }

    /** "lng,lat" as {lng, lat}. */
    private static double[] point(String lngLat) {
        String[] p = lngLat.split(",");
        return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
    }

    private static String corner(double lng, double lat) {
        return String.format("%.7f,%.7f", lng, lat);
    }

    private static double metres(double[] a, double[] b) {
        double x = Math.toRadians(b[0] - a[0]) * Math.cos(Math.toRadians((a[1] + b[1]) / 2));
        double y = Math.toRadians(b[1] - a[1]);
        return Math.sqrt(x * x + y * y) * 6371000;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int next = text.indexOf("\r\n" + delimiter, at + delimiter.length());
            int headEnd = text.indexOf("\r\n\r\n", at);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(at, headEnd));
            if (name.find()) {
                parts.put(name.group(1), text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next + 2;
        }
        return parts;
    }

    /** A 64 x 40 PNG of one colour (0xRRGGBB). */
    private static byte[] png(int rgb) throws IOException {
        int width = 64, height = 40;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) width, 0, 0, 0, (byte) height, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] head = {(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length};
        out.write(head);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
