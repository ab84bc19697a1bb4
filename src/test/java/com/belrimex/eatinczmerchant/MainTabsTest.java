/*
 * Robolectric tests of the merchant's main screen, run against an in-process fake server whose
 * rows the tests read and edit through `server.table`. `@Before` logs in as role 1 and keeps the
 * token, so tests can also post to the server directly and compare that token with what the app
 * stores. Most tests start `MainActivity1`, move between tabs or tap profile-menu items, and then
 * check the visible views, started intents, dialogs, popups or toasts. The helpers drain the main
 * looper after each tap so fragment switches and popups settle before any assertion. `menu` and
 * `confirm` must run in that order: `menu` opens a profile item's confirm popup, and `confirm`
 * reads its question before pressing OK.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.activity.ConversationListActivity;
import com.belrimex.eatinczmerchant.activity.CouponActivity;
import com.belrimex.eatinczmerchant.activity.EvaluateActivity;
import com.belrimex.eatinczmerchant.activity.FeedBackActivity;
import com.belrimex.eatinczmerchant.activity.FoodDetailActivity;
import com.belrimex.eatinczmerchant.activity.IncomeActivity;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.LogisticsActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity1;
import com.belrimex.eatinczmerchant.activity.MyCertificationActivity;
import com.belrimex.eatinczmerchant.activity.MyNewsActivity;
import com.belrimex.eatinczmerchant.activity.UpdatePwdActivity;
import com.belrimex.eatinczmerchant.activity.WebActivity;
import com.belrimex.eatinczmerchant.base.NotificationReceiver;
import com.belrimex.eatinczmerchant.mod.JpushInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.util.MyExtensionMoudle;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;

/** The main screen (M1–M11): tabs, push and IM routing, IM reconnect, the home dashboard and the profile tab. */
public class MainTabsTest extends AppTestBase {
    /**
     * Shorthand for the connected state that several tests poll for before touching IM features.
     */
    private static final RongIMClient.ConnectionStatusListener.ConnectionStatus CONNECTED =
            RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED;
    private String token;

    /**
     * Runs before every test, so each one starts logged in as role 1; a test that needs role 0
     * calls `login` again itself.
     */
    @Before
    public void loginRole1() throws Exception {
        token = login(ROLE1_PHONE);
    }

    // M1 Main tabs
    @Test
    public void m1_mainTabs_showTheirFragments() {
        MainActivity1 a = start(MainActivity1.class);
        assertTrue(shown(a, R.id.iv_help));
        tap(a, R.id.main_rb_wdcp);
        assertTrue(shown(a, R.id.vp_varietyofdishes));
        tap(a, R.id.main_rb_order);
        assertTrue(shown(a, R.id.vp));
        tap(a, R.id.main_rb_personal);
        // The three checks together show that the personal tab replaces the home and order content
        // rather than sitting on top of it.
        assertTrue(shown(a, R.id.nsgv_personal) && !shown(a, R.id.iv_help) && !shown(a, R.id.vp));
    }

    @Test
    public void role0Main_secondTabShowsGardens() throws Exception {
        // Role 0 uses `MainActivity`, whose second tab is labelled 菜园 and shows the goods pager
        // instead of the dishes pager.
        login(ROLE0_PHONE);
        MainActivity a = start(MainActivity.class);
        assertEquals("菜园", text(a, R.id.main_rb_wdcp));
        tap(a, R.id.main_rb_wdcp);
        assertTrue(shown(a, R.id.vp_goods));
    }

    @Test
    public void reopenedMain_showsTheLastTab() {
        // The second, fresh instance opens straight on the personal tab, so the last chosen tab
        // outlives the activity that chose it.
        tap(start(MainActivity1.class), R.id.main_rb_personal);
        assertTrue(shown(start(MainActivity1.class), R.id.nsgv_personal));
    }

