/*
 * Sends a free-text feedback message for the logged-in user. A button click checks that the
 * trimmed text is not empty. Feedback then posts the token and that text to the feedback create
 * endpoint. A 200 status shows a success toast and closes the screen; any other status shows the
 * server's message.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	EditText et_feedback;
	Button button_feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		setTitleBack();
		setTitleName("意见反馈");
		et_feedback = (EditText)findViewById(R.id.et_feedback);
		button_feedback = (Button)findViewById(R.id.button_feedback);
		button_feedback.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_feedback:
				// Text made only of spaces counts as empty, and the same trimmed text is what
				// Feedback sends.
				if (et_feedback.getText().toString().trim().length() == 0){
					CustomToast.show("请输入需要帮助的内容");
				} else{
					Feedback();
				}
				break;

			default:
				break;
		}
	}

	private void Feedback() {
		getlDialog().show();
		Map<String,String> params = VolleyUtil.getRequestMap(FeedBackActivity.this);
		params.put("token", LocalData.getInstance().getUserInfo().getToken());
		params.put("content",et_feedback.getText().toString().trim());
		// The response is parsed as DataResult<UserInfo>, but only its status and message are
		// read.
		VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/feedback/create", params,new TypeToken<DataResult<UserInfo>>(){}.getType(),
				new ResponseListener<DataResult<UserInfo>>(){

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						getlDialog().dismiss();
						showVolleyError(volleyError);
					}

					@Override
					public void onResponse(DataResult<UserInfo> response) {
						// Dismissed in both callbacks, so the dialog comes down however the
						// request ends.
						getlDialog().dismiss();
						if (null == response) {
							CustomToast.show(FeedBackActivity.this.getString(R.string.http_request_fail));
							return;
						}
						if (200 == response.getStatus()){
							CustomToast.show("提交成功");
							finish();
						} else {
							CustomToast.show(response.getMessage());
						}
					}
				});
	}
}
