/*
 * Lets a merchant fill in a coupon's minimum spend, discount, quantity and last valid day, then
 * posts the coupon to the coupon-add API. Tapping the date field hides the keyboard and opens a
 * reusable day-picker popup, which writes the chosen day back into that field. Tapping submit
 * checks the four fields in order. Only when all of them are filled does it build the request,
 * show the loading dialog and send it. A status of 200 broadcasts an AddCoupon intent and closes
 * the screen.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.view.DatePickerPopWin;
import com.belrimex.view.OnTimeSetListener;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class AddCouponActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Shows the picked end day; both the empty check and the request body read it.
     */
    private TextView tv_endtime_coupon;
    private EditText et_minprice_coupon,et_price_coupon,et_num_coupon;
    private Button bt_submit_coupon;

    /**
     * Created on the first date tap and kept for the life of the activity, so later taps reuse the
     * same popup.
     */
    private DatePickerPopWin datePickerPopWin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_addcoupon);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("发布优惠券");

        et_minprice_coupon = (EditText) this.findViewById(R.id.et_minprice_coupon);
        et_price_coupon = (EditText) this.findViewById(R.id.et_price_coupon);
        et_num_coupon = (EditText) this.findViewById(R.id.et_num_coupon);
        tv_endtime_coupon = (TextView) this.findViewById(R.id.tv_endtime_coupon);
        bt_submit_coupon = (Button) this.findViewById(R.id.bt_submit_coupon);

        // Only the two money fields get the shared input filter; the quantity field takes its
        // input unfiltered.
        et_minprice_coupon.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_minprice_coupon)});
        et_price_coupon.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et_price_coupon)});

        tv_endtime_coupon.setOnClickListener(this);
        bt_submit_coupon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_submit_coupon:
                gotoSend();
                break;
            case R.id.tv_endtime_coupon:
                // The keyboard is closed before the picker opens at the bottom of the window.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.isActive()) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                goToChooseEndDate(tv_endtime_coupon);
                break;
        }
    }

    protected void goToChooseEndDate(final TextView tv) {
        if (datePickerPopWin == null) {
            datePickerPopWin = new DatePickerPopWin(this, 1);
            datePickerPopWin.setDayView();
            datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
        }
        // The listener is set again on every open, so the picked text always goes into the field
        // passed in as tv.
        datePickerPopWin.setOnTimeSetListener(new OnTimeSetListener() {

            public void onTimeSet(String timeStr) {

                tv.setText(timeStr );
                tv.setTextColor(getResources().getColor(R.color.black1));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);

            }
        });
        // setAlpha(0.5f) is paired with dismissListener, which sets it back to 1f whenever the
        // popup closes.
        datePickerPopWin.setOnDismissListener(dismissListener);
        setAlpha(0.5f);
        datePickerPopWin.showAtLocation(tv_endtime_coupon, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 发布
     */
    private void gotoSend() {
        // Checks run in order and stop at the first empty field, so with both price fields blank
        // only the minimum-spend toast appears. Because of trim, input made only of spaces counts
        // as empty.
        if(et_minprice_coupon.getText().toString().trim().length() == 0){
            CustomToast.show("请输入最低消费");
        }
        else if(et_price_coupon.getText().toString().trim().length() == 0){
            CustomToast.show("请输入优惠额度");
        }
        else if(tv_endtime_coupon.getText().toString().trim().length() == 0){
            CustomToast.show("请选择使用截止日期");
        }
        else if(et_num_coupon.getText().toString().trim().length() == 0){
            CustomToast.show("请输入优惠券数量");
        }
        else {
            AddCoupon();
        }
    }

    private void AddCoupon() {
        // The loading dialog is shown only if it is not already visible, and both callbacks below
        // dismiss it.
        if (!getlDialog().isShowing()) {
            getlDialog().show();
        }
        // Starts from the shared base parameter map and adds the login token and the form values.
        Map<String, String> paramsMap = VolleyUtil.getRequestMap(this);
        paramsMap.put("token", LocalData.getInstance().getUserInfo().getToken());
        paramsMap.put("full_money", et_minprice_coupon.getText().toString().trim());
        paramsMap.put("discount_money", et_price_coupon.getText().toString().trim());
        // The end day is sent with " 23:59:59" appended so the coupon stays valid to the end of
        // that day. Unlike the other values, this text is not trimmed.
        paramsMap.put("end_data",  tv_endtime_coupon.getText().toString() + " 23:59:59");
        paramsMap.put("num", et_num_coupon.getText().toString().trim());

        VolleyUtil.postObjectApi("https://shop.example/api/web/index.php/v1shop/coupon/add",
                paramsMap, new TypeToken<DataResult>(){}.getType(),
                new ResponseListener<DataResult>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult response) {
                        getlDialog().dismiss();
                        // A null body counts as a failed request; otherwise 200 is success and any
                        // other status shows the server's message.
                        if (response == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                        } else {
                            if (200 == response.getStatus()) {
                                // The AddCoupon broadcast lets any receiver registered for that
                                // action react to the new coupon before this screen closes.
                                Intent broadcast = new Intent("AddCoupon");
                                sendBroadcast(broadcast);
                                CustomToast.show("发布成功");
                                AddCouponActivity.this.finish();
                            } else {
                                CustomToast.show(response.getMessage());
                            }
                        }
                    }
                });
    }

    protected PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            setAlpha(1f);
        }
    };
}
