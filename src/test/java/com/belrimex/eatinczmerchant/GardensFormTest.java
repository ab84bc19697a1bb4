/*
 * Robolectric tests that drive the garden form against the seeded test server, then check the rows
 * stored in its gardens table or the toast and dialog state left behind. The private helpers stack
 * on each other. form logs in, grants permissions and waits for the loading dialog to close. fill
 * types every text field and answers the map request. pickPicture answers the image picker for one
 * grid, and publish chains these and waits for the saved row. The video test crosses into the
 * recorder screen and back through activity results, and the player test feeds configuration
 * changes by hand.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.eatinczmerchant.activity.CreateGardenActivity;
import com.belrimex.eatinczmerchant.activity.GardenDetailActivity;
import com.belrimex.eatinczmerchant.activity.RealTimeVideoPlayerActivity;
import com.belrimex.eatinczmerchant.activity.VideoActivity;
import com.belrimex.eatinczmerchant.mod.CameraBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Gardens G16–G19: publishing and editing a garden, its video, and the live stream player. */
public class GardensFormTest extends AppTestBase {

    // G16 Publish a garden
    @Test
    public void g16_publish_addsTheGardenWithItsTypeAndPictures() throws Exception {
        // The "add" extra opens the form in create mode, which the title check confirms before
        // anything is typed.
        CreateGardenActivity a = form(new Intent().putExtra("type", "add"));
        assertEquals("发布菜园", text(a, R.id.titlebar_name));
        // Tapping the type field opens a popup list, and clicking position 1 picks its second
        // entry; the field must then show that entry and the saved row must carry type id 2.
        click(a, R.id.tv_type_addcy);
        ListView types = (ListView) popup().getContentView().findViewById(R.id.lv_content);
        types.performItemClick(null, 1, 1);
        assertEquals("认养菜园", text(a, R.id.tv_type_addcy));
        JsonObject g = publish(a, "南山七号菜园");
        // The three fields are compared as one list so that a single failure reports all of them:
        // the chosen type id, verify_state "0" for a new garden, and the address that fill
        // returned from the map screen.
        assertEquals(Arrays.asList("2", "0", "城东区"), Arrays.asList(g.get("o_goods_garden_type_id").getAsString(),
                g.get("verify_state").getAsString(), g.get("address").getAsString()));
        // The picture must have been uploaded, so its stored URL points into the test server's
        // files path.
        assertTrue(g.get("pic").getAsString().startsWith(server.baseUrl() + "/files/"));
        assertEquals(1, g.getAsJsonArray("pics").size());
        // Saving finishes asynchronously, so the test polls until the form closes itself.
        waitUntil(a::isFinishing);
    }

    /**
     * Submits twice: first with an empty form, then with every field typed but no banner picture.
     * Each attempt only shows a toast, the progress dialog stays closed and no garden is added.
     */
    @Test
    public void g16_publish_asksForEachRequiredFieldWithoutARequest() throws Exception {
        CreateGardenActivity a = form(new Intent().putExtra("type", "add"));
        // The row count is taken before any submit, so the last assertion proves neither attempt
        // created a garden.
        int gardens = server.table("gardens").size();
        click(a, R.id.bt_submit_cy);
        assertEquals("请输入菜园名称", ShadowToast.getTextOfLatestToast());
        fill(a, "南山七号菜园");
        click(a, R.id.bt_submit_cy);
        assertEquals("请上传菜园轮播图片", ShadowToast.getTextOfLatestToast());
        // With the dialog closed, the check must have stopped the submit before any request began.
        assertFalse(a.getlDialog().isShowing());
        assertEquals(gardens, server.table("gardens").size());
    }

