/*
 * Shows the time, title and content of one message passed in by the screen that opens it.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.MessageInfo;

/**
 * Discription:消息详情
 */
public class MessageDetailActivity extends BaseActivity {

    TextView tv_time_messagedetail;//消息时间
    TextView tv_title_messagedetail;//消息标题
    TextView tv_content_messagedetail;//消息内容
    MessageInfo messageinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagedetail);

        // The launching intent must carry a MessageInfo under "messageinfo"; initView reads its
        // fields without a null check.
        messageinfo = (MessageInfo)getIntent().getSerializableExtra("messageinfo");

        initView();

    }

    private void initView() {
        setTitleBack();
        setTitleName("消息详情");
        tv_time_messagedetail = (TextView)findViewById(R.id.tv_time_messagedetail);
        tv_title_messagedetail = (TextView)findViewById(R.id.tv_title_messagedetail);
        tv_content_messagedetail = (TextView)findViewById(R.id.tv_content_messagedetail);

        tv_time_messagedetail.setText(messageinfo.getCreate_time());
        tv_title_messagedetail.setText(messageinfo.getTitle());
        tv_content_messagedetail.setText(messageinfo.getContent());

    }


}
