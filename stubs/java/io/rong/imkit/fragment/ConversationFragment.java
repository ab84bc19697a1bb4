// Stand-in for the RongCloud IM SDK's ConversationFragment: shows the title of the in-memory conversation its Uri names and marks it read; no messages, no location sharing.
package io.rong.imkit.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.Locale;

public class ConversationFragment extends Fragment {

    private Uri uri;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView tv_title = new TextView(getActivity());
        tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
        tv_title.setPadding(20, 20, 20, 20);
        if (uri == null) return tv_title;
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        String targetId = uri.getQueryParameter("targetId");
        Conversation conversation = RongIM.getInstance().obtainConversation(type, targetId, null);
        conversation.setUnreadMessageCount(0);
        String title = conversation.getConversationTitle();
        if (title == null) {
            UserInfo info = RongUserInfoManager.getInstance().getUserInfo(targetId);
            title = info != null ? info.getName() : targetId;
        }
        tv_title.setText(title);
        return tv_title;
    }

    // 没有要先处理的返回操作
    public boolean onBackPressed() {
        return false;
    }

    public boolean isLocationSharing() {
        return false;
    }

    /**
     * Does nothing, where the SDK's version asks before ending location sharing; isLocationSharing
     * always answers false here, so a caller that checks it first never gets this far.
     */
    public void showQuitLocationSharingDialog(Activity activity) {
    }
}
