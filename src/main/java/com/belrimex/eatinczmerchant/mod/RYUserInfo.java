package com.belrimex.eatinczmerchant.mod;

/**
 * Read-only holder of a nickname and a logo string for one user.
 */
public class RYUserInfo {
    private String nickname;
    private String logo;

    public String getNickname() {
        return nickname;
    }

    public String getLogo() {
        return logo;
    }
}