    /**
     * Two upload failures are checked in turn, each followed by the same toast, and no garden row
     * may be added by either.
     */
    @Test
    public void g16_publish_failedUploadsSaySoAndAddNothing() throws Exception {
        CreateGardenActivity a = form(new Intent().putExtra("type", "add"));
        int gardens = server.table("gardens").size();
        fill(a, "南山七号菜园");
        // The banner file is written with no bytes, which the second submit relies on to be
        // refused.
        pickPicture(a, R.id.gv_bannerpic_cy, "banner.png", new byte[0]);
        pickPicture(a, R.id.gv_pic_cy, "pic.png");
        // Pointing the api.server property away from the test server makes the first submit's
        // upload fail. The property is restored after the toast so that the second submit reaches
        // the server.
        System.setProperty("api.server", "http://127.0.0.1:1");
        click(a, R.id.bt_submit_cy);
        waitToast("上传失败,请重新上传"); // the garden picture did not reach the server
        System.setProperty("api.server", server.baseUrl());
        // Both failures show the same text, so toasts are cleared to stop waitToast from matching
        // the first one again.
        ShadowToast.reset();
        click(a, R.id.bt_submit_cy);
        waitToast("上传失败,请重新上传"); // the server refused the empty banner
        assertFalse(a.getlDialog().isShowing());
        assertEquals(gardens, server.table("gardens").size());
    }

