/*
 * Lets the merchant turn the incoming payment sound on or off, storing "1" or "0" through App
 * under a key prefixed by merId.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.mc.mcpartner.R;
import com.mc.mcpartner.application.App;

/**
 * 程序注释 :到账声音管理
 */

public class SoundActivity extends BaseActivity {

    private Switch switch_sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sound);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        switch_sound = (Switch) findViewById(R.id.switch_sound);
    }

    @Override
    protected void initData() {
        setTitle("到账提示音管理");
        // Any stored value other than "0", including none, shows the switch as on.
        switch_sound.setChecked(!"0".equals(App.getString(merId + "_isSoundOpen")));
        switch_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOpen) {
                // Each toggle is saved at once, so no separate save step is needed.
                App.putString(merId + "_isSoundOpen", isOpen ? "1" : "0").apply();
            }
        });
    }

}
