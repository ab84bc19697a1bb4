/*
 * Hosts the merchant's four tab pages and starts the chat connection after login. onCreate first
 * reads push or chat extras, which can open another screen or preselect the order tab, and then
 * builds the tabs. The static BaseConstant.index carries the chosen tab between the click
 * listeners, the tab adapter and onResume. The chat connection runs reconnect, then
 * getRongYunToken to fetch a chat token from the server, then connect, and on success
 * registerExtensionModule. The back key needs two presses within two seconds to exit the app.
 */
package com.belrimex.eatinczmerchant.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.FragmentTabAdapter;
import com.belrimex.eatinczmerchant.base.AppManager;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.base.BaseApplication;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.fragment.HomeFragment;
import com.belrimex.eatinczmerchant.fragment.MyOrderFragment;
import com.belrimex.eatinczmerchant.fragment.PersonalFragment;
import com.belrimex.eatinczmerchant.fragment.VarietyofdishesFragment;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.JpushInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.RongYunInfo;
import com.belrimex.util.MyExtensionMoudle;
import com.belrimex.util.NotificationsUtils;
import com.belrimex.view.ChartView;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainActivity1 extends BaseActivity {
    /**
     * Kept so the anonymous callbacks can use the activity as a Context.
     */
    private Context context = this;
    /**
     * Tab pages in radio order: 0 home, 1 second tab, 2 orders, 3 personal; these positions must
     * match the BaseConstant.index values used by the click listeners and onResume.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private FragmentTabAdapter tabAdapter;
    private RadioGroup main_rg_tab;
    private RadioButton tab_rb_1;
    private RadioButton tab_rb_2;
    private RadioButton tab_rb_3;
    private RadioButton tab_rb_4;
    private JpushInfo jpushInfo;
    private ChartView cv_chartView;
    /**
     * Start argument for the order page: 1 after a new-order push, otherwise 0; it must be set
     * before initView creates the fragments.
     */
    private int orderindex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);

        // A "push" extra carries a JpushInfo whose type chooses the action; unknown push types
        // only build the tabs.
        if(getIntent().hasExtra("type")){
            if(getIntent().getStringExtra("type").equals("push")){
                jpushInfo = (JpushInfo)getIntent().getSerializableExtra("jpushInfo");
                if(jpushInfo.getType().equals("notice_shop")){//消息公告
                    Intent i = new Intent();
                    i.setClass(this, MyNewsActivity.class);
                    startActivity(i);
                }else if(jpushInfo.getType().equals("order_add_shop")){//新订单
                    // Both values are read by initView below, so a new-order push opens on the
                    // order tab with the order page started at index 1.
                    BaseConstant.index = 2;
                    orderindex = 1;
                }else if(jpushInfo.getType().equals("food_varify_shop")){//菜品审核
                    Intent i = new Intent();
                    i.setClass(this,FoodDetailActivity.class);
                    i.putExtra("goods_food_id", jpushInfo.getId());
                    startActivity(i);
                }
            }else{//聊天未读信息
                // Any "type" extra other than "push" is treated as unread chat and opens the
                // conversation list.
                startActivity(new Intent(this, ConversationListActivity.class));
            }
        }
        initView();

        isNotification();//检查通知权限
        //获取融云token，并链接
        if(RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null ||
                RongIM.getInstance().getCurrentConnectionStatus()== RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED){
            // Without a login there is no server token, so no chat connection is attempted.
            if(BaseConstant.isLogin()){
                //链接融云服务器时必须是引导页（启动页）的进程
                reconnect(LocalData.getInstance().getUserInfo().getToken());
            }
        }
    }

    /**
     * Only the app's main process, whose name equals the package name, fetches a chat token; other
     * processes and a null or empty login token return without a request.
     */
    private void reconnect(String token) {
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
            if(token==null || token.length() ==0){
                return;
            }
            //获取融云token再链接
            getRongYunToken(token);
        }
    }
    
    /**
     * Overridable factory for tab 1; it receives fragments.size(), which is 1 when initView calls
     * it right after adding the home page.
     */
    protected Fragment newSecondTab() {
        return VarietyofdishesFragment.newInstance(fragments.size());
    }

    private void initView() {
        // Each newInstance gets fragments.size() at call time, so home gets 0, the second tab 1
        // and personal 3, while the order page gets orderindex.
        fragments.add((HomeFragment.newInstance(fragments.size())));  //首页
        fragments.add(newSecondTab());
        fragments.add(MyOrderFragment.newInstance(orderindex)) ;//订单
        fragments.add((PersonalFragment.newInstance(fragments.size())));  //个人信息

        main_rg_tab = (RadioGroup) findViewById(R.id.main_rg_tab);
        tab_rb_1 = (RadioButton) findViewById(R.id.main_rb_home);
        tab_rb_2 = (RadioButton) findViewById(R.id.main_rb_wdcp);
        tab_rb_3 = (RadioButton) findViewById(R.id.main_rb_order);
        tab_rb_4 = (RadioButton) findViewById(R.id.main_rb_personal);

        // The adapter starts on BaseConstant.index, which is how a new-order push lands directly
        // on tab 2.
        tabAdapter = new FragmentTabAdapter(this, fragments, R.id.main_fl, main_rg_tab,BaseConstant.index);
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
            }
        });

        // Each tab click stores its position in the static BaseConstant.index, so onResume and a
        // later launch of this screen reopen the same tab.
        tab_rb_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstant.index=0;
            }
        });

        tab_rb_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstant.index=1;
            }
        });

        tab_rb_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstant.index=2;
            }
        });

        tab_rb_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseConstant.index=3;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the radio button for the stored tab, which covers other screens changing
        // BaseConstant.index; values outside 0 to 3 leave the selection as it is.
        switch (BaseConstant.index){
            case 0:
                tab_rb_1.setChecked(true);
                break;
            case 1:
                tab_rb_2.setChecked(true);
                break;
            case 2:
                tab_rb_3.setChecked(true);
                break;
            case 3:
                tab_rb_4.setChecked(true);
                break;
        }
    }

    //双击退出
    private long secondTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. A press more than 2000 ms after the last one records the time
        // and shows a hint, and a press within that window exits. For example, presses at 10000
        // and 11500 ms exit, but a second press at 12500 ms only shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - secondTime > 2000) {
                secondTime = System.currentTimeMillis();
                CustomToast.show("再按一次退出程序");
            } else {
                AppManager.getAppManager().exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //监测系统通知
    private void isNotification() {
        // The dialog cannot be dismissed by tapping outside it; confirm opens this app's settings
        // page and cancel only closes the dialog.
        if (!NotificationsUtils.isNotificationEnabled(this)) {
            new AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("检测到您没有打开通知权限，是否去打开")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // API 9 and above opens the system app details page for this package;
                            // older versions open the legacy installed-app screen with the package
                            // name as an extra.
                            if (Build.VERSION.SDK_INT >= 9) {
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                            } else if (Build.VERSION.SDK_INT <= 8) {
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                            }
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }).setCancelable(false).create().show();
        }
    }
    /**
     * Exchanges the merchant's login token for a chat token. Only a 200 status with data goes on
     * to connect; 100 means the login token is no longer accepted.
     */
    private void getRongYunToken(String token){
        Map<String, String> stringMap = VolleyUtil.getRequestMap(context);
        stringMap.put("token", token);
        Type userType = new TypeToken<DataResult<RongYunInfo>>(){}.getType();
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/rongyun/get-token", stringMap, userType, new ResponseListener<DataResult<RongYunInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showVolleyError(error);
            }
            @Override
            public void onResponse(DataResult<RongYunInfo> response) {
                if(response==null){
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if(200==response.getStatus()){
                    if(response.getData() != null){
                        connect(response.getData().getRongyun_token());
                    }
                }else if(100==response.getStatus()){
                    toLogin();
                }else{
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }
    /*
    连接融云
     */
    private void connect(String token) {
        // Like reconnect, this runs only in the main app process.
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }

                @Override
                public void onSuccess(final String userid) {
                    System.out.println("----------onSuccess"+userid);
                    // Runs only if still logged in when the callback arrives: it broadcasts that
                    // chat is connected and then sets up the user info provider.
                    if(BaseConstant.isLogin()){
                        Intent rongConnectOk = new Intent("com.belrimex.eatinczmerchant.PushNotificationMessage");
                        context.sendBroadcast(rongConnectOk);
                        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                            @Override
                            public io.rong.imlib.model.UserInfo getUserInfo(String s) {
                                // Supplies only the signed-in merchant's own profile, with
                                // "&original=0" appended to the logo address; the true argument
                                // asks the library to cache the returned info.
                                if (!userid.equals(s)) {
                                    return null;// 其他用户的信息由 refreshUserInfoCache 提供
                                }
                                return new io.rong.imlib.model.UserInfo(userid, LocalData.getInstance().getUserInfo().getName(), Uri.parse(LocalData.getInstance().getUserInfo().getLogo()+ "&original=0"));
                            }
                        }, true);
                        registerExtensionModule();
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * Swaps the library's default extension module for MyExtensionMoudle; if the list is null or
     * holds no DefaultExtensionModule, nothing is changed.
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
}
