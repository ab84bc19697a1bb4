package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Leaf level of the category tree: an id and name, FoodTypeInfo3 attributes and PicsInfo pictures,
 * all Serializable along with their parent types.
 */
public class FoodtypeInfo2 implements Serializable {
    private String id;
    private String name;
    private ArrayList<FoodTypeInfo3> attr;
    private ArrayList<PicsInfo> pics;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<FoodTypeInfo3> getAttr() {
        return attr;
    }

    public ArrayList<PicsInfo> getPics() {
        return pics;
    }
}
