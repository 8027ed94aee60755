// Part of the stand-in for the app's backend: loose orders (the shelves holding them and a shelf's
// list) and the daily statistics with their export by e-mail.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Reply;

import static stubserver.StubServer.SESSION_EXPIRED;
import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/** Handlers registered in {@link StubServer#registerRoutes()}; they run synchronized on the state. */
final class Statistics {
    /** The counted columns, in the order of a statistics row's int[]. */
    private static final int STORED = 0, SIGNED = 1, HELD = 2, DISPATCHED = 3, RETURNED = 4;

    private final StubServer server;

    Statistics(StubServer server) { this.server = server; }

    private State st() { return server.state; } // reset() replaces the state, so never keep it

    // ---- loose orders ----

    /** The shelves as {id, shelfName, shelfCount (loose orders on it stored between beginTime and endTime)} under data.list. */
    Reply looseShelves(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        List<Object> list = new ArrayList<>();
        for (State.Shelf s : st().shelves) {
            list.add(Json.map("id", s.id, "shelfName", s.name, "shelfCount", looseOrders(f, s).size()));
        }
        return ok("ok", Json.map("list", list));
    }

    /** One page (p, pageSize) of the loose orders on shelf shelfId stored between beginTime and endTime, newest first, as data {list, totalPages, curPage}. */
    Reply looseOrders(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        State.Shelf shelf = null;
        for (State.Shelf s : st().shelves) if (String.valueOf(s.id).equals(str(f, "shelfId"))) shelf = s;
        if (shelf == null) return fail(1, "货架不存在");
        List<State.Parcel> rows = looseOrders(f, shelf);
        int size = Math.max(1, StubServer.intOr(f.get("pageSize"), 10)), page = Math.max(1, StubServer.intOr(f.get("p"), 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) list.add(server.orderRow(rows.get(i)));
        return ok("ok", Json.map("list", list, "totalPages", (rows.size() + size - 1) / size, "curPage", page));
    }

    /** The loose orders on the shelf stored between beginTime and endTime (inclusive days; blank = open), newest first. */
    private List<State.Parcel> looseOrders(Map<String, String> f, State.Shelf shelf) {
        LocalDate from = StubServer.day(f.get("beginTime")), to = StubServer.day(f.get("endTime"));
        List<State.Parcel> out = new ArrayList<>();
        for (State.Parcel p : st().parcels) {
            LocalDate d = p.storedAt.toLocalDate();
            if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) continue;
            if (shelf.name.equals(p.shelf) && loose(p)) out.add(p);
        }
        out.sort(Comparator.comparing((State.Parcel p) -> p.storedAt).thenComparingLong(p -> p.id).reversed());
        return out;
    }

    /** A loose order (散单): not signed or returned, and its record lacks the phone or the company. */
    private boolean loose(State.Parcel p) {
        return Warehousing.open(p) && (p.phone == null || p.phone.trim().isEmpty() || st().findCompany(p.expressId) == null);
    }

    // ---- daily statistics ----

    /**
     * Per day between beginTime and endTime and per company (expId, blank = all): the parcels stored
     * that day, and those signed, held, dispatched or returned that day (a parcel's current status
     * and when it got it). data {total...Count, result [{queryDate, expId, expName, storgeCount,
     * signCount, residenceCount, dispatchCount, returnCount}]}, the result paged by currentPage and
     * pageSize.
     */
    Reply dayStatistics(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String refusal = rangeRefusal(f);
        if (refusal != null) return fail(1, refusal);
        Map<LocalDate, Map<String, int[]>> days = count(f);
        int[] totals = new int[5];
        List<Object> result = new ArrayList<>();
        for (Map.Entry<LocalDate, Map<String, int[]>> day : days.entrySet()) {
            for (Map.Entry<String, int[]> company : day.getValue().entrySet()) {
                int[] n = company.getValue();
                for (int i = 0; i < n.length; i++) totals[i] += n[i];
                State.ExpressCompany c = st().findCompany(company.getKey());
                result.add(Json.map("queryDate", day.getKey().toString(), "expId", StubServer.intOr(company.getKey(), 0),
                        "expName", c == null ? "" : c.name, "storgeCount", n[STORED], "signCount", n[SIGNED],
                        "residenceCount", n[HELD], "dispatchCount", n[DISPATCHED], "returnCount", n[RETURNED]));
            }
        }
        int size = Math.max(1, StubServer.intOr(f.get("pageSize"), 2000)), page = Math.max(1, StubServer.intOr(f.get("currentPage"), 1));
        List<Object> rows = new ArrayList<>(result.subList(Math.min(result.size(), (page - 1) * size), Math.min(result.size(), page * size)));
        return ok("ok", Json.map("totalStoregeCount", totals[STORED], "totalSignCount", totals[SIGNED],
                "totalResidenceCount", totals[HELD], "totalDidpatchCount", totals[DISPATCHED],
                "totalReturnCount", totals[RETURNED], "result", rows));
    }

