/*
 * Change-password screen that validates three fields locally and then posts the old and new
 * passwords together with the stored token. Validation checks run in a fixed order and stop at the
 * first failure with a toast. On status 200 it shows the server message and clears the saved last
 * login, so the next launch goes to login. It then opens the login screen and finishes.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseActivity {

    private ImageView iv_back_updatepwd;// 返回按钮
    private EditText et_oldpwd_updatepwd, et_newpwd_updatepwd, et_pwdagin_updatepwd;// 输入：旧密码、新密码、确认新密码
    private TextView bt_updatepwd;// 修改密码按钮


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepwd);
        setView();
        setListener();
    }

    private void setView() {
        iv_back_updatepwd = (ImageView) findViewById(R.id.iv_back_updatepwd);
        et_oldpwd_updatepwd = (EditText) findViewById(R.id.et_oldpwd_updatepwd);
        et_newpwd_updatepwd = (EditText) findViewById(R.id.et_newpwd_updatepwd);
        et_pwdagin_updatepwd = (EditText) findViewById(R.id.et_pwdagin_updatepwd);
        bt_updatepwd = (TextView) findViewById(R.id.bt_updatepwd);
    }

    private void setListener() {
        iv_back_updatepwd.setOnClickListener(onClickListener);
        bt_updatepwd.setOnClickListener(onClickListener);
    }

    /**
     * One listener is shared by the back icon and the submit button and dispatches on view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back_updatepwd:
                    finish();
                    break;
                case R.id.bt_updatepwd:
                    GoToUpdatePwd();
                    break;
            }
        }
    };

    // 验证
    private void GoToUpdatePwd() {
        // Every field is trimmed before checking, so whitespace-only input counts as empty and
        // surrounding spaces are ignored both in the comparison and in what is sent.
        if (et_oldpwd_updatepwd.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入旧密码");
            return;
        } else if (et_newpwd_updatepwd.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入新密码");
            return;
        } else if (et_pwdagin_updatepwd.getText().toString().trim().length() == 0) {
            CustomToast.show("请再次输入新密码");
            return;
        } else if (!et_pwdagin_updatepwd.getText().toString().trim().equals(et_newpwd_updatepwd.getText().toString().trim())) {
            CustomToast.show("两次密码输入不一致");
            return;
        }
        UpdatePwd();

    }

    // 修改密码
    private void UpdatePwd() {
        // The loading dialog is shown before the request and dismissed in both callbacks.
        getlDialog().show();
        Map<String, String> param = VolleyUtil.getRequestMap(this);
        param.put("token", LocalData.getInstance().getUserInfo().getToken());
        param.put("password", et_oldpwd_updatepwd.getText().toString().trim());
        param.put("new_password", et_newpwd_updatepwd.getText().toString().trim());

        String url = "https://www.merchant.example/api/web/index.php/v1shop/shop/update-pwd";
        // The response is typed with UserInfo, but only its status and message are read.
        VolleyUtil.postObjectApi(url, param, new TypeToken<DataResult<UserInfo>>() {
                }
                        .getType(),
                new ResponseListener<DataResult<UserInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<UserInfo> result) {
                        getlDialog().dismiss();
                        if (result == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                            return;
                        }
                        if (200 == result.getStatus()) {
                            CustomToast.show(result.getMessage());
                            // Clearing LastLogin matches the logout flow, forcing a fresh login
                            // with the new password.
                            PreferencesUtils
                                    .setStringPreferences(
                                            "com.belrimex.eat.accountmanager",
                                            "LastLogin",
                                            null);
                            startActivity(new Intent(UpdatePwdActivity.this, LoginActivity.class));
                            // Finishing removes this screen, so back from the login screen does
                            // not return to it.
                            finish();
                        } else {
                            CustomToast.show(result.getMessage());
                        }

                    }
                });
    }

}
