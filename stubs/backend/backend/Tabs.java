/*
 * Registers the handlers for the home, performance, VIP and mine tabs, mostly copying fields out
 * of the tabs section and the account users. The caller is found by its merId parameter or, when
 * that is absent, by matching the authorization header against each user's token. Performance and
 * /s6/user/getUserInfo answer 401 when neither finds a user. VIP trials, VIP orders, avatars and
 * feedback are written back into the same in-memory objects.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.Backend.list;
import static backend.Backend.obj;

/** The backend stand-in's answers to the main tabs' calls: home, performance, VIP, "mine" and its small screens. */
final class Tabs {

    private Tabs() {
    }

    /** The user that a call's merId names, or the one that its authorization token belongs to. */
    static JSONObject user(Backend b, Backend.Call call) {
        String merId = call.param("merId");
        if (merId != null) {
            return Account.user(b, merId);
        }
        String token = call.header("authorization");
        for (Object o : b.section("account").getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (token != null && token.equals(u.getString("token"))) {
                return u;
            }
        }
        return null;
    }

    /** The fields that getUserInfo answers: the account's user with its profile fields from the tabs section. */
    private static JSONObject userInfo(Backend b, JSONObject u) {
        JSONObject profile = b.section("tabs").getJSONObject("profiles").getJSONObject(u.getString("merId"));
        JSONObject info = obj("idCard", u.getString("idCard"), "name", u.getString("name"), "balance", u.getString("balance"),
                "credit", u.getString("credit"), "micion", u.getString("micion"), "level", u.getString("level"),
                "level_POS", u.getString("level_POS"), "level_HPOS", u.getString("level_HPOS"),
                "identifying", u.getString("identifying"), "micoinpos", u.getString("micoinpos"),
                "startSalesman", u.getString("startSalesman"), "userVIP", u.getString("userVIP"),
                "headImgSrc", u.getString("headImgSrc"));
        // a field that another call has written on the user (such as smStat after verification) wins
        for (String key : profile == null ? new java.util.HashSet<String>() : profile.keySet()) {
            info.put(key, u.containsKey(key) ? u.getString(key) : profile.getString(key));
        }
        return info;
    }

