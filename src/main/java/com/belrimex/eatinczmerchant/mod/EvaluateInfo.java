/*
 * Holds four scores for shop, logistic, rider and food as strings, each with a plain getter and
 * setter.
 */
package com.belrimex.eatinczmerchant.mod;

public class EvaluateInfo {
    /**
     * Scores stay strings with no parsing or range check here, so callers convert them before
     * doing arithmetic.
     */
    private String shop_score;
    private String logistic_score;
    private String rider_score;
    private String food_score;

    public String getShop_score() {
        return shop_score;
    }

    public void setShop_score(String shop_score) {
        this.shop_score = shop_score;
    }

    public String getLogistic_score() {
        return logistic_score;
    }

    public void setLogistic_score(String logistic_score) {
        this.logistic_score = logistic_score;
    }

    public String getRider_score() {
        return rider_score;
    }

    public void setRider_score(String rider_score) {
        this.rider_score = rider_score;
    }

    public String getFood_score() {
        return food_score;
    }

    public void setFood_score(String food_score) {
        this.food_score = food_score;
    }
}
