package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One attribute entry with a select string and an option list; index and has are the only settable
 * fields, and nothing here keeps index within option's range.
 */
public class FoodTypeInfo3 implements Serializable {
    private String select;
    private ArrayList<String> option;
    private int index;
    private boolean has;

    public String getSelect() {
        return select;
    }

    public ArrayList<String> getOption() {
        return option;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isHas() {
        return has;
    }

    public void setHas(boolean has) {
        this.has = has;
    }
}
