// Part of the stand-in for the app's backend: the scanning and warehousing paths (store, sign, return,
// hold, dispatch, couriers, shelves, return reasons, the unsigned list and order search, order edits).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Reply;

import static stubserver.StubServer.SESSION_EXPIRED;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.json;

/** Handlers registered in {@link StubServer#registerRoutes()}; they run synchronized on the state. */
final class Warehousing {
    static final String SIGNED = "126", DISPATCHING = "124", RETURNED = "246", HELD = "225";

    private final StubServer server;

    Warehousing(StubServer server) { this.server = server; }

    private State st() { return server.state; } // reset() replaces the state, so never keep it

    // ---- storing ----

    /** Stores the parcel(s) in data=[{expId,telPhone,expCode,shelfId,shelfCode,whiteIsInbound}]; a white-listed phone without whiteIsInbound "yes" answers code 2. */
    Reply store(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Map<String, String>> items = objects(f.get("data"));
        if (items.isEmpty()) return fail(1, "没有入库信息");
        boolean askWhite = false;
        for (Map<String, String> d : items) {
            String refusal = storeRefusal(d);
            if (refusal != null) return fail(1, refusal);
            if (whiteListed(str(d, "telPhone")) && !"yes".equals(str(d, "whiteIsInbound"))) askWhite = true;
        }
        if (askWhite) return fail(2, "白名单包裹,是否继续入库？");
        List<Object> info = new ArrayList<>();
        for (Map<String, String> d : items) {
            State.Parcel p = new State.Parcel();
            p.id = st().nextParcelId++;
            p.waybill = str(d, "expCode");
            p.phone = str(d, "telPhone");
            p.pickupCode = str(d, "shelfCode");
            p.expressId = st().findCompany(str(d, "expId")).id;
            p.shelf = shelf(str(d, "shelfId")).name;
            p.status = State.Parcel.IN_STORE;
            p.smsStatus = whiteListed(p.phone) ? 3 : -1; // a confirmed white-listed parcel is not notified
            p.storedAt = p.statusAt = st().now();
            st().parcels.add(p);
            info.add(Json.map("reason", ""));
        }
        return json(200, Json.map("code", 0, "msg", "入库成功", "expInfo", info));
    }

    /** Why one record cannot be stored, or null. */
    private String storeRefusal(Map<String, String> d) {
        String waybill = str(d, "expCode"), code = str(d, "shelfCode");
        State.Shelf shelf = shelf(str(d, "shelfId"));
        if (st().findCompany(str(d, "expId")) == null) return "请选择快递公司";
        if (shelf == null) return "请选择货架号";
        if (waybill.isEmpty()) return "面单号不能为空";
        if (!str(d, "telPhone").matches("1\\d{10}")) return "手机号格式不正确";
        if (code.isEmpty()) return "取件码不能为空";
        for (State.Parcel p : st().parcels) {
            if (p.waybill.equals(waybill) && open(p)) return "该快件已入库";
            if (inShop(p) && shelf.name.equals(p.shelf) && p.pickupCode.equals(code)) return "取件码" + code + "已被使用";
        }
        return null;
    }

    /** The shelves as {id, shelfCount (parcels in the shop on it), shelfName, barCode "HJ"+name} under data.list. */
    Reply shelfList(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object> list = new ArrayList<>();
        for (State.Shelf s : st().shelves) {
            int count = 0;
            for (State.Parcel p : st().parcels) if (inShop(p) && s.name.equals(p.shelf)) count++;
            list.add(Json.map("id", s.id, "shelfCount", count, "shelfName", s.name, "barCode", "HJ" + s.name));
        }
        return json(200, Json.map("code", 0, "msg", "ok", "data", Json.map("list", list)));
    }

    /** The phone of a known waybill (JSON {expCode, expId}), answered in msg; no session fields come with it. */
    Reply phoneFromWaybill(Map<String, String> f) {
        String waybill = str(f, "expCode");
        State.Parcel found = null;
        for (State.Parcel p : st().parcels) {
            if (!waybill.isEmpty() && p.waybill.equals(waybill) && (found == null || p.storedAt.isAfter(found.storedAt))) found = p;
        }
        return found == null ? fail(1, "未查询到手机号") : reply(0, found.phone);
    }

