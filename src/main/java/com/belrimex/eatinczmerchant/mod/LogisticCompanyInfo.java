/*
 * Read-only holder of a logistics company's name and code strings.
 */
package com.belrimex.eatinczmerchant.mod;

public class LogisticCompanyInfo {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
