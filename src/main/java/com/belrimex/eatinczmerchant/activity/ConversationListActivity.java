/*
 * Shows the chat conversations held by the RongIM client as a plain list of titles and opens a
 * private chat with the tapped entry. The list is read again in onResume, so coming back from a
 * chat refreshes it. The click handler reads the same list field, so tap positions match the
 * titles built from it.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表，点击进入会话
 */
public class ConversationListActivity extends BaseActivity {
    private ListView lv_conversationlist;
    /**
     * Replaced on every resume; adapter row positions index straight into it.
     */
    private List<Conversation> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
        setTitleBack();
        setTitleName("消息");
        lv_conversationlist = (ListView) findViewById(R.id.lv_conversationlist);
        lv_conversationlist.setEmptyView(findViewById(R.id.tv_empty_conversationlist));
        lv_conversationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation conversation = list.get(position);
                RongIM.getInstance().startPrivateChat(ConversationListActivity.this, conversation.getTargetId(), conversation.getConversationTitle());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on each resume and assigned before the titles are built, so the click
        // handler and the rows always come from the same fetch.
        list = RongIM.getInstance().getConversationList();
        List<String> titles = new ArrayList<>();
        for (Conversation conversation : list) {
            // A conversation with no title falls back to its target id, so it still shows an
            // identifier.
            titles.add(conversation.getConversationTitle() != null ? conversation.getConversationTitle() : conversation.getTargetId());
        }
        // A new adapter is set on each resume instead of notifying the old one, because the titles
        // list is rebuilt from scratch.
        lv_conversationlist.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
