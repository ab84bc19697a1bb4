/*
 * Serializable holder of a type string and an id string, exposed through getters only.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class JpushInfo implements Serializable {
    private String type;
    private String id;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
