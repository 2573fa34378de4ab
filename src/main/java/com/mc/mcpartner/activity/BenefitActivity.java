/*
 * Shows the profit-sharing records screen titled "分润记录" by placing a BenefitFragment into its
 * frameLayout container.
 */
package com.mc.mcpartner.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mc.mcpartner.R;
import com.mc.mcpartner.fragment.BenefitFragment;

public class BenefitActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so initData can find the title views and the container.
        setContentView(R.layout.activity_benefit);
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void initData() {

        setTitle("分润记录");

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment, so adding only
        // when the container is empty avoids stacking a second copy.
        if (fragmentManager.findFragmentById(R.id.frameLayout) == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frameLayout,new BenefitFragment());
            transaction.commit();
        }
    }
}
