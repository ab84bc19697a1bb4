/*
 * Serializable, read-only message record with an id, title, content, an extra string and a
 * creation time, each kept as a string.
 */
package com.belrimex.eatinczmerchant.mod;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private String id;
    private String title;
    private String content;
    private String extra;
    private String create_time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public String getCreate_time() {
        return create_time;
    }
}
