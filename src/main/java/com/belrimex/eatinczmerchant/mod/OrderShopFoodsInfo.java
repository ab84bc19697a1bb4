/*
 * One food line of an order with id, name, picture, unit price, unit, quantity, total price and
 * is_refund value, all raw strings with getters only. Callers must parse the numeric and flag
 * values themselves. RefundInfo.FoodInfo extends it with an id of its own.
 */
package com.belrimex.eatinczmerchant.mod;

public class OrderShopFoodsInfo {
    private String o_goods_food_id;
    private String goods_food_name;
    private String goods_food_pic;
    private String unit_price;
    private String unit;
    private String num;
    private String total_price;
    private String is_refund;

    public String getO_goods_food_id() {
        return o_goods_food_id;
    }

    public String getGoods_food_name() {
        return goods_food_name;
    }

    public String getGoods_food_pic() {
        return goods_food_pic;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getUnit() {
        return unit;
    }

    public String getNum() {
        return num;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getIs_refund() {
        return is_refund;
    }
}
