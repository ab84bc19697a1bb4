/*
 * Reuses the write screen so a number can be typed in by hand when scanning fails; it changes only
 * the title and hint, and blocks submit while the field is blank.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.view.CustomToast;

/**
 * 无法扫码：手动输入编号，和 WriteActivity 一样返回 200 和 "resultString"
 */
public class CaptureActivity extends WriteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName("输入编号");
        ((EditText) findViewById(R.id.et_wlno_write)).setHint("请输入编号");
    }

    @Override
    public void onClick(View v) {
        // Only the submit button with blank or whitespace-only input is stopped here; every other
        // click, including a non-blank submit, goes on to the parent handler.
        if (v.getId() == R.id.bt_write
                && ((EditText) findViewById(R.id.et_wlno_write)).getText().toString().trim().length() == 0) {
            CustomToast.show("请输入编号");
        } else {
            super.onClick(v);
        }
    }
}
