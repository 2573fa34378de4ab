/*
 * Covers the smaller screens reached from the tabs: notices, feedback, referrer and help centre,
 * each built directly with Robolectric.buildActivity after setUp logs in. Their data comes from
 * the test backend asynchronously, so tests wait on view contents or on toast or dialog text.
 * dialogSays checks the start of the latest dialog's message from TestSupport.dialogMessage.
 */
package com.mc.mcpartner.tabs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.FeedbackActivity;
import com.mc.mcpartner.activity.KefuCenterActivity;
import com.mc.mcpartner.activity.NotifyActivity;
import com.mc.mcpartner.activity.RefereesActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /** Runs what the last click posted, such as ButterKnife's re-enabling of clicks. */
    @After
    public void tearDown() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * No dialog yet gives null and so false; startsWith lets the message carry more text after the
     * expected start.
     */
    private static boolean dialogSays(String start) {
        String message = TestSupport.dialogMessage();
        return message != null && message.startsWith(start);
    }

    @Test
    public void noticesListTheServerNotices() {
        NotifyActivity activity = Robolectric.buildActivity(NotifyActivity.class).setup().get();
        ListView listView = activity.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> listView.getAdapter() != null);
        // The same three server notices that the home tab's flipper shows.
        assertEquals(3, listView.getAdapter().getCount());
        TextView first = listView.getAdapter().getView(0, null, listView).findViewById(R.id.message_text);
        assertEquals("12月18日凌晨2点至4点系统升级，届时暂停服务", first.getText().toString());
    }

    @Test
    public void feedbackIsStoredAsTypedAndEmptyTextIsRefused() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.et_feedback);
        activity.findViewById(R.id.tv_submit).performClick();
        // Empty text is refused with a toast before any request is sent.
        assertEquals("请填写意见反馈内容", ShadowToast.getTextOfLatestToast());
        // Runs the posted work of the first tap so that the second tap is not ignored.
        shadowOf(getMainLooper()).idle();

        // The text mixes &, # and +, which change meaning in a form or URL query unless encoded;
        // the stored message must match it exactly.
        text.setText("收款慢 & 到账#2 + 提现");
        activity.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil(() -> dialogSays("提交成功！"));
        Backend b = TestSupport.backend();
        com.alibaba.fastjson.JSONArray stored = b.section("tabs").getJSONArray("feedback");
        // The newest entry is the last one in the backend's "tabs" feedback array.
        assertEquals("收款慢 & 到账#2 + 提现", stored.getJSONObject(stored.size() - 1).getString("message"));
        // After a successful submit the input field is cleared.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void referrerShowsAndCallOpensTheDialer() {
        RefereesActivity activity = Robolectric.buildActivity(RefereesActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        TestSupport.waitUntil(() -> "李推荐".equals(name.getText().toString()));
        // The referrer's phone is shown masked, with the middle four digits replaced by asterisks.
        assertEquals("139****9000", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("小pos代理", ((TextView) activity.findViewById(R.id.tv_zftIdentity)).getText().toString());
        assertEquals("大pos伙伴", ((TextView) activity.findViewById(R.id.tv_hkIdentity)).getText().toString());

        activity.findViewById(R.id.tv_call).performClick();
        // Tapping call first asks for confirmation; only the dialog's sure_text starts the dial
        // intent with a tel: URI.
        assertTrue(dialogSays("拨打电话：13900139000"));
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_text).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getData().toString());
    }

    @Test
    public void helpCentreExpandsAnAnswerAndChatReachesMeiqia() {
        KefuCenterActivity activity = Robolectric.buildActivity(KefuCenterActivity.class).setup().get();
        RecyclerView problems = activity.findViewById(R.id.rv_problem);
        TestSupport.waitUntil(() -> problems.getAdapter() != null && problems.getAdapter().getItemCount() == 2);
        assertEquals("支付通 ", ((TextView) activity.findViewById(R.id.tv_posType)).getText().toString());
        // Measuring and laying out at a fixed 480 by 800 makes the RecyclerView create its row
        // views; without a layout, getChildAt(0) would return null.
        problems.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        problems.layout(0, 0, 480, 800);
        View row = problems.getChildAt(0);
        assertEquals("刷卡后多久到账？", ((TextView) row.findViewById(R.id.tv_problem)).getText().toString());
        // The answer stays hidden until the question row is tapped.
        assertEquals(View.GONE, row.findViewById(R.id.ll_detail).getVisibility());
        row.findViewById(R.id.ll_problem).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_detail).getVisibility());
        assertEquals("交易成功后T+1个工作日到账。", ((TextView) row.findViewById(R.id.tv_answer)).getText().toString());

        activity.findViewById(R.id.ll_kefu_line).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the partner code M10001 as its customized id.
        assertEquals("M10001", chat.getStringExtra(MQConversationActivity.CUSTOMIZED_ID));
    }
}
