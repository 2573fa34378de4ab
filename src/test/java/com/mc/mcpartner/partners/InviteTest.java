/*
 * Robolectric tests for the invite flow: the InviteFriends page, the FxActivity poster grid, and
 * the EwmFxActivity poster page with saving and sharing. Each test logs in first. lastCall scans
 * the backend's recorded calls newest first, so request parameters can be checked after several
 * loads. The nested RenderedWebView shadow gives the WebView a real size and a fixed content
 * height so the poster page can lay out and be drawn. Only the tests that declare it through
 * @Config use it, and the poster-page helper waits on the height it makes possible.
 */
package com.mc.mcpartner.partners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.EwmFxActivity;
import com.mc.mcpartner.activity.FxActivity;
import com.mc.mcpartner.activity.InviteFriends;
import com.mc.mcpartner.activity.ShareWebViewActivity;
import com.mc.mcpartner.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 邀请伙伴: the share page, the posters, and a poster saved or shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** A WebView that takes its room and holds a laid-out page, as on a device (Robolectric's has no engine). */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        /**
         * Robolectric injects the shadowed WebView here, so the overrides can run View's own
         * methods on it.
         */
        @RealObject
        private WebView real;

        /**
         * Measures like a plain View. getDefaultSize(0, spec) gives the spec's size for EXACTLY
         * and AT_MOST and 0 for UNSPECIFIED, so an exact 1080-wide spec measures 1080.
         */
        @Implementation
        protected void onMeasure(int widthSpec, int heightSpec) {
            // setMeasuredDimension is protected in View, so it is reached through reflection.
            ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
                    ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, widthSpec)),
                    ReflectionHelpers.ClassParameter.from(int.class, View.getDefaultSize(0, heightSpec)));
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Calls View's own setFrame directly on the real object, without the shadow, so the
            // frame is stored and getHeight() becomes nonzero; posterPage waits for that.
            return Shadow.directlyOn(real, View.class, "setFrame",
                    ReflectionHelpers.ClassParameter.from(int.class, left), ReflectionHelpers.ClassParameter.from(int.class, top),
                    ReflectionHelpers.ClassParameter.from(int.class, right), ReflectionHelpers.ClassParameter.from(int.class, bottom));
        }

        @Implementation
        protected int getContentHeight() {
            // A fixed, nonzero content height of 600, paired with a scale of 1 below.
            return 600;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    @Before
    public void setUp() {
        TestSupport.login();
    }

    /**
     * Sets the target class on the caller's intent, which is changed in place, so tests pass only
     * extras.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Both "action" and "typeId" must match, which tells apart the several getImgList calls on one
     * page. The scan runs newest first and throws AssertionError when nothing matches.
     */
    private static Backend.Call lastCall(String action, String typeId) {
        List<Backend.Call> calls = TestSupport.backend().calls;
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (action.equals(calls.get(i).param("action")) && typeId.equals(calls.get(i).param("typeId"))) {
                return calls.get(i);
            }
        }
        throw new AssertionError("no call " + action);
    }

    @Test
    public void invitePageOpensTheSharePageThePostersAndTheActivity() {
        // The banner gets its click listener only after its data arrives, so the test waits for
        // the listener before checking calls or clicking.
        InviteFriends activity = open(InviteFriends.class, new Intent().putExtra("type", 1));
        View banner = activity.findViewById(R.id.iv_activity);
        TestSupport.waitUntil(banner::hasOnClickListeners);
        // Two getImgList requests are told apart by typeId: one carries the goodId, and the other
        // asks for page 1.
        Backend.Call call = lastCall("getImgList", "18");
        assertEquals("G1805221004581004", call.param("goodId"));
        assertEquals("1", lastCall("getImgList", "6").param("page"));
        banner.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The banner opens WebViewActivity at a URL built on the backend's base address.
        assertEquals(TestSupport.backend().base() + "/h5/activity/invite_q.html", web.getStringExtra("url"));

        activity.findViewById(R.id.fx_ewm_layout).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), share.getComponent().getClassName());
        // The partner's name is URI-encoded in the share page's query, followed by the login
        // phone.
        assertTrue(share.getStringExtra("url").endsWith("/McangPartner/page/partner_share_big.html?name=" + Uri.encode("张伙伴") + "&phone=13800138000"));

        activity.findViewById(R.id.fx_zc_layout).performClick();
        Intent posters = shadowOf(activity).getNextStartedActivity();
        assertEquals(FxActivity.class.getName(), posters.getComponent().getClassName());
        assertEquals(1, posters.getIntExtra("type", -1));
        // The posters entry passes the page's type on and marks the flow with "fx" = "zc".
        assertEquals("zc", posters.getStringExtra("fx"));
    }

    @Test
    public void postersArePagedAndOneOpensThePosterPage() {
        FxActivity activity = open(FxActivity.class, new Intent().putExtra("type", 0));
        GridView grid = activity.findViewById(R.id.gridView);
        // The first page holds 10 posters. onLoadMore is called directly with null instead of
        // pulling the refresh layout; one more page brings the total to 12, and the next call
        // gives the end toast.
        TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
        activity.onLoadMore(null);
        TestSupport.waitUntil(() -> grid.getAdapter().getCount() == 12);
        activity.onLoadMore(null);
        TestSupport.waitUntil(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("G1805221004581004", lastCall("getImgList", "1").param("goodId"));

        // Position 11 is the twelfth poster, whose image URL ends in poster_q_12.png and is passed
        // on as "Images".
        shadowOf(grid).performItemClick(11);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EwmFxActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestSupport.backend().base() + "/img/poster_q_12.png", intent.getStringExtra("Images"));
    }

    /**
     * Opens the poster page for one image and idles the main looper in 50 ms steps until the
     * WebView has loaded a URL and has a height. Only RenderedWebView gives it a height, so
     * callers must run with that shadow. It then checks that the loaded URL embeds the poster and
     * the login phone.
     */
    private static EwmFxActivity posterPage() {
        String poster = TestSupport.backend().base() + "/img/poster_q_1.png";
        EwmFxActivity activity = open(EwmFxActivity.class, new Intent().putExtra("Images", poster));
        WebView webView = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return shadowOf(webView).getLastLoadedUrl() != null && webView.getHeight() > 0;
        });
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("appShare.do?action=getDesktop&Images=" + poster + "&phone=13800138000"));
        return activity;
    }

    /**
     * NATIVE graphics mode makes Robolectric draw with real native graphics, so the saved image
     * has content and the length check below can pass.
     */
    @Test
    @Config(shadows = RenderedWebView.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savingThePosterWritesTheImage() {
        EwmFxActivity activity = posterPage();
        activity.findViewById(R.id.bc_text).performClick();
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast carries the saved path; the file name after the last '/' is resolved under
        // external storage's "mcpartner" folder and must not be empty.
        assertTrue(toast, toast.startsWith("图片保存成功 /mcpartner/"));
        File saved = new File(Environment.getExternalStorageDirectory() + "/mcpartner", toast.substring(toast.lastIndexOf('/') + 1));
        assertTrue(saved.length() > 0);
    }

    @Test
    @Config(shadows = RenderedWebView.class)
    public void sharingWithoutWeChatSaysSo() {
        EwmFxActivity activity = posterPage();
        // The share button opens a popup. Picking its timeline option gives the not-installed
        // toast and closes the popup.
        activity.findViewById(R.id.fx_text).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.erweima_timeline_layout).performClick();
        assertEquals("您暂未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }
}
