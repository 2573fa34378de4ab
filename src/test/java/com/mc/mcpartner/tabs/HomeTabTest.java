/*
 * Exercises the home tab of the main screen under Robolectric against the test backend reached
 * through TestSupport: the banner pager and its taps, the menu grid and notice flipper filled from
 * the server, and the unread-notice badge. setUp logs in before every test, and each test then
 * opens MainActivity with the home tab's layout id. The tab fills its views from asynchronous
 * requests, so every check first polls with TestSupport.waitUntil. Taps are checked by reading the
 * next started Intent from the activity's shadow.
 */
package com.mc.mcpartner.tabs;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.ShareWebViewActivity;
import com.mc.mcpartner.activity.WebViewActivity;
import com.mc.mcpartner.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void bannerShowsItemsAndTapOpensThem() {
        MainActivity activity = TestSupport.main(R.id.mall_layout);
        ViewPager viewPager = activity.findViewById(R.id.viewPager);
        // three banners for 支付通 (type=1), padded with a copy at each end
        TestSupport.waitUntil(() -> viewPager.getAdapter() != null && viewPager.getAdapter().getCount() == 5);
        // Position 0 holds the copy of the last banner, so the pager is expected to start on
        // position 1, the first real banner.
        assertEquals(1, viewPager.getCurrentItem());

        // Tapping the first banner must open the share screen whose URL carries the partner's
        // name, URI-encoded with Uri.encode, and the logged-in phone number.
        viewPager.getChildAt(0).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("邀请伙伴", share.getStringExtra("title"));
        assertTrue(share.getStringExtra("url").contains("page/partner_share.html?name=" + Uri.encode("张伙伴") + "&phone=13800138000"));

        // Passing false switches pages without smooth scrolling, so the change is in place before
        // the next click; that banner opens a plain web view on the guide page under the backend's
        // base URL.
        viewPager.setCurrentItem(2, false);
        viewPager.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("新手指南", web.getStringExtra("title"));
        assertEquals(TestSupport.backend().base() + "/McangPartner/page/guide.html", web.getStringExtra("url"));
    }

    @Test
    public void menuAndNoticesComeFromTheServer() {
        MainActivity activity = TestSupport.main(R.id.mall_layout);
        GridView gridView = activity.findViewById(R.id.gridView);
        TestSupport.waitUntil(() -> gridView.getAdapter() != null && gridView.getAdapter().getCount() > 0);
        // the entry marked isAble "N" is left out
        assertEquals(17, gridView.getAdapter().getCount());
        TextView first = gridView.getAdapter().getView(0, null, gridView).findViewById(R.id.menu_text);
        assertEquals("我的商户", first.getText().toString());

        // A null view with position 7 and id 7 fires the grid's item listener for the eighth menu
        // entry, which is expected to open a web page titled 新手学堂.
        gridView.performItemClick(null, 7, 7);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("新手学堂", web.getStringExtra("title"));

        android.widget.ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
        // One child view per server notice; the three notices arrive asynchronously, hence the
        // wait.
        TestSupport.waitUntil(() -> flipper.getChildCount() == 3);
        assertEquals("12月18日凌晨2点至4点系统升级，届时暂停服务", ((TextView) flipper.getChildAt(0)).getText().toString());
    }

    @Test
    public void unreadCountIsTheServerNoticesLessTheReadOnes() throws Exception {
        // The notice list is fetched straight from the backend with a synchronous OkHttp call, so
        // the expected count follows whatever the server holds.
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(TestSupport.backend().base() + "/api2/informApi/inform?miUId=M10001").build()).execute();
        int all = com.alibaba.fastjson.JSON.parseObject(response.body().string()).getJSONArray("data").size();
        // The read count is stored under the key M10001_unReadNumber in the "mchb" preferences
        // before the activity starts; with, say, 3 notices it stores 2, and the badge must show 3
        // - 2 = 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", 0).edit().putInt("M10001_unReadNumber", all - 1).commit();

        MainActivity activity = TestSupport.main(R.id.mall_layout);
        TextView unread = activity.findViewById(R.id.unReadNumber_text);
        // The badge becomes visible only after the tab has loaded the notices and done the
        // subtraction.
        TestSupport.waitUntil(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());
    }
}
