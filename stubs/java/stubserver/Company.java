// Stands in for the company's server logic (accounts, prices, orders, payments, lists) behind StubServer; callers hold Company.class.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wilddog.client.WilddogSync;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Company {

    static final Map<String, byte[]> files = new HashMap<>();
    static final Map<String, String> sms = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, JSONObject> customers = new LinkedHashMap<>();
    private static final Map<String, Map<String, JSONObject>> tree = new HashMap<>();
    private static final Map<String, String> currentIds = new HashMap<>();
    private static final List<JSONObject> charges = new ArrayList<>(), invoices = new ArrayList<>(), feedback = new ArrayList<>(), cityOrders = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();
    private static JSONObject seed;
    private static String base;
    private static int nextId, nextCustomer = 1, nextVoucher = 1;

    static void load(JSONObject s, String baseUrl) {
        seed = s;
        base = baseUrl;
        nextId = s.getIntValue("next_order_id");
        for (Map.Entry<String, Object> f : s.getJSONObject("files").entrySet()) {
            files.put(f.getKey(), Base64.getDecoder().decode((String) f.getValue()));
        }
        for (String node : new String[]{"orders", "knight_orders", "car_orders", "drivers", "knights", "cardrivers", "drivers_online_baichuantong"}) {
            tree.put(node, new LinkedHashMap<String, JSONObject>());
        }
        for (String node : new String[]{"drivers", "knights", "cardrivers"}) {
            for (Object d : s.getJSONArray(node)) {
                JSONObject driver = (JSONObject) d;
                tree.get(node).put(driver.getString("id"), driver);
                WilddogSync.getInstance().getReference(node + "/" + driver.getString("id")).setValue(new HashMap<>(driver));
            }
        }
        for (Object o : s.getJSONArray("customers")) {
            JSONObject c = newCustomer(((JSONObject) o).getString("customer_id"), ((JSONObject) o).getString("mobile"));
            c.putAll((JSONObject) o);
        }
        route("dj/customersv2/account", Company::smsCode);
        route("dj/androidcustomers/account_verify/v1", Company::login);
        route("dj/customersv2/fresh_customer_info", Company::customerInfo);
        route("dj/androidcustomers/get_branchs_phone", Company::branchPhone);
        route("dj/customersv2/get_notifications_id", Company::notificationIds);
        route("dj/androidcustomers/get_notifications", Company::notifications);
        route("dj/customersv1/get_slides", Company::slides);
        route("dj/customersv2/customer_check_update", Company::checkUpdate);
        route("dj/customersv1/get_price_for_app", Company::djPrices);
        route("pt/androidcustomers/get_price_new", Company::ptPrices);
        route("zc/androidcustomers/get_car_price", Company::carPrices);
        route("dj/customersv2/order_oneclick/v3", Company::orderOneclick);
        route("dj/androidcustomers/get_current_orders", Company::djCurrent);
        route("pt/androidcustomers/get_current_orders_new", Company::ptCurrent);
        route("zc/androidcustomers/get_order_now", Company::carCurrent);
        route("dj/androidcustomers/check_order_status", Company::djReassign);
        route("pt/androidcustomers/check_order_status", Company::ptReassign);
        route("dj/orders/customer_cancel_order", Company::djCancel);
        route("pt/knight_orders/customer_cancel_order", Company::ptCancel);
        route("zc/car_orders/customer_cancel_order", Company::carCancel);
        route("zc/customersv1/customer_cancel_order", Company::carCancel);
        route("dj/customersv1/balance_pay_order", Company::djBalancePay);
        route("zc/customersv1/balance_pay_car_order", Company::carBalancePay);
        route("pt/androidcustomers/balance_pay_order", Company::ptBalancePay);
        route("pt/androidcustomers/balance_pay_difference", Company::ptDifferencePay);
        route("pt/androidcustomers/balance_pay_create_order", Company::ptCreatePaid);
        route("pt/androidcustomers/balance_pay_create_list", Company::ptCreatePaid);
        route("pt/androidcustomers/order_new", Company::ptOrderNew);
        route("dj/customersv2/charge_for_order", Company::charge);
        route("pt/customersv1/charge_for_order", Company::charge);
        route("pt/customersv1/charge_for_difference", Company::charge);
        route("pt/androidcustomers/charge_for_create_order", Company::charge);
        route("pt/androidcustomers/charge_for_create_list", Company::charge);
        route("zc/customersv1/charge_for_car_order", Company::charge);
        route("dj/customersv1/charge", Company::charge);
        route("dj/androidcustomers/get_comments", Company::comments);
        route("dj/customersv1/get_my_vouchers", Company::myVouchers);
        route("pt/customersv1/get_my_vouchers_pay", Company::typeVouchers);
        route("dj/customersv1/get_order_history/v1", Company::history);
        route("dj/androidcustomers/get_invite_info", Company::inviteInfo);
        route("dj/customersv2/get_customer_invoice", Company::invoiceList);
        route("dj/customersv2/customer_invoice", Company::invoice);
        route("dj/androidcustomers/feedback/v1", Company::feedback);
        route("dj/customersv2/get_keep_driver", Company::keptDrivers);
        route("dj/customersv2/cancel_keep_driver", Company::cancelKeep);
        route("zc/customersv1/get_route_lines", Company::routeLines);
        route("pt/customersv2/get_route_lines", Company::routeLines);
        route("zc/customersv1/order_car", Company::cityCar);
        route("pt/customersv2/city_order", Company::cityErrand);
        route("zc/androidcustomers/order_car", Company::carOrder);
    }

    private static void route(String path, StubServer.Api api) {
        StubServer.routes.put(path, api);
    }

    // ---- accounts ----

    static JSONObject smsCode(Map<String, String> p) {
        String phone = p.getOrDefault("phoneno", "");
        if (!phone.matches("\\d{11}")) return fail("message", "手机号码格式不正确");
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        sms.put(phone, "【示例出行】您的验证码是" + code + "，请勿告诉他人。");
        System.out.println("[SMS to " + phone + "] " + sms.get(phone));
        return pass().fluentPut("message", "验证码已发送");
    }

    static JSONObject login(Map<String, String> p) {
        String phone = p.getOrDefault("phoneno", "");
        String code = codes.get(phone);
        if (code == null || !code.equals(p.get("smscode"))) return fail("message", "验证码错误");
        codes.remove(phone);
        for (JSONObject c : customers.values()) {
            if (phone.equals(c.getString("mobile"))) return user(c);
        }
        JSONObject c = newCustomer(String.valueOf(nextCustomer), phone);
        for (Object v : seed.getJSONArray("new_customer_vouchers")) giveVoucher(c, (JSONObject) v);
        return user(c);
    }

    static JSONObject customerInfo(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        return c == null ? fail("message", "用户不存在") : user(c);
    }

    private static JSONObject newCustomer(String id, String phone) {
        JSONObject c = new JSONObject(new LinkedHashMap<String, Object>());
        c.putAll(seed.getJSONObject("customer_defaults"));
        c.put("customer_id", id);
        c.put("mobile", phone);
        c.put("name", phone.substring(0, 3) + "****" + phone.substring(7));
        c.put("kept_drivers", new JSONArray());
        c.put("vouchers", new JSONArray());
        StringBuilder invite = new StringBuilder();
        for (int i = 0; i < 6; i++) invite.append("ABCDEFGHJKMNPQRSTUVWXYZ23456789".charAt(random.nextInt(31)));
        c.put("invite_code", invite.toString());
        customers.put(id, c);
        nextCustomer = Math.max(nextCustomer, Integer.parseInt(id) + 1);
        return c;
    }

    private static JSONObject user(JSONObject c) {
        JSONObject u = pass();
        for (Map.Entry<String, Object> e : c.entrySet()) {
            if (!(e.getValue() instanceof JSONArray)) u.put(e.getKey(), e.getValue());
        }
        return u;
    }

    private static void giveVoucher(JSONObject c, JSONObject template) {
        JSONObject v = new JSONObject(new LinkedHashMap<String, Object>());
        v.put("voucher_id", String.valueOf(nextVoucher++));
        v.putAll(template);
        v.put("is_used", "0");
        c.getJSONArray("vouchers").add(v);
    }

    // ---- branch information ----

    static JSONObject branchPhone(Map<String, String> p) {
        JSONObject b = branchNamed(p.get("city"));
        return new JSONObject().fluentPut("result", "success").fluentPut("phone", (b == null ? branches().getJSONObject(0) : b).getString("phone"));
    }

    static JSONObject notificationIds(Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        for (Object a : seed.getJSONArray("announcements")) ids.add(((JSONObject) a).getString("id"));
        return pass().fluentPut("notifications", String.join(",", ids));
    }

    static JSONObject notifications(Map<String, String> p) {
        List<Object> all = new ArrayList<>(seed.getJSONArray("announcements"));
        Collections.reverse(all);
        List<Object> page = page(all, p.get("page_number"));
        if (page.isEmpty() && (int) num(p.get("page_number")) > 0) return fail("msg", "没有更多消息了").fluentPut("result", "0");
        return new JSONObject().fluentPut("result", "1").fluentPut("annoucements", page);
    }

    static JSONObject slides(Map<String, String> p) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("slides")) {
            JSONObject s = (JSONObject) ((JSONObject) o).clone();
            s.put("img", base + "dj/" + s.getString("img"));
            if (!s.getString("redirect").isEmpty()) s.put("redirect", base + "dj/" + s.getString("redirect"));
            out.add(s);
        }
        return pass().fluentPut("slides", out);
    }

    static JSONObject checkUpdate(Map<String, String> p) {
        JSONObject v = seed.getJSONObject("version");
        if (num(v.getString("code")) <= num(p.get("version"))) return fail("message", "已是最新版本");
        return pass().fluentPut("currentversion", v.getString("name")).fluentPut("updateurl", base + "dj/files/" + v.getString("file"));
    }

    static JSONObject djPrices(Map<String, String> p) {
        String name = p.getOrDefault("branch_name", "");
        JSONObject b = name.isEmpty() || name.equals("null") ? branches().getJSONObject(0) : branchNamed(name);
        return b == null ? fail("message", "该城市暂未开通") : pass().fluentPut("prices", tables(b, "prices"));
    }

    static JSONObject ptPrices(Map<String, String> p) {
        JSONObject b = nearestBranch(p);
        return pass().fluentPut("knight_prices", tables(b, "knight_prices")).fluentPut("knight_share_prices", tables(b, "knight_share_prices"));
    }

    static JSONObject carPrices(Map<String, String> p) {
        return pass().fluentPut("car_prices", tables(nearestBranch(p), "car_prices"));
    }

    private static JSONArray branches() {
        return seed.getJSONArray("branches");
    }

    private static JSONObject branchNamed(String name) {
        for (Object b : branches()) {
            String n = ((JSONObject) b).getString("name");
            if (name != null && (n.equals(name) || name.equals(n.replaceFirst("市$", "")) || n.equals(name.replaceFirst("市$", "")))) return (JSONObject) b;
        }
        return null;
    }

    private static JSONObject nearestBranch(Map<String, String> p) {
        JSONObject best = null;
        for (Object o : branches()) {
            JSONObject b = (JSONObject) o;
            if (best == null || km(p, b) < km(p, best)) best = b;
        }
        return best;
    }

    private static double km(Map<String, String> p, JSONObject b) {
        return km(num(p.get("latitude")), num(p.get("longitude")), b.getDoubleValue("latitude"), b.getDoubleValue("longitude"));
    }

    /** The branch's price tables, is_current_price "1" for those whose hours ("HH:mm-HH:mm", may wrap midnight) hold now. */
    private static JSONArray tables(JSONObject branch, String kind) {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        JSONArray out = new JSONArray();
        for (Object o : branch.getJSONArray(kind)) {
            JSONObject t = (JSONObject) ((JSONObject) o).clone();
            String[] h = t.getString("hours").split("-");
            boolean current = false;
            if (h.length == 2) {
                int from = minutes(h[0]), to = minutes(h[1]);
                current = from <= to ? minute >= from && minute < to : minute >= from || minute < to;
            }
            t.put("is_current_price", current ? "1" : "0");
            out.add(t);
        }
        return out;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    // ---- orders: driver (orders/), errand (knight_orders/), car (car_orders/) ----

    static JSONObject orderOneclick(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("msg", "请先登录");
        String driver = p.getOrDefault("driver_id", "");
        if (driver.isEmpty() || driver.equals("-1")) return fail("msg", "附近没有司机");
        List<String> chosen = new ArrayList<>();
        chosen.add(driver);
        int amount = Math.max(1, (int) num(p.getOrDefault("amount", "1")));
        String first = null;
        for (int i = 0; i < amount; i++) {
            String d = i == 0 ? driver : nearestOnline(num(p.get("latitude")), num(p.get("longitude")), chosen);
            if (d != null) chosen.add(d);
            JSONObject o = newOrder(c, p);
            o.put("driver_id", d == null ? "" : d);
            o.put("status", d == null ? "0" : "1");
            o.put("driver_latitude", "0");
            o.put("driver_longitude", "0");
            o.put("address_label", p.getOrDefault("address", ""));
            String start = p.getOrDefault("start_time", "0");
            o.put("time", format(new Date(System.currentTimeMillis() + (long) (num(start) * 60000))));
            o.putIfAbsent("is_time_order", "0");
            save("orders", o);
            if (first == null) first = o.getString("id");
        }
        return pass().fluentPut("order_id", first).fluentPut("msg", "订单已下发");
    }

    static JSONObject carOrder(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "请先登录");
        String driver = p.getOrDefault("cardriver_id", "");
        if (driver.isEmpty() || driver.equals("-1")) return fail("message", "附近没有司机");
        JSONObject o = newOrder(c, p);
        o.put("order_type", "1");
        o.put("cardriver_id", driver);
        o.put("cardriver_latitude", "0");
        o.put("cardriver_longitude", "0");
        o.put("address_label", p.getOrDefault("address", ""));
        save("car_orders", o);
        return pass().fluentPut("message", "下单成功,请等待司机接单").fluentPut("order_id", o.getString("id"));
    }

    static JSONObject cityCar(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "请先登录");
        JSONObject line = line(p.get("line_id"));
        int seats = (int) num(p.get("seat_num"));
        if (line == null) return fail("message", "线路不存在");
        if (seats < 1) return fail("message", "座位数有误");
        JSONObject o = newOrder(c, p);
        o.put("order_type", "2");
        o.put("cardriver_id", "");
        o.put("cardriver_latitude", "0");
        o.put("cardriver_longitude", "0");
        o.put("address_label", line.getString("start_city") + "-" + line.getString("end_city") + " " + line.getString("start_time"));
        o.put("expect_money", money(num(line.getString("price")) * seats));
        save("car_orders", o);
        return pass().fluentPut("message", "预约成功").fluentPut("order_id", o.getString("id"));
    }

    static JSONObject cityErrand(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "请先登录");
        JSONObject line = line(p.get("line_id"));
        int goods = (int) num(p.get("goods_num"));
        if (line == null) return fail("message", "线路不存在");
        if (goods < 1) return fail("message", "货物件数有误");
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(p));
        o.put("id", String.valueOf(nextId++));
        o.put("created_at", format(new Date()));
        cityOrders.add(o);
        return pass().fluentPut("message", "预约成功，请等待配送员联系").fluentPut("order_id", o.getString("id"));
    }

    static JSONObject ptOrderNew(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "请先登录");
        if (p.getOrDefault("knight_id", "").isEmpty()) return fail("message", "附近没有配送员");
        JSONObject o = knightOrder(c, p);
        save("knight_orders", o);
        return pass().fluentPut("order_id", o.getString("id"));
    }

    /** bwm (balance_pay_create_order) and dpd (balance_pay_create_list): the order is created paid from the credit. */
    static JSONObject ptCreatePaid(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "请先登录");
        if (p.getOrDefault("knight_id", "").isEmpty()) return fail("message", "附近没有配送员");
        double subtotal = num(p.get("subtotal"));
        if (subtotal <= 0) return fail("message", "订单金额有误");
        JSONObject voucher = voucher(c, p.get("voucher_id"));
        double total = Math.max(0, subtotal - voucherValue(voucher, subtotal));
        if (num(c.getString("credit")) < total) return fail("message", "余额不足");
        JSONObject o = knightOrder(c, p);
        pay(c, voucher, total);
        o.put("online_pay_status", "1");
        o.put("pay_style", "1");
        o.put("paid_amount", money(total));
        o.put("front_money", money(total));
        save("knight_orders", o);
        return pass().fluentPut("orders", o);
    }

    private static JSONObject knightOrder(JSONObject c, Map<String, String> p) {
        JSONObject o = newOrder(c, p);
        o.remove("balance");
        o.remove("voucher_credit");
        o.put("reject_knight_id", "");
        o.put("front_money", "0");
        o.put("good_charge", "0");
        for (String k : new String[]{"subtotal", "distance", "good_weight", "is_share_order", "list_time"}) o.putIfAbsent(k, "0");
        o.putIfAbsent("knight_type", "1");
        return o;
    }

    private static JSONObject newOrder(JSONObject c, Map<String, String> p) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(p));
        o.remove("appname");
        o.remove("company");
        String id = String.valueOf(nextId++);
        o.put("id", id);
        o.put("order_id", id);
        o.put("c_id", c.getString("customer_id"));
        o.put("status", "1");
        o.put("reject_driver_id", "");
        o.put("created_at", format(new Date()));
        o.put("time", o.getString("created_at"));
        o.put("pay_style", "0");
        o.put("online_pay_status", "0");
        for (String k : new String[]{"distance", "driving_charge", "waiting_charge", "waiting_time"}) o.putIfAbsent(k, "0");
        return o;
    }

    static JSONObject djCurrent(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("msg", "用户不存在");
        JSONArray out = new JSONArray();
        for (JSONObject o : open("orders", p.get("c_id"))) {
            JSONObject d = tree.get("drivers").getOrDefault(o.getString("driver_id"), new JSONObject());
            JSONObject row = new JSONObject(new LinkedHashMap<String, Object>());
            row.put("order_id", o.getString("id"));
            row.put("start_address", o.getString("address_label"));
            for (String k : new String[]{"status", "driver_id", "online_pay_status", "pay_style", "driving_charge", "time", "created_at"}) {
                row.put(k, o.getString(k));
            }
            row.put("driver_lat", o.getString("driver_latitude"));
            row.put("driver_lng", o.getString("driver_longitude"));
            row.put("name", d.getString("name") == null ? "" : d.getString("name"));
            row.put("account", d.getString("account") == null ? "" : d.getString("account"));
            row.put("mobile", d.getString("mobile") == null ? "" : d.getString("mobile"));
            out.add(row);
        }
        return pass().fluentPut("order", out);
    }

    static JSONObject ptCurrent(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("msg", "用户不存在");
        return pass().fluentPut("order", open("knight_orders", p.get("c_id")));
    }

    static JSONObject carCurrent(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("msg", "用户不存在").fluentPut("result", "0");
        JSONArray out = new JSONArray();
        for (JSONObject o : open("car_orders", p.get("c_id"))) {
            JSONObject d = tree.get("cardrivers").getOrDefault(o.getString("cardriver_id"), new JSONObject());
            JSONObject row = (JSONObject) o.clone();
            row.put("driver_name", d.getString("name") == null ? "" : d.getString("name"));
            row.put("driver_contact_phone", d.getString("mobile") == null ? "" : d.getString("mobile"));
            out.add(row);
        }
        return new JSONObject().fluentPut("result", "1").fluentPut("carorders", out);
    }

    /** Hands a waiting order to the next driver the app picked (driver_id, or cardriver_id for car orders). */
    static JSONObject djReassign(Map<String, String> p) {
        return p.containsKey("cardriver_id") ? reassign(p, "car_orders", "cardriver_id") : reassign(p, "orders", "driver_id");
    }

    static JSONObject ptReassign(Map<String, String> p) {
        return reassign(p, "knight_orders", "knight_id");
    }

    private static JSONObject reassign(Map<String, String> p, String coll, String field) {
        JSONObject o = own(coll, p.get("order_id"), p.get("c_id"));
        if (o == null) return fail("message", "订单不存在");
        if (!o.getString("status").equals("0") && !o.getString("status").equals("1")) return fail("message", "订单已被接单或已结束");
        String next = p.getOrDefault(field, "");
        if (next.isEmpty() || next.equals("-1")) return fail("message", "附近没有司机");
        update(coll, o, field, next, "status", "1");
        return pass();
    }

    static JSONObject djCancel(Map<String, String> p) {
        return cancel("orders", p.get("order_id"), p.get("c_id"));
    }

    static JSONObject ptCancel(Map<String, String> p) {
        return cancel("knight_orders", p.get("order_id"), p.get("c_id"));
    }

    static JSONObject carCancel(Map<String, String> p) {
        return cancel("car_orders", p.get("car_order_id"), p.get("c_id"));
    }

    /** Status "4"; an order already paid from the credit gets the money back. */
    private static JSONObject cancel(String coll, String id, String cid) {
        JSONObject o = own(coll, id, cid);
        if (o == null) return fail("msg", "订单不存在").fluentPut("result", "0");
        if (!Arrays.asList("0", "1", "2", "5").contains(o.getString("status"))) {
            return fail("msg", "订单已开始服务，无法取消").fluentPut("result", "0");
        }
        double paid = num(o.getString("paid_amount"));
        if (paid > 0) {
            JSONObject c = customers.get(cid);
            c.put("credit", money(num(c.getString("credit")) + paid));
        }
        update(coll, o, "status", "4", "paid_amount", "0");
        return new JSONObject().fluentPut("result", "1").fluentPut("msg", "订单已取消");
    }

    // ---- payments ----

    static JSONObject djBalancePay(Map<String, String> p) {
        return finishedOrderPay("orders", p.get("order_id"), p.get("c_id"));
    }

    static JSONObject carBalancePay(Map<String, String> p) {
        return finishedOrderPay("car_orders", p.get("car_order_id"), p.get("c_id"));
    }

    /** A finished driver/car order (status 7 or 8) paid in full from the credit: driving_charge + waiting_charge. */
    private static JSONObject finishedOrderPay(String coll, String id, String cid) {
        JSONObject c = customers.get(cid);
        JSONObject o = own(coll, id, cid);
        if (o == null) return fail("msg", "订单不存在");
        if ("1".equals(o.getString("online_pay_status"))) return fail("msg", "订单已支付");
        if (!o.getString("status").equals("7") && !o.getString("status").equals("8")) return fail("msg", "订单尚未完成");
        double total = num(o.getString("driving_charge")) + num(o.getString("waiting_charge"));
        if (num(c.getString("credit")) < total) return fail("msg", "余额不足");
        pay(c, null, total);
        update(coll, o, "status", "8", "online_pay_status", "1", "pay_style", "1", "paid_amount", money(total));
        return pass().fluentPut("message", "支付成功").fluentPut("credit", c.getString("credit"));
    }

    /** bws: the errand order, priced by the knight (status 7, subtotal), paid from the credit less the chosen voucher. */
    static JSONObject ptBalancePay(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        JSONObject o = own("knight_orders", p.get("order_id"), p.get("c_id"));
        if (o == null) return fail("msg", "订单不存在");
        if ("1".equals(o.getString("online_pay_status"))) return fail("msg", "订单已支付");
        if (!o.getString("status").equals("7")) return fail("msg", "等待配送员确认金额");
        double subtotal = num(o.getString("subtotal"));
        JSONObject voucher = voucher(c, p.get("voucher_id"));
        double total = Math.max(0, subtotal - voucherValue(voucher, subtotal));
        if (num(c.getString("credit")) < total) return fail("msg", "余额不足");
        pay(c, voucher, total);
        update("knight_orders", o, "status", "8", "online_pay_status", "1", "pay_style", "1", "paid_amount", money(total));
        return pass().fluentPut("message", "支付成功");
    }

    /** The difference a knight asked for (price_difference, or good_charge above front_money), paid from the credit. */
    static JSONObject ptDifferencePay(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        JSONObject o = own("knight_orders", p.get("order_id"), p.get("c_id"));
        if (o == null) return fail("msg", "订单不存在");
        double diff = o.containsKey("price_difference") ? num(o.getString("price_difference"))
                : num(o.getString("good_charge")) - num(o.getString("front_money"));
        if (diff <= 0) return fail("msg", "无需补差价");
        if (num(c.getString("credit")) < diff) return fail("msg", "余额不足");
        c.put("credit", money(num(c.getString("credit")) - diff));
        update("knight_orders", o, "price_difference", null, "front_money", money(num(o.getString("front_money")) + diff),
                "paid_amount", money(num(o.getString("paid_amount")) + diff));
        return pass().fluentPut("message", "支付成功");
    }

    /** Billing stand-in: records an unpaid charge and answers pay parameters that no installed app will complete. */
    static JSONObject charge(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "请先登录");
        if (num(p.get("amount")) <= 0) return fail("message", "支付金额有误");
        JSONObject pay = seed.getJSONObject("pay");
        JSONObject record = new JSONObject(new LinkedHashMap<String, Object>(p));
        String no = "CH" + System.currentTimeMillis() + charges.size();
        record.put("charge_no", no);
        record.put("status", "unpaid");
        charges.add(record);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        if ("1".equals(p.get("pay_style"))) {
            String nonce = Long.toHexString(random.nextLong());
            JSONObject wx = new JSONObject(new LinkedHashMap<String, Object>());
            wx.put("appid", pay.getString("wechat_appid"));
            wx.put("nonce_str", nonce);
            wx.put("package", "Sign=WXPay");
            wx.put("timestamp", timestamp);
            // The sign is the upper-case MD5 of this JSON text followed by the charge number, not
            // WeChat Pay's signature, which is an MD5 over the sorted key=value pairs joined with
            // the merchant key.
            wx.put("sign", md5(wx.toJSONString() + no).toUpperCase(Locale.ROOT));
            return pass().fluentPut("partnerid", pay.getString("wechat_partnerid")).fluentPut("prepay_id", "wx" + no).fluentPut("wxpay", wx);
        }
        String biz = "{\"out_trade_no\":\"" + no + "\",\"total_amount\":\"" + p.get("amount") + "\",\"subject\":\"示例出行\"}";
        String order = "app_id=" + pay.getString("alipay_app_id") + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + timestamp + "&version=1.0";
        // The appended sign is an MD5 hex digest of the order string, not the Base64 RSA-SHA256
        // signature from the merchant key that Alipay expects for sign_type RSA2.
        return pass().fluentPut("alipay", order + "&sign=" + md5(order));
    }

    /** Takes the total from the credit and uses up the voucher. */
    private static void pay(JSONObject c, JSONObject voucher, double total) {
        c.put("credit", money(num(c.getString("credit")) - total));
        if (voucher != null) voucher.put("is_used", "1");
    }

    private static JSONObject voucher(JSONObject c, String id) {
        for (Object v : c.getJSONArray("vouchers")) {
            JSONObject voucher = (JSONObject) v;
            if (voucher.getString("voucher_id").equals(id) && "0".equals(voucher.getString("is_used"))) return voucher;
        }
        return null;
    }

    /** Fixed money (type "1"), else the discount (pay voucher_discount %) capped at voucher_max_amount. */
    private static double voucherValue(JSONObject v, double subtotal) {
        if (v == null) return 0;
        if ("1".equals(v.getString("voucher_type"))) return num(v.getString("voucher_money"));
        return Math.min(subtotal * (100 - num(v.getString("voucher_discount"))) / 100, num(v.getString("voucher_max_amount")));
    }

    // ---- lists of the account screens ----

    static JSONObject comments(Map<String, String> p) {
        JSONArray out = new JSONArray();
        for (Object o : seed.getJSONArray("comments")) {
            if (((JSONObject) o).getString("driver_id").equals(p.get("driver_id"))) out.add(o);
        }
        return pass().fluentPut("comments", out);
    }

    static JSONObject myVouchers(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        return c == null ? fail("message", "用户不存在") : pass().fluentPut("vouchers", c.getJSONArray("vouchers"));
    }

    static JSONObject typeVouchers(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "用户不存在");
        JSONArray out = new JSONArray();
        for (Object o : c.getJSONArray("vouchers")) {
            JSONObject v = (JSONObject) o;
            String type = v.getString("knight_type");
            if ("0".equals(v.getString("is_used")) && (type.equals("all") || type.equals(p.get("type")))) out.add(v);
        }
        return pass().fluentPut("vouchers", out);
    }

    static JSONObject history(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("message", "用户不存在");
        List<Object> done = new ArrayList<>();
        for (JSONObject o : tree.get("orders").values()) {
            if (p.get("c_id").equals(o.getString("c_id")) && (o.getString("status").equals("8") || o.getString("status").equals("9"))) done.add(0, o);
        }
        return pass().fluentPut("orders", page(done, p.get("page_number")));
    }

    static JSONObject inviteInfo(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "用户不存在");
        return pass().fluentPut("invite_code", c.getString("invite_code")).fluentPut("content", seed.getString("invite_content"));
    }

    static JSONObject invoiceList(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("message", "用户不存在");
        JSONArray out = new JSONArray();
        for (JSONObject i : invoices) {
            if (i.getString("c_id").equals(p.get("c_id"))) out.add(0, i);
        }
        return pass().fluentPut("invoices", out);
    }

    static JSONObject invoice(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("message", "用户不存在");
        if (num(p.get("amount")) <= 0) return fail("message", "开票金额有误");
        JSONObject i = new JSONObject(new LinkedHashMap<String, Object>());
        i.put("id", String.valueOf(invoices.size() + 1));
        i.put("c_id", p.get("c_id"));
        i.put("title", p.getOrDefault("title", ""));
        i.put("amount", money(num(p.get("amount"))));
        i.put("email", p.getOrDefault("email", ""));
        i.put("created_at", format(new Date()));
        invoices.add(i);
        return pass().fluentPut("message", "发票申请已提交");
    }

    static JSONObject feedback(Map<String, String> p) {
        if (!customers.containsKey(p.get("c_id"))) return fail("message", "用户不存在");
        if (p.getOrDefault("content", "").trim().isEmpty()) return fail("message", "反馈内容不能为空");
        JSONObject f = new JSONObject(new LinkedHashMap<String, Object>(p));
        f.put("created_at", format(new Date()));
        feedback.add(f);
        return pass().fluentPut("message", "感谢您的反馈");
    }

    static JSONObject keptDrivers(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "用户不存在");
        JSONArray out = new JSONArray();
        for (Object id : c.getJSONArray("kept_drivers")) {
            JSONObject d = tree.get("drivers").get(String.valueOf(id));
            if (d != null) out.add(d);
        }
        return pass().fluentPut("drivers", out);
    }

    static JSONObject cancelKeep(Map<String, String> p) {
        JSONObject c = customers.get(p.get("c_id"));
        if (c == null) return fail("message", "用户不存在");
        if (!c.getJSONArray("kept_drivers").remove(p.get("driver_id"))) return fail("message", "该司机不在收藏中");
        return pass().fluentPut("message", "已取消收藏");
    }

    static JSONObject routeLines(Map<String, String> p) {
        return pass().fluentPut("lines", seed.getJSONArray("route_lines"));
    }

    private static JSONObject line(String id) {
        for (Object o : seed.getJSONArray("route_lines")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    // ---- the sync tree: the server writes orders there and mirrors what the driver apps (the tests) write ----

    /** Called on the main thread with a node's new value. */
    static void mirror(String node, Object value) {
        Map<String, JSONObject> m = tree.get(node);
        if (!node.endsWith("orders")) m.clear();
        if (value instanceof List) {
            Map<String, Object> byIndex = new LinkedHashMap<>();
            for (int i = 0; i < ((List<?>) value).size(); i++) byIndex.put(String.valueOf(i), ((List<?>) value).get(i));
            value = byIndex;
        }
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() instanceof Map) {
                    @SuppressWarnings("unchecked") Map<String, Object> fields = (Map<String, Object>) e.getValue();
                    m.put(String.valueOf(e.getKey()), new JSONObject(new LinkedHashMap<>(fields)));
                }
            }
        }
        if (node.equals("orders")) currentOrderIds();
    }

    private static void save(String coll, JSONObject o) {
        tree.get(coll).put(o.getString("id"), o);
        WilddogSync.getInstance().getReference(coll + "/" + o.getString("id")).setValue(new LinkedHashMap<>(o));
        if (coll.equals("orders")) currentOrderIds();
    }

    private static void update(String coll, JSONObject o, Object... keyValues) {
        Map<String, Object> changes = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            changes.put((String) keyValues[i], keyValues[i + 1]);
            if (keyValues[i + 1] == null) o.remove(keyValues[i]);
            else o.put((String) keyValues[i], keyValues[i + 1]);
        }
        WilddogSync.getInstance().getReference(coll + "/" + o.getString("id")).updateChildren(changes);
        if (coll.equals("orders")) currentOrderIds();
    }

    /** users/<c_id>/current_order_ids: the customer's open driver orders, comma-separated (absent when none). */
    private static void currentOrderIds() {
        for (String cid : customers.keySet()) {
            List<String> ids = new ArrayList<>();
            for (JSONObject o : open("orders", cid)) ids.add(o.getString("id"));
            String joined = String.join(",", ids);
            if (!joined.equals(currentIds.getOrDefault(cid, ""))) {
                currentIds.put(cid, joined);
                WilddogSync.getInstance().getReference("users/" + cid + "/current_order_ids").setValue(joined.isEmpty() ? null : joined);
            }
        }
    }

    /** Not cancelled or closed: errands until status 10; driver and car orders until paid (or commented, 9). */
    private static List<JSONObject> open(String coll, String cid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : tree.get(coll).values()) {
            String s = String.valueOf(o.getString("status"));
            boolean closed = coll.equals("knight_orders") ? s.equals("3") || s.equals("4") || s.equals("5") || s.equals("10")
                    : s.equals("3") || s.equals("4") || s.equals("9") || s.equals("8") && "1".equals(o.getString("online_pay_status"));
            if (cid.equals(o.getString("c_id")) && !closed) out.add(o);
        }
        return out;
    }

    private static JSONObject own(String coll, String id, String cid) {
        JSONObject o = tree.get(coll).get(id);
        return o != null && customers.containsKey(cid) && cid.equals(o.getString("c_id")) ? o : null;
    }

    /** The nearest online driver (drivers_online_baichuantong/<id>/l = [lat, lng]) not already taken. */
    private static String nearestOnline(double lat, double lng, List<String> taken) {
        String best = null;
        double bestKm = Double.MAX_VALUE;
        for (Map.Entry<String, JSONObject> e : tree.get("drivers_online_baichuantong").entrySet()) {
            Object l = e.getValue().get("l");
            if (taken.contains(e.getKey()) || !(l instanceof List) || ((List<?>) l).size() < 2) continue;
            double d = km(lat, lng, num(((List<?>) l).get(0)), num(((List<?>) l).get(1)));
            if (d < bestKm) {
                bestKm = d;
                best = e.getKey();
            }
        }
        return best;
    }

    // ---- helpers ----

    static JSONObject pass() {
        return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("result", "pass");
    }

    static JSONObject fail(String key, String message) {
        return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("result", "fail").fluentPut(key, message);
    }

    private static List<Object> page(List<Object> all, String pageNumber) {
        int from = Math.max(0, (int) num(pageNumber)) * 10;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + 10)));
    }

    private static double num(Object s) {
        try {
            return Double.parseDouble(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double v) {
        return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String format(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(d);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