    static void register(Backend b) {
        JSONObject s = b.section("tabs");

        // home tab
        b.on("user.do?getUserInfo", call -> {
            JSONObject u = user(b, call);
            return u == null ? obj("result", "用户不存在") : userInfo(b, u);
        });
        b.on("/s6/user/getUserInfo", call -> {
            JSONObject u = user(b, call);
            return u == null ? new Backend.Reply(401, "") : obj("code", 200, "msg", "成功", "data", userInfo(b, u));
        });
        b.on("picture.do?getPictureApp", call -> {
            JSONArray out = new JSONArray();
            JSONArray banners = s.getJSONObject("banners").getJSONArray(call.param("type", "1"));
            for (Object o : banners == null ? new JSONArray() : banners) {
                JSONObject p = (JSONObject) o;
                out.add(obj("pimages", p.getString("pimages"), "pinfo", p.getString("pinfo"), "plink", p.getString("plink")));
            }
            return list(out);
        });
        b.on("version.do?getAllAppMenu", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.getJSONArray("menus")) {
                JSONObject m = (JSONObject) o;
                out.add(obj("isAble", m.getString("isAble"), "menuName", m.getString("menuName"), "menuLink", m.getString("menuLink")));
            }
            return list(out);
        });
        b.on("app.do?getAllNotify", call -> list(s.getJSONArray("notifies")));
        b.on("user.do?getSwipeStat", call -> {
            JSONObject stat = s.getJSONObject("swipeStat").getJSONObject(call.param("merId", ""));
            return obj("result", stat == null ? "false" : stat.getString(call.param("type", "X")));
        });

        // performance tab: the caller is known by its token
        b.on("jongo.do?getDailyPerformance", call -> performance(b, call, "daily"));
        b.on("jongo.do?getMonthPerformance", call -> performance(b, call, "month"));

        // VIP tab
        b.on("members.do?getVipCanPay2", call -> {
            JSONObject active = s.getJSONObject("vipMembers").getJSONObject(call.param("merId", ""));
            JSONArray out = new JSONArray();
            for (Object o : s.getJSONArray("vipRoles")) {
                JSONObject role = (JSONObject) ((JSONObject) o).clone();
                String endTime = active == null ? null : active.getString(role.getString("id"));
                role.put("endTime", endTime == null ? "" : endTime);
                role.put("isCanPay", endTime == null);
                out.add(role);
            }
            return list(out);
        });
        b.on("members.do?tryOutVip", call -> {
            JSONObject u = user(b, call);
            String id = call.param("id", "");
            if (role(s, id) == null || u == null) {
                return obj("result", "套餐不存在");
            }
            JSONObject active = s.getJSONObject("vipMembers").getJSONObject(u.getString("merId"));
            if (active == null) {
                active = new JSONObject();
                s.getJSONObject("vipMembers").put(u.getString("merId"), active);
            }
            JSONArray tried = s.getJSONArray("vipTrials");
            if (tried.contains(u.getString("merId") + "_" + id) || active.containsKey(id)) {
                return obj("result", "您已试用过该身份");
            }
            tried.add(u.getString("merId") + "_" + id);
            active.put(id, s.getString("trialEndTime"));
            return obj("result", "试用开通成功");
        });
        b.on("members.do?addVipOrder2", call -> {
            JSONObject u = user(b, call);
            JSONObject role = role(s, call.param("id", ""));
            JSONObject pack = null;
            for (Object o : role == null ? new JSONArray() : role.getJSONArray("packages")) {
                if (((JSONObject) o).getString("id").equals(call.param("pid"))) {
                    pack = (JSONObject) o;
                }
            }
            if (pack == null) {
                return obj("status", "500", "result", "套餐不存在");
            }
            JSONArray orders = s.getJSONArray("vipOrders");
            String orderId = "VIP" + (100001 + orders.size());
            orders.add(obj("orderId", orderId, "merId", u == null ? "" : u.getString("merId"), "roleId", role.getString("id"),
                    "pid", pack.getString("id"), "price", pack.getString("price"), "paid", false));
            return obj("status", "200", "result", "下单成功", "orderId", orderId);
        });
        b.on("wxpay.do?getPrepayId", call -> {
            for (Object o : s.getJSONArray("vipOrders")) {
                JSONObject order = (JSONObject) o;
                if (order.getString("orderId").equals(call.param("orderId"))) {
                    // The timestamp is fixed at "0" and the sign is empty here, unlike the signed,
                    // current-time parameters that WeChat Pay's app payment expects.
                    return obj("appid", "wx_mcpartner", "partnerid", "1900000109", "prepayid", "wx" + order.getString("orderId"),
                            "package", "Sign=WXPay", "noncestr", order.getString("orderId"), "timestamp", "0", "sign", "");
                }
            }
            return new Backend.Reply(404, "no such order");
        });

        // "mine" tab (the avatar upload to service_4 is answered with the verification uploads)
        b.on("user.do?upUserHead", call -> {
            JSONObject u = user(b, call);
            if (u == null || call.param("headImg", "").isEmpty()) {
                return obj("result", "false");
            }
            u.put("headImgSrc", call.param("headImg"));
            return obj("result", "true");
        });
        b.on("userFeedback.do?add", call -> {
            String message = call.param("message", "");
            if (user(b, call) == null || message.isEmpty()) {
                return obj("success", "false");
            }
            s.getJSONArray("feedback").add(obj("merId", call.param("merId"), "message", message));
            return obj("success", "true");
        });
        b.on("members.do?getSuperior", call -> {
            JSONObject superior = s.getJSONObject("superiors").getJSONObject(call.param("merId", ""));
            if (superior == null) {
                return obj("image", "", "name", "", "phone", "", "QPOS", "", "POS", "");
            }
            return superior;
        });
        b.on("/s5/app/getKefuQuestionType", call -> obj("code", 200, "data", s.getJSONArray("kefuTypes")));
        b.on("app.do?getKefuQuestion", call -> {
            JSONArray out = new JSONArray();
            for (Object o : s.getJSONArray("kefuQuestions")) {
                JSONObject q = (JSONObject) o;
                if (q.getString("type").equals(call.param("type"))) {
                    out.add(obj("problem", q.getString("problem"), "answer", q.getString("answer"), "img", q.getString("img"),
                            "description", q.getJSONArray("description")));
                }
            }
            return out;
        });
    }

    private static JSONObject role(JSONObject s, String id) {
        for (Object o : s.getJSONArray("vipRoles")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static Object performance(Backend b, Backend.Call call, String kind) {
        JSONObject u = user(b, call);
        if (u == null) {
            return new Backend.Reply(401, "");
        }
        JSONObject mine = b.section("tabs").getJSONObject("performance").getJSONObject(u.getString("merId"));
        JSONArray rows = mine == null ? new JSONArray() : mine.getJSONArray(kind);
        return list(Backend.page(rows, call.intParam("page", 1), call.intParam("size", 10)));
    }
}
