package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Comparator;

/** The backend stand-in's answers to partner and merchant calls. */
final class Partners {

    private Partners() {
    }

    static void register(Backend b) {
        JSONObject sec = b.section("partners");

        // 我的伙伴 list: type X/D/H, the caller's merId, isOn 0 = by month volume, 1 = by registration time.
        b.on("members.do?getAllMembersPartnerII", call -> {
            JSONArray rows = members(sec, call.param("type"), call.param("merId"));
            if ("1".equals(call.param("isOn"))) {
                rows.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("regTime")).reversed());
            } else {
                rows.sort(Comparator.comparing((Object o) -> num(((JSONObject) o).getString("hbmonthMoney"))).reversed());
            }
            JSONObject out = Backend.list(Backend.page(rows, call.intParam("page", 1), call.intParam("size", 10)));
            out.put("showPhone", sec.getBooleanValue("showPhone"));
            return out;
        });

        // 我的伙伴 counters, summed over the partners of one type.
        b.on("members.do?getAllMembersII", call -> {
            JSONArray rows = members(sec, call.param("type"), call.param("merId"));
            BigDecimal month = BigDecimal.ZERO;
            BigDecimal total = BigDecimal.ZERO;
            int today = 0;
            int direct = 0;
            for (Object o : rows) {
                JSONObject m = (JSONObject) o;
                month = month.add(num(m.getString("hbmonthMoney")));
                total = total.add(num(m.getString("accumulative_sk")));
                today += m.getBooleanValue("newToday") ? 1 : 0;
                direct += m.getBooleanValue("direct") ? 1 : 0;
            }
            return Backend.obj("totalMonth", money(month), "total", money(total), "lowerToday", String.valueOf(today),
                    "lower", String.valueOf(rows.size()), "identifying", String.valueOf(direct));
        });

        // One partner's totals and monthly history.
        b.on("members.do?getAllMembersDetails", call -> {
            for (Object o : sec.getJSONArray("members")) {
                JSONObject m = (JSONObject) o;
                if (m.getString("merId").equals(call.param("merId")) && m.getString("type").equals(call.param("type"))) {
                    return Backend.obj("today_hb", m.get("today_hb"), "today_sh", m.get("today_sh"),
                            "accumulative_hb", m.get("accumulative_hb"), "date_zc", m.getString("regTime").substring(0, 10),
                            "accumulative_sk", m.get("accumulative_sk"), "merchant", m.get("merchant"), "history", m.get("history"));
                }
            }
            return Backend.obj("today_hb", 0, "today_sh", 0, "accumulative_hb", 0, "date_zc", "", "accumulative_sk", "0.00",
                    "merchant", 0, "history", new JSONArray());
        });

        // 我的商户 list for one terminal type, by this month's volume.
        b.on("members.do?getMyMerchants", call -> {
            JSONArray rows = merchants(sec, call.param("postype"));
            rows.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getDoubleValue("amounts")).reversed());
            return Backend.list(Backend.page(rows, call.intParam("page", 1), call.intParam("size", 10)));
        });

        // "更新数据": trades not yet counted are added to the month and total volumes.
        b.on("members.do?unAutoMyMerchants", call -> {
            int changed = 0;
            for (Object o : sec.getJSONArray("merchants")) {
                JSONObject m = (JSONObject) o;
                BigDecimal unsettled = num(m.getString("unsettled"));
                if (unsettled.signum() > 0) {
                    m.put("amounts", num(m.getString("amounts")).add(unsettled).doubleValue());
                    m.put("allamounts", num(m.getString("allamounts")).add(unsettled).doubleValue());
                    m.put("unsettled", 0);
                    changed++;
                }
            }
            return changed == 0 ? Backend.obj("status", "500", "result", "暂无新数据")
                    : Backend.obj("status", "200", "result", "已更新" + changed + "户商户数据");
        });

        // 我的商户 counters for a type (X/D/H); without a type (the older screen) over all merchants, with
        // the device list.
        b.on("device.do?getMyMerchantSun", call -> {
            String type = call.param("type");
            String postype = type == null ? null : "D".equals(type) ? "POS" : "H".equals(type) ? "HPOS" : "QPOS";
            JSONArray rows = merchants(sec, postype);
            BigDecimal month = BigDecimal.ZERO;
            BigDecimal total = BigDecimal.ZERO;
            int newMonth = 0;
            int newToday = 0;
            JSONArray device = new JSONArray();
            for (Object o : rows) {
                JSONObject m = (JSONObject) o;
                month = month.add(num(m.getString("amounts")));
                total = total.add(num(m.getString("allamounts")));
                newMonth += m.getBooleanValue("newMonth") ? 1 : 0;
                newToday += m.getBooleanValue("newToday") ? 1 : 0;
                JSONObject d = null;
                for (Object x : device) {
                    if (((JSONObject) x).getString("name").equals(m.getString("postype"))) {
                        d = (JSONObject) x;
                    }
                }
                if (d == null) {
                    d = Backend.obj("img", "/img/device_" + m.getString("postype").toLowerCase() + ".png", "name", m.getString("postype"), "num", 0);
                    device.add(d);
                }
                d.put("num", d.getIntValue("num") + 1);
            }
            return Backend.obj("monthMoney", money(month), "sunMoney", money(total), "monthSun", String.valueOf(newMonth),
                    "numSun", String.valueOf(rows.size()), "today_sh", String.valueOf(newToday), "device", device);
        });

        // Share posters (typeId 1) and the invite activity banner (typeId 18) of one goods.
        b.on("appShare.do?getImgList", call -> {
            JSONArray urls = new JSONArray();
            String link = "";
            for (Object o : sec.getJSONArray("shareImages")) {
                JSONObject img = (JSONObject) o;
                if (img.getString("typeId").equals(call.param("typeId")) && img.getString("goodId").equals(call.param("goodId"))) {
                    urls.add(img.getString("url"));
                    if (link.isEmpty() && img.getString("link") != null && !img.getString("link").isEmpty()) {
                        link = img.getString("link");
                    }
                }
            }
            JSONObject out = Backend.list(Backend.page(urls, call.intParam("page", 1), call.intParam("size", 10)));
            out.put("code", 200);
            out.put("withdrawImg", link);
            return out;
        });

        // The poster page: the chosen poster with the sharer's phone number.
        b.on("appShare.do?getDesktop", call -> {
            String img = call.param("Images", "");
            if (img.isEmpty()) {
                return new Backend.Reply(404, "no poster");
            }
            return "<html><head><meta charset=\"utf-8\"></head><body style=\"margin:0\">"
                    + "<img src=\"" + img + "\" style=\"width:100%\"/>"
                    + "<p style=\"text-align:center\">扫码注册 邀请人：" + call.param("phone", "") + "</p></body></html>";
        });
    }

    private static JSONArray members(JSONObject sec, String type, String parent) {
        JSONArray out = new JSONArray();
        for (Object o : sec.getJSONArray("members")) {
            JSONObject m = (JSONObject) o;
            if (m.getString("type").equals(type) && m.getString("parent").equals(parent)) {
                out.add(m);
            }
        }
        return out;
    }

    private static JSONArray merchants(JSONObject sec, String postype) {
        JSONArray out = new JSONArray();
        for (Object o : sec.getJSONArray("merchants")) {
            JSONObject m = (JSONObject) o;
            if (postype == null || m.getString("postype").equals(postype)) {
                out.add(m);
            }
        }
        return out;
    }

    private static BigDecimal num(String s) {
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
