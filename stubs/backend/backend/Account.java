/*
 * Registers the login, version, download, SMS, password-reset, registration and pay-password
 * answers on a Backend. The handlers read and change the users array and smsCode of its account
 * section in memory. user() finds a user by phone number or merId, and smsOk() compares a code
 * with the seeded smsCode; the handlers use both. Login also records new device ids and issues a
 * fresh random token.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static backend.Backend.obj;

/** The backend stand-in's answers to login and account calls. */
final class Account {

    private Account() {
    }

    static JSONObject user(Backend b, String phoneOrMerId) {
        for (Object o : b.section("account").getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("phoneNum").equals(phoneOrMerId) || u.getString("merId").equals(phoneOrMerId)) {
                return u;
            }
        }
        return null;
    }

    static boolean smsOk(Backend b, String code) {
        return b.section("account").getString("smsCode").equals(code);
    }

    static void register(Backend b) {
        b.on("/s6/user/login", call -> {
            JSONObject u = call.param("username") == null ? null : user(b, call.param("username"));
            if (call.param("wxCode") != null) {
                return obj("code", 205, "msg", "微信未绑定", "data", obj("openid", "wx-" + call.param("wxCode")));
            }
            if (u == null || !u.getString("password").equals(call.param("password"))) {
                return obj("code", 201, "msg", "账号或密码错误");
            }
            JSONArray devices = u.getJSONArray("devices");
            String phoneId = call.param("phoneId");
            if (phoneId != null && !devices.isEmpty() && !devices.contains(phoneId)) {
                if (call.param("smsCode") == null) {
                    return obj("code", 202, "msg", "新设备登录");
                }
                if (!smsOk(b, call.param("smsCode"))) {
                    return obj("code", 203, "msg", "验证码错误");
                }
            }
            if (phoneId != null && !devices.contains(phoneId)) {
                devices.add(phoneId);
            }
            if (call.param("wxOpendId") != null) {
                u.put("wxOpenId", call.param("wxOpendId"));
            }
            String token = UUID.randomUUID().toString();
            u.put("token", token);
            return obj("code", 200, "msg", "登录成功", "data", obj("address", u.getString("address"),
                    "headImgSrc", u.getString("headImgSrc"), "isRealName", u.getString("isRealName"),
                    "merId", u.getString("merId"), "nickname", u.getString("nickname"), "phoneNum", u.getString("phoneNum"),
                    "isSalesman", u.getString("isSalesman"), "identity", u.getString("identity"), "token", token,
                    "wallet", u.getString("balance")));
        });
        b.on("version.do?getVersion", call -> b.section("account").getJSONObject("version"));
        // The file that downSrc names: a small placeholder for the newer package.
        b.on("/download/*", call -> ("mcpartner " + b.section("account").getJSONObject("version").getString("version"))
                .getBytes(StandardCharsets.UTF_8));
        b.on("sms.do?forgetPwd", call -> obj("result", "发送成功"));
        b.on("sms.do?changeAndLogin", call -> obj("result", "发送成功"));
        b.on("sms.do?getSmsCode", call -> obj("result", "发送成功"));
        b.on("user.do?forgetPwd", call -> {
            JSONObject u = user(b, call.param("uname", ""));
            if (u == null) {
                return obj("result", "该手机号未注册");
            }
            if (!smsOk(b, call.param("smsCode"))) {
                return obj("result", "验证码错误");
            }
            u.put("password", call.param("newPwd"));
            return obj("result", "密码修改成功");
        });
        b.on("user.do?register", call -> {
            if (user(b, call.param("username", "")) != null) {
                return obj("result", "该手机号已注册");
            }
            if (!smsOk(b, call.param("smsCode"))) {
                return obj("result", "验证码错误");
            }
            JSONArray users = b.section("account").getJSONArray("users");
            JSONObject u = (JSONObject) users.getJSONObject(0).clone();
            u.put("merId", "M" + (10001 + users.size()));
            u.put("phoneNum", call.param("username"));
            u.put("password", call.param("password"));
            u.put("nickname", call.param("nickName"));
            u.put("name", call.param("nickName"));
            u.put("refree", call.param("refree"));
            u.put("devices", new JSONArray());
            users.add(u);
            return obj("result", "注册成功");
        });
        b.on("wallet.do?updatePwd", call -> {
            JSONObject u = user(b, call.param("merId", ""));
            if (u == null || !smsOk(b, call.param("yzm"))) {
                return obj("state", "0", "data", "验证码错误");
            }
            u.put("payPwd", call.param("xpwd"));
            return obj("state", "1", "data", "修改成功");
        });
    }
}
