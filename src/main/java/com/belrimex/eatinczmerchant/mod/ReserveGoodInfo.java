/*
 * Describes one goods item that can be reserved. Catalog data is held in Strings: id, name,
 * picture, prices, stock and box fields. Working state is held in primitives: a quantity num, a
 * selected flag, two reduction amounts and a duration. Those primitives start at 0, 0.0 or false
 * rather than null, so an unset quantity reads as zero. The class is Serializable, which works
 * only if the ActivityInfo it holds is serializable too; otherwise writing it throws
 * NotSerializableException.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class ReserveGoodInfo implements Serializable {

    private String id;
    private String number;
    private String shop_store;
    private String shop_limit_box;
    private String bottle_of_box;
    private String volum;
    private String pic;
    private String name;
    private String price;
    private String price_type;
    private String price_box;
    private String use_ticket;
    private String is_zh;
    /**
     * An int quantity defaulting to 0, held apart from the String buy_number; no code here keeps
     * the two in step.
     */
    private int num;
    /**
     * Public as well as having accessors, so code can change duration directly and bypass
     * setDuration.
     */
    public long duration;
    /**
     * Both reductions are doubles, so decimal amounts such as 0.1 are not stored exactly and may
     * show rounding when added or printed.
     */
    private double reduce_box;
    private double reduce;
    private ActivityInfo activity;
    private boolean Isselect;
    /**
     * new_price and buy_number are Strings stored as given, with no link to price or num.
     */
    private String new_price;
    private String buy_number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVolum() {
        return volum;
    }

    public void setVolum(String volum) {
        this.volum = volum;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getShop_store() {
        return shop_store;
    }

    public void setShop_store(String shop_store) {
        this.shop_store = shop_store;
    }

    public String getShop_limit_box() {
        return shop_limit_box;
    }

    public void setShop_limit_box(String shop_limit_box) {
        this.shop_limit_box = shop_limit_box;
    }

    public String getBottle_of_box() {
        return bottle_of_box;
    }

    public void setBottle_of_box(String bottle_of_box) {
        this.bottle_of_box = bottle_of_box;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean getIsselect() {
        return Isselect;
    }

    /**
     * The parameter isselect differs from the field Isselect only by case, so the assignment needs
     * no this. prefix. Renaming either so they match would make the parameter shadow the field and
     * turn the line into a self-assignment.
     */
    public void setIsselect(boolean isselect) {
        Isselect = isselect;
    }

    public double getReduce_box() {
        return reduce_box;
    }

    public void setReduce_box(double reduce_box) {
        this.reduce_box = reduce_box;
    }

    public double getReduce() {
        return reduce;
    }

    public void setReduce(double reduce) {
        this.reduce = reduce;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public String getPrice_box() {
        return price_box;
    }

    public void setPrice_box(String price_box) {
        this.price_box = price_box;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getUse_ticket() {
        return use_ticket;
    }

    public void setUse_ticket(String use_ticket) {
        this.use_ticket = use_ticket;
    }

    public String getIs_zh() {
        return is_zh;
    }

    public void setIs_zh(String is_zh) {
        this.is_zh = is_zh;
    }

    /**
     * Returns null until an activity has been set.
     */
    public ActivityInfo getActivity() {
        return activity;
    }

    public void setActivity(ActivityInfo activity) {
        this.activity = activity;
    }

    public String getNew_price() {
        return new_price;
    }

    public void setNew_price(String new_price) {
        this.new_price = new_price;
    }

    public String getBuy_number() {
        return buy_number;
    }

    public void setBuy_number(String buy_number) {
        this.buy_number = buy_number;
    }
}
