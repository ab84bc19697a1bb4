package com.belrimex.eatinczmerchant.mod;

/**
 * Named option with a mutable select flag, so a list of them can track which options are chosen.
 */
public class SpecialServicInfo {
    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
