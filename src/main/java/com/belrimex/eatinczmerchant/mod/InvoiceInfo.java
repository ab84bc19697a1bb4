package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

/**
 * Serializable invoice record with id, type, name, shop_name and shop_code strings, nested in
 * GardenDetailInfo as order_invoice.
 */
public class InvoiceInfo implements Serializable {
    private String id;
    private String type;
    private String name;
    private String shop_name;
    private String shop_code;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_code() {
        return shop_code;
    }
}
