package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

/**
 * The backend stand-in's answers to loan calls (任你贷): lend offers ("letters"), borrow
 * applications ("applies"), the lender's notices ("informs"), loan-account applications
 * ("audits", with the registration state per merchant), payout cards and borrowing quota.
 * Application states: 1 管理员正在审批, 2 发贷人正在审批, 3 贷款成功, 4 已撤销, 5 管理员已拒绝,
 * 6 发贷人已拒绝, 7 正在转账, 8 还款成功. Offer states (fstate): 0 正常借出, 1 借出完成, 2 已取消,
 * 3 借出申请中. Registration: 0 not filled, 2 under review, 1 approved.
 */
final class Loans {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private Loans() {
    }

    static void register(Backend b) {
        JSONObject s = b.section("loans");

        // my lent-out offers, newest first
        b.on("/api2/loansApi/seleteFacilityLetter", call -> {
            String merId = call.param("miUId", "");
            JSONArray out = new JSONArray();
            for (Object o : s.getJSONArray("letters")) {
                JSONObject l = (JSONObject) o;
                if (merId.equals(l.getString("miUId"))) {
                    out.add(0, letterRow(b, l));
                }
            }
            return Backend.obj("state", "1", "data", out);
        });

        // open offers that anyone may borrow from, paged, newest first
        b.on("/api2/loansApi/seleteAllFacilityLetter", call -> {
            String merId = call.param("merId", "");
            JSONObject quota = quota(s, merId);
            BigDecimal kedai = new BigDecimal(quota.getString("kedai"));
            JSONArray open = new JSONArray();
            for (Object o : s.getJSONArray("letters")) {
                JSONObject l = (JSONObject) o;
                if ("0".equals(l.getString("fstate"))) {
                    JSONObject row = letterRow(b, l);
                    JSONObject lender = person(b, l.getString("miUId"));
                    row.put("miUName", lender.getString("name"));
                    row.put("fcardId", lender.getString("idCard"));
                    row.put("isLoanable", merId.equals(l.getString("miUId")) ? "1" : "0");
                    row.put("isLoan", new BigDecimal(l.getString("flimit")).compareTo(kedai) > 0 ? "1" : "0");
                    open.add(0, row);
                }
            }
            JSONArray page = Backend.page(open, call.intParam("pageNo", 1), call.intParam("pageSize", 10));
            return Backend.obj("kedai", quota.getString("kedai"), "zgong", quota.getString("zgong"), "data", page);
        });

        // registration state of the loan account
        b.on("/api2/userApi/getUser", call ->
                Backend.obj("data", s.getJSONObject("regStates").getString(call.param("miUId", "")) == null
                        ? "0" : s.getJSONObject("regStates").getString(call.param("miUId", ""))));

        // loan-account application (steps 1 and 2 with the signature; the older one-page form too)
        Backend.Handler audit = call -> {
            String merId = call.param("miUId", "");
            if (merId.isEmpty()) {
                return Backend.obj("state", "0", "data", "商户信息有误！");
            }
            if ("2".equals(s.getJSONObject("regStates").getString(merId))) {
                return Backend.obj("state", "0", "data", "申请信息正在审核中！");
            }
            JSONObject a = new JSONObject(true);
            a.putAll(call.params);
            a.put("id", nextId(s));
            a.put("time", LocalDateTime.now().format(TIME));
            byte[] sign = call.files.get("signImg");
            if (sign != null) {
                a.put("signImgSize", sign.length);
                s.getJSONObject("signs").put(merId, java.util.Base64.getEncoder().encodeToString(sign));
            }
            s.getJSONArray("audits").add(a);
            s.getJSONObject("regStates").put(merId, "2");
            return Backend.obj("state", "1", "data", "提交成功！");
        };
        b.on("/api2/userApi/addUserAudit", audit);
        b.on("/micangloan/f/userApi/addUserAudit", audit);

        // the signature a merchant sent with the application
        b.on("/api2/signImg/*", call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".jpg", "");
            String data = s.getJSONObject("signs").getString(name);
            return data == null ? Backend.png(name.hashCode()) : java.util.Base64.getDecoder().decode(data);
        });

        // payout cards for a loan
        b.on("/api2/facilityApply/loansCard", call -> {
            JSONArray cards = s.getJSONObject("cards").getJSONArray(call.param("miUId", ""));
            return Backend.list(cards == null ? new JSONArray() : cards);
        });

        // borrow: apply for an open offer; the lender is asked to review it
        b.on("/api2/facilityApply/addApply", call -> {
            String merId = call.param("miUId", "");
            JSONObject letter = byId(s.getJSONArray("letters"), call.param("facilityId", ""));
            if (letter == null || !"0".equals(letter.getString("fstate"))) {
                return Backend.obj("data", "该贷款已被借出或已取消！");
            }
            if (merId.equals(letter.getString("miUId"))) {
                return Backend.obj("data", "不支持贷入本人发布的贷款！");
            }
            if (!"1".equals(s.getJSONObject("regStates").getString(merId))) {
                return Backend.obj("data", "请先填写申请信息！");
            }
            int days = call.intParam("number", 0);
            if (days <= 0 || call.param("cardId", "").isEmpty()) {
                return Backend.obj("data", "请选择借款期限和银行卡！");
            }
            LocalDate today = LocalDate.now();
            JSONObject apply = new JSONObject(true);
            apply.put("id", nextId(s));
            apply.put("miUId", merId);
            apply.put("facilityId", letter.getString("id"));
            apply.put("cardId", call.param("cardId"));
            apply.put("estimated", call.param("estimated", ""));
            apply.put("number", String.valueOf(days));
            apply.put("remarks", call.param("remarks", ""));
            apply.put("state", "2");
            apply.put("daikDate", today.format(DAY));
            apply.put("huankDate", today.plusDays(days).format(DAY));
            apply.put("oddNumbers", "RND" + today.format(DateTimeFormatter.BASIC_ISO_DATE) + apply.getString("id"));
            s.getJSONArray("applies").add(apply);
            letter.put("fstate", "3");
            JSONObject borrower = person(b, merId);
            JSONObject inform = new JSONObject(true);
            inform.put("tid", nextId(s));
            inform.put("miUId", letter.getString("miUId"));
            inform.put("id", apply.getString("id"));
            inform.put("title", "待审核订单");
            inform.put("content", borrower.getString("name") + "申请借款￥" + letter.getString("flimit") + "，" + days + "天");
            inform.put("time", LocalDateTime.now().format(TIME));
            s.getJSONArray("informs").add(inform);
            return Backend.obj("data", "申请成功，请等待发贷人审核！");
        });

        // my borrow applications, newest first
        b.on("/api2/facilityApply/getApply", call -> {
            String merId = call.param("miUId", "");
            JSONArray out = new JSONArray();
            for (Object o : s.getJSONArray("applies")) {
                JSONObject a = (JSONObject) o;
                if (merId.equals(a.getString("miUId"))) {
                    JSONObject letter = byId(s.getJSONArray("letters"), a.getString("facilityId"));
                    JSONObject lender = person(b, letter.getString("miUId"));
                    out.add(0, Backend.obj("id", a.getString("id"), "state", a.getString("state"),
                            "portrait", lender.getString("portrait"), "name", lender.getString("name"),
                            "remarks", letter.getString("remarks"), "limit", letter.getString("flimit"),
                            "oddNumbers", a.getString("oddNumbers")));
                }
            }
            return Backend.list(out);
        });

        // what is due for one borrowed loan; number is the days left (negative when overdue)
        b.on("/api2/facilityApply/getRepayment", call -> {
            JSONObject a = byId(s.getJSONArray("applies"), call.param("id", ""));
            if (a == null) {
                return new Backend.Reply(404, Backend.obj("data", "订单不存在"));
            }
            LocalDate end = LocalDate.parse(a.getString("huankDate"), DAY);
            return Backend.obj("endDate", a.getString("huankDate"), "estimated", a.getString("estimated"),
                    "number", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), end)));
        });

        // the loan agreement, filled from the figures the app sends
        b.on("/api2/facilityApply/agreeDetail", call -> {
            JSONObject j = JSON.parseObject(call.param("json", "{}"));
            return "<html><head><meta charset=\"utf-8\"></head><body><h3>任你贷借款协议</h3>"
                    + "<p>甲方（出借人）：" + j.getString("jiafang") + "（" + j.getString("jiafangID") + "）</p>"
                    + "<p>乙方（借款人）：" + j.getString("yifang") + "（" + j.getString("yifangID") + "）</p>"
                    + "<p>借款金额（到期应还）：" + j.getString("m_value") + "元，日利率" + j.getString("day_rate")
                    + "，期限" + j.getString("daylength") + "天，自" + j.getString("startdate") + "起，"
                    + j.getString("enddate") + "到期。</p><p>签订日期：" + j.getString("date_today") + "</p></body></html>";
        });

        // lend: publish an offer; the amount is taken from the wallet balance
        b.on("/api2/loansApi/addFacilityLetter", call -> {
            String merId = call.param("miUId", "");
            JSONObject user = user(b, merId);
            BigDecimal amount;
            BigDecimal rate;
            try {
                amount = new BigDecimal(call.param("flimit", ""));
                rate = new BigDecimal(call.param("frate", ""));
            } catch (NumberFormatException e) {
                return Backend.obj("state", "0", "data", "金额或费率格式不正确！");
            }
            if (user == null) {
                return Backend.obj("state", "0", "data", "商户信息有误！");
            }
            BigDecimal balance = new BigDecimal(user.getString("balance"));
            if (amount.compareTo(new BigDecimal("500")) < 0 || amount.compareTo(balance) > 0) {
                return Backend.obj("state", "0", "data", "超过可用余额！");
            }
            if (rate.compareTo(new BigDecimal("0.03")) < 0 || rate.compareTo(new BigDecimal("0.1")) > 0) {
                return Backend.obj("state", "0", "data", "费率需在0.03~0.1之间");
            }
            JSONObject letter = new JSONObject(true);
            letter.put("id", nextId(s));
            letter.put("miUId", merId);
            letter.put("flimit", amount.stripTrailingZeros().toPlainString());
            letter.put("frate", call.param("frate"));
            letter.put("remarks", call.param("remarks", ""));
            letter.put("fstate", "0");
            letter.put("date", LocalDate.now().format(DAY));
            s.getJSONArray("letters").add(letter);
            String left = balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString();
            user.put("balance", left);
            return Backend.obj("state", "1", "balance", left, "data", "发布成功");
        });

        // one offer; once borrowed it carries the borrower's application
        b.on("/api2/loansApi/getFacilityLetterId", call -> {
            JSONObject l = byId(s.getJSONArray("letters"), call.param("id", ""));
            if (l == null) {
                return new Backend.Reply(404, Backend.obj("data", "贷款不存在"));
            }
            JSONObject out = Backend.obj("id", l.getString("id"), "date", l.getString("date"), "flimit", l.getString("flimit"),
                    "frate", l.getString("frate"), "remarks", l.getString("remarks"), "fstate", l.getString("fstate"));
            JSONObject a = applyOf(s, l.getString("id"));
            if (a != null) {
                JSONObject borrower = person(b, a.getString("miUId"));
                out.put("remarks", a.getString("remarks"));
                out.put("number", a.getString("number"));
                out.put("portrait", borrower.getString("portrait"));
                out.put("name", borrower.getString("name"));
                out.put("phone", borrower.getString("phone"));
                out.put("daikDate", a.getString("daikDate"));
                out.put("huankDate", a.getString("huankDate"));
                out.put("estimated", a.getString("estimated"));
                out.put("signImg", signUrl(b, a.getString("miUId")));
            }
            return out;
        });

        // cancel an offer nobody has borrowed; the amount goes back to the wallet
        b.on("/api2/loansApi/cancelFacilityLetter", call -> {
            JSONObject l = byId(s.getJSONArray("letters"), call.param("id", ""));
            if (l == null) {
                return Backend.obj("data", "贷款不存在");
            }
            if (!"0".equals(l.getString("fstate"))) {
                return Backend.obj("data", "当前状态不可取消！");
            }
            l.put("fstate", "2");
            JSONObject user = user(b, l.getString("miUId"));
            if (user != null) {
                user.put("balance", new BigDecimal(user.getString("balance")).add(new BigDecimal(l.getString("flimit")))
                        .setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            return Backend.obj("data", "取消成功");
        });

        // the lender's notices
        b.on("/api2/informApi/inform", call -> {
            String merId = call.param("miUId", "");
            JSONArray out = new JSONArray();
            for (Object o : s.getJSONArray("informs")) {
                JSONObject i = (JSONObject) o;
                if (merId.equals(i.getString("miUId"))) {
                    out.add(0, Backend.obj("id", i.getString("id"), "tid", i.getString("tid"), "title", i.getString("title"),
                            "content", i.getString("content"), "time", i.getString("time")));
                }
            }
            return Backend.list(out);
        });

        // one borrow order for the lender to review
        b.on("/api2/facilityApply/auditOrder", call -> {
            JSONObject a = byId(s.getJSONArray("applies"), call.param("id", ""));
            if (a == null) {
                return new Backend.Reply(404, Backend.obj("data", "订单不存在"));
            }
            JSONObject letter = byId(s.getJSONArray("letters"), a.getString("facilityId"));
            JSONObject borrower = person(b, a.getString("miUId"));
            return Backend.obj("id", a.getString("id"), "img", borrower.getString("portrait"), "name", borrower.getString("name"),
                    "phone", borrower.getString("phone"), "remarks", a.getString("remarks"), "flimit", letter.getString("flimit"),
                    "number", a.getString("number"), "frate", letter.getString("frate"), "daikDate", a.getString("daikDate"),
                    "huankDate", a.getString("huankDate"), "estimated", a.getString("estimated"),
                    "signImg", signUrl(b, a.getString("miUId")), "state", a.getString("state"));
        });

        // the lender accepts (state=0) or refuses (state=1) a borrow order
        b.on("/api2/facilityApply/approve", call -> {
            JSONObject a = byId(s.getJSONArray("applies"), call.param("id", ""));
            String decision = call.param("state", "");
            if (a == null || !("0".equals(decision) || "1".equals(decision))) {
                return Backend.obj("data", "参数有误！");
            }
            if (!"2".equals(a.getString("state"))) {
                return Backend.obj("data", "该订单已处理！");
            }
            JSONObject letter = byId(s.getJSONArray("letters"), a.getString("facilityId"));
            boolean accept = "0".equals(decision);
            a.put("state", accept ? "3" : "6");
            letter.put("fstate", accept ? "1" : "0");
            for (Object o : s.getJSONArray("informs")) {
                JSONObject i = (JSONObject) o;
                if (a.getString("id").equals(i.getString("id")) && call.param("tid", "").equals(i.getString("tid"))) {
                    i.put("title", accept ? "已同意借款" : "已拒绝借款");
                }
            }
            return Backend.obj("data", accept ? "已同意借款" : "已拒绝借款");
        });
    }

    private static JSONObject letterRow(Backend b, JSONObject l) {
        JSONObject lender = person(b, l.getString("miUId"));
        return Backend.obj("id", l.getString("id"), "portrait", lender.getString("portrait"), "remarks", l.getString("remarks"),
                "fstate", l.getString("fstate"), "flimit", l.getString("flimit"), "frate", l.getString("frate"),
                "date", l.getString("date"));
    }

    private static JSONObject quota(JSONObject s, String merId) {
        JSONObject q = s.getJSONObject("quota").getJSONObject(merId);
        return q == null ? Backend.obj("kedai", "0", "zgong", "0") : q;
    }

    /** The account's own user record, whose balance lending draws on. */
    private static JSONObject user(Backend b, String merId) {
        for (Object o : b.section("account").getJSONArray("users")) {
            if (merId.equals(((JSONObject) o).getString("merId"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** name, phone, portrait and ID number of a merchant: the account's users, then the other partners. */
    private static JSONObject person(Backend b, String merId) {
        JSONObject u = user(b, merId);
        JSONObject p = b.section("loans").getJSONObject("people").getJSONObject(merId);
        if (u != null) {
            p = Backend.obj("name", u.getString("nickname"), "phone", u.getString("phoneNum"),
                    "portrait", u.getString("headImgSrc"), "idCard", u.getString("idCard"));
        } else if (p == null) {
            p = Backend.obj("name", merId, "phone", "", "portrait", "", "idCard", "");
        }
        return p;
    }

    private static String signUrl(Backend b, String merId) {
        return (b.base() == null ? "" : b.base()) + "/api2/signImg/" + merId + ".jpg";
    }

    private static JSONObject applyOf(JSONObject s, String letterId) {
        JSONObject found = null;
        for (Object o : s.getJSONArray("applies")) {
            JSONObject a = (JSONObject) o;
            if (letterId.equals(a.getString("facilityId")) && "12378".contains(a.getString("state"))) {
                found = a;
            }
        }
        return found;
    }

    private static JSONObject byId(JSONArray list, String id) {
        for (Object o : list) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static String nextId(JSONObject s) {
        int id = s.getIntValue("nextId");
        s.put("nextId", id + 1);
        return String.valueOf(id);
    }
}