    // ---- sign, return, hold, dispatch ----

    /** Signs out (126) the open parcels whose waybills are in expCodes (comma separated). */
    Reply signScan(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object[]> results = new ArrayList<>();
        for (String code : codes(f.get("expCodes"))) results.add(sign(code));
        return batch(results, "出库成功");
    }

    /** Signs (126) the parcels in data=[{expCode, expId}]. */
    Reply signSelected(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object[]> results = new ArrayList<>();
        for (Map<String, String> d : objects(f.get("data"))) results.add(sign(str(d, "expCode")));
        return batch(results, "签收成功");
    }

    private Object[] sign(String waybill) {
        State.Parcel p = openParcel(waybill);
        if (p == null) return failed(waybill);
        setStatus(p, SIGNED);
        return done("出库成功");
    }

    /** Returns (246) the parcels in data=[{expCode, expId, staffId, reason, sendBackReasonId}], with the reason of that id (or the reason text). */
    Reply sendBack(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object[]> results = new ArrayList<>();
        for (Map<String, String> d : objects(f.get("data"))) {
            String reason = str(d, "reason");
            for (State.BackReason r : st().backReasons) if (String.valueOf(r.id).equals(str(d, "sendBackReasonId"))) reason = r.reason;
            State.Parcel p = openParcel(str(d, "expCode"));
            if (reason.isEmpty()) {
                results.add(new Object[]{false, "请选择退件原因"});
            } else if (p == null) {
                results.add(failed(str(d, "expCode")));
            } else {
                setStatus(p, RETURNED);
                p.backReason = reason;
                results.add(done("退件成功"));
            }
        }
        return batch(results, "退件成功");
    }

    /** Holds (225) the parcels in the shop whose waybills are in expCodes. */
    Reply hold(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object[]> results = new ArrayList<>();
        for (String code : codes(f.get("expCodes"))) {
            State.Parcel p = openParcel(code);
            if (p == null) results.add(failed(code));
            else if (HELD.equals(p.status)) results.add(new Object[]{false, "该快件已滞留"});
            else { setStatus(p, HELD); results.add(done("滞留成功")); }
        }
        return batch(results, "滞留成功");
    }

    /** Dispatches (124) the parcels in the shop whose waybills are in expCodes to the courier staffId. */
    Reply dispatch(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Courier courier = null;
        for (State.Courier c : st().couriers) if (String.valueOf(c.id).equals(str(f, "staffId"))) courier = c;
        if (courier == null) return fail(1, "请选择快递员");
        List<Object[]> results = new ArrayList<>();
        for (String code : codes(f.get("expCodes"))) {
            State.Parcel p = openParcel(code);
            if (p == null) results.add(failed(code));
            else if (DISPATCHING.equals(p.status)) results.add(new Object[]{false, "该快件已外派"});
            else { setStatus(p, DISPATCHING); p.courier = courier; results.add(done("外派成功")); }
        }
        return batch(results, "外派成功");
    }

    // ---- couriers and return reasons ----

    /** The couriers under deliveryStaff as {id, mobile, name}. */
    Reply couriers(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object> list = new ArrayList<>();
        for (State.Courier c : st().couriers) list.add(Json.map("id", c.id, "mobile", c.mobile, "name", c.name));
        return json(200, Json.map("code", 0, "msg", "ok", "deliveryStaff", list));
    }

    /** Adds a courier: username and usermobile, neither blank, the mobile not already a courier's. */
    Reply addCourier(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String name = str(f, "username"), mobile = str(f, "usermobile");
        if (name.isEmpty()) return fail(1, "姓名不能为空");
        if (!mobile.matches("1\\d{10}")) return fail(1, "手机号不合法");
        int id = 0;
        for (State.Courier c : st().couriers) {
            if (c.mobile.equals(mobile)) return fail(1, "该快递员已存在");
            id = Math.max(id, c.id);
        }
        State.Courier c = new State.Courier(name, mobile);
        c.id = id + 1;
        st().couriers.add(c);
        return reply(0, "新增成功");
    }

