package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

/**
 * The backend stand-in's answers to verification and upload calls: photo upload (service_4),
 * manual verification with three photos, photo-plus-liveness verification, and the verification
 * state. The state is kept per merId and also written on the user (isRealName, smStat), so that
 * the user-info calls show it. S under review, T passed, J rejected, N none.
 */
final class Verify {

    private Verify() {
    }

    static void register(Backend b) {
        b.on("/upload/img", call -> {
            byte[] img = call.files.get("img");
            if (img == null || img.length == 0 || call.param("type", null) == null) {
                return Backend.obj("code", 201, "msg", "图片为空");
            }
            JSONArray uploads = b.section("verify").getJSONArray("uploads");
            String src = "/img/" + call.param("type") + "/" + (uploads.size() + 1) + ".jpg";
            uploads.add(Backend.obj("imgSrc", src, "size", img.length));
            JSONArray data = new JSONArray();
            data.add(Backend.obj("imgSrc", src));
            return Backend.obj("code", 200, "msg", "上传成功", "data", data);
        });

        b.on("shiming.do?shiming", call -> {
            for (String key : new String[]{"merId", "name", "idCard", "faceImg", "backImg", "personImg"}) {
                if (call.param(key, null) == null) {
                    return Backend.obj("result", "提交失败，资料不完整");
                }
            }
            JSONObject state = state(b, call.param("merId"));
            if ("T".equals(state.getString("state"))) {
                return Backend.obj("result", "已实名认证，无需重复提交");
            }
            state.put("name", call.param("name"));
            state.put("idCard", call.param("idCard"));
            state.put("faceImg", call.param("faceImg"));
            state.put("backImg", call.param("backImg"));
            state.put("personImg", call.param("personImg"));
            setState(b, call.param("merId"), "S");
            return Backend.obj("result", "提交成功，正在审核中");
        });

        b.on("shiming.do?hcloudFaceShiming", call -> {
            byte[] card = image(call.param("idcard_image"));
            byte[] face = image(call.param("face_image"));
            if (card == null || face == null) {
                return Backend.obj("status", "201", "result", "照片无效，请重新拍摄");
            }
            String merId = merId(b);
            JSONObject state = state(b, merId);
            state.put("idcardImageSize", card.length);
            state.put("faceImageSize", face.length);
            JSONObject user = user(b, merId);
            state.put("name", user.getString("name"));
            state.put("idCard", user.getString("idCard"));
            setState(b, merId, "T");
            return Backend.obj("status", "200", "result", "实名认证成功");
        });

        b.on("shiming.do?getUserShiMing", call -> {
            JSONObject state = state(b, call.param("merId", merId(b)));
            return Backend.obj("state", state.getString("state"), "name", state.getString("name"), "idCard", state.getString("idCard"));
        });
    }

    /** The decoded bytes of a Base64 image, or null when it is empty or not Base64. */
    private static byte[] image(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(base64);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The merId of the signed-in account (calls without merId act for it). */
    private static String merId(Backend b) {
        return b.section("account").getJSONArray("users").getJSONObject(0).getString("merId");
    }

    private static JSONObject user(Backend b, String merId) {
        for (Object o : b.section("account").getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            if (merId.equals(user.getString("merId"))) {
                return user;
            }
        }
        return new JSONObject();
    }

    private static JSONObject state(Backend b, String merId) {
        JSONObject users = b.section("verify").getJSONObject("users");
        JSONObject state = users.getJSONObject(merId);
        if (state == null) {
            state = Backend.obj("state", "N", "name", "", "idCard", "");
            users.put(merId, state);
        }
        return state;
    }

    private static void setState(Backend b, String merId, String value) {
        state(b, merId).put("state", value);
        JSONObject user = user(b, merId);
        user.put("isRealName", value);
        user.put("smStat", value);
    }
}
