/*
 * Opens the SDK's card-review screen directly, with an intent carrying session settings from
 * Frames.authParms and a recognised front and back side. A Recorder is set as the engine callback.
 * One test edits the name and confirms; the recorder must get a SUCCESS modify event, and the
 * liveness screen must be started with the new name both in its newIdCardInfo JSON and in
 * specify_parms. The other test enters a name with Latin letters and digits, and confirming must
 * report nothing and start nothing.
 */
package com.mc.mcpartner.sdk;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card review screen shows the recognised fields, lets the user edit them and hands the edits on. */
@RunWith(RobolectricTestRunner.class)
public class CardReviewTest {

    /**
     * The callback is a static field read by the screen, so it is set before the activity is
     * built. Each test passes a fresh Recorder so events from one test never appear in another.
     */
    private ZQCardInfoActivity open(Frames.Recorder recorder) throws Exception {
        CommonEngine.zqEngineCallback = recorder;
        IDCardText text = new IDCardText();
        text.addFrontText(IDCardFrontInfo.fromJson(new JSONObject("{\"name\":\"张伙伴\",\"id_no\":\"11010519491231002X\","
                + "\"gender\":\"女\",\"race\":\"汉\",\"birth\":\"1949年12月31日\",\"address\":\"北京市朝阳区某某路1号\"}")));
        text.addBackText(IDCardBackInfo.fromJson(new JSONObject("{\"issued_by\":\"北京市公安局朝阳分局\",\"valid_date\":\"2015.01.01-2035.01.01\"}")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZQCardInfoActivity.class);
        intent.putExtra("specify_parms", Frames.authParms("ORDER-REVIEW-1"));
        intent.putExtra("idcardtext", text);
        intent.putExtra("mStartLivenessTime", "null");
        return Robolectric.buildActivity(ZQCardInfoActivity.class, intent).setup().get();
    }

    @Test
    public void editedNameGoesBackToTheCallerAndOnToLiveness() throws Exception {
        Frames.Recorder recorder = new Frames.Recorder();
        ZQCardInfoActivity activity = open(recorder);
        EditText name = activity.findViewById(com.belleria.faceu.sdk.common.R.id.et_name);
        assertEquals("张伙伴", name.getText().toString());
        assertEquals("11010519491231002X", ((EditText) activity.findViewById(com.belleria.faceu.sdk.common.R.id.et_cardno)).getText().toString());
        assertEquals("北京市公安局朝阳分局", ((EditText) activity.findViewById(com.belleria.faceu.sdk.common.R.id.et_police)).getText().toString());
        // The end-date field shows only the part of valid_date after the dash, while the modify
        // result below carries the full range.
        assertEquals("2035.01.01", ((EditText) activity.findViewById(com.belleria.faceu.sdk.common.R.id.et_enddate)).getText().toString());
        // The name field must be editable for the edit below to count.
        assertTrue(name.isFocusableInTouchMode());

        name.setText("李伙伴");
        activity.findViewById(com.belleria.faceu.sdk.common.R.id.tv_sure).performClick();

        // contains rather than equals, so other events may be recorded alongside the modify event.
        assertTrue(recorder.events.contains("modify:" + ErrorCode.SUCCESS.getCode()));
        assertEquals("李伙伴", recorder.modified.getNewName());
        assertEquals("2015.01.01-2035.01.01", recorder.modified.getNewValidDate());
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ZQFaceLivenessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("李伙伴", JSON.parseObject(next.getStringExtra("newIdCardInfo")).getString("name"));
        // The JSON handed to the liveness screen carries the edited name but no idNo key.
        assertNull(JSON.parseObject(next.getStringExtra("newIdCardInfo")).getString("idNo"));
        assertEquals("李伙伴", ((SpecifyParms) next.getSerializableExtra("specify_parms")).getName());
    }

    @Test
    public void aNameThatIsNotChineseIsRefused() throws Exception {
        Frames.Recorder recorder = new Frames.Recorder();
        ZQCardInfoActivity activity = open(recorder);
        ((EditText) activity.findViewById(com.belleria.faceu.sdk.common.R.id.et_name)).setText("Zhang3");
        activity.findViewById(com.belleria.faceu.sdk.common.R.id.tv_sure).performClick();
        // A refused name produces no callback events at all and starts no screen.
        assertTrue(recorder.events.isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
