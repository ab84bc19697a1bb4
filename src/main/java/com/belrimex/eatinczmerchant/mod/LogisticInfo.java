/*
 * Holds six fee and price settings as strings, each with a plain getter and setter.
 */
package com.belrimex.eatinczmerchant.mod;

public class LogisticInfo {
    /**
     * All values stay strings with no parsing, units or bounds here. Nothing relates max_fee,
     * free_fee or min_food_buy_price to the other fees, so any such rule lives with the code that
     * reads them.
     */
    private String min_food_buy_price;
    private String first_heavy;
    private String first_fee;
    private String extra_fee;
    private String max_fee;
    private String free_fee;

    public String getMin_food_buy_price() {
        return min_food_buy_price;
    }

    public void setMin_food_buy_price(String min_food_buy_price) {
        this.min_food_buy_price = min_food_buy_price;
    }

    public String getFirst_heavy() {
        return first_heavy;
    }

    public void setFirst_heavy(String first_heavy) {
        this.first_heavy = first_heavy;
    }

    public String getFirst_fee() {
        return first_fee;
    }

    public void setFirst_fee(String first_fee) {
        this.first_fee = first_fee;
    }

    public String getExtra_fee() {
        return extra_fee;
    }

    public void setExtra_fee(String extra_fee) {
        this.extra_fee = extra_fee;
    }

    public String getMax_fee() {
        return max_fee;
    }

    public void setMax_fee(String max_fee) {
        this.max_fee = max_fee;
    }

    public String getFree_fee() {
        return free_fee;
    }

    public void setFree_fee(String free_fee) {
        this.free_fee = free_fee;
    }
}
