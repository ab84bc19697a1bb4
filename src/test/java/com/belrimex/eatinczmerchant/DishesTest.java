/*
 * Drives the merchant's dish screens under Robolectric against the test server's tables, logged in
 * as the role-1 shop. It asserts on views, started intents, toasts and the server records left
 * afterwards. Most tests reach a screen the way a user does: helpers such as dishesTab,
 * namePicker, specPicker, publishWithoutSpecs and detail chain the start and follow calls, so each
 * screen exists only after the one before it has opened it. Tests edit server.table rows before
 * starting a screen so that the first load sees the change. They point the api.server property at
 * an unreachable port to make requests fail. Results from child screens are replayed into their
 * caller by answer.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.activity.AddFoodActivity;
import com.belrimex.eatinczmerchant.activity.FoodCommentActivity;
import com.belrimex.eatinczmerchant.activity.FoodDetailActivity;
import com.belrimex.eatinczmerchant.activity.FoodTypeActivity;
import com.belrimex.eatinczmerchant.activity.FoodTypeActivity2;
import com.belrimex.eatinczmerchant.activity.FoodTypeActivity3;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity1;
import com.belrimex.eatinczmerchant.activity.VarietyofdishesActivity;
import com.belrimex.eatinczmerchant.adapter.PicAdapter;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.adapter.PicAdapter1;
import com.belrimex.eatinczmerchant.mod.FoodtypeJsonInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** F1–F13: the dishes of the role "1" shop (seed shop 2: dish 6 on sale, 7 taken off, 8 pending, 9 rejected). */
public class DishesTest extends AppTestBase {

