/*
 * Runs a borrowing request screen where the user picks a rate and a term from a drop-down list and
 * must tick an agreement checkbox that contains a clickable agreement link. initData fills two
 * fixed option lists. onClick copies one of them into the shared dataList and opens a single
 * popup, reused on every tap, under the tapped row's text. The isRate flag is set before the popup
 * opens, and the item listener reads it to decide which text view gets the chosen value.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mc.mcpartner.R;
import com.mc.mcpartner.view.BasePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JieRuRequestActivity extends BaseActivity {


    private LinearLayout ll_rate;
    private TextView tv_rate;
    private LinearLayout ll_time;
    private TextView tv_time;
    private CheckBox cb_xieyi;
    /**
     * This is the one list behind the popup's adapter. Both rows refill it in place, so the
     * adapter built on the first open still points at it and sees the new items after
     * notifyDataSetChanged.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    private List<Map<String, String>> rateList = new ArrayList<>();
    private List<Map<String, String>> timeList = new ArrayList<>();
    private SimpleAdapter adapter;

    private BasePopupWindow choosePopupWindow;

    /**
     * Set to true by a tap on the rate row and false by a tap on the term row. The item listener
     * reads it at click time.
     */
    private boolean isRate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_jie_ru_request);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        ll_rate = (LinearLayout) findViewById(R.id.ll_rate);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        cb_xieyi = (CheckBox) findViewById(R.id.cb_xieyi);
    }

    @Override
    protected void addListener() {
        ll_rate.setOnClickListener(this);
        ll_time.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("借入");
        setCheckBox();
        // Each option is a map with the single key "choose", which is the key the SimpleAdapter
        // binds to tv_choose. This gives three rates and three terms of 3, 7 and 15 days.
        Map<String, String> map0 = new HashMap<>();
        map0.put("choose", "0.01%");
        rateList.add(map0);

        Map<String, String> map1 = new HashMap<>();
        map1.put("choose", "0.02%");
        rateList.add(map1);

        Map<String, String> map2 = new HashMap<>();
        map2.put("choose", "0.03%");
        rateList.add(map2);

        Map<String, String> map3 = new HashMap<>();
        map3.put("choose", "3天");
        timeList.add(map3);

        Map<String, String> map4 = new HashMap<>();
        map4.put("choose", "7天");
        timeList.add(map4);

        Map<String, String> map5 = new HashMap<>();
        map5.put("choose", "15天");
        timeList.add(map5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_rate:
                isRate = true;
                // The list is cleared and refilled rather than replaced, so the adapter keeps the
                // same list object.
                dataList.clear();
                dataList.addAll(rateList);
                showChoosePopupWindow(dataList, tv_rate);
                break;
            case R.id.ll_time:
                isRate = false;
                dataList.clear();
                dataList.addAll(timeList);
                showChoosePopupWindow(dataList, tv_time);
                break;
        }
    }

    private void showChoosePopupWindow(final List<Map<String, String>> dataList, View parent) {

        // After the first open, the popup is only shown again under the new anchor and the adapter
        // is told that its list has changed.
        if (choosePopupWindow != null) {
            choosePopupWindow.showAsDropDown(parent);
            adapter.notifyDataSetChanged();
            return;
        }

        // The first call builds the popup once and sizes it to wrap its list.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_choose_jieru, null);
        choosePopupWindow = new BasePopupWindow(context, activity);
        choosePopupWindow.setContentView(contentView);
        choosePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        choosePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        choosePopupWindow.showAsDropDown(parent);

        ListView listView = (ListView) contentView.findViewById(R.id.lv_choose);
        adapter = new SimpleAdapter(context, dataList, R.layout.item_choose_jieru,
                new String[]{"choose"}, new int[]{R.id.tv_choose});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener is created once but reads isRate on each click. For example,
                // tapping the term row sets isRate to false, and choosing position 1 then sets
                // tv_time to "7天".
                if (isRate) {
                    tv_rate.setText(dataList.get(position).get("choose"));
                } else {
                    tv_time.setText(dataList.get(position).get("choose"));
                }
                choosePopupWindow.dismiss();
            }
        });
    }

    private void setCheckBox() {
        cb_xieyi.setText("本人已阅读并同意签署");
        //获取一段字符串
        SpannableString spannableString = new SpannableString("《贷款协议》");
        // The span covers the whole link text, from 0 to its length. Because it is exclusive at
        // both ends, text appended after it is not clickable.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                toastShort("点击了");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the theme colour with no underline. super is called first,
                // so the other default link styling is kept.
                ds.setColor(getResources().getColor(R.color.themeColor));
                ds.setUnderlineText(false);
            }
        }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        cb_xieyi.append(spannableString);
        cb_xieyi.append("，同意报送贷款相关信息金融信用信息基础数据库（征信系统）");
        // Without LinkMovementMethod the checkbox text would not pass taps to the ClickableSpan.
        cb_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
