/*
 * Groups an id with eight lists of GoodChildstypeInfo entries, each behind a plain getter and
 * setter. All eight lists share one element type, so code that walks one of them handles the
 * others the same way. Nothing here fills, copies or checks the lists, and each stays null until
 * set.
 */
package com.belrimex.eatinczmerchant.mod;

import java.util.ArrayList;

public class GoodChildsInfo{

    /**
     * This id belongs to the group as a whole; every GoodChildstypeInfo carries its own separate
     * id.
     */
    private String id;

    private ArrayList<GoodChildstypeInfo> goodColors;


    private ArrayList<GoodChildstypeInfo> goodDries;


    private ArrayList<GoodChildstypeInfo> goodBoots;


    private ArrayList<GoodChildstypeInfo> goodBreeds;


    private ArrayList<GoodChildstypeInfo> goodCountries;


    private ArrayList<GoodChildstypeInfo> goodStyles;


    private ArrayList<GoodChildstypeInfo> goodBrands;


    private ArrayList<GoodChildstypeInfo> goodSmells;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Each list getter returns the stored list itself, so a caller that adds or removes entries
     * changes this object's contents.
     */
    public ArrayList<GoodChildstypeInfo> getGoodColors() {
        return goodColors;
    }

    public void setGoodColors(ArrayList<GoodChildstypeInfo> goodColors) {
        this.goodColors = goodColors;
    }

    public ArrayList<GoodChildstypeInfo> getGoodDries() {
        return goodDries;
    }

    public void setGoodDries(ArrayList<GoodChildstypeInfo> goodDries) {
        this.goodDries = goodDries;
    }

    public ArrayList<GoodChildstypeInfo> getGoodBoots() {
        return goodBoots;
    }

    public void setGoodBoots(ArrayList<GoodChildstypeInfo> goodBoots) {
        this.goodBoots = goodBoots;
    }

    public ArrayList<GoodChildstypeInfo> getGoodBreeds() {
        return goodBreeds;
    }

    public void setGoodBreeds(ArrayList<GoodChildstypeInfo> goodBreeds) {
        this.goodBreeds = goodBreeds;
    }

    public ArrayList<GoodChildstypeInfo> getGoodCountries() {
        return goodCountries;
    }

    public void setGoodCountries(ArrayList<GoodChildstypeInfo> goodCountries) {
        this.goodCountries = goodCountries;
    }

    public ArrayList<GoodChildstypeInfo> getGoodStyles() {
        return goodStyles;
    }

    public void setGoodStyles(ArrayList<GoodChildstypeInfo> goodStyles) {
        this.goodStyles = goodStyles;
    }

    public ArrayList<GoodChildstypeInfo> getGoodBrands() {
        return goodBrands;
    }

    public void setGoodBrands(ArrayList<GoodChildstypeInfo> goodBrands) {
        this.goodBrands = goodBrands;
    }

    public ArrayList<GoodChildstypeInfo> getGoodSmells() {
        return goodSmells;
    }

    public void setGoodSmells(ArrayList<GoodChildstypeInfo> goodSmells) {
        this.goodSmells = goodSmells;
    }

    /**
     * As a non-static inner class, each instance keeps a reference to a GoodChildsInfo, and
     * creating one with new needs an enclosing instance, as in outer.new GoodChildstypeInfo().
     */
    public class GoodChildstypeInfo {
        /**
         * Every field, is_active included, is a String stored as received; comparing or converting
         * values is left to callers.
         */
        private String id;
        private String name;
        private String type;
        private String regist_at;
        private String is_active;
        private String active_at;
        /**
         * logo is held as a plain string; nothing here loads or checks it.
         */
        private String logo;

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

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getRegist_at() {
            return regist_at;
        }

        public void setRegist_at(String regist_at) {
            this.regist_at = regist_at;
        }

        public String getIs_active() {
            return is_active;
        }

        public void setIs_active(String is_active) {
            this.is_active = is_active;
        }

        public String getActive_at() {
            return active_at;
        }

        public void setActive_at(String active_at) {
            this.active_at = active_at;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }
    }
}