    // F1 Dishes tab
    @Test
    public void f1_dishesTab_listsOnSaleAndTakenOffWithCounts() throws Exception {
        // dishesTab logs in, opens the main screen and switches to the dishes tab. The tab labels
        // carry counts that load from the server, so the test waits for them instead of reading
        // them at once.
        Activity main = dishesTab();
        waitText(main, R.id.rb_sj, "上市中(1)");
        waitText(main, R.id.rb_xj, "已下架(1)");
        // Page 0 of the pager is the on-sale list and page 1 is the taken-off list. Seed dish 6 is
        // on sale and dish 7 is taken off, so each page holds one name.
        assertEquals(List.of("有机长茄"), names(page(main, 0)));
        assertEquals(List.of("草莓"), names(page(main, 1)));
        // Tapping the taken-off radio button must move the pager to page 1.
        main.findViewById(R.id.rb_xj).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_varietyofdishes)).getCurrentItem());
    }

    // F2 Pending and rejected dishes
    @Test
    public void f2_pendingButton_opensPendingAndRejectedLists() throws Exception {
        Activity main = dishesTab();
        // The title bar's right button is looked up inside the dishes tab's own view, because the
        // other tabs also have title bars with that id.
        tap(dishes(main), R.id.titlebar_right);
        Activity pending = follow(main);
        waitText(pending, R.id.rb_sj, "待审核(1)");
        waitText(pending, R.id.rb_xj, "已拒绝(1)");
        // The screen opened from the dishes tab lists pending dish 8 on page 0 and rejected dish 9
        // on page 1.
        assertEquals(List.of("圆茄"), names(page(pending, 0)));
        assertEquals(List.of("小白菜"), names(page(pending, 1)));
    }

    // F3 Dish list
    @Test
    public void f3_searchNarrowsList_rowOpensDetail() throws Exception {
        // A copy of dish 6 is added with id 10 and a new name, so the on-sale list has two rows
        // before the search narrows it.
        JsonObject radish = record("foods", "id", "6").deepCopy();
        radish.addProperty("id", "10");
        radish.addProperty("name", "樱桃萝卜");
        server.table("foods").add(radish);
        Activity main = dishesTab();
        View onSale = page(main, 0);
        // The test waits for both rows before typing, so the search filters the loaded data rather
        // than a list that is still loading.
        waitUntil(() -> names(onSale).size() == 2);
        ((TextView) onSale.findViewById(R.id.et_search_name)).setText("长茄");
        assertEquals(List.of("有机长茄"), names(onSale));
        ListView lv = onSale.findViewById(R.id.lv_listview);
        lv.performItemClick(null, 0, 0);
        // The row click starts the detail screen, with the dish id carried under goods_food_id.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("goods_food_id"));
    }

    @Test
    public void f3_refreshAfterLastDishLeaves_emptiesListAndSearch() throws Exception {
        Activity main = dishesTab();
        View onSale = page(main, 0);
        waitUntil(() -> names(onSale).size() == 1);
        // Only the server record changes here; the list keeps showing the dish until the
        // pull-to-refresh reloads it.
        record("foods", "id", "6").addProperty("is_on_sale", "0");
        ((BGARefreshLayout) onSale.findViewById(R.id.rl_listview_refresh)).beginRefreshing();
        // After the refresh the on-sale count drops to 0 and the list empties.
        waitText(main, R.id.rb_sj, "上市中(0)");
        assertEquals(List.of(), names(onSale));
        ((TextView) onSale.findViewById(R.id.et_search_name)).setText("长茄");
        assertEquals(List.of(), names(onSale));
    }

    @Test
    public void f3_unknownToken_leadsToLogin() throws Exception {
        // login returns the token. Logging that token out on the server makes it unknown while the
        // app still holds it locally.
        post("v1shop/shop/logout", "token", login(ROLE1_PHONE));
        Activity pending = start(VarietyofdishesActivity.class);
        // The request for the pending screen is refused for the unknown token. That must open
        // login and clear the stored user info.
        assertOpened(pending, LoginActivity.class);
        assertNull(LocalData.getInstance().getUserInfo());
    }

    // F4 Pick category
    @Test
    public void f4_addButton_opensCategories_subcategoryOpensNamePicker() throws Exception {
        Activity main = dishesTab();
        // The add button sits inside the dishes tab's view and opens the category grid.
        tap(dishes(main), R.id.iv_add_cp);
        Activity types = follow(main);
        AdapterView<?> grid = types.findViewById(R.id.gv_foodtype);
        waitUntil(() -> grid.getAdapter() != null);
        // The top-level categories come from the food_types table in seed order.
        assertEquals(List.of("蔬菜", "水果"), texts(grid, R.id.tv_title_foodtype));
        grid.performItemClick(null, 0, 0);
        Activity sub = follow(types);
        assertEquals("蔬菜", text(sub, R.id.titlebar_name));
        // tapText searches the window for a visible, clickable TextView whose text matches
        // exactly, so sub-categories shown as tags can be tapped.
        tapText(sub, "番茄");
        // The name picker receives the sub-category's tree id and its name.
        Intent names = assertOpened(sub, FoodTypeActivity2.class);
        assertEquals("101", names.getStringExtra("tree_id"));
        assertEquals("番茄", names.getStringExtra("name"));
    }

    @Test
    public void f4_reusedRowOfAGroupWithoutNames_showsNoNames() throws Exception {
        JsonObject empty = new JsonObject();
        empty.addProperty("name", "菌菇类");
        empty.add("sons", new JsonArray());
        // A group with an empty sons array is appended under the first category, which gives the
        // sub-category list a third row that has no names.
        server.table("food_types").get(0).getAsJsonObject().getAsJsonArray("sons").add(empty);
        login(ROLE1_PHONE);
        Activity types = start(FoodTypeActivity.class);
        AdapterView<?> grid = types.findViewById(R.id.gv_foodtype);
        waitUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        ListView groups = follow(types).findViewById(R.id.lv_foodtype1);
        // Row 0's view is passed as convertView for position 2. The adapter must therefore drop
        // the grid adapter on the reused row instead of keeping row 0's names.
        View reused = groups.getAdapter().getView(2, row(groups, 0), groups);
        assertEquals("菌菇类：", text(reused, R.id.tv_foodtype1));
        assertNull(((AdapterView<?>) reused.findViewById(R.id.gv_foodtype1)).getAdapter());
    }

    // F5 Pick dish name
    @Test
    public void f5_nameTag_opensSpecPickerWithThatName() throws Exception {
        // namePicker goes through category 0 and taps the given sub-category, so the picker shows
        // that sub-category's dish names.
        Activity names = namePicker("番茄");
        tapText(names, "樱桃番茄");
        Intent specs = assertOpened(names, FoodTypeActivity3.class);
        // The chosen name, together with its sub-category's tree id, is passed on to the spec
        // picker.
        assertEquals("樱桃番茄", specs.getStringExtra("food_name"));
        assertEquals("101", specs.getStringExtra("tree_id"));
    }

    @Test
    public void f5_allWithoutSpecs_goesStraightToPublishNamedAfterCategory() throws Exception {
        // In this seed the 全部 entry of 茄子 has no specs, so the picker skips the spec screen and
        // names the dish after the sub-category.
        Activity names = namePicker("茄子");
        tapText(names, "全部");
        Intent add = assertOpened(names, AddFoodActivity.class);
        assertEquals("茄子", add.getStringExtra("food_name"));
        // The spec list passed on is present but empty.
        assertEquals(0, ((List<?>) add.getSerializableExtra("foodtypejsonlist")).size());
        tapText(names, "全部"); // a second tap clears the choice and goes nowhere
        assertNull(shadowOf(names).getNextStartedActivity());
    }

    // F6 Pick specs
    @Test
    public void f6_allSpecsChosen_opensPublishWithThem() throws Exception {
        // specPicker reaches the spec screen for the name 番茄 inside the sub-category 番茄.
        Activity specs = specPicker();
        tapText(specs, "外地");
        tapText(specs, "小果");
        // find reads the tag again after the tap; a chosen tag takes the bg_title colour.
        TextView chosen = (TextView) find(specs.getWindow().getDecorView(), "小果");
        assertEquals(specs.getResources().getColor(R.color.bg_title), chosen.getCurrentTextColor());
        click(specs, R.id.bt_submit_foodtype3);
        Intent add = assertOpened(specs, AddFoodActivity.class);
        // specsOf turns the passed FoodtypeJsonInfo list into key=value pairs in list order, one
        // pair for each spec row that was chosen.
        assertEquals("[产地=外地, 规格=小果]", specsOf(add));
        assertEquals("番茄", add.getStringExtra("food_name"));
    }

    @Test
    public void f6_specUnchosenAgain_isAskedForAndBlocksSubmit() throws Exception {
        Activity specs = specPicker();
        // Tapping 大果 a second time unchooses it. One spec row is then left without a choice, so
        // submit is refused with a toast and opens nothing.
        tapText(specs, "本地");
        tapText(specs, "大果");
        tapText(specs, "大果");
        click(specs, R.id.bt_submit_foodtype3);
        assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(specs).getNextStartedActivity());
    }

    @Test
    public void f6_reusedRowOfASpecWithoutOptions_showsNoOptions() throws Exception {
        JsonObject packing = new JsonObject();
        packing.addProperty("select", "包装");
        packing.add("option", new JsonArray());
        // A spec with an empty option array is appended to the first dish name's attr list, which
        // gives the spec list a third row that has no options.
        server.table("food_types").get(0).getAsJsonObject().getAsJsonArray("sons").get(0).getAsJsonObject()
                .getAsJsonArray("sons").get(0).getAsJsonObject().getAsJsonArray("attr").add(packing);
        ListView specs = specPicker().findViewById(R.id.lv_foodtype3);
        // As in F4, row 0's view is reused for row 2. The flow layout must be emptied rather than
        // keep row 0's tags.
        View reused = specs.getAdapter().getView(2, row(specs, 0), specs);
        assertEquals(0, ((ViewGroup) reused.findViewById(R.id.flowlayout_foodtype3)).getChildCount());
    }

    // F7 Publish a dish
    @Test
    public void f7_publish_uploadsPicturesAndAddsDishForReview() throws Exception {
        // Permissions are granted before the publish screen opens, so its camera, storage and
        // location steps can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity specs = specPicker();
        tapText(specs, "本地");
        tapText(specs, "大果");
        click(specs, R.id.bt_submit_foodtype3);
        Activity add = follow(specs);
        // type fills a text field. pick keeps tapping its field until the popup lists the item,
        // because those lists load when the popup opens.
        type(add, R.id.et_price_addfood, "6.5");
        pick(add, R.id.tv_unit_addfood, "kg");
        type(add, R.id.et_amount_addfood, "80");
        type(add, R.id.et_brand_addfood, "城北");
        pick(add, R.id.tv_fromplace_addfood, "绿野一号大棚");
        type(add, R.id.et_discription_addfood, "沙瓤番茄");
        click(add, R.id.ll_yes);
        AdapterView<?> services = add.findViewById(R.id.gv_services_addfood);
        waitUntil(() -> services.getAdapter() != null);
        // Service 0 is chosen, and service 1 is tapped twice so that it ends unchosen. The record
        // later expects special_service to be 包邮 alone.
        row(services, 0).performClick();
        row(services, 1).performClick();
        row(services, 1).performClick();
        // The address screen returns an address, a latitude and a longitude; answer hands that
        // result back to the publish screen.
        click(add, R.id.tv_address_addfood);
        Activity map = follow(add);
        type(map, R.id.et_address_mappoint, "北郊区绿野路1号");
        type(map, R.id.et_lat_mappoint, "30.5");
        type(map, R.id.et_lng_mappoint, "114.3");
        click(map, R.id.bt_mappoint);
        answer(add, map);
        click(add, R.id.iv_sm_addfood);
        Activity scan = follow(add);
        // Submitting the scan screen before a number is typed is refused with a toast.
        click(scan, R.id.bt_write);
        assertEquals("请输入编号", ShadowToast.getTextOfLatestToast());
        type(scan, R.id.et_wlno_write, "ZS-001");
        click(scan, R.id.bt_write);
        answer(add, scan);
        // photo writes a small file that starts with the PNG signature bytes into the app's
        // pictures dir; choosePhoto then picks row 0 of the picker.
        photo(add);
        AdapterView<?> banners = add.findViewById(R.id.gv_pic_addfood);
        AdapterView<?> intro = add.findViewById(R.id.gv_picdiscription_addfood);
        // The banner grid uses a single-choice picker and the description grid a multi-choice one.
        // Each wait lasts until that adapter's URL list has grown by one.
        banners.performItemClick(null, 0, 0);
        choosePhoto(add, false);
        waitUntil(() -> ((PicAdapter) banners.getAdapter()).geturlLists().size() == 1);
        intro.performItemClick(null, 0, 0);
        choosePhoto(add, true);
        waitUntil(() -> ((PicAdapter1) intro.getAdapter()).geturlLists().size() == 1);
        // a submit lost on the network, then a second banner: each banner is uploaded once, for its own place
        System.setProperty("api.server", "http://127.0.0.1:1");
        click(add, R.id.bt_submit_addfood);
        waitUntil(() -> !((BaseActivity) add).getlDialog().isShowing());
        // The real server is restored before the second banner is picked.
        System.setProperty("api.server", server.baseUrl());
        // The second banner's bytes differ from the first, so the file served for banner position
        // 1 can be told apart.
        byte[] second = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        Files.write(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "dish.png").toPath(), second);
        banners.performItemClick(null, 1, 1);
        choosePhoto(add, false);
        waitUntil(() -> ((PicAdapter) banners.getAdapter()).geturlLists().size() == 2);

        click(add, R.id.bt_submit_addfood);
        // The seed holds 9 dishes, so a 10th record shows the submit landed, and index 9 is the
        // new dish.
        waitUntil(() -> server.table("foods").size() == 10);
        JsonObject dish = server.table("foods").get(9).getAsJsonObject();
        // One joined string checks the whole record at once: the name with the chosen specs, the
        // price at two decimals, the unit, weight 1 for kg, and then the service, certificate and
        // address chosen above.
        assertEquals("番茄 本地 大果|6.50|kg|1|0|7|包邮|ZS-001|北郊区绿野路1号", dish.get("name").getAsString() + "|"
                + str(dish, "price") + "|" + str(dish, "unit") + "|" + str(dish, "heavy") + "|" + str(dish, "verify_state")
                + "|" + str(dish, "garden_id") + "|" + str(dish, "special_service") + "|" + str(dish, "certificate")
                + "|" + str(dish, "from_place"));
        assertTrue(str(dish, "goods_banners").contains(server.baseUrl() + "/files/"));
        // Banner 1 must serve the second file's bytes. This shows each banner was uploaded for its
        // own place, even after the failed submit.
        try (InputStream in = new URL(str(dish.getAsJsonArray("goods_banners").get(1).getAsJsonObject(), "url")).openStream()) {
            assertArrayEquals(second, in.readAllBytes());
        }
        assertTrue(str(dish, "goods_pics").contains(server.baseUrl() + "/files/"));
        // On success the publish screen finishes. The spec screen and the category screen, reached
        // through its static instant field, finish too, closing the whole chain.
        waitUntil(() -> add.isFinishing());
        assertTrue(specs.isFinishing() && FoodTypeActivity.instant.isFinishing());
    }

    @Test
    public void f7_submitWithoutPrice_asksForItAndAddsNothing() throws Exception {
        // publishWithoutSpecs reaches the publish screen through 茄子 and 长茄, skipping the spec
        // screen.
        Activity add = publishWithoutSpecs();
        click(add, R.id.bt_submit_addfood);
        // The price check stops the submit before anything is added, so the table stays at the 9
        // seed dishes.
        assertEquals("请输入菜品价格", ShadowToast.getTextOfLatestToast());
        assertEquals(9, server.table("foods").size());
    }

    @Test
    public void f7_unitWithoutKnownWeight_clearsWeight() throws Exception {
        Activity add = publishWithoutSpecs();
        // Unit g fills the weight with 0.001, in the same scale as kg giving 1 in F7. The unit 个
        // has no fixed weight, so the field is cleared.
        pick(add, R.id.tv_unit_addfood, "g");
        assertEquals("0.001", text(add, R.id.et_weight_addfood));
        pick(add, R.id.tv_unit_addfood, "个");
        assertEquals("", text(add, R.id.et_weight_addfood));
    }

    // F8 Dish detail
    @Test
    public void f8_detail_showsDishAndOnSaleOperations() throws Exception {
        Activity detail = detail("6");
        waitText(detail, R.id.tv_name_fooddetail, "有机长茄");
        // A single joined assertion covers the price, unit, spec line, comment count, description,
        // and the two operation labels for an on-sale dish.
        assertEquals("6.00| 元/斤|名字：长茄|评价（1）|大棚有机种植|下 架|保 存", text(detail, R.id.tv_price_fooddetail)
                + "|" + text(detail, R.id.tv_priceunit_fooddetail) + "|" + text(detail, R.id.tv_guige_fooddetail)
                + "|" + text(detail, R.id.tv_commentnum_fooddetail) + "|" + text(detail, R.id.tv_discription_fooddetail)
                + "|" + text(detail, R.id.tv_operation1_fooddetail) + "|" + text(detail, R.id.tv_operation2_fooddetail));
        assertEquals(List.of("有机认证"), texts(detail.findViewById(R.id.gv_services_fooddetail), R.id.tv_service));
    }

    @Test
    public void f8_htmlDescription_showsInWebView() throws Exception {
        // A non-empty describe_html switches the description to the web view and hides the plain
        // text.
        record("foods", "id", "6").addProperty("describe_html", "<p>大棚</p>");
        Activity detail = detail("6");
        waitText(detail, R.id.tv_name_fooddetail, "有机长茄");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.wv_fooddetail).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_discription_fooddetail).getVisibility());
    }

    @Test
    public void f8_pendingDishOrTenantView_offersNoOperations() throws Exception {
        Activity pending = detail("8");
        waitText(pending, R.id.tv_name_fooddetail, "圆茄");
        // The type extra tenant opens the detail in view-only mode. Both this screen and pending
        // dish 8 hide the operations and the price editor.
        Activity tenant = start(FoodDetailActivity.class, new Intent().putExtra("goods_food_id", "6").putExtra("type", "tenant"));
        waitText(tenant, R.id.tv_name_fooddetail, "有机长茄");
        for (Activity a : new Activity[]{pending, tenant}) {
            assertEquals(View.GONE, a.findViewById(R.id.tv_operation1_fooddetail).getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.et_price_fooddetail).getVisibility());
        }
    }

    @Test
    public void f8_otherShopsDish_showsServerMessage() throws Exception {
        // Dish 1 belongs to another shop, and the server's error message becomes the toast text.
        detail("1");
        waitToast("记录不存在：1");
    }

    @Test
    public void f8_unknownToken_leadsToLogin() throws Exception {
        post("v1shop/shop/logout", "token", login(ROLE1_PHONE));
        Activity detail = start(FoodDetailActivity.class, new Intent().putExtra("goods_food_id", "6"));
        assertOpened(detail, LoginActivity.class);
    }

    // F9 Take off sale / restore
    @Test
    public void f9_takeOff_movesDishToTakenOffTab() throws Exception {
        Activity main = dishesTab();
        View onSale = page(main, 0);
        waitUntil(() -> names(onSale).size() == 1);
        ((ListView) onSale.findViewById(R.id.lv_listview)).performItemClick(null, 0, 0);
        Activity detail = follow(main);
        waitText(detail, R.id.tv_operation1_fooddetail, "下 架");
        click(detail, R.id.tv_operation1_fooddetail);
        waitToast("已下架");
        assertTrue(detail.isFinishing());
        // Both tab counts change without the test refreshing, so the tab reloads after the dish is
        // taken off.
        waitText(main, R.id.rb_xj, "已下架(2)");
        waitText(main, R.id.rb_sj, "上市中(0)");
    }

    @Test
    public void f9_restore_putsDishBackOnSale() throws Exception {
        Activity detail = detail("7");
        // For a taken-off dish, the second operation is restore and the first is delete, as used
        // in F10.
        waitText(detail, R.id.tv_operation2_fooddetail, "恢 复");
        click(detail, R.id.tv_operation2_fooddetail);
        waitToast("已恢复上架");
        assertEquals("1", str(record("foods", "id", "7"), "is_on_sale"));
    }

    // F10 Delete a dish
    @Test
    public void f10_deleteTakenOffDish_removesIt() throws Exception {
        Activity detail = detail("7");
        waitText(detail, R.id.tv_operation1_fooddetail, "删 除");
        click(detail, R.id.tv_operation1_fooddetail);
        waitToast("删除成功");
        // record returns null once the row is gone from the table.
        assertNull(record("foods", "id", "7"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void f10_deleteRejectedDish_removesIt() throws Exception {
        Activity detail = detail("9");
        waitText(detail, R.id.tv_operation1_fooddetail, "删 除");
        click(detail, R.id.tv_operation1_fooddetail);
        waitToast("删除成功");
        assertNull(record("foods", "id", "9"));
    }

    // F11 Edit price and stock
    @Test
    public void f11_save_updatesPriceAndStock() throws Exception {
        Activity detail = detail("6");
        waitText(detail, R.id.tv_operation2_fooddetail, "保 存");
        type(detail, R.id.et_price_fooddetail, "7.5");
        type(detail, R.id.et_amount_fooddetail, "150");
        click(detail, R.id.tv_operation2_fooddetail);
        waitToast("保存成功");
        // Price 7.5 is stored as 7.50, and the stock goes into left_amount.
        assertEquals("7.50/150", str(record("foods", "id", "6"), "price") + "/" + str(record("foods", "id", "6"), "left_amount"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void f11_emptyStock_showsServerMessageAndLeavesPriceAndStock() throws Exception {
        Activity detail = detail("6");
        waitText(detail, R.id.tv_operation2_fooddetail, "保 存");
        type(detail, R.id.et_price_fooddetail, "7.5");
        // With the stock left empty, the save shows the server's missing-parameter message. Price
        // and stock keep their seed values, and the detail stays open.
        type(detail, R.id.et_amount_fooddetail, "");
        click(detail, R.id.tv_operation2_fooddetail);
        waitToast("缺少参数：left_amount");
        assertEquals("6.00/200", str(record("foods", "id", "6"), "price") + "/" + str(record("foods", "id", "6"), "left_amount"));
        assertFalse(detail.isFinishing());
    }

    // F12 Rejection reason popup
    @Test
    public void f12_rejectionReason_showsServerReasonOrPlaceholder() throws Exception {
        Activity detail = detail("9");
        // For a rejected dish, the second operation shows the rejection reason in a popup.
        waitText(detail, R.id.tv_operation2_fooddetail, "拒绝原因");
        click(detail, R.id.tv_operation2_fooddetail);
        assertEquals("价格填写有误", popupText());
        // without a reason the popup says so
        record("foods", "id", "9").addProperty("verify_reason", "");
        Activity again = detail("9");
        waitText(again, R.id.tv_operation2_fooddetail, "拒绝原因");
        click(again, R.id.tv_operation2_fooddetail);
        assertEquals("拒绝原因", popupText());
    }

    // F13 Dish comments
    @Test
    public void f13_commentRow_opensCommentsWithCounts() throws Exception {
        Activity detail = detail("6");
        waitText(detail, R.id.tv_commentnum_fooddetail, "评价（1）");
        click(detail, R.id.ll_comment_fooddetail);
        Activity comments = follow(detail);
        // The per-tab counts load from the server. Once 全部 and 差评 are shown, 好评 is read directly.
        waitText(comments, R.id.rb_qb, "全部(1)");
        waitText(comments, R.id.rb_cp, "差评(0)");
        assertEquals("好评(1)", text(comments, R.id.rb_hp));
        // Page 0 of the comment pager is the all-comments list.
        assertEquals(List.of("茄子不错"), texts(page(comments, 0).findViewById(R.id.lv_listview), R.id.tv_content_foodcomment));
    }

    @Test
    public void f13_detailNotLoaded_commentRowStillOpensTheDishsComments() throws Exception {
        login(ROLE1_PHONE);
        // Every request fails here, so the detail never loads. The comment row must still open the
        // comments using the id from the starting intent.
        System.setProperty("api.server", "http://127.0.0.1:1");
        Activity detail = start(FoodDetailActivity.class, new Intent().putExtra("goods_food_id", "6"));
        waitToast("网络请求失败，请稍后重试");
        click(detail, R.id.ll_comment_fooddetail);
        assertEquals("6", next(detail).getStringExtra("goods_food_id"));
    }

    @Test
    public void f13_reusedRowOfACommentWithoutPictures_showsNoPictures() throws Exception {
        // The role 0 account views dish 1's comments; in this seed there are two, and one of them
        // has pictures.
        login(ROLE0_PHONE);
        Activity comments = start(FoodCommentActivity.class, new Intent().putExtra("goods_food_id", "1"));
        ListView all = page(comments, 0).findViewById(R.id.lv_listview);
        waitUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
        List<String> contents = texts(all, R.id.tv_content_foodcomment);
        View withPictures = row(all, contents.indexOf("番茄很新鲜，沙瓤好吃"));
        // The row with pictures is reused for the comment that has none; its picture grid must be
        // left with no adapter.
        View reused = all.getAdapter().getView(contents.indexOf("番茄个头太小"), withPictures, all);
        assertNull(((AdapterView<?>) reused.findViewById(R.id.gv_pic_foodcomment)).getAdapter());
    }

    @Test
    public void f13_ratingTab_listsOnlyItsComments() throws Exception {
        login(ROLE0_PHONE);
        Activity comments = start(FoodCommentActivity.class, new Intent().putExtra("goods_food_id", "1"));
        // Page 3 is the bad-rating tab, and it holds only the one bad comment.
        waitText(comments, R.id.rb_cp, "差评(1)");
        assertEquals(List.of("番茄个头太小"), texts(page(comments, 3).findViewById(R.id.lv_listview), R.id.tv_content_foodcomment));
    }

    @Test
    public void f13_loadMore_appendsNextPageThenStops() throws Exception {
        // Eleven copies of comment row 4 are added with ids 10 to 20. The waits below expect 10
        // rows on the first page and 12 after one load-more, so the list pages by 10.
        for (int i = 10; i < 21; i++) {
            JsonObject c = server.table("comments").get(4).getAsJsonObject().deepCopy();
            c.addProperty("id", "" + i);
            server.table("comments").add(c);
        }
        login(ROLE1_PHONE);
        Activity comments = start(FoodCommentActivity.class, new Intent().putExtra("goods_food_id", "6"));
        ListView all = page(comments, 0).findViewById(R.id.lv_listview);
        waitUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 10);
        BGARefreshLayout refresh = page(comments, 0).findViewById(R.id.rl_listview_refresh);
        refresh.beginLoadingMore();
        waitUntil(() -> all.getAdapter().getCount() == 12);
        // A further load-more past the last page adds nothing and only shows a toast.
        refresh.beginLoadingMore();
        assertEquals("无更多数据", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private Activity dishesTab() throws Exception {
        login(ROLE1_PHONE);
        Activity main = start(MainActivity1.class);
        // main_rb_wdcp switches to the dishes tab, and the wait lasts until that tab's pager is in
        // the view tree.
        click(main, R.id.main_rb_wdcp);
        waitUntil(() -> main.findViewById(R.id.vp_varietyofdishes) != null);
        return main;
    }

    /** The dishes tab's own view (other tabs have title bars too). */
    private static View dishes(Activity main) {
        View v = main.findViewById(R.id.vp_varietyofdishes);
        // The loop climbs from the pager to the ancestor whose parent is main_fl. Lookups through
        // the returned view then stay inside this tab.
        while (((View) v.getParent()).getId() != R.id.main_fl) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View page(Activity a, int i) {
        // Comment screens and dish lists use different pager ids. Page i is taken as the pager's
        // i-th child, which relies on the pages being attached in order.
        ViewGroup pager = a.findViewById(a instanceof FoodCommentActivity ? R.id.vp_foodcomment : R.id.vp_varietyofdishes);
        return pager.getChildAt(i);
    }

    private static List<String> names(View page) {
        return texts(page.findViewById(R.id.lv_listview), R.id.tv_name_cp);
    }

    private static void tap(View root, int id) {
        // The assertion fails unless the view had a click listener to run.
        assertTrue(root.findViewById(id).performClick());
    }

    /** Taps the shown text that takes taps (tags, sub-categories, buttons). */
    private void tapText(Activity a, String text) {
        // A one-element array lets the lambda keep the match, so it can be tapped after the wait.
        View[] hit = new View[1];
        waitUntil(() -> (hit[0] = find(a.getWindow().getDecorView(), text)) != null);
        assertTrue(hit[0].performClick());
    }

    private static View find(View v, String text) {
        // Views that are not VISIBLE are skipped together with their children, so hidden copies of
        // a text are never tapped.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only clickable TextViews with exactly this text match, and the first one in depth-first
        // order wins.
        if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The name picker for a vegetable (first category) sub-category, reached as a user does. */
    private Activity namePicker(String name) throws Exception {
        login(ROLE1_PHONE);
        Activity types = start(FoodTypeActivity.class);
        AdapterView<?> grid = types.findViewById(R.id.gv_foodtype);
        waitUntil(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        Activity sub = follow(types);
        tapText(sub, name);
        return follow(sub);
    }

    private Activity specPicker() throws Exception {
        Activity names = namePicker("番茄");
        // Tapping the name 番茄 inside the 番茄 sub-category opens the spec screen.
        tapText(names, "番茄");
        return follow(names);
    }

    private Activity publishWithoutSpecs() throws Exception {
        Activity names = namePicker("茄子");
        tapText(names, "长茄");
        return follow(names);
    }

    @SuppressWarnings("unchecked")
    private static String specsOf(Intent add) {
        List<String> out = new ArrayList<>();
        for (FoodtypeJsonInfo s : (List<FoodtypeJsonInfo>) add.getSerializableExtra("foodtypejsonlist")) {
            out.add(s.getKey() + "=" + s.getValue());
        }
        return out.toString();
    }

    /** Taps the field until its list popup offers the item (the lists load on open), then picks it. */
    private void pick(Activity a, int field, String item) {
        // Each attempt taps the field. If the popup is missing or does not list the item yet, it
        // is dismissed and the next attempt taps again.
        waitUntil(() -> {
            a.findViewById(field).performClick();
            PopupWindow p = popup();
            if (p == null || !p.isShowing()) {
                return false;
            }
            // The items are read from the popup's lv_content list by the text of each row's
            // textview.
            ListView lv = p.getContentView().findViewById(R.id.lv_content);
            int i = texts(lv, R.id.textview).indexOf(item);
            if (i < 0) {
                p.dismiss();
                return false;
            }
            lv.performItemClick(null, i, i);
            return true;
        });
    }

    /** Hands the result the opened screen set back to the screen that asked for it. */
    private static void answer(Activity from, Activity opened) {
        // The opened screen must already have finished after setting its result.
        assertTrue(opened.isFinishing());
        // Replays the opened screen's starting intent, result code and result data into the
        // caller, as the framework would on return.
        shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private static void photo(Activity a) throws Exception {
        // F7 later overwrites this same file name in the same folder with new bytes for the second
        // banner.
        File f = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "dish.png");
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
    }

    /** Picks the photo in the picker the screen opened and hands the choice back. */
    private void choosePhoto(Activity from, boolean multi) throws Exception {
        Activity picker = follow(from);
        // The first ListView in the picker's window is used, and its row 0 is taken to be the
        // photo written by photo.
        ListView lv = find(picker.getWindow().getDecorView(), ListView.class, null);
        lv.performItemClick(null, 0, 0);
        // The multi-choice picker needs the 完成 confirm before it returns the choice.
        if (multi) {
            tapText(picker, "完成");
        }
        answer(from, picker);
    }

    private Activity detail(String id) throws Exception {
        // Every call logs in again before opening the detail, so F12 can open the same dish twice
        // in one test.
        login(ROLE1_PHONE);
        return start(FoodDetailActivity.class, new Intent().putExtra("goods_food_id", id));
    }
}
