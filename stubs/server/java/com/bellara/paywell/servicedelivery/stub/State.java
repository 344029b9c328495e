package com.bellara.paywell.servicedelivery.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The stand-in server's data: the dealer, collection officers, merchants, gateway transfers,
 * cash payments, notifications and transactions. Loaded fresh from seed.json on every start.
 * Public fields so that tests can read (and, if they must, change) it directly.
 */
public class State {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Dealer {
        public String username, password, userId, shadowId, dealerName;
        public double openingBalance, lifting, wallet;
        /** The dealer's balance per gateway id (1 = bKash, 4 = SME). */
        public Map<Integer, Double> gateway = new TreeMap<>();
    }

    public static class Officer {
        public String id, username, fullName;
        public long balance;
        public Map<Integer, Long> gateway = new TreeMap<>();
    }

    public static class Merchant {
        public String userId, username, retailerCode, outlet;
        /** May be null or "". */
        public String mobNo;
        /** The collection officer's id, or null when untagged. */
        public String officerId;
        public double balance;
        public Map<Integer, Double> gateway = new TreeMap<>();
        /** Last successful transaction from the seed, or null for never (see State.lastSuccess). */
        public LocalDateTime lastTrx;
        public LocalDateTime activated;
    }

    /** A gateway transfer: kind "bank" (to the dealer's bank) or "pw" (to the dealer's PW wallet). */
    public static class Transfer {
        public int gatewayId;
        public String kind, status;
        public long amount;
        public LocalDateTime time;
    }

    /** A processed cash payment from a merchant into a gateway. */
    public static class CashPayment {
        public int gatewayId;
        public String merchantId;
        public long amount;
        public LocalDateTime time;
    }

    /** A notification; ownerType is "SDA", "Collector" or "Retailer", ownerId the user's id. */
    public static class Notification {
        public String id, ownerType, ownerId, status, subject, message, mesType, imageUrl = "";
        public LocalDateTime time;
        /** The inner pairs of balanceReturnData for a return request, empty otherwise. */
        public Map<String, String> data = new LinkedHashMap<>();
    }

    /** type "co_allocation" (officerId set), "merchant_allocation" or "sale" (merchantId set). */
    public static class Txn {
        public String type, officerId, merchantId;
        public long amount;
        public LocalDateTime time;
    }

    public Dealer dealer = new Dealer();
    public Map<String, Officer> officers = new LinkedHashMap<>();
    public Map<String, Merchant> merchants = new LinkedHashMap<>();
    public List<Transfer> transfers = new ArrayList<>();
    public List<CashPayment> cashPayments = new ArrayList<>();
    public List<Notification> notifications = new ArrayList<>();
    public List<Txn> transactions = new ArrayList<>();
    /** The last body posted to notification_token: its username and token (null if absent). */
    public String lastTokenUsername, lastToken;
    public int nextNotificationId = 1;

    public Officer officer(String id) { return id == null ? null : officers.get(id); }

    public Merchant merchant(String id) { return id == null ? null : merchants.get(id); }

    public List<Merchant> merchantsOf(String officerId) {
        List<Merchant> list = new ArrayList<>();
        for (Merchant m : merchants.values()) if (officerId.equals(m.officerId)) list.add(m);
        return list;
    }

    public List<Notification> notificationsFor(String ownerType, String ownerId) {
        List<Notification> list = new ArrayList<>();
        for (Notification n : notifications)
            if (n.ownerType.equalsIgnoreCase(ownerType) && n.ownerId.equals(ownerId)) list.add(n);
        return list;
    }

    public int unreadCount() {
        int count = 0;
        for (Notification n : notificationsFor("SDA", dealer.userId))
            if (n.status.equalsIgnoreCase("Unread")) count++;
        return count;
    }

    /** Newest of the seeded last transaction and the merchant's recorded sales, or null. */
    public LocalDateTime lastSuccess(Merchant m) {
        LocalDateTime last = m.lastTrx;
        for (Txn t : transactions)
            if (t.type.equals("sale") && m.userId.equals(t.merchantId) && (last == null || t.time.isAfter(last)))
                last = t.time;
        return last;
    }

    public static String format(LocalDateTime t) { return t == null ? null : t.format(TIME); }

