package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.belrimex.eatinczmerchant.activity.GardenDetailActivity;
import com.belrimex.eatinczmerchant.activity.StartActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.server.MerchantServer;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The shared test helper: a stand-in server per test, login, waiting for answers, and the user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String ROLE0_PHONE = "13800000000";
    public static final String ROLE1_PHONE = "13900000000";
    public static final String PASSWORD = "123456";
    /** The preferences where the app keeps the saved login (LastLogin). */
    public static final String ACCOUNT_PREFS = "com.belrimex.eat.accountmanager";
    protected MerchantServer server;

    @Before
    public void startServer() {
        // a new process: the main screen opens on its first tab
        BaseConstant.index = 0;
        server = MerchantServer.start(0);
        System.setProperty("api.server", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // A request still queued would reach the next test's server with this test's token.
        Field queue = VolleyUtil.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).cancelAll(request -> true);
        }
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
        PreferencesUtils.setStringPreferences(ACCOUNT_PREFS, "LastLogin", shop.toString());
        return token;
    }

    /** The saved login keeps a token the server no longer knows: the next request gets status 100. */
    protected void expireLogin() {
        JsonObject user = JsonParser.parseString(PreferencesUtils.getStringPreferences(ACCOUNT_PREFS, "LastLogin", null)).getAsJsonObject();
        user.addProperty("token", "expired");
        PreferencesUtils.setStringPreferences(ACCOUNT_PREFS, "LastLogin", user.toString());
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

    /** Waits for the next screen the activity starts, checks it is the given screen and returns its intent. */
    protected Intent assertOpened(Activity from, Class<?> cls) {
        Intent i = next(from);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Launches StartActivity as the launcher does, with the extras, and lets its first second pass. */
    protected StartActivity launch(Intent extras) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtras(extras);
        StartActivity start = start(StartActivity.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return start;
    }

    /** The garden's detail screen once it shows the garden; logs in the role "0" shop unless a shop is logged in. */
    protected GardenDetailActivity gardenDetail(String id) throws Exception {
        if (LocalData.getInstance().getUserInfo() == null) {
            login(ROLE0_PHONE);
        }
        GardenDetailActivity a = start(GardenDetailActivity.class, new Intent().putExtra("goods_garden_id", id));
        waitUntil(() -> !text(a, R.id.tv_name_gardendetail).isEmpty());
        return a;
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

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** The latest popup window the app made, showing or not. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The content of the latest popup, which must be showing. */
    protected static View popupView() {
        PopupWindow p = popup();
        assertTrue(p.isShowing());
        return p.getContentView();
    }

    /** The message (tv_content) of the showing popup. */
    protected static String popupText() {
        return text(popupView(), R.id.tv_content);
    }

    /** Row i of the list or grid as its adapter makes it. */
    protected static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The texts of view `id` in each row the list's adapter shows. */
    protected static List<String> texts(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(text(row(list, i), id));
        }
        return out;
    }

    /** The first view in the tree of that class (and, if text is not null, with that text). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View v, Class<T> cls, String text) {
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
