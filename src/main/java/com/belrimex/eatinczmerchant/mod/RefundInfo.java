/*
 * Refund record holding an id, a trade number, a state and the list of refunded foods. Each
 * FoodInfo reuses every order-line field of OrderShopFoodsInfo.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class RefundInfo {
    private String id;
    private String trade_no;
    private String state;
    private ArrayList<FoodInfo> refund_food;

    public String getId() {
        return id;
    }

    public String getTrade_no() {
        return trade_no;
    }

    public String getState() {
        return state;
    }

    public ArrayList<FoodInfo> getRefund_food() {
        return refund_food;
    }

    // 退款单里的菜品，比订单菜品多一个菜品 id
    public static class FoodInfo extends OrderShopFoodsInfo {
        /**
         * Kept apart from the inherited o_goods_food_id.
         */
        private String id;

        public String getId() {
            return id;
        }
    }
}
