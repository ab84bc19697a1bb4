/*
 * A plain model holding one unit string, read through getUnit.
 */
package com.belrimex.eatinczmerchant.mod;

public class UnitInfo {
    private String unit;

    public String getUnit() {
        return unit;
    }
}