    // M2 Push and IM routing
    @Test
    public void m2_newOrderPush_opensPendingOrders() {
        // A new-order push lands on the order tab with page index 1 selected.
        MainActivity1 a = start(MainActivity1.class, push("order_add_shop", "9"));
        assertTrue(shown(a, R.id.vp));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void pushAndImLaunches_openTheirScreens() {
        // A notice push opens messages, a dish-review push opens the dish detail with the push id
        // passed as `goods_food_id`, and type `im` opens the conversation list.
        assertOpened(start(MainActivity1.class, push("notice_shop", "1")), MyNewsActivity.class);
        Intent food = assertOpened(start(MainActivity1.class, push("food_varify_shop", "6")), FoodDetailActivity.class);
        assertEquals("6", food.getStringExtra("goods_food_id"));
        Intent im = assertOpened(start(MainActivity1.class, new Intent().putExtra("type", "im")), ConversationListActivity.class);
    }

    // M3 IM reconnect
    @Test
    public void m3_mainScreen_connectsIm() {
        start(MainActivity1.class);
        // Polls until the IM client reports connected; the user-info cache and the extension
        // modules are checked only after that.
        waitUntil(() -> RongIM.getInstance().getCurrentConnectionStatus() == CONNECTED);
        assertEquals("绿野种植园", RongUserInfoManager.getInstance().getUserInfo("2").getName());
        assertNull(RongUserInfoManager.getInstance().getUserInfo("u_5")); // not the shop: its info comes from refreshUserInfoCache
        assertTrue(RongExtensionManager.getInstance().getExtensionModules().get(0) instanceof MyExtensionMoudle);
    }

    @Test
    public void mainScreen_unknownToken_goesToLogin() throws Exception {
        // Logs the token out on the server first, so the token the app holds is refused on start;
        // the screen then opens login, finishes itself and clears the local user info.
        post("v1shop/shop/logout", "token", token);
        MainActivity1 a = start(MainActivity1.class);
        assertOpened(a, LoginActivity.class);
        assertTrue(a.isFinishing());
        assertNull(LocalData.getInstance().getUserInfo());
    }

    // M4 Notification-permission prompt
    @Test
    public void m4_notificationsOff_promptOpensAppSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications are switched off through the shadow `NotificationManager`, so the
        // permission prompt appears as soon as the screen starts.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity1 a = start(MainActivity1.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到您没有打开通知权限，是否去打开", shadowOf(dialog).getMessage().toString());
        // The positive button must open this package's app-details settings page, identified by
        // its action and `package:` data.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent settings = next(a);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.belrimex.eatinczmerchant", settings.getDataString());
    }

