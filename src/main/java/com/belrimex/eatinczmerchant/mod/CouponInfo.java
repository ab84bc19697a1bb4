/*
 * Coupon record with full_money, discount_money, end_data and num, all kept as strings with no
 * setters, so callers parse the amounts themselves.
 */
package com.belrimex.eatinczmerchant.mod;

public class CouponInfo {
    private String full_money;
    private String discount_money;
    private String end_data;
    private String num;

    public String getFull_money() {
        return full_money;
    }

    public String getDiscount_money() {
        return discount_money;
    }

    public String getEnd_data() {
        return end_data;
    }

    public String getNum() {
        return num;
    }
}