    // G17 Edit a garden
    @Test
    public void g17_edit_savesTheGardenAndTheDetailReloads() throws Exception {
        // Tapping the title-bar action on garden 1's detail opens the form in edit mode, and
        // follow returns that started screen.
        GardenDetailActivity d = gardenDetail("1");
        click(d, R.id.titlebar_right);
        CreateGardenActivity a = (CreateGardenActivity) follow(d);
        // The form must be prefilled from the stored garden, including the video thumbnail and its
        // delete button.
        assertEquals("东坡一号菜园", text(a, R.id.et_name_cy));
        assertTrue(a.findViewById(R.id.iv_video).isShown() && a.findViewById(R.id.iv_video_del).isShown());
        type(a, R.id.et_name_cy, "东坡一号菜园（扩建）");
        click(a, R.id.bt_submit_cy);
        // The detail screen stays open under the form and must reload to show the new name.
        waitText(d, R.id.tv_name_gardendetail, "东坡一号菜园（扩建）");
        JsonObject g = record("gardens", "id", "1");
        // Changing only the name must leave the type id, the two banners and the one picture as
        // stored. The sizes are turned into strings so all three compare in one list.
        assertEquals(Arrays.asList("1", "2", "1"), Arrays.asList(g.get("o_goods_garden_type_id").getAsString(),
                "" + g.getAsJsonArray("banners").size(), "" + g.getAsJsonArray("pics").size()));
        // Video and cover URLs are joined with a space so one assertion checks both.
        assertEquals(server.baseUrl() + "/files/garden1.mp4 " + server.baseUrl() + "/files/garden1_v.png", str(g, "video") + " " + str(g, "video_pic"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void g17_edit_deletedBannerAndVideoLeaveTheGarden() throws Exception {
        GardenDetailActivity d = gardenDetail("1");
        click(d, R.id.titlebar_right);
        CreateGardenActivity a = (CreateGardenActivity) follow(d);
        GridView banners = a.findViewById(R.id.gv_bannerpic_cy);
        // Three cells means the two stored banners plus a trailing add cell. After one delete,
        // position 1 shows the add control.
        assertEquals(3, banners.getAdapter().getCount());
        // Deleting the first banner leaves the second one first, which the stored row confirms
        // after submit.
        row(banners, 0).findViewById(R.id.tv_del_adapter).performClick();
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(View.VISIBLE, row(banners, 1).findViewById(R.id.tv_add_adapter).getVisibility());
        // Deleting the video must swap the thumbnail for the add button.
        click(a, R.id.iv_video_del);
        assertTrue(a.findViewById(R.id.iv_video_add).isShown());
        assertFalse(a.findViewById(R.id.iv_video).isShown());
        click(a, R.id.bt_submit_cy);
        waitUntil(a::isFinishing);
        JsonObject g = record("gardens", "id", "1");
        assertEquals(server.baseUrl() + "/files/garden1_b2.png",
                g.getAsJsonArray("banners").get(0).getAsJsonObject().get("url").getAsString());
        assertEquals(1, g.getAsJsonArray("banners").size());
        // Both video fields must come back empty, so joining them leaves only the separator space.
        assertEquals(" ", str(g, "video") + " " + str(g, "video_pic"));
    }

    /**
     * An area of 0 passes the form's own checks, but the toast carries the server's message. The
     * stored area keeps its seeded value and the form stays open for another try.
     */
    @Test
    public void g17_edit_refusedShowsTheServersMessage() throws Exception {
        GardenDetailActivity d = gardenDetail("1");
        click(d, R.id.titlebar_right);
        CreateGardenActivity a = (CreateGardenActivity) follow(d);
        type(a, R.id.et_mj_cy, "0");
        click(a, R.id.bt_submit_cy);
        waitToast("面积必须大于0");
        assertEquals("1.5", record("gardens", "id", "1").get("area").getAsString());
        assertFalse(a.isFinishing());
    }

    // G18 Record a garden video
    @Test
    public void g18_video_recordedClipIsUploadedWithTheGardenAndPlaysOnItsDetail() throws Exception {
        // The add-video button starts the recorder for a result. Robolectric does not launch
        // started activities itself, so the test takes that pending request and starts
        // VideoActivity with its intent.
        CreateGardenActivity a = form(new Intent().putExtra("type", "add"));
        click(a, R.id.iv_video_add);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        Activity video = start(VideoActivity.class, request.intent);
        click(video, R.id.bt_start_video);
        click(video, R.id.bt_stop_video);
        // The recorder must finish with result code 0xa, the same code later handed back to the
        // form.
        assertEquals(0xa, shadowOf(video).getResultCode());
        Intent result = shadowOf(video).getResultIntent();
        String path = result.getStringExtra("path");
        // the MediaRecorder shadow writes no file
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24});
        // Registering a frame for the clip's path gives the MediaMetadataRetriever shadow an image
        // to return, so the form can build a thumbnail.
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        // Delivers the recorder's result to the form as if the recorder had returned on its own.
        shadowOf(a).receiveResult(request.intent, 0xa, result);
        waitUntil(() -> a.findViewById(R.id.iv_video).isShown());
        assertNotNull(((ImageView) a.findViewById(R.id.iv_video)).getDrawable());
        click(a, R.id.iv_video_play);
        // Before upload, the player opened from the form must show the local file path among its
        // visible texts.
        assertTrue(visibleTexts(a.findViewById(android.R.id.content)).contains(path));
        JsonObject g = publish(a, "南山八号菜园");
        // Reading the stored video URL must return exactly the bytes written, which proves the
        // clip itself was uploaded.
        try (InputStream in = new URL(str(g, "video")).openStream()) {
            assertArrayEquals(new byte[]{0, 0, 0, 24}, in.readAllBytes());
        }
        assertTrue(str(g, "video_pic").startsWith(server.baseUrl() + "/files/"));
        // The new garden's detail must play the uploaded URL rather than the local path.
        GardenDetailActivity d = gardenDetail(str(g, "id"));
        click(d, R.id.iv_playvideo_gardendetail);
        assertTrue(visibleTexts(d.findViewById(android.R.id.content)).contains(str(g, "video")));
    }

    /**
     * login and start are called directly instead of form, so the camera permission is never
     * granted. The form must toast and start no other screen.
     */
    @Test
    public void g18_video_withoutCameraPermissionSaysSo() throws Exception {
        login(ROLE0_PHONE);
        CreateGardenActivity a = start(CreateGardenActivity.class, new Intent().putExtra("type", "add"));
        click(a, R.id.iv_video_add);
        assertEquals("您的相机不可用，请检查相机功能是否禁用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // G19 Live stream player
    @Test
    public void g19_player_pausesPlaysAndTogglesFullScreen() throws Exception {
        // A camera bean with only a play URL set is enough to open the player.
        CameraBean camera = new CameraBean();
        camera.setPlayUrl("rtsp://127.0.0.1/live/1");
        RealTimeVideoPlayerActivity a = start(RealTimeVideoPlayerActivity.class, new Intent().putExtra("camera_bean", camera));
        // Each tap on the button flips its label between the pause and play texts.
        assertEquals("暂停", text(a, R.id.btn_play));
        click(a, R.id.btn_play);
        assertEquals("播放", text(a, R.id.btn_play));
        click(a, R.id.btn_play);
        assertEquals("暂停", text(a, R.id.btn_play));
        click(a, R.id.btn_full);
        // The full-screen button only requests landscape. The test then applies the landscape
        // qualifier and delivers the configuration change itself.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        a.onConfigurationChanged(a.getResources().getConfiguration());
        // In landscape the surface view is stretched to the full display height.
        assertEquals(a.getResources().getDisplayMetrics().heightPixels, a.findViewById(R.id.surface_view).getLayoutParams().height);
        // Back while in full screen returns to portrait instead of closing the player.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
    }

    // ---- helpers ----

    private CreateGardenActivity form(Intent intent) throws Exception {
        login(ROLE0_PHONE);
        // Permissions are granted before start so the permission checks on camera, audio, storage
        // and location pass throughout the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        CreateGardenActivity a = start(CreateGardenActivity.class, intent);
        // Waiting for the loading dialog to close hands each test an idle form.
        waitUntil(() -> !a.getlDialog().isShowing());
        return a;
    }

    /** Types every field and picks the address on the map screen. */
    private void fill(CreateGardenActivity a, String name) {
        // ids and values are parallel arrays, with values[i] typed into ids[i], so both must keep
        // the same length and order.
        int[] ids = {R.id.et_name_cy, R.id.et_mj_cy, R.id.et_adoption_fee_cy, R.id.et_help_fee_cy, R.id.et_land_fee_cy,
                R.id.et_tdqz_cy, R.id.et_cyyt_cy, R.id.et_contact_cy, R.id.et_contacttype_cy, R.id.et_zycp_cy, R.id.et_content_cy};
        String[] values = {name, "2", "100", "300", "500", "集体土地承包", "蔬菜种植", "孙七", "13700000007", "番茄", "向阳坡地"};
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], values[i]);
        }
        click(a, R.id.tv_address_cy);
        // The address field starts the map screen for a result. Answering it with code 200 and an
        // address with coordinates fills the address that the publish test later finds stored.
        Intent map = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(map, 200, new Intent().putExtra("adrs", "城东区").putExtra("lat", 34.7).putExtra("lng", 113.6));
    }

