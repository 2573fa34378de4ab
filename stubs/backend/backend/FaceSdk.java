package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * The backend stand-in's answers to the ID-check SDK vendor's calls, /sdk/faceid/3.0/{appKey}/{call}.
 * sdk_auth is the vendor's licence check of the app key: this stand-in always refuses it. The
 * other calls check the signed fields and the images they must carry, answer recognition and
 * liveness from the seed, and keep per order what was sent (sides, edits, liveness, close events).
 */
final class FaceSdk {

    static final String PREFIX = "/sdk/faceid/3.0/";

    private FaceSdk() {
    }

    static void register(Backend b) {
        b.on(PREFIX + "*", call -> {
            String rest = call.path.substring(PREFIX.length());
            if (rest.endsWith(".html")) {
                return "<html><head><meta charset=\"utf-8\"></head><body><h3>"
                        + (rest.contains("privacy") ? "隐私政策" : "用户使用及授权协议") + "</h3></body></html>";
            }
            String[] parts = rest.split("/");
            if (parts.length != 2) {
                return new Backend.Reply(404, "no such call: " + call.path);
            }
            JSONObject section = b.section("faceSdk");
            switch (parts[1]) {
                case "sdk_auth":
                    return fail("1101", "appKey未授权，鉴权失败");
                case "sdk_id_card_ocr":
                    return ocr(section, call);
                case "sdk_faceid":
                case "sdk_faceid_real_auth":
                    return faceid(section, call, parts[1].endsWith("real_auth"));
                case "sdk_liveness":
                    return liveness(section, call, false);
                case "sdk_close":
                    return close(section, call);
                default:
                    return new Backend.Reply(404, "no such call: " + call.path);
            }
        });
    }

    private static JSONObject ocr(JSONObject section, Backend.Call call) {
        JSONObject missing = signed(call, "order_id", "command");
        if (missing != null) {
            return missing;
        }
        String command = call.param("command");
        if (command.contains("modify_info")) {
            return modify(section, call);
        }
        return card(section, call);
    }

    private static JSONObject faceid(JSONObject section, Backend.Call call, boolean realAuth) {
        JSONObject missing = signed(call, "order_id", "command");
        if (missing != null) {
            return missing;
        }
        String command = call.param("command");
        if (command.contains("id_card_")) {
            return card(section, call);
        }
        JSONObject order = order(section, call.param("order_id"));
        if (call.param("modify_info", null) != null) {
            order.put("modify_info", JSON.parseObject(call.param("modify_info")));
        }
        if (call.param("name", null) != null) {
            order.put("name", call.param("name"));
            order.put("id_no", call.param("id_no"));
        }
        return liveness(section, call, realAuth);
    }

    /** One card side: detection needs the image(s); recognition answers the seed card's texts. */
    private static JSONObject card(JSONObject section, Backend.Call call) {
        String command = call.param("command");
        boolean front = command.contains("id_card_front");
        String[] files = front ? new String[]{"front_image", "front_face_image"} : new String[]{"back_image"};
        for (String file : files) {
            if (!hasFile(call, file)) {
                return fail("1201", "未检测到身份证");
            }
        }
        JSONObject order = order(section, call.param("order_id"));
        JSONObject data = new JSONObject(true);
        if (command.contains(front ? "id_card_front_ocr" : "id_card_back_ocr")) {
            data.putAll(section.getJSONObject("card").getJSONObject(front ? "front" : "back"));
        }
        order.put(front ? "front" : "back", data);
        order.put("last_step", call.param("is_last_step"));
        return Backend.obj("success", true, "data", data);
    }

    private static JSONObject modify(JSONObject section, Backend.Call call) {
        String text = call.param("modify_info", "");
        JSONObject edits;
        try {
            edits = JSON.parseObject(text);
        } catch (Exception e) {
            edits = null;
        }
        if (edits == null || edits.isEmpty()) {
            return fail("1001", "modify_info无效");
        }
        order(section, call.param("order_id")).put("modify_info", edits);
        return Backend.obj("success", true, "data", new JSONObject());
    }

    private static JSONObject liveness(JSONObject section, Backend.Call call, boolean realAuth) {
        JSONObject missing = signed(call, "order_id", "command");
        if (missing != null) {
            return missing;
        }
        if (!hasFile(call, "live_image")) {
            return fail("1202", "图片找不到人脸");
        }
        String command = call.param("command");
        JSONObject seed = section.getJSONObject("liveness");
        JSONObject data = new JSONObject(true);
        data.put("liveness_score", seed.getString("liveness_score"));
        if (command.contains("face_compare")) {
            data.put("similarity", seed.getString("similarity"));
        }
        if (command.contains("face_feature")) {
            data.put("live_image_feature", "feature-" + call.files.get("live_image").length);
        }
        if (realAuth) {
            data.put("verify_status", seed.getString("verify_status"));
            data.put("reason", seed.getString("reason"));
            data.put("reason_code", seed.getString("reason_code"));
            data.put("real_auth_similarity", seed.getString("similarity"));
        }
        order(section, call.param("order_id")).put("liveness", data);
        return Backend.obj("success", true, "data", data);
    }

    private static JSONObject close(JSONObject section, Backend.Call call) {
        JSONObject missing = signed(call, "order_id", "track_events");
        if (missing != null) {
            return missing;
        }
        JSONObject order = order(section, call.param("order_id"));
        order.put("service_code", call.param("service_code"));
        order.put("track_events", JSON.parseArray(call.param("track_events")));
        order.put("closed", true);
        return Backend.obj("success", true, "data", new JSONObject());
    }

    /** The signature fields and the named fields must be present. */
    private static JSONObject signed(Backend.Call call, String... names) {
        if (call.param("signature", null) == null || call.param("signature_nonce", null) == null) {
            return fail("1002", "签名缺失");
        }
        for (String name : names) {
            if (call.param(name, null) == null) {
                return fail("1001", "缺少参数" + name);
            }
        }
        return null;
    }

    private static boolean hasFile(Backend.Call call, String name) {
        byte[] bytes = call.files.get(name);
        return bytes != null && bytes.length > 0;
    }

    private static JSONObject order(JSONObject section, String orderId) {
        JSONObject orders = section.getJSONObject("orders");
        JSONObject order = orders.getJSONObject(orderId);
        if (order == null) {
            order = new JSONObject(true);
            orders.put(orderId, order);
        }
        return order;
    }

    private static JSONObject fail(String code, String message) {
        return Backend.obj("success", false, "error_code", code, "message", message);
    }
}
