/*
 * Holds one tenant entry as a serializable bean. It carries the user's nickname, id, phone and
 * logo, a plant model reference with its name, content, cost, income and profit, plus a remark, a
 * verify time and a trade_no. All thirteen fields are Strings that the getters and setters pass
 * through unchanged, so none is parsed, trimmed or checked here. Implementing Serializable lets
 * instances go through Java object streams, since every field is a String.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class TenantInfo implements Serializable {

    private String nickname;
    private String o_user_id;
    private String phone;
    private String logo;
    private String o_plant_model_id;
    private String plant_model_name;
    private String plant_model_content;
    private String remark;
    /**
     * The verify time is plain text with no format enforced.
     */
    private String verify_time;
    /**
     * Cost, income and profit are stored independently as text. Profit is not computed from the
     * other two here, so nothing keeps the three consistent.
     */
    private String plant_model_cost;
    private String plant_model_income;
    private String plant_model_profit;
    private String trade_no;

    public String getTrade_no() {
        return trade_no;
    }

    public void setTrade_no(String trade_no) {
        this.trade_no = trade_no;
    }

    public String getNickname() {
        return nickname;
    }

    public String getO_user_id() {
        return o_user_id;
    }

    public void setO_user_id(String o_user_id) {
        this.o_user_id = o_user_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getO_plant_model_id() {
        return o_plant_model_id;
    }

    public void setO_plant_model_id(String o_plant_model_id) {
        this.o_plant_model_id = o_plant_model_id;
    }

    public String getPlant_model_name() {
        return plant_model_name;
    }

    public void setPlant_model_name(String plant_model_name) {
        this.plant_model_name = plant_model_name;
    }

    public String getPlant_model_content() {
        return plant_model_content;
    }

    public void setPlant_model_content(String plant_model_content) {
        this.plant_model_content = plant_model_content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getVerify_time() {
        return verify_time;
    }

    public void setVerify_time(String verify_time) {
        this.verify_time = verify_time;
    }

    public String getPlant_model_cost() {
        return plant_model_cost;
    }

    public void setPlant_model_cost(String plant_model_cost) {
        this.plant_model_cost = plant_model_cost;
    }

    public String getPlant_model_income() {
        return plant_model_income;
    }

    public void setPlant_model_income(String plant_model_income) {
        this.plant_model_income = plant_model_income;
    }

    public String getPlant_model_profit() {
        return plant_model_profit;
    }

    public void setPlant_model_profit(String plant_model_profit) {
        this.plant_model_profit = plant_model_profit;
    }
}
