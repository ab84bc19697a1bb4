/*
 * Settings screen with four actions: clearing cached data, showing a short about message, opening
 * feedback, and logging out. Cache clearing and logout share one confirmation popup. The click
 * handler first records the chosen action in the shared type field and then builds the popup,
 * whose text and OK behaviour both branch on that field. Clearing runs only inside the base
 * activity's read-permission callback. Logout posts the stored token and, on status 200, clears
 * the saved last-login value and opens the login screen.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout clear_layout, about_us_layout, feedback_layout, loginout_layout;
    /**
     * Holds the pending action, "clear" or "loginout". It must be set before showPopupWindow is
     * called, because both the dialog text and the OK handler read it. Any value other than
     * "clear" is treated as logout.
     */
    String type = "";
    /**
     * Reassigned each time the popup is shown; the button handlers dismiss whichever instance was
     * created last.
     */
    private PopupWindow popupWindo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("设置");
        clear_layout = (LinearLayout) findViewById(R.id.clear_layout);
        about_us_layout = (LinearLayout) findViewById(R.id.about_us_layout);
        feedback_layout = (LinearLayout) findViewById(R.id.feedback_layout);
        loginout_layout = (LinearLayout) findViewById(R.id.loginout_layout);

        clear_layout.setOnClickListener(this);
        about_us_layout.setOnClickListener(this);
        feedback_layout.setOnClickListener(this);
        loginout_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cache clearing and logout use the same dialog, so the action is stored in type
            // before the dialog is built.
            case R.id.clear_layout:
                type = "clear";
                showPopupWindow();
                break;
            case R.id.about_us_layout:
                CustomToast.show("示例企业");
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.loginout_layout:
                type = "loginout";
                showPopupWindow();
                break;
        }
    }

    //二次确认
    private void showPopupWindow() {
        final View view = LayoutInflater.from(this).inflate(R.layout.pw_dialog, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        if (type.equals("clear")) {
            ((TextView) (view.findViewById(R.id.tv_content))).setText("您确定要清除缓存吗？");
        } else {
            ((TextView) (view.findViewById(R.id.tv_content))).setText("您确定要退出登录吗？");
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is read when OK is clicked, not when the popup was built, so it reflects
                // the row that opened this popup.
                if (type.equals("clear")) {

                    // The deletion below runs only when the base activity invokes
                    // superREADPermission; otherwise nothing is cleared and no toast appears.
                    requestReadPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            //删除缓存
                            File cacheDir = getCacheDir();
                            // Deletes each entry inside the cache directory rather than the
                            // directory itself, so the folder remains for later use.
                            if (cacheDir != null && cacheDir.exists()
                                    && cacheDir.isDirectory()) {
                                File[] files = cacheDir.listFiles();
                                for (File file : files) {
                                    FileUtils.delFile(file);
                                }
                            }
                            // Besides the app cache directory, removes the separate saved-image
                            // path and both the disc and memory caches of the image loader.
                            FileUtils.delFile(new File(FileUtils.CACHE_SAVE_IMG_PATH));
                            getImageLoader().clearDiscCache();
                            getImageLoader().clearMemoryCache();
                            CustomToast.show("清除成功");
                        }
                    });
                } else {
                    out(SettingActivity.this);
                }
                // The popup closes right after OK, without waiting for the permission callback or
                // the logout response.
                popupWindo.dismiss();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        // Sized to the whole display, so the popup's layout covers the screen and shows the dialog
        // centred on top.
        popupWindo = new PopupWindow(view, display.getWidth(), display.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        ColorDrawable dw = new ColorDrawable();
        // An empty ColorDrawable is set as the background so that, together with outside touch and
        // focus, taps outside and the back key can dismiss the popup.
        popupWindo.setBackgroundDrawable(dw);
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    // 退出
    private void out(final Context context) {
        Map<String, String> param = VolleyUtil.getRequestMap(context);
        // The token comes from the cached user info and is added to the default fields returned by
        // getRequestMap.
        param.put("token", LocalData.getInstance().getUserInfo().getToken());

        // The loading dialog is dismissed in both the error and response callbacks.
        getlDialog().show();

        String url = "https://www.merchant.example/api/web/index.php/v1shop/shop/logout";
        VolleyUtil.postObjectApi(url, param, new TypeToken<DataResult<Object>>() {
                }.getType(), new ResponseListener<DataResult<Object>>() {

            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<Object> result) {
                getlDialog().dismiss();
                // A null result means no usable response body, so a generic failure text is shown.
                if (result == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == result.getStatus()) {
                    // Setting LastLogin to null is what StartActivity checks to route the user to
                    // the login screen on the next launch.
                    PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "LastLogin", null);
                    CustomToast.show("退出成功");
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));

                } else {
                    CustomToast.show(result.getMessage());
                }
            }
        });
    }
}
