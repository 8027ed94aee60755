// Part of the stand-in for the app's backend: its in-memory state, seeded from seed.properties.
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/** Everything the stand-in knows. Handlers read and change it while synchronized on it. */
public class State {

    public static class Account {
        public String userName, password, shopName, userId, web, storeId, codeType, smsPrice, email;
        public String servicePhone, startTime, endTime, address, shortAddress;
    }

    public static class ExpressCompany {
        public String id, name;
        /** One of the shop's partner companies (the shop's own list); all are, unless the seed says not. */
        public boolean partner = true;
        ExpressCompany(String id, String name) { this.id = id; this.name = name; }
    }

    public static class Shelf {
        public int id;       // the seed's record number; its scan barcode is "HJ" + name
        public String name;
        public String telephone = "", address = "";
        Shelf(String name) { this.name = name; }
    }

    public static class Courier {
        public int id;       // the seed's record number, or the next free one when added
        public String name, mobile;
        Courier(String name, String mobile) { this.name = name; this.mobile = mobile; }
    }

    /** A white-listed recipient: storing a parcel for this mobile needs a confirmation. */
    public static class WhiteEntry {
        public long id;
        public String name, mobile, address, remark;
    }

    /** A reason a parcel is sent back for (退件原因). */
    public static class BackReason {
        public int id;
        public String reason;
        BackReason(int id, String reason) { this.id = id; this.reason = reason; }
    }

    public static class SmsTemplate {
        public String id, content, name = "";
        public boolean isDefault;
        SmsTemplate(String id, String content, boolean isDefault) {
            this.id = id; this.content = content; this.isDefault = isDefault;
        }
    }

    /**
     * A parcel in the shop. status is the app's status code (122 在库, 124 派送中, 126 妥投签收, 225 滞留,
     * 246 已退件, ...); smsStatus is -1 not notified, 0 sending, 1 success, 2 failed, 3 whitelisted.
     */
    public static class Parcel {
        public static final String IN_STORE = "122";
        public long id;
        public String waybill, phone, pickupCode, expressId, shelf;
        public String status = IN_STORE;
        public LocalDateTime storedAt, statusAt;
        public int smsStatus = -1, sendSuccessType; // sendSuccessType: 1 once an SMS went out
        public String resultInfo = "";             // why the last SMS failed
        public boolean updated;                    // edited after storing
        public Courier courier;                    // who it was dispatched to (status 124)
        public String backReason = "";             // why it was returned (status 246)
    }

    /** One SMS paid for from the balance. */
    public static class SmsRecord {
        public LocalDateTime time;
        public long parcelId;
        public String phone, waybill;
        public BigDecimal price;
        SmsRecord(LocalDateTime time, long parcelId, String phone, String waybill, BigDecimal price) {
            this.time = time; this.parcelId = parcelId; this.phone = phone; this.waybill = waybill; this.price = price;
        }
    }

    /** An SMS top-up order (Alipay channel "1", WeChat "2"), paid once the payment service says so. */
    public static class TopUp {
        public String orderNo, channel;
        public int amount;   // yuan
        public boolean paid;
        public LocalDateTime createdAt, paidAt;
    }

    /** An e-mail the stand-in would have sent (record exports). */
    public static class Mail {
        public String to, subject;
        public int rows;
    }

    public final Account account = new Account();
    public final List<ExpressCompany> expressCompanies = new ArrayList<>();
    public final List<Shelf> shelves = new ArrayList<>();
    public final List<Courier> couriers = new ArrayList<>();
    public final List<SmsTemplate> smsTemplates = new ArrayList<>();
    public final List<String> storePhones = new ArrayList<>();
    public final List<Parcel> parcels = new ArrayList<>();
    public final List<SmsRecord> smsRecords = new ArrayList<>();
    public final List<WhiteEntry> whiteList = new ArrayList<>();
    public final List<BackReason> backReasons = new ArrayList<>();
    public final List<TopUp> topUps = new ArrayList<>();
    public final List<Mail> mails = new ArrayList<>();
    public BigDecimal smsBalance = BigDecimal.ZERO;
    /** The newest version of the app that the backend offers. */
    public String versionName = "";
    public int versionCode;
    public long nextParcelId = 1;
    /** Source of "now"; a test may replace it with a fixed clock. */
    public Clock clock = Clock.systemDefaultZone();

    public LocalDate today() { return LocalDate.now(clock); }
    public LocalDateTime now() { return LocalDateTime.now(clock); }

    /** Parcels whose status is IN_STORE. */
    public int countInStore() {
        int n = 0;
        for (Parcel p : parcels) if (Parcel.IN_STORE.equals(p.status)) n++;
        return n;
    }

    /** Parcels in store whose recipient has not been notified yet. */
    public int countNotNotified() {
        int n = 0;
        for (Parcel p : parcels) if (Parcel.IN_STORE.equals(p.status) && p.smsStatus == -1) n++;
        return n;
    }

    /** Parcels in store that were stored today. */
    public int countStoredToday() {
        int n = 0;
        LocalDate today = today();
        for (Parcel p : parcels) {
            if (Parcel.IN_STORE.equals(p.status) && p.storedAt != null && p.storedAt.toLocalDate().equals(today)) n++;
        }
        return n;
    }

    public Parcel findParcel(long id) {
        for (Parcel p : parcels) if (p.id == id) return p;
        return null;
    }

    public ExpressCompany findCompany(String id) {
        for (ExpressCompany c : expressCompanies) if (c.id.equals(id)) return c;
        return null;
    }

    // ---- seeding ----

