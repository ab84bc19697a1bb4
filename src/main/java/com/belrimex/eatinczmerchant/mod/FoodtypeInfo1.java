package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Middle level of the category tree: a name and its FoodtypeInfo2 sons, with no setters.
 */
public class FoodtypeInfo1 implements Serializable {
    private String name;
    private ArrayList<FoodtypeInfo2> sons;

    public String getName() {
        return name;
    }

    public ArrayList<FoodtypeInfo2> getSons() {
        return sons;
    }
}
