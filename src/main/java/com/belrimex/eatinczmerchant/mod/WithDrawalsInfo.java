package com.belrimex.eatinczmerchant.mod;

/**
 * Read-only withdrawal record: id, amount, bank card, state, type, remark, creation time, logistic
 * company and number, and a name and phone, all strings with getters only.
 */
public class WithDrawalsInfo {
    private String id;
    /**
     * Kept as text, so callers parse it themselves; nothing here validates it.
     */
    private String money;
    private String bank_card;
    private String state;
    private String type;
    private String remark;
    private String create_time;
    private String logistic_company;
    private String logistic_no;
    private String name;
    private String phone;

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getBank_card() {
        return bank_card;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getLogistic_company() {
        return logistic_company;
    }

    public String getLogistic_no() {
        return logistic_no;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
