/*
 * Serializable holder of a single id string, exposed through a getter only.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class LiveInfo implements Serializable {
    private String id;

    public String getId() {
        return id;
    }
}
