package com.belrimex.eatinczmerchant.mod;

/**
 * Read-only holder of a single rongyun_token string.
 */
public class RongYunInfo {
    private String rongyun_token;

    public String getRongyun_token() {
        return rongyun_token;
    }
}
