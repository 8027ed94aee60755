// Part of the stand-in for the app's backend: the Mine tab's paths (shelves, SMS templates, white list,
// SMS top-up orders and the payment service's notice, consumption and top-up records and their export).
package stubserver;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

import static stubserver.StubServer.SESSION_EXPIRED;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;
import static stubserver.StubServer.ok;

/** Handlers registered in {@link StubServer#registerRoutes()}; they run synchronized on the state. */
final class Mine {
    static final String MOBILE = "1\\d{10}";
    static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-M");

    private final StubServer server;

    Mine(StubServer server) { this.server = server; }

    private State st() { return server.state; } // reset() replaces the state, so never keep it

    // ---- shelves ----

    /** The shelves under data.list as {id, shelfName, shelfCount (parcels in store on it), shelfTelephone, shelfAddress, barCode "HJ"+name}. */
    Reply shelfList(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object> list = new ArrayList<>();
        for (State.Shelf s : st().shelves) {
            list.add(Json.map("id", s.id, "shelfName", s.name, "shelfCount", inStore(s), "shelfTelephone", s.telephone,
                    "shelfAddress", s.address, "barCode", "HJ" + s.name));
        }
        return ok("ok", Json.map("list", list));
    }

    /** Adds (shelfId "0") or edits a shelf: shelfName (not blank, not another shelf's), shelfTelephone, shelfAddress. */
    Reply saveShelf(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String id = str(f, "shelfId"), name = str(f, "shelfName");
        if (name.isEmpty()) return fail(1, "货架编号不能为空");
        State.Shelf shelf = null;
        if (!"0".equals(id)) {
            shelf = shelf(id);
            if (shelf == null) return fail(1, "货架不存在");
        }
        int maxId = 0;
        for (State.Shelf s : st().shelves) {
            if (s != shelf && s.name.equals(name)) return fail(1, "货架编号已存在");
            maxId = Math.max(maxId, s.id);
        }
        if (shelf == null) {
            shelf = new State.Shelf(name);
            shelf.id = maxId + 1;
            st().shelves.add(shelf);
        } else if (!shelf.name.equals(name)) {
            for (State.Parcel p : st().parcels) if (shelf.name.equals(p.shelf)) p.shelf = name;
            shelf.name = name;
        }
        shelf.telephone = str(f, "shelfTelephone");
        shelf.address = str(f, "shelfAddress");
        return ok("0".equals(id) ? "添加成功" : "修改成功", null);
    }

    /** Deletes the shelf shelfId, unless parcels in store are on it. */
    Reply deleteShelf(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Shelf shelf = shelf(str(f, "shelfId"));
        if (shelf == null) return fail(1, "货架不存在");
        if (inStore(shelf) > 0) return fail(1, "不能删除有包裹的货架");
        st().shelves.remove(shelf);
        return ok("删除成功", null);
    }

    // ---- SMS templates (JSON bodies) ----

    /** The shop's templates as data [{templateId, templateName, content, isUsed 1 for the default}]; storeId must be the shop's. */
    Reply smsTemplates(Map<String, String> f) {
        if (!st().account.storeId.equals(str(f, "storeId"))) return fail(1, "门店不存在");
        List<Object> list = new ArrayList<>();
        for (State.SmsTemplate t : st().smsTemplates) {
            list.add(Json.map("templateId", t.id, "templateName", t.name, "content", t.content, "isUsed", t.isDefault ? 1 : 0));
        }
        return ok("ok", list);
    }

    /** Makes templateId the shop's default template. */
    Reply setSmsTemplate(Map<String, String> f) {
        if (!st().account.storeId.equals(str(f, "storeId"))) return fail(1, "门店不存在");
        State.SmsTemplate chosen = null;
        for (State.SmsTemplate t : st().smsTemplates) if (t.id.equals(str(f, "templateId"))) chosen = t;
        if (chosen == null) return fail(1, "模板不存在");
        for (State.SmsTemplate t : st().smsTemplates) t.isDefault = t == chosen;
        return ok("设置成功", null);
    }

    // ---- white list ----

    /** The white list at the top of the reply: whiteList [{id, storeid, address, username, usermobile, remark}]. */
    Reply whiteList(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object> list = new ArrayList<>();
        for (State.WhiteEntry w : st().whiteList) {
            list.add(Json.map("id", w.id, "storeid", StubServer.intOr(st().account.storeId, 0), "address", w.address,
                    "username", w.name, "usermobile", w.mobile, "remark", w.remark));
        }
        return json(200, Json.map("code", 0, "msg", "ok", "whiteList", list));
    }

