/*
 * Mutable merchant profile whose fields are plain strings, including counters such as view_times
 * and collect_num and the is_shop_lock value, plus a list of application pictures. LocalData
 * builds a new instance from stored JSON on every getUserInfo call. A change made through a setter
 * therefore stays on that one object until it is serialized and written back.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.List;

/**
 * 商家信息（登录、店铺信息），以 Gson 保存为 LastLogin
 */
public class UserInfo {
    /**
     * No field has a default value, so any key that is absent from the parsed JSON leaves its
     * field null.
     */
    private String token;
    private String role;
    private String name;
    private String logo;
    private String phone;
    private String address;
    private String discription;
    private String realname;
    private String id_num;
    private String bank_card_no;
    private String id_pic_a;
    private String id_pic_b;
    private String id_pic_c;
    /**
     * Counters are kept as strings, so arithmetic needs parsing first and must allow for null or
     * non-numeric text.
     */
    private String view_times;
    private String collect_num;
    private String is_shop_lock;
    /**
     * Null when the key is absent rather than an empty list, so check it before iterating.
     */
    private List<PicInfo> apply_pics;

    public String getToken() {
        return token;
    }

    /**
     * Setters change only this object; nothing is persisted until the caller saves it.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getId_num() {
        return id_num;
    }

    public void setId_num(String id_num) {
        this.id_num = id_num;
    }

    public String getBank_card_no() {
        return bank_card_no;
    }

    public void setBank_card_no(String bank_card_no) {
        this.bank_card_no = bank_card_no;
    }

    public String getId_pic_a() {
        return id_pic_a;
    }

    public void setId_pic_a(String id_pic_a) {
        this.id_pic_a = id_pic_a;
    }

    public String getId_pic_b() {
        return id_pic_b;
    }

    public void setId_pic_b(String id_pic_b) {
        this.id_pic_b = id_pic_b;
    }

    public String getId_pic_c() {
        return id_pic_c;
    }

    public void setId_pic_c(String id_pic_c) {
        this.id_pic_c = id_pic_c;
    }

    public String getView_times() {
        return view_times;
    }

    public void setView_times(String view_times) {
        this.view_times = view_times;
    }

    public String getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getIs_shop_lock() {
        return is_shop_lock;
    }

    public void setIs_shop_lock(String is_shop_lock) {
        this.is_shop_lock = is_shop_lock;
    }

    public List<PicInfo> getApply_pics() {
        return apply_pics;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getApply_pics.
     */
    public void setApply_pics(List<PicInfo> apply_pics) {
        this.apply_pics = apply_pics;
    }

    /**
     * One application picture, holding only a pic string.
     */
    public static class PicInfo {
        private String pic;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }
}
