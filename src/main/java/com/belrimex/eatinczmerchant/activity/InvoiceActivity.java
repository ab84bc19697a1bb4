/*
 * Shows invoice details passed in the "InvoiceInfo" intent extra. The type label is always set to
 * the ordinary-invoice text. The invoice's type field selects a company layout for "2", with shop
 * name and code, or a personal layout for any other value, with the name. If the extra is absent,
 * every view keeps its layout defaults.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.InvoiceInfo;

public class InvoiceActivity extends BaseActivity {
    private TextView tv_invoice_head, tv_invoice_headname, tv_invoice_companyname, tv_invoice_code, tv_invoice_type;
    private LinearLayout ll_invoice_headname, ll_invoice_companyname, ll_invoice_code;
    private InvoiceInfo invoiceInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        // This is null when the extra is missing, which the check in initView handles.
        invoiceInfo = (InvoiceInfo)getIntent().getSerializableExtra("InvoiceInfo");
        initView();
    }

    private void initView(){
        setTitleBack();
        setTitleName("发票信息");
        tv_invoice_type = (TextView) findViewById(R.id.tv_invoice_type);
        tv_invoice_head = (TextView) findViewById(R.id.tv_invoice_head);
        tv_invoice_headname = (TextView) findViewById(R.id.tv_invoice_headname);
        tv_invoice_companyname = (TextView) findViewById(R.id.tv_invoice_companyname);
        tv_invoice_code = (TextView) findViewById(R.id.tv_invoice_code);
        ll_invoice_headname = (LinearLayout) findViewById(R.id.ll_invoice_headname);
        ll_invoice_companyname = (LinearLayout) findViewById(R.id.ll_invoice_companyname);
        ll_invoice_code = (LinearLayout) findViewById(R.id.ll_invoice_code);

        if(invoiceInfo != null){
            tv_invoice_type.setText("普通发票");
            // getType must not be null, since equals is called on it. Value "2" hides the
            // personal-name row and shows the company name and code rows.
            if(invoiceInfo.getType().equals("2")){
                ll_invoice_headname.setVisibility(View.GONE);
                ll_invoice_companyname.setVisibility(View.VISIBLE);
                ll_invoice_code.setVisibility(View.VISIBLE);
                tv_invoice_head.setText("单位");

                tv_invoice_companyname.setText(invoiceInfo.getShop_name());
                tv_invoice_code.setText(invoiceInfo.getShop_code());

            } else {
                // Every value other than "2" is treated as personal, so only the name row is
                // shown.
                ll_invoice_headname.setVisibility(View.VISIBLE);
                ll_invoice_companyname.setVisibility(View.GONE);
                ll_invoice_code.setVisibility(View.GONE);
                tv_invoice_head.setText("个人");
                tv_invoice_headname.setText(invoiceInfo.getName());
            }
        }

    }
}
