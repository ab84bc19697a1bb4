// Stand-in for the RongCloud push SDK's PushNotificationMessage: the conversation target and title of a push.
package io.rong.push.notification;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {

    private final String targetId;
    private final String pushTitle;

    public PushNotificationMessage(String pushId, String targetId, String pushTitle, String pushContent) {
        this.targetId = targetId;
        this.pushTitle = pushTitle;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushTitle() {
        return pushTitle;
    }
}
