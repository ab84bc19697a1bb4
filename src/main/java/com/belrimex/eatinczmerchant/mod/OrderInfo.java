/*
 * Holds one order as a mutable bean: identifiers, five price amounts, delivery and logistics
 * details, payment and status flags, timestamps, the list of ordered items and an optional
 * invoice. Every value except the item list and the invoice is a String. Each getter returns its
 * field exactly as stored and each setter overwrites it, with no parsing, checks or defaults. A
 * new instance has every field null and is filled one field at a time through the setters, which
 * may be called in any order or not at all.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

/**
 * No equals or hashCode override exists, so two orders holding identical values still compare
 * unequal and hash by identity.
 */
public class OrderInfo {

    private String id;
    /**
     * The o_-prefixed fields sit beside id as further identifiers, kept as plain strings; nothing
     * here checks that they are present, numeric or consistent with each other.
     */
    private String o_order_id;
    private String o_shop_id;
    private String o_user_id;
    private String trade_no;
    /**
     * The five price fields are stored side by side and nothing is computed from them. Any
     * relation between them, such as payable versus total minus discount, is not enforced here,
     * and an empty or non-numeric amount is kept as given.
     */
    private String price_all;
    private String price_discount;
    private String price_payable;
    private String price_logistic;
    private String price_gift_card_money;
    private String send_method;
    private String o_base_station_id;
    private String o_community_id;
    private String address;
    /**
     * Longitude and latitude are kept as text rather than numbers, so a caller that needs
     * coordinates must parse them and handle a null or malformed value itself.
     */
    private String lng;
    private String lat;
    private String contact_person;
    private String contact_phone;
    private String logistic_no;
    private String coming;
    /**
     * The paid flag is a String, not a boolean, and the class gives its value no meaning, so
     * checks must compare against the exact text that was set.
     */
    private String is_paid;
    private String paid_method;
    private String paid_time;
    private String remark;
    private String state;
    /**
     * delivery_time, create_time and update_time, like paid_time, are plain strings with no format
     * or time zone fixed by this class.
     */
    private String delivery_time;
    private String create_time;
    private String update_time;
    /**
     * The deletion marker is a String flag, uninterpreted here like is_paid.
     */
    private String is_del;
    private String base_station_name;
    private String community_name;
    private String delivery_method;//配送方式
    private String logistic_com_name;
    private String logistic_com_code;
    private String logistic_person;
    private String logistic_phone;
    /**
     * Holds the ordered items; it is null until setOrderShopFoods runs rather than an empty list.
     */
    private ArrayList<OrderShopFoodsInfo> orderShopFoods;
    /**
     * Invoice details are optional in the sense that the field stays null unless a setter supplies
     * them.
     */
    private InvoiceInfo order_invoice;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getO_order_id() {
        return o_order_id;
    }

    public void setO_order_id(String o_order_id) {
        this.o_order_id = o_order_id;
    }

    public String getO_shop_id() {
        return o_shop_id;
    }

    public void setO_shop_id(String o_shop_id) {
        this.o_shop_id = o_shop_id;
    }

    public String getO_user_id() {
        return o_user_id;
    }

    public void setO_user_id(String o_user_id) {
        this.o_user_id = o_user_id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getPrice_all() {
        return price_all;
    }

    public void setPrice_all(String price_all) {
        this.price_all = price_all;
    }

    public String getPrice_discount() {
        return price_discount;
    }

    public void setPrice_discount(String price_discount) {
        this.price_discount = price_discount;
    }

    public String getPrice_payable() {
        return price_payable;
    }

    public void setPrice_payable(String price_payable) {
        this.price_payable = price_payable;
    }

    public String getPrice_logistic() {
        return price_logistic;
    }

    public void setPrice_logistic(String price_logistic) {
        this.price_logistic = price_logistic;
    }

    public String getPrice_gift_card_money() {
        return price_gift_card_money;
    }

    public void setPrice_gift_card_money(String price_gift_card_money) {
        this.price_gift_card_money = price_gift_card_money;
    }

    public String getSend_method() {
        return send_method;
    }

    public void setSend_method(String send_method) {
        this.send_method = send_method;
    }

    public String getO_base_station_id() {
        return o_base_station_id;
    }

    public void setO_base_station_id(String o_base_station_id) {
        this.o_base_station_id = o_base_station_id;
    }

    public String getO_community_id() {
        return o_community_id;
    }

    public void setO_community_id(String o_community_id) {
        this.o_community_id = o_community_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getContact_person() {
        return contact_person;
    }

    public void setContact_person(String contact_person) {
        this.contact_person = contact_person;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getLogistic_no() {
        return logistic_no;
    }

    public void setLogistic_no(String logistic_no) {
        this.logistic_no = logistic_no;
    }

    public String getComing() {
        return coming;
    }

    public void setComing(String coming) {
        this.coming = coming;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }

    public String getPaid_method() {
        return paid_method;
    }

    public void setPaid_method(String paid_method) {
        this.paid_method = paid_method;
    }

    public String getPaid_time() {
        return paid_time;
    }

    public void setPaid_time(String paid_time) {
        this.paid_time = paid_time;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public void setDelivery_time(String delivery_time) {
        this.delivery_time = delivery_time;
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

    public String getBase_station_name() {
        return base_station_name;
    }

    public void setBase_station_name(String base_station_name) {
        this.base_station_name = base_station_name;
    }

    public String getCommunity_name() {
        return community_name;
    }

    public void setCommunity_name(String community_name) {
        this.community_name = community_name;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through the result
     * changes this order; the result is null if no list was ever set.
     */
    public ArrayList<OrderShopFoodsInfo> getOrderShopFoods() {
        return orderShopFoods;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up in
     * this order.
     */
    public void setOrderShopFoods(ArrayList<OrderShopFoodsInfo> orderShopFoods) {
        this.orderShopFoods = orderShopFoods;
    }

    public String getDelivery_method() {
        return delivery_method;
    }

    public void setDelivery_method(String delivery_method) {
        this.delivery_method = delivery_method;
    }

    public String getLogistic_com_name() {
        return logistic_com_name;
    }

    public void setLogistic_com_name(String logistic_com_name) {
        this.logistic_com_name = logistic_com_name;
    }

    public String getLogistic_com_code() {
        return logistic_com_code;
    }

    public void setLogistic_com_code(String logistic_com_code) {
        this.logistic_com_code = logistic_com_code;
    }

    public String getLogistic_person() {
        return logistic_person;
    }

    public void setLogistic_person(String logistic_person) {
        this.logistic_person = logistic_person;
    }

    public String getLogistic_phone() {
        return logistic_phone;
    }

    public void setLogistic_phone(String logistic_phone) {
        this.logistic_phone = logistic_phone;
    }

    /**
     * Returns null when no invoice has been set.
     */
    public InvoiceInfo getOrder_invoice() {
        return order_invoice;
    }

    public void setOrder_invoice(InvoiceInfo order_invoice) {
        this.order_invoice = order_invoice;
    }
}
