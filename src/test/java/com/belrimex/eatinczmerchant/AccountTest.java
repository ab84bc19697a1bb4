/*
 * Drives the merchant app's account screens under Robolectric against the MerchantServer that
 * AppTestBase starts before each test, and checks what a user would meet: the next screen started,
 * toasts, dialog and popup texts, and the rows the server keeps. Each test first sets state, such
 * as the isfirstopensoft preference, a saved login written by login, or the server's system update
 * info. It then launches or starts a screen, types into its fields, clicks, and waits through
 * waitUntil-based helpers, since server replies come back only as the main looper is run. The
 * private helpers at the end fill the forms, find dialog buttons by their label and rewrite the
 * server's update info.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.activity.FeedBackActivity;
import com.belrimex.eatinczmerchant.activity.ForgetPswActivity;
import com.belrimex.eatinczmerchant.activity.GuideActivity;
import com.belrimex.eatinczmerchant.activity.ImagePageActivity;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity1;
import com.belrimex.eatinczmerchant.activity.MyCertificationActivity;
import com.belrimex.eatinczmerchant.activity.MyinfoActivity;
import com.belrimex.eatinczmerchant.activity.SettingActivity;
import com.belrimex.eatinczmerchant.activity.StartActivity;
import com.belrimex.eatinczmerchant.activity.UpdatePwdActivity;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.util.FileUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.view.GridViewForNoScroll;
import com.google.gson.JsonObject;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Account jobs A1–A4, A8–A14 (JOBS.md): start, login, passwords, settings, my info, feedback, push. */
public class AccountTest extends AppTestBase {

    // A1 Splash and version check
    @Test
    public void a1_start_opensMainByRoleOfSavedLogin() throws Exception {
        // Clearing the first-run flag skips the guide, so only the saved login decides the screen:
        // the role 0 shop leads to MainActivity.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isfirstopensoft", false);
        login(ROLE0_PHONE);
        assertOpened(launch(new Intent()), MainActivity.class);
        // The second login overwrites LastLogin, and the type extra given to launch must reach
        // MainActivity1 unchanged.
        login(ROLE1_PHONE);
        Intent main = assertOpened(launch(new Intent().putExtra("type", "im")), MainActivity1.class);
        assertEquals("im", main.getStringExtra("type"));
    }

