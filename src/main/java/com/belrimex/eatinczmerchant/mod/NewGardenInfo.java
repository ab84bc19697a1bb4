/*
 * Payload the garden list request decodes into: count_dcl, which the list fragment turns into a
 * number for VegetableGardenFragment.changenum (null or empty becomes 0), and the page of
 * GardenInfo rows.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class NewGardenInfo {
    private String count_dcl;
    private ArrayList<GardenInfo> goodsGardens;

    public ArrayList<GardenInfo> getGoodsGardens() {
        return goodsGardens;
    }

    public void setGoodsGardens(ArrayList<GardenInfo> goodsGardens) {
        this.goodsGardens = goodsGardens;
    }

    public String getCount_dcl() {
        return count_dcl;
    }

    public void setCount_dcl(String count_dcl) {
        this.count_dcl = count_dcl;
    }
}
