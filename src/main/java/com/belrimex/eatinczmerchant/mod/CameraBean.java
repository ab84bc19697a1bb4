/*
 * Serializable holder for a single play URL, settable in code.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class CameraBean implements Serializable {
    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
