/*
 * Checks the share tab: with "showpos" stored as 2 before the main screen opens, the tab must load
 * the 海POS share page for the logged-in partner in its WebView. The test waits until the shadow
 * WebView's last loaded URL matches the expected one, then opens the share popup and picks the
 * chat option, which must report that WeChat is not installed.
 */
package com.mc.mcpartner.tabs;

import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.MainActivity;
import com.mc.mcpartner.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTabTest {

    @Test
    public void pageLoadsAndSharingWithoutWeChatSaysSo() {
        TestSupport.login();
        // with 海POS chosen, the third tab is the share page
        RuntimeEnvironment.getApplication().getSharedPreferences("mchb", 0).edit().putInt("showpos", 2).commit();
        MainActivity activity = TestSupport.main(R.id.vip_layout);
        // Built from Constants.service_1 with the name passed through Uri.encode, in the same way
        // as the home banner's share link.
        String url = Constants.service_1 + "page/partner_share_hai.html?name=" + Uri.encode("张伙伴") + "&phone=13800138000";
        WebView webView = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));

        activity.findViewById(R.id.share_img).performClick();
        // The share button shows a PopupWindow, taken as the latest one recorded on the
        // application's shadow; session_layout is its chat-share option.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.session_layout).performClick();
        assertEquals("您暂未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