    @Test
    public void a1_start_opensGuideOnFirstRunThenLoginWithoutSavedLogin() throws Exception {
        // Nothing is saved yet, so the first-run flag is still unset and the start screen goes to
        // the guide.
        assertOpened(launch(new Intent()), GuideActivity.class);
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "isfirstopensoft", false);
        assertOpened(launch(new Intent()), LoginActivity.class);
    }

    @Test
    public void a1_start_serverUnreachableOrNoUpdateInfo_goesOn() {
        // With no update info on the server the version check has nothing to compare, and the
        // start must still reach the guide.
        server.system().remove("shop_android_update_info");
        assertOpened(launch(new Intent()), GuideActivity.class);
        // Points requests at an address where they fail, as the network toast below shows;
        // startServer sets api.server again before the next test, so it is not restored here.
        System.setProperty("api.server", "http://127.0.0.1:1");
        StartActivity start = launch(new Intent());
        waitToast("网络请求失败，请稍后重试");
        assertOpened(start, GuideActivity.class);
    }

    // A2 Update prompt
    @Test
    public void a2_update_okOpensApkUrl() {
        // newerVersion raises lastVerCode to 2 so the check sees a newer version; force "0" leaves
        // the update optional.
        JsonObject info = newerVersion("0");
        StartActivity start = launch(new Intent());
        Dialog dialog = waitDialog();
        // The dialog must show the server's updateContent text.
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(info.get("updateContent").getAsString()));
        clickText(dialog.getWindow().getDecorView(), "确定");
        // OK is expected to open the apkUrl with ACTION_VIEW and finish the start screen.
        Intent view = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(info.get("apkUrl").getAsString(), view.getDataString());
        assertTrue(start.isFinishing());
    }

    @Test
    public void a2_update_cancelGoesOnUnlessForced() {
        newerVersion("0");
        StartActivity start = launch(new Intent());
        clickText(waitDialog().getWindow().getDecorView(), "取消");
        // Declining an optional update continues the normal start, which on a first run is the
        // guide.
        assertEquals(GuideActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        // newerVersion edits the same live info object again, so only force changes; with "1"
        // declining finishes the start screen and opens nothing.
        newerVersion("1");
        StartActivity forced = launch(new Intent());
        clickText(waitDialog().getWindow().getDecorView(), "取消");
        assertTrue(forced.isFinishing());
        assertNull(shadowOf(forced).getNextStartedActivity());
    }

    // A3 First-run guide
    @Test
    public void a3_guide_opensLoginAndClearsFirstRun() throws Exception {
        // getBoolean defaults to true, so reading false proves the guide wrote the flag.
        GuideActivity guide = start(GuideActivity.class);
        click(guide, R.id.bt_guide);
        assertEquals(LoginActivity.class, follow(guide).getClass());
        assertFalse(PreferencesUtils.getBoolean(guide, "isfirstopensoft", true));
    }

    // A4 Log in
    @Test
    public void a4_login_opensMainByRole() throws Exception {
        // After the success toast the saved user must hold role "1" and a token the server still
        // accepts (status 200).
        LoginActivity login = loginAs(ROLE1_PHONE, PASSWORD);
        waitToast("登录成功");
        assertOpened(login, MainActivity1.class);
        assertEquals("1", LocalData.getInstance().getUserInfo().getRole());
        JsonObject shop = post("v1shop/shop/get-shop-info", "token", LocalData.getInstance().getUserInfo().getToken());
        assertEquals(200, shop.get("status").getAsInt());
        // Login also connects RongIM; waiting for CONNECTED keeps the next check from running
        // before the connection.
        waitUntil(() -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        assertNull(RongUserInfoManager.getInstance().getUserInfo("u_5")); // not the shop: its info comes from refreshUserInfoCache

        assertOpened(loginAs(ROLE0_PHONE, PASSWORD), MainActivity.class);
    }

    @Test
    public void a4_login_refusedAccounts_answeredWithTheirMessages() {
        // The server refuses these two accounts, and each refusal shows the server's own message.
        loginAs("13700000000", PASSWORD);
        waitToast("账号还未审核");
        loginAs("13600000000", PASSWORD);
        waitToast("账号审核未通过");
        // A wrong password must neither open a screen nor save a user.
        LoginActivity wrong = loginAs(ROLE0_PHONE, "654321");
        waitToast("手机号或密码错误");
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(LocalData.getInstance().getUserInfo());
    }

    @Test
    public void a4_login_emptyFields_answeredWithoutRequest() {
        // These checks show their toast at once without a request, so the latest toast is read
        // directly instead of waited for.
        LoginActivity login = loginAs("", PASSWORD);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.dl_phone, ROLE0_PHONE);
        // The test expects a password of one space to count as empty.
        type(login, R.id.dl_pwd, " ");
        click(login, R.id.button_dl);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void a4_login_rememberPasswordBox() {
        // The remember box starts checked; unchecking it should keep the phone but not the
        // password.
        LoginActivity login = start(LoginActivity.class);
        CheckBox box = login.findViewById(R.id.dl_remmember);
        assertTrue(box.isChecked());
        box.performClick();
        type(login, R.id.dl_phone, ROLE0_PHONE);
        type(login, R.id.dl_pwd, PASSWORD);
        click(login, R.id.button_dl);
        // Waiting for the screen that login opens lets the login finish, so the second
        // LoginActivity reads what it saved.
        next(login);
        LoginActivity again = start(LoginActivity.class);
        assertEquals(ROLE0_PHONE, text(again, R.id.dl_phone));
        assertEquals("", text(again, R.id.dl_pwd));
    }

    // A8 Forgot password
    @Test
    public void a8_forgotPassword_resetsWithSmsCode() throws Exception {
        // The forget link opens ForgetPswActivity, which follow starts as the system would.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.dl_forget);
        Activity forget = follow(login);
        type(forget, R.id.et_forgetpaw_phone, ROLE0_PHONE);
        click(forget, R.id.tv_forgetpaw_yzm);
        waitToast("验证码已发送");
        // server.smsCode gives the code the server issued for that phone, so the reset uses a
        // valid code.
        fillReset(forget, server.smsCode(ROLE0_PHONE), "654321");
        waitToast("密码已重置，请重新登录");
        assertTrue(forget.isFinishing());
        // The new password is checked straight against the login endpoint, without the app.
        assertEquals(200, post("v1shop/shop/login", "phone", ROLE0_PHONE, "password", "654321", "reg_id", "")
                .get("status").getAsInt());
    }

    @Test
    public void a8_forgotPassword_fieldChecks_answerWithoutRequest() {
        ForgetPswActivity forget = start(ForgetPswActivity.class);
        // "12345" is too short for a phone number, so no code request is sent.
        type(forget, R.id.et_forgetpaw_phone, "12345");
        click(forget, R.id.tv_forgetpaw_yzm);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_forgetpaw_phone, ROLE0_PHONE);
        // fillReset with an empty code stops at the code check before any request.
        fillReset(forget, "", "654321");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.et_forgetpaw_yzm, "123456");
        // Only the confirmation field is changed, so the two passwords now differ.
        type(forget, R.id.et_forgetpaw_pswagain, "654320");
        click(forget, R.id.bt_forgetpaw);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        // No code was ever issued for the phone, so none of the steps above reached the server.
        assertNull(server.smsCode(ROLE0_PHONE));
        assertFalse(forget.isFinishing());
    }

    @Test
    public void a8_forgotPassword_serverRefusals_showItsMessages() {
        ForgetPswActivity forget = start(ForgetPswActivity.class);
        // This phone has no account on the server.
        type(forget, R.id.et_forgetpaw_phone, "13512345678");
        click(forget, R.id.tv_forgetpaw_yzm);
        waitToast("该手机号未注册");
        // After the refusal the code button must return to its idle label and stay clickable, so
        // the user can ask again.
        waitText(forget, R.id.tv_forgetpaw_yzm, "获取验证码");
        assertTrue(forget.findViewById(R.id.tv_forgetpaw_yzm).isClickable());

        type(forget, R.id.et_forgetpaw_phone, ROLE0_PHONE);
        // "000000" was never issued, so the server refuses the reset and the screen stays open.
        fillReset(forget, "000000", "654321");
        waitToast("验证码错误");
        assertFalse(forget.isFinishing());
    }

    // A9 Change password
    @Test
    public void a9_updatePwd_changesPasswordAndLogsInAgain() throws Exception {
        login(ROLE0_PHONE);
        UpdatePwdActivity update = start(UpdatePwdActivity.class);
        // A successful change logs the shop out: the login screen opens, the saved user is
        // cleared, and record reads the server's live row to see the new password.
        fillUpdate(update, PASSWORD, "654321", "654321");
        waitToast("密码修改成功");
        assertOpened(update, LoginActivity.class);
        assertNull(LocalData.getInstance().getUserInfo());
        assertEquals("654321", record("shops", "phone", ROLE0_PHONE).get("password").getAsString());
    }

    @Test
    public void a9_updatePwd_rejected_keepsLogin() throws Exception {
        login(ROLE0_PHONE);
        UpdatePwdActivity update = start(UpdatePwdActivity.class);
        // The mismatch is refused on the device, while a wrong old password is refused by the
        // server; either way the login is kept.
        fillUpdate(update, PASSWORD, "654321", "654320");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        fillUpdate(update, "111111", "654321", "654321");
        waitToast("原密码错误");
        assertNotNull(LocalData.getInstance().getUserInfo());
        assertFalse(update.isFinishing());
    }

    // A10 Settings
    @Test
    public void a10_settings_logOut() throws Exception {
        // login returns the token saved as LastLogin; after logging out the server answers 100 to
        // it, the status for a token it no longer knows.
        String token = login(ROLE0_PHONE);
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.loginout_layout);
        // confirm taps OK on the confirm popup that the logout row opens.
        confirm(setting);
        waitToast("退出成功");
        assertOpened(setting, LoginActivity.class);
        assertNull(LocalData.getInstance().getUserInfo());
        assertEquals(100, post("v1shop/shop/get-shop-info", "token", token).get("status").getAsInt());
    }

    @Test
    public void a10_settings_clearCache() throws Exception {
        login(ROLE0_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingActivity setting = start(SettingActivity.class);
        File cached = new File(setting.getCacheDir(), "old.tmp");
        File img = new File(FileUtils.CACHE_SAVE_IMG_PATH, "old.jpg");
        // One file goes into the app cache and one under the image cache path; mkdirs is false
        // when the folder exists, so isDirectory covers that case.
        assertTrue(cached.createNewFile() && (img.getParentFile().mkdirs() || img.getParentFile().isDirectory()) && img.createNewFile());
        click(setting, R.id.clear_layout);
        confirm(setting);
        waitToast("清除成功");
        assertFalse(cached.exists());
        assertFalse(img.exists());
    }

    @Test
    public void a10_settings_aboutAndFeedback() {
        // No login is needed: about shows a toast and feedback opens its screen.
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.about_us_layout);
        assertEquals("示例企业", ShadowToast.getTextOfLatestToast());
        click(setting, R.id.feedback_layout);
        assertOpened(setting, FeedBackActivity.class);
    }

    // A11 My info
    @Test
    public void a11_myInfo_showsShopAndOpensProofPictures() throws Exception {
        login(ROLE0_PHONE);
        MyinfoActivity info = start(MyinfoActivity.class);
        // Name and role text come from the server's data for the role 0 shop.
        assertEquals("城南驿站", text(info, R.id.tv_name_my));
        assertEquals("驿站", text(info, R.id.tv_role_my));
        GridViewForNoScroll grid = info.findViewById(R.id.gv_pic_my);
        // Clicking the second picture must pass the whole list of picture URLs and the index 1 to
        // ImagePageActivity.
        grid.performItemClick(row(grid, 1), 1, 1);
        Intent page = assertOpened(info, ImagePageActivity.class);
        // Picture paths are expected to be joined to the server's base URL.
        assertEquals(server.baseUrl() + "/files/apply1b.png", page.getStringArrayListExtra("picurlList").get(1));
        assertEquals(1, page.getIntExtra("selectPos", -1));
    }

    // A12 My certification
    @Test
    public void a12_myCertification_showsIdAndPictures() throws Exception {
        login(ROLE0_PHONE);
        MyCertificationActivity cert = start(MyCertificationActivity.class);
        assertEquals("赵一", text(cert, R.id.tv_truename_my));
        assertEquals("6222020200001234567", text(cert, R.id.tv_bankcard_my));
        ListView list = cert.findViewById(R.id.mylv_idcard);
        // The adapter should hold three ID pictures, and item 2 is the third one's full URL.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(server.baseUrl() + "/files/id1c.png", list.getAdapter().getItem(2));
    }

    // A13 Feedback
    @Test
    public void a13_feedback_storedOnServer() throws Exception {
        login(ROLE0_PHONE);
        FeedBackActivity feedback = start(FeedBackActivity.class);
        type(feedback, R.id.et_feedback, "希望增加批量上架");
        click(feedback, R.id.button_feedback);
        waitToast("提交成功");
        assertTrue(feedback.isFinishing());
        // The stored row must carry the text and the id "1" of the logged-in role 0 shop.
        JsonObject row = server.table("feedbacks").get(0).getAsJsonObject();
        assertEquals("希望增加批量上架", row.get("content").getAsString());
        assertEquals("1", row.get("o_shop_id").getAsString());
    }

    @Test
    public void a13_feedback_empty_answeredWithoutRequest() throws Exception {
        login(ROLE0_PHONE);
        FeedBackActivity feedback = start(FeedBackActivity.class);
        // Content of spaces only is refused on the device, so the feedbacks table stays empty.
        type(feedback, R.id.et_feedback, "  ");
        click(feedback, R.id.button_feedback);
        assertEquals("请输入需要帮助的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.table("feedbacks").size());
    }

    // A14 IM push arrival
    @Test
    public void a14_pushArrival_reachesReceiverAndCountsOnHomeBadge() throws Exception {
        login(ROLE1_PHONE);
        MainActivity1 a = start(MainActivity1.class);
        waitUntil(() -> RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // Two pushes with different ids p1 and p2 should raise the unread badge to 2.
        for (String id : new String[]{"p1", "p2"}) {
            // as the push service sends it: the action and the app's package, no class named
            a.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE_ARRIVED).setPackage(a.getPackageName())
                    .putExtra(PushMessageReceiver.EXTRA_MESSAGE, new PushNotificationMessage(id, "u_1", "张三", "你好")));
        }
        // The badge must show the count and be visible.
        waitText(a, R.id.tv_unreadnum, "2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_unreadnum).getVisibility());
    }

    // ---- helpers ----

    /** Makes the server offer a newer version (forced or not) and returns its update info. */
    private JsonObject newerVersion(String force) {
        // Edits the server's live system object, so the start screen's next version request sees
        // it; the same object is returned for the test to compare the dialog text.
        JsonObject info = server.system().getAsJsonObject("shop_android_update_info");
        info.addProperty("lastVerCode", 2);
        info.addProperty("updateContent", "新版本：修复问题");
        info.addProperty("force", force);
        return info;
    }

    private Dialog waitDialog() {
        // Waits until the latest dialog is both made and showing before the test reads it.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void clickText(View root, String label) {
        // Matches the label exactly, and the click must report that it was handled.
        assertTrue(find(root, TextView.class, label).performClick());
    }

    private LoginActivity loginAs(String phone, String password) {
        // Each call starts a new LoginActivity, so fields from an earlier attempt do not carry
        // over.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.dl_phone, phone);
        type(login, R.id.dl_pwd, password);
        click(login, R.id.button_dl);
        return login;
    }

    private void fillReset(Activity forget, String code, String password) {
        // The same password goes into both fields, so any refusal comes from the phone or the
        // code.
        type(forget, R.id.et_forgetpaw_yzm, code);
        type(forget, R.id.et_forgetpaw_psw, password);
        type(forget, R.id.et_forgetpaw_pswagain, password);
        click(forget, R.id.bt_forgetpaw);
    }

    private void fillUpdate(Activity update, String old, String pwd, String again) {
        // Old, new and repeated passwords are passed apart so a test can make the last two differ.
        type(update, R.id.et_oldpwd_updatepwd, old);
        type(update, R.id.et_newpwd_updatepwd, pwd);
        type(update, R.id.et_pwdagin_updatepwd, again);
        click(update, R.id.bt_updatepwd);
    }

    /** Taps OK on the screen's confirm popup (pw_dialog). */
    private void confirm(Activity a) {
        // popupView asserts the latest popup is showing before OK is clicked.
        assertTrue(popupView().findViewById(R.id.btn_ok).performClick());
    }
}
