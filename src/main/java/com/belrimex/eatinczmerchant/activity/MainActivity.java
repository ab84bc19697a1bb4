/*
 * Main screen variant whose second tab is the garden page: it keeps the parent's tabs, relabels
 * the second radio button and supplies the fragment for that tab.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.fragment.VegetableGardenFragment;

/**
 * 菜园商家（role "0"）的主界面：第二个标签是菜园
 */
public class MainActivity extends MainActivity1 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RadioButton) findViewById(R.id.main_rb_wdcp)).setText("菜园");
    }

    /**
     * Overrides the hook the parent uses to build the fragment for its second tab.
     */
    @Override
    protected Fragment newSecondTab() {
        return VegetableGardenFragment.newInstance(0);
    }
}
