/*
 * Shows three rows, and each tap opens WebActivity with a fixed page address and title passed as
 * the "url" and "titleName" extras. The third row also appends the token of the user stored in
 * LocalData as a query parameter, so that row needs a logged-in user.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.LocalData;

/**
 * 乡村金融
 */
public class RuralFinanceActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_xddb,ll_bxgs,ll_dksq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ruralfinance);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("乡村金融");
        ll_xddb = (LinearLayout)findViewById(R.id.ll_xddb);
        ll_bxgs = (LinearLayout)findViewById(R.id.ll_bxgs);
        ll_dksq = (LinearLayout)findViewById(R.id.ll_dksq);

        ll_xddb.setOnClickListener(this);
        ll_bxgs.setOnClickListener(this);
        ll_dksq.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One intent is filled by whichever case matches. A view id not listed here starts
        // nothing.
        Intent intent = new Intent();
        switch (view.getId()){
            case  R.id.ll_xddb:
                intent.setClass(RuralFinanceActivity.this, WebActivity.class);
                intent.putExtra("url","http://www.shop-service.example/web/company_page.html");
                intent.putExtra("titleName","信贷担保");
                startActivity(intent);
                break;
            case R.id.ll_bxgs:
                intent.setClass(RuralFinanceActivity.this,WebActivity.class);
                intent.putExtra("url", "http://www.shop-service.example/web/insurance_company.html");
                intent.putExtra("titleName", "保险公司");
                startActivity(intent);
                break;
            case R.id.ll_dksq:
                intent.setClass(RuralFinanceActivity.this,WebActivity.class);
                // The token is read at click time, so the page always gets the token of the user
                // stored when the row is tapped.
                intent.putExtra("url", "https://www.shop-service.example/web/loan_question.html?token="+ LocalData.getInstance().getUserInfo().getToken());
                intent.putExtra("titleName", "贷款申请");
                startActivity(intent);
                break;
        }

    }
}
