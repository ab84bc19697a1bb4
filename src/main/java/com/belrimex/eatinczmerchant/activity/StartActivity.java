/*
 * Launch screen that waits one second and then requests system info, including the latest shop
 * Android version, before deciding where the user goes. If the server's last version code is
 * greater than the installed versionCode, an update dialog appears. A request error, a null result
 * or a non-200 status all fall through to gotoMain. gotoMain sends first-time users to the guide
 * and users without a saved last login to the login screen. Everyone else goes to one of two main
 * screens chosen by role, with push or im extras forwarded.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.UpdateInfo;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.BAlertDialog;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 打开应用显示
 */
public class StartActivity extends BaseActivity {
    /**
     * Assigned from a successful response and read later by UpdateDialog and its button handlers,
     * so it must be set before the dialog is shown.
     */
    UpdateInfo updateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        // Posts checkUpdate to run after 1000 ms, which keeps the start layout visible for at
        // least that long.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 1000);


    }

    /**
     * 进入主界面
     */
    private void gotoMain() {
        // "isfirstopensoft" defaults to true, so a device that never stored the flag is sent to
        // the guide.
        if (PreferencesUtils.getBoolean(this, "isfirstopensoft", true)) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        } else {
            // A null LastLogin means logged out; SettingActivity and UpdatePwdActivity both reset
            // it to null.
            if (PreferencesUtils.getStringPreferences("com.belrimex.eat.accountmanager",
                    "LastLogin", null) == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            } else {
                // Role "0" opens MainActivity and any other role opens MainActivity1. Both
                // branches forward the launch extras in the same way.
                if (LocalData.getInstance().getUserInfo().getRole().equals("0")) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    // A "type" of "push" is forwarded together with its jpushInfo payload. Any
                    // other type value is passed on as "im".
                    if (getIntent().hasExtra("type")) {
                        if (getIntent().getStringExtra("type").equals("push")) {
                            intent.putExtra("type", "push");
                            intent.putExtra("jpushInfo", getIntent().getSerializableExtra("jpushInfo"));
                        } else {
                            intent.putExtra("type", "im");
                        }
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity1.class);
                    if (getIntent().hasExtra("type")) {
                        if (getIntent().getStringExtra("type").equals("push")) {
                            intent.putExtra("type", "push");
                            intent.putExtra("jpushInfo", getIntent().getSerializableExtra("jpushInfo"));
                        } else {
                            intent.putExtra("type", "im");
                        }
                    }
                    startActivity(intent);
                }

            }
        }
        // Runs after every branch, so pressing back from the next screen does not return to this
        // start screen.
        finish();
    }

    /**
     * 检查版本更新
     */
    private void checkUpdate() {
        Map<String, String> parameters = VolleyUtil.getRequestMap(this);
        parameters.put("deviceType", "1");
        String url = "https://www.merchant.example/api/web/index.php/site/get-system-info";
        VolleyUtil.postObjectApi(url, parameters, new TypeToken<DataResult<UpdateInfo>>() {
                }.getType(), new ResponseListener<DataResult<UpdateInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyError(error);
                gotoMain();
            }

            @Override
            public void onResponse(DataResult<UpdateInfo> result) {
                if (result == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    gotoMain();
                    return;
                }
                if (200 == result.getStatus()) {
                    updateInfo = result.getData();
                    // Without update info there is nothing to compare, so startup continues
                    // normally.
                    if (updateInfo == null || updateInfo.getShop_android_update_info() == null) {
                        gotoMain();
                        return;
                    }
                    try {
                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
                        // Example: a server lastVerCode of 12 with installed versionCode 11 shows
                        // the dialog, while 11 against 11 goes straight to gotoMain.
                        if (updateInfo != null && updateInfo.getShop_android_update_info().getLastVerCode() > pi.versionCode) {// 服务器版本号比当前应用版本号大
                            UpdateDialog();
                        } else {
                            gotoMain();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomToast.show(result.getMessage());
                    gotoMain();
                }
            }
        });
    }

    protected void UpdateDialog() {
        BAlertDialog bAlertDialog = new BAlertDialog(this, false);
        String message = updateInfo.getShop_android_update_info().getUpdateContent();
        bAlertDialog.setMessage(message, false)
                .setYesButton("确定", new View.OnClickListener() {
                    public void onClick(View v) {
                        // Closes this screen and then opens the APK URL with ACTION_VIEW, leaving
                        // the download to whichever app handles that link.
                        finish();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getShop_android_update_info().getApkUrl()));
                        startActivity(intent);
                    }
                }, false)
                .setNoButton(getResources().getString(R.string.cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //强制更新 并且点击取消推出应用
                        if (updateInfo.getShop_android_update_info().getForce().equals("1")) {
                            finish();
                        } else {
                            gotoMain();
                        }
                    }
                })
                .show();
    }
}
