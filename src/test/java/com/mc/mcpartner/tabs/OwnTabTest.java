/*
 * Checks the "mine" tab: its header must match the account held by the test backend, showing the
 * tab must trigger a fresh getUserInfo request, and each row must start its own screen.
 * userInfoCalls counts recorded backend calls by their action parameter, and text reads a TextView
 * by id. The test first waits on the home tab to store the user info in preferences, takes a
 * baseline call count, switches tabs, and compares the header against the backend's first account.
 */
package com.mc.mcpartner.tabs;

import android.content.Intent;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.FeedbackActivity;
import com.mc.mcpartner.activity.KefuCenterActivity;
import com.mc.mcpartner.activity.MainActivity;
import com.mc.mcpartner.activity.RefereesActivity;
import com.mc.mcpartner.util.MibiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OwnTabTest {

    /**
     * Iterates the backend's recorded calls while holding the backend's monitor, so the list is
     * read in one consistent pass; putting the literal first makes calls with no action parameter
     * count as zero.
     */
    private static int userInfoCalls() {
        int n = 0;
        synchronized (TestSupport.backend()) {
            for (Backend.Call c : TestSupport.backend().calls) {
                if ("getUserInfo".equals(c.param("action"))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileCountsAndLinksShowTheAccount() {
        TestSupport.login();
        // the main screen opens on the home tab, which stores the user info that "mine" shows
        MainActivity activity = TestSupport.main(R.id.mall_layout);
        // A non-empty micoinScanCode in the "mchb" preferences shows that the home tab has saved
        // the user info; the "" default keeps isEmpty from failing while the key is absent.
        TestSupport.waitUntil(() -> !activity.getSharedPreferences("mchb", 0).getString("micoinScanCode", "").isEmpty());
        // The baseline is taken before switching, so the later wait proves that showing the tab
        // caused a new request.
        int before = userInfoCalls();

        activity.findViewById(R.id.own_layout).performClick();
        // Idling the main looper runs the work the tab switch posted, so the header is filled
        // before it is read.
        shadowOf(getMainLooper()).idle();
        // other screens change the account at the stand-in (verification, wallet, points), so it is read from there
        com.alibaba.fastjson.JSONObject user = TestSupport.backend().section("account").getJSONArray("users").getJSONObject(0);
        // A missing smStat counts as "T": "T" shows the real name and 已实名, "S" shows the
        // phone-based name and 审核中, and anything else shows 未实名.
        String smStat = user.containsKey("smStat") ? user.getString("smStat") : "T";
        assertEquals("T".equals(smStat) ? "张伙伴" : "用户13800138000", text(activity, R.id.tv_username));
        assertEquals("T".equals(smStat) ? "已实名" : "S".equals(smStat) ? "审核中" : "未实名", text(activity, R.id.tv_phone));
        assertEquals(user.getString("balance") + "元", text(activity, R.id.tv_qianbao));
        assertEquals(user.getString("credit") + "积分", text(activity, R.id.tv_credit));
        // The coin figure is micion multiplied by MibiUtil.QPOSMibi, followed by 币.
        assertEquals(user.getIntValue("micion") * MibiUtil.QPOSMibi + "币", text(activity, R.id.mibi_text));
        // showing "mine" asks the home tab to reload the user info
        TestSupport.waitUntil(() -> userInfoCalls() > before);

        activity.findViewById(R.id.ll_referees).performClick();
        assertEquals(RefereesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_lxkf).performClick();
        assertEquals(KefuCenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_authorization).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The authorization URL must end with the percent-encoded name and the account code
        // M10001.
        assertTrue(web.getStringExtra("url").endsWith("page/app_authorization.html?name=%E5%BC%A0%E4%BC%99%E4%BC%B4&code=M10001"));
    }
}
