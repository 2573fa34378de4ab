/*
 * Registers handlers on the Backend that answer the coin, coin-application, order-tracking,
 * points-mall, coupon and sign-in calls from JSON kept in the points, account and machines
 * sections. The handlers change those objects in place, so later calls see the result. A
 * points-mall order starts in addExchangeApi with status X and reduced stock. deductCommodity then
 * takes its points once, and balancePaymentApi or a zero-money deduction marks it F and adds an
 * exchange record; qxddApi cancels only an X order and returns its stock and any points already
 * taken. Coin exchanges and applications live in the machines section, which machines, orders and
 * applies create when absent, and sign-ins are a per-merId list of ISO dates read by signNotes for
 * the Monday-to-Sunday strip and the weekly packet.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** The backend stand-in's answers to coin, points, sign-in and order calls. */
final class Points {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final int PAGE = 10;

    private Points() {
    }

    static void register(Backend b) {
        JSONObject p = b.section("points");
        orders(b).addAll(p.getJSONArray("excOrders"));
        applies(b).addAll(p.getJSONArray("coinApplies"));

        // ---- coins (米币) ----
        b.on("goods.do?getGoodId", call -> Backend.list(p.getJSONArray("coinGoods")));

        b.on("micion.do?getMiCion", call -> {
            String merId = call.param("merId", "");
            int type = call.intParam("type", 1);
            int start = call.intParam("start", 0);
            int length = call.intParam("length", PAGE);
            JSONArray mine = new JSONArray();
            for (Object o : p.getJSONArray("micoinRecords")) {
                JSONObject r = (JSONObject) o;
                if (merId.equals(r.getString("merId")) && r.getIntValue("type") == type) {
                    mine.add(r);
                }
            }
            JSONArray out = new JSONArray();
            for (int i = start; i < Math.min(mine.size(), start + length); i++) {
                out.add(mine.get(i));
            }
            return Backend.obj("result", "获取成功", "data", out);
        });

        // addExc spends the 象棋/QPOS coins, addBigPosExc the POS coins, addScanCodeExc the scan-code coins.
        b.on("order.do?addExc", call -> exchange(b, call, "micion"));
        b.on("order.do?addBigPosExc", call -> exchange(b, call, "micoinpos"));
        b.on("order.do?addScanCodeExc", call -> exchange(b, call, "micoinScanCode"));

        // Coin applications are kept by the machine area (machines.applies). Its addApply knows the
        // machine-shop goods only; this one also takes the coin goods that the coin screens pass on.
        b.on("mibiApply.do?addApply", call -> {
            JSONObject user = user(b, call.param("merId"));
            JSONObject goods = find(p.getJSONArray("coinGoods"), "goodsId", call.param("goodsId", ""));
            if (goods == null && machines(b).getJSONArray("goods") != null) {
                goods = find(machines(b).getJSONArray("goods"), "goodsId", call.param("goodsId", ""));
            }
            JSONObject accepter = accepter(b, call.param("phone", ""));
            int number = call.intParam("number", 0);
            if (user == null || goods == null || number <= 0) {
                return Backend.obj("code", 500, "result", "申请数量有误");
            }
            if (accepter == null || accepter.getString("merId").equals(user.getString("merId"))) {
                return Backend.obj("code", 500, "result", "该手机号不能审批此申请");
            }
            String key = goods.getString("goodsName").contains("支付通") ? "micion" : "micoinpos";
            int left = user.getIntValue(key) - number;
            if (left < 0) {
                return Backend.obj("code", 500, "result", "米币不足");
            }
            user.put(key, String.valueOf(left));
            JSONArray applies = applies(b);
            applies.add(0, Backend.obj("id", nextId(applies, "id"), "merId", user.getString("merId"),
                    "accepterId", accepter.getString("merId"), "goodId", goods.getString("goodsId"),
                    "goodName", goods.getString("goodsName"), "number", number,
                    "applyName", user.getString("name"), "applyPhone", user.getString("phoneNum"),
                    "accepterName", accepter.getString("name"), "accepterPhone", accepter.getString("phoneNum"),
                    "status", 0, "createTime", LocalDateTime.now().format(TIME)));
            return Backend.obj("code", 200, "result", "申请成功，等待审批");
        });

        // ---- coin-exchange and machine orders: kept by the machine area (machines.orders) ----
        b.on("order.do?confirmReceipt", call -> {
            JSONObject o = find(orders(b), "ordersId", call.param("orderId", ""));
            if (o == null || !"Y".equals(o.getString("dealStat"))) {
                return Backend.obj("result", "该订单不是待收货状态");
            }
            o.put("dealStat", "S");
            return Backend.obj("result", "确认收货成功");
        });

        b.on("order.do?getSendGoods", call -> {
            JSONObject o = find(orders(b), "ordersId", call.param("orderId", ""));
            JSONObject ship = o == null ? null : p.getJSONObject("shipping").getJSONObject(o.getString("ordersId"));
            JSONArray data = new JSONArray();
            if (ship != null && "Y".equals(o.getString("sendStat"))) {
                data.add(ship);
            }
            return Backend.list(data);
        });

        // The courier's tracking query (kuaidi100 form): type = courier code, postid = tracking number.
        b.on("/query", call -> {
            JSONArray steps = p.getJSONObject("express").getJSONArray(call.param("postid", ""));
            if (steps == null) {
                return Backend.obj("message", "快递公司参数异常：单号不存在或者已经过期", "status", "201", "data", new JSONArray());
            }
            return Backend.obj("message", "ok", "status", "200", "com", call.param("type"), "nu", call.param("postid"),
                    "data", steps);
        });

        // ---- points mall ----
        b.on("commod.do?getCommodityClass", call -> Backend.list(p.getJSONArray("categories")));

        b.on("commod.do?getCommodApi", call -> {
            JSONArray out = new JSONArray();
            for (Object o : p.getJSONArray("commodities")) {
                if (((JSONObject) o).getString("classId").equals(call.param("classId", ""))) {
                    out.add(o);
                }
            }
            return out;
        });

        b.on("commod.do?getCommodIdApi", call -> {
            JSONObject c = find(p.getJSONArray("commodities"), "id", call.param("id", ""));
            return c == null ? new JSONObject() : c;
        });

        b.on("corder.do?addExchangeApi", call -> {
            JSONObject user = user(b, call.param("merId"));
            JSONObject c = find(p.getJSONArray("commodities"), "id", call.param("id", ""));
            int number = call.intParam("number", 0);
            if (user == null || c == null || number <= 0) {
                return Backend.obj("state", "下单失败，商品不存在");
            }
            if (number > c.getIntValue("percentage")) {
                return Backend.obj("state", "库存不足");
            }
            // Points cover what they can at 100 points to the yuan; the rest, the cash part and the fare are money.
            int need = c.getIntValue("integral") * number;
            int credit = user.getIntValue("credit");
            int deduct = Math.min(need, credit);
            BigDecimal money = BigDecimal.valueOf(need - deduct).divide(BigDecimal.valueOf(100))
                    .add(c.getBigDecimal("mustpay").multiply(BigDecimal.valueOf(number)))
                    .add(c.getBigDecimal("fare"));
            c.put("percentage", c.getIntValue("percentage") - number);
            JSONArray orders = p.getJSONArray("commOrders");
            String orderNumber = "J" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (orders.size() + 1);
            JSONObject o = Backend.obj("orderNumber", orderNumber, "merId", user.getString("merId"),
                    "commodityId", c.getIntValue("id"), "title", c.getString("name"), "image", c.getString("image"),
                    "goodsCredit", c.getString("integral"), "number", String.valueOf(number),
                    "integral", String.valueOf(deduct), "money", plain(money), "dealStat", "X", "sendStat", "N",
                    "dealDate", System.currentTimeMillis(), "deducted", false, "pointsPay", p.getJSONObject("pointsPay"),
                    "site", call.param("site"), "name", call.param("name"), "phone", call.param("phone"));
            orders.add(o);
            return Backend.obj("state", "下单成功", "deductIntegral", String.valueOf(deduct), "money", plain(money),
                    "orderId", orderNumber, "pointsPay", p.getJSONObject("pointsPay"));
        });

        b.on("corder.do?deductCommodity", call -> {
            JSONObject o = find(p.getJSONArray("commOrders"), "orderNumber", call.param("orderId", ""));
            if (o == null || !"X".equals(o.getString("dealStat"))) {
                return Backend.obj("state", "N", "return", "订单不存在或已处理");
            }
            JSONObject user = user(b, o.getString("merId"));
            // The points of the order are taken once, on the first payment attempt; a payment
            // started again from the order list sends 0.
            int jifen = o.getIntValue("integral");
            if (!o.getBooleanValue("deducted")) {
                if (user.getIntValue("credit") < jifen) {
                    return Backend.obj("state", "N", "return", "积分不足");
                }
                user.put("credit", String.valueOf(user.getIntValue("credit") - jifen));
                o.put("deducted", true);
                if (jifen > 0) {
                    note(p, user.getString("merId"), "积分兑换：" + o.getString("title"), -jifen);
                }
                if (new BigDecimal(o.getString("money")).signum() == 0) {
                    paid(p, o);
                }
            }
            return Backend.obj("state", "Y", "data", user.getString("credit"));
        });

        b.on("corder.do?balancePaymentApi", call -> {
            JSONObject o = find(p.getJSONArray("commOrders"), "orderNumber", call.param("orderNumber", ""));
            if (o == null || !"X".equals(o.getString("dealStat"))) {
                return Backend.obj("state", "订单不存在或已支付");
            }
            JSONObject user = user(b, o.getString("merId"));
            String pwd = user.getString("payPwd");
            if (pwd == null || pwd.isEmpty() || !pwd.equalsIgnoreCase(call.param("pwd", ""))) {
                return Backend.obj("state", "支付密码错误", "balance", user.getString("balance"));
            }
            BigDecimal balance = new BigDecimal(user.getString("balance"));
            BigDecimal money = new BigDecimal(o.getString("money"));
            if (balance.compareTo(money) < 0) {
                return Backend.obj("state", "余额不足", "balance", user.getString("balance"));
            }
            user.put("balance", balance.subtract(money).setScale(2, RoundingMode.HALF_UP).toPlainString());
            paid(p, o);
            return Backend.obj("state", "支付完成", "orderNumber", o.getString("orderNumber"), "balance", user.getString("balance"));
        });

        b.on("corder.do?getCommOrderByState", call -> {
            String merId = call.param("merId", "");
            String state = call.param("state", "ALL");
            JSONArray rows = new JSONArray();
            for (Object x : p.getJSONArray("commOrders")) {
                JSONObject o = (JSONObject) x;
                if (merId.equals(o.getString("merId")) && ("ALL".equals(state) || state.equals(o.getString("dealStat")))) {
                    rows.add(0, o);
                }
            }
            return Backend.list(Backend.page(rows, call.intParam("index", 1), call.intParam("size", PAGE)));
        });

        b.on("corder.do?qxddApi", call -> {
            JSONObject o = find(p.getJSONArray("commOrders"), "orderNumber", call.param("order", ""));
            if (o == null || !"X".equals(o.getString("dealStat"))) {
                return Backend.obj("state", "该订单不能取消");
            }
            o.put("dealStat", "C");
            JSONObject c = find(p.getJSONArray("commodities"), "id", o.getString("commodityId"));
            if (c != null) {
                c.put("percentage", c.getIntValue("percentage") + o.getIntValue("number"));
            }
            if (o.getBooleanValue("deducted") && o.getIntValue("integral") > 0) {
                JSONObject user = user(b, o.getString("merId"));
                user.put("credit", String.valueOf(user.getIntValue("credit") + o.getIntValue("integral")));
                note(p, user.getString("merId"), "取消兑换退回：" + o.getString("title"), o.getIntValue("integral"));
            }
            return Backend.obj("state", "取消成功");
        });

        b.on("corder.do?qrshddApi", call -> {
            JSONObject o = find(p.getJSONArray("commOrders"), "orderNumber", call.param("order", ""));
            if (o == null || !"Y".equals(o.getString("dealStat"))) {
                return Backend.obj("state", "该订单不是待收货状态");
            }
            o.put("dealStat", "S");
            return Backend.obj("state", "确认收货成功");
        });

        b.on("corder.do?getExchangeApi", call -> Backend.list(mine(p.getJSONArray("exchanges"), call.param("merId", ""))));

        // ---- electronic coupons ----
        b.on("members.do?getMembersTicket", call -> {
            String merId = merIdOf(b, call);
            return Backend.list(Backend.page(mine(p.getJSONArray("tickets"), merId), call.intParam("page", 1), PAGE));
        });

        b.on("corder.do?getUseTicket", call -> {
            JSONObject o = find(p.getJSONArray("commOrders"), "orderNumber", call.param("orderNumber", ""));
            JSONArray usable = new JSONArray();
            if (o != null) {
                for (Object x : mine(p.getJSONArray("tickets"), o.getString("merId"))) {
                    if (((JSONObject) x).getIntValue("ticket_status") == 1) {
                        usable.add(x);
                    }
                }
            }
            return Backend.list(Backend.page(usable, call.intParam("page", 1), PAGE));
        });

        b.on("corder.do?useTicket", call -> {
            JSONObject o = find(p.getJSONArray("commOrders"), "orderNumber", call.param("orderNumber", ""));
            JSONObject t = find(p.getJSONArray("tickets"), "id", call.param("ticketId", ""));
            if (o == null || !"X".equals(o.getString("dealStat"))) {
                return Backend.obj("status", 500, "result", "订单不存在或已支付");
            }
            if (t == null || !o.getString("merId").equals(t.getString("merId")) || t.getIntValue("ticket_status") != 1) {
                return Backend.obj("status", 500, "result", "该电子券不可用");
            }
            if (o.getString("ticketId") != null) {
                return Backend.obj("status", 500, "result", "该订单已使用电子券");
            }
            BigDecimal money = new BigDecimal(o.getString("money")).subtract(new BigDecimal(t.getString("ticket_amount")));
            o.put("money", plain(money.max(BigDecimal.ZERO)));
            o.put("ticketId", t.getString("id"));
            t.put("ticket_status", 2);
            return Backend.obj("status", 200, "result", "使用成功", "total", o.getString("money"));
        });

        // ---- points history and daily sign-in ----
        b.on("user.do?getUserCreditNote", call -> {
            String merId = call.param("merId", "");
            JSONObject user = user(b, merId);
            JSONArray rows = new JSONArray();
            for (Object x : mine(p.getJSONArray("creditNotes"), merId)) {
                rows.add(0, x);
            }
            return Backend.obj("credit", user == null ? "0" : user.getString("credit"),
                    "data", Backend.page(rows, call.intParam("index", 1), PAGE));
        });

        b.on("user.do?getCreditNotes", call -> signNotes(p, user(b, call.param("merId"))));

        b.on("user.do?checkIn", call -> {
            JSONObject user = user(b, call.param("merId"));
            if (user == null) {
                return Backend.obj("result", "用户不存在");
            }
            String today = LocalDate.now().toString();
            JSONArray signs = signs(p, user.getString("merId"));
            if (signs.contains(today)) {
                return Backend.obj("result", "今天已经签到过了", "credit", user.getString("credit"));
            }
            signs.add(today);
            addCredit(p, user, "每日签到", p.getIntValue("signCredit"));
            return Backend.obj("result", "签到成功", "credit", user.getString("credit"));
        });

        b.on("user.do?getBuQianCreditNotes", call -> {
            JSONObject user = user(b, call.param("merId"));
            LocalDate date;
            try {
                date = LocalDate.parse(call.param("signDate", ""));
            } catch (Exception e) {
                return Backend.obj("return", "补签日期有误");
            }
            JSONArray signs = signs(p, user.getString("merId"));
            if (!date.isBefore(LocalDate.now()) || date.isBefore(LocalDate.now().with(DayOfWeek.MONDAY))) {
                return Backend.obj("return", "只能补签本周已过去的日期");
            }
            if (signs.contains(date.toString())) {
                return Backend.obj("return", "该日期已签到");
            }
            signs.add(date.toString());
            addCredit(p, user, "补签", p.getIntValue("signCredit"));
            return Backend.obj("return", "补签成功");
        });

        b.on("user.do?openPacket", call -> {
            JSONObject user = user(b, call.param("merId"));
            if (!"1".equals(signNotes(p, user).getString("packet"))) {
                return Backend.obj("return", "暂无可领取的红包", "money", "0");
            }
            String week = LocalDate.now().with(DayOfWeek.MONDAY).toString();
            p.getJSONObject("packets").put(user.getString("merId") + "_" + week, true);
            String money = p.getString("packetMoney");
            user.put("balance", new BigDecimal(user.getString("balance")).add(new BigDecimal(money)).setScale(2, RoundingMode.HALF_UP).toPlainString());
            return Backend.obj("return", "领取成功", "money", money);
        });
    }

