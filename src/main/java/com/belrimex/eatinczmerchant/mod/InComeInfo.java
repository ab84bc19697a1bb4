package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

/**
 * Holds an income summary with money, in_money and out_money strings and a list of InComeListInfo
 * entries. Each entry carries a remark, a time, an is_in_out flag and a change_price, all strings,
 * so the totals are never summed here. There are no setters.
 */
public class InComeInfo {
    private String money;
    private String in_money;
    private String out_money;
    private ArrayList<InComeListInfo> list;

    public String getMoney() {
        return money;
    }

    public String getIn_money() {
        return in_money;
    }

    public String getOut_money() {
        return out_money;
    }

    public ArrayList<InComeListInfo> getList() {
        return list;
    }

    public static class InComeListInfo {
        private String remark;
        private String create_time;
        private String is_in_out;
        private String change_price;

        public String getRemark() {
            return remark;
        }

        public String getCreate_time() {
            return create_time;
        }

        /**
         * A string flag; callers compare its text to choose how to show the change.
         */
        public String getIs_in_out() {
            return is_in_out;
        }

        public String getChange_price() {
            return change_price;
        }
    }
}
