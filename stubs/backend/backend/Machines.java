/*
 * Registers POS-machine handlers on the Backend; each reads and changes, in place, the JSON arrays
 * of the shared "machines" section and the user records of the "account" section, so changes carry
 * over from one call to the next. One counter, starting at 100 and shared by all handlers, numbers
 * new orders, allocations, applications and addresses. Handlers that check their input run every
 * check before they change any state.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in's answers to POS machine calls: the machine shop and its orders, devices
 * and their allocation to partners, coin applications, deposit stock and shipping, business leads
 * and claims, and shipping addresses.
 */
final class Machines {

    private Machines() {
    }

    static void register(Backend b) {
        JSONObject m = b.section("machines");
        int[] seq = {100};

        // ---- machine shop
        b.on("goods.do?getGoodsByStat", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject g : rows(m, "goods")) {
                if (g.getString("stat").equals(call.param("Stat", "A"))) {
                    out.add(Backend.obj("goodsId", g.get("goodsId"), "goodsName", g.get("goodsName"),
                            "goodsImgSrc", g.get("goodsImgSrc"), "price", g.get("price"), "credit", g.get("credit")));
                }
            }
            return Backend.list(out);
        });
        b.on("goods.do?getGoodsDetail", call -> {
            JSONObject g = find(m, "goods", "goodsId", call.param("goodsId"));
            JSONArray data = new JSONArray();
            if (g != null) {
                data.add(g);
            }
            return Backend.list(data);
        });
        b.on("order.do?addOrder", call -> {
            JSONObject g = find(m, "goods", "goodsId", call.param("goodsId"));
            int number = call.intParam("number", 0);
            if (g == null) {
                return Backend.obj("result", "商品不存在");
            }
            if (number <= 0) {
                return Backend.obj("result", "请选择购买数量");
            }
            if (number > g.getIntValue("stock")) {
                return Backend.obj("result", "库存不足");
            }
            String price = g.getString("price");
            String name = g.getString("goodsName");
            String img = g.getString("goodsImgSrc");
            String info = g.getString("goodsInfo");
            for (Object o : g.getJSONArray("subGoods")) {
                JSONObject sub = (JSONObject) o;
                if (sub.getString("id").equals(call.param("subGoodsId"))) {
                    price = sub.getString("subGoodsPrice");
                    name = sub.getString("subGoodsName");
                    img = sub.getString("subGoodsImg");
                    info = sub.getString("subGoodsDetail");
                }
            }
            g.put("stock", g.getIntValue("stock") - number);
            String total = new BigDecimal(price).multiply(new BigDecimal(number)).setScale(2).toPlainString();
            JSONObject order = newOrder(call, "mall", ++seq[0], g, name, img, info, price, number, total);
            order.put("name", call.param("name"));
            order.put("address", call.param("address"));
            m.getJSONArray("orders").add(0, order);
            return Backend.obj("result", "下单成功", "orderId", order.get("ordersId"), "price", total);
        });
        b.on("order.do?addDeposit", call -> {
            JSONObject g = find(m, "goods", "goodsId", call.param("goodsId"));
            int number = call.intParam("number", 0);
            if (g == null || number <= 0) {
                return Backend.obj("result", "商品不存在");
            }
            String total = new BigDecimal(g.getString("price")).multiply(new BigDecimal(number)).setScale(2).toPlainString();
            JSONObject order = newOrder(call, "deposit", ++seq[0], g, g.getString("goodsName"), g.getString("goodsImgSrc"),
                    g.getString("goodsInfo"), g.getString("price"), number, total);
            m.getJSONArray("orders").add(0, order);
            return Backend.obj("result", "下单成功", "orderId", order.get("ordersId"), "price", total);
        });
        b.on("order.do?getUserOrders", call -> orders(m, call, null, "exc".equals(call.param("type")) ? "exc" : "mall"));
        b.on("order.do?getOrdersByStat", call -> orders(m, call, call.param("stat"), "exc".equals(call.param("type")) ? "exc" : "mall"));
        b.on("order.do?getDepositByStat", call -> orders(m, call, call.param("stat"), "deposit"));
        b.on("order.do?balancePaymentApi", call -> {
            JSONObject order = find(m, "orders", "ordersId", call.param("orderNumber"));
            JSONObject user = user(b, order == null ? null : order.getString("merId"));
            if (order == null || !"X".equals(order.getString("dealStat"))) {
                return Backend.obj("code", 500, "state", "订单不存在或已支付");
            }
            if (user.getString("payPwd") == null || !user.getString("payPwd").equalsIgnoreCase(call.param("pwd", "-"))) {
                return Backend.obj("code", 500, "state", "支付密码错误");
            }
            BigDecimal balance = new BigDecimal(user.getString("balance"));
            BigDecimal total = new BigDecimal(order.getString("total"));
            if (balance.compareTo(total) < 0) {
                return Backend.obj("code", 500, "state", "余额不足");
            }
            user.put("balance", balance.subtract(total).toPlainString());
            order.put("dealStat", "F");
            order.put("sendStat", "W");
            return Backend.obj("code", 200, "state", "支付成功", "balance", user.getString("balance"));
        });
        b.on("order.do?cancelOrders", call -> {
            JSONObject order = find(m, "orders", "ordersId", call.param("orderId"));
            if (order == null || !"X".equals(order.getString("dealStat"))) {
                return Backend.obj("result", "取消失败");
            }
            order.put("dealStat", "C");
            return Backend.obj("result", "取消成功");
        });

        // ---- devices and allocation
        b.on("device.do?getUserAllDevice", call -> {
            Map<String, JSONObject> byGoods = new LinkedHashMap<>();
            for (JSONObject d : rows(m, "devices")) {
                if (d.getString("merId").equals(call.param("merId"))) {
                    JSONObject g = find(m, "goods", "goodsId", d.getString("goodsId"));
                    JSONObject row = byGoods.computeIfAbsent(d.getString("goodsId"), k -> Backend.obj("goodsId", k,
                            "goodsName", g.get("goodsName"), "goodsImgSrc", g.get("goodsImgSrc"), "count", 0));
                    row.put("count", row.getIntValue("count") + 1);
                }
            }
            return Backend.list(new JSONArray(new java.util.ArrayList<>(byGoods.values())));
        });
        b.on("device.do?getDeviceByPostype", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject d : rows(m, "devices")) {
                JSONObject g = find(m, "goods", "goodsId", d.getString("goodsId"));
                if (d.getString("merId").equals(call.param("merId")) && g.getString("goodsName").equals(call.param("posType"))) {
                    out.add(Backend.obj("deviceId", d.get("deviceId"), "stateActivate", d.get("stateActivate")));
                }
            }
            return Backend.list(out);
        });
        b.on("user.do?getZhiTuiForDB", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : rows(m, "partners")) {
                if (p.getString("referrer").equals(call.param("merId"))) {
                    out.add(p);
                }
            }
            return Backend.list(Backend.page(out, call.intParam("page", 1), call.intParam("size", 20)));
        });
        b.on("user.do?getZhiTuiForDBByName", call -> {
            // The app sends no merId here: the search covers the session's own partners.
            JSONObject me = Tabs.user(b, call);
            JSONArray out = new JSONArray();
            for (JSONObject p : rows(m, "partners")) {
                if (me != null && p.getString("referrer").equals(me.getString("merId"))
                        && p.getString("nickname").contains(call.param("name", ""))) {
                    out.add(p);
                }
            }
            return Backend.list(Backend.page(out, call.intParam("page", 1), call.intParam("size", 20)));
        });
        b.on("allo.do?allo", call -> {
            JSONObject data = JSON.parseObject(call.param("data"));
            JSONObject holder = user(b, data.getString("holderId"));
            JSONObject receiver = find(m, "partners", "username", data.getString("receivePhone"));
            if (receiver == null) {
                return Backend.obj("result", "调拨人不存在");
            }
            JSONArray ids = data.getJSONArray("deviceId");
            String refused = movable(m, ids, data.getString("holderId"));
            if (refused != null) {
                return Backend.obj("result", "机具" + refused + "不可调拨");
            }
            move(m, ids, receiver.getString("merId"));
            addAllo(m, ++seq[0], "allo", data.getString("holderId"), holder.getString("name"), holder.getString("phoneNum"),
                    receiver.getString("merId"), receiver.getString("nickname"), receiver.getString("username"),
                    receiver.getString("faceImgSrc"), data.getString("deviceName"), ids);
            return Backend.obj("result", "调拨成功");
        });
        b.on("allo.do?getAlloByMerIdBoth", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : rows(m, "allos")) {
                if (a.getString("holderId").equals(call.param("merId")) || a.getString("receiveId").equals(call.param("merId"))) {
                    out.add(a);
                }
            }
            return Backend.list(out);
        });
        b.on("allo.do?getAlloDeviceById", call -> {
            JSONArray out = new JSONArray();
            JSONObject a = find(m, "allos", "alloId", call.param("alloId"));
            if (a != null) {
                for (Object id : a.getJSONArray("deviceId")) {
                    out.add(Backend.obj("deviceId", id));
                }
            }
            return Backend.list(out);
        });

        // ---- coin applications: the applicant pays one coin unit per machine, the approver
        // allocates the machines
        b.on("mibiApply.do?addApply", call -> {
            JSONObject user = user(b, call.param("merId"));
            JSONObject g = find(m, "goods", "goodsId", call.param("goodsId"));
            JSONObject accepter = null;
            for (Object o : b.section("account").getJSONArray("users")) {
                JSONObject u = (JSONObject) o;
                if (u.getString("phoneNum").equals(call.param("phone"))) {
                    accepter = Backend.obj("merId", u.get("merId"), "name", u.get("name"), "phoneNum", u.get("phoneNum"));
                }
            }
            JSONObject partner = find(m, "partners", "username", call.param("phone"));
            if (accepter == null && partner != null) {
                accepter = Backend.obj("merId", partner.get("merId"), "name", partner.get("nickname"), "phoneNum", partner.get("username"));
            }
            int number = call.intParam("number", 0);
            if (g == null || number <= 0) {
                return Backend.obj("code", 500, "result", "申请数量有误");
            }
            if (accepter == null || accepter.getString("merId").equals(user.getString("merId"))) {
                return Backend.obj("code", 500, "result", "该手机号不能审批此申请");
            }
            String key = g.getString("goodsName").contains("支付通") ? "micion" : "micoinpos";
            int coins = user.getIntValue(key);
            if (coins < number) {
                return Backend.obj("code", 500, "result", "米币不足");
            }
            user.put(key, String.valueOf(coins - number));
            JSONObject apply = Backend.obj("id", ++seq[0], "merId", user.get("merId"), "accepterId", accepter.get("merId"),
                    "goodId", g.get("goodsId"), "goodName", g.get("goodsName"), "number", number,
                    "applyName", user.get("name"), "applyPhone", user.get("phoneNum"),
                    "accepterName", accepter.get("name"), "accepterPhone", accepter.get("phoneNum"),
                    "status", 0, "createTime", now("yyyy-MM-dd HH:mm:ss"));
            m.getJSONArray("applies").add(0, apply);
            return Backend.obj("code", 200, "result", "申请成功，等待审批");
        });
        b.on("mibiApply.do?getTradeRecord", call -> {
            boolean accept = "accept".equals(call.param("type"));
            JSONArray out = new JSONArray();
            for (JSONObject a : rows(m, "applies")) {
                if (a.getString(accept ? "accepterId" : "merId").equals(call.param("merId"))
                        && a.getString("goodId").equals(call.param("goodsId", a.getString("goodId")))) {
                    out.add(a);
                }
            }
            return Backend.list(Backend.page(out, call.intParam("page", 1), call.intParam("size", 10)));
        });
        b.on("mibiApply.do?acceptApply", call -> {
            JSONObject data = JSON.parseObject(call.param("data"));
            JSONObject apply = find(m, "applies", "id", data.getString("id"));
            if (apply == null || apply.getIntValue("status") != 0 || !apply.getString("accepterId").equals(call.param("merId"))) {
                return Backend.obj("result", "该申请不能审批");
            }
            JSONArray ids = data.getJSONArray("deviceId");
            if (ids == null || ids.size() != apply.getIntValue("number")) {
                return Backend.obj("result", "需要" + apply.getIntValue("number") + "台机具");
            }
            String refused = movable(m, ids, call.param("merId"));
            if (refused != null) {
                return Backend.obj("result", "机具" + refused + "不可调拨");
            }
            move(m, ids, apply.getString("merId"));
            apply.put("status", 1);
            JSONObject partner = find(m, "partners", "merId", apply.getString("merId"));
            addAllo(m, ++seq[0], "mibiApply", call.param("merId"), apply.getString("accepterName"), apply.getString("accepterPhone"),
                    apply.getString("merId"), apply.getString("applyName"), apply.getString("applyPhone"),
                    partner == null ? "" : partner.getString("faceImgSrc"), apply.getString("goodName"), ids);
            return Backend.obj("result", "审批成功，机具已调拨");
        });
        b.on("mibiApply.do?refuseApply", call -> {
            JSONObject apply = find(m, "applies", "id", call.param("id"));
            if (apply == null || apply.getIntValue("status") != 0 || !apply.getString("accepterId").equals(call.param("merId"))) {
                return Backend.obj("result", "该申请不能拒绝");
            }
            apply.put("status", 2);
            JSONObject applicant = user(b, apply.getString("merId"));
            if (applicant.getString("merId").equals(apply.getString("merId"))) {
                String key = apply.getString("goodName").contains("支付通") ? "micion" : "micoinpos";
                applicant.put(key, String.valueOf(applicant.getIntValue(key) + apply.getIntValue("number")));
            }
            return Backend.obj("result", "已拒绝");
        });

        // ---- deposit stock, shipping, business leads
        b.on("device.do?getDeviceTrade", call -> {
            JSONArray out = new JSONArray();
            int count = 0;
            for (JSONObject t : rows(m, "stock")) {
                if (t.getString("merId").equals(call.param("merId")) && t.getIntValue("number") > 0) {
                    out.add(t);
                    count += t.getIntValue("number");
                }
            }
            JSONObject r = Backend.list(out);
            r.put("count", String.valueOf(count));
            return r;
        });
        b.on("device.do?sendDeviceTrade", call -> {
            JSONArray items = JSON.parseArray(call.param("data"));
            if (items == null || items.isEmpty() || call.param("address", "").isEmpty()) {
                return Backend.obj("result", "发货信息不完整");
            }
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject t = find(m, "stock", "id", item.getString("id"));
                if (t == null || !t.getString("merId").equals(call.param("merId"))
                        || item.getIntValue("number") <= 0 || item.getIntValue("number") > t.getIntValue("number")) {
                    return Backend.obj("result", "库存不足");
                }
            }
            for (Object o : items) {
                JSONObject item = (JSONObject) o;
                JSONObject t = find(m, "stock", "id", item.getString("id"));
                t.put("number", t.getIntValue("number") - item.getIntValue("number"));
            }
            m.getJSONArray("shipments").add(Backend.obj("merId", call.param("merId"), "name", call.param("name"),
                    "phone", call.param("phone"), "address", call.param("address"), "data", items));
            return Backend.obj("result", "发货成功");
        });
        b.on("device.do?getDeviceApplyByStat", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject l : rows(m, "leads")) {
                if (l.getString("stat").equals(call.param("stat"))) {
                    out.add(l);
                }
            }
            return Backend.list(out);
        });
        b.on("device.do?bindDeviceApply", call -> {
            JSONObject user = user(b, call.param("merId"));
            JSONObject lead = find(m, "leads", "id", call.param("daId"));
            JSONObject t = find(m, "stock", "id", call.param("dtId"));
            if (lead == null || !"S".equals(lead.getString("stat"))) {
                return Backend.obj("result", "该商机已被申领");
            }
            if (t == null || !t.getString("merId").equals(call.param("merId")) || t.getIntValue("number") <= 0) {
                return Backend.obj("result", "库存不足");
            }
            int credit = user.getIntValue("credit");
            if (credit < 100) {
                return Backend.obj("result", "积分不足");
            }
            user.put("credit", String.valueOf(credit - 100));
            t.put("number", t.getIntValue("number") - 1);
            lead.put("stat", "D");
            m.getJSONArray("claims").add(0, Backend.obj("id", lead.get("id"), "merId", call.param("merId"),
                    "dtId", t.get("id"), "name", lead.get("name"), "address", lead.get("address"),
                    "createDate", now("yyyy-MM-dd")));
            return Backend.obj("result", "申领成功", "credit", user.getString("credit"));
        });
        b.on("device.do?getMyDeviceApply", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : rows(m, "claims")) {
                if (c.getString("merId").equals(call.param("merId"))) {
                    out.add(c);
                }
            }
            JSONObject r = Backend.list(out);
            r.put("count", String.valueOf(out.size()));
            return r;
        });

        // ---- shipping addresses
        b.on("user.do?getUserAddress", call -> {
            JSONArray out = new JSONArray();
            for (JSONObject a : rows(m, "addresses")) {
                if (a.getString("merId").equals(call.param("merId"))) {
                    out.add(a);
                }
            }
            return Backend.list(out);
        });
        b.on("user.do?getDefAds", call -> {
            for (JSONObject a : rows(m, "addresses")) {
                if (a.getString("merId").equals(call.param("merId")) && "Y".equals(a.getString("isDefault"))) {
                    return Backend.obj("name", a.get("name"), "phone", a.get("phone"), "address", a.get("address"));
                }
            }
            return new JSONObject();
        });
        b.on("user.do?addAddress", call -> {
            if (call.param("name", "").isEmpty() || call.param("phone", "").isEmpty() || call.param("address", "").isEmpty()) {
                return Backend.obj("result", "添加失败，信息不完整");
            }
            JSONObject a = Backend.obj("id", "AD" + (++seq[0]), "merId", call.param("merId"), "name", call.param("name"),
                    "phone", call.param("phone"), "address", call.param("address"), "isDefault", "N");
            m.getJSONArray("addresses").add(a);
            if ("Y".equals(call.param("isDefault"))) {
                setDefault(m, a);
            }
            return Backend.obj("result", "添加成功");
        });
        b.on("user.do?upAddress", call -> {
            JSONObject a = find(m, "addresses", "id", call.param("id"));
            if (a == null || call.param("name", "").isEmpty() || call.param("address", "").isEmpty()) {
                return Backend.obj("result", "更新失败");
            }
            a.put("name", call.param("name"));
            a.put("phone", call.param("phone"));
            a.put("address", call.param("address"));
            if ("Y".equals(call.param("isDefault"))) {
                setDefault(m, a);
            }
            return Backend.obj("result", "更新成功");
        });
        b.on("user.do?setDefAds", call -> {
            JSONObject a = find(m, "addresses", "id", call.param("id"));
            if (a == null || !a.getString("merId").equals(call.param("merId"))) {
                return Backend.obj("result", "设置失败");
            }
            setDefault(m, a);
            return Backend.obj("result", "设置成功");
        });
        b.on("user.do?delAddress", call -> {
            JSONObject a = find(m, "addresses", "id", call.param("id"));
            if (a == null) {
                return Backend.obj("result", "删除失败");
            }
            m.getJSONArray("addresses").remove(a);
            return Backend.obj("result", "删除成功");
        });
    }

    private static java.util.List<JSONObject> rows(JSONObject m, String name) {
        java.util.List<JSONObject> out = new java.util.ArrayList<>();
        for (Object o : m.getJSONArray(name)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    private static JSONObject find(JSONObject m, String list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : m.getJSONArray(list)) {
            JSONObject row = (JSONObject) o;
            if (value.equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** The account user with this merId, else the logged-in one (users[0]). */
    private static JSONObject user(Backend b, String merId) {
        JSONArray users = b.section("account").getJSONArray("users");
        for (Object o : users) {
            if (((JSONObject) o).getString("merId").equals(merId)) {
                return (JSONObject) o;
            }
        }
        return users.getJSONObject(0);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static JSONObject newOrder(Backend.Call call, String type, int seq, JSONObject g, String name, String img,
                                       String info, String price, int number, String total) {
        return Backend.obj("ordersId", "O" + now("yyyyMMdd") + String.format("%04d", seq), "merId", call.param("merId"),
                "type", type, "goodsId", g.get("goodsId"), "goodsName", name, "goodsImgSrc", img, "goodsInfo", info,
                "price", price, "number", number, "total", total, "dealStat", "X", "sendStat", "W",
                "dealDate", now("yyyyMMdd"), "dealTime", now("HHmmss"), "phoneNum", call.param("phoneNum"));
    }

    /** A page of the merchant's orders of one type, optionally of one deal state; "index" is the page. */
    private static JSONObject orders(JSONObject m, Backend.Call call, String stat, String type) {
        JSONArray out = new JSONArray();
        for (JSONObject o : rows(m, "orders")) {
            if (o.getString("merId").equals(call.param("merId")) && type.equals(o.getString("type"))
                    && (stat == null || stat.equals(o.getString("dealStat")))) {
                out.add(o);
            }
        }
        return Backend.list(Backend.page(out, call.intParam("index", 1), 10));
    }

    /** The first device that the holder does not own inactive, or null when all can move. */
    private static String movable(JSONObject m, JSONArray ids, String holderId) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        for (Object id : ids) {
            JSONObject d = find(m, "devices", "deviceId", String.valueOf(id));
            if (d == null || !d.getString("merId").equals(holderId) || "1".equals(d.getString("stateActivate"))) {
                return String.valueOf(id);
            }
        }
        return null;
    }

    private static void move(JSONObject m, JSONArray ids, String toMerId) {
        for (Object id : ids) {
            find(m, "devices", "deviceId", String.valueOf(id)).put("merId", toMerId);
        }
    }

    private static void addAllo(JSONObject m, int seq, String type, String holderId, String pushName, String pushPhone,
                                String receiveId, String receiveName, String receivePhone, String headImg,
                                String deviceName, JSONArray ids) {
        m.getJSONArray("allos").add(0, Backend.obj("alloId", "A" + seq, "date", now("yyyy-MM-dd HH:mm:ss"),
                "holderId", holderId, "pushName", pushName, "pushPhone", pushPhone, "receiveId", receiveId,
                "receiveName", receiveName, "receivePhone", receivePhone, "headImg", headImg,
                "deviceName", deviceName, "number", ids.size(), "alloType", type, "deviceId", ids));
    }

    private static void setDefault(JSONObject m, JSONObject chosen) {
        for (Object o : m.getJSONArray("addresses")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("merId").equals(chosen.getString("merId"))) {
                a.put("isDefault", a == chosen ? "Y" : "N");
            }
        }
    }
}