    /** A coin exchange: number goods at one unit of the goods' coin each. */
    private static Object exchange(Backend b, Backend.Call call, String key) {
        JSONObject p = b.section("points");
        JSONObject user = user(b, call.param("merId"));
        JSONObject goods = find(p.getJSONArray("coinGoods"), "goodsId", call.param("goodsId", ""));
        int number = call.intParam("number", 0);
        if (user == null || number <= 0) {
            return Backend.obj("resultCode", "fail", "result", "参数错误");
        }
        if (call.param("address", "").isEmpty() || call.param("phoneNum", "").isEmpty()) {
            return Backend.obj("resultCode", "fail", "result", "请填写收货地址");
        }
        int left = user.getIntValue(key) - number;
        if (left < 0) {
            return Backend.obj("resultCode", "fail", "result", "米币余额不足，兑换失败");
        }
        user.put(key, String.valueOf(left));
        JSONArray orders = orders(b);
        LocalDateTime now = LocalDateTime.now();
        String goodsName = goods != null ? goods.getString("goodsName")
                : "G1906141216341002".equals(call.param("goodsId")) ? "扫码枪" : call.param("goodsId");
        JSONObject o = Backend.obj("ordersId", "E" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (orders.size() + 1),
                "id", nextId(orders, "id"), "merId", user.getString("merId"), "type", "exc",
                "goodsId", call.param("goodsId"), "goodsName", goodsName,
                "goodsImgSrc", goods != null ? goods.getString("goodsImgSrc") : "/img/goods_scan_q.png",
                "price", 1, "number", number, "total", number, "dealStat", "F", "sendStat", "N",
                "dealDate", now.format(DateTimeFormatter.ofPattern("yyyyMMdd")), "dealTime", now.format(DateTimeFormatter.ofPattern("HHmmss")),
                "name", call.param("name"), "address", call.param("address"), "phoneNum", call.param("phoneNum"));
        orders.add(0, o);
        return Backend.obj("resultCode", "succ", "result", "兑换成功", "micoin", String.valueOf(left));
    }