    /** The return reasons as data = [{id, reason}]; no session fields come with it. */
    Reply backReasons(Map<String, String> f) {
        List<Object> list = new ArrayList<>();
        for (State.BackReason r : st().backReasons) list.add(Json.map("id", r.id, "reason", r.reason));
        return json(200, Json.map("code", 0, "msg", "ok", "data", list));
    }

    // ---- lists and edits ----

    /** The unsigned list: signStatus 0 leaves out signed and returned parcels unless statusType asks; filters smsStatus, beginTime..endTime, queryType+exp_code, expId; pages currentPage. */
    Reply unsignedList(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        return page(f, str(f, "exp_code"), str(f, "currentPage"), "0".equals(str(f, "signStatus")));
    }

    /** Order search over every status: queryType+expcode, smsStatus, beginTime..endTime, expId (0 = all); pages p. */
    Reply orderSearch(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        return page(f, str(f, "expcode"), str(f, "p"), false);
    }

    /** Edits an order (expId = order id): telPhone, and when sent expCode, shelfCode, expTypeId. */
    Reply editOrder(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Parcel p = st().findParcel(StubServer.intOr(f.get("expId"), -1));
        if (p == null) return fail(1, "订单不存在");
        if (!open(p)) return fail(1, SIGNED.equals(p.status) ? "该快件已签收" : "该快件已退件");
        String phone = str(f, "telPhone"), waybill = str(f, "expCode"), code = str(f, "shelfCode"), company = str(f, "expTypeId");
        if (!phone.matches("1\\d{10}")) return fail(1, "手机号不合法");
        if (!company.isEmpty() && st().findCompany(company) == null) return fail(1, "快递公司不存在");
        if (!phone.equals(p.phone)) { p.phone = phone; p.updated = true; }
        if (!waybill.isEmpty()) p.waybill = waybill;
        if (!code.isEmpty()) p.pickupCode = code;
        if (!company.isEmpty()) p.expressId = company;
        return reply(0, "修改成功");
    }

