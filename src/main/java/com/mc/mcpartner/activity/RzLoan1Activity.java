/*
 * Collects the first page of a loan application. Name and ID number are read from the "mchb"
 * preferences and shown read-only, the education level is picked from a bottom popup list, and the
 * social-security choice and five free-text fields are entered by hand. Tapping next checks the
 * fields in screen order and stops with a toast at the first missing one. Otherwise every value is
 * passed as string extras to RzLoan2Activity and this screen closes. The popup reads the fixed
 * list built in init and writes the chosen entry into educate_text, which the next-step check then
 * reads.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mc.mcpartner.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 申请信息1
public class RzLoan1Activity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView name_text,card_text;                           // 姓名、身份证号
    private LinearLayout educate_layout;
    private TextView educate_text;                                  // 教育程度
    private RadioButton yes_radio,no_radio;
    private EditText car_edit;                                      // 车辆情况
    private EditText zhiye_edit;                                    // 职业
    private EditText address_edit;                                  // 居住地址
    private EditText workName_edit;                                 // 工作单位
    private EditText workAddress_edit;                              // 单位地址
    private TextView next_text;                                     // 下一步

    /**
     * Filled once in init from the shared preferences; a key that is absent yields an empty string
     * rather than null.
     */
    private String nickname,idCard,merId,card;                      // 姓名、身份证号、商户号、身份证号
    private SharedPreferences sp;

    /**
     * Each map holds a single "educate" key, which is the key SimpleAdapter binds to the row text.
     * The list order is the row order, so popup position 0 selects the first entry.
     */
    private List<Map<String,String>> mapList;                       // 教育程度列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rz_loan1);

        init();
    }

    private void init() {
        // Each getString call defaults to an empty string, so a missing name or ID shows as a
        // blank row instead of failing.
        sp = getSharedPreferences("mchb", MODE_PRIVATE);
        nickname = sp.getString("nickname","");
        idCard = sp.getString("idCard","");
        merId = sp.getString("merId","");
        card = sp.getString("idCard","");

        ll_back = (LinearLayout)findViewById(R.id.ll_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        name_text = (TextView)findViewById(R.id.name_text);
        card_text = (TextView)findViewById(R.id.card_text);
        educate_layout = (LinearLayout)findViewById(R.id.educate_layout);
        educate_text = (TextView)findViewById(R.id.educate_text);
        yes_radio = (RadioButton)findViewById(R.id.yes_radio);
        no_radio = (RadioButton)findViewById(R.id.no_radio);
        car_edit = (EditText)findViewById(R.id.car_edit);
        zhiye_edit = (EditText)findViewById(R.id.zhiye_edit);
        address_edit = (EditText)findViewById(R.id.address_edit);
        workName_edit = (EditText)findViewById(R.id.workName_edit);
        workAddress_edit = (EditText)findViewById(R.id.workAddress_edit);
        next_text = (TextView)findViewById(R.id.next_text);

        tv_title.setText("申请信息1");

        // These three views are the only click sources; onClick tells them apart by view id.
        ll_back.setOnClickListener(this);
        next_text.setOnClickListener(this);
        educate_layout.setOnClickListener(this);

        name_text.setText(nickname);
        card_text.setText(card);

        // Built once per activity instance and only read afterwards, both by the popup adapter and
        // by its item-click lookup.
        mapList = new ArrayList<Map<String,String>>();
        Map<String,String> map1 = new HashMap<String,String>();
        map1.put("educate","小学");
        mapList.add(map1);
        Map<String,String> map2 = new HashMap<String,String>();
        map2.put("educate","初中");
        mapList.add(map2);
        Map<String,String> map3 = new HashMap<String,String>();
        map3.put("educate","高中");
        mapList.add(map3);
        Map<String,String> map4 = new HashMap<String,String>();
        map4.put("educate","大专");
        mapList.add(map4);
        Map<String,String> map5 = new HashMap<String,String>();
        map5.put("educate","本科");
        mapList.add(map5);
        Map<String,String> map6 = new HashMap<String,String>();
        map6.put("educate","研究生");
        mapList.add(map6);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through without any action.
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.educate_layout:   // 教育程度
                setEducatePopupWindow();
                break;
            case R.id.next_text:        // 下一步
                // Every value is trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String educate = educate_text.getText().toString().trim();
                String car = car_edit.getText().toString().trim();
                String zhiye = zhiye_edit.getText().toString().trim();
                String address = address_edit.getText().toString().trim();
                String workName = workName_edit.getText().toString().trim();
                String workAddress = workAddress_edit.getText().toString().trim();
                // The checks run in on-screen order and return after the first toast, so only one
                // missing field is reported per tap. In this code only the popup selection sets
                // educate_text, so the user must pick a level before moving on.
                if("".equals(educate)){
                    Toast.makeText(this,"请输入教育程度！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // This check fails only when neither button is checked. Once it passes, the shebao
                // extra below maps a checked yes button to yes and any other state to no.
                if(!yes_radio.isChecked() && !no_radio.isChecked()){
                    Toast.makeText(this,"请选择是否缴纳社保！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(car)){
                    Toast.makeText(this,"请输入车辆情况！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(zhiye)){
                    Toast.makeText(this,"请输入职业！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(address)){
                    Toast.makeText(this,"请输入居住地址！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(workName)){
                    Toast.makeText(this,"请输入单位名称！",Toast.LENGTH_SHORT).show();
                    return;
                }
                if("".equals(workAddress)){
                    Toast.makeText(this,"请输入单位地址！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The extra keys must match the getStringExtra keys in RzLoan2Activity.init. A key
                // that does not match arrives there as null and is posted as such.
                Intent intent = new Intent(RzLoan1Activity.this,RzLoan2Activity.class);
                intent.putExtra("name",nickname);                                   // 姓名
                intent.putExtra("card",idCard);                                     // 身份证号
                intent.putExtra("educate",educate);                                 // 教育程度
                intent.putExtra("shebao",yes_radio.isChecked() ? "是" : "否");       // 是否缴纳社保
                intent.putExtra("car",car);                                         // 车辆情况
                intent.putExtra("zhiye",zhiye);                                     // 职业
                intent.putExtra("address",address);                                 // 居住地址
                intent.putExtra("workName",workName);                               // 工作单位
                intent.putExtra("workAddress",workAddress);                         // 单位地址
                startActivity(intent);
                // Finishing here removes the first page from the back stack, so leaving the second
                // page does not return to this form and the typed values are not kept.
                finish();
                break;
        }
    }

    // 教育程度选择弹窗
    private void setEducatePopupWindow() {
        // 设置外部背景颜色为暗
        final Window window = getWindow();
        // An alpha of 0.6 on the activity window dims the whole screen behind the popup. The
        // dismiss listener restores 1.0, so every way of closing the popup must go through
        // dismiss.
        final WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.6f;
        window.setAttributes(params);

        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_educate, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setAnimationStyle(R.style.UpDownWindowAnimation);// 动画
        // The transparent background works together with the outside-touchable and focusable flags
        // below. With all three set, a tap outside the popup or the back key dismisses it, which
        // also triggers the brightness restore.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);//设置弹窗的大小
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // The anchor view supplies only the window token. Gravity.BOTTOM with zero offsets pins
        // the full-width popup to the bottom edge of the screen.
        popupWindow.showAtLocation((View) findViewById(R.id.linearLayout), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置背景颜色变亮
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        //设置PopupWindow中的数据
        ListView listView = (ListView)contentView.findViewById(R.id.listView);
        // R.id.educate_text here is the text view inside each row layout, not the activity's
        // educate_text field, even though the ids share a name.
        SimpleAdapter adapter = new SimpleAdapter(this,mapList,R.layout.item_educate,new String[]{"educate"},new int[]{R.id.educate_text});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mapList directly because the adapter was built from the
                // same list in the same order. For example, tapping the fourth row (position 3)
                // sets the fourth entry. The dismiss call then runs the listener that undims the
                // window.
                educate_text.setText(mapList.get(position).get("educate"));
                popupWindow.dismiss();
            }
        });
    }
}
