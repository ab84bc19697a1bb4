/*
 * Same shape as NewGardenInfo, but pairs the count_dcl string with an order_list of OrderInfo
 * entries; both are plain fields that stay null until set.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class NewOrderInfo {
    private String count_dcl;
    private ArrayList<OrderInfo> order_list;

    public ArrayList<OrderInfo> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(ArrayList<OrderInfo> order_list) {
        this.order_list = order_list;
    }

    public String getCount_dcl() {
        return count_dcl;
    }

    public void setCount_dcl(String count_dcl) {
        this.count_dcl = count_dcl;
    }
}
