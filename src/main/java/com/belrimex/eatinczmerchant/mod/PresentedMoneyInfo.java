/*
 * Read-only holder of one money amount, kept as a string.
 */
package com.belrimex.eatinczmerchant.mod;

public class PresentedMoneyInfo {
    private String money;

    public String getMoney() {
        return money;
    }
}
