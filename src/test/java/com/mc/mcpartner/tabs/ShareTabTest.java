package com.mc.mcpartner.tabs;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.fragment.ShareWebViewFragment;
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
        FragmentActivity activity = Host.activity();
        // as MainActivity sets up the share tab for 海POS
        String url = Constants.service_1 + "page/partner_share_hai.html?name=张伙伴&phone=13800138000";
        Host.show(activity, new ShareWebViewFragment().setUrl(url).setTitle("邀请伙伴"));
        WebView webView = activity.findViewById(R.id.webView);
        TestSupport.waitUntil(() -> url.equals(shadowOf(webView).getLastLoadedUrl()));

        activity.findViewById(R.id.share_img).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.session_layout).performClick();
        assertEquals("您暂未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
