/*
 * Base for fragments that forwards the loading dialog, Volley error display, re-login, permission
 * requests and popup fitting to the hosting BaseActivity, and hands out the shared image loader
 * and its display options. The host is captured in onAttach(Activity), and each forwarding method
 * dereferences it. The host must therefore be a BaseActivity, and these calls need an attach
 * first.
 */
package com.belrimex.eatinczmerchant.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
    // 标题栏右侧按钮，由各 Fragment 自己查找
    protected TextView titlebar_right;
    // 所在的 Activity，回调晚于 detach 时仍可用
    private BaseActivity baseActivity;

    /**
     * 权限获取后的回调
     */
    public interface CheckPermListener {
        /**
         * Run from the Runnable that checkPermissions passes to BaseActivity, so it fires whenever
         * that activity runs the Runnable.
         */
        void superPermission();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not a BaseActivity throws ClassCastException here.
        baseActivity = (BaseActivity) activity;
        // Hands the same host to the Context overload so subclasses that override that one still
        // see it.
        onAttach((Context) activity);
    }

    /**
     * Empty hook reached from onAttach(Activity); it does not call super.
     */
    public void onAttach(Context context) {
    }

    /**
     * 加载中对话框，与所在 Activity 共用
     */
    public Dialog getlDialog() {
        // Returns the activity's own dialog instance, so showing or dismissing it here affects the
        // activity as well.
        return baseActivity.getlDialog();
    }

    public void showVolleyError(VolleyError error) {
        baseActivity.showVolleyError(error);
    }

    /**
     * 登录失效：重新登录
     */
    public void toLogin() {
        baseActivity.toLogin();
    }

    public void requestReadPermissions(CheckPermListener listener) {
        // Requests the single read-storage permission through the host.
        checkPermissions(listener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public void requestCallPhonePermissions(CheckPermListener listener) {
        // Requests the single call-phone permission through the host.
        checkPermissions(listener, Manifest.permission.CALL_PHONE);
    }

    /**
     * 由所在的 BaseActivity 检查、申请权限
     */
    private void checkPermissions(final CheckPermListener listener, String... permissions) {
        // Wraps the listener in a Runnable to fit BaseActivity's Runnable-based API; a null
        // listener throws only when the Runnable runs.
        baseActivity.checkPermissions(new Runnable() {
            @Override
            public void run() {
                listener.superPermission();
            }
        }, permissions);
    }

    public void fitPopupWindowOverStatusBar(PopupWindow popupWindow) {
        baseActivity.fitPopupWindowOverStatusBar(popupWindow);
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public DisplayImageOptions getImageLoaderOptions() {
        // Returns the shared static options from BaseActivity, so changes to them reach every
        // screen.
        return BaseActivity.OPTIONS;
    }

    public DisplayImageOptions getImageLoaderHeadOptions() {
        // Head options and Mr options both return MR_OPTIONS, so they are the same instance.
        return BaseActivity.MR_OPTIONS;
    }

    public DisplayImageOptions getImageLoaderMrOptions() {
        return BaseActivity.MR_OPTIONS;
    }
}
