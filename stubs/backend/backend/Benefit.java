package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** The backend stand-in's answers to profit-share and monthly statistics calls. */
final class Benefit {

    private Benefit() {
    }

    static void register(Backend b) {
        JSONObject s = b.section("benefit");

        // 分润记录, one list per POS tab; totals over all of the merchant's rows, rows paged
        b.on("zftjk.do?getZft", call -> {
            JSONArray rows = mine(s.getJSONArray("zft"), "merId", call.param("merId"));
            return Backend.obj("amount", sum(rows, "amounts"), "totalFenRun", sum(rows, "shareBenefit"),
                    "date", page(rows, call));
        });
        b.on("zftjk.do?getZftPos", call -> {
            JSONArray rows = mine(s.getJSONArray("pos"), "merId", call.param("merId"));
            return Backend.obj("amount", sum(rows, "amounts"), "totalFenRun", sum(rows, "shareBenefit"),
                    "date", page(rows, call));
        });
        b.on("zftjk.do?getzftHPos", call -> {
            JSONArray rows = mine(s.getJSONArray("hpos"), "merId", call.param("merId"));
            return Backend.obj("totalAmounts", sum(rows, "amounts"), "totalFenRun", sum(rows, "fenRun"),
                    "data", page(rows, call));
        });
        b.on("zftjk.do?getQpayList", call -> {
            JSONArray rows = mine(s.getJSONArray("qpay"), "merId", call.param("merId"));
            return Backend.obj("statistics", Backend.obj("amounts", sum(rows, "amounts"), "profit", sum(rows, "oneselfProfit")),
                    "data", page(rows, call));
        });

        // a record's detail dialog: POS rows answer at the top level, scan rows under "data"
        b.on("zftjk.do?getDevice", call -> {
            JSONObject row = find(s.getJSONArray("zft"), "orderId", call.param("orderId"));
            if (row == null) {
                row = find(s.getJSONArray("pos"), "orderId", call.param("orderId"));
            }
            return row == null ? new JSONObject() : pick(row, "mercName", "deviceId", "activateTime", "cardType",
                    "deviceRate", "rate", "isDoubleFree");
        });
        b.on("zftjk.do?getQpayDetails", call -> {
            JSONObject row = find(s.getJSONArray("qpay"), "orderId", call.param("orderId"));
            return Backend.list(row == null ? new JSONObject() : pick(row, "mercName", "termSerialNo", "transTime",
                    "payType", "rate", "oneselfRate", "termType"));
        });

        // one monthly statistic (分润差, 月结分润, 培育奖, 管理奖, 阶段奖) by its id
        b.on("/s5/monthApp/getMonthStatisticsId", call -> {
            JSONObject row = find(s.getJSONArray("monthStatistics"), "id", call.param("id"));
            return row == null ? new Backend.Reply(500, "no such statistic") : row.getJSONObject("detail");
        });

        // partners' monthly trade statistics by type X/D/H
        b.on("members.do?getStatistics", call -> {
            JSONObject byType = s.getJSONObject("partnerStatistics").getJSONObject(call.param("merId", ""));
            JSONArray rows = byType == null ? null : byType.getJSONArray(call.param("type", ""));
            return Backend.list(rows == null ? new JSONArray() : rows);
        });

        // older 乐刷 detail: transactions by phone, 10 a page, totals of amount and benefit
        b.on("businesstran.do?benefit", call -> {
            JSONArray rows = mine(s.getJSONArray("leshua"), "phone", call.param("phone"));
            BigDecimal benefit = BigDecimal.ZERO;
            for (int i = 0; i < rows.size(); i++) {
                BigDecimal one = rows.getJSONObject(i).getBigDecimal("amount")
                        .multiply(rows.getJSONObject(i).getBigDecimal("tranRateInt").subtract(new BigDecimal("0.51")))
                        .divide(new BigDecimal(100));
                if (one.signum() > 0) {
                    benefit = benefit.add(one);
                }
            }
            return Backend.obj("amount", sum(rows, "amount"), "count", benefit.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    "data", Backend.page(rows, call.intParam("currentPage", 1), 10));
        });

        // older per-channel benefit (MyBenefitFragmnet): by phone and channel index
        b.on("awaed.do?getFenrun", call -> {
            JSONObject byIndex = s.getJSONObject("fenrun").getJSONObject(call.param("phone", ""));
            JSONArray rows = byIndex == null ? null : byIndex.getJSONArray(call.param("index", ""));
            if (rows == null) {
                rows = new JSONArray();
            }
            return Backend.obj("amount", sum(rows, "amounts"), "totalFenRun", sum(rows, "shareBenefit"), "date", rows);
        });
    }

    private static JSONArray page(JSONArray rows, Backend.Call call) {
        return Backend.page(rows, call.intParam("page", 1), call.intParam("size", 10));
    }

    private static JSONArray mine(JSONArray all, String key, String value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) {
                out.add(all.getJSONObject(i));
            }
        }
        return out;
    }

    private static JSONObject find(JSONArray all, String key, String value) {
        JSONArray found = mine(all, key, value);
        return found.isEmpty() ? null : found.getJSONObject(0);
    }

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String k : keys) {
            out.put(k, row.get(k));
        }
        return out;
    }

    private static String sum(JSONArray rows, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < rows.size(); i++) {
            total = total.add(rows.getJSONObject(i).getBigDecimal(key));
        }
        return total.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
