/*
 * A form for adding a new address or updating an existing one. initData fills the fields from the
 * launching intent and sets the button label and the default checkbox. The area row opens a
 * province/city/district picker. The submit button validates the fields and sends either an add or
 * an update request. The two inner listeners read the server reply, show a toast and close the
 * screen; only a successful add returns data to the caller.
 */
package com.mc.mcpartner.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.style.cityjd.JDCityPicker;
import com.mc.mcpartner.R;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.FormatUtil;

public class EditAddressActivity extends BaseActivity {

    private EditText name_edit, phone_edit, address_edit;
    private CheckBox checkBox;
    private TextView submit_text, area_text;

    /**
     * id decides between update and add in submit. address holds the combined area-plus-detail
     * text from submit until AddAddressRequest uses it.
     */
    private String id, address;

    private LinearLayout area_layout;

    /**
     * Created on first use in chooseArea and reused on later taps.
     */
    private JDCityPicker cityPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_address);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        name_edit = (EditText) findViewById(R.id.name_edit);
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        address_edit = (EditText) findViewById(R.id.address_edit);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        submit_text = (TextView) findViewById(R.id.submit_text);
        area_layout = (LinearLayout) findViewById(R.id.area_layout);
        area_text = (TextView) findViewById(R.id.area_text);
    }

    @Override
    protected void addListener() {
        submit_text.setOnClickListener(this);
        area_layout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setTitle("地址管理");
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");
        String address = intent.getStringExtra("address");
        // A non-null isDefault extra marks edit mode for the button label. The value "Y" locks the
        // box checked, so the current default cannot be unset here.
        String isDefault = intent.getStringExtra("isDefault");
        int size = intent.getIntExtra("size", 0);
        id = intent.getStringExtra("id");
        if (name != null) {
            name_edit.setText(name);
        }
        if (phone != null) {
            phone_edit.setText(phone);
        }
        if (address != null) {
            address_edit.setText(address);
        }
        if (isDefault != null) {
            if ("Y".equals(isDefault)) {
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            }
            submit_text.setText("更新地址");
        } else {
            // In add mode, a size of 0 forces the new address to be the default and locks the box.
            // 0 is also the value when the extra is absent.
            if (size == 0) {
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            }
            submit_text.setText("提交");
        }
        // Places the cursor after any prefilled name.
        name_edit.setSelection(name_edit.getText().length());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_layout: {
                chooseArea();
            }
            break;
            case R.id.submit_text: {
                submit();
            }
            break;
            default:
                break;
        }
    }

    private void chooseArea() {
        if (cityPicker == null) {
            cityPicker = new JDCityPicker();
            cityPicker.init(this);
            cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
                @Override
                public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                    // The names are joined with no separator: province "A", city "B" and district
                    // "C" give "ABC".
                    area_text.setText(province.getName() + city.getName() + district.getName());
                }
            });
        }
        cityPicker.showCityPicker();
    }

    private void submit() {
        String name = name_edit.getText().toString().trim();
        String phone = phone_edit.getText().toString().trim();
        String area = area_text.getText().toString().trim();
        address = address_edit.getText().toString().trim();
        String isDefault = checkBox.isChecked() ? "Y" : "N";
        // The checks run in order: name, empty phone, phone format, detail address. Each failure
        // shows a toast and stops the submit. The area is not required.
        if ("".equals(name)) {
            Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(phone)) {
            Toast.makeText(this, "请输入手机号！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (FormatUtil.isNotPhone(phone)) {
            Toast.makeText(this, "手机号格式不对！", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(address)) {
            Toast.makeText(this, "请输入地址！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: area "ABC" and detail "Room 5" send "ABCRoom 5". This combined value is also
        // what AddAddressRequest returns.
        address = area + address;
        // The id extra decides between add and update, independent of the isDefault extra that set
        // the button label.
        if (id == null) {
            // Name and address are URI-encoded because they may contain Chinese text or reserved
            // characters. The phone is sent as typed once it has passed the format check.
            new Request(context).url((Constants.service_1 + "user.do?action=addAddress&merId="
                    + merId + "&name=" + Uri.encode(name) + "&phone=" + phone + "&address=" +
                    Uri.encode(address) + "&isDefault=" + isDefault)).start(new AddAddressRequest());
        } else {
            new Request(context).url(Constants.service_1 + "user.do?action=upAddress&name=" + Uri.encode(name) + "&phone=" + phone +
                    "&address=" + Uri.encode(address) + "&id=" + id + "&isDefault=" + isDefault).start(new UpdateAddressRequest());
        }
    }

    private class AddAddressRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            // Success is detected by the reply text containing "成功", not by a status field.
            if (request.getResult().contains("成功")) {
                Toast.makeText(context, "添加成功！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("name", name_edit.getText().toString().trim());
                intent.putExtra("phone", phone_edit.getText().toString().trim());
                intent.putExtra("address", address);
                // Result code 1 returns the name, phone and combined address. On failure the
                // screen closes without setting a result.
                setResult(1, intent);
                finish();
            } else {
                Toast.makeText(context, "添加失败！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private class UpdateAddressRequest implements Request.OnSuccessListener {

        @Override
        public void onSuccess(Request request) {
            // Both outcomes close the screen without a result intent.
            if (request.getResult().contains("成功")) {
                Toast.makeText(context, "更新成功！", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, "更新失败！", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
