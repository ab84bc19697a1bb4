/*
 * Holds one goods item: identity, descriptive text, price and stock figures, review counts, review
 * state, sale flag, attribute pairs and two picture lists. Every numeric value except no is a
 * String, so the class never converts anything and callers parse or format it, for example with
 * BaseConstant.format2Bit. It is Serializable, so it can be passed whole between components, and
 * it nests FoodtypeJsonInfo and picsInfo lists. Only no can be set after loading.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodInfo implements Serializable {
    private String id;
    private String name;
    private String pic;
    private String brand;
    private String from_place;
    /**
     * A price string fits format2Bit, which rounds it to two decimals or returns non-numeric text
     * unchanged.
     */
    private String price;
    private String unit;
    /**
     * Stock, sale count, score and comment count are text as received; arithmetic on them needs
     * parsing first.
     */
    private String left_amount;
    private String sale_num;
    private String goods_score;
    private String comment_num;
    private String special_service;
    private String discription;
    /**
     * Kept apart from discription as a separate HTML string.
     */
    private String describe_html;
    private String create_time;
    /**
     * The review state and its reason travel together as two plain strings.
     */
    private String verify_state;
    private String verify_reason;
    /**
     * A string, not a boolean; callers compare its text.
     */
    private String is_on_sale;
    /**
     * Key/value pairs, each a mutable FoodtypeJsonInfo.
     */
    private ArrayList<FoodtypeJsonInfo> goods_food_attrs;
    private ArrayList<picsInfo> goods_banners;
    /**
     * Banners and pics share the picsInfo type, so the same code can render either list.
     */
    private ArrayList<picsInfo> goods_pics;
    /**
     * The only settable field; it defaults to 0.
     */
    private int no;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getBrand() {
        return brand;
    }

    public String getFrom_place() {
        return from_place;
    }

    public String getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getLeft_amount() {
        return left_amount;
    }

    public String getSale_num() {
        return sale_num;
    }

    public String getGoods_score() {
        return goods_score;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getSpecial_service() {
        return special_service;
    }

    public String getDiscription() {
        return discription;
    }

    public String getDescribe_html() {
        return describe_html;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getVerify_state() {
        return verify_state;
    }

    public String getVerify_reason() {
        return verify_reason;
    }

    public String getIs_on_sale() {
        return is_on_sale;
    }

    public ArrayList<FoodtypeJsonInfo> getGoods_food_attrs() {
        return goods_food_attrs;
    }

    public ArrayList<picsInfo> getGoods_banners() {
        return goods_banners;
    }

    public ArrayList<picsInfo> getGoods_pics() {
        return goods_pics;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    // 与 PicsInfo 同形：url
    public static class picsInfo extends PicsInfo {
    }
}
