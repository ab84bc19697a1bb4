/*
 * Lets the merchant view and replace the shop's notice text. On create, ShopNoticeInfo fetches the
 * current notice and fills the single text field. The title-bar submit button sends the trimmed
 * text through ShopNotice, which closes the screen once the server reports status 200. Both
 * requests carry the cached login token and send the user to login on status 100.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.NoticeInfo;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class NoticeActivity extends BaseActivity {
    EditText et_notice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initView();
        // Loaded once per creation; a successful reply with content replaces whatever the field
        // holds when the reply arrives.
        ShopNoticeInfo();
    }

    private void initView() {
        setTitleBack();
        setTitleName("公告信息");
        et_notice = (EditText) findViewById(R.id.et_notice);
        setTitleSubmit("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only text counts as empty and blocks submission with a toast.
                if (et_notice.getText().toString().trim().length() == 0){
                    CustomToast.show("请输入需要发布的内容");
                    return;
                }else {
                    ShopNotice();
                }

            }
        });
    }
    private void ShopNoticeInfo() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(NoticeActivity.this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        Type mType = new TypeToken<DataResult<NoticeInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.api-server.example/api/web/index.php/v1shop/shop-notice/info", params, mType, new ResponseListener<DataResult<NoticeInfo>>() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                getlDialog().dismiss();
                showVolleyError(arg0);
            }

            @Override
            public void onResponse(DataResult<NoticeInfo> stringDataResult) {
                getlDialog().dismiss();
                if (null == stringDataResult) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else if (200 == stringDataResult.getStatus()) {
                    // If there is no notice yet or it has no content, the field keeps its current
                    // text.
                    if(null != stringDataResult.getData() && null != stringDataResult.getData().getContent()){
                        et_notice.setText(stringDataResult.getData().getContent());
                    }
                } else if (100 == stringDataResult.getStatus()) {
                    toLogin();
                }
            }
        });
    }
    private void ShopNotice() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(NoticeActivity.this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        // Sends the same trimmed text that the submit check validated.
        params.put("content", et_notice.getText().toString().trim());
        // The reply is typed as DataResult<UserInfo>, but only its status and message are read.
        Type mType = new TypeToken<DataResult<UserInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.api-server.example/api/web/index.php/v1shop/shop-notice/index", params, mType, new ResponseListener<DataResult<UserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                getlDialog().dismiss();
                showVolleyError(arg0);
            }

            @Override
            public void onResponse(DataResult<UserInfo> stringDataResult) {
                getlDialog().dismiss();
                if (null == stringDataResult) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else if (200 == stringDataResult.getStatus()) {
                    CustomToast.show("发布成功");
                    // The screen closes only on success; on any failure the text stays in the
                    // field so it can be submitted again.
                    finish();
                } else if (100 == stringDataResult.getStatus()) {
                    toLogin();
                } else {
                    CustomToast.show(stringDataResult.getMessage());
                }
            }
        });
    }
}
