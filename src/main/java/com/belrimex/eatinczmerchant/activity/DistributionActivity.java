/*
 * Lets a merchant choose how one order is delivered and sends that choice to the shop API. The
 * order id arrives as the "order_shop_id" intent extra. onCreate binds the views and then loads
 * the logistics company list into logisticCompanyInfoList, which feeds the company picker. Tapping
 * one of the three option images sets the shared type field. The submit button runs gotoSend,
 * which checks the inputs that type needs and then calls FinishPrepare for "platform" or OrderSend
 * for "shop" and "other". A successful submit broadcasts "OrderRefresh" and closes the screen.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.LogisticCompanyInfo;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * 功能描述：配送方式
 */
public class DistributionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once in onCreate and sent unchanged by both submit requests.
     */
    private String order_shop_id;
    /**
     * The selected delivery option: "shop", "platform" or "other". Because it starts at "shop", a
     * submit without tapping any option is validated as the merchant's own delivery.
     */
    private String type = "shop";
    private TextView tv_kd_distribution;
    private ImageView iv_shop_distribution, iv_platform_distribution, iv_other_distribution;
    private EditText et_name_distribution, et_phone_distribution, et_logisticsno_distribution;
    private TextView tv_logisticsname_distribution;
    private Button bt_submit_distribution;
    /**
     * Code of the company picked in the wheel, null until a pick is made. gotoSend and OrderSend
     * compare it with "shunfeng" to decide whether a logistics number is required and sent.
     */
    private String code;
    /**
     * Starts empty and is replaced only by a non-empty server list, so a picker position maps
     * straight onto it.
     */
    private  ArrayList<LogisticCompanyInfo> logisticCompanyInfoList = new ArrayList<LogisticCompanyInfo>();
    private LinearLayout ll_logisticsno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);
        // The extra is read before any request is built, because both submit methods put this
        // value into their parameters.
        order_shop_id = getIntent().getStringExtra("order_shop_id");
        initView();
        // Runs right after the views are bound. If the picker is opened while the list is still
        // empty, it shows a toast instead of the wheel.
        GetLogisticCompanyList();
    }

    private void initView() {
        setTitleBack();
        setTitleName("选择配送方式");
        iv_shop_distribution = (ImageView)findViewById(R.id.iv_shop_distribution);
        iv_platform_distribution= (ImageView)findViewById(R.id.iv_platform_distribution);
        iv_other_distribution = (ImageView)findViewById(R.id.iv_other_distribution);
        et_name_distribution = (EditText)findViewById(R.id.et_name_distribution);
        et_phone_distribution = (EditText)findViewById(R.id.et_phone_distribution);
        tv_logisticsname_distribution=(TextView)findViewById(R.id.tv_logisticsname_distribution);
        et_logisticsno_distribution=(EditText)findViewById(R.id.et_logisticsno_distribution);
        tv_kd_distribution=(TextView)findViewById(R.id.tv_kd_distribution);
        bt_submit_distribution=(Button)findViewById(R.id.bt_submit_distribution);
        ll_logisticsno=(LinearLayout)findViewById(R.id.ll_logisticsno);
        // All six clickable views share this activity's onClick, which dispatches on the view id.
        tv_logisticsname_distribution.setOnClickListener(this);
        iv_shop_distribution.setOnClickListener(this);
        iv_platform_distribution.setOnClickListener(this);
        iv_other_distribution.setOnClickListener(this);
        tv_kd_distribution.setOnClickListener(this);
        bt_submit_distribution.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each of the three option cases sets type and swaps the images so that one shows
            // dd_yxz and the other two show dd_wxz. The icons and type must change together,
            // because only type decides what gotoSend checks.
            case R.id.iv_shop_distribution:
                type = "shop";
                iv_shop_distribution.setImageResource(R.mipmap.dd_yxz);
                iv_platform_distribution.setImageResource(R.mipmap.dd_wxz);
                iv_other_distribution.setImageResource(R.mipmap.dd_wxz);
                break;
            case R.id.iv_platform_distribution:
                type = "platform";
                iv_shop_distribution.setImageResource(R.mipmap.dd_wxz);
                iv_platform_distribution.setImageResource(R.mipmap.dd_yxz);
                iv_other_distribution.setImageResource(R.mipmap.dd_wxz);
                break;
            case R.id.iv_other_distribution:
                type = "other";
                iv_shop_distribution.setImageResource(R.mipmap.dd_wxz);
                iv_platform_distribution.setImageResource(R.mipmap.dd_wxz);
                iv_other_distribution.setImageResource(R.mipmap.dd_yxz);
                break;
            case R.id.tv_logisticsname_distribution:
                if (logisticCompanyInfoList.size()>0){
                    // Names are added in list order, so the position the wheel returns indexes the
                    // same entry. For example, picking the third name reads get(2) for both the
                    // code and the label.
                    ArrayList<String>strings = new ArrayList<String>();
                    for (int i = 0;i<logisticCompanyInfoList.size();i++){
                        strings.add(logisticCompanyInfoList.get(i).getName());
                    }
                    BaseConstant.alertBottomWheelOption(DistributionActivity.this, strings, new BaseConstant.OnWheelViewClick() {
                        @Override
                        public void onClick(View view, int postion) {
                            // The code is stored here and the label is set on the next line. That
                            // label is what gotoSend checks to tell whether a company has been
                            // picked.
                            code = logisticCompanyInfoList.get(postion).getCode();
                            tv_logisticsname_distribution.setText(logisticCompanyInfoList.get(postion).getName());
                          // For the "shunfeng" code the number field is disabled and cleared,
                          // which matches gotoSend and OrderSend: neither requires nor sends a
                          // number for it. Any other code re-enables the field and keeps what was
                          // already typed.
                          if (code.equals("shunfeng")){
                              et_logisticsno_distribution.setEnabled(false);
                              et_logisticsno_distribution.setHint("平台顺丰不需要输入物流单号");
                              et_logisticsno_distribution.setText("");
                          } else {
                              et_logisticsno_distribution.setHint("请输入物流单号");
                              et_logisticsno_distribution.setEnabled(true);
                          }
                        }
                    });

                } else {
                    CustomToast.show("没有获取到物流公司信息");
                }
                break;
            case R.id.tv_kd_distribution:
                // Opens WebActivity with a title and a fixed external page, passed as the
                // "titleName" and "url" extras.
                Intent intent = new Intent();
                intent.setClass(DistributionActivity.this, WebActivity.class);
                intent.putExtra("titleName", "查看物流");
                intent.putExtra("url", "https://www.kuaidi100.com/");
                startActivity(intent);
                break;
           case R.id.bt_submit_distribution:
               gotoSend();
               break;
            default:
                break;
        }
    }

    /**
     * Checks only the fields the current type needs and shows a toast for the first one missing;
     * nothing is sent until all of them pass.
     */
    private void gotoSend() {
        // Own delivery needs a name and a phone number. Both are trimmed first, so input made only
        // of spaces is rejected.
        if (type.equals("shop")){
            if (et_name_distribution.getText().toString().trim().length() == 0){
                CustomToast.show("请输入配送人姓名");
            } else if (et_phone_distribution.getText().toString().trim().length() == 0){
                CustomToast.show("请输入配送人手机号码");
            } else {
                OrderSend();
            }

        } else if (type.equals("platform")){
            // Platform delivery needs no input on this screen, only the order id.
            FinishPrepare();

        } else if (type.equals("other")){
            // An empty company label means no pick yet. This is checked first, so code has been
            // set by the picker before the next branch compares it.
            if (tv_logisticsname_distribution.getText().toString().trim().length() == 0){
                CustomToast.show("请选择物流公司");
            } else if (!code.equals("shunfeng") && et_logisticsno_distribution.getText().toString().trim().length() == 0){
                CustomToast.show("请输入物流单号");
            } else{
                OrderSend();
            }
        }
    }

    //获取物流公司信息
    private void GetLogisticCompanyList() {
        // The same request pattern is used by both submit methods: show the dialog, build the base
        // map with VolleyUtil.getRequestMap, add the user's token, post, and dismiss the dialog in
        // both callbacks before handling the result.
        getlDialog().show();
        Map<String,String> params = VolleyUtil.getRequestMap(DistributionActivity.this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/order/get-logistic-company-list", params,new TypeToken<DataResult<ArrayList<LogisticCompanyInfo>>>(){}.getType(),
                new ResponseListener<DataResult<ArrayList<LogisticCompanyInfo>>>(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        getlDialog().dismiss();
                        showVolleyError(volleyError);
                    }

                    @Override
                    public void onResponse(DataResult<ArrayList<LogisticCompanyInfo>> response) {
                        getlDialog().dismiss();
                        if (null == response) {
                            CustomToast.show(DistributionActivity.this.getString(R.string.http_request_fail));
                            return;
                        }
                        // Status 200 is success, 100 sends the user to login, and any other status
                        // shows the server's message.
                        if (200 == response.getStatus()){
                            // A null or empty data list leaves the current list in place.
                            if (response.getData() != null && response.getData().size()>0){
                                logisticCompanyInfoList = response.getData();
                            }
                        } else if (100==response.getStatus()) {
                            toLogin();
                        } else {
                            CustomToast.show(response.getMessage());
                        }
                    }
                });
    }

    /**
     * 完成准备（平台配送）
     */
    private void FinishPrepare() {
        // Posts only the token and the order id. Any status other than 200 shows the server's
        // message.
        getlDialog().show();
        Map<String,String> params = VolleyUtil.getRequestMap(DistributionActivity.this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("order_shop_id",order_shop_id);
        VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/order/finish-prepare", params,new TypeToken<DataResult<UserInfo>>(){}.getType(),
                new ResponseListener<DataResult<UserInfo>>(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        getlDialog().dismiss();
                        showVolleyError(volleyError);
                    }

                    @Override
                    public void onResponse(DataResult<UserInfo> response) {
                        getlDialog().dismiss();
                        if (null == response) {
                            CustomToast.show(DistributionActivity.this.getString(R.string.http_request_fail));
                            return;
                        }
                        if (200 == response.getStatus()){
                            CustomToast.show("发送成功");
                            // The broadcast is sent before finish, so any receiver registered for
                            // "OrderRefresh" hears of the change. OrderSend does the same on
                            // success.
                            Intent intent = new Intent("OrderRefresh");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            CustomToast.show(response.getMessage());
                        }
                    }
                });
    }
    /**
     * 配送方法设置（自行配送和其他物流公司配送）
     */
    private void OrderSend() {
        getlDialog().show();
        Map<String,String> params = VolleyUtil.getRequestMap(DistributionActivity.this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("order_shop_id",order_shop_id);
        // delivery_method is "1" for own delivery, sent with the person and phone. Every other
        // type reaching this method gets "2" with the company code. For example, type "other" with
        // code "shunfeng" sends method "2", the code, and no logistic_no key.
        if (type.equals("shop")){
            params.put("delivery_method","1");
            params.put("logistic_person",et_name_distribution.getText().toString().trim());
            params.put("logistic_phone",et_phone_distribution.getText().toString().trim());
        } else {
            params.put("delivery_method","2");
            params.put("logistic_com_code",code);
            if (!code.equals("shunfeng")){
                params.put("logistic_no",et_logisticsno_distribution.getText().toString().trim());
            }
        }
        VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/order/send", params,new TypeToken<DataResult<UserInfo>>(){}.getType(),
                new ResponseListener<DataResult<UserInfo>>(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        getlDialog().dismiss();
                        showVolleyError(volleyError);
                    }

                    @Override
                    public void onResponse(DataResult<UserInfo> response) {
                        getlDialog().dismiss();
                        if (null == response) {
                            CustomToast.show(DistributionActivity.this.getString(R.string.http_request_fail));
                            return;
                        }
                        // On 200 the screen broadcasts the refresh and closes. Status 100 goes to
                        // login without closing, so the entered data stays on screen.
                        if (200 == response.getStatus()){
                            CustomToast.show("发送成功");
                            Intent intent = new Intent("OrderRefresh");
                            sendBroadcast(intent);
                            finish();
                        }  else if (100==response.getStatus()) {
                            toLogin();
                        } else {
                            CustomToast.show(response.getMessage());
                        }
                    }
                });
    }
}
