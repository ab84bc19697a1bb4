/*
 * Describes one planting entry as a serializable bean. It carries its own id, ids for a garden
 * order, a shop and a garden goods record, the product name, count, cycle and output, plus
 * timestamps and a deletion flag. All eleven fields are Strings passed through unchanged by their
 * getters and setters, so values such as plant_num are never parsed or validated here.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances pass through Java object streams; every field is a
 * String, which is itself serializable.
 */
public class PlantSituationInfo implements Serializable {

    private String id;
    private String o_order_garden_id;
    private String o_shop_id;
    private String o_goods_garden_id;
    private String plant_product_name;
    /**
     * plant_num, cycle and turnout hold quantities as text. An empty or non-numeric value is
     * stored as given, so callers doing arithmetic must parse it and handle failure themselves.
     */
    private String plant_num;
    private String cycle;
    private String turnout;
    private String create_time;
    private String update_time;
    /**
     * The deletion flag is a String whose value the class does not interpret.
     */
    private String is_del;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getO_order_garden_id() {
        return o_order_garden_id;
    }

    public void setO_order_garden_id(String o_order_garden_id) {
        this.o_order_garden_id = o_order_garden_id;
    }

    public String getO_shop_id() {
        return o_shop_id;
    }

    public void setO_shop_id(String o_shop_id) {
        this.o_shop_id = o_shop_id;
    }

    public String getO_goods_garden_id() {
        return o_goods_garden_id;
    }

    public void setO_goods_garden_id(String o_goods_garden_id) {
        this.o_goods_garden_id = o_goods_garden_id;
    }

    public String getPlant_product_name() {
        return plant_product_name;
    }

    public void setPlant_product_name(String plant_product_name) {
        this.plant_product_name = plant_product_name;
    }

    public String getPlant_num() {
        return plant_num;
    }

    public void setPlant_num(String plant_num) {
        this.plant_num = plant_num;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getTurnout() {
        return turnout;
    }

    public void setTurnout(String turnout) {
        this.turnout = turnout;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getIs_del() {
        return is_del;
    }

    public void setIs_del(String is_del) {
        this.is_del = is_del;
    }
}
