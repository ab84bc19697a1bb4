/*
 * Checks the shared behaviour the screen tests depend on, each test standing alone against the
 * test server set up by AppTestBase. It covers URL rewriting towards the server named in the
 * api.server system property, picture upload through BaseConstant.updatePic with the stored bytes
 * fetched back, the money input filter, and the cellphone number check.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputFilter;
import android.widget.EditText;

import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The shared rules the jobs rest on: the server setting, the upload, money input and phone numbers. */
public class BaseRulesTest extends AppTestBase {

    @Test
    public void requestsGoToTheServerSetting() {
        String url = "https://www.shop-api.example/api/web/index.php/v1shop/food/list?x=1";
        // The expected result swaps only the scheme and host for server.baseUrl(), while the path
        // and query string stay as they were.
        assertEquals(server.baseUrl() + "/api/web/index.php/v1shop/food/list?x=1", VolleyUtil.rewriteUrl(url));
        // Once the property is cleared, rewriteUrl must return the URL unchanged, so the rewrite
        // depends on the property being set.
        System.clearProperty("api.server");
        assertEquals(url, VolleyUtil.rewriteUrl(url));
    }

    @Test
    public void uploadKeepsTheFileAndServesItBack() throws Exception {
        // The file is written into the app cache dir so that updatePic reads real bytes from a
        // real path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), bytes);
        JsonObject answer = JsonParser.parseString(BaseConstant.updatePic(file.getPath())).getAsJsonObject();
        assertEquals(200, answer.get("status").getAsInt());
        // Fetching res_url over the network proves the server stored exactly the five bytes that
        // were uploaded.
        try (InputStream in = new URL(answer.get("res_url").getAsString()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void moneyInputTakesDigitsAndTwoDecimals() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        et.setFilters(new InputFilter[]{new BaseConstant.EditInputFilter(et)});
        // Each character is appended separately so the filter sees every insertion. The letter a
        // and the second dot are refused, and the 5 after two decimals is dropped, which leaves
        // 12.34.
        for (char c : "12a.3.45".toCharArray()) {
            et.append(String.valueOf(c));
        }
        assertEquals("12.34", et.getText().toString());
    }

    @Test
    public void cellphoneNumbers() {
        // A number starting 12 is refused, and so is the ten-digit number.
        assertTrue(BaseConstant.isCellphone("13800000000"));
        assertFalse(BaseConstant.isCellphone("12800000000"));
        assertFalse(BaseConstant.isCellphone("1380000000"));
    }
}
