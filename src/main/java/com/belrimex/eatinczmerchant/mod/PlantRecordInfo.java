/*
 * Serializable, read-only record of a title, content, logo and creation time, each a string;
 * nothing here formats or checks the time value.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class PlantRecordInfo implements Serializable {
    private String title;
    private String content;
    private String logo;
    private String create_time;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLogo() {
        return logo;
    }

    public String getCreate_time() {
        return create_time;
    }
}
