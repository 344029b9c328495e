/*
 * A stand-in for the app's server, which can't be had.
 *
 * It serves the 28 endpoints of shared/PROTOCOL.md on http://localhost:<port>/<name>, where <name>
 * is the R.string resource name without "_url" (login_url -> /login). Every reply is computed
 * from a small in-memory State (seeded from stubs/server/seed.json on each start) and the request:
 * allocations and transfers move balances, return requests store notifications, tagging changes a
 * merchant's officer, lists and reports are derived from the state. JSON comes from org.json,
 * restricted to the API that Android's org.json also has, so this also runs inside Robolectric.
 *
 * Use: StubServer s = StubServer.start(8089); ... s.state() ...; s.stop();
 * Or from a shell: java ...StubServer [port] [seed file].
 */
package com.bellara.paywell.servicedelivery.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.bellara.paywell.servicedelivery.stub.State.CashPayment;
import com.bellara.paywell.servicedelivery.stub.State.Merchant;
import com.bellara.paywell.servicedelivery.stub.State.Notification;
import com.bellara.paywell.servicedelivery.stub.State.Officer;
import com.bellara.paywell.servicedelivery.stub.State.Transfer;
import com.bellara.paywell.servicedelivery.stub.State.Txn;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_SEED = "stubs/server/seed.json";

    private final int port;
    private final Path seed;
    private HttpServer server;
    private State state;

    public StubServer(int port) {
        this(port, Paths.get(DEFAULT_SEED));
    }

    public StubServer(int port, Path seed) {
        this.port = port;
        this.seed = seed;
    }

    /** Loads a fresh state from stubs/server/seed.json and starts listening on localhost:port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port).start();
    }

    public StubServer start() throws IOException {
        state = State.load(seed);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    /** Stops at once, so that the next test can bind the port again. */
    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The live state; lock on it if the server may be answering at the same time. */
    public State state() {
        return state;
    }

    public int port() {
        return port;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path seed = Paths.get(args.length > 1 ? args[1] : DEFAULT_SEED);
        new StubServer(port, seed).start();
        System.out.println("Stub server listening on http://localhost:" + port + "/ (seed " + seed + ")");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(1);
            byte[] reply;
            String type = "application/json; charset=utf-8";
            if (name.startsWith("image/")) {
                reply = image();
                type = "image/png";
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String text;
                synchronized (state) {
                    if (name.startsWith("report_")) {
                        text = report(name, form(ex.getRequestURI().getRawQuery(), "&"));
                        type = "text/html; charset=utf-8";
                    } else {
                        text = handle(name, body);
                    }
                }
                reply = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // headers already sent
            }
        } finally {
            ex.close();
        }
    }

    /** Splits raw text on sep, then each pair on its first '='; no decoding; the first of a repeated key wins. */
    static Map<String, String> form(String raw, String sep) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split(sep, -1)) {
            int eq = pair.indexOf('=');
            if (eq < 0) map.putIfAbsent(pair, "");
            else map.putIfAbsent(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    private String handle(String name, String body) throws JSONException {
        if (name.equals("notification_token")) return notificationToken(body);
        Map<String, String> p = form(body, "&");
        switch (name) {
            case "login": return login(p);
            case "notification": return notificationList(p);
            case "notification_status_update": return notificationRead(p);
            case "pw_balance_info": return pwBalanceInfo(p);
            case "co_pw_balance": return coPwBalance(p);
            case "merchant_balance_type_wise": return merchantBalanceTypeWise(p, 0);
            case "pw_zero_balance": return pwZeroBalance(p);
            case "pw_merchant_list_co_wise": return merchantListCoWise(p, 0);
            case "co_balance_allocation": return allocate(p, false);
            case "add_notification": return addNotification(p);
            case "merchant_balance": return merchantBalance(p);
            case "merchant_balance_allocation": return allocate(p, true);
            case "bkash_balance_info": return gatewayInfo(p);
            case "bkash_balance_from_merchant": return fromMerchant(p);
            case "bkash_balance_pw_transfer_history": return pwTransferHistory(p);
            case "co_gateway_balance": return coGatewayBalance(p);
            case "merchant_gateway_balance_type_wise": return merchantBalanceTypeWise(p, gateway(p.get("gatewayId")));
            case "gateway_merchant_list_co_wise": return merchantListCoWise(p, gateway(p.get("gatewayId")));
            case "bkash_balance_pw_transfer": return gatewayTransfer(p, "pw");
            case "bkash_balance_bank_transfer": return gatewayTransfer(p, "bank");
            case "co_today_performance": return coTodayPerformance(p);
            case "merchant_and_co_list": return merchantAndCoList(p);
            case "tag_co": return tagCo(p);
            default: return null;
        }
    }

    // ---- helpers ----

    private static JSONObject ok(String statusName) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Status", "200");
        o.put("StatusName", statusName);
        return o;
    }

    private static String err(String status, String statusName) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Status", status);
        o.put("StatusName", statusName);
        return o.toString();
    }

    /** An error for §20/§21, which show Message. */
    private static String errMessage(String status, String text) throws JSONException {
        JSONObject o = new JSONObject(err(status, text));
        o.put("Message", text);
        return o.toString();
    }

    /** Null when shadowId and dealerId (both required) name the dealer, else the reason. */
    private String badDealer(Map<String, String> p) {
        if (p.get("shadowId") == null || p.get("dealerId") == null) return "shadowId and dealerId are required";
        if (!state.dealer.userId.equals(p.get("dealerId")) || !state.dealer.shadowId.equals(p.get("shadowId")))
            return "Invalid dealer";
        return null;
    }

    /** A positive whole amount, or -1. */
    static long amount(String text) {
        if (text == null || !text.matches("[0-9]{1,12}")) return -1;
        long v = Long.parseLong(text);
        return v > 0 ? v : -1;
    }

    /** 1 or 4, or -1 for anything else. */
    static int gateway(String text) {
        return "1".equals(text) ? 1 : "4".equals(text) ? 4 : -1;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static Object orNull(Object v) {
        return v == null ? JSONObject.NULL : v;
    }

    private Object coName(Merchant m) {
        Officer o = state.officer(m.officerId);
        return o == null ? JSONObject.NULL : o.fullName;
    }

    /** PW balance for gw 0, else the gateway balance. */
    private static double balance(Merchant m, int gw) {
        return gw == 0 ? m.balance : m.gateway.getOrDefault(gw, 0.0);
    }

    private static int limit(String text, int fallback) {
        return text != null && text.matches("[0-9]{1,6}") ? Integer.parseInt(text) : fallback;
    }

    // ---- §1-§4 login and notifications ----

    private String login(Map<String, String> p) throws JSONException {
        State.Dealer d = state.dealer;
        if (!d.username.equals(p.get("username")) || !d.password.equals(p.get("password")))
            return err("401", "Invalid username or password");
        JSONObject o = ok("Login successful");
        o.put("UnreadNotificationCount", state.unreadCount());
        o.put("UserId", d.userId);
        o.put("ShadowId", d.shadowId);
        o.put("DealerName", d.dealerName);
        return o.toString();
    }

    private String notificationToken(String body) throws JSONException {
        JSONObject reply = new JSONObject();
        JSONObject o;
        try {
            o = new JSONObject(body);
        } catch (JSONException e) {
            reply.put("status", "400");
            return reply.toString();
        }
        state.lastTokenUsername = o.has("username") && !o.isNull("username") ? o.getString("username") : null;
        state.lastToken = o.has("token") && !o.isNull("token") ? o.getString("token") : null;
        reply.put("status", state.dealer.username.equals(state.lastTokenUsername) ? "200" : "404");
        return reply.toString();
    }

    private boolean knownUser(String type, String id) {
        if ("SDA".equalsIgnoreCase(type)) return state.dealer.userId.equals(id);
        if ("Collector".equalsIgnoreCase(type)) return state.officer(id) != null;
        if ("Retailer".equalsIgnoreCase(type)) return state.merchant(id) != null;
        return false;
    }

    private String notificationList(Map<String, String> p) throws JSONException {
        String type = p.get("userType"), id = p.get("id");
        if (!knownUser(type, id)) return err("404", "Unknown user");
        List<Notification> list = state.notificationsFor(type, id);
        list.sort(Comparator.comparing((Notification n) -> n.time).reversed());
        JSONArray items = new JSONArray();
        for (Notification n : list) {
            JSONObject o = new JSONObject();
            o.put("message_id", n.id);
            o.put("status", n.status);
            o.put("message_sub", n.subject);
            o.put("message", n.message);
            o.put("added_datetime", State.format(n.time));
            o.put("image_url", n.imageUrl.startsWith("/") ? "http://localhost:" + port + n.imageUrl : n.imageUrl);
            items.put(o);
        }
        JSONObject details = new JSONObject();
        details.put("status", "200");
        details.put("detail_message", items);
        JSONObject o = ok("OK");
        o.put("NotificationDetails", details);
        return o.toString();
    }

    private String notificationRead(Map<String, String> p) throws JSONException {
        for (Notification n : state.notificationsFor(String.valueOf(p.get("user_type")), String.valueOf(p.get("id"))))
            if (n.id.equals(p.get("message_id"))) {
                n.status = "Read";
                return ok("OK").toString();
            }
        return err("404", "Unknown message");
    }

    // ---- §5-§9 PW balances ----

    private String pwBalanceInfo(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        long coTotal = 0;
        for (Officer o : state.officers.values()) coTotal += o.balance;
        double merchantTotal = 0;
        for (Merchant m : state.merchants.values()) merchantTotal += m.balance;
        JSONObject o = ok("OK");
        o.put("OpeningBalance", money(state.dealer.openingBalance));
        o.put("Lifting", money(state.dealer.lifting));
        o.put("SDABalance", money(state.dealer.wallet));
        o.put("CollectionOfficerTotalBalance", money(coTotal));
        o.put("TotalPwlBalAvailInMarchentWall", money(merchantTotal));
        return o.toString();
    }

    /** §6 (gw 0, PW balances) and §17 (gateway balances); balances are integers. */
    private JSONArray officerBalances(int gw) throws JSONException {
        JSONArray a = new JSONArray();
        for (Officer c : state.officers.values()) {
            JSONObject o = new JSONObject();
            o.put("id", c.id);
            o.put("username", c.username);
            o.put("full_name", c.fullName);
            o.put("balance", gw == 0 ? c.balance : c.gateway.getOrDefault(gw, 0L));
            a.put(o);
        }
        return a;
    }

    private String coPwBalance(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        return ok("OK").put("CollectionOfficerWiseBalance", officerBalances(0)).toString();
    }

    /** §7 (gw 0) and §18 (gateway). */
    private String merchantBalanceTypeWise(Map<String, String> p, int gw) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        if (gw < 0) return err("400", "Unknown gateway");
        JSONArray coWise = new JSONArray();
        for (Officer c : state.officers.values()) {
            // every officer, those without merchants too (their sum is null, as the app allows)
            List<Merchant> list = state.merchantsOf(c.id);
            double sum = 0;
            for (Merchant m : list) sum += balance(m, gw);
            JSONObject o = new JSONObject();
            o.put("Coid", c.id);
            o.put("CoFullName", c.fullName);
            o.put("CoTotalOutlet", list.size());
            o.put("CoMarchentBalance", list.isEmpty() ? JSONObject.NULL : money(sum));
            coWise.put(o);
        }
        JSONArray ridWise = new JSONArray();
        for (Merchant m : state.merchants.values()) {
            JSONObject o = new JSONObject();
            o.put("name_of_outlet", m.outlet);
            o.put("balance", money(balance(m, gw)));
            o.put("retailer_code", m.retailerCode);
            ridWise.put(o);
        }
        JSONObject o = ok("OK");
        o.put(gw == 0 ? "CoWiseMarchentBalance" : "CoWiseGatewayMarchentBalance", coWise);
        o.put(gw == 0 ? "RIDWiseBalance" : "RIDWiseGatewayBalance", ridWise);
        return o.toString();
    }

    private String pwZeroBalance(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        JSONArray a = new JSONArray();
        for (Merchant m : state.merchants.values()) {
            if (m.balance != 0) continue;
            JSONObject o = new JSONObject();
            o.put("retailer_code", m.retailerCode);
            o.put("Collector", coName(m));
            o.put("LastSuccesfullTransactionDate", orNull(State.format(state.lastSuccess(m))));
            a.put(o);
        }
        return ok("OK").put("MarchentZeroPwlBalance", a).toString();
    }

    /** §9 (gw 0, collectorId only) and §19 (collectorId and gatewayId). */
    private String merchantListCoWise(Map<String, String> p, int gw) throws JSONException {
        Officer c = state.officer(p.get("collectorId"));
        if (c == null) return err("404", "Unknown collection officer");
        if (gw < 0) return err("400", "Unknown gateway");
        JSONArray a = new JSONArray();
        for (Merchant m : state.merchantsOf(c.id)) {
            JSONObject o = new JSONObject();
            o.put("user_id", m.userId);
            o.put("name_of_outlet", m.outlet);
            o.put("retailer_code", m.retailerCode);
            o.put("balance", money(balance(m, gw)));
            a.put(o);
        }
        return ok("OK").put(gw == 0 ? "RIDWiseBalance" : "RIDWiseGatewayBalance", a).toString();
    }

    // ---- §10-§13 allocation, return requests, merchant list ----

    /** §10 (to an officer, collectorId) and §13 (to a merchant, marchentId). */
    private String allocate(Map<String, String> p, boolean toMerchant) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        if (!state.dealer.password.equals(p.get("password"))) return err("401", "Wrong password");
        Officer c = toMerchant ? null : state.officer(p.get("collectorId"));
        Merchant m = toMerchant ? state.merchant(p.get("marchentId")) : null;
        if (c == null && m == null) return err("404", toMerchant ? "Unknown merchant" : "Unknown collection officer");
        long amount = amount(p.get("amount"));
        if (amount < 0) return err("400", "Amount must be a positive whole number");
        if (amount > state.dealer.wallet) return err("400", "Insufficient balance in your wallet");
        state.dealer.wallet -= amount;
        Txn t = new Txn();
        t.amount = amount;
        t.time = State.now();
        if (m != null) {
            m.balance += amount;
            t.type = "merchant_allocation";
            t.merchantId = m.userId;
        } else {
            c.balance += amount;
            t.type = "co_allocation";
            t.officerId = c.id;
        }
        state.transactions.add(t);
        return ok("Amount " + amount + " allocated to " + (m != null ? m.outlet : c.fullName)).toString();
    }

    private String addNotification(Map<String, String> p) throws JSONException {
        Map<String, String> d = form(p.get("balanceReturnData"), "@");
        String bad = badDealer(d);
        if (bad != null) return err("401", bad);
        if (!state.dealer.password.equals(p.get("password"))) return err("401", "Wrong password");
        String userType = p.get("user_type");
        boolean retailer = "Retailer".equalsIgnoreCase(userType);
        if (!retailer && !"Collector".equalsIgnoreCase(userType)) return err("400", "Unknown user_type");
        String id = retailer ? d.get("marchentId") : d.get("collectorId");
        if (id == null || !id.equals(p.get("id"))) return err("400", "The id does not match the return data");
        Merchant m = retailer ? state.merchant(id) : null;
        Officer c = retailer ? null : state.officer(id);
        if (m == null && c == null) return err("404", retailer ? "Unknown merchant" : "Unknown collection officer");
        if (!(retailer ? m.username : c.username).equals(p.get("username"))) return err("400", "The username does not match");
        long amount = amount(d.get("amount"));
        if (amount < 0) return err("400", "Amount must be a positive whole number");
        String mesType = p.get("mesType");
        double available;
        if ("BalanceReturnPwl".equals(mesType)) {
            available = retailer ? m.balance : c.balance;
        } else if ("BalanceReturnGateway".equals(mesType)) {
            int gw = gateway(d.get("gatewayId"));
            if (gw < 0) return err("400", "Unknown gateway");
            available = retailer ? m.gateway.getOrDefault(gw, 0.0) : c.gateway.getOrDefault(gw, 0L);
        } else {
            return err("400", "Unknown mesType");
        }
        if (amount > available) return err("400", "Amount is above the available balance");
        Notification n = new Notification();
        n.id = String.valueOf(state.nextNotificationId++);
        n.ownerType = retailer ? "Retailer" : "Collector";
        n.ownerId = id;
        n.status = "Unread";
        n.subject = p.get("subject");
        n.message = p.get("message");
        n.mesType = mesType;
        n.time = State.now();
        n.data = d;
        state.notifications.add(n);
        return ok("Return request sent to " + (retailer ? m.outlet : c.fullName)).toString();
    }

    private String merchantBalance(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        JSONArray a = new JSONArray();
        for (Merchant m : state.merchants.values()) {
            JSONObject o = new JSONObject();
            o.put("user_id", m.userId);
            o.put("username", m.username);
            o.put("retailer_code", m.retailerCode);
            o.put("name_of_outlet", m.outlet);
            o.put("balance", money(m.balance));
            o.put("mob_no", orNull(m.mobNo));
            o.put("co_Name", coName(m));
            a.put(o);
        }
        return ok("OK").put("RIDWiseBalance", a).toString();
    }

    // ---- §14-§21 gateways ----

    private static String statusName(String status) {
        switch (status) {
            case "600": return "Initiated";
            case "601": return "Processing";
            case "602": return "Success";
            case "603": return "Failed";
            default: return "Unknown";
        }
    }

    /** The gateway's transfers of one kind, newest first, at most limit. */
    private JSONArray transfers(int gw, String kind, int limit) throws JSONException {
        List<Transfer> list = new ArrayList<>();
        for (Transfer t : state.transfers) if (t.gatewayId == gw && t.kind.equals(kind)) list.add(t);
        list.sort(Comparator.comparing((Transfer t) -> t.time).reversed());
        JSONArray a = new JSONArray();
        for (Transfer t : list.subList(0, Math.min(limit, list.size()))) {
            JSONObject o = new JSONObject();
            o.put("amount", String.valueOf(t.amount));
            o.put("status", t.status);
            o.put("status_name", statusName(t.status));
            o.put("add_datetime", State.format(t.time));
            a.put(o);
        }
        return a;
    }

    /** Null when the dealer and gateway are fine, else the error reply. */
    private String badGatewayRequest(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        return gateway(p.get("gatewayId")) < 0 ? err("400", "Unknown gateway") : null;
    }

    private String gatewayInfo(Map<String, String> p) throws JSONException {
        String bad = badGatewayRequest(p);
        if (bad != null) return bad;
        int gw = gateway(p.get("gatewayId"));
        JSONArray balance = new JSONArray().put(new JSONObject().put("balance", money(state.dealer.gateway.get(gw))));
        JSONObject o = ok("OK");
        o.put("GatewayBalance", balance);
        o.put("GatewayTransfers", transfers(gw, "bank", limit(p.get("limit"), 50)));
        return o.toString();
    }

    private String fromMerchant(Map<String, String> p) throws JSONException {
        String bad = badGatewayRequest(p);
        if (bad != null) return bad;
        int gw = gateway(p.get("gatewayId"));
        List<CashPayment> list = new ArrayList<>();
        for (CashPayment c : state.cashPayments)
            if (c.gatewayId == gw && state.merchant(c.merchantId) != null) list.add(c);
        list.sort(Comparator.comparing((CashPayment c) -> c.time).reversed());
        JSONArray a = new JSONArray();
        for (CashPayment c : list.subList(0, Math.min(limit(p.get("limit"), 100), list.size()))) {
            Merchant m = state.merchant(c.merchantId);
            JSONObject o = new JSONObject();
            o.put("retailer_code", m.retailerCode);
            o.put("amount", String.valueOf(c.amount));
            o.put("request_datetime", State.format(c.time));
            o.put("name_of_outlet", m.outlet);
            a.put(o);
        }
        return ok("OK").put("MarchentCashPaymentRequestProcessed", a).toString();
    }

    private String pwTransferHistory(Map<String, String> p) throws JSONException {
        String bad = badGatewayRequest(p);
        if (bad != null) return bad;
        JSONArray a = transfers(gateway(p.get("gatewayId")), "pw", limit(p.get("limit"), 100));
        return ok("OK").put("GatewayPayWellTransfers", a).toString();
    }

    private String coGatewayBalance(Map<String, String> p) throws JSONException {
        String bad = badGatewayRequest(p);
        if (bad != null) return bad;
        return ok("OK").put("CollectionOfficerWiseBalance", officerBalances(gateway(p.get("gatewayId")))).toString();
    }

    /** §20 (kind "pw": gateway -> dealer PW wallet, 602) and §21 (kind "bank": gateway -> bank, 600). */
    private String gatewayTransfer(Map<String, String> p, String kind) throws JSONException {
        boolean pw = kind.equals("pw");
        if (pw ? badDealer(p) != null : !state.dealer.userId.equals(p.get("dealerId")))
            return errMessage("401", "Invalid dealer");
        int gw = gateway(p.get("gatewayId"));
        if (gw < 0) return errMessage("400", "Unknown gateway");
        long amount = amount(p.get("amount"));
        if (amount < 0) return errMessage("400", "Amount must be a positive whole number");
        if (amount > state.dealer.gateway.get(gw)) return errMessage("400", "Amount is above the gateway balance");
        state.dealer.gateway.put(gw, state.dealer.gateway.get(gw) - amount);
        if (pw) state.dealer.wallet += amount;
        Transfer t = new Transfer();
        t.gatewayId = gw;
        t.kind = kind;
        t.amount = amount;
        t.status = pw ? "602" : "600";
        t.time = State.now();
        state.transfers.add(t);
        JSONObject nested = new JSONObject();
        nested.put("Status", t.status);
        nested.put("Message", pw ? "Amount " + amount + " transferred to your PW balance"
                : "Bank transfer of amount " + amount + " initiated");
        return ok("OK").put(pw ? "SDAGatewayToPaywellBalanceTransfer" : "SDAGatewayToBankBalanceTransfer", nested).toString();
    }

    // ---- §22-§24 performance and tagging ----

    private String coTodayPerformance(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        LocalDate today = LocalDate.now();
        JSONArray a = new JSONArray();
        for (Officer c : state.officers.values()) {
            long allocation = 0, sales = 0;
            LocalDateTime last = null;
            for (Txn t : state.transactions) {
                boolean mine = "co_allocation".equals(t.type) ? c.id.equals(t.officerId)
                        : "sale".equals(t.type) && state.merchant(t.merchantId) != null
                        && c.id.equals(state.merchant(t.merchantId).officerId);
                if (!mine) continue;
                if (last == null || t.time.isAfter(last)) last = t.time;
                if (!t.time.toLocalDate().equals(today)) continue;
                if ("sale".equals(t.type)) sales += t.amount;
                else allocation += t.amount;
            }
            JSONObject o = new JSONObject();
            o.put("Coid", c.id);
            o.put("CoFullName", c.fullName);
            o.put("CoBalance", c.balance);
            o.put("CoAlloction", allocation);
            o.put("CoSales", sales);
            o.put("CoTotalOutlet", state.merchantsOf(c.id).size());
            o.put("CoLastSuccessTrx", last == null ? "N/A" : State.format(last));
            a.put(o);
        }
        return ok("OK").put("CollectionOfficerWiseTodaysPerformance", a).toString();
    }

    private String merchantAndCoList(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        JSONArray merchants = new JSONArray();
        for (Merchant m : state.merchants.values()) {
            JSONObject o = new JSONObject();
            o.put("user_id", m.userId);
            o.put("retailer_code", m.retailerCode);
            o.put("name_of_outlet", m.outlet);
            o.put("balance", money(m.balance));
            o.put("mob_no", orNull(m.mobNo));
            o.put("co_id", state.officer(m.officerId) == null ? JSONObject.NULL : m.officerId);
            o.put("co_Name", coName(m));
            merchants.put(o);
        }
        JSONArray officers = new JSONArray();
        for (Officer c : state.officers.values()) officers.put(new JSONObject().put("id", c.id).put("full_name", c.fullName));
        JSONObject o = ok("OK");
        o.put("RIDWiseInfoWithCO", merchants);
        o.put("COInfo", officers);
        return o.toString();
    }

    private String tagCo(Map<String, String> p) throws JSONException {
        String bad = badDealer(p);
        if (bad != null) return err("401", bad);
        Merchant m = state.merchant(p.get("retailerId"));
        if (m == null) return err("404", "Unknown merchant");
        Officer c = state.officer(p.get("collectorId"));
        if (c == null) return err("404", "Unknown collection officer");
        if ("1".equals(p.get("status"))) {
            m.officerId = c.id;
            return ok(m.outlet + " tagged to " + c.fullName).toString();
        }
        if ("0".equals(p.get("status"))) {
            if (!c.id.equals(m.officerId)) return err("400", m.outlet + " is not tagged to " + c.fullName);
            m.officerId = null;
            return ok(m.outlet + " untagged from " + c.fullName).toString();
        }
        return err("400", "status must be 0 or 1");
    }

    // ---- §25-§28 reports (HTML) ----

    private String report(String name, Map<String, String> q) {
        if (badDealer(q) != null)
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Error</title></head>"
                    + "<body><h3>Invalid dealer</h3><p>This report is not available.</p></body></html>";
        LocalDate today = LocalDate.now(), yesterday = today.minusDays(1);
        List<String[]> rows = new ArrayList<>();
        String title;
        String[] head;
        switch (name) {
            case "report_dormant":
                title = "Dormant retailers (no successful transaction for 7 days or more)";
                head = new String[]{"Retailer code", "Outlet", "Collector", "Last successful transaction"};
                for (Merchant m : state.merchants.values()) {
                    LocalDateTime last = state.lastSuccess(m);
                    if (last == null || !last.toLocalDate().isAfter(today.minusDays(7)))
                        rows.add(new String[]{m.retailerCode, m.outlet, collector(m), last == null ? "Never" : State.format(last)});
                }
                break;
            case "report_low_balance":
                title = "Low balance retailers (PW balance below 1000)";
                head = new String[]{"Retailer code", "Outlet", "Collector", "PW balance"};
                for (Merchant m : state.merchants.values())
                    if (m.balance < 1000) rows.add(new String[]{m.retailerCode, m.outlet, collector(m), money(m.balance)});
                break;
            case "report_last_day_sales":
                title = "Last day sales (" + yesterday + ")";
                head = new String[]{"Retailer code", "Outlet", "Transactions", "Sales"};
                for (Merchant m : state.merchants.values()) {
                    long count = 0, sum = 0;
                    for (Txn t : state.transactions)
                        if ("sale".equals(t.type) && m.userId.equals(t.merchantId) && t.time.toLocalDate().equals(yesterday)) {
                            count++;
                            sum += t.amount;
                        }
                    if (count > 0) rows.add(new String[]{m.retailerCode, m.outlet, String.valueOf(count), money(sum)});
                }
                break;
            case "report_retail_activation":
                title = "Retail activation (last 30 days)";
                head = new String[]{"Retailer code", "Outlet", "Collector", "Activated"};
                for (Merchant m : state.merchants.values())
                    if (!m.activated.toLocalDate().isBefore(today.minusDays(30)))
                        rows.add(new String[]{m.retailerCode, m.outlet, collector(m), State.format(m.activated)});
                break;
            default:
                return null;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(title)).append("</title></head><body><h3>").append(html(title)).append("</h3><table border=\"1\"><tr>");
        for (String h : head) b.append("<th>").append(html(h)).append("</th>");
        b.append("</tr>");
        for (String[] row : rows) {
            b.append("<tr>");
            for (String cell : row) b.append("<td>").append(html(cell)).append("</td>");
            b.append("</tr>");
        }
        b.append("</table>");
        if (rows.isEmpty()) b.append("<p>No retailers.</p>");
        return b.append("</body></html>").toString();
    }

    private String collector(Merchant m) {
        Officer o = state.officer(m.officerId);
        return o == null ? "Not assigned" : o.fullName;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small PNG for notifications that carry an image. */
    private static byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x5d99c4));
        g.fillRect(0, 0, 240, 120);
        g.setColor(Color.WHITE);
        g.fillRect(20, 45, 200, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
