/*
 * Holds a single url string that only reflection can set.
 */
package com.belrimex.eatinczmerchant.mod;

public class DateBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
