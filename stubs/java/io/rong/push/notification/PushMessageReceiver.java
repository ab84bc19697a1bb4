// Stand-in for the RongCloud push SDK's PushMessageReceiver: a BroadcastReceiver that takes a PushNotificationMessage (extra "message") and calls the arrived/clicked callback; no system notification is shown.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotificationMessage message = (PushNotificationMessage) intent.getSerializableExtra(EXTRA_MESSAGE);
        if (ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
            return;
        }
        // 到达的会话消息计入该会话的未读数
        if (message != null && message.getTargetId() != null) {
            Conversation c = RongIM.getInstance().obtainConversation(Conversation.ConversationType.PRIVATE,
                    message.getTargetId(), message.getPushTitle());
            c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
        }
        // The boolean this returns is ignored here; in the SDK, false lets it show its own
        // notification and true means the app handled the push.
        onNotificationMessageArrived(context, message);
    }

    public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);
}
