/*
 * Holds four goods counts as strings beside a list of FoodInfo entries, each behind a plain getter
 * and setter.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class FoodListInfo{
    /**
     * Counts are strings with no parsing here, and each stays null until set.
     */
    private String sale_goods_num;
    private String verifing_goods_num;
    private String not_sale_goods_num;
    private String verify_fail_goods_num;
    /**
     * goods_food_list is set separately from the counts, so its size need not match any of them,
     * and its getter returns the stored list itself.
     */
    private ArrayList<FoodInfo> goods_food_list;

    public String getVerifing_goods_num() {
        return verifing_goods_num;
    }

    public void setVerifing_goods_num(String verifing_goods_num) {
        this.verifing_goods_num = verifing_goods_num;
    }

    public String getVerify_fail_goods_num() {
        return verify_fail_goods_num;
    }

    public void setVerify_fail_goods_num(String verify_fail_goods_num) {
        this.verify_fail_goods_num = verify_fail_goods_num;
    }

    public String getSale_goods_num() {
        return sale_goods_num;
    }

    public void setSale_goods_num(String sale_goods_num) {
        this.sale_goods_num = sale_goods_num;
    }

    public String getNot_sale_goods_num() {
        return not_sale_goods_num;
    }

    public void setNot_sale_goods_num(String not_sale_goods_num) {
        this.not_sale_goods_num = not_sale_goods_num;
    }

    public ArrayList<FoodInfo> getGoods_food_list() {
        return goods_food_list;
    }

    public void setGoods_food_list(ArrayList<FoodInfo> goods_food_list) {
        this.goods_food_list = goods_food_list;
    }
}
