/*
 * Displays the activity_benefit_detail layout with no behaviour of its own, and skips
 * BaseActivity's setup.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.mc.mcpartner.R;

public class BenefitDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit_detail);
    }
}
