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
        TestSupport.login();
    }

    private static <T extends Activity> T open(Class<T> type, int id, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity activity, int id, String expected) {
        TestSupport.waitUntil(() -> expected.equals(text(activity, id)));
    }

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
        MonthBenefitActivity november = open(MonthBenefitActivity.class, 102, "月结分润");
        waitText(november, R.id.tv_amount, "486000.00元");
        assertEquals("月结分润", text(november, R.id.tv_title));
        assertEquals("V3", text(november, R.id.tv_myLevel));
        assertEquals("0.06%", text(november, R.id.tv_monthBenefit));
        assertEquals("5%", text(november, R.id.tv_taxPoint));
        assertEquals("268000.00元", text(november, R.id.tv_merchantAmount));
        assertEquals("160.80元", text(november, R.id.tv_merchantBenefit));
        assertEquals("218000.00元", text(november, R.id.tv_subordinateAmount));
        assertEquals("1049.70元", text(november, R.id.tv_subordinateBenefit));

        november.findViewById(R.id.iv_amount).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(R.id.tv_msg)).getText().toString().startsWith("刷卡量包括"));
        info.findViewById(R.id.iv_close).performClick();
        assertTrue(!info.isShowing());

        november.findViewById(R.id.tv_kefu).performClick();
        assertEquals(KefuCenterActivity.class.getName(),
                shadowOf(november).getNextStartedActivity().getComponent().getClassName());

        MonthBenefitActivity october = open(MonthBenefitActivity.class, 92, "月结分润");
        waitText(october, R.id.tv_amount, "351000.00元");
        assertEquals("747.30元", text(october, R.id.tv_subordinateBenefit));
        assertEquals("92", TestSupport.backend().calls.get(TestSupport.backend().calls.size() - 1).param("id"));
    }

    @Test
    public void rateDifferenceListsDirectAndIndirectPartners() {
        BenefitPoorActivity november = open(BenefitPoorActivity.class, 101, "分润差");
        waitText(november, R.id.tv_amount, "356.20元");
        assertEquals("V3(0.55%)", text(november, R.id.tv_myLevel));
        assertEquals("372.08元", text(november, R.id.tv_monthBenefit));
        assertEquals(2, rows(november));
        assertEquals("间推", rowText(november, 1, R.id.tv_isZhitui));
        assertEquals("李伙伴", rowText(november, 1, R.id.tv_belongsName));
        assertEquals("312160.00元", rowText(november, 1, R.id.tv_validAmount));
        assertEquals("312.08元", rowText(november, 1, R.id.tv_benefit));

        BenefitPoorActivity october = open(BenefitPoorActivity.class, 91, "分润差");
        waitText(october, R.id.tv_amount, "198.00元");
        assertEquals(1, rows(october));
    }

    @Test
    public void managementAwardShowsItsMonth() {
        GuanliJiangActivity november = open(GuanliJiangActivity.class, 104, "管理奖");
        waitText(november, R.id.tv_amount, "950000.00元");
        assertEquals("500.00元", text(november, R.id.tv_guanliJiang));
        assertEquals(2, rows(november));
        assertEquals("孙伙伴", rowText(november, 1, R.id.tv_name));
        assertEquals("200.00元", rowText(november, 1, R.id.tv_award));

        GuanliJiangActivity october = open(GuanliJiangActivity.class, 94, "管理奖");
        waitText(october, R.id.tv_guanliJiang, "200.00元");
        assertEquals(1, rows(october));
    }

    @Test
    public void stageAwardShowsItsMonth() {
        JieduanJiangActivity november = open(JieduanJiangActivity.class, 105, "阶段奖");
        waitText(november, R.id.tv_amount, "600.00元");
        assertEquals("3人", text(november, R.id.tv_number));
        assertEquals(3, rows(november));
        assertEquals("第二阶段", rowText(november, 2, R.id.tv_stage));

        JieduanJiangActivity october = open(JieduanJiangActivity.class, 95, "阶段奖");
        waitText(october, R.id.tv_number, "1人");
        assertEquals("200.00元", text(october, R.id.tv_amount));
    }

    @Test
    public void cultivationAwardShowsItsMonth() {
        PeiyuJiangActivity november = open(PeiyuJiangActivity.class, 103, "培育奖");
        waitText(november, R.id.tv_peiyuJiang, "285.00元");
        assertEquals("2人", text(november, R.id.tv_count));
        assertEquals("300.00元", text(november, R.id.tv_amount));
        assertEquals("赵伙伴", rowText(november, 0, R.id.tv_name));
        assertEquals("200.00元", rowText(november, 0, R.id.tv_bounty));

        PeiyuJiangActivity october = open(PeiyuJiangActivity.class, 93, "培育奖");
        waitText(october, R.id.tv_count, "1人");
        assertEquals(1, rows(october));
    }

    @Test
    public void unknownStatisticShowsTheServerErrorAndNoFigures() {
        MonthBenefitActivity activity = open(MonthBenefitActivity.class, 7, "月结分润");
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        assertEquals("", text(activity, R.id.tv_amount));
    }
}
