package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The backend stand-in's answers to wallet calls. */
final class Wallet {

    private Wallet() {
    }

    static void register(Backend b) {
        JSONObject w = b.section("wallet");

        // 钱包首页：余额在账户上，各项收入在 wallet.income
        b.on("wallet.do?getWallet", call -> {
            JSONObject income = w.getJSONObject("income");
            JSONObject o = walletFigures(b, call, income);
            o.put("month", income.getString("month"));
            return o;
        });
        b.on("wallet.do?getWalletBrand", call -> {
            JSONObject income = w.getJSONObject("income");
            JSONObject o = walletFigures(b, call, income);
            o.put("code", 200);
            o.put("msg", "成功");
            o.put("monthIncome", income.getString("month"));
            o.put("upgradeEarnings", income.getString("upgradeEarnings"));
            o.put("brandIncomeCount", income.getString("brandIncomeCount"));
            o.put("brandMonthIncome", income.getString("brandMonthIncome"));
            return o;
        });
        b.on("user.do?getUserWallet", call -> {
            JSONObject o = walletFigures(b, call, w.getJSONObject("income"));
            o.put("credit", user(b, call).getString("credit"));
            return o;
        });

        // 收益转入钱包：state 1 激活、2 购机、3 分润、5 推荐；brand 8 state 6 是信用卡佣金
        b.on("wallet.do?outMoney", call -> {
            String error = moveIn(b, call, w);
            if (error != null) {
                return Backend.obj("state", "0", "data", error);
            }
            return Backend.obj("state", "1", "data", "转出成功", "balance", user(b, call).getString("balance"));
        });
        b.on("wallet.do?hPosWalletOutMoney", call -> {
            String error = moveIn(b, call, w);
            if (error != null) {
                return Backend.obj("code", 400, "msg", error);
            }
            return Backend.obj("code", 200, "msg", "转出成功");
        });

        b.on("wallet.do?getAwardRecord", call -> {
            JSONArray list = w.getJSONObject("awards").getJSONArray(call.param("state", "0"));
            return Backend.obj("list", list == null ? new JSONArray() : list, "total", total(list, "money"));
        });
        b.on("wallet.do?getHposAwardRecord", call -> {
            JSONArray list = w.getJSONObject("hposAwards").getJSONArray(call.param("state", "0"));
            return Backend.obj("code", 200, "msg", "成功", "data",
                    Backend.obj("list", list == null ? new JSONArray() : list, "total", total(list, "reward")));
        });

        // 支付密码（MD5）保存在账户的 payPwd 上
        b.on("wallet.do?getPwd", call -> {
            String pwd = user(b, call).getString("payPwd");
            return pwd == null || pwd.isEmpty()
                    ? Backend.obj("state", "0", "data", "不存在")
                    : Backend.obj("state", "1", "data", "已存在");
        });
        b.on("wallet.do?addPwd", call -> {
            JSONObject user = user(b, call);
            String old = user.getString("payPwd");
            if (old != null && !old.isEmpty()) {
                return Backend.obj("state", "0", "data", "已存在");
            }
            String pwd = call.param("pwd", "");
            if (pwd.length() != 32) {
                return Backend.obj("state", "0", "data", "密码格式错误");
            }
            user.put("payPwd", pwd);
            return Backend.obj("state", "1", "data", "添加成功");
        });

        b.on("/s5/monthApp/getMonthStatistics", call ->
                Backend.page(w.getJSONArray("monthStatistics"), call.intParam("page", 1), call.intParam("size", 10)));

        b.on("notice.do?getTips", call -> Backend.list(w.getJSONArray("tips")));

        // 银行卡
        b.on("/api2/userApi/selectDepositCard", call -> {
            JSONArray out = new JSONArray();
            for (Object o : w.getJSONArray("cards")) {
                if (((JSONObject) o).getString("miUId").equals(call.param("miUId"))) {
                    out.add(o);
                }
            }
            return Backend.list(out);
        });
        b.on("/api2/userApi/addDepositCard", call -> {
            String miUId = call.param("miUId", "");
            JSONObject bank = w.getJSONObject("banks").getJSONObject(call.param("bank", ""));
            String cardId = call.param("cardId", "");
            if (bank == null) {
                return Backend.obj("state", "0", "data", "不支持该银行");
            }
            if (call.param("cardholder", "").isEmpty() || call.param("branch", "").isEmpty() || cardId.length() < 8) {
                return Backend.obj("state", "0", "data", "银行卡信息不完整");
            }
            JSONArray cards = w.getJSONArray("cards");
            int maxId = 0;
            for (Object o : cards) {
                JSONObject c = (JSONObject) o;
                if (c.getString("miUId").equals(miUId) && c.getString("cardId").equals(cardId)) {
                    return Backend.obj("state", "0", "data", "该银行卡已绑定");
                }
                maxId = Math.max(maxId, c.getIntValue("id"));
            }
            String state = "1".equals(call.param("state")) ? "1" : "0";
            if ("1".equals(state)) {
                clearDefault(cards, miUId);
            }
            JSONObject card = Backend.obj("id", maxId + 1, "miUId", miUId, "state", state,
                    "cardholder", call.param("cardholder"), "bank", call.param("bank"), "name", bank.getString("name"),
                    "cardId", cardId, "branch", call.param("branch"), "phone", call.param("phone"),
                    "image", bank.getString("image"));
            cards.add(card);
            return Backend.obj("state", "1", "data", "添加成功");
        });
        b.on("/api2/userApi/deleteDepositCard", call -> {
            JSONObject card = card(w, call.param("id"));
            if (card == null) {
                return Backend.obj("state", "0", "data", "银行卡不存在");
            }
            w.getJSONArray("cards").remove(card);
            return Backend.obj("state", "1", "data", "删除成功");
        });
        b.on("/api2/userApi/defaultCard", call -> {
            JSONObject card = card(w, call.param("id"));
            if (card == null || !card.getString("miUId").equals(call.param("miUId"))) {
                return Backend.obj("state", "0", "data", "银行卡不存在");
            }
            clearDefault(w.getJSONArray("cards"), card.getString("miUId"));
            card.put("state", "1");
            return Backend.obj("state", "1", "data", "设置成功");
        });

        // 提现
        b.on("shiming.do?getWithdrawDiscern", call -> Backend.obj("state", w.getString("withdrawDiscern")));
        b.on("shiming.do?hcloudFaceLogin", call -> call.param("live_image", "").isEmpty()
                ? Backend.obj("status", "400", "result", "未检测到人脸")
                : Backend.obj("status", "200", "result", "认证通过"));
        b.on("shiming.do?getFaceLogin", call -> call.body.length == 0
                ? Backend.obj("pass", false, "message", "未检测到人脸")
                : Backend.obj("pass", true, "message", "认证通过"));
        b.on("user.do?addWithdraw", call -> {
            JSONObject user = user(b, call);
            String pwd = user.getString("payPwd");
            if (pwd == null || pwd.isEmpty()) {
                return Backend.obj("result", "请先设置支付密码");
            }
            if (!pwd.equals(call.param("pwd"))) {
                return Backend.obj("result", "支付密码错误");
            }
            BigDecimal amount;
            try {
                amount = new BigDecimal(call.param("amount", ""));
            } catch (NumberFormatException e) {
                return Backend.obj("result", "金额不合法");
            }
            BigDecimal balance = new BigDecimal(user.getString("balance"));
            if (amount.compareTo(BigDecimal.TEN) < 0) {
                return Backend.obj("result", "最低转出金额10元");
            }
            if (amount.compareTo(balance) > 0) {
                return Backend.obj("result", "余额不足");
            }
            if (call.param("account", "").isEmpty()) {
                return Backend.obj("result", "请选择银行卡");
            }
            user.put("balance", money(balance.subtract(amount)));
            JSONObject record = Backend.obj("merId", user.getString("merId"),
                    "identification", "1".equals(call.param("wdMode")) ? "rt" : "mo",
                    "wdAccount", call.param("account"), "wdAmount", money(amount),
                    "wdDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
                    "wdStat", "D", "wdType", call.param("wdType", "Y"),
                    "merName", call.param("merName"), "bank", call.param("bank"));
            w.getJSONArray("withdraws").add(0, record);
            return Backend.obj("result", "提现申请成功");
        });
        b.on("user.do?getUserWithdraw", call -> {
            JSONArray out = new JSONArray();
            for (Object o : w.getJSONArray("withdraws")) {
                if (((JSONObject) o).getString("merId").equals(call.param("merId"))) {
                    out.add(o);
                }
            }
            return Backend.list(out);
        });

        // 信用卡
        b.on("/s6/wallet/getWalletOfCreditCard", call -> Backend.obj("code", 200, "msg", "成功",
                "data", Backend.obj("commonIncome", new BigDecimal(w.getJSONObject("creditCard").getString("commonIncome")))));
        b.on("/s6/creditcard/getApplyHistory", call -> Backend.obj("code", 200, "msg", "成功",
                "data", w.getJSONObject("creditCard").getJSONArray("history")));
    }

