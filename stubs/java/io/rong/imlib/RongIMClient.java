// Stand-in for the RongCloud IM SDK's RongIMClient: connects locally (no cloud service); a token "rong:<user id>" connects as that user.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RongIMClient {

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * Has no constants in this stub; the SDK's ErrorCode lists its many error codes.
     */
    public enum ErrorCode {
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            /**
             * Only three states in this stub; the SDK's enum also has others, such as
             * NETWORK_UNAVAILABLE.
             */
            CONNECTED, CONNECTING, DISCONNECTED
        }
    }

    private static final String TOKEN_PREFIX = "rong:";
    private static RongIMClient sInstance = new RongIMClient();

    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    public static void init(Context context) {
        sInstance = new RongIMClient();
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    // 回调在主线程：token 为 "rong:<用户id>" 时 onSuccess(用户id)，否则 onTokenIncorrect
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final RongIMClient client = sInstance;
        client.status = ConnectionStatusListener.ConnectionStatus.CONNECTING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token != null && token.startsWith(TOKEN_PREFIX) && token.length() > TOKEN_PREFIX.length()) {
                    client.status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
                    if (callback != null) callback.onSuccess(token.substring(TOKEN_PREFIX.length()));
                } else {
                    client.status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
                    if (callback != null) callback.onTokenIncorrect();
                }
            }
        });
        return client;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    // 推送统计上报；没有云服务，不做记录
    public void recordNotificationEvent(String pushId) {
    }
}
