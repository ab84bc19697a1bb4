/*
 * Parses a string with Gson's JsonParser and keeps only objects and arrays. Bare primitives, JSON
 * null, malformed text and null input all yield null.
 */
package com.belrimex.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonUtils {

    /**
     * 解析 json 对象或数组，不是 json 时返回 null
     */
    public static JsonElement getJsonElement(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray() ? element : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
