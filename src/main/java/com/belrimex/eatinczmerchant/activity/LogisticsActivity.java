/*
 * Lets the merchant view and edit shipping fees. On creation it loads the current settings into
 * six numeric fields, and the submit button checks that each field is non-empty before posting all
 * six back. The loaded LogisticInfo only fills the fields; the save request reads the field text,
 * so any edits made after loading are what get sent. Both requests use the token from LocalData
 * and show the loading dialog until their response or error arrives.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.LogisticInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 快递方式及费用设置界面
 */

public class LogisticsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each field maps to one server parameter: qs to min_food_buy_price, first_heavy to
     * first_heavy, in to first_fee, out to extra_fee, fd to max_fee and freemail to free_fee.
     */
    private EditText et_logistics_qs;
    private EditText et_logistics_in;
    private EditText et_logistics_out;
    private EditText et_logistics_fd;
    private EditText et_logistics_freemail;
    private Button bt_submit_logistics;
    /**
     * Holds the last loaded settings; it is set only when the info request returns 200.
     */
    private LogisticInfo logisticInfo;
    private EditText et_first_heavy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        initView();
        // Loads the current values right after initView(), since the response handler writes into
        // the views found there.
        ShopLogisticInfo();

    }

    private void initView() {
        setTitleBack();
        setTitleName("填写物流费");
        et_logistics_qs = (EditText) findViewById(R.id.et_logistics_qs);
        et_first_heavy = (EditText) findViewById(R.id.et_first_heavy);
        et_logistics_in = (EditText) findViewById(R.id.et_logistics_in);
        et_logistics_out = (EditText) findViewById(R.id.et_logistics_out);
        et_logistics_fd = (EditText) findViewById(R.id.et_logistics_fd);
        et_logistics_freemail = (EditText) findViewById(R.id.et_logistics_freemail);
        bt_submit_logistics = (Button) findViewById(R.id.bt_submit_logistics);
        // Every fee field gets its own BaseConstant.EditInputFilter, bound to that field's
        // EditText.
        et_logistics_qs.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_logistics_qs)});
        et_first_heavy.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_first_heavy)});
        et_logistics_in.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_logistics_in)});
        et_logistics_out.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_logistics_out)});
        et_logistics_fd.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_logistics_fd)});
        et_logistics_freemail.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_logistics_freemail)});
        bt_submit_logistics.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_submit_logistics:
                gotoSend();
                break;
        }
    }

    /**
     * Checks the fields in screen order and stops at the first empty one. For example, if
     * et_logistics_qs is filled but et_first_heavy is blank, only the first-weight prompt shows
     * and nothing is sent. Values are not checked as numbers here.
     */
    private void gotoSend() {
        if (et_logistics_qs.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入起送费用");
        } else if (et_first_heavy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入首重");
        }  else if (et_logistics_in.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入首重以内费用");
        } else if (et_logistics_out.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入续重费用");
        } else if (et_logistics_fd.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入封顶费用");
        } else if (et_logistics_freemail.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入包邮金额");
        } else {
            SetShopLogistic();
        }

    }

    /**
     * 获取商家物流信息
     */
    private void ShopLogisticInfo() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        Type type = new TypeToken<DataResult<LogisticInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/shop-logistic/info", params, type, new ResponseListener<DataResult<LogisticInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<LogisticInfo> result) {
                getlDialog().dismiss();
                if (result == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else {
                    if (200 == result.getStatus()) {
                        // Each value goes through BaseConstant.format2Bit before display; status
                        // 100 routes to toLogin() instead.
                        logisticInfo = result.getData();
                        et_logistics_qs.setText(BaseConstant.format2Bit(logisticInfo.getMin_food_buy_price()));
                        et_first_heavy.setText(BaseConstant.format2Bit(logisticInfo.getFirst_heavy()));
                        et_logistics_in.setText(BaseConstant.format2Bit(logisticInfo.getFirst_fee()));
                        et_logistics_out.setText(BaseConstant.format2Bit(logisticInfo.getExtra_fee()));
                        et_logistics_fd.setText(BaseConstant.format2Bit(logisticInfo.getMax_fee()));
                        et_logistics_freemail.setText(BaseConstant.format2Bit(logisticInfo.getFree_fee()));
                    } else if (100 == result.getStatus()) {
                        toLogin();
                    } else {
                        CustomToast.show(result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 设置商家物流信息
     */

    private void SetShopLogistic() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token",LocalData.getInstance().getUserInfo().getToken());
        // Values are sent as the trimmed field text, the same strings gotoSend() checked for
        // emptiness.
        params.put("min_food_buy_price",et_logistics_qs.getText().toString().trim());
        params.put("first_heavy",et_first_heavy.getText().toString().trim());
        params.put("first_fee",et_logistics_in.getText().toString().trim());
        params.put("extra_fee",et_logistics_out.getText().toString().trim());
        params.put("max_fee",et_logistics_fd.getText().toString().trim());
        params.put("free_fee",et_logistics_freemail.getText().toString().trim());

        // Uses the raw DataResult type because only the status and message are read from the
        // reply.
        Type type = new TypeToken<DataResult>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/shop-logistic/set", params, type, new ResponseListener<DataResult>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult result) {
                getlDialog().dismiss();
                if (result == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else {
                    // On 200 the screen closes; any other status shows the server's message and
                    // leaves the form open for another try.
                    if (200 == result.getStatus()) {
                        CustomToast.show("保存成功");
                        finish();
                    } else {
                        CustomToast.show(result.getMessage());
                    }
                }
            }
        });
    }
}
