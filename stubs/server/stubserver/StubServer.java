// Part of the stand-in for the app's backend: the HTTP server, its route table and the handlers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's POST paths on 127.0.0.1 from an in-memory {@link State}. Each path is one
 * handler method, registered in {@link #registerRoutes()}; every handler runs synchronized on the state.
 */
public class StubServer {

    /** One path's handler: request fields in, reply out. */
    public interface Handler {
        Reply handle(Map<String, String> fields) throws Exception;
    }

    /** An HTTP reply: status, content type, body text (UTF-8). */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final String body;
        public Reply(int status, String contentType, String body) {
            this.status = status; this.contentType = contentType; this.body = body;
        }
    }

    static final String JSON_TYPE = "application/json; charset=utf-8";
    static final String TEXT_TYPE = "text/plain; charset=utf-8";
    static final String SESSION_EXPIRED = "登录过期，请重新登录";

    public volatile State state;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer(State state) {
        this.state = state;
        registerRoutes();
    }

    // ---- route table: one line per path (paths without the leading slash) ----

    private void registerRoutes() {
        routes.put("app/api/v1/login", this::login);
        routes.put("app/api/v1/appquery", this::appQuery);
        routes.put("app/getStorePhone", this::storePhones);
        routes.put("app/api/v1/searchOrder", this::searchOrder);
        routes.put("app/api/v1/updateOrder", this::updateOrder);
        routes.put("app/ajax/reSendSms", this::reSendSms);
        routes.put("app/api/v1/querySmsSend", this::querySmsSend);
        routes.put("app/api/v1/expressCompanies", this::expressCompanies);
        routes.put("app/api/v1/userInfo", this::userInfo);
        routes.put("app/api/v1/versionDetail", this::versionDetail);
        routes.put("app/api/v1/queryUserInfo", this::userInfo);
        routes.put("app/api/v1/updateEmail", this::updateEmail);
        routes.put("app/api/v1/updateUserInfo", this::updateUserInfo);
        routes.put("app/api/v1/queryRecords", this::openingHours);
        routes.put("app/api/v1/changePassword", this::changePassword);
        routes.put("app/api/v1/requestCode", this::codeType);
        routes.put("app/api/v1/listExpressCompanies", this::allExpressCompanies);
        routes.put("app/api/v1/listUserExpressCompanies", this::expressCompanies);
        routes.put("app/api/v1/saveUserExpressCompanies", this::saveExpressCompanies);
        Mine m = new Mine(this); // shelves, SMS templates, white list, top-up and records (Mine.java)
        routes.put("app/api/v1/getShelfList", m::shelfList);
        routes.put("app/api/v1/saveShelf", m::saveShelf);
        routes.put("app/api/v1/deleteShelf", m::deleteShelf);
        routes.put("app/api/v1/getStoreSmsTemplate", m::smsTemplates);
        routes.put("app/api/v1/setStoreSmsTemplate", m::setSmsTemplate);
        routes.put("app/api/v1/getInfo", m::whiteList);
        routes.put("app/api/v1/saveWhiteInfo", m::saveWhite);
        routes.put("app/api/v1/deleteWhiteInfo", m::deleteWhite);
        routes.put("app/api/v1/alipayOrder", m::alipayOrder);
        routes.put("app/api/v1/alipayOrderDebug", m::alipayOrder);
        routes.put("app/api/v1/wxpayOrder", m::wxpayOrder);
        routes.put("pay/notify", m::payNotify); // the payment service's notice, not a path of the app
        routes.put("app/api/v1/consumeRecords", m::consumeRecords);
        routes.put("app/api/v1/chargeRecords", m::chargeRecords);
        routes.put("app/api/v1/exportConsumeRecords", m::exportConsumeRecords);
        routes.put("app/api/v1/exportChargeRecords", m::exportChargeRecords);
        Warehousing w = new Warehousing(this); // scanning and warehousing paths (Warehousing.java)
        routes.put("app/device/onShelfScanf", w::store);
        routes.put("app/device/onShelfScan", w::store);
        routes.put("app/device/submitWarehousing", w::store);
        routes.put("device/getShelflist", w::shelfList);
        routes.put("app/api/v2/getPhoneFromExp", w::phoneFromWaybill);
        routes.put("app/device/signflagfz", w::signScan);
        routes.put("app/device/signflagfzrepeat", w::signSelected);
        routes.put("app/device/leave", w::sendBack);
        routes.put("app/retention", w::hold);
        routes.put("app/device/dispatch", w::dispatch);
        routes.put("device/storeStaff", w::couriers);
        routes.put("app/store/saveStaffs", w::addCourier);
        routes.put("app/api/v2/getSendBackReason", w::backReasons);
        routes.put("app/search", w::unsignedList);
        routes.put("app/api/v1/query", w::orderSearch);
        routes.put("app/apk8/complete", w::editOrder);
        Statistics s = new Statistics(this); // loose orders and the daily statistics (Statistics.java)
        routes.put("device/shelflist", s::looseShelves);
        routes.put("app/api/v1/complete", s::looseOrders);
        routes.put("app/v1/day_statistics", s::dayStatistics);
        routes.put("app/getAttachmentMange", s::exportStatistics);
    }

    // ---- handlers ----

    /** Login: username + password against the seeded account. */
    Reply login(Map<String, String> f) {
        State.Account a = state.account;
        if (!a.userName.equals(f.get("username")) || !a.password.equals(f.get("password"))) {
            return fail(1, "账号或密码错误");
        }
        return ok("登录成功", Json.map(
                "_sydano_userId_", a.userId,
                "_sydano_web_", a.web,
                "userName", a.userName,
                "shopName", a.shopName,
                "storeId", a.storeId,
                "codeType", a.codeType,
                "smsPrice", a.smsPrice,
                "email", a.email));
    }

    /** Home page figures, counted from the parcel list. */
    Reply appQuery(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        return ok("ok", Json.map(
                "today_instore", String.valueOf(state.countStoredToday()),
                "all_instore", String.valueOf(state.countInStore()),
                "smsBalance", state.smsBalance.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "notice", String.valueOf(state.countNotNotified())));
    }

    /**
     * The store's phone list. Its only caller (PhoneDbUtils.syncPhoneNumbers) reads the raw text:
     * from just after the first {@code <phone>"} up to the last {@code "}, split on ",". No JSON text
     * can hold {@code <phone>"} directly followed by digits, so this reply is the plain text
     * {@code <phone>"139...,139..."</phone>}. An expired session answers HTTP 401, so the app's
     * onError runs and its phone table is left as it was (a 200 JSON error would be parsed as phones).
     */
    Reply storePhones(Map<String, String> f) {
        if (!sessionOk(f)) return new Reply(401, JSON_TYPE, Json.write(Json.map("code", 1, "msg", SESSION_EXPIRED)));
        return new Reply(200, TEXT_TYPE, "<phone>\"" + String.join(",", state.storePhones) + "\"</phone>");
    }

    /** The shop's express companies, listed under "expInfo" at the top of the reply. */
    Reply expressCompanies(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        return companyList(true);
    }

    /** Every express company, the shop's or not, in the same form. */
    Reply allExpressCompanies(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        return companyList(false);
    }

    /** Makes exactly the companies in dispathchIds (comma separated ids) the shop's own. */
    Reply saveExpressCompanies(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<String> ids = new ArrayList<>();
        for (String id : f.getOrDefault("dispathchIds", "").split(",")) {
            if (id.trim().isEmpty()) continue;
            if (state.findCompany(id.trim()) == null) return fail(1, "快递公司不存在");
            ids.add(id.trim());
        }
        for (State.ExpressCompany c : state.expressCompanies) c.partner = ids.contains(c.id);
        return ok("保存成功", null);
    }

    /**
     * Companies under "expInfo". expImage is the logo's path under the backend's base URL; the
     * stand-in serves no pictures, so the app shows its default logo.
     */
    Reply companyList(boolean partnersOnly) {
        List<Object> companies = new ArrayList<>();
        for (State.ExpressCompany c : state.expressCompanies) {
            if (partnersOnly && !c.partner) continue;
            companies.add(Json.map("expId", Integer.parseInt(c.id), "expName", c.name,
                    "expImage", "upload/express/" + c.id + ".png", "select", false));
        }
        return json(200, Json.map("code", 0, "msg", "ok", "expInfo", companies));
    }

    /** The shop's profile. */
    Reply userInfo(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Account a = state.account;
        return ok("ok", Json.map("userName", a.shopName, "phoneLogo", "", "email", a.email,
                "takeExpressPhone", a.servicePhone, "startTime", a.startTime, "endTime", a.endTime,
                "address", a.address, "shortAddress", a.shortAddress, "configId", a.storeId));
    }

    /** The shop's e-mail, sent as conment (type 2). */
    Reply updateEmail(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String email = f.getOrDefault("conment", "").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail(1, "邮箱格式不正确");
        state.account.email = email;
        return ok("修改成功", null);
    }

    /** The service phone (takeExpressPhone) or the pickup short address (shortAddress of configId). */
    Reply updateUserInfo(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Account a = state.account;
        String phone = f.getOrDefault("takeExpressPhone", "").trim();
        String shortAddress = f.getOrDefault("shortAddress", "").trim();
        if (phone.isEmpty() && shortAddress.isEmpty()) return fail(1, "没有要修改的内容");
        if (!shortAddress.isEmpty() && !a.storeId.equals(f.get("configId"))) return fail(1, "门店配置不存在");
        if (!phone.isEmpty()) a.servicePhone = phone;
        if (!shortAddress.isEmpty()) a.shortAddress = shortAddress;
        return ok("修改成功", null);
    }

    /** Opening hours: startTime and endTime as H:mm, the start not after the end. */
    Reply openingHours(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        LocalTime start, end;
        try {
            start = LocalTime.parse(f.getOrDefault("startTime", "").trim(), CLOCK);
            end = LocalTime.parse(f.getOrDefault("endTime", "").trim(), CLOCK);
        } catch (DateTimeParseException e) {
            return fail(1, "营业时间格式不正确");
        }
        if (start.isAfter(end)) return fail(1, "开始时间不能晚于结束时间");
        state.account.startTime = start.format(CLOCK_OUT);
        state.account.endTime = end.format(CLOCK_OUT);
        return ok("修改成功", null);
    }

    /** New password for the account, given the old one. */
    Reply changePassword(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String newPassword = f.getOrDefault("newPassword", "");
        if (!state.account.password.equals(f.get("oldPassword"))) return fail(1, "原密码错误");
        if (newPassword.length() < 6 || newPassword.length() > 20) return fail(1, "新密码为6到20位");
        state.account.password = newPassword;
        return ok("修改成功", null);
    }

    /** How pickup codes are made: codeType "0" numbered, "1" the waybill's last four characters. */
    Reply codeType(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String codeType = f.getOrDefault("codeType", "");
        if (!codeType.equals("0") && !codeType.equals("1")) return fail(1, "取件码方式不正确");
        state.account.codeType = codeType;
        return ok("设置成功", null);
    }

    /** The newest version of the app, as seeded. */
    Reply versionDetail(Map<String, String> f) {
        return ok("ok", Json.map("versionName", state.versionName, "versionCode", state.versionCode, "apkUrl", "", "updateLog", ""));
    }

    /** Notice list: parcels stored in the date range matching the keyword, one page, with the counts per SMS state. */
    Reply searchOrder(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<State.Parcel> matching = matching(f), rows = new ArrayList<>();
        int noTice = 0, sendTice = 0, success = 0, failed = 0;
        for (State.Parcel p : matching) {
            if (p.smsStatus == -1) noTice++;
            if (p.smsStatus >= 0 && p.smsStatus <= 3) sendTice++;
            if (p.smsStatus == 1) success++;
            if (p.smsStatus == 2) failed++;
            if (smsStateIs(p, f.get("smsStatus"))) rows.add(p);
        }
        int size = Math.max(1, intOr(f.get("pageSize"), 20)), page = Math.max(1, intOr(f.get("p"), 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(orderRow(rows.get(i)));
        return ok("ok", Json.map("list", list, "totalPages", (rows.size() + size - 1) / size, "curPage", page,
                "noTice", noTice, "sendTice", sendTice, "scuessTice", success, "fileTice", failed));
    }

    /** Edits an order: phone, waybill, pickup code and company; expId is the order's id. */
    Reply updateOrder(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Parcel p = state.findParcel(intOr(f.get("expId"), -1));
        if (p == null) return fail(1, "订单不存在");
        State.ExpressCompany c = state.findCompany(String.valueOf(f.get("expTypeId")).trim());
        if (c == null) return fail(1, "快递公司不存在");
        p.phone = f.getOrDefault("telPhone", p.phone).trim();
        p.waybill = f.getOrDefault("expCode", p.waybill).trim();
        p.pickupCode = f.getOrDefault("shelfCode", p.pickupCode).trim();
        for (State.Shelf s : state.shelves) if (p.pickupCode.startsWith(s.name + "-")) p.shelf = s.name;
        p.expressId = c.id;
        p.updated = true;
        return ok("修改成功", null);
    }

    /** Sends the pickup SMS again to the parcels whose ids are given (comma separated). */
    Reply reSendSms(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<State.Parcel> ps = new ArrayList<>();
        for (String id : String.valueOf(f.get("deliveryIds")).split(",")) {
            if (id.trim().isEmpty()) continue;
            State.Parcel p = state.findParcel(intOr(id, -1));
            if (p == null) return fail(1, "订单不存在");
            ps.add(p);
        }
        return sendSms(ps);
    }

    /** Sends the pickup SMS to every parcel in store that the list's filter matches. */
    Reply querySmsSend(Map<String, String> f) {
        if (!sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<State.Parcel> ps = new ArrayList<>();
        for (State.Parcel p : matching(f)) {
            if (State.Parcel.IN_STORE.equals(p.status) && smsStateIs(p, f.get("smsStatus"))) ps.add(p);
        }
        return sendSms(ps);
    }

    // ---- helpers for handlers ----

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("H:mm");
    static final DateTimeFormatter CLOCK_OUT = DateTimeFormatter.ofPattern("HH:mm");

    /** Parcels stored between beginTime and endTime (inclusive days; blank = open) whose phone, waybill or pickup code contains expcode; newest first. */
    List<State.Parcel> matching(Map<String, String> f) {
        LocalDate from = day(f.get("beginTime")), to = day(f.get("endTime"));
        String key = f.getOrDefault("expcode", "").trim();
        List<State.Parcel> out = new ArrayList<>();
        for (State.Parcel p : state.parcels) {
            LocalDate d = p.storedAt.toLocalDate();
            if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            if (!key.isEmpty() && !p.phone.contains(key) && !p.waybill.contains(key) && !p.pickupCode.contains(key)) continue;
            out.add(p);
        }
        out.sort((a, b) -> a.storedAt.equals(b.storedAt) ? Long.compare(b.id, a.id) : b.storedAt.compareTo(a.storedAt));
        return out;
    }

    /** The list's SMS filter: "-1" not notified, "0" notified (0..3), "1" success, "2" failed, blank none. */
    static boolean smsStateIs(State.Parcel p, String want) {
        if (want == null || want.trim().isEmpty()) return true;
        if ("0".equals(want.trim())) return p.smsStatus >= 0 && p.smsStatus <= 3;
        return String.valueOf(p.smsStatus).equals(want.trim());
    }

    /** One row of the notice list (the app's OrderList). */
    Map<String, Object> orderRow(State.Parcel p) {
        State.ExpressCompany c = state.findCompany(p.expressId);
        return Json.map("id", p.id, "expName", c == null ? "" : c.name, "expId", intOr(p.expressId, 0),
                "shelfCode", p.pickupCode, "shelfName", p.shelf, "userPhone", p.phone, "expcode", p.waybill,
                "returnSignStatus", "246".equals(p.status) ? "已退件" : "",
                "sendSuccessType", p.sendSuccessType, "updatePhone", p.updated, "status", p.status,
                "createTime", p.storedAt.format(TIME),
                "signDtm", "126".equals(p.status) && p.statusAt != null ? p.statusAt.format(TIME) : "",
                "smsStatus", p.smsStatus, "resultInfo", p.smsStatus == 2 ? p.resultInfo : "");
    }

    /**
     * Sends the pickup SMS to each parcel: a valid phone (11 digits from 1) succeeds and is charged the
     * account's smsPrice, an invalid one fails for free. Nothing is sent when the balance cannot pay for all.
     */
    Reply sendSms(List<State.Parcel> ps) {
        if (ps.isEmpty()) return fail(1, "没有需要通知的包裹");
        BigDecimal price = new BigDecimal(state.account.smsPrice.trim());
        int valid = 0;
        for (State.Parcel p : ps) if (p.phone.matches("1\\d{10}")) valid++;
        if (state.smsBalance.compareTo(price.multiply(BigDecimal.valueOf(valid))) < 0) return fail(2, "短信余额不足，请充值");
        for (State.Parcel p : ps) {
            if (p.phone.matches("1\\d{10}")) {
                p.smsStatus = 1; p.sendSuccessType = 1; p.resultInfo = "";
                state.smsBalance = state.smsBalance.subtract(price);
                state.smsRecords.add(new State.SmsRecord(state.now(), p.id, p.phone, p.waybill, price));
            } else {
                p.smsStatus = 2; p.resultInfo = "号码无效";
            }
        }
        int failed = ps.size() - valid;
        return ok("发送成功" + valid + "条" + (failed > 0 ? "，失败" + failed + "条" : ""), null);
    }

    static LocalDate day(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : LocalDate.parse(s.trim(), DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static int intOr(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    /** True when _sydano_userId_ and _sydano_web_ are those of the account. */
    boolean sessionOk(Map<String, String> f) {
        return state.account.userId.equals(f.get("_sydano_userId_")) && state.account.web.equals(f.get("_sydano_web_"));
    }

    static Reply ok(String msg, Object data) {
        return json(200, Json.map("code", 0, "msg", msg, "data", data));
    }

    static Reply fail(int code, String msg) {
        return json(200, Json.map("code", code, "msg", msg));
    }

    static Reply json(int status, Object body) {
        return new Reply(status, JSON_TYPE, Json.write(body));
    }

    // ---- server plumbing ----

    /** Starts a server on 127.0.0.1:port (0 = a free port) with state from the seed file. */
    public static StubServer start(int port) {
        StubServer s = new StubServer(State.fromSeed());
        s.listen(port);
        return s;
    }

    private void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Back to the seeded state (tests begin from it). */
    public void reset() {
        state = State.fromSeed();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            byte[] body = readAll(ex.getRequestBody());
            Handler h = routes.get(path);
            if (h == null) {
                System.err.println("stubserver: no such path: " + ex.getRequestMethod() + " /" + path);
                reply = json(404, Json.map("code", 404, "msg", "no such path: " + path));
            } else if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                reply = json(405, Json.map("code", 405, "msg", "use POST for " + path));
            } else {
                Map<String, String> fields = Forms.parse(ex.getRequestHeaders().get("Content-Type"),
                        ex.getRequestURI().getRawQuery(), body);
                synchronized (state) {
                    reply = h.handle(fields);
                }
            }
        } catch (Exception e) {
            System.err.println("stubserver: error on /" + path);
            e.printStackTrace();
            reply = json(500, Json.map("code", 500, "msg", "stand-in error: " + e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** Starts on port 8866 (or args[0]) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8866;
        StubServer s = start(port);
        System.out.println("stubserver listening on " + s.baseUrl());
        Thread.currentThread().join();
    }
}