    public static LocalDateTime now() { return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS); }

    // ---- seed loading ----

    public static State load(Path seed) throws IOException {
        try {
            return parse(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seed + ": " + e.getMessage(), e);
        }
    }

    private static State parse(JSONObject root) throws JSONException {
        State s = new State();
        JSONObject d = root.getJSONObject("dealer");
        s.dealer.username = d.getString("username");
        s.dealer.password = d.getString("password");
        s.dealer.userId = d.getString("user_id");
        s.dealer.shadowId = d.getString("shadow_id");
        s.dealer.dealerName = d.getString("dealer_name");
        s.dealer.openingBalance = d.getDouble("opening_balance");
        s.dealer.lifting = d.getDouble("lifting");
        s.dealer.wallet = d.getDouble("wallet");
        JSONObject g = d.getJSONObject("gateway_balance");
        for (int gw : new int[]{1, 4}) s.dealer.gateway.put(gw, g.optDouble(String.valueOf(gw), 0));

        JSONArray a = root.getJSONArray("officers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Officer c = new Officer();
            c.id = o.getString("id");
            c.username = o.getString("username");
            c.fullName = o.getString("full_name");
            c.balance = o.getLong("balance");
            JSONObject og = o.getJSONObject("gateway_balance");
            for (int gw : new int[]{1, 4}) c.gateway.put(gw, og.optLong(String.valueOf(gw), 0));
            s.officers.put(c.id, c);
        }

        a = root.getJSONArray("merchants");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Merchant m = new Merchant();
            m.userId = o.getString("user_id");
            m.username = o.getString("username");
            m.retailerCode = o.getString("retailer_code");
            m.outlet = o.getString("name_of_outlet");
            m.mobNo = text(o, "mob_no");
            m.officerId = text(o, "officer_id");
            m.balance = o.getDouble("balance");
            JSONObject mg = o.getJSONObject("gateway_balance");
            for (int gw : new int[]{1, 4}) m.gateway.put(gw, mg.optDouble(String.valueOf(gw), 0));
            m.lastTrx = o.isNull("last_trx_days_ago") ? null : at(o.getInt("last_trx_days_ago"), "10:00:00");
            m.activated = at(o.getInt("activated_days_ago"), "09:00:00");
            s.merchants.put(m.userId, m);
        }

        a = root.getJSONArray("transfers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Transfer t = new Transfer();
            t.gatewayId = o.getInt("gateway_id");
            t.kind = o.getString("kind");
            t.amount = o.getLong("amount");
            t.status = o.getString("status");
            t.time = at(o);
            s.transfers.add(t);
        }

        a = root.getJSONArray("cash_payments");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            CashPayment p = new CashPayment();
            p.gatewayId = o.getInt("gateway_id");
            p.merchantId = o.getString("merchant_id");
            p.amount = o.getLong("amount");
            p.time = at(o);
            s.cashPayments.add(p);
        }

        a = root.getJSONArray("notifications");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Notification n = new Notification();
            n.id = o.getString("id");
            n.ownerType = "SDA";
            n.ownerId = s.dealer.userId;
            n.status = o.getString("status");
            n.subject = o.getString("subject");
            n.message = o.getString("message");
            n.mesType = "General";
            n.imageUrl = o.has("image_url") && !o.isNull("image_url") ? o.getString("image_url") : "";
            n.time = at(o);
            s.notifications.add(n);
            s.nextNotificationId = Math.max(s.nextNotificationId, Integer.parseInt(n.id) + 1);
        }

        a = root.getJSONArray("transactions");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Txn t = new Txn();
            t.type = o.getString("type");
            t.officerId = text(o, "officer_id");
            t.merchantId = text(o, "merchant_id");
            t.amount = o.getLong("amount");
            t.time = at(o);
            s.transactions.add(t);
        }
        return s;
    }

    /** A string value, or null when the key is absent or JSON null (Android's optString gives "null"). */
    private static String text(JSONObject o, String key) throws JSONException {
        return o.has(key) && !o.isNull(key) ? o.getString(key) : null;
    }

    private static LocalDateTime at(JSONObject o) throws JSONException {
        return at(o.getInt("days_ago"), o.has("time") ? o.getString("time") : "10:00:00");
    }

    /** The given clock time, daysAgo days before today; never later than now. */
    static LocalDateTime at(int daysAgo, String time) {
        LocalDateTime now = now();
        LocalDateTime t = now.toLocalDate().minusDays(daysAgo).atTime(LocalTime.parse(time));
        return t.isAfter(now) ? now : t;
    }
}
