/*
 * Lets the user enter a tracking number and returns it to the calling activity. When the button is
 * pressed and the trimmed input is empty, a toast is shown. Otherwise the trimmed text goes in the
 * extra "resultString" and the activity finishes with result code 200.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.view.CustomToast;

public class WriteActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_wlno_write;
    private Button bt_write;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        initView();

    }

    private void initView() {
        setTitleBack();
        setTitleName("物流单号");

        et_wlno_write = (EditText) findViewById(R.id.et_wlno_write);
        bt_write = (Button) findViewById(R.id.bt_write);
        bt_write.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_write:
                // Because of trim, input made only of spaces counts as empty.
                if (et_wlno_write.getText().toString().trim().length() == 0) {
                    CustomToast.show("请输入物流单号");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("resultString", et_wlno_write.getText().toString().trim());
                    // The result code is 200, not RESULT_OK, so the caller has to check for 200.
                    setResult(200, intent);
                    finish();
                }
                break;
        }
    }
}
