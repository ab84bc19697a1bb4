package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Full garden record: identity, area and fee strings, contact details, descriptive and HTML text,
 * address with lng/lat, video and VR links, review state, banners and pictures, plus nested order,
 * invoice, goods, planting and device lists. Every scalar is a String, including the coordinates
 * and fees, so callers parse them before any arithmetic or map use. The class is Serializable, so
 * serializing it needs every non-null nested object to be Serializable as well; FoodInfo and
 * InvoiceInfo are. Only reflection can set the fields.
 */
public class GardenDetailInfo implements Serializable {
    private String id;
    private String name;
    /**
     * The area and the three fee fields are text as received.
     */
    private String area;
    private String flow_fee;
    private String help_fee;
    private String land_fee;
    private String land_warrant;
    private String purpose;
    private String contact_person;
    private String contact_phone;
    private String main_food;
    private String discription;
    private String describe_html;
    private String address;
    /**
     * Coordinates are strings and must be parsed before map use.
     */
    private String lng;
    private String lat;
    /**
     * The video link and its preview image are separate fields.
     */
    private String video;
    private String video_pic;
    /**
     * The type id and its display name arrive together, so no lookup against GardenTypeInfo is
     * needed to show the name.
     */
    private String o_goods_garden_type_id;
    private String goods_garden_type_name;
    private String o_order_garden_id;
    private String state;
    private String verify_state;
    private String verify_reason;
    /**
     * is_vr is a string flag next to vr_url; the two are not checked against each other here.
     */
    private String is_vr;
    private String vr_url;
    /**
     * Banners and pics share PicInfo, which adds nothing to PicsInfo.
     */
    private ArrayList<PicInfo> banners;
    private ArrayList<PicInfo> pics;
    private TenantInfo order_info;
    private InvoiceInfo order_invoice;
    /**
     * Reuses FoodInfo, so each goods entry carries its full detail and its own no field.
     */
    private ArrayList<FoodInfo> goods_food_list;
    private ArrayList<PlantSituationInfo> plant_situation;
    private ArrayList<PlantRecordInfo> plant_record;
    private ArrayList<LiveInfo> dev_list;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public String getLand_warrant() {
        return land_warrant;
    }

    public String getPurpose() {
        return purpose;
    }

    public String getContact_person() {
        return contact_person;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public String getMain_food() {
        return main_food;
    }

    public String getDiscription() {
        return discription;
    }

    public String getDescribe_html() {
        return describe_html;
    }

    public String getAddress() {
        return address;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getVideo() {
        return video;
    }

    public String getVideo_pic() {
        return video_pic;
    }

    public String getO_goods_garden_type_id() {
        return o_goods_garden_type_id;
    }

    public String getGoods_garden_type_name() {
        return goods_garden_type_name;
    }

    public String getO_order_garden_id() {
        return o_order_garden_id;
    }

    public String getState() {
        return state;
    }

    public String getVerify_state() {
        return verify_state;
    }

    public String getVerify_reason() {
        return verify_reason;
    }

    public String getIs_vr() {
        return is_vr;
    }

    public String getVr_url() {
        return vr_url;
    }

    public ArrayList<PicInfo> getBanners() {
        return banners;
    }

    public ArrayList<PicInfo> getPics() {
        return pics;
    }

    public TenantInfo getOrder_info() {
        return order_info;
    }

    public InvoiceInfo getOrder_invoice() {
        return order_invoice;
    }

    public ArrayList<FoodInfo> getGoods_food_list() {
        return goods_food_list;
    }

    public ArrayList<PlantSituationInfo> getPlant_situation() {
        return plant_situation;
    }

    public ArrayList<PlantRecordInfo> getPlant_record() {
        return plant_record;
    }

    public ArrayList<LiveInfo> getDev_list() {
        return dev_list;
    }

    // 与 PicsInfo 同形：url
    public static class PicInfo extends PicsInfo {
    }
}
