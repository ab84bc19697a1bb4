/*
 * Read-only holder of a single notice content string.
 */
package com.belrimex.eatinczmerchant.mod;

public class NoticeInfo {
    private String content;

    public String getContent() {
        return content;
    }
}
