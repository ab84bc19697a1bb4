/*
 * Shows the merchant's profile screen: a header with logo, name, phone and two counters filled
 * from the user info cached in LocalData, and a grid of twelve menu entries built from the
 * parallel title and img arrays. Grid clicks open activities by position, except positions 4, 9
 * and 11, which set type and open a full-screen confirmation popup whose OK button branches on
 * that same type. Each onResume redraws the header from cache and then posts for fresh shop info;
 * on status 200 the result is saved to preferences with the current token, the lock notice is
 * toggled and the header is redrawn. Confirming logout posts the token, clears the saved login and
 * opens LoginActivity.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.AppUtils;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.CouponActivity;
import com.belrimex.eatinczmerchant.activity.EvaluateActivity;
import com.belrimex.eatinczmerchant.activity.FeedBackActivity;
import com.belrimex.eatinczmerchant.activity.IncomeActivity;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.LogisticsActivity;
import com.belrimex.eatinczmerchant.activity.MyCertificationActivity;
import com.belrimex.eatinczmerchant.activity.MyNewsActivity;
import com.belrimex.eatinczmerchant.activity.MyinfoActivity;
import com.belrimex.eatinczmerchant.activity.NoticeActivity;
import com.belrimex.eatinczmerchant.activity.UpdatePwdActivity;
import com.belrimex.eatinczmerchant.activity.WebActivity;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.ItemInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.ShareUtil;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.view.RoundImageView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 个人
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key under which newInstance stores the index and onCreate reads it back.
     */
    private static final String ARG_INDEX = "index";
    private int index;
    private ImageView iv_share_person, iv_gg_person;
    private RoundImageView my_photo;
    /**
     * tv_lock_personal is shown or hidden from the shop-lock flag returned by getshopinfo.
     */
    private TextView tv_name_personal, tv_phone_personal, tv_lsll_personal, tv_gz_personal, tv_version_personal, tv_lock_personal;
    private GridViewForNoScroll nsgv_personal;
    /**
     * Replaced on every showPopupWindow call; the cancel and OK listeners dismiss whichever popup
     * was created last.
     */
    private PopupWindow popupWindo;
    /**
     * title and img are parallel arrays: entry i of each becomes one ItemInfo, and the grid click
     * handler maps the same positions to actions.
     */
    String[] title;
    int[] img;
    ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
    /**
     * Set just before showPopupWindow to "phone", "clear" or "loginout"; both the popup text and
     * the OK action read it, and any value other than "clear" or "phone" is treated as logout.
     */
    String type = "";
    boolean ishas = true;

    public static PersonalFragment newInstance(int index) {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container,
                false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_name_personal = (TextView) view.findViewById(R.id.tv_name_personal);
        tv_phone_personal = (TextView) view.findViewById(R.id.tv_phone_personal);
        tv_lsll_personal = (TextView) view.findViewById(R.id.tv_lsll_personal);
        tv_gz_personal = (TextView) view.findViewById(R.id.tv_gz_personal);
        iv_share_person = (ImageView) view.findViewById(R.id.iv_share_person);
        my_photo = (RoundImageView) view.findViewById(R.id.my_photo);
        nsgv_personal = (GridViewForNoScroll) view.findViewById(R.id.nsgv_personal);
        iv_gg_person = (ImageView) view.findViewById(R.id.iv_gg_person);
        tv_lock_personal = (TextView) view.findViewById(R.id.tv_lock_personal);

        iv_share_person.setOnClickListener(this);

        my_photo.setOnClickListener(this);
        iv_gg_person.setOnClickListener(this);

        tv_version_personal = (TextView) view.findViewById(R.id.tv_version_personal);
        // The version label is built from the installed app's version name.
        tv_version_personal.setText("当前版本 V" + AppUtils.getAppVersionName());
        // Twelve icons in the same order as the titles; the loop below indexes img by
        // title.length, so the arrays must stay the same length.
        img = new int[]{R.mipmap.wdzd, R.mipmap.wdrz, R.mipmap.xypj, R.mipmap.wdxx1, R.mipmap.kfdh,
                R.mipmap.yhq, R.mipmap.xgmm, R.mipmap.gywm, R.mipmap.yjfk, R.mipmap.schc, R.mipmap.wlfy, R.mipmap.tcdl};
        title = new String[]{"我的账单", "我的认证", "信誉评价", "我的消息", "客服电话", "优惠券", "修改密码", "关于我们", "意见反馈", "删除缓存", "物流费用", "退出登录"};
        // list is a field that outlives the view, so it is cleared to avoid doubling the grid when
        // onCreateView runs again.
        list.clear();
        for (int i = 0; i < title.length; i++) {
            ItemInfo info = new ItemInfo();
            info.setTitle(title[i]);
            info.setImg(img[i]);
            list.add(info);
        }
        showgridList(list);
        nsgv_personal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions follow the title order: 4 (customer service call), 9 (clear cache) and
                // 11 (logout) ask for confirmation first, and the others open an activity
                // directly.
                if (i == 0) {
                    startActivity(new Intent(getActivity(), IncomeActivity.class));
                } else if (i == 1) {
                    startActivity(new Intent(getActivity(), MyCertificationActivity.class));
                } else if (i == 2) {
                    startActivity(new Intent(getActivity(), EvaluateActivity.class));
                } else if (i == 3) {
                    startActivity(new Intent(getActivity(), MyNewsActivity.class));
                } else if (i == 4) {
                    type = "phone";
                    showPopupWindow();
                } else if (i == 5) {
                    startActivity(new Intent(getActivity(), CouponActivity.class));
                } else if (i == 6) {
                    startActivity(new Intent(getActivity(), UpdatePwdActivity.class));
                } else if (i == 7) {
                    // WebActivity receives the page address and its title as the extras "url" and
                    // "titleName".
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", "http://www.merchant.example/web/about.html");
                    intent.putExtra("titleName", "关于我们");
                    startActivity(intent);
                } else if (i == 8) {
                    startActivity(new Intent(getActivity(), FeedBackActivity.class));
                } else if (i == 9) {
                    type = "clear";
                    showPopupWindow();
                } else if (i == 10) {
                    startActivity(new Intent(getActivity(), LogisticsActivity.class));
                } else if (i == 11) {
                    type = "loginout";
                    showPopupWindow();
                }
            }
        });

    }

    private void setData() {
        // The logo is loaded only when it is non-null and non-empty; otherwise the image view
        // keeps whatever it already shows.
        if (LocalData.getInstance().getUserInfo().getLogo() != null && !LocalData.getInstance().getUserInfo().getLogo().equals("")) {
            getImageLoader().displayImage(LocalData.getInstance().getUserInfo().getLogo(), my_photo, getImageLoaderHeadOptions());
        }
        tv_name_personal.setText(LocalData.getInstance().getUserInfo().getName());
        tv_phone_personal.setText(LocalData.getInstance().getUserInfo().getPhone());
        tv_lsll_personal.setText(LocalData.getInstance().getUserInfo().getView_times());
        tv_gz_personal.setText(LocalData.getInstance().getUserInfo().getCollect_num());
    }

    private void showgridList(ArrayList<ItemInfo> list) {
        // convert binds each ItemInfo's title and icon resource into the item_person layout.
        CommonAdapter adapter = new CommonAdapter<ItemInfo>(getActivity(), list, R.layout.item_person) {
            @Override
            public void convert(ViewHolder helper, ItemInfo item) {
                helper.setText(R.id.tv_title_menu, item.getTitle());
                helper.getView(R.id.iv_pic_menu).setBackgroundResource(item.getImg());
            }
        };
        nsgv_personal.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the three header views registered in initView use this listener.
        switch (view.getId()) {
            case R.id.iv_share_person:
                ShareUtil shareUtil = new ShareUtil(getActivity(), "");
                shareUtil.showSharePopupWindow();
                break;
            case R.id.my_photo:
                startActivity(new Intent(getActivity(), MyinfoActivity.class));
                break;
            case R.id.iv_gg_person:
                startActivity(new Intent(getActivity(), NoticeActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setData runs first so that cached values appear at once, and getshopinfo then refreshes
        // them asynchronously.
        setData();
        getshopinfo();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showPopupWindow() {
        View popupWindow_view = LayoutInflater.from(getActivity()).inflate(
                R.layout.pw_dialog, null);
        Button btn_cancel = (Button) popupWindow_view
                .findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) popupWindow_view.findViewById(R.id.btn_ok);
        // The message follows type, with the same fallback to logout as the OK action.
        if (type.equals("clear")) {
            ((TextView) popupWindow_view.findViewById(R.id.tv_content)).setText("您确定要清除缓存吗？");
        } else if (type.equals("phone")) {
            ((TextView) popupWindow_view.findViewById(R.id.tv_content)).setText("您确定要拨打客服电话吗？");
        } else {
            ((TextView) popupWindow_view.findViewById(R.id.tv_content)).setText("您确定要退出登录吗？");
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
                if (type.equals("clear")) {
                    // The deletion runs inside the superPermission callback passed to
                    // requestReadPermissions, not directly on click.
                    requestReadPermissions(new CheckPermListener() {
                        @Override
                        public void superPermission() {
                            // 清除Cache目录的内容
                            File dir = getActivity().getCacheDir();
                            // Only the entries inside the cache directory are deleted, not the
                            // directory itself.
                            if (dir != null && dir.exists() && dir.isDirectory()) {
                                File[] files = dir.listFiles();
                                for (File file : files) {
                                    FileUtils.delFile(file);
                                }
                            }
                            // 清除缓存保存路径中的内容
                            FileUtils.delFile(new File(FileUtils.CACHE_SAVE_PATH));
                            // The image loader's disk and memory caches are cleared as well, so
                            // cached images are fetched again.
                            getImageLoader().clearDiscCache();
                            getImageLoader().clearMemoryCache();
                            CustomToast.show("清除成功");
                        }
                    });
                } else if (type.equals("phone")) {
                    // ACTION_CALL dials directly instead of opening the dialer, which needs the
                    // call-phone permission requested here.
                    requestCallPhonePermissions(new CheckPermListener() {
                        @Override
                        public void superPermission() {
                            Intent intent = new Intent(
                                    Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:4000000000"));
                            startActivity(intent);
                        }
                    });
                } else {
                    loginout();
                }
                // The popup is dismissed right after OK in every branch; the permission callbacks
                // and the logout request finish afterward.
                popupWindo.dismiss();
            }
        });
        // The popup is sized to the whole display, so its layout covers the screen.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        popupWindo = new PopupWindow(popupWindow_view,
                display.getWidth(), display.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        // A background drawable lets outside touches and the back key dismiss a PopupWindow on
        // older platform versions.
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);
    }

    private void loginout() {
        // The loading dialog is dismissed in both the error and the response callbacks.
        getlDialog().show();
        // 添加请求参数
        Map<String, String> parameters = VolleyUtil.getRequestMap(getActivity());
        // The token comes from the cached user info and identifies the session to the server.
        parameters.put("token", LocalData.getInstance().getUserInfo().getToken());
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/shop/logout", parameters,
                new TypeToken<DataResult<UserInfo>>() {
                }.getType(), new ResponseListener<DataResult<UserInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<UserInfo> response) {
                        getlDialog().dismiss();
                        // A null response shows the generic failure text, and the saved login
                        // stays as it is.
                        if (response == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                            return;
                        }
                        // Any non-null response, whatever its status, counts as success: the saved
                        // LastLogin entry is set to null before the login screen opens.
                        PreferencesUtils.setStringPreferences(
                                "com.belrimex.eat.accountmanager",
                                "LastLogin", null);
                        CustomToast.show("退出成功");
                        startActivity(new Intent(getActivity(), LoginActivity.class));

                    }
                });
    }

    private void getshopinfo() {
        // 添加请求参数
        Map<String, String> parameters = VolleyUtil.getRequestMap(getActivity());
        // The same cached token is sent to fetch the shop info.
        parameters.put("token", LocalData.getInstance().getUserInfo().getToken());
        VolleyUtil.postObjectApi("https://www.merchant.example/api/web/index.php/v1shop/shop/get-shop-info", parameters,
                new TypeToken<DataResult<UserInfo>>() {
                }.getType(), new ResponseListener<DataResult<UserInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error, the header keeps the cached values already drawn
                        // by setData.
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<UserInfo> response) {
                        if (response == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                            return;
                        }
                        // Status 200 saves and applies the data, status 100 goes to toLogin, and
                        // any other status shows the server's message.
                        if (200 == response.getStatus()) {
                            UserInfo userInfo = response.getData();
                            // The token is copied from the cached user info onto the response
                            // object, so the JSON saved as LastLogin keeps the session token.
                            userInfo.setToken(LocalData.getInstance().getUserInfo().getToken());
                            PreferencesUtils.setStringPreferences(
                                    "com.belrimex.eat.accountmanager",
                                    "LastLogin", new Gson().toJson(userInfo));
                            // "0" hides the lock notice, and any other value, for example "1",
                            // shows it.
                            if (userInfo.getIs_shop_lock().equals("0")) {
                                tv_lock_personal.setVisibility(View.GONE);
                            } else {
                                tv_lock_personal.setVisibility(View.VISIBLE);
                            }
                            // The header is redrawn through setData, which reads from LocalData
                            // rather than from userInfo.
                            setData();
                        } else if (100 == response.getStatus()) {
                            toLogin();
                        } else {
                            CustomToast.show(response.getMessage());
                        }
                    }
                });
    }

}
