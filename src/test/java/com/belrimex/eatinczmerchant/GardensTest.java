/*
 * Robolectric tests for the gardens tab of the main screen and for the garden detail, run against
 * the seeded test server. Tests read and change its gardens table directly. Tab tests open
 * MainActivity, switch to the gardens tab and reach each status page through the ViewPager
 * adapter, walking down with page, grid, cell and names. Detail tests open a garden by id and
 * check the title, buttons and operations its state produces, then follow the screens those
 * controls start and check the server rows they change.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.activity.GardenDetailActivity;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity;
import com.belrimex.eatinczmerchant.activity.RealTimeVideoPlayerActivity;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Gardens G1–G15: the gardens tab, its grids and the garden detail with what it opens. */
public class GardensTest extends AppTestBase {

    // G1 Gardens tab
    @Test
    public void g1_gardensTab_showsFourStatusTabsAndPendingBadge() throws Exception {
        View tab = gardensTab();
        // The badge becomes visible only after its count arrives, so the test polls for visibility
        // before reading the number.
        waitUntil(() -> tab.findViewById(R.id.tv_tab_num1).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) tab.findViewById(R.id.tv_tab_num1)).getText().toString());
        // Only the first six visible texts are compared, so any text further down the tab does not
        // affect the check.
        assertEquals(Arrays.asList("菜园", "待审核", "待出租", "待处理", "已出租", "已下架"),
                visibleTexts(tab).subList(0, 6));
    }

    // G2 Garden grid by status
    @Test
    public void g2_gardenGrid_listsEachStatusAndOpensTheDetail() throws Exception {
        View tab = gardensTab();
        // Both pages must have filled before either is read.
        waitUntil(() -> names(grid(tab, 0)).size() == 1 && names(grid(tab, 3)).size() == 1);
        // A cell's visible texts run name, area and yearly price, each formatted from garden 1's
        // row.
        assertEquals(Arrays.asList("东坡一号菜园", "面积：1.5亩", "￥2200.00/年"), cell(grid(tab, 0), 0));
        assertEquals(Arrays.asList("北岗四号菜园"), names(grid(tab, 3)));
        grid(tab, 0).performItemClick(null, 0, 0);
        // Tapping a cell must start the detail with the garden's id in the goods_garden_id extra.
        Intent next = shadowOf((Activity) tab.getContext()).getNextStartedActivity();
        assertEquals(GardenDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("goods_garden_id"));
    }

    @Test
    public void g2_gardenGrid_pagesTenAtATime() throws Exception {
        // Eleven copies of garden 1 get new ids, names and later creation times, making twelve
        // gardens on page 0. Worked through: the first load shows ten copies, load more adds the
        // last two, and garden 1, the oldest, ends at index 11.
        for (int i = 0; i < 11; i++) {
            JsonObject g = record("gardens", "id", "1").deepCopy();
            g.addProperty("id", "" + (100 + i));
            g.addProperty("name", "新菜园" + i);
            g.addProperty("create_time", "2099-01-01 10:" + (10 + i) + ":00");
            server.table("gardens").add(g);
        }
        View tab = gardensTab();
        waitUntil(() -> names(grid(tab, 0)).size() == 10);
        BGARefreshLayout refresh = (BGARefreshLayout) page(tab, 0).findViewById(R.id.rl_gridview_refresh);
        refresh.beginLoadingMore();
        waitUntil(() -> names(grid(tab, 0)).size() == 12);
        assertEquals("东坡一号菜园", names(grid(tab, 0)).get(11));
        refresh.beginLoadingMore();
        // A load with nothing left only shows a toast and leaves the twelve cells in place.
        waitToast("无更多数据");
        assertEquals(12, names(grid(tab, 0)).size());
    }

    @Test
    public void g2_gardenGrid_recreatedViewShowsItsGardensAndListensOnce() throws Exception {
        View tab = gardensTab();
        waitUntil(() -> names(grid(tab, 0)).size() == 1);
        // Detaching and reattaching page 0's fragment rebuilds its view. The grid must fill again
        // and the number of receivers for the "CreateGarden" action must not grow.
        Intent created = new Intent("CreateGarden");
        // Counts the receivers that match the action before the rebuild, as the baseline for the
        // final comparison.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(created).size();
        Fragment first = ((FragmentPagerAdapter) ((ViewPager) tab.findViewById(R.id.vp_goods)).getAdapter()).getItem(0);
        FragmentManager fm = first.getFragmentManager();
        fm.beginTransaction().detach(first).commit();
        // executePendingTransactions applies each commit at once, so the view is really torn down
        // before it is reattached.
        fm.executePendingTransactions();
        fm.beginTransaction().attach(first).commit();
        fm.executePendingTransactions();
        waitUntil(() -> names(grid(tab, 0)).size() == 1);
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(created).size());
    }

    @Test
    public void g2_gardenGrid_reloadsWhenARentalIsApproved() throws Exception {
        // Approving garden 2's rental from its detail must make the still-open tab reload. Page 2
        // gains the garden, page 1 loses it and the badge hides.
        View tab = gardensTab();
        // Waiting for the badge too means the final hidden check starts from a shown badge.
        waitUntil(() -> names(grid(tab, 1)).size() == 1 && tab.findViewById(R.id.tv_tab_num1).isShown());
        GardenDetailActivity detail = gardenDetail("2");
        click(detail, R.id.tv_operation2_gardendetail);
        waitUntil(() -> names(grid(tab, 2)).size() == 2);
        assertEquals(0, names(grid(tab, 1)).size());
        assertFalse(tab.findViewById(R.id.tv_tab_num1).isShown());
    }

    // G3 Pending and rejected gardens
    @Test
    public void g3_pendingButton_opensPendingAndRejectedGardens() throws Exception {
        View tab = gardensTab();
        // The title-bar action opens a separate screen with two status pages that use the same
        // grid layout, and its add button is hidden there.
        assertTrue(tab.findViewById(R.id.titlebar_right).performClick());
        Activity pending = follow((Activity) tab.getContext());
        View root = pending.findViewById(android.R.id.content);
        waitUntil(() -> names(grid(root, 0)).size() == 1 && names(grid(root, 1)).size() == 1);
        assertEquals(Arrays.asList("河滩五号菜园"), names(grid(root, 0)));
        assertEquals(Arrays.asList("山脚六号菜园"), names(grid(root, 1)));
        assertEquals(View.GONE, pending.findViewById(R.id.iv_add_cy).getVisibility());
    }

    // G4 Garden detail
    @Test
    public void g4_detail_showsTheRentedGarden() throws Exception {
        // Garden 3 is the seeded rented garden, with an order number and two planting-situation
        // rows.
        GardenDetailActivity a = gardenDetail("3");
        assertEquals("出租详情", text(a, R.id.titlebar_name));
        assertEquals("2700.00", text(a, R.id.tv_price_gardendetail));
        assertEquals("订单号：G202400003", text(a, R.id.tv_orderno_zh));
        assertEquals(2, ((ListView) a.findViewById(R.id.mlv_plantsituation)).getAdapter().getCount());
    }

    @Test
    public void g4_detail_titleAndActionsFollowTheGardensState() throws Exception {
        // garden → title, main button, title-bar action, operations shown
        String[][] cases = {{"1", "出租详情", "下架", "编辑", "false"}, {"2", "审核详情", "", "", "true"},
                {"4", "下架详情", "恢复", "删除", "false"}, {"5", "待审核详情", "", "", "false"},
                {"6", "拒绝详情", "", "编辑", "true"}};
        for (String[] c : cases) {
            // shown yields "" for hidden views, so an empty expectation means that control is
            // hidden.
            GardenDetailActivity a = gardenDetail(c[0]);
            List<String> got = Arrays.asList(text(a, R.id.titlebar_name), shown(a, R.id.tv_btn_gardendetail),
                    shown(a, R.id.titlebar_right), "" + a.findViewById(R.id.ll_operation_gardendetail).isShown());
            // The garden id is the assertion message, so a failure names the case that broke.
            assertEquals(c[0], Arrays.asList(c).subList(1, 5), got);
        }
    }

    // G5 Off sale / on sale
    @Test
    public void g5_restore_putsTheOffSaleGardenBackOnSale() throws Exception {
        // Garden 4 is off sale; its main button puts it back to state "1" and closes the detail.
        GardenDetailActivity a = gardenDetail("4");
        click(a, R.id.tv_btn_gardendetail);
        waitToast("已恢复出租");
        assertEquals("1", record("gardens", "id", "4").get("state").getAsString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void g5_offSale_refusedShowsTheServersMessage() throws Exception {
        GardenDetailActivity a = gardenDetail("1");
        // The state changes on the server after the detail has loaded. The screen still offers
        // taking the garden off sale, but the server refuses and its message is shown with the
        // detail left open.
        record("gardens", "id", "1").addProperty("state", "0");
        click(a, R.id.tv_btn_gardendetail);
        waitToast("菜园当前状态不能下架");
        assertFalse(a.isFinishing());
    }

    // G6 Delete a garden
    @Test
    public void g6_delete_removesTheOffSaleGarden() throws Exception {
        // For an off-sale garden the title-bar action deletes it, and its row must be gone
        // afterwards.
        GardenDetailActivity a = gardenDetail("4");
        click(a, R.id.titlebar_right);
        waitToast("删除成功");
        assertNull(record("gardens", "id", "4"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void g6_rejectedGarden_leftOperationDeletesIt() throws Exception {
        GardenDetailActivity a = gardenDetail("6");
        // For a rejected garden the left operation deletes it.
        click(a, R.id.tv_operation1_gardendetail);
        waitUntil(a::isFinishing);
        assertNull(record("gardens", "id", "6"));
    }

    // G7 Approve or reject a rental
    @Test
    public void g7_approve_rentsTheGardenOut() throws Exception {
        GardenDetailActivity a = gardenDetail("2");
        // Garden 2 has a rental awaiting approval; the right operation approves it and sets state
        // "3".
        click(a, R.id.tv_operation2_gardendetail);
        waitToast("已同意租赁申请");
        assertEquals("3", record("gardens", "id", "2").get("state").getAsString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void g7_reject_freesTheGardenAgain() throws Exception {
        GardenDetailActivity a = gardenDetail("2");
        // The left operation rejects the rental, which returns the garden to state "1" and drops
        // order_info from its row.
        click(a, R.id.tv_operation1_gardendetail);
        waitToast("已拒绝租赁申请");
        assertEquals("1", record("gardens", "id", "2").get("state").getAsString());
        assertFalse(record("gardens", "id", "2").has("order_info"));
    }

    // G8 Rejection reason popup
    @Test
    public void g8_reason_popupShowsWhyTheGardenWasRejected() throws Exception {
        GardenDetailActivity a = gardenDetail("6");
        // For rejected garden 6 the right operation shows the stored verify_reason in a popup.
        click(a, R.id.tv_operation2_gardendetail);
        assertEquals("土地权证信息不完整", popupText());
        popup().getContentView().findViewById(R.id.btn_ok).performClick();
        assertFalse(popup().isShowing());
        // without a reason the popup says so; the detail reloads on "Gardendetail"
        record("gardens", "id", "6").addProperty("verify_reason", "");
        a.sendBroadcast(new Intent("Gardendetail"));
        // Waiting for the loading dialog to close ensures the reloaded row with the blank reason
        // is in place before the tap.
        waitUntil(() -> !a.getlDialog().isShowing());
        click(a, R.id.tv_operation2_gardendetail);
        assertEquals("拒绝原因", popupText());
    }

    // G9 Live camera
    @Test
    public void g9_liveCamera_opensThePlayerWithTheStreamOrThePlatformsAddress() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        ViewGroup strip = (ViewGroup) a.findViewById(R.id.ll_live);
        // The strip holds one tappable view per camera, labelled in order.
        assertEquals(Arrays.asList("直播1", "直播2"), visibleTexts(strip));
        strip.getChildAt(1).performClick();
        Intent player = next(a);
        assertEquals(server.baseUrl().replace("http", "rtsp") + "/live/2",
                ((com.belrimex.eatinczmerchant.mod.CameraBean) player.getSerializableExtra("camera_bean")).getPlayUrl());
        // camera 1 is on the camera platform: its address goes through AllcamSdk
        strip.getChildAt(0).performClick();
        // Camera 1 must instead open the player with an HTTP stream address served by the test
        // server.
        player = assertOpened(a, RealTimeVideoPlayerActivity.class);
        assertEquals(server.baseUrl() + "/live/1.m3u8",
                ((com.belrimex.eatinczmerchant.mod.CameraBean) player.getSerializableExtra("camera_bean")).getPlayUrl());
    }

    // G10 Intro video
    @Test
    public void g10_introVideo_playsFullScreen() throws Exception {
        GardenDetailActivity a = gardenDetail("1");
        // The intro video must open with garden 1's stored URL among the visible texts.
        click(a, R.id.iv_playvideo_gardendetail);
        assertTrue(visibleTexts(a.findViewById(android.R.id.content)).contains(server.baseUrl() + "/files/garden1.mp4"));
    }

    // G11 VR tour
    @Test
    public void g11_vr_opensTheTourPage() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        // Garden 3 has a VR page that opens in a web screen; garden 1 has none, so its VR button
        // stays hidden.
        click(a, R.id.iv_vr_gardendetail);
        Activity web = follow(a);
        assertEquals("VR", text(web, R.id.titlebar_name));
        assertEquals(server.baseUrl() + "/files/vr3.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertFalse(gardenDetail("1").findViewById(R.id.iv_vr_gardendetail).isShown());
    }

    // G12 Chat with the tenant
    @Test
    public void g12_contact_opensAPrivateChatWithTheTenant() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        // Contact starts a chat through a rong-scheme URI whose query carries the tenant's user id
        // as targetId and their nickname as title.
        click(a, R.id.iv_contact_gardendetail);
        Intent chat = next(a);
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("u_1", chat.getData().getQueryParameter("targetId"));
        assertEquals("张三", chat.getData().getQueryParameter("title"));
    }

    @Test
    public void g12_contact_secondChatUsesTheCachedName() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        click(a, R.id.iv_contact_gardendetail);
        next(a);
        // After the first chat every user's nickname changes on the server. The second chat must
        // still show the first name, so that name must not be fetched again.
        for (JsonElement u : server.table("users")) {
            u.getAsJsonObject().addProperty("nickname", "改名");
        }
        click(a, R.id.iv_contact_gardendetail);
        assertEquals("张三", shadowOf(a).getNextStartedActivity().getData().getQueryParameter("title"));
    }

    // G13 Garden invoice
    @Test
    public void g13_invoice_opensTheTenantsInvoice() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        // The invoice screen shows the tenant's invoice head type and name. Garden 1 is not
        // rented, so its invoice link stays hidden.
        click(a, R.id.tv_invoice_gardendetail);
        Activity invoice = follow(a);
        assertEquals("个人", text(invoice, R.id.tv_invoice_head));
        assertEquals("张三", text(invoice, R.id.tv_invoice_headname));
        assertFalse(gardenDetail("1").findViewById(R.id.tv_invoice_gardendetail).isShown());
    }

    // G14 Tenant info
    @Test
    public void g14_tenant_showsFiguresByAreaAndOpensTheirDish() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        click(a, R.id.ll_order_gardendetail);
        Activity tenant = follow(a);
        // In this data profit is income minus cost: 6000.00 − 1200.00 = 4800.00.
        assertEquals(Arrays.asList("收入：6000.00", "利润：4800.00", "成本：1200.00"), Arrays.asList(
                text(tenant, R.id.tv_inmoney_tenant), text(tenant, R.id.tv_lrmoney_tenant), text(tenant, R.id.tv_cbmoney_tenant)));
        ListView dishes = (ListView) tenant.findViewById(R.id.mlv_tenant);
        // Tapping the first dish must open the food screen with its id and type "tenant".
        dishes.performItemClick(null, 0, 0);
        Intent food = next(tenant);
        assertEquals("1", food.getStringExtra("goods_food_id"));
        assertEquals("tenant", food.getStringExtra("type"));
    }

    @Test
    public void g14_tenant_rentalTimeWithoutClock_showsNoEnd() throws Exception {
        // A verify_time holding only a date makes the period show its start and separator with no
        // end.
        record("gardens", "id", "3").getAsJsonObject("order_info").addProperty("verify_time", "2024-05-01");
        GardenDetailActivity a = gardenDetail("3");
        click(a, R.id.ll_order_gardendetail);
        assertEquals("2024-05-01至", text(follow(a), R.id.tv_data_tenant));
    }

    @Test
    public void g14_tenant_notOpenedWhileTheRentalAwaitsApproval() throws Exception {
        GardenDetailActivity a = gardenDetail("2");
        // While garden 2's rental awaits approval, tapping the order row must start nothing.
        click(a, R.id.ll_order_gardendetail);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // G15 Growth records
    @Test
    public void g15_growthRecords_listsTheRentalsRecordsNewestFirst() throws Exception {
        GardenDetailActivity a = gardenDetail("3");
        click(a, R.id.tv_plantrecord_more);
        Activity records = follow(a);
        ListView list = (ListView) records.findViewById(R.id.lv_listview);
        // The adapter is set only once the records arrive, so the test polls for it before
        // counting.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("成长记录", text(records, R.id.titlebar_name));
        assertEquals(4, list.getAdapter().getCount());
        // The four seeded records are listed newest first, so this title must lead.
        assertEquals("第一茬采收", title(list, 0));
    }

    @Test
    public void g15_growthRecords_pageAndRefresh() throws Exception {
        // Eight older copies make twelve records. The first page shows ten, the next load adds two
        // and a further load only toasts.
        for (int i = 0; i < 8; i++) {
            JsonObject r = server.table("plant_records").get(0).getAsJsonObject().deepCopy();
            r.addProperty("id", "" + (100 + i));
            r.addProperty("title", "记录" + i);
            r.addProperty("create_time", "2000-01-0" + (i + 1) + " 08:00:00");
            server.table("plant_records").add(r);
        }
        GardenDetailActivity a = gardenDetail("3");
        click(a, R.id.tv_plantrecord_more);
        Activity records = follow(a);
        ListView list = (ListView) records.findViewById(R.id.lv_listview);
        BGARefreshLayout refresh = (BGARefreshLayout) records.findViewById(R.id.rl_listview_refresh);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        loadMoreAfterALostTry(refresh);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        refresh.beginLoadingMore();
        waitToast("无更多数据");
        // The record at table index 3 is the newest, so after it is removed a different record
        // leads the list.
        server.table("plant_records").remove(3);
        refresh.beginRefreshing();
        // Eleven records remain but a refresh shows only the first ten, so refreshing replaces the
        // list instead of appending to it.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals("搭架绑蔓", title(list, 0));
    }

    // G4 Garden detail: status 100, the token is no longer known
    @Test
    public void g4_detail_unknownTokenGoesToLogin() throws Exception {
        // Logging out on the server leaves the app holding a token the server no longer accepts.
        // Opening a detail must then start login and clear the stored user.
        post("v1shop/shop/logout", "token", login(ROLE0_PHONE));
        GardenDetailActivity a = start(GardenDetailActivity.class, new Intent().putExtra("goods_garden_id", "3"));
        assertOpened(a, LoginActivity.class);
        assertNull(LocalData.getInstance().getUserInfo());
    }

    // ---- helpers ----

    /** Role "0" shop: MainActivity with its second tab tapped; returns the gardens tab's view. */
    private View gardensTab() throws Exception {
        login(ROLE0_PHONE);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.main_rb_wdcp);
        waitUntil(() -> main.findViewById(R.id.vp_goods) != null);
        // Going two parents up from the pager returns a view that also holds the tab's title bar
        // and labels, which the tab tests read.
        return (View) main.findViewById(R.id.vp_goods).getParent().getParent();
    }

    private View page(View root, int index) {
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_goods);
        // Reads the page's view through the fragment the adapter returns for that index.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private GridView grid(View root, int index) {
        // Every status page uses the same grid id, so the page index picks the grid.
        return (GridView) page(root, index).findViewById(R.id.lv_gridview);
    }

    private List<String> cell(GridView grid, int position) {
        return visibleTexts(row(grid, position));
    }

    private List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // Stops at zero while the adapter is unset, so polling callers get an empty list instead
        // of a null error. The first visible text of each cell is the garden name.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(cell(grid, i).get(0));
        }
        return names;
    }

    private String shown(Activity a, int id) {
        // Hidden views yield "" so that visibility and text compare as one string.
        return a.findViewById(id).isShown() ? text(a, id) : "";
    }

    private String title(ListView list, int position) {
        // Reads the record title from the list row at that position.
        return text(row(list, position), R.id.tv_name_plantrecord);
    }
}
