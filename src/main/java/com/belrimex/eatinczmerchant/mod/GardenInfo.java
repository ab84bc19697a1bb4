/*
 * Garden list row holding a subset of GardenDetailInfo's fields: id, name, type id, pic, area and
 * three fee strings. Only id and name have setters, so code can build or rename an entry by hand
 * while the rest come from reflection.
 */
package com.belrimex.eatinczmerchant.mod;

public class GardenInfo {
    private String id;
    private String name;
    private String o_goods_garden_type_id;
    private String pic;
    private String area;
    private String flow_fee;
    private String help_fee;
    private String land_fee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getO_goods_garden_type_id() {
        return o_goods_garden_type_id;
    }

    public String getPic() {
        return pic;
    }

    public String getArea() {
        return area;
    }

    public String getFlow_fee() {
        return flow_fee;
    }

    public String getHelp_fee() {
        return help_fee;
    }

    public String getLand_fee() {
        return land_fee;
    }
}
