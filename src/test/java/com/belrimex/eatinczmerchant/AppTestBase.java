package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.server.MerchantServer;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The shared test helper: a stand-in server per test, login, waiting for answers, and the user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String ROLE0_PHONE = "13800000000";
    public static final String ROLE1_PHONE = "13900000000";
    public static final String PASSWORD = "123456";
    protected MerchantServer server;

    @Before
    public void startServer() {
        // a new process: the main screen opens on its first tab
        BaseConstant.index = 0;
        server = MerchantServer.start(0);
        System.setProperty("api.server", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Posts to the server as the app does and returns its answer. */
    protected JsonObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/web/index.php/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Leaves the app as LoginActivity does: the shop's info with its token saved as LastLogin. Returns the token. */
    protected String login(String phone) throws Exception {
        String token = post("v1shop/shop/login", "phone", phone, "password", PASSWORD, "reg_id", "test")
                .getAsJsonObject("data").get("token").getAsString();
        JsonObject shop = post("v1shop/shop/get-shop-info", "token", token).getAsJsonObject("data");
        shop.addProperty("token", token);
        PreferencesUtils.setStringPreferences("com.belrimex.eat.accountmanager", "LastLogin", shop.toString());
        return token;
    }

    /** Runs the main looper and waits (10 s at most) until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Pulls up once while the server can't be reached, then again once it can. */
    protected void loadMoreAfterALostTry(BGARefreshLayout refresh) {
        System.setProperty("api.server", "http://127.0.0.1:1");
        refresh.beginLoadingMore();
        waitToast("网络请求失败，请稍后重试");
        System.setProperty("api.server", server.baseUrl());
        refresh.beginLoadingMore();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    protected Intent next(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the screen the activity starts next, and opens it as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) throws Exception {
        Intent next = next(from);
        assertNotNull(next.getComponent());
        return start((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The server's live row of the table whose key holds the value, or null. */
    protected JsonObject record(String table, String key, String value) {
        for (JsonElement e : server.table(table)) {
            if (value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    protected static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Waits until a toast with this text shows. */
    protected void waitToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void waitText(Activity a, int id, String text) {
        waitUntil(() -> text.equals(text(a, id)));
    }

    protected String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** The texts a user sees on the screen, in order. */
    protected static List<String> visibleTexts(View v) {
        List<String> texts = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                texts.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts.addAll(visibleTexts(g.getChildAt(i)));
            }
        }
        return texts;
    }
}
