/*
 * Holds a single type string that only reflection can set.
 */
package com.belrimex.eatinczmerchant.mod;

public class ExtraInfo {
    private String type;

    public String getType() {
        return type;
    }
}
