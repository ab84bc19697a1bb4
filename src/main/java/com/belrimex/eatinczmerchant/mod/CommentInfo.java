/*
 * Holds one comment as shown in a list: the commenter's logo, nickname, time, score, text and
 * pictures, each picture wrapping one pic string.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class CommentInfo {
    private String logo;
    private String nickname;
    private String create_time;
    private String score;
    private String content;
    private ArrayList<PicInfo> pics;
    /**
     * The only settable field, so it can be assigned after the other, read-only fields are loaded;
     * it starts at 0.
     */
    private int no;

    public String getLogo() {
        return logo;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getScore() {
        return score;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<PicInfo> getPics() {
        return pics;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public static class PicInfo {
        private String pic;

        public String getPic() {
            return pic;
        }
    }
}
