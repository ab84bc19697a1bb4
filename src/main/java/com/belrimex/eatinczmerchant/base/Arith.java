/*
 * Adds two doubles through their decimal string forms, so 0.1 + 0.2 gives 0.3 instead of
 * 0.30000000000000004.
 */
package com.belrimex.eatinczmerchant.base;

import java.math.BigDecimal;

/**
 * 精确的小数运算
 */
public class Arith {

    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }
}
