/*
 * Holds an id and value pair; with no setters, only reflection, such as a JSON mapper, can fill
 * them.
 */
package com.belrimex.eatinczmerchant.mod;

public class BankInfo {
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
