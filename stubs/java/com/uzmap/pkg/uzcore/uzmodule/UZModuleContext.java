/*
 * Stand-in for APICloud's UZModuleContext: the arguments of one JS call to a module, and its
 * replies. A reply goes to the listener the host set, as JSON.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

    /** Where the replies of a call go (in APICloud: the JS callback). */
    public interface Listener {
        void onReply(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject args;
    private final Listener listener;

    public UZModuleContext(JSONObject args, Listener listener) {
        this.args = args == null ? new JSONObject() : args;
        this.listener = listener;
    }

    public String optString(String name) {
        return args.optString(name);
    }

    public boolean optBoolean(String name) {
        return args.optBoolean(name);
    }

    public JSONObject optJSONObject(String name) {
        return args.optJSONObject(name);
    }

    public void success(JSONObject ret, boolean delete) {
        listener.onReply(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        listener.onReply(ret, err, delete);
    }
}