    /** One page of orders as data {list, totalPages, curPage}, newest first. */
    private Reply page(Map<String, String> f, String key, String pageNo, boolean unsignedOnly) {
        LocalDate from = StubServer.day(f.get("beginTime")), to = StubServer.day(f.get("endTime"));
        String status = str(f, "statusType"), sms = str(f, "smsStatus"), company = str(f, "expId");
        String type = str(f, "queryType");
        List<State.Parcel> rows = new ArrayList<>();
        for (State.Parcel p : st().parcels) {
            LocalDate d = p.storedAt.toLocalDate();
            if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            if (!status.isEmpty() ? !status.equals(p.status) : unsignedOnly && !open(p)) continue;
            if (!sms.isEmpty() && !"3".equals(sms) && !StubServer.smsStateIs(p, sms)) continue; // "3" = all here
            if (!company.isEmpty() && !"0".equals(company) && !company.equals(p.expressId)) continue;
            if (!key.isEmpty() && !keyMatches(p, type, key)) continue;
            rows.add(p);
        }
        rows.sort(Comparator.comparing((State.Parcel p) -> p.storedAt).thenComparingLong(p -> p.id).reversed());
        int size = Math.max(1, StubServer.intOr(f.get("pageSize"), 20)), page = Math.max(1, StubServer.intOr(pageNo, 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) {
            State.Parcel p = rows.get(i);
            Map<String, Object> row = server.orderRow(p);
            row.put("sendBackReason", RETURNED.equals(p.status) ? p.backReason : "");
            row.put("deliveryUname", p.courier == null ? "" : p.courier.name);
            row.put("uploadDtm", State.Parcel.IN_STORE.equals(p.status) ? "" : p.statusAt.format(StubServer.TIME));
            list.add(row);
        }
        return json(200, Json.map("code", 0, "msg", "ok", "data",
                Json.map("list", list, "totalPages", (rows.size() + size - 1) / size, "curPage", page)));
    }

    /** queryType 运单号 or "2" (the old search screen's scan) waybill, 手机号 phone, 取件码 pickup code; anything else any of them. */
    private static boolean keyMatches(State.Parcel p, String type, String key) {
        switch (type) {
            case "2": case "运单号": return p.waybill.contains(key);
            case "手机号": return p.phone.contains(key);
            case "取件码": return p.pickupCode.contains(key);
            default: return p.waybill.contains(key) || p.phone.contains(key) || p.pickupCode.contains(key);
        }
    }

    // ---- helpers ----

    /** Not yet signed or returned. */
    static boolean open(State.Parcel p) { return !SIGNED.equals(p.status) && !RETURNED.equals(p.status); }

    /** On a shelf: in store or held. */
    static boolean inShop(State.Parcel p) { return State.Parcel.IN_STORE.equals(p.status) || HELD.equals(p.status); }

    /** The newest open parcel with this waybill, or null. */
    private State.Parcel openParcel(String waybill) {
        State.Parcel found = null;
        for (State.Parcel p : st().parcels) if (p.waybill.equals(waybill) && open(p)) found = p;
        return found;
    }

    private State.Shelf shelf(String id) {
        for (State.Shelf s : st().shelves) if (String.valueOf(s.id).equals(id)) return s;
        return null;
    }

    private boolean whiteListed(String phone) {
        for (State.WhiteEntry w : st().whiteList) if (w.mobile.equals(phone)) return true;
        return false;
    }

    private void setStatus(State.Parcel p, String status) {
        p.status = status;
        p.statusAt = st().now();
    }

    private static Object[] done(String reason) { return new Object[]{true, reason}; }

    /** The item result for a waybill with no open parcel. */
    private Object[] failed(String waybill) {
        for (State.Parcel p : st().parcels) {
            if (p.waybill.equals(waybill)) return new Object[]{false, SIGNED.equals(p.status) ? "该快件已签收" : "该快件已退件"};
        }
        return new Object[]{false, "该快件不在库中"};
    }

    /** Code 0 with okMsg (and the counts) and expInfo [{code 0|1, reason}] per item when any item succeeded, else code 1 with the first reason as msg. */
    private static Reply batch(List<Object[]> results, String okMsg) {
        if (results.isEmpty()) return fail(1, "没有快件信息");
        List<Object> info = new ArrayList<>();
        int ok = 0;
        for (Object[] r : results) {
            if ((Boolean) r[0]) ok++;
            info.add(Json.map("code", (Boolean) r[0] ? 0 : 1, "reason", r[1]));
        }
        int failed = results.size() - ok;
        if (ok == 0) return fail(1, (String) results.get(0)[1]);
        String msg = results.size() == 1 ? okMsg : okMsg + ok + "件" + (failed > 0 ? "，失败" + failed + "件" : "");
        return json(200, Json.map("code", 0, "msg", msg, "expInfo", info));
    }

    /** Just {code, msg}. */
    private static Reply reply(int code, String msg) { return json(200, Json.map("code", code, "msg", msg)); }

    /** A field trimmed, "" when absent or null. */
    private static String str(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v.trim();
    }

    private static List<String> codes(String commaList) {
        List<String> out = new ArrayList<>();
        if (commaList != null) for (String c : commaList.split(",")) if (!c.trim().isEmpty()) out.add(c.trim());
        return out;
    }

    /** The objects of a JSON array text (or a single object) as field maps; none when it is not JSON. */
    static List<Map<String, String>> objects(String text) {
        List<Map<String, String>> out = new ArrayList<>();
        if (text == null) return out;
        int depth = 0, start = -1;
        boolean inString = false;
        try {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (inString) {
                    if (c == '\\') i++;
                    else if (c == '"') inString = false;
                } else if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    if (depth++ == 0) start = i;
                } else if (c == '}' && --depth == 0) {
                    out.add(Json.readObjectFields(text.substring(start, i + 1)));
                }
            }
        } catch (IllegalArgumentException e) {
            out.clear();
        }
        return out;
    }
}
