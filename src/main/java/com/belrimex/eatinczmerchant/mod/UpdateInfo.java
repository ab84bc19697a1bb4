/*
 * Wraps the update description for the shop's Android app in one nested field. Its inner class
 * carries the version name, the latest version code, the download link, the change text and a
 * force flag. Values pass through the accessors unchanged, and the wrapper's field stays null
 * until it is set. The inner class is non-static, so it can only be created with an enclosing
 * UpdateInfo instance.
 */
package com.belrimex.eatinczmerchant.mod;

public class UpdateInfo {

    private ShopAndroidUpdateInfo shop_android_update_info;

    public ShopAndroidUpdateInfo getShop_android_update_info() {
        return shop_android_update_info;
    }

    public void setShop_android_update_info(ShopAndroidUpdateInfo shop_android_update_info) {
        this.shop_android_update_info = shop_android_update_info;
    }

    public class ShopAndroidUpdateInfo {
        /**
         * These fields have package access, so code in the same package can read or write them
         * without the accessors.
         */
        String verName;
        /**
         * A missing version code reads as 0, which compares lower than any positive code.
         */
        int lastVerCode = 0;
        String apkUrl;
        String updateContent;
        /**
         * The force flag is a String, not a boolean, and its value is not interpreted here.
         */
        String force;

        public String getVerName() {
            return verName;
        }

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public int getLastVerCode() {
            return lastVerCode;
        }

        public void setLastVerCode(int lastVerCode) {
            this.lastVerCode = lastVerCode;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getUpdateContent() {
            return updateContent;
        }

        public void setUpdateContent(String updateContent) {
            this.updateContent = updateContent;
        }

        public String getForce() {
            return force;
        }

        public void setForce(String force) {
            this.force = force;
        }
    }
}