    /** Adds (type "save") or edits (id) an entry: wusermobile (a valid mobile, not another entry's), wusername, address, remark. */
    Reply saveWhite(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String mobile = str(f, "wusermobile");
        if (!mobile.matches(MOBILE)) return fail(1, "联系电话不正确！");
        boolean adding = "save".equals(str(f, "type"));
        State.WhiteEntry entry = null;
        if (!adding) {
            for (State.WhiteEntry w : st().whiteList) if (String.valueOf(w.id).equals(str(f, "id"))) entry = w;
            if (entry == null) return fail(1, "白名单不存在");
        }
        long maxId = 0;
        for (State.WhiteEntry w : st().whiteList) {
            if (w != entry && w.mobile.equals(mobile)) return fail(1, "该号码已在白名单中");
            maxId = Math.max(maxId, w.id);
        }
        if (adding) {
            entry = new State.WhiteEntry();
            entry.id = maxId + 1;
            st().whiteList.add(entry);
        }
        entry.mobile = mobile;
        entry.name = str(f, "wusername");
        entry.address = str(f, "address");
        entry.remark = str(f, "remark");
        return ok(adding ? "添加成功" : "修改成功", null);
    }

    /** Deletes the entry id whose mobile is phone. */
    Reply deleteWhite(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        for (State.WhiteEntry w : st().whiteList) {
            if (String.valueOf(w.id).equals(str(f, "id")) && w.mobile.equals(str(f, "phone"))) {
                st().whiteList.remove(w);
                return ok("删除成功", null);
            }
        }
        return fail(1, "白名单不存在");
    }

    // ---- SMS top-up ----

    /** An unpaid Alipay order for amount (whole yuan): data is the order string, outTradeNo its number. */
    Reply alipayOrder(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.TopUp t = order(f, "1");
        if (t == null) return fail(1, "充值金额不正确");
        // The order string carries only out_trade_no, total_amount and subject. The Alipay app SDK
        // expects a signed string that also has app_id, method, charset, timestamp and version.
        String orderString = "out_trade_no=" + t.orderNo + "&total_amount=" + t.amount + ".00&subject=短信充值";
        return json(200, Json.map("code", 0, "msg", "下单成功", "data", orderString, "outTradeNo", t.orderNo));
    }

    /** An unpaid WeChat order for amount: newSign at the top, data {sign, timestamp, partnerid, nonceStr, prepay_id}. */
    Reply wxpayOrder(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.TopUp t = order(f, "2");
        if (t == null) return fail(1, "充值金额不正确");
        String timestamp = String.valueOf(t.createdAt.atZone(st().clock.getZone()).toEpochSecond());
        String sign = Integer.toHexString((t.orderNo + timestamp).hashCode()); // the stand-in signs nothing
        // WeChat Pay's app request also needs appid and package "Sign=WXPay", which this data
        // leaves out. partnerid is a fixed text here, where WeChat expects the merchant number.
        return json(200, Json.map("code", 0, "msg", "下单成功", "newSign", sign, "data", Json.map("sign", sign,
                "timestamp", timestamp, "partnerid", "stand-in", "nonceStr", t.orderNo, "prepay_id", "wx" + t.orderNo)));
    }

    /**
     * The payment service's notice that order out_trade_no is paid (not a path of the app: Alipay and WeChat
     * call it, here a test does): the order's amount goes onto the SMS balance, once.
     */
    Reply payNotify(Map<String, String> f) {
        // Only out_trade_no is read. The sign and trade_status that Alipay sends with a notice are
        // not checked, so any notice for a known order marks it paid, even if it reports a failed
        // trade.
        State.TopUp order = null;
        for (State.TopUp t : st().topUps) if (t.orderNo.equals(str(f, "out_trade_no"))) order = t;
        if (order == null) return fail(1, "订单不存在");
        if (!order.paid) {
            order.paid = true;
            order.paidAt = st().now();
            st().smsBalance = st().smsBalance.add(BigDecimal.valueOf(order.amount));
        }
        return ok("success", null);
    }

    /** A new unpaid order for the whole-yuan amount (1 to 100000), or null. */
    private State.TopUp order(Map<String, String> f, String channel) {
        int amount = str(f, "amount").matches("\\d{1,6}") ? Integer.parseInt(str(f, "amount")) : 0;
        if (amount < 1 || amount > 100000) return null;
        State.TopUp t = new State.TopUp();
        t.createdAt = st().now();
        t.orderNo = t.createdAt.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", st().topUps.size() + 1);
        t.channel = channel;
        t.amount = amount;
        st().topUps.add(t);
        return t;
    }

    // ---- records ----

