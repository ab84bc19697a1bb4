// Stand-in for the RongCloud push SDK's PushNotificationMessage: the push id, conversation target, title and content of a push.
package io.rong.push.notification;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {

    private final String pushId;
    private final String targetId;
    private final String pushTitle;
    private final String pushContent;

    public PushNotificationMessage(String pushId, String targetId, String pushTitle, String pushContent) {
        this.pushId = pushId;
        this.targetId = targetId;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
    }

    public String getPushId() {
        return pushId;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }
}
