/*
 * Holds one comment record: its id, three scores as strings and a list of CommentGoodsInfo
 * entries, each behind a plain getter and setter.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class OrderCommentInfo {
    private String id;
    /**
     * Scores are strings with no parsing or range check here, so callers convert them before
     * comparing or averaging.
     */
    private String shop_score;
    private String rider_score;
    private String logistic_score;
    private ArrayList<CommentGoodsInfo> commentGoods;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShop_score() {
        return shop_score;
    }

    public void setShop_score(String shop_score) {
        this.shop_score = shop_score;
    }

    public String getRider_score() {
        return rider_score;
    }

    public void setRider_score(String rider_score) {
        this.rider_score = rider_score;
    }

    public String getLogistic_score() {
        return logistic_score;
    }

    public void setLogistic_score(String logistic_score) {
        this.logistic_score = logistic_score;
    }

    /**
     * Returns the stored list itself, so changes made through it show in this object.
     */
    public ArrayList<CommentGoodsInfo> getCommentGoods() {
        return commentGoods;
    }

    public void setCommentGoods(ArrayList<CommentGoodsInfo> commentGoods) {
        this.commentGoods = commentGoods;
    }
}
