/*
 * Opens a RongIM chat described by the launching intent's data URI: the query gives the title and
 * targetId, and the last path segment gives the conversation type. When the URI marks a tapped
 * push notification, the event is recorded and the user is sent to one of two main screens by role
 * instead of the chat. Otherwise the chat fragment is attached at once if the IM client is
 * connected. If it is disconnected and a user is logged in, the fragment is attached after an IM
 * token is fetched from the server and a connection is made. The title-bar back button and the
 * back key both let the fragment handle back first, then offer to stop location sharing, and
 * finally close the screen.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.base.BaseApplication;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.RongYunInfo;
import com.belrimex.util.MyExtensionMoudle;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConversationActivity extends BaseActivity {

    /**
     * Stays null until enterFragment runs, so both back handlers check it before use.
     */
    private ConversationFragment fragment;
    private String mTargetId;
    private Conversation.ConversationType mConversationType;

    private boolean isFromPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.conversation);
        initView();
        isReconnect(getIntent());

    }

    private void initView() {
        titlebar_back = (ImageView) this.findViewById(R.id.titlebar_back);
        titlebar_back.setVisibility(View.VISIBLE);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed is called as part of this test, so the fragment gets the first
                // chance to consume back. The rest runs only when fragment is null or it declined.
                if (fragment == null || !fragment.onBackPressed()) {
                    if (fragment != null && fragment.isLocationSharing()) {
                        fragment.showQuitLocationSharingDialog(ConversationActivity.this);
                    } else {
                        // When opened from a push, a main screen is started before finishing: role
                        // "0" opens MainActivity and any other role opens MainActivity1.
                        if(isFromPush){
                            isFromPush = false;
                            if(LocalData.getInstance().getUserInfo().getRole().equals("0")){
                                Intent intent=new Intent(ConversationActivity.this,MainActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent=new Intent(ConversationActivity.this,MainActivity1.class);
                                startActivity(intent);
                            }
                        }
                        if (mConversationType.equals(Conversation.ConversationType.CHATROOM)) {

                            ConversationActivity.this.finish();
                        } else if (mConversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
                            ConversationActivity.this.finish();
                        } else {
                            ConversationActivity.this.finish();
                        }

                    }
                }
            }
        });

        setTitleName(getIntent().getData().getQueryParameter("title"));

        mTargetId = getIntent().getData().getQueryParameter("targetId");
        // The last path segment names the type, e.g. a URI ending in /conversation/private gives
        // PRIVATE. valueOf throws IllegalArgumentException for a name that matches no
        // ConversationType.
        mConversationType = Conversation.ConversationType.valueOf(getIntent().getData().getLastPathSegment().toUpperCase(Locale.US));
    }

    /**
     * 加载 会话页面 ConversationFragment
     */
    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
        fragment = new ConversationFragment();

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();

        fragment.setUri(uri);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.conversation, fragment);
        // commitAllowingStateLoss lets the transaction go through even when it is called from a
        // network or connect callback after the activity's state has been saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 判断是否由通知 Push 打开，并相应回到主界面或加载会话页面
     *
     * @param intent
     */

    private void isReconnect(Intent intent) {

        // Returns without loading anything when the intent has no data URI; a URI whose scheme is
        // not rong is also left alone.
        if (intent == null || intent.getData() == null)
            return;

        if (intent.getData().getScheme().equals("rong")) {
            // push=true means the screen was opened from a notification. The event is recorded
            // under pushId, and the user is sent to a main screen while this activity finishes
            // without loading the chat.
            if (intent.getData().getQueryParameter("push") != null
                    && intent.getData().getQueryParameter("push").equals("true")) {
                isFromPush = true;
                System.out.println("-----关闭后的push");
                String id = intent.getData().getQueryParameter("pushId");
                RongIMClient.getInstance().recordNotificationEvent(id);
                if(LocalData.getInstance().getUserInfo().getRole().equals("0")){
                    Intent intent1=new Intent(ConversationActivity.this,MainActivity.class);
                    startActivity(intent1);
                } else {
                    Intent intent1=new Intent(ConversationActivity.this,MainActivity1.class);
                    startActivity(intent1);
                }
                ConversationActivity.this.finish();
            } else {
                System.out.println("-----后台push");
                // A disconnected client needs a fresh IM token and a connect before the chat
                // loads, and only if a user is logged in. Any other connection status loads the
                // chat right away.
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                    if (BaseConstant.isLogin()) {
                        getRongYunToken(LocalData.getInstance().getUserInfo().getToken());
                    }
                } else {
                    registerExtensionModule();
                    //加载会话页面
                    enterFragment(mConversationType, mTargetId);
                }
            }
        }
    }

    /**
     * Requests the IM token from the shop API using the login token; a successful reply leads on
     * to connect.
     */
    private void getRongYunToken(String token) {
        Map<String, String> paramsMap = VolleyUtil.getRequestMap(this);
        paramsMap.put("token", token);
        VolleyUtil.postObjectApi("https://shop.example/api/web/index.php/v1shop/rongyun/get-token",
                paramsMap,new TypeToken<DataResult<RongYunInfo>>(){}.getType(),
                new ResponseListener<DataResult<RongYunInfo>>() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showVolleyError(error);
                    }

                    @Override
                    public void onResponse(DataResult<RongYunInfo> response) {
                        if (response == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                        } else {
                            // Status 200 with data connects with the returned token, while 200
                            // without data does nothing. Status 100 sends the user to login, and
                            // any other status shows the server message.
                            if (200 == response.getStatus()) {
                                if(response.getData() != null){
                                    connect(response.getData().getRongyun_token());
                                }
                            } else if (100 == response.getStatus()) {
                                toLogin();
                            } else {
                                CustomToast.show(response.getMessage());
                            }
                        }
                    }
                });
    }

    private void connect(String token) {

        // Connects only when running in the app's main process, whose name equals the package
        // name; in any other process nothing happens.
        if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {


                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String userid) {
                    System.out.println("----------onSuccess" + userid);
                    // After a successful connect, the provider is set and the chat loads only
                    // while a user is still logged in.
                    if (BaseConstant.isLogin()) {
                        // The provider answers only for the connected user's own id and builds the
                        // name and logo from local data. The true flag asks the library to cache
                        // what it returns.
                        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

                            @Override
                            public UserInfo getUserInfo(String requestedUserId) {
                                if (!userid.equals(requestedUserId)) {
                                    return null;// 其他用户的信息由 refreshUserInfoCache 提供
                                }
                                // The "&original=0" suffix is joined with "&", so it extends the
                                // query string already present on the stored logo URL.
                                return new UserInfo(userid, LocalData.getInstance().getUserInfo()
                                        .getName(), Uri.parse(LocalData.getInstance().getUserInfo().getLogo() + "&original=0"));
                            }
                        }, true);

                        registerExtensionModule();

                        enterFragment(mConversationType, mTargetId);
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    // A connect error still registers the extension module and loads the fragment,
                    // so the chat screen appears either way.
                    registerExtensionModule();

                    enterFragment(mConversationType, mTargetId);
                }
            });
        }
    }

    /**
     * Swaps the library's DefaultExtensionModule for MyExtensionMoudle. When no default module is
     * found, including on a second call after the swap, nothing changes, so the custom module is
     * not registered twice.
     */
    private void registerExtensionModule() {
        //替换默认扩展模块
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
                //注册自定义扩展模块
                RongExtensionManager.getInstance().registerExtensionModule(new MyExtensionMoudle());
            }
        }
    }

    /**
     * 返回键先交给 ConversationFragment 处理，未处理时再关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Acts only when the fragment exists and did not consume back, and false is returned in
        // every path except the location-sharing dialog.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            if (fragment != null && !fragment.onBackPressed()) {
                // From a push, a main screen is chosen by role and started, and this screen closes
                // without the location-sharing check.
                if(isFromPush){
                    isFromPush = false;
                    if(LocalData.getInstance().getUserInfo().getRole().equals("0")){
                        Intent intent=new Intent(this,MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent=new Intent(this,MainActivity1.class);
                        startActivity(intent);
                    }
                    this.finish();
                } else {
                    // While location is being shared, the quit dialog is shown and the key is
                    // reported as handled instead of closing the screen.
                    if (fragment.isLocationSharing()) {
                        fragment.showQuitLocationSharingDialog(this);
                        return true;
                    }
                    if (mConversationType.equals(Conversation.ConversationType.CHATROOM)) {
                        this.finish();
                    } else if (mConversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
                        this.finish();
                    } else {
                        this.finish();
                    }
                }
            }
        }
        return false;
    }
}
