/*
 * Lets the merchant record how an invoice for a withdrawal record is delivered, either by courier
 * with a company name and tracking number or handed over in person with a name and phone number.
 * The record id arrives as an intent extra in onCreate, and the two icons switch the shared type
 * field between the two modes. Pressing submit runs gotoSend, which checks only the fields for the
 * chosen mode and then calls WriteInvoice. WriteInvoice posts the data with Volley and handles the
 * server status.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Discription:邮寄发票
 */
public class MailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_logistics_company;
    private ImageView iv_owner;//自取
    private EditText et_name_logistics;
    private EditText et_no_logistics;
    private EditText et_name;
    private EditText et_phone;
    private Button bt_submit_mail;

    /**
     * Withdrawal record id from the launching intent's "account_out_id" extra, sent unchanged with
     * the request; it is null when the extra is absent.
     */
    private String account_out_id = "";
    /**
     * Delivery mode sent as the request's "type": "1" means handed over in person, "2" means
     * courier, so courier fields are checked unless the in-person icon is tapped.
     */
    private String type  = "2";//1自取  2快递

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail);
        account_out_id = getIntent().getStringExtra("account_out_id");
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("邮寄发票");
        iv_logistics_company = (ImageView)findViewById(R.id.iv_logistics_company);
        iv_owner = (ImageView)findViewById(R.id.iv_owner);
        et_name_logistics = (EditText)findViewById(R.id.et_name_logistics);
        et_no_logistics = (EditText)findViewById(R.id.et_no_logistics);
        et_name = (EditText)findViewById(R.id.et_name);
        et_phone = (EditText)findViewById(R.id.et_phone);
        bt_submit_mail = (Button)findViewById(R.id.bt_submit_mail);

        iv_logistics_company.setOnClickListener(this);
        iv_owner.setOnClickListener(this);
        bt_submit_mail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two icons act as a radio pair: each branch sets type and swaps both images, so only
        // the chosen option shows the selected picture.
        switch (v.getId()){
            case R.id.iv_owner:
                type = "1";
                iv_logistics_company.setImageResource(R.mipmap.dd_wxz);
                iv_owner.setImageResource(R.mipmap.dd_yxz);
                break;
            case R.id.iv_logistics_company:
                type = "2";
                iv_logistics_company.setImageResource(R.mipmap.dd_yxz);
                iv_owner.setImageResource(R.mipmap.dd_wxz);
                break;
            case R.id.bt_submit_mail:
                gotoSend();
                break;
        }
    }

    /**
     * Checks the trimmed fields of the current mode only and stops at the first empty one with a
     * toast. For example, in courier mode with a company but a blank tracking number, only the
     * number prompt shows and nothing is sent.
     */
    private void gotoSend(){
        if(type.equals("1")){
            if(et_name.getText().toString().trim().length()==0){
                CustomToast.show("请输入送发票人姓名");
            }else if(et_phone.getText().toString().trim().length()==0){
                CustomToast.show("请输入送发票人手机号码");
            }else{
                WriteInvoice();
            }
        }else if(type.equals("2")){
            if(et_name_logistics.getText().toString().trim().length()==0){
                CustomToast.show("请输入物流公司名称");
            }else if(et_no_logistics.getText().toString().trim().length()==0) {
                CustomToast.show("请输入物流单号");
            }else{
                WriteInvoice();
            }
        }
    }

    private void WriteInvoice() {
        getlDialog().show();
        // Request fields: login token, mode and record id, then name and phone for mode "1", or
        // tracking number and company for any other mode.
        Map<String, String> stringMap = VolleyUtil.getRequestMap(this);
        stringMap.put("token", LocalData.getInstance().getUserInfo().getToken());
        stringMap.put("type", type);
        stringMap.put("account_out_id", account_out_id);
        if(type.equals("1")){
            stringMap.put("name", et_name.getText().toString().trim());
            stringMap.put("phone", et_phone.getText().toString().trim());
        }else{
            stringMap.put("logistic_no", et_no_logistics.getText().toString().trim());
            stringMap.put("logistic_company", et_name_logistics.getText().toString().trim());
        }
        // This local Type shadows the String field type from here on; the lines above it in this
        // method still read the field.
        Type type = new TypeToken<DataResult<UserInfo>>(){}.getType();
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/shop-account-out/write-invoice", stringMap, type, new ResponseListener<DataResult<UserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }
            @Override
            public void onResponse(DataResult<UserInfo> response) {
                getlDialog().dismiss();
                if(response==null){
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                // Status 200 means success: the broadcast lets a listening withdrawal screen
                // refresh before this one closes. 100 sends the user to log in again, and any
                // other status shows the server's message.
                if(200==response.getStatus()){
                    CustomToast.show("提交成功");
                    Intent intent = new Intent("com.belrimex.eatinczmerchant.WithDrawalsRefresh");
                    sendBroadcast(intent);
                    finish();
                }else if(100==response.getStatus()){
                    toLogin();
                }else{
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }
}
