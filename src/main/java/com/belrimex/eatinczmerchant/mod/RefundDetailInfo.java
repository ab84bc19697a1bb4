/*
 * Groups the data for one refund into a single bean: the refund record (RefundShopInfo), a summary
 * of the shop order with prices and contact (orderShopInfo), and a list of attached pictures
 * (PicsInfo). The three nested types are non-static inner classes. Each of their instances
 * therefore has to be built against an existing RefundDetailInfo, written as outer.new PicsInfo().
 * Every leaf value is a String held and returned as is. Each of the three top-level fields stays
 * null until its setter runs.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class RefundDetailInfo {

    /**
     * Neither this nor orderShop has a default; both read as null until set.
     */
    private RefundShopInfo order_shop_refund;
    private orderShopInfo orderShop;
    /**
     * The picture list is null, not empty, before its setter is called.
     */
    private ArrayList<PicsInfo> order_shop_refund_pics;

    public RefundShopInfo getOrder_shop_refund() {
        return order_shop_refund;
    }

    public void setOrder_shop_refund(RefundShopInfo order_shop_refund) {
        this.order_shop_refund = order_shop_refund;
    }

    /**
     * Returns the stored list itself, so changes made through the result affect this refund.
     */
    public ArrayList<PicsInfo> getOrder_shop_refund_pics() {
        return order_shop_refund_pics;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setOrder_shop_refund_pics(ArrayList<PicsInfo> order_shop_refund_pics) {
        this.order_shop_refund_pics = order_shop_refund_pics;
    }

    public orderShopInfo getOrderShop() {
        return orderShop;
    }

    public void setOrderShop(orderShopInfo orderShop) {
        this.orderShop = orderShop;
    }

    /**
     * The lowercase class name is used as it stands. Its nine fields carry the same names as the
     * matching price and contact fields of OrderInfo, but it is a separate type and no conversion
     * between the two exists in these classes.
     */
    public class orderShopInfo {

        private String trade_no;
        private String price_all;
        private String price_logistic;
        private String price_discount;
        private String price_gift_card_money;
        private String price_payable;
        private String contact_person;
        private String contact_phone;
        private String address;

        public String getTrade_no() {
            return trade_no;
        }

        public void setTrade_no(String trade_no) {
            this.trade_no = trade_no;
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

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPrice_all() {
            return price_all;
        }

        public void setPrice_all(String price_all) {
            this.price_all = price_all;
        }

        public String getPrice_logistic() {
            return price_logistic;
        }

        public void setPrice_logistic(String price_logistic) {
            this.price_logistic = price_logistic;
        }

        public String getPrice_discount() {
            return price_discount;
        }

        public void setPrice_discount(String price_discount) {
            this.price_discount = price_discount;
        }

        public String getPrice_gift_card_money() {
            return price_gift_card_money;
        }

        public void setPrice_gift_card_money(String price_gift_card_money) {
            this.price_gift_card_money = price_gift_card_money;
        }

        public String getPrice_payable() {
            return price_payable;
        }

        public void setPrice_payable(String price_payable) {
            this.price_payable = price_payable;
        }
    }

    /**
     * Holds the refund record itself: ids, trade_no, the original price_all, a refund type, state
     * and reason, and two return amounts. Each amount is stored independently, and no relation
     * between the return amounts and price_all is checked here.
     */
    public class RefundShopInfo {

        private String id;
        private String o_order_shop_id;
        private String o_shop_id;
        private String o_user_id;
        private String trade_no;
        private String price_all;
        /**
         * remark and reason are two separate free-text fields; setting one leaves the other
         * untouched.
         */
        private String remark;
        /**
         * refund_type and state hold codes as strings; the class assigns them no meaning, so
         * comparisons must use the exact text received.
         */
        private String refund_type;
        /**
         * The two return amounts are text like every other price here, so summing them requires
         * parsing by the caller.
         */
        private String return_price_gift_card_money;
        private String return_price_payable;
        private String state;
        private String create_time;
        private String update_time;
        private String reason;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getO_order_shop_id() {
            return o_order_shop_id;
        }

        public void setO_order_shop_id(String o_order_shop_id) {
            this.o_order_shop_id = o_order_shop_id;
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

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getRefund_type() {
            return refund_type;
        }

        public void setRefund_type(String refund_type) {
            this.refund_type = refund_type;
        }

        public String getReturn_price_gift_card_money() {
            return return_price_gift_card_money;
        }

        public void setReturn_price_gift_card_money(String return_price_gift_card_money) {
            this.return_price_gift_card_money = return_price_gift_card_money;
        }

        public String getReturn_price_payable() {
            return return_price_payable;
        }

        public void setReturn_price_payable(String return_price_payable) {
            this.return_price_payable = return_price_payable;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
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

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * Each picture entry carries its own id, an o_order_refund_id and a pic string. Nothing checks
     * that o_order_refund_id matches the id of the enclosing refund.
     */
    public class PicsInfo {

        private String id;
        private String o_order_refund_id;
        private String pic;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getO_order_refund_id() {
            return o_order_refund_id;
        }

        public void setO_order_refund_id(String o_order_refund_id) {
            this.o_order_refund_id = o_order_refund_id;
        }

        /**
         * The pic value is returned exactly as stored, with no check on its form.
         */
        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

}
