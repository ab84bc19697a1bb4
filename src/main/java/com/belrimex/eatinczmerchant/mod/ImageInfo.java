package com.belrimex.eatinczmerchant.mod;

/**
 * Matches the {status, res_url} reply text that BaseConstant.updatePic returns; status is 0 when
 * missing.
 */
public class ImageInfo {
    private int status;
    private String res_url;

    public int getStatus() {
        return status;
    }

    public String getRes_url() {
        return res_url;
    }
}