    // M5 Back twice to exit
    @Test
    public void m5_backTwice_exits() {
        MainActivity1 a = start(MainActivity1.class);
        // The first back press only shows the toast and keeps the activity alive; the second one
        // finishes it.
        back(a);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    // M6 Statistics dashboard
    @Test
    public void m6_home_showsServerFigures() throws Exception {
        // Copies the order at index 10 as id 12 with an old creation time, so it adds to the
        // overall figures but not to today's. The total money and this month's count are taken
        // from the server's own answer; the total count 4, today's money 17.00 and today's count 1
        // are fixed expectations.
        JsonObject old = server.table("orders").get(10).getAsJsonObject().deepCopy();
        old.addProperty("id", "12");
        old.addProperty("create_time", "2020-01-01 10:00:00");
        server.table("orders").add(old);
        JsonObject s = post("v1shop/statistic/get-statistic-info", "token", token).getAsJsonObject("data");
        MainActivity1 a = start(MainActivity1.class);
        waitText(a, R.id.tv_totalmoney, s.get("total_money").getAsString());
        assertEquals(s.get("this_month_order_num").getAsString() + "/4/17.00/1", text(a, R.id.tv_monthorder) + "/"
                + text(a, R.id.tv_totalorder) + "/" + text(a, R.id.tv_money_today) + "/" + text(a, R.id.tv_order_today));
        View chart = a.findViewById(R.id.cv_chartView);
        long t = SystemClock.uptimeMillis();
        // An `ACTION_UP` one pixel inside the chart's right edge, 10px from the top, selects the
        // last point and opens its popup.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() - 1, 10, 0));
        PopupWindow point = ((com.belrimex.view.ChartView) chart).mPopWin;
        // `substring(5)` drops the four-digit year and its dash from the ISO date, leaving
        // month-day, followed by today's amount on a second line.
        assertEquals(LocalDate.now().toString().substring(5) + "\n17.00元", ((TextView) point.getContentView()).getText().toString());
    }

    // M7 Help page
    @Test
    public void m7_helpIcon_opensHelpPage() throws Exception {
        MainActivity1 a = start(MainActivity1.class);
        click(a, R.id.iv_help);
        Activity web = follow(a);
        assertEquals("帮助信息", text(web, R.id.titlebar_name));
        // The help icon opens a web screen with the 帮助信息 title and the help URL loaded in its
        // WebView.
        assertEquals("http://www.eatery.example/web/help.html", shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    // M8 Customer chats
    @Test
    public void m8_chatArrival_badgeAndConversationList() throws Exception {
        MainActivity1 a = start(MainActivity1.class);
        waitUntil(() -> RongIM.getInstance().getCurrentConnectionStatus() == CONNECTED);
        // Feeds a message-arrived broadcast straight into `NotificationReceiver`, so the badge
        // shows 1 without a real push, and the chat icon opens a conversation list headed by the
        // sender's name.
        new NotificationReceiver().onReceive(a, new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage("p1", "u7", "李四", "还有菜吗")));
        waitText(a, R.id.tv_unreadnum, "1");
        assertTrue(shown(a, R.id.tv_unreadnum));
        click(a, R.id.iv_kf_home);
        ListView list = (ListView) follow(a).findViewById(R.id.lv_conversationlist);
        assertEquals("李四", list.getAdapter().getItem(0));
    }

    @Test
    public void unreadBadge_refreshedOnResume() {
        // Keeps the controller so the test can drive pause and resume itself.
        ActivityController<MainActivity1> c = Robolectric.buildActivity(MainActivity1.class, new Intent()).setup();
        waitUntil(() -> RongIM.getInstance().getCurrentConnectionStatus() == CONNECTED);
        Conversation chat = RongIM.getInstance().obtainConversation(Conversation.ConversationType.PRIVATE, "u7", "李四");
        chat.setUnreadMessageCount(3);
        // Each pause/resume cycle followed by `idle` makes the screen re-read the unread count: 3
        // shows as text, and 0 hides the badge.
        c.pause().resume();
        idle();
        assertEquals("3", text(c.get(), R.id.tv_unreadnum));
        chat.setUnreadMessageCount(0);
        c.pause().resume();
        idle();
        assertFalse(shown(c.get(), R.id.tv_unreadnum));
    }

    // M9 Profile header
    @Test
    public void m9_profileTab_refreshesShopInfo() {
        // Edits shop row index 1 on the server after login, so the new name and the lock label can
        // only appear if the personal tab refetches shop info.
        JsonObject shop = server.table("shops").get(1).getAsJsonObject();
        shop.addProperty("name", "绿野农场");
        shop.addProperty("is_shop_lock", "1");
        MainActivity1 a = start(MainActivity1.class);
        tap(a, R.id.main_rb_personal);
        waitText(a, R.id.tv_name_personal, "绿野农场");
        assertTrue(shown(a, R.id.tv_lock_personal));
        assertEquals("当前版本 V1.0", text(a, R.id.tv_version_personal));
        assertEquals(token, LocalData.getInstance().getUserInfo().getToken());
    }

    // M10 Profile menu
    @Test
    public void m10_profileMenu_eachItemOpensItsScreen() throws Exception {
        // Granting both permissions up front lets the call and clear-cache items act without a
        // runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity1 a = start(MainActivity1.class);
        tap(a, R.id.main_rb_personal);
        // Array index equals grid position. The null entries, 4 (call) and 9 (clear cache), open
        // confirm popups instead of screens and are tested after the loop, and 11 (logout) only
        // has its question checked. Only position 7, the about page, carries a `titleName` extra.
        Class<?>[] screens = {IncomeActivity.class, MyCertificationActivity.class, EvaluateActivity.class, MyNewsActivity.class, null,
                CouponActivity.class, UpdatePwdActivity.class, WebActivity.class, FeedBackActivity.class, null, LogisticsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                Intent next = menu(a, i);
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
                assertEquals(i == 7 ? "关于我们" : null, next.getStringExtra("titleName"));
            }
        }
        menu(a, 4);
        assertEquals("您确定要拨打客服电话吗？", confirm());
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());
        // A file placed in the cache directory lets the clear-cache item be checked by the file's
        // absence afterwards.
        File cached = new File(a.getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        menu(a, 9);
        assertEquals("您确定要清除缓存吗？", confirm());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        menu(a, 11);
        assertEquals("您确定要退出登录吗？", popupText());
    }

    @Test
    public void m10_profileMenu_recreatedViewKeepsTwelveItems() {
        MainActivity1 a = start(MainActivity1.class);
        tap(a, R.id.main_rb_personal);
        Fragment personal = a.getSupportFragmentManager().findFragmentById(R.id.main_fl);
        // Detaching and reattaching forces the fragment to rebuild its view; the grid must still
        // hold 12 items rather than gaining more on each rebuild.
        a.getSupportFragmentManager().beginTransaction().detach(personal).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().beginTransaction().attach(personal).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        assertEquals(12, ((GridView) personal.getView().findViewById(R.id.nsgv_personal)).getAdapter().getCount());
    }

    @Test
    public void callWithoutPermission_asksThenCalls() {
        MainActivity1 a = start(MainActivity1.class);
        tap(a, R.id.main_rb_personal);
        menu(a, 4);
        confirm();
        // Without a granted `CALL_PHONE`, confirming shows the system permission request rather
        // than dialing; delivering a granted result through `onRequestPermissionsResult` must then
        // start the call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CALL, next(a).getAction());
    }

    // M11 Log out
    @Test
    public void m11_logout_endsSessionAndOpensLogin() throws Exception {
        server.table("shops").get(1).getAsJsonObject().addProperty("name", "绿野农场");
        MainActivity1 a = start(MainActivity1.class);
        tap(a, R.id.main_rb_personal);
        // Waiting for the refreshed name ensures the tab's own shop-info load has finished before
        // logout starts.
        waitText(a, R.id.tv_name_personal, "绿野农场");// the tab's shop info is in before logging out
        menu(a, 11);
        confirm();
        waitToast("退出成功");
        assertOpened(a, LoginActivity.class);
        // Logout clears the `LastLogin` preference, and the server now answers the old token with
        // status 100, the expired-login status.
        assertNull(PreferencesUtils.getStringPreferences(ACCOUNT_PREFS, "LastLogin", null));
        assertEquals(100, post("v1shop/shop/get-shop-info", "token", token).get("status").getAsInt());
    }

    @Test
    public void logout_serverUnreachable_staysLoggedIn() {
        MainActivity1 a = start(MainActivity1.class);
        tap(a, R.id.main_rb_personal);
        menu(a, 11);
        // The server address is switched only after the menu has opened, so the page loads
        // normally and only the logout request fails; the app must show the failure toast, open
        // nothing and keep its token.
        System.setProperty("api.server", "http://127.0.0.1:1");
        confirm();
        waitToast(a.getString(R.string.http_request_fail));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(token, LocalData.getInstance().getUserInfo().getToken());
    }

    /**
     * Builds the `JpushInfo` through Gson from a JSON payload; `type` and `id` are pasted into the
     * string unescaped, so they must not contain quotes.
     */
    private static Intent push(String type, String id) {
        JpushInfo info = new Gson().fromJson("{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}", JpushInfo.class);
        return new Intent().putExtra("type", "push").putExtra("jpushInfo", info);
    }

    /**
     * Runs every task queued on the main looper, letting clicks, fragment transactions and popups
     * complete.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(Activity a, int id) {
        click(a, id);
        idle();
    }

    private static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        // `isShown` also checks every ancestor, so a view inside a hidden tab counts as not shown;
        // a missing view also counts as not shown.
        return v != null && v.isShown();
    }

    private void back(Activity a) {
        // A down and up pair is sent because back handling typically reacts to the key-up event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Taps the profile menu's item; returns the screen it opened, if any. */
    private Intent menu(Activity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.nsgv_personal);
        // The position is passed as both position and id. The returned intent is `null` when the
        // item opened a popup instead of a screen, and reading it consumes it.
        grid.performItemClick(row(grid, position), position, position);
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps 确定 on the profile tab's confirm popup; returns its question. */
    private String confirm() {
        // The question is read before OK is pressed because pressing it closes the popup.
        String question = popupText();
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        idle();
        return question;
    }
}