    /** The account that a call names by merId or miUId, or the seed's account. */
    static JSONObject user(Backend b, Backend.Call call) {
        JSONArray users = b.section("account").getJSONArray("users");
        String merId = call.param("merId", call.param("miUId", ""));
        for (Object o : users) {
            if (((JSONObject) o).getString("merId").equals(merId)) {
                return (JSONObject) o;
            }
        }
        return users.getJSONObject(0);
    }

    private static JSONObject walletFigures(Backend b, Backend.Call call, JSONObject income) {
        return Backend.obj("balance", user(b, call).getString("balance"),
                "incomeCount", income.getString("incomeCount"),
                "activeIncome", income.getString("activeIncome"),
                "buyIncome", income.getString("buyIncome"),
                "profigIncome", income.getString("profigIncome"));
    }

    /** Moves money from one income type (or the credit-card commission) into the balance; an error text or null. */
    private static String moveIn(Backend b, Backend.Call call, JSONObject w) {
        String state = call.param("state", "");
        JSONObject pot;
        String field;
        if ("6".equals(state)) {
            pot = w.getJSONObject("creditCard");
            field = "commonIncome";
        } else {
            pot = w.getJSONObject("income");
            field = "1".equals(state) ? "activeIncome" : "2".equals(state) ? "buyIncome"
                    : "3".equals(state) ? "profigIncome" : "5".equals(state) ? "upgradeEarnings" : null;
            if (field == null) {
                return "收益类型错误";
            }
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.param("money", ""));
        } catch (NumberFormatException e) {
            return "金额不合法";
        }
        BigDecimal available = new BigDecimal(pot.getString(field));
        if (amount.signum() <= 0) {
            return "转出金额不能为0";
        }
        if (amount.compareTo(available) > 0) {
            return "可转出金额不足";
        }
        pot.put(field, money(available.subtract(amount)));
        JSONObject user = user(b, call);
        user.put("balance", money(new BigDecimal(user.getString("balance")).add(amount)));
        w.getJSONObject("awards").getJSONArray("3").add(0, Backend.obj("name", "6".equals(state) ? "信用卡佣金转入钱包" : "收益转入钱包",
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "money", money(amount), "type", "reduceFlag"));
        return null;
    }

    private static JSONObject card(JSONObject w, String id) {
        for (Object o : w.getJSONArray("cards")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static void clearDefault(JSONArray cards, String miUId) {
        for (Object o : cards) {
            JSONObject c = (JSONObject) o;
            if (c.getString("miUId").equals(miUId)) {
                c.put("state", "0");
            }
        }
    }

    private static String total(JSONArray list, String field) {
        BigDecimal sum = BigDecimal.ZERO;
        if (list != null) {
            for (Object o : list) {
                sum = sum.add(new BigDecimal(((JSONObject) o).getString(field)));
            }
        }
        return money(sum);
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
