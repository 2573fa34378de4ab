/*
 * Stand-in for the Meiqia SDK's chat screen (the chat service is not reachable here). It shows
 * who would be connected and says that the online service is not available.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class MQConversationActivity extends Activity {

    public static final String CUSTOMIZED_ID = "customizedId";
    public static final String CLIENT_INFO = "clientInfo";
    public static final String UPDATE_CLIENT_INFO = "updateClientInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<?, ?> info = (Map<?, ?>) getIntent().getSerializableExtra(CLIENT_INFO);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("在线客服\n" + (info == null ? "" : info.get("name")) + "（" + getIntent().getStringExtra(CUSTOMIZED_ID) + "）\n在线客服暂不可用");
        setContentView(text);
    }
}
