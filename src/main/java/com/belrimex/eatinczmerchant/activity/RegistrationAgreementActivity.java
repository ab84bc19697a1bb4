/*
 * Shows the registration agreement in a web view; its agree button opens registration and closes
 * the agreement.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;

/**
 * 注册协议，同意后去注册
 */
public class RegistrationAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the shared web layout so WebActivity.loadUrl can find its web view; the agree
        // button in that layout is made visible only here.
        setContentView(R.layout.activity_web);
        setTitleBack();
        setTitleName("注册协议");
        WebActivity.loadUrl(this, "http://www.merchant-api.example/wine/admin/web/yhxy_sj.html");
        View bt_agree_web = findViewById(R.id.bt_agree_web);
        bt_agree_web.setVisibility(View.VISIBLE);
        bt_agree_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegistrationAgreementActivity.this, RegisterActivity.class));
                // Finishing here means back from registration does not return to the agreement.
                finish();
            }
        });
    }
}
