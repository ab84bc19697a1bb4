/*
 * Serializable, read-only holder of a single picture url string.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class PicsInfo implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
