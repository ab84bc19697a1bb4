/*
 * Common base for the app's screens. It registers each activity with AppManager for its lifetime
 * and builds the shared pull-to-refresh header. It also offers a lazily built loading dialog,
 * title bar helpers, a dropdown list popup, image loader options and runtime permission checks. A
 * permission request keeps one pending callback, which runs only when every requested permission
 * comes back granted. The loading dialog is one instance per activity; network callbacks show and
 * dismiss it, and onDestroy dismisses it again so it does not outlive the window.
 */
package com.belrimex.eatinczmerchant.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.CustomToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * One request code for every permission request made from this class; results with any other
     * code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    // 普通图片；头像与默认图选项在加载中也显示默认图
    static final DisplayImageOptions OPTIONS = buildOptions(false);
    /**
     * Built once for the whole process; both the head-image and default-image getters return this
     * same instance.
     */
    static final DisplayImageOptions MR_OPTIONS = buildOptions(true);

    // 标题栏返回按钮
    protected ImageView titlebar_back;
    // 列表下拉刷新的头部样式
    protected BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder;
    /**
     * Created on the first call to getlDialog and reused after that.
     */
    private Dialog lDialog;
    /**
     * The callback waiting for a permission result. Only one is kept, so a second request before
     * the first answer replaces it.
     */
    private Runnable permissionGranted;

    /**
     * 权限获取后的回调
     */
    public interface CheckPermListener {
        void superREADPermission();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Built for every screen, even one without a refresh list, so subclasses can use the field
        // without a null check.
        moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.eat);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.bg_title);
    }

    @Override
    protected void onDestroy() {
        // Dismissing a showing dialog before its window goes away avoids a leaked-window error.
        if (lDialog != null && lDialog.isShowing()) {
            lDialog.dismiss();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 加载中对话框
     */
    public Dialog getlDialog() {
        if (lDialog == null) {
            lDialog = new Dialog(this);
            lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(this);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(40, 30, 40, 30);
            layout.addView(new ProgressBar(this));
            TextView tv = new TextView(this);
            tv.setText("加载中...");
            tv.setPadding(30, 0, 0, 0);
            layout.addView(tv);
            lDialog.setContentView(layout);
            // A touch outside does not close it, but back still can, because only outside-touch
            // cancel is turned off.
            lDialog.setCanceledOnTouchOutside(false);
        }
        return lDialog;
    }

    public void showVolleyError(VolleyError error) {
        // The error's details are not shown; every Volley failure gets the same request-failed
        // message.
        CustomToast.show(getString(R.string.http_request_fail));
    }

    /**
     * 文件上传失败：关掉加载框并提示重新上传
     */
    public void showUploadFail() {
        getlDialog().dismiss();
        CustomToast.show("上传失败,请重新上传");
    }

    /**
     * 登录失效：清除保存的登录信息，重新登录
     */
    public void toLogin() {
        // Clears only the saved LastLogin entry. Other activities on the stack stay open, because
        // only this one is finished.
        PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "LastLogin", null);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void setTitleBack() {
        titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
        // Layouts without a title bar are tolerated; this and the other title helpers simply do
        // nothing when their view is absent.
        if (titlebar_back == null) return;
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setTitleName(String name) {
        TextView tv = (TextView) findViewById(R.id.titlebar_name);
        if (tv != null) tv.setText(name);
    }

    public void setTitleSubmit(String text, View.OnClickListener listener) {
        TextView tv = (TextView) findViewById(R.id.titlebar_right);
        if (tv == null) return;
        tv.setVisibility(View.VISIBLE);
        tv.setText(text);
        tv.setOnClickListener(listener);
    }

    /**
     * 弹窗时调暗背景
     */
    public void setAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to this activity's whole window, for example 0.5 while a popup is open
        // and 1.0 to restore it; the caller must restore it.
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    public void requestReadPermissions(final CheckPermListener listener) {
        // Each wrapper picks a permission set and funnels into checkPermissions; the combined
        // camera and storage wrapper asks for both in one request.
        checkPermissions(listener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestReadCameraPermissions(final CheckPermListener listener) {
        checkPermissions(listener, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestCameraPermissions(final CheckPermListener listener) {
        checkPermissions(listener, Manifest.permission.CAMERA);
    }

    public void requestLocationPermissions(final CheckPermListener listener) {
        checkPermissions(listener, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void checkPermissions(final CheckPermListener listener, String... permissions) {
        // Wraps the listener in a Runnable so both entry points share the same grant path.
        checkPermissions(new Runnable() {
            @Override
            public void run() {
                listener.superREADPermission();
            }
        }, permissions);
    }

    /**
     * 权限都已获得则立即执行，否则申请，获得后在 onRequestPermissionsResult 中执行
     */
    void checkPermissions(Runnable granted, String... permissions) {
        List<String> need = new ArrayList<String>();
        for (String permission : permissions) {
            // Only permissions not yet held are requested. For example, with camera already
            // granted, asking for camera and storage requests storage alone.
            if (!CommonUtils.getPermisein(this, permission)) {
                need.add(permission);
            }
        }
        if (need.isEmpty()) {
            // Runs at once when nothing is missing, so callers cannot count on the callback coming
            // later.
            granted.run();
            return;
        }
        permissionGranted = granted;
        // Uses the platform requestPermissions, which exists only from API 23 on.
        requestPermissions(need.toArray(new String[need.size()]), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for another request code, or with no pending callback, are passed over.
        if (requestCode != REQUEST_PERMISSIONS || permissionGranted == null) return;
        Runnable granted = permissionGranted;
        // Cleared before the results are checked, so a denied request leaves no stale callback
        // behind.
        permissionGranted = null;
        // A single denial cancels the whole action, because the callback needs every permission.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                CustomToast.show("没有获得所需权限");
                return;
            }
        }
        // An empty result array, which the platform sends when the request is cancelled, runs
        // nothing.
        if (grantResults.length > 0) granted.run();
    }

    /**
     * 列表弹窗：显示在 anchorview 下方，选中项写入 anchorview
     */
    public void showPopupWindow(Activity context, final TextView anchorview, final ArrayList<String> data) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, data));
        // The width follows the anchor once it has been laid out; before layout the width is 0, so
        // the popup falls back to full width. The last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(listView, anchorview.getWidth() > 0 ? anchorview.getWidth()
                : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Dismisses first, then writes the chosen string into the anchor.
                anchorview.setText(data.get(position));
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches can dismiss the popup on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(anchorview);
    }

    /**
     * 让弹出框覆盖在状态栏之上
     */
    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow) {
        // API 29 and later use the laid-out-in-screen flag; older versions turn clipping off so
        // the popup can extend over the status bar.
        if (Build.VERSION.SDK_INT >= 29) {
            popupWindow.setIsLaidOutInScreen(true);
        } else {
            popupWindow.setClippingEnabled(false);
        }
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getImageLoaderOptions() {
        return OPTIONS;
    }

    public DisplayImageOptions getImageLoaderHeadOptions() {
        return MR_OPTIONS;
    }

    public DisplayImageOptions getImageLoaderMrOptions() {
        return MR_OPTIONS;
    }

    /**
     * Both option sets share the empty-URI and failure placeholders, memory and disk caching, and
     * RGB_565 bitmaps, which take 2 bytes per pixel instead of 4.
     */
    private static DisplayImageOptions buildOptions(boolean stubOnLoading) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.eat)
                .showImageOnFail(R.mipmap.eat)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
        // With the stub, the placeholder shows while loading. Without it, the view is cleared
        // first so a recycled view does not show its old image.
        if (stubOnLoading) {
            builder.showImageOnLoading(R.mipmap.eat);
        } else {
            builder.resetViewBeforeLoading(true);
        }
        return builder.build();
    }
}