    /** Fills the form with a picture in each grid, submits it and returns the garden the server saved. */
    private JsonObject publish(CreateGardenActivity a, String name) throws Exception {
        fill(a, name);
        pickPicture(a, R.id.gv_bannerpic_cy, "banner.png");
        pickPicture(a, R.id.gv_pic_cy, "pic.png");
        click(a, R.id.bt_submit_cy);
        // Polls the server table by name, so each test must publish under a name no other row
        // uses.
        waitUntil(() -> record("gardens", "name", name) != null);
        return record("gardens", "name", name);
    }

    /** Taps the grid's add cell and returns a picture from the picker. */
    private void pickPicture(CreateGardenActivity a, int gridId, String fileName) throws Exception {
        // Writes a short fixed header by default; the four-argument overload lets a test pass
        // other bytes, such as an empty array.
        pickPicture(a, gridId, fileName, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
    }

    private void pickPicture(CreateGardenActivity a, int gridId, String fileName, byte[] bytes) throws Exception {
        // The file goes into the activity's cache dir so the picker result points at a real file.
        File file = new File(a.getCacheDir(), fileName);
        Files.write(file.toPath(), bytes);
        GridView grid = (GridView) a.findViewById(gridId);
        // Position 0 is the add cell while the grid is still empty.
        grid.performItemClick(null, 0, 0);
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(file.getPath()))));
        // Two cells means the picked picture plus the add cell, so this helper expects the grid to
        // start empty.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
    }

}