    /**
     * The SMS paid from the balance in month mouth, one row a day (newest first), a page of pageSize (10) rows:
     * data {consumeList [{consumeFlag "1", consumeCount, consumeAmount, createTime ms}], totalConsumeCount, totalConsumeAmount}.
     */
    Reply consumeRecords(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        YearMonth month = month(f);
        if (month == null) return fail(1, "月份格式不正确");
        Map<LocalDate, Object[]> days = consumptionByDay(month);
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<LocalDate, Object[]> d : days.entrySet()) {
            count += (Integer) d.getValue()[0];
            amount = amount.add((BigDecimal) d.getValue()[1]);
            rows.add(Json.map("consumeFlag", "1", "consumeCount", d.getValue()[0], "consumeAmount", d.getValue()[1],
                    "createTime", millis(d.getKey().atStartOfDay())));
        }
        return ok("ok", Json.map("consumeList", page(rows, f), "totalConsumeCount", count, "totalConsumeAmount", amount));
    }

    /**
     * The top-ups of month mouth (payStatus "1" paid, "0" unpaid, blank all), newest first, a page of pageSize (10):
     * data {pageList [{payWay 1 Alipay / 2 WeChat, amount, optTime ms}], totalCount, totalAmount}.
     */
    Reply chargeRecords(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        YearMonth month = month(f);
        if (month == null) return fail(1, "月份格式不正确");
        List<State.TopUp> topUps = topUps(month, str(f, "payStatus"));
        BigDecimal amount = BigDecimal.ZERO;
        List<Object> rows = new ArrayList<>();
        for (State.TopUp t : topUps) {
            amount = amount.add(BigDecimal.valueOf(t.amount));
            rows.add(Json.map("payWay", Integer.parseInt(t.channel), "amount", t.amount, "optTime", millis(time(t))));
        }
        return ok("ok", Json.map("pageList", page(rows, f), "totalCount", topUps.size(), "totalAmount", amount));
    }

    /** Sends the month's consumption records to the shop's e-mail; refused when the profile has none. */
    Reply exportConsumeRecords(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        YearMonth month = month(f);
        if (month == null) return fail(1, "月份格式不正确");
        return mail(month + "消费记录", consumptionByDay(month).size());
    }

    /** Sends the month's top-up records (payStatus as in chargeRecords) to the shop's e-mail; refused when the profile has none. */
    Reply exportChargeRecords(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        YearMonth month = month(f);
        if (month == null) return fail(1, "月份格式不正确");
        return mail(month + "充值记录", topUps(month, str(f, "payStatus")).size());
    }

    private Reply mail(String subject, int rows) {
        String to = st().account.email == null ? "" : st().account.email.trim();
        if (to.isEmpty()) return fail(1, "您还没有设置邮箱地址");
        State.Mail m = new State.Mail();
        m.to = to;
        m.subject = subject;
        m.rows = rows;
        st().mails.add(m);
        return ok("已发送至" + to, null);
    }

    /** Day (newest first) to {SMS count, amount} of the month's SMS records. */
    private Map<LocalDate, Object[]> consumptionByDay(YearMonth month) {
        Map<LocalDate, Object[]> days = new LinkedHashMap<>();
        List<State.SmsRecord> records = new ArrayList<>(st().smsRecords);
        records.sort(Comparator.comparing((State.SmsRecord r) -> r.time).reversed());
        for (State.SmsRecord r : records) {
            if (!YearMonth.from(r.time).equals(month)) continue;
            Object[] day = days.computeIfAbsent(r.time.toLocalDate(), d -> new Object[]{0, BigDecimal.ZERO});
            day[0] = (Integer) day[0] + 1;
            day[1] = ((BigDecimal) day[1]).add(r.price);
        }
        return days;
    }

    private List<State.TopUp> topUps(YearMonth month, String payStatus) {
        List<State.TopUp> out = new ArrayList<>();
        for (State.TopUp t : st().topUps) {
            if (("1".equals(payStatus) && !t.paid) || ("0".equals(payStatus) && t.paid)) continue;
            if (YearMonth.from(time(t)).equals(month)) out.add(t);
        }
        out.sort(Comparator.comparing(Mine::time).reversed());
        return out;
    }

    // ---- helpers ----

    /** When a top-up happened: paid, or ordered. */
    private static LocalDateTime time(State.TopUp t) { return t.paid ? t.paidAt : t.createdAt; }

    private long millis(LocalDateTime time) { return time.atZone(st().clock.getZone()).toInstant().toEpochMilli(); }

    /** The rows of page currentPage (from 1) of pageSize (10). */
    private static List<Object> page(List<Object> rows, Map<String, String> f) {
        int size = Math.max(1, StubServer.intOr(f.get("pageSize"), 10)), page = Math.max(1, StubServer.intOr(f.get("currentPage"), 1));
        return new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
    }

    /** The month sent as mouth ("yyyy-MM"), or null. */
    private static YearMonth month(Map<String, String> f) {
        try {
            return YearMonth.parse(str(f, "mouth"), MONTH);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** Parcels in store (122) on the shelf. */
    private int inStore(State.Shelf s) {
        int n = 0;
        for (State.Parcel p : st().parcels) if (State.Parcel.IN_STORE.equals(p.status) && s.name.equals(p.shelf)) n++;
        return n;
    }

    private State.Shelf shelf(String id) {
        for (State.Shelf s : st().shelves) if (String.valueOf(s.id).equals(id)) return s;
        return null;
    }

    /** A field trimmed, "" when absent or null. */
    private static String str(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v.trim();
    }
}
