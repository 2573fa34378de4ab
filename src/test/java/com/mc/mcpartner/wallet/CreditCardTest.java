/*
 * Checks that CreditCardActivity loads the card list page from Constants.service_6 with merId
 * M10001 into its WebView, and that the record button starts CCardRecordActivity.
 */
package com.mc.mcpartner.wallet;

import android.webkit.WebView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.TestSupport;
import com.mc.mcpartner.activity.CCardRecordActivity;
import com.mc.mcpartner.activity.CreditCardActivity;
import com.mc.mcpartner.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditCardTest {

    @Before
    public void setUp() {
        TestSupport.login();
    }

    @Test
    public void showsTheCardPageAndOpensTheRecords() {
        CreditCardActivity a = Robolectric.buildActivity(CreditCardActivity.class).setup().get();
        WebView page = a.findViewById(R.id.creditcardhtml);
        // Exact match, so a different host or any extra query parameter fails the test.
        assertEquals(Constants.service_6 + "/ws/card_list.html?merId=M10001", shadowOf(page).getLastLoadedUrl());
        a.findViewById(R.id.record_img).performClick();
        assertEquals(CCardRecordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
