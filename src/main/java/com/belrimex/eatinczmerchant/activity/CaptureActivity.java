package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.belrimex.eatinczmerchant.R;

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
}
