/*
 * Checks the level carousels of the partner, big POS and 海POS screens and of the HkFragment tab;
 * each reads the level and the identifying flag from the mchb preferences. levels writes those
 * values before a screen is built, and cards reads the private viewList field to get the pages the
 * screen made. Each pager holds a copy of the last level before the first and a copy of the first
 * after the last, so level Vn sits at page n. Paging onto an end copy must hop to its real twin,
 * and settle advances the looper and the scroller so that hop can run. Each web view must load
 * HTML that names the rule image for its screen.
 */
package com.mc.mcpartner.partners;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.BigPosDjActivity;
import com.mc.mcpartner.activity.HaiPosDjActivity;
import com.mc.mcpartner.activity.MyFriends;
import com.mc.mcpartner.activity.MyMerchantActivity;
import com.mc.mcpartner.activity.PartnerDjActivity;
import com.mc.mcpartner.fragment.HkFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 伙伴等级: the level cards of each terminal type, the current level marked, the looping carousel. */
@RunWith(RobolectricTestRunner.class)
public class PartnerLevelsTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    private static void levels(String key, String level, String identifying) {
        // commit() writes synchronously, so the values are stored before the activity built next
        // reads them; identifying 0 stands for a user who is not yet a member.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", Context.MODE_PRIVATE).edit()
                .putString(key, level).putString("identifying", identifying).commit();
    }

    /** The level cards in pager order, as the screen built them. */
    private static List<View> cards(Activity activity) {
        // getField reads the private field by reflection and is typed only by the caller, so
        // renaming viewList breaks this helper at run time, not at compile time.
        return ReflectionHelpers.getField(activity, "viewList");
    }

    private static String card(Activity activity, int page, int id) {
        return ((TextView) cards(activity).get(page).findViewById(id)).getText().toString();
    }

    private static boolean marked(Activity activity, int page) {
        // A visible current_img is how a card shows the user's level.
        return cards(activity).get(page).findViewById(R.id.current_img).getVisibility() == View.VISIBLE;
    }

    @Test
    public void partnerLevelsMarkTheCurrentLevelAndTheCarouselLoops() {
        // Stored level 2 shows V3 at page 3: page 0 is the V9 copy, pages 1 to 9 are V1 to V9, and
        // page 10 is the V1 copy, giving 11 pages.
        levels("level", "2", "1");
        PartnerDjActivity activity = Robolectric.buildActivity(PartnerDjActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(11, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("V3", card(activity, 3, R.id.level_text));
        assertEquals("100万<=交易量<300万", card(activity, 3, R.id.money_text));
        assertEquals("张伙伴", card(activity, 3, R.id.name_text));
        assertTrue(marked(activity, 3));
        // Only the current page carries the mark; the page after it does not.
        assertTrue(!marked(activity, 4));
        WebView webView = activity.findViewById(R.id.webView);
        // The rule page arrives through loadDataWithBaseURL, and its HTML must reference the
        // partner rule image.
        TestSupport.waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("/img/partner_level_rules.png"));

        // swiping past V9 lands on its V1 copy, which hands over to the real V1 once the scroll settles
        pager.setCurrentItem(9, false);
        // From V9 at page 9, reached without animation, a smooth scroll moves to page 10, the V1
        // copy.
        pager.setCurrentItem(10);
        settle(pager);
        // After settling, the pager has hopped to page 1, the real V1.
        assertEquals(1, pager.getCurrentItem());
        // and back from V1 past the start to the real V9
        pager.setCurrentItem(0);
        // From page 1 a smooth scroll to page 0, the V9 copy, settles on page 9.
        settle(pager);
        assertEquals(9, pager.getCurrentItem());
    }

    /** Lets the smooth scroll run out; computeScroll stands in for the frames that would draw it. */
    private static void settle(ViewPager pager) {
        // idleFor runs the posted work and moves the main looper's clock on by a second. The two
        // computeScroll calls then finish the scroller and let the pager report that it is idle,
        // which triggers the hop. The last idle runs anything the hop posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bigPosAndHaiPosShowTheirOwnLevels() {
        // level_POS 1 puts the big POS pager on page 2 (V2); 8 pages means six levels plus the two
        // end copies.
        levels("level_POS", "1", "1");
        BigPosDjActivity big = Robolectric.buildActivity(BigPosDjActivity.class).setup().get();
        ViewPager bigPager = big.findViewById(R.id.viewPager);
        assertEquals(8, bigPager.getAdapter().getCount());
        assertEquals(2, bigPager.getCurrentItem());
        assertEquals("V2", card(big, 2, R.id.level_text));
        assertEquals("奖励万6分润", card(big, 2, R.id.benefit_text));
        WebView bigWeb = big.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> shadowOf(bigWeb).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(bigWeb).getLastLoadDataWithBaseURL().data.contains("/img/level_rules_bigpos.png"));

        // V7 is the top 海POS level; its wrap copy before V1 is marked as well
        levels("level_HPOS", "6", "1");
        // 9 pages hold V1 to V7 at pages 1 to 7, with copies at 0 and 8; stored level 6 puts the
        // current item on page 7, and page 0, the V7 copy, must carry the mark too, while V6 at
        // page 6 stays unmarked.
        HaiPosDjActivity hai = Robolectric.buildActivity(HaiPosDjActivity.class).setup().get();
        ViewPager haiPager = hai.findViewById(R.id.viewPager);
        assertEquals(9, haiPager.getAdapter().getCount());
        assertEquals(7, haiPager.getCurrentItem());
        assertEquals("V7", card(hai, 7, R.id.level_text));
        assertTrue(marked(hai, 7) && marked(hai, 0) && !marked(hai, 6));

        // not yet a member: shown at V1 whatever the stored level
        levels("level_HPOS", "6", "0");
        // identifying 0 overrides the stored level 6 and leaves the pager on page 1.
        HaiPosDjActivity member = Robolectric.buildActivity(HaiPosDjActivity.class).setup().get();
        assertEquals(1, ((ViewPager) member.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void levelThatIsNoNumberIsReportedAndClosesTheScreen() {
        // A level that does not parse as a number, such as "V3", makes the screen show an error
        // dialog, and confirming it finishes the activity.
        levels("level", "V3", "1");
        Activity activity = Robolectric.buildActivity(PartnerDjActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("等级数据异常！", ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        dialog.findViewById(R.id.sure_text).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderHaikeLevelTabOpensTheBigPosMerchantsAndPartners() {
        levels("level", "3", "1");
        // HkFragment is hosted in a bare AppCompatActivity; commitNow attaches it synchronously,
        // so getView is ready on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HkFragment fragment = new HkFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewPager pager = fragment.getView().findViewById(R.id.viewPager);
        // The tab reads the general level key: 8 pages, with stored level 3 on page 4.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals(4, pager.getCurrentItem());

        // Both entries start their screen with type 1.
        fragment.getView().findViewById(R.id.merchant_layout).performClick();
        Intent merchants = shadowOf(host).getNextStartedActivity();
        assertEquals(MyMerchantActivity.class.getName(), merchants.getComponent().getClassName());
        assertEquals(1, merchants.getIntExtra("type", 0));
        fragment.getView().findViewById(R.id.partner_layout).performClick();
        Intent partners = shadowOf(host).getNextStartedActivity();
        assertEquals(MyFriends.class.getName(), partners.getComponent().getClassName());
        assertEquals(1, partners.getIntExtra("type", 0));
    }
}
