/*
 * Lets a user reset a password by phone number. Tapping the code button checks the phone number,
 * starts a 60-second countdown on that button and posts the phone to the SMS-code endpoint.
 * Tapping submit checks all four fields and that both password entries match, then posts phone,
 * password and code to the reset endpoint. The countdown runs on a java.util.Timer thread and
 * hands each remaining second to the main-thread handler in Message.what, which rewrites the
 * button label. The timer field is shared by startCount, cancleTimer and onDestroy, so cancleTimer
 * relies on startCount having run first.
 */
package com.belrimex.eatinczmerchant.activity;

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

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPswActivity extends BaseActivity {
	private ImageView iv_forgetpaw_back;
	private EditText et_forgetpaw_phone, et_forgetpaw_yzm, et_forgetpaw_psw, et_forgetpaw_pswagain;
	private TextView tv_forgetpaw_yzm, bt_forgetpaw;
	private Timer timer;
	private TimerTask timerTask;
	private int count;
	private Handler handler = new Handler() {
        // Runs on the thread that created the handler, so it can touch views the timer thread
        // cannot. A positive value shows the seconds left; 0 restores the label, background and
        // clickability, ending the countdown for the user.
        public void handleMessage(Message msg) {
            if(msg.what > 0) {
				tv_forgetpaw_yzm.setText(msg.what +" 秒");
            } else {
				tv_forgetpaw_yzm.setText("获取验证码");
				tv_forgetpaw_yzm.setBackgroundResource(R.drawable.shape_coner_white);
                tv_forgetpaw_yzm.setClickable(true);
            }
            super.handleMessage(msg);
        }
    };
	/**
	 * Stops the countdown early. The timer is stopped before it sends 0, so the handler never
	 * restores the button, and the restore has to be done here. This needs a timer already created
	 * by startCount.
	 */
	private void cancleTimer(){
		timer.cancel();
		tv_forgetpaw_yzm.setText("获取验证码");
		tv_forgetpaw_yzm.setBackgroundResource(R.drawable.shape_coner_white);
		tv_forgetpaw_yzm.setClickable(true);
	}
	/**
	 * Each tick sends the current count and then decrements it. The first tick fires at once, so
	 * the sent values are 60, 59, … 0, which is 61 messages over 60 seconds. On the next tick
	 * count is -1 and the task cancels its own timer.
	 */
	public void startCount() {
		count = 60;
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (count < 0) {
					timer.cancel();
				} else {
					// The remaining seconds travel in Message.what because the timer thread may
					// not update the TextView itself.
					Message msg = new Message();
					msg.what = count;
					handler.sendMessage(msg);
					count--;
				}
			}
		};
		// No initial delay and a period of 1000 ms, so the label shows 60 immediately.
		timer.schedule(timerTask, 0, 1000);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		setView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null if the code button was never used successfully, because only
		// startCount creates it.
		if (timer != null) {
			timer.cancel();
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.iv_forgetpaw_back:
					finish();
				break;
				case R.id.bt_forgetpaw:
					GoToResetPwd();
				break;
				case R.id.tv_forgetpaw_yzm:
					// Blank or whitespace-only input is rejected before the format check.
					if(et_forgetpaw_phone.getText().toString().trim().length() == 0){
						CustomToast.show("请输入手机号");
					} else {
						if(BaseConstant.isCellphone(et_forgetpaw_phone.getText().toString().trim())){
							startCount();
							// Clicks are disabled so a running countdown cannot be restarted; the
							// handler re-enables them when it receives 0.
							tv_forgetpaw_yzm.setBackgroundResource(R.drawable.shape_coner_white);
							tv_forgetpaw_yzm.setClickable(false);

							//请求接口 发验证码
							SendMessageTask();
						} else {
							CustomToast.show("请输入正确的手机号");
						}
					}
				break;
			}
		}

	};

	private void setView() {
		iv_forgetpaw_back = (ImageView) findViewById(R.id.iv_forgetpaw_back);
		et_forgetpaw_phone = (EditText) findViewById(R.id.et_forgetpaw_phone);
		et_forgetpaw_yzm = (EditText) findViewById(R.id.et_forgetpaw_yzm);
		et_forgetpaw_psw = (EditText) findViewById(R.id.et_forgetpaw_psw);
		et_forgetpaw_pswagain = (EditText) findViewById(R.id.et_forgetpaw_pswagain);
		tv_forgetpaw_yzm = (TextView) findViewById(R.id.tv_forgetpaw_yzm);
		bt_forgetpaw = (TextView) findViewById(R.id.bt_forgetpaw);
	}

	private void setListener() {
		iv_forgetpaw_back.setOnClickListener(onClickListener);
		tv_forgetpaw_yzm.setOnClickListener(onClickListener);
		bt_forgetpaw.setOnClickListener(onClickListener);
	}

	/**
	 * Checks run in order and only the first failing check shows a toast. Passwords are compared
	 * after trimming, so entries that differ only in outer spaces count as equal.
	 */
	private void GoToResetPwd() {

		if(et_forgetpaw_phone.getText().toString().trim().length() == 0){
			CustomToast.show("请输入手机号");
		} else if(et_forgetpaw_yzm.getText().toString().trim().length() == 0){
			CustomToast.show("请输入验证码");
		} else if(et_forgetpaw_psw.getText().toString().trim().length() == 0){
			CustomToast.show("请输入新密码");
		} else if(et_forgetpaw_pswagain.getText().toString().trim().length() == 0){
			CustomToast.show("请再次输入新密码");
		} else if(!et_forgetpaw_pswagain.getText().toString().trim().equals(et_forgetpaw_psw.getText().toString().trim())){
			CustomToast.show("两次密码输入不一致");
		} else {
			ResetPwd();
		}
	}

	/**
	 * 发送验证码。
	 */
	private void SendMessageTask() {
		getlDialog().show();
		Map<String, String> map = VolleyUtil.getRequestMap(this);

		map.put("phone", et_forgetpaw_phone.getText().toString().trim());

		VolleyUtil.postObjectApi("https://www.api-host.example/api/web/index.php/v1shop/shop/get-change-pwd-sms-code", map,
				new TypeToken<DataResult<UserInfo>>(){}.getType(),
				new ResponseListener<DataResult<UserInfo>>() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						getlDialog().dismiss();
						showVolleyError(volleyError);
					}

					@Override
					public void onResponse(DataResult<UserInfo> userInfoDataResult) {
						getlDialog().dismiss();
						// A null parsed result gets the generic request-failure message.
						if (userInfoDataResult == null) {
							CustomToast.show(getString(R.string.http_request_fail));
						} else if (200 == userInfoDataResult.getStatus()) {
							// On success the button stays disabled so the running countdown
							// continues to its end.
							tv_forgetpaw_yzm.setBackgroundResource(R.drawable.shape_coner_white);
							tv_forgetpaw_yzm.setClickable(false);

							CustomToast.show(userInfoDataResult.getMessage());

						} else {
							// When the server rejects the request, the countdown stops at once and
							// the button becomes clickable again so the user can retry.
							cancleTimer();
							CustomToast.show(userInfoDataResult.getMessage());
						}
					}
				});
	}
	/**
	 * 重置密码。
	 */
	private void ResetPwd() {
		getlDialog().show();
		Map<String, String> map = VolleyUtil.getRequestMap(this);

		// These are the same trimmed values that GoToResetPwd validated.
		map.put("phone", et_forgetpaw_phone.getText().toString().trim());
		map.put("password", et_forgetpaw_psw.getText().toString().trim());
		map.put("code", et_forgetpaw_yzm.getText().toString().trim());

		VolleyUtil.postObjectApi("https://www.api-host.example/api/web/index.php/v1shop/shop/reset-pwd", map,
				new TypeToken<DataResult<UserInfo>>(){}.getType(),
				new ResponseListener<DataResult<UserInfo>>() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						getlDialog().dismiss();
						showVolleyError(volleyError);
					}

					@Override
					public void onResponse(DataResult<UserInfo> userInfoDataResult) {
						getlDialog().dismiss();
						if (userInfoDataResult == null) {
							CustomToast.show(getString(R.string.http_request_fail));
						} else if (200 == userInfoDataResult.getStatus()) {
							CustomToast.show(userInfoDataResult.getMessage());
							// The screen closes only when the reset succeeds; any other status
							// leaves the form filled in for another attempt.
							finish();
						} else {
							CustomToast.show(userInfoDataResult.getMessage());
						}
					}
				});
	}
}
