// Stand-in for the RongCloud IM SDK's RongIM: keeps connection, user info, conversations and unread counts in memory; no cloud service.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM sInstance = new RongIM();

    private final List<Conversation> conversations = new ArrayList<>();

    // 每个进程启动时调用一次：清空内存中的 IM 状态
    public static void init(Context context) {
        sInstance = new RongIM();
        RongIMClient.init(context);
        RongUserInfoManager.init();
        RongExtensionManager.init();
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
        return RongIMClient.connect(token, callback);
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongUserInfoManager.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public RongIMClient getRongIMClient() {
        return RongIMClient.getInstance();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
    }

    // 发出 rong://<包名>/conversation/private?targetId=…&title=… 的 VIEW intent
    public void startPrivateChat(Context context, String targetUserId, String title) {
        // Unlike the SDK, opening a chat here also files the conversation in memory and moves it
        // to the front of getConversationList.
        obtainConversation(Conversation.ConversationType.PRIVATE, targetUserId, title);
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName())
                .appendQueryParameter("targetId", targetUserId);
        if (title != null) builder.appendQueryParameter("title", title);
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sums only the counts kept in memory here, which arriving pushes raise and an opened
     * ConversationFragment clears; nothing comes from the cloud service.
     */
    public int getTotalUnreadCount() {
        int count = 0;
        for (Conversation c : conversations) {
            count += c.getUnreadMessageCount();
        }
        return count;
    }

    // 内存中的会话，最近的在前（startPrivateChat 打开的和推送到达的）
    public List<Conversation> getConversationList() {
        return new ArrayList<>(conversations);
    }

    // 取出或新建会话并移到最前；title 非空时更新标题
    public Conversation obtainConversation(Conversation.ConversationType type, String targetId, String title) {
        Conversation conversation = null;
        for (Conversation c : conversations) {
            if (c.getConversationType() == type && c.getTargetId() != null && c.getTargetId().equals(targetId)) {
                conversation = c;
                break;
            }
        }
        if (conversation == null) {
            conversation = Conversation.obtain(type, targetId, title);
        } else {
            conversations.remove(conversation);
            if (title != null) conversation.setConversationTitle(title);
        }
        conversations.add(0, conversation);
        return conversation;
    }
}
