/*
 * Describes a goods comment: a score and content as strings, the commented goods' picture in
 * GoodsFoodInfo, and a list of comment pictures. picsInfo adds nothing to PicsInfo, so each entry
 * carries exactly PicsInfo's fields. No setters exist, so values come only from reflection.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class CommentGoodsInfo {
    private GoodsFoodInfo goodsFood;
    /**
     * Kept as text; callers must parse it to compare or compute.
     */
    private String score;
    private String content;
    private ArrayList<picsInfo> pics;

    public GoodsFoodInfo getGoodsFood() {
        return goodsFood;
    }

    public String getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<picsInfo> getPics() {
        return pics;
    }

    public static class GoodsFoodInfo {
        private String pic;

        public String getPic() {
            return pic;
        }
    }

    // 与 PicsInfo 同形：url
    public static class picsInfo extends PicsInfo {
    }
}
