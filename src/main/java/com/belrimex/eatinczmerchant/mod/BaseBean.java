/*
 * Empty serializable base type with only a no-argument constructor.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class BaseBean implements Serializable{
    public BaseBean() {
    }

}
