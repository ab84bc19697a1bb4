/*
 * Holds total, good, middle and bad counts as strings together with a list of CommentInfo entries,
 * each behind a plain getter and setter.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class FoodCommentInfo{
    /**
     * The counts and comment_list are stored independently; nothing here ties any count to the
     * list's size.
     */
    private String total_num;
    private String good_num;
    private String middle_num;
    private String bad_num;
    private ArrayList<CommentInfo> comment_list;

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }

    public String getGood_num() {
        return good_num;
    }

    public void setGood_num(String good_num) {
        this.good_num = good_num;
    }

    public String getMiddle_num() {
        return middle_num;
    }

    public void setMiddle_num(String middle_num) {
        this.middle_num = middle_num;
    }

    public String getBad_num() {
        return bad_num;
    }

    public void setBad_num(String bad_num) {
        this.bad_num = bad_num;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this object.
     */
    public ArrayList<CommentInfo> getComment_list() {
        return comment_list;
    }

    public void setComment_list(ArrayList<CommentInfo> comment_list) {
        this.comment_list = comment_list;
    }
}