    /** Sends the statistics of beginTime..endTime and expId to the shop's e-mail; refused when the profile has none. */
    Reply exportStatistics(Map<String, String> f) {
        if (!server.sessionOk(f)) return fail(1, SESSION_EXPIRED);
        String to = st().account.email == null ? "" : st().account.email.trim();
        if (to.isEmpty()) return fail(1, "您还没有设置邮箱地址");
        String refusal = rangeRefusal(f);
        if (refusal != null) return fail(1, refusal);
        int rows = 0;
        for (Map<String, int[]> companies : count(f).values()) rows += companies.size();
        State.Mail m = new State.Mail();
        m.to = to;
        m.subject = str(f, "beginTime") + "至" + str(f, "endTime") + "入库统计";
        m.rows = rows;
        st().mails.add(m);
        return ok("已发送至" + to, null);
    }

    /** Why beginTime..endTime cannot be counted (no dates, reversed, or more than 31 days), or null. */
    private static String rangeRefusal(Map<String, String> f) {
        LocalDate from = StubServer.day(f.get("beginTime")), to = StubServer.day(f.get("endTime"));
        if (from == null || to == null) return "请选择查询时间";
        if (to.isBefore(from)) return "开始时间不能晚于结束时间";
        if (ChronoUnit.DAYS.between(from, to) > 31) return "查询跨度最多为30天";
        return null;
    }

    /** Day (oldest first) to company id (by number) to the counts of that day, only where something happened. */
    private Map<LocalDate, Map<String, int[]>> count(Map<String, String> f) {
        LocalDate from = StubServer.day(f.get("beginTime")), to = StubServer.day(f.get("endTime"));
        String company = str(f, "expId");
        Map<LocalDate, Map<String, int[]>> days = new TreeMap<>();
        for (State.Parcel p : st().parcels) {
            if (!company.isEmpty() && !"0".equals(company) && !company.equals(p.expressId)) continue;
            add(days, from, to, p.storedAt, p.expressId, STORED);
            add(days, from, to, p.statusAt, p.expressId, column(p.status));
        }
        return days;
    }

    private static void add(Map<LocalDate, Map<String, int[]>> days, LocalDate from, LocalDate to, LocalDateTime when, String company, int column) {
        if (column < 0 || when == null || when.toLocalDate().isBefore(from) || when.toLocalDate().isAfter(to)) return;
        Map<String, int[]> companies = days.computeIfAbsent(when.toLocalDate(), d -> new TreeMap<>(
                Comparator.comparingInt((String id) -> StubServer.intOr(id, Integer.MAX_VALUE)).thenComparing(id -> id)));
        companies.computeIfAbsent(company == null ? "" : company, c -> new int[5])[column]++;
    }

    /** The column a status is counted in, or -1 (in store, or not yet stored). */
    private static int column(String status) {
        switch (status) {
            case Warehousing.SIGNED: return SIGNED;
            case Warehousing.HELD: return HELD;
            case Warehousing.DISPATCHING: return DISPATCHED;
            case Warehousing.RETURNED: return RETURNED;
            default: return -1;
        }
    }

    /** A field trimmed, "" when absent or null. */
    private static String str(Map<String, String> m, String key) {
        String v = m.get(key);
        return v == null ? "" : v.trim();
    }
}
