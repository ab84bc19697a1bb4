// Stand-in for the RongCloud IM SDK's RongUserInfoManager: caches user info in memory, filled by refreshUserInfoCache and the app's provider.
package io.rong.imkit.userInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongUserInfoManager {

    private static RongUserInfoManager sInstance = new RongUserInfoManager();

    private final Map<String, UserInfo> cache = new HashMap<>();
    private RongIM.UserInfoProvider provider;
    private boolean isCacheUserInfo;

    public static RongUserInfoManager getInstance() {
        return sInstance;
    }

    public static void init() {
        sInstance = new RongUserInfoManager();
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        this.provider = provider;
        this.isCacheUserInfo = isCacheUserInfo;
    }

    public void setUserInfo(UserInfo info) {
        if (info != null && info.getUserId() != null) cache.put(info.getUserId(), info);
    }

    // 未缓存时向 provider 查询，它的回答就是这个 userId 的信息（按回答自身的 userId 缓存）；查不到返回 null
    public UserInfo getUserInfo(String userId) {
        UserInfo info = cache.get(userId);
        if (info == null && provider != null) {
            info = provider.getUserInfo(userId);
            if (isCacheUserInfo) setUserInfo(info);
        }
        return info;
    }
}