    /** State from the seed file: class path /stubserver/seed.properties, else the file beside the sources. */
    public static State fromSeed() {
        try {
            return fromProperties(loadSeed());
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubserver/seed.properties", e);
        }
    }

    static Properties loadSeed() throws IOException {
        Properties p = new Properties();
        InputStream in = State.class.getResourceAsStream("/stubserver/seed.properties");
        if (in == null) {
            for (String path : new String[]{System.getProperty("stubserver.seed", ""),
                    "stubs/server/stubserver/seed.properties", "stubserver/seed.properties"}) {
                if (!path.isEmpty() && new File(path).isFile()) { in = new FileInputStream(path); break; }
            }
        }
        if (in == null) throw new IOException("seed.properties not found");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    public static State fromProperties(Properties p) {
        State s = new State();
        Account a = s.account;
        a.userName = p.getProperty("account.userName", "");
        a.password = p.getProperty("account.password", "");
        a.shopName = p.getProperty("account.shopName", "");
        a.userId = p.getProperty("account.userId", "");
        a.web = p.getProperty("account.web", "");
        a.storeId = p.getProperty("account.storeId", "");
        a.codeType = p.getProperty("account.codeType", "0");
        a.smsPrice = p.getProperty("account.smsPrice", "0.05");
        a.email = p.getProperty("account.email", "");
        a.servicePhone = p.getProperty("account.servicePhone", "");
        a.startTime = p.getProperty("account.startTime", "");
        a.endTime = p.getProperty("account.endTime", "");
        a.address = p.getProperty("account.address", "");
        a.shortAddress = p.getProperty("account.shortAddress", "");
        s.smsBalance = new BigDecimal(p.getProperty("sms.balance", "0").trim());
        s.versionName = p.getProperty("app.versionName", "");
        s.versionCode = Integer.parseInt(p.getProperty("app.versionCode", "0").trim());
        for (String n : indexes(p, "express")) {
            ExpressCompany c = new ExpressCompany(p.getProperty("express." + n + ".id", n), p.getProperty("express." + n + ".name", ""));
            c.partner = Boolean.parseBoolean(p.getProperty("express." + n + ".partner", "true").trim());
            s.expressCompanies.add(c);
        }
        for (String n : indexes(p, "shelf")) {
            Shelf sh = new Shelf(p.getProperty("shelf." + n + ".name", ""));
            sh.id = Integer.parseInt(n);
            s.shelves.add(sh);
        }
        for (String n : indexes(p, "courier")) {
            Courier c = new Courier(p.getProperty("courier." + n + ".name", ""), p.getProperty("courier." + n + ".mobile", ""));
            c.id = Integer.parseInt(n);
            s.couriers.add(c);
        }
        for (String n : indexes(p, "white")) {
            WhiteEntry w = new WhiteEntry();
            w.id = Long.parseLong(n);
            w.name = p.getProperty("white." + n + ".name", "");
            w.mobile = p.getProperty("white." + n + ".mobile", "").trim();
            w.address = p.getProperty("white." + n + ".address", "");
            w.remark = p.getProperty("white." + n + ".remark", "");
            s.whiteList.add(w);
        }
        for (String n : indexes(p, "backReason")) {
            s.backReasons.add(new BackReason(Integer.parseInt(n), p.getProperty("backReason." + n + ".reason", "")));
        }
        for (String n : indexes(p, "template")) {
            SmsTemplate t = new SmsTemplate(p.getProperty("template." + n + ".id", n),
                    p.getProperty("template." + n + ".content", ""),
                    Boolean.parseBoolean(p.getProperty("template." + n + ".default", "false").trim()));
            t.name = p.getProperty("template." + n + ".name", "模板" + t.id);
            s.smsTemplates.add(t);
        }
        for (String phone : p.getProperty("storePhones", "").split(",")) {
            if (!phone.trim().isEmpty()) s.storePhones.add(phone.trim());
        }
        for (String n : indexes(p, "parcel")) {
            String k = "parcel." + n + ".";
            Parcel x = new Parcel();
            x.id = Long.parseLong(p.getProperty(k + "id", n).trim());
            x.waybill = p.getProperty(k + "waybill", "");
            x.phone = p.getProperty(k + "phone", "");
            x.pickupCode = p.getProperty(k + "pickupCode", "");
            x.expressId = p.getProperty(k + "express", "");
            x.shelf = p.getProperty(k + "shelf", "");
            x.status = p.getProperty(k + "status", Parcel.IN_STORE);
            x.storedAt = s.today().minusDays(Long.parseLong(p.getProperty(k + "daysAgo", "0").trim()))
                    .atTime(LocalTime.parse(p.getProperty(k + "time", "09:00").trim()));
            x.statusAt = x.storedAt;
            x.smsStatus = Integer.parseInt(p.getProperty(k + "smsStatus", "-1").trim());
            x.sendSuccessType = x.smsStatus == 1 ? 1 : 0;
            x.resultInfo = p.getProperty(k + "resultInfo", "");
            s.parcels.add(x);
            s.nextParcelId = Math.max(s.nextParcelId, x.id + 1);
        }
        return s;
    }

    /** The record numbers used under "kind.", in numeric order. */
    private static List<String> indexes(Properties p, String kind) {
        TreeSet<Integer> ns = new TreeSet<>();
        for (String key : p.stringPropertyNames()) {
            String[] parts = key.split("\\.");
            if (parts.length == 3 && parts[0].equals(kind) && parts[1].matches("\\d+")) ns.add(Integer.valueOf(parts[1]));
        }
        List<String> out = new ArrayList<>();
        for (Integer n : ns) out.add(String.valueOf(n));
        return out;
    }
}
