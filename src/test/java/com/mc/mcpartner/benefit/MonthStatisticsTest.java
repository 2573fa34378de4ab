/*
 * Checks five monthly statistic screens, each opened with an id and a title in its intent extras,
 * the way the income list opens them. Each test opens one month, waits for the fetched figures,
 * checks labels and list rows, then opens a second id and checks that it loads that other month.
 * Row values come from asking the list adapter for a newly bound view, so no layout pass is
 * needed. An id the backend does not know gives the error dialog and leaves the figures empty.
 */
package com.mc.mcpartner.benefit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.BenefitPoorActivity;
import com.mc.mcpartner.activity.GuanliJiangActivity;
import com.mc.mcpartner.activity.JieduanJiangActivity;
import com.mc.mcpartner.activity.KefuCenterActivity;
import com.mc.mcpartner.activity.MonthBenefitActivity;
import com.mc.mcpartner.activity.PeiyuJiangActivity;
import com.mc.mcpartner.view.MyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monthly statistics screens, opened the way the income list opens them (extras id and title):
 * each shows the chosen month's figures and rows, and another month's id loads that month.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthStatisticsTest {

    @Before
    public void setUp() {
        // Every screen here loads for the logged-in partner, so a session is set up before each
        // test.
        TestSupport.login();
    }

    /**
     * Builds the activity with id and title extras and runs setup(), which sends its request; the
     * answer arrives later, so callers wait with waitText before asserting.
     */
    private static <T extends Activity> T open(Class<T> type, int id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view shows expected; because figures are filled from an asynchronous
     * response, this is how a test knows the data has arrived.
     */
    private static void waitText(Activity activity, int id, String expected) {
        TestSupport.waitUntil(() -> expected.equals(text(activity, id)));
    }

    /**
     * Asks the adapter for the row at position with no view to recycle, so it inflates and binds a
     * new one; rows off screen can be checked this way too.
     */
    private static String rowText(Activity activity, int position, int id) {
        ListView list = activity.findViewById(R.id.listView);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int rows(Activity activity) {
        return ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void monthBenefitShowsTheMonthAndSwitchesMonth() {
        MonthBenefitActivity november = open(MonthBenefitActivity.class, 1001, "月度奖励");
        // The total 486000.00 is the sum of the merchant part 268000.00 and the subordinate part
        // 218000.00 checked below.
        waitText(november, R.id.tv_amount, "486000.00元");
        assertEquals("月度奖励", text(november, R.id.tv_title));
        assertEquals("V3", text(november, R.id.tv_myLevel));
        assertEquals("0.01%", text(november, R.id.tv_monthBenefit));
        assertEquals("5%", text(november, R.id.tv_taxPoint));
        assertEquals("268000.00元", text(november, R.id.tv_merchantAmount));
        // 26.80 is 268000.00 at the 0.01% rate shown in tv_monthBenefit.
        assertEquals("26.80元", text(november, R.id.tv_merchantBenefit));
        assertEquals("218000.00元", text(november, R.id.tv_subordinateAmount));
        assertEquals("39.59元", text(november, R.id.tv_subordinateBenefit));

        november.findViewById(R.id.iv_amount).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The info icon opens a dialog whose text starts with 刷卡量包括; its close icon hides it
        // again.
        assertTrue(((TextView) info.findViewById(R.id.tv_msg)).getText().toString().startsWith("刷卡量包括"));
        info.findViewById(R.id.iv_close).performClick();
        assertTrue(!info.isShowing());

        november.findViewById(R.id.tv_kefu).performClick();
        // The customer service link starts KefuCenterActivity.
        assertEquals(KefuCenterActivity.class.getName(),
                shadowOf(november).getNextStartedActivity().getComponent().getClassName());

        MonthBenefitActivity october = open(MonthBenefitActivity.class, 1006, "月度奖励");
        waitText(october, R.id.tv_amount, "351000.00元");
        assertEquals("44.55元", text(october, R.id.tv_subordinateBenefit));
        // The last request carries id 1006, so the second screen fetched its own month instead of
        // reusing the first.
        assertEquals("1006", TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1).param("id"));
    }

    @Test
    public void rateDifferenceListsDirectAndIndirectPartners() {
        BenefitPoorActivity november = open(BenefitPoorActivity.class, 1000, "分润收益");
        waitText(november, R.id.tv_amount, "60.00元");
        assertEquals("V3(0.55%)", text(november, R.id.tv_myLevel));
        assertEquals("63.16元", text(november, R.id.tv_monthBenefit));
        assertEquals(2, rows(november));
        // Row index 1 is marked 间推; its 43.16 benefit is 0.1% of its 43160.00 valid amount.
        assertEquals("间推", rowText(november, 1, R.id.tv_isZhitui));
        assertEquals("李伙伴", rowText(november, 1, R.id.tv_belongsName));
        assertEquals("43160.00元", rowText(november, 1, R.id.tv_validAmount));
        assertEquals("43.16元", rowText(november, 1, R.id.tv_benefit));

        BenefitPoorActivity october = open(BenefitPoorActivity.class, 1005, "分润收益");
        waitText(october, R.id.tv_amount, "75.35元");
        // Ids 1000 and 1005 are two months of the same statistic; the other month has a single
        // row.
        assertEquals(1, rows(october));
    }

    @Test
    public void managementAwardShowsItsMonth() {
        GuanliJiangActivity november = open(GuanliJiangActivity.class, 1003, "管理奖");
        waitText(november, R.id.tv_amount, "950000.00元");
        assertEquals("72.85元", text(november, R.id.tv_guanliJiang));
        // The management award month has two rows; 1008 gives the other month with one.
        assertEquals(2, rows(november));
        assertEquals("孙伙伴", rowText(november, 1, R.id.tv_name));
        assertEquals("26.85元", rowText(november, 1, R.id.tv_award));

        GuanliJiangActivity october = open(GuanliJiangActivity.class, 1008, "管理奖");
        waitText(october, R.id.tv_guanliJiang, "89.01元");
        assertEquals(1, rows(october));
    }

    @Test
    public void stageAwardShowsItsMonth() {
        JieduanJiangActivity november = open(JieduanJiangActivity.class, 1004, "阶段奖");
        waitText(november, R.id.tv_amount, "72.28元");
        assertEquals("3人", text(november, R.id.tv_number));
        // Three stage rows, and row index 2 carries the 第二阶段 label.
        assertEquals(3, rows(november));
        assertEquals("第二阶段", rowText(november, 2, R.id.tv_stage));

        JieduanJiangActivity october = open(JieduanJiangActivity.class, 1009, "阶段奖");
        waitText(october, R.id.tv_number, "1人");
        assertEquals("87.63元", text(october, R.id.tv_amount));
    }

    @Test
    public void cultivationAwardShowsItsMonth() {
        PeiyuJiangActivity november = open(PeiyuJiangActivity.class, 1002, "培育奖");
        // The award field is the one awaited here; count, amount and rows are read right after.
        waitText(november, R.id.tv_peiyuJiang, "66.14元");
        assertEquals("2人", text(november, R.id.tv_count));
        assertEquals("69.62元", text(november, R.id.tv_amount));
        assertEquals("赵伙伴", rowText(november, 0, R.id.tv_name));
        assertEquals("40.00元", rowText(november, 0, R.id.tv_bounty));

        PeiyuJiangActivity october = open(PeiyuJiangActivity.class, 1007, "培育奖");
        waitText(october, R.id.tv_count, "1人");
        assertEquals(1, rows(october));
    }

    @Test
    public void unknownStatisticShowsTheServerErrorAndNoFigures() {
        MonthBenefitActivity activity = open(MonthBenefitActivity.class, 7, "月度奖励");
        // Id 7 matches no month the backend serves, so it answers with an error, which the screen
        // shows in a MyDialog.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        // No figures are filled, so tv_amount stays empty.
        assertEquals("", text(activity, R.id.tv_amount));
    }
}
