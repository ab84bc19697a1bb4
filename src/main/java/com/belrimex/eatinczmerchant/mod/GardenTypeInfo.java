package com.belrimex.eatinczmerchant.mod;

/**
 * Garden type as an id and name pair, with no setters.
 */
public class GardenTypeInfo {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
