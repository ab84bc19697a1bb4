/*
 * Top level of a category tree: each FoodTypeInfo lists FoodtypeInfo1 sons, each of those lists
 * FoodtypeInfo2 sons, and each of those lists FoodTypeInfo3 attributes.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodTypeInfo implements Serializable {
    private String name;
    private String pic;
    private ArrayList<FoodtypeInfo1> sons;

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public ArrayList<FoodtypeInfo1> getSons() {
        return sons;
    }
}
