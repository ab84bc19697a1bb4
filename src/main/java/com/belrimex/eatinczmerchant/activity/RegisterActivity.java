/*
 * Runs the first registration step: it collects a phone number, an SMS code and a password entered
 * twice, checks them locally, and forwards them to RegisterActivity1 as extras. Tapping the code
 * button validates the phone, locks the button, and starts a 60-second countdown. A Timer
 * background thread posts each remaining count to a Handler that updates the button.
 * SendMessageTask then requests the SMS, and a non-200 reply cancels the countdown through
 * cancleTimer. onDestroy stops any running timer.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity {

    /**
     * Set to the current instance in onCreate and held in a static field.
     */
    public static RegisterActivity instant;
    private ImageView iv_reg_back;
    private EditText et_reg_phone, et_reg_yzm, et_reg_psw,et_reg_pswagain;
    private TextView tv_reg_yzm,bt_register_next;

    /**
     * Seconds remaining. It is written and decremented by the timer thread, and each value is
     * posted before it is decremented.
     */
    private int count;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * The Handler is created with the activity, so it is bound to the main thread and can touch
     * views. Each message's what field carries the count: positive values show the seconds left,
     * and 0 restores the button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int yzmCount = msg.what;
            if (yzmCount > 0) {
                tv_reg_yzm.setText(yzmCount + " 秒");
            } else {
                tv_reg_yzm.setText("获取验证码");
                tv_reg_yzm.setBackgroundResource(R.drawable.shape_coner_white);
                tv_reg_yzm.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Needs startCount to have run first, since it cancels timer directly. It resets the button at
     * once instead of waiting for the count to reach 0.
     */
    private void cancleTimer() {
        timer.cancel();
        tv_reg_yzm.setText("获取验证码");
        tv_reg_yzm.setBackgroundResource(R.drawable.shape_coner_white);
        tv_reg_yzm.setClickable(true);
    }

    /**
     * With no initial delay and a 1000 ms period, the button shows "60 秒" at once and then 59, 58
     * and so on. At about 60 s a count of 0 resets the button, and on the next tick count is -1,
     * so the timer cancels itself. That makes 61 messages in total.
     */
    public void startCount() {
        count = 60;
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                if (count < 0) {
                    timer.cancel();
                    return;
                }
                Message msg = new Message();
                msg.what = count;
                handler.sendMessage(msg);
                count--;
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        instant = this;
        setView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only if a code was requested, hence the null check.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void setView() {
        iv_reg_back = (ImageView) findViewById(R.id.iv_reg_back);
        et_reg_phone = (EditText) findViewById(R.id.et_reg_phone);
        et_reg_yzm = (EditText) findViewById(R.id.et_reg_yzm);
        et_reg_psw = (EditText) findViewById(R.id.et_reg_psw);
        et_reg_pswagain = (EditText) findViewById(R.id.et_reg_pswagain);

        tv_reg_yzm = (TextView) findViewById(R.id.tv_reg_yzm);

        bt_register_next = (TextView) findViewById(R.id.bt_register_next);
    }

    private void setListener() {
        iv_reg_back.setOnClickListener(onClickListener);
        tv_reg_yzm.setOnClickListener(onClickListener);
        bt_register_next.setOnClickListener(onClickListener);

    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_reg_back:
                    finish();
                    break;
                case R.id.tv_reg_yzm:
                    // An empty phone number is reported before the format check from
                    // BaseConstant.isCellphone.
                    if (et_reg_phone.getText().toString().trim().length() == 0) {
                        CustomToast.show("请输入手机号");
                    } else if (BaseConstant.isCellphone(et_reg_phone.getText().toString().trim()) == false) {
                        CustomToast.show("请输入正确的手机号");
                    } else {
                        // The countdown starts and the button is locked before the request, so a
                        // second tap during the request is ignored.
                        startCount();
                        tv_reg_yzm.setBackgroundResource(R.drawable.shape_coner_white);
                        tv_reg_yzm.setClickable(false);
                        SendMessageTask();
                    }

                    break;
                case R.id.bt_register_next:
                    GoToRegister();
                    break;

            }
        }
    };

    /**
     * Checks run in order and only the first failure is shown. For example, the password "12345"
     * passes the empty check and then fails the length check at 5 characters. Only trimmed values
     * are compared and forwarded, and no server call happens here.
     */
    private void GoToRegister(){
        if (et_reg_phone.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入手机号");
        }else if(et_reg_yzm.getText().toString().trim().length() == 0){
            CustomToast.show("请输入验证码");
        }else if(et_reg_psw.getText().toString().trim().length() == 0){
            CustomToast.show("请输入密码");
        }else if(et_reg_psw.getText().toString().trim().length() < 6){
            CustomToast.show("密码不能少于6位");
        }else if(et_reg_pswagain.getText().toString().trim().length() == 0){
            CustomToast.show("请再次输入密码");
        }else if(et_reg_pswagain.getText().toString().trim().length() < 6){
            CustomToast.show("密码不能少于6位");
        }else if(et_reg_pswagain.getText().toString().trim().equals(et_reg_psw.getText().toString().trim())==false){
            CustomToast.show("两次密码输入不一致");
        }else{
            Intent intent = new Intent();
            intent.setClass(this, RegisterActivity1.class);
            intent.putExtra("phone", et_reg_phone.getText().toString().trim());
            intent.putExtra("code", et_reg_yzm.getText().toString().trim());
            intent.putExtra("password", et_reg_psw.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * 注册协议
     */
    private void gotoAgreement() {
        // Opens WebActivity with the agreement page URL and a title, passed as the "url" and
        // "titleName" extras.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", "http://www.merchant-api.example/wine/admin/web/yhxy_sj.html");
        intent.putExtra("titleName", "注册协议");
        startActivity(intent);
    }

    /**
     * 获取验证码
     */
    private void SendMessageTask() {
        // Sends only the trimmed phone number. A 200 reply keeps the button locked until the
        // countdown ends, and any other status cancels the countdown so the user can retry.
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("phone", et_reg_phone.getText().toString().trim());
        Type type = new TypeToken<DataResult<UserInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/shop/get-reg-sms-code", params, type, new ResponseListener<DataResult<UserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<UserInfo> dataResult) {
                getlDialog().dismiss();
                if (dataResult == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                } else if (200 == dataResult.getStatus()) {
                    tv_reg_yzm.setBackgroundResource(R.drawable.shape_coner_white);
                    tv_reg_yzm.setClickable(false);
                    CustomToast.show(dataResult.getMessage());
                } else {
                    cancleTimer();
                    CustomToast.show(dataResult.getMessage());
                }
            }
        });
    }

}