    /** A points order is paid: an exchange record is kept and it waits for shipping. */
    private static void paid(JSONObject p, JSONObject o) {
        o.put("dealStat", "F");
        p.getJSONArray("exchanges").add(Backend.obj("merId", o.getString("merId"), "image", o.getString("image"),
                "title", o.getString("title"), "time", LocalDateTime.now().format(TIME), "integral", o.getString("integral")));
    }

    /** The sign-in strip is this week, Monday to Sunday; the seventh day is the red packet. */
    private static JSONObject signNotes(JSONObject p, JSONObject user) {
        if (user == null) {
            return Backend.obj("credit", "0", "sign", "0", "packet", "0", "data", new JSONArray());
        }
        JSONArray signs = signs(p, user.getString("merId"));
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        JSONArray data = new JSONArray();
        boolean week = true;
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            boolean signed = signs.contains(d.toString());
            week &= signed;
            data.add(Backend.obj("date", d.toString(), "isSign", signed ? "1" : "0",
                    "retroactive", !signed && d.isBefore(today) ? "1" : "0", "return", i == 6 ? "红包" : ""));
        }
        int days = 0;
        LocalDate d = signs.contains(today.toString()) ? today : today.minusDays(1);
        while (signs.contains(d.toString())) {
            days++;
            d = d.minusDays(1);
        }
        boolean opened = p.getJSONObject("packets").getBooleanValue(user.getString("merId") + "_" + monday);
        return Backend.obj("credit", user.getString("credit"), "sign", String.valueOf(days),
                "packet", week && !opened ? "1" : "0", "data", data);
    }

    private static JSONArray signs(JSONObject p, String merId) {
        JSONObject all = p.getJSONObject("signs");
        if (all.getJSONArray(merId) == null) {
            all.put(merId, new JSONArray());
        }
        return all.getJSONArray(merId);
    }

    private static void addCredit(JSONObject p, JSONObject user, String remark, int credit) {
        user.put("credit", String.valueOf(user.getIntValue("credit") + credit));
        note(p, user.getString("merId"), remark, credit);
    }

    private static void note(JSONObject p, String merId, String remark, int integral) {
        p.getJSONArray("creditNotes").add(Backend.obj("merId", merId, "remark", remark,
                "time", LocalDateTime.now().format(TIME), "integral", integral));
    }

    private static JSONObject machines(Backend b) {
        if (b.section("machines") == null) {
            b.data.put("machines", new JSONObject());
        }
        return b.section("machines");
    }

    /** The orders of the machine shop and the coin exchange. */
    private static JSONArray orders(Backend b) {
        JSONObject m = machines(b);
        if (m.getJSONArray("orders") == null) {
            m.put("orders", new JSONArray());
        }
        return m.getJSONArray("orders");
    }

    /** The coin applications (米币交易). */
    private static JSONArray applies(Backend b) {
        JSONObject m = machines(b);
        if (m.getJSONArray("applies") == null) {
            m.put("applies", new JSONArray());
        }
        return m.getJSONArray("applies");
    }

    /** The approver named by phone: an account user or one of the partners. */
    private static JSONObject accepter(Backend b, String phone) {
        for (Object o : b.section("account").getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (phone.equals(u.getString("phoneNum"))) {
                return Backend.obj("merId", u.get("merId"), "name", u.get("name"), "phoneNum", u.get("phoneNum"));
            }
        }
        JSONArray partners = machines(b).getJSONArray("partners");
        JSONObject partner = partners == null ? null : find(partners, "username", phone);
        return partner == null ? null : Backend.obj("merId", partner.get("merId"), "name", partner.get("nickname"), "phoneNum", phone);
    }

    private static JSONObject user(Backend b, String merId) {
        for (Object o : b.section("account").getJSONArray("users")) {
            if (((JSONObject) o).getString("merId").equals(merId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** members.do?getMembersTicket sends no merId; the session's user is the first account. */
    private static String merIdOf(Backend b, Backend.Call call) {
        return call.param("merId", b.section("account").getJSONArray("users").getJSONObject(0).getString("merId"));
    }

    private static JSONObject find(JSONArray list, String key, String value) {
        for (Object o : list) {
            if (value != null && value.equals(((JSONObject) o).getString(key))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONArray mine(JSONArray list, String merId) {
        JSONArray out = new JSONArray();
        for (Object o : list) {
            if (merId.equals(((JSONObject) o).getString("merId"))) {
                out.add(o);
            }
        }
        return out;
    }

    private static int nextId(JSONArray list, String key) {
        int max = 0;
        for (Object o : list) {
            max = Math.max(max, ((JSONObject) o).getIntValue(key));
        }
        return max + 1;
    }

    private static String plain(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        return s.scale() < 0 ? s.setScale(0).toPlainString() : s.toPlainString();
    }
}
