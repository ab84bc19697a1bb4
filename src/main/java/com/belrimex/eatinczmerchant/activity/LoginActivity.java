/*
 * Signs a merchant in with phone and password, then chains three requests: login returns a token,
 * the shop-info call saves the user as JSON under the LastLogin key, and the chat-token call
 * connects the RongIM client and opens the home screen for the role held in LocalData. The token
 * field carries the login token between these calls. The phone and, when remember is checked, the
 * password are saved to preferences and used to prefill the form next time. Each step shows the
 * shared loading dialog and dismisses it when its response or error arrives, so a failure stops
 * the chain at that step. Pressing back twice within two seconds exits the app.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.AppManager;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.base.BaseApplication;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.RongYunInfo;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.util.MyExtensionMoudle;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_phone;
    private EditText et_pwd;
    private CheckBox cb_remmember;
    private TextView btn_login;
    private TextView bt_register;
    private TextView tv_forget;
    private int loginType;
    private Context context = this;
    /**
     * Mirrors the remember checkbox and starts true; after a successful login it decides whether
     * the password is saved or cleared.
     */
    private boolean isChecked = true;
    private boolean isthree = false;
    /**
     * Login token set by login() and sent by getshopinfo() and getRongYunToken(), so it must be
     * set before either of them runs.
     */
    private String token = "";
    /**
     * Both credentials are set in loginByPhone() from trimmed input and saved by login() only
     * after a 200 response.
     */
    private String phone = "";
    private String password = "";
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; 0 means none yet,
     * so the first press always prompts.
     */
    private long secondTime = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();


    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.dl_phone);
        et_pwd = (EditText) findViewById(R.id.dl_pwd);
        cb_remmember = (CheckBox) findViewById(R.id.dl_remmember);
        btn_login = (TextView) findViewById(R.id.button_dl);       //登录响应事件
        bt_register = (TextView) findViewById(R.id.bt_register);
        tv_forget = (TextView) findViewById(R.id.dl_forget);
        // Prefills the form from the same preferences file that login() writes; the password is
        // empty if the last login had remember unchecked or nothing was ever saved.
        String username = PreferencesUtils.getStringPreferences("com.belrimex.eat.accountmanager", "account", "");
        String account_passage = PreferencesUtils.getStringPreferences("com.belrimex.eat.accountmanager", "account_passage", "");
        et_phone.setText(username);
        et_pwd.setText(account_passage);
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgetPswActivity.class));
            }
        });
        cb_remmember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean aBoolean) {
                // Only the flag matters for behaviour; it is read when the login response arrives,
                // not when the request is sent.
                isChecked = aBoolean;
                if (aBoolean) {
                    cb_remmember.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cb_remmember.setTextColor(getResources().getColor(R.color.white));
                }

            }
        });

        btn_login.setOnClickListener(this);
        bt_register.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dl:    //调登录接口
                loginByPhone();
                break;
            case R.id.bt_register:
                Intent intent = new Intent(this, RegistrationAgreementActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Validates the trimmed fields in order, account first; the first empty one gets a toast and
     * focus and no request is sent, so input of only spaces counts as empty.
     */
    private void loginByPhone() {
       phone = et_phone.getText().toString().trim();
        if (phone.length() == 0) {       //检测是否输入账号
            CustomToast.show("请输入账号");
            et_phone.requestFocus();
            return;
        }
        password = et_pwd.getText().toString().trim();
        if (password.length() == 0) {
            CustomToast.show("密码不能为空");
            et_pwd.requestFocus();
            return;
        }
        login();
    }

    /**
     * First step: posts the phone, the password and the JPush registration id, and on status 200
     * moves on to getshopinfo().
     */
    private void login() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(context);
        params.put("phone", phone);
        params.put("password", password);
        params.put("reg_id", JPushInterface.getRegistrationID(context));
        Type type = new TypeToken<DataResult<UserInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/shop/login", params, type, new ResponseListener<DataResult<UserInfo>>() {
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
                } else {
                    // Status 200 continues the chain, 399 and 388 show account-review messages,
                    // and any other status shows the server's message.
                    if (200 == result.getStatus()) {
                        UserInfo userInfo = result.getData();
                        // Clears the logged-out flag and always remembers the phone; when remember
                        // is unchecked the password is overwritten with empty, so an earlier saved
                        // one is not prefilled.
                        PreferencesUtils.putBoolean(LoginActivity.this, "isloginout", false);
                        PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "account", phone);
                        if (isChecked) {
                            PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "account_passage", password);
                        } else {
                            PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "account_passage", "");
                        }
                        // Keeps the token for the next two requests before starting the shop-info
                        // step.
                        token = userInfo.getToken();
                        getshopinfo();
                    } else if (result.getStatus() == 399) {
                        CustomToast.show("账号还未审核");
                    } else if (result.getStatus() == 388) {
                        CustomToast.show("账号审核未通过");

                    } else {
                        CustomToast.show(result.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Second step: fetches the shop's user data with the login token and saves it; status 100
     * hands off to toLogin() instead of continuing.
     */
    private void getshopinfo() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(context);
        params.put("token", token);
        Type type = new TypeToken<DataResult<UserInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/shop/get-shop-info", params, type, new ResponseListener<DataResult<UserInfo>>() {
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
                } else {
                    if (200 == result.getStatus()) {
                        UserInfo user = result.getData();
                        // Copies the login token onto the returned user before serializing, so the
                        // JSON saved under LastLogin carries it.
                        user.setToken(token);
                        Gson gson = new Gson();
                        String json = gson.toJson(user);
                        PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "LastLogin", json);
                        getRongYunToken();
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
     * Final step: requests the chat-service token, starts the RongIM connection and opens the home
     * screen.
     */
    private void getRongYunToken() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(context);
        params.put("token", token);
        Type type = new TypeToken<DataResult<RongYunInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/rongyun/get-token", params, type, new ResponseListener<DataResult<RongYunInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<RongYunInfo> result) {
                getlDialog().dismiss();
                if (result == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else {
                    if (200 == result.getStatus()) {
                        // connect() runs only when data is present, yet the success toast and
                        // navigation below happen either way; the connection completes
                        // asynchronously after this activity has moved on.
                        if (result.getData() != null) {
                            LoginActivity.this.connect(result.getData().getRongyun_token());
                        }
                        CustomToast.show("登录成功");
                        // Role "0" opens MainActivity and any other role opens MainActivity1; the
                        // role comes from LocalData, not from this response.
                        if (LocalData.getInstance().getUserInfo().getRole().equals("0")) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this, MainActivity1.class));
                        }
                        BaseConstant.index = 0;
                        // Finishing removes the login screen, so back from the home screen does
                        // not return here.
                        finish();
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
     * Connects only in the app's main process, found by comparing the package name with the
     * current process name; in any other process it does nothing.
     */
    private void connect(String token) {

        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {

                }

                /**
                 * 连接融云成功
                 *
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    System.out.println("----------onSuccess" + userid);

                    // On success it broadcasts the push-notification action, registers a user info
                    // provider and then swaps the extension module.
                    Intent intent = new Intent("com.belrimex.eatinczmerchant.PushNotificationMessage");
                    context.sendBroadcast(intent);


                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                        @Override
                        public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
                            // The provider answers only for the connected user id, building the
                            // name and logo from LocalData with "&original=0" appended to the logo
                            // URL; any other id returns null.
                            if (!userid.equals(userId)) {
                                return null;// 其他用户的信息由 refreshUserInfoCache 提供
                            }
                            return new io.rong.imlib.model.UserInfo(userid,
                                    LocalData.getInstance().getUserInfo().getName(),
                                    Uri.parse(LocalData.getInstance().getUserInfo().getLogo() + "&original=0"));
                        }

                    }, true);

                    registerExtensionModule();


                }

                /**
                 * 连接融云失败
                 *
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }


    /**
     * Replaces the first DefaultExtensionModule in the registered list with a MyExtensionMoudle;
     * if the list is null or holds no default module, nothing is registered.
     */
    private void registerExtensionModule() {
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        IExtensionModule defaultModule = null;
        if (moduleList != null) {

            for (IExtensionModule module : moduleList) {

                if (module instanceof DefaultExtensionModule) {

                    defaultModule = module;

                    break;

                }

            }

            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionMoudle());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at 10000 ms is more than 2000 ms after 0, so it stores 10000
            // and shows the prompt; a press at 11500 ms is 1500 ms later, so it finishes and exits
            // the app. Back is always consumed by returning true.
            if (System.currentTimeMillis() - secondTime > 2000) {
                secondTime = System.currentTimeMillis();
                CustomToast.show("再按一次退出程序");
            } else {
                finish();
                AppManager.getAppManager().exitApp();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }


}
