/*
 * Robolectric tests for the three register screens, run against the server object the tests share.
 * Each test drives the screens as a user would: it types into fields, taps views and answers
 * started activities with results. It then checks the toasts, the intents passed to the next step
 * and the shop records the server stored. fillStep2 and step3 bring a screen to a filled state, so
 * each test adds only the step under test; picked and png answer for the photo picker.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.MapPointActivity;
import com.belrimex.eatinczmerchant.activity.RegisterActivity;
import com.belrimex.eatinczmerchant.activity.RegisterActivity1;
import com.belrimex.eatinczmerchant.activity.RegisterActivity2;
import com.belrimex.eatinczmerchant.adapter.RegPicAdapter;
import com.belrimex.view.GridViewForNoScroll;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Account jobs A5–A7 (JOBS.md): the three register steps. */
public class AccountRegisterTest extends AppTestBase {
    /**
     * Eleven-digit number the tests treat as not yet registered; the shop record checks look it up
     * by this number.
     */
    private static final String NEW_PHONE = "13512345678";

    @Before
    public void grant() {
        // Permissions for camera, pictures and location are granted before each test, so screens
        // that ask for them can go on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // A5 Register, step 1
    @Test
    public void a5_register_smsCodeAndPasswordsOpenStep2() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.bt_register);
        Activity agreement = follow(login);
        click(agreement, R.id.bt_agree_web);
        Activity reg = follow(agreement);
        type(reg, R.id.et_reg_phone, NEW_PHONE);
        click(reg, R.id.tv_reg_yzm);
        // Waits for the toast because the code request is answered asynchronously; the code is
        // then read back from the server, so step 1 uses the one actually sent.
        waitToast("验证码已发送");
        fillStep1(reg, server.smsCode(NEW_PHONE), "abc123", "abc123");
        // The step-2 intent must carry the same code and password that step 1 took in.
        Intent step2 = shadowOf(reg).getNextStartedActivity();
        assertEquals(RegisterActivity1.class.getName(), step2.getComponent().getClassName());
        assertEquals(server.smsCode(NEW_PHONE), step2.getStringExtra("code"));
        assertEquals("abc123", step2.getStringExtra("password"));
    }

    @Test
    public void a5_register_badPhone_noCodeSent() {
        RegisterActivity reg = start(RegisterActivity.class);
        click(reg, R.id.tv_reg_yzm);
        // An empty phone is refused first and then a ten-digit one; the code button stays
        // clickable, which shows no countdown started.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.et_reg_phone, "1351234567");
        click(reg, R.id.tv_reg_yzm);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(reg.findViewById(R.id.tv_reg_yzm).isClickable());
    }

    @Test
    public void a5_register_registeredPhone_showsServerMessageAndResetsCountdown() {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.et_reg_phone, ROLE0_PHONE);
        click(reg, R.id.tv_reg_yzm);
        // ROLE0_PHONE already has an account, so the server's refusal must show as a toast and the
        // button must return to its first label.
        waitToast("该手机号已注册");
        assertEquals("获取验证码", text(reg, R.id.tv_reg_yzm));
        assertTrue(reg.findViewById(R.id.tv_reg_yzm).isClickable());
    }

    @Test
    public void a5_register_passwordChecks() {
        RegisterActivity reg = start(RegisterActivity.class);
        type(reg, R.id.et_reg_phone, NEW_PHONE);
        // Five characters fail the length rule, and six with a different repeat fail the match
        // rule; neither starts step 2.
        fillStep1(reg, "123456", "abc12", "abc12");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        fillStep1(reg, "123456", "abc123", "abc124");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    // A6 Register, step 2
    @Test
    public void a6_register1_profileOpensStep3WithExtras() throws Exception {
        RegisterActivity1 reg1 = fillStep2(2, null);
        type(reg1, R.id.et_reg_companyname, "新农公司");
        type(reg1, R.id.et_reg_companycode, "91410100MA0000009X");
        click(reg1, R.id.bt_register_next1);
        Intent step3 = shadowOf(reg1).getNextStartedActivity();
        assertEquals(RegisterActivity2.class.getName(), step3.getComponent().getClassName());
        assertEquals("企业", text(reg1, R.id.tv_reg_identity));
        // The extras are joined with slashes so that one assertion shows all of them; role 2 maps
        // to shop_type 1, and the address, lng and lat come from the map screen in fillStep2.
        assertEquals("2/1/城东路1号/113.5/34.75/新农公司", step3.getStringExtra("role") + "/" + step3.getStringExtra("shop_type")
                + "/" + step3.getStringExtra("address") + "/" + step3.getStringExtra("lng") + "/" + step3.getStringExtra("lat")
                + "/" + step3.getStringExtra("business_name"));
        // The avatar picked in fillStep2 arrives as a file path that must exist, and the one proof
        // picture arrives as its uploaded URL.
        assertTrue(new File(step3.getStringExtra("filepath")).exists());
        assertEquals(1, step3.getStringArrayListExtra("urlList").size());
    }

    @Test
    public void a6_register1_missingFields_answeredWithoutNextStep() throws Exception {
        RegisterActivity1 empty = start(RegisterActivity1.class);
        click(empty, R.id.bt_register_next1);
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
        RegisterActivity1 reg1 = fillStep2(0, null);
        // Role 0 shows the company block, and an empty company name then stops the next step.
        assertEquals(View.VISIBLE, reg1.findViewById(R.id.ll_reg_company).getVisibility());
        click(reg1, R.id.bt_register_next1);
        assertEquals("请输入企业名称", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg1).getNextStartedActivity());
    }

    @Test
    public void a6_register1_brokerRole_hidesCompanyBlock() throws Exception {
        RegisterActivity1 reg1 = fillStep2(3, null);
        // Role 3 hides the company block, so next works without the company fields and sends
        // shop_type 0.
        assertEquals(View.GONE, reg1.findViewById(R.id.ll_reg_company).getVisibility());
        click(reg1, R.id.bt_register_next1);
        assertEquals("0", shadowOf(reg1).getNextStartedActivity().getStringExtra("shop_type"));
    }

    // A7 Register, step 3
    @Test
    public void a7_register2_uploadsPhotosAndAppliesForShop() throws Exception {
        // Step 1 is started too, only so the test can check that submitting finishes it along with
        // the other two.
        RegisterActivity reg = start(RegisterActivity.class);
        RegisterActivity1 reg1 = fillStep2(3, null);
        Activity reg2 = step3(reg1);
        click(reg2, R.id.bt_register2);
        waitToast("申请已提交，请等待审核");
        JsonObject shop = record("shops", "phone", NEW_PHONE);
        assertEquals("新店/3/0", shop.get("name").getAsString() + "/" + shop.get("role").getAsString() + "/"
                + shop.get("verify_state").getAsString());
        for (String k : new String[]{"logo", "id_pic_a", "id_pic_b", "id_pic_c"}) {
            // Logo and ID photos are uploaded before the shop is stored, so each field must hold a
            // URL under the server's /files/ path.
            assertTrue(k, shop.get(k).getAsString().startsWith(server.baseUrl() + "/files/"));
        }
        assertEquals(1, shop.getAsJsonArray("apply_pics").size());
        assertTrue(reg2.isFinishing() && reg1.isFinishing() && reg.isFinishing());
    }

    @Test
    public void a7_register2_missingIdPhotos_answeredWithoutRequest() throws Exception {
        RegisterActivity2 reg2 = start(RegisterActivity2.class);
        click(reg2, R.id.bt_register2);
        // ID photos are checked in order: the front is asked for first, and the back once the
        // front is picked.
        assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
        click(reg2, R.id.iv_zmz);
        picked(reg2, png("front.png"));
        click(reg2, R.id.bt_register2);
        assertEquals("请上传身份证反面照", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a7_register2_uploadFails_saysSoAndRegistersNothing() throws Exception {
        Activity reg2 = step3(fillStep2(3, null));
        // Set after the earlier uploads, so only the submit's requests go to this address, where
        // the upload fails; rewriteUrl reads the property on each request.
        System.setProperty("api.server", "http://127.0.0.1:1");
        click(reg2, R.id.bt_register2);
        waitToast("上传失败,请重新上传");
        assertNull(record("shops", "phone", NEW_PHONE));
    }

    @Test
    public void a7_register2_wrongCode_showsServerMessage() throws Exception {
        // Uses a code other than the one the server sent; the server's message is shown, nothing
        // is stored and the screen stays open for another try.
        Activity reg2 = step3(fillStep2(3, "000000"));
        click(reg2, R.id.bt_register2);
        waitToast("验证码错误");
        assertNull(record("shops", "phone", NEW_PHONE));
        assertFalse(reg2.isFinishing());
    }

    // ---- helpers ----

    private void fillStep1(Activity reg, String code, String psw, String again) {
        type(reg, R.id.et_reg_yzm, code);
        type(reg, R.id.et_reg_psw, psw);
        type(reg, R.id.et_reg_pswagain, again);
        click(reg, R.id.bt_register_next);
    }

    /** Step 2 filled as a user would, with the code the server sent (or the given one); next not tapped. */
    private RegisterActivity1 fillStep2(int role, String code) throws Exception {
        // Asks the server for a code first, so server.smsCode has one for this number.
        post("v1shop/shop/get-reg-sms-code", "phone", NEW_PHONE);
        RegisterActivity1 reg1 = start(RegisterActivity1.class, new Intent().putExtra("phone", NEW_PHONE)
                .putExtra("code", code == null ? server.smsCode(NEW_PHONE) : code).putExtra("password", "abc123"));
        click(reg1, R.id.riv_reg_photo);
        picked(reg1, png("logo.png"));
        type(reg1, R.id.et_reg_name, "新店");
        click(reg1, R.id.tv_reg_identity);
        ListView identities = popup().getContentView().findViewById(R.id.lv_content);
        // The role is used as the list position, so role 0 is the first entry of the identity
        // list.
        identities.performItemClick(null, role, role);

        click(reg1, R.id.tv_reg_address);
        // The map request goes to a real MapPointActivity, and its result is fed back, so step 2
        // gets the address and coordinates through its normal result path.
        Intent mapRequest = shadowOf(reg1).getNextStartedActivityForResult().intent;
        MapPointActivity map = start(MapPointActivity.class, mapRequest);
        type(map, R.id.et_address_mappoint, "城东路1号");
        type(map, R.id.et_lat_mappoint, "34.75");
        type(map, R.id.et_lng_mappoint, "113.5");
        click(map, R.id.bt_mappoint);
        shadowOf(reg1).receiveResult(mapRequest, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

        type(reg1, R.id.et_reg_truename, "孙三");
        type(reg1, R.id.et_reg_idcard, "410102199202021111");
        type(reg1, R.id.et_reg_bankcard, "6222020200009999999");
        type(reg1, R.id.et_reg_content, "自产自销");
        GridViewForNoScroll grid = reg1.findViewById(R.id.gv_reg_pic);
        // Tapping the first grid cell opens the picker; the proof picture uploads asynchronously,
        // hence the wait until the adapter's URL list holds one entry.
        grid.performItemClick(null, 0, 0);
        picked(reg1, png("proof.png"));
        waitUntil(() -> ((RegPicAdapter) grid.getAdapter()).geturlLists().size() == 1);
        // Clears the intents started so far, so a caller's getNextStartedActivity sees only what
        // next starts.
        shadowOf(reg1).clearNextStartedActivities();
        return reg1;
    }

    /** Goes on from a filled step 2 to step 3 and picks the three ID photos. */
    private Activity step3(RegisterActivity1 reg1) throws Exception {
        click(reg1, R.id.bt_register_next1);
        Activity reg2 = follow(reg1);
        for (int id : new int[]{R.id.iv_zmz, R.id.iv_fmz, R.id.iv_scsfz}) {
            click(reg2, id);
            // Each file name includes the view id, so the three pictures are distinct files.
            picked(reg2, png("id" + id + ".png"));
        }
        return reg2;
    }

    /** Answers the photo picker the screen just opened with this picture, as the picker does. */
    private void picked(Activity a, String path) {
        // Must follow the click that opened the picker, since it answers the next for-result
        // intent in the queue with one path under select_result.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(path))));
    }

    /** A small real PNG in the pictures folder the picker lists. */
    private static String png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        // 8x8 bitmap in one colour; PNG is lossless, so the quality value of 100 has no effect,
        // and a repeated name overwrites the earlier file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3FC3A2);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }
}
