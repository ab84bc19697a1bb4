/*
 * Sales summary with total money, total order count, this month's order count and a list of
 * per-day entries. Each DayInfo holds a date, money and count as strings. Nothing here checks how
 * many day entries the list holds.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class StatisticInfo {
    private String total_money;
    private String total_order_num;
    private String this_month_order_num;
    private ArrayList<DayInfo> newest_7_day_data;

    public String getTotal_money() {
        return total_money;
    }

    public String getTotal_order_num() {
        return total_order_num;
    }

    public String getThis_month_order_num() {
        return this_month_order_num;
    }

    public ArrayList<DayInfo> getNewest_7_day_data() {
        return newest_7_day_data;
    }

    /**
     * One day's figures; money and num are text and must be parsed before arithmetic.
     */
    public static class DayInfo {
        private String date;
        private String money;
        private String num;

        public String getDate() {
            return date;
        }

        public String getMoney() {
            return money;
        }

        public String getNum() {
            return num;
        }
    }
}
