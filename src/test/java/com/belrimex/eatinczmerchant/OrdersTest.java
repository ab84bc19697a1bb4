/*
 * Robolectric tests drive the merchant app's order screens against a fake server, whose tables are
 * read and changed through record and server.table. Each test logs in, starts an activity or moves
 * to the orders tab, presses views and waits for answers that arrive later, using waitUntil,
 * waitText or waitToast. It then checks both the screen and the stored records. The private
 * helpers at the end find a pager page's list by its fragment tag, press row buttons and flush the
 * main looper, and drive the company and remark dialogs.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.activity.AddFoodActivity;
import com.belrimex.eatinczmerchant.activity.CaptureActivity;
import com.belrimex.eatinczmerchant.activity.DistributionActivity;
import com.belrimex.eatinczmerchant.activity.EvaluateActivity;
import com.belrimex.eatinczmerchant.activity.IncomeActivity;
import com.belrimex.eatinczmerchant.activity.InvoiceActivity;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.LogisticsActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity;
import com.belrimex.eatinczmerchant.activity.OrderCommentActivity;
import com.belrimex.eatinczmerchant.activity.RefundActivity;
import com.belrimex.eatinczmerchant.activity.WebActivity;
import com.belrimex.eatinczmerchant.activity.WriteActivity;
import com.belrimex.eatinczmerchant.mod.FoodtypeJsonInfo;
import com.belrimex.util.PreferencesUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

/** Orders: the orders tab and its pages, shipping, refunds, delivery fees, ratings (jobs O1–O14). */
public class OrdersTest extends AppTestBase {

    // O1 Orders tab
    @Test
    public void o1_ordersTab_showsFivePagesBadgeAndBillShortcut() throws Exception {
        // openOrders logs in, starts MainActivity and switches to the orders tab.
        MainActivity main = openOrders();
        // The badge fills in only after a load, so it is waited on. Its "2" matches the two rows
        // that page 1 lists in the next test.
        waitText(main, R.id.tv_tab_num, "2");
        // containsAll ignores the order of the tab labels and any other visible texts.
        assertTrue(visibleTexts(main.findViewById(R.id.stv)).containsAll(Arrays.asList("全部订单", "待处理", "已发货", "已评价", "退款")));
        assertTrue(main.findViewById(R.id.titlebar_search).isShown());
        click(main, R.id.titlebar_search);
        // getNextStartedActivity reads the intent Robolectric recorded, so no second activity has
        // to be running.
        assertEquals(IncomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // O2 Orders by status
    @Test
    public void o2_ordersByStatus_listsTheTabsOrders() throws Exception {
        // Page index 1 of the pager; list returns only once the adapter has rows.
        ListView lv = list(openOrders(), 1);
        assertEquals(2, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("订单号：S202400001", text(r, R.id.tv_no_order));
        assertEquals("备货中", text(r, R.id.tv_type_order));
        assertEquals("21.00元", text(r, R.id.tv_totalprice_order));
    }

    @Test
    public void o2_orderRefreshBroadcast_reloadsTheList() throws Exception {
        MainActivity main = openOrders();
        ListView lv = list(main, 1);
        // Changing the record in place changes what the fake server answers next. Order 1 in state
        // "3" drops off page 1, so the reload should leave 1 row and the badge should go from 2 to
        // 1.
        record("orders", "id", "1").addProperty("state", "3");
        main.sendBroadcast(new Intent("OrderRefresh"));
        // The adapter is checked for null because the list may be rebuilt while it reloads.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        waitText(main, R.id.tv_tab_num, "1");
    }

    @Test
    public void o2_pullUp_loadsNextPageThenSaysNoMore() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Each copy is cloned from order 7, and "70" + i gives ids "700" to "704".
            JsonObject o = record("orders", "id", "7").deepCopy();
            o.addProperty("id", "70" + i);
            server.table("orders").add(o);
        }
        MainActivity main = openOrders();
        ListView lv = list(main, 0);
        // The first page holds 10 rows. The expected 13 after loading more means page two brings
        // the remaining 3.
        assertEquals(10, lv.getAdapter().getCount());
        // The lookup starts at this list's parent because every page reuses the same view ids.
        BGARefreshLayout refresh = (BGARefreshLayout) ((View) lv.getParent()).findViewById(R.id.rl_listview_refresh);
        // After loadMoreAfterALostTry the count must still reach 13, so the later try has to fetch
        // page two.
        loadMoreAfterALostTry(refresh);
        waitUntil(() -> lv.getAdapter().getCount() == 13);
        // A further load-more finds nothing and must toast "无更多数据".
        refresh.beginLoadingMore();
        waitToast("无更多数据");
    }

    @Test
    public void o2_recycledRow_keepsItsButton() throws Exception {
        ListView lv = list(openOrders(), 1);
        View pending = row(lv, 1);
        assertEquals("待发货", text(pending, R.id.tv_type_order));
        // The pending row's view is passed as convertView for position 0. This checks that the
        // adapter rebinds the button text and visibility instead of keeping what the recycled row
        // showed.
        View reused = lv.getAdapter().getView(0, pending, lv);
        assertEquals("备货完成", text(reused, R.id.tv_bt_order));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_bt_order).getVisibility());
    }

    // O3 Prepare and ship
    @Test
    public void o3_prepareAndShip_byShopSendsDeliverer() throws Exception {
        // tap returns the hosting MainActivity. The activity from follow must carry the
        // distribution form used below.
        Activity da = follow(tap(row(list(openOrders(), 1), 0), R.id.tv_bt_order));
        type(da, R.id.et_name_distribution, "小王");
        type(da, R.id.et_phone_distribution, "13711112222");
        click(da, R.id.bt_submit_distribution);
        waitToast("发送成功");
        assertTrue(da.isFinishing());
        // Delivery by the shop moves order 1 from state "1" to "3" and stores the deliverer's name
        // in logistic_person.
        assertEquals("3", str(record("orders", "id", "1"), "state"));
        assertEquals("小王", str(record("orders", "id", "1"), "logistic_person"));
    }

    @Test
    public void o3_platform_finishesPreparing() throws Exception {
        DistributionActivity da = distribution("1");
        click(da, R.id.iv_platform_distribution);
        click(da, R.id.bt_submit_distribution);
        waitToast("发送成功");
        // Choosing platform delivery stores state "2" with delivery_method "0" instead.
        assertEquals("2", str(record("orders", "id", "1"), "state"));
        assertEquals("0", str(record("orders", "id", "1"), "delivery_method"));
    }

    @Test
    public void o3_otherCompany_shunfengNeedsNoNumber_othersDo() throws Exception {
        DistributionActivity da = distribution("1");
        click(da, R.id.iv_other_distribution);
        // Wheel row 1 is a company that needs a tracking number. Row 0 maps to "shunfeng", as the
        // last assertion shows, and that choice disables the number field.
        pickCompany(da, 1);
        click(da, R.id.bt_submit_distribution);
        // The toast is read at once without waiting, so this check runs before any request.
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        pickCompany(da, 0);
        assertFalse(da.findViewById(R.id.et_logisticsno_distribution).isEnabled());
        click(da, R.id.bt_submit_distribution);
        waitToast("发送成功");
        assertEquals("shunfeng", str(record("orders", "id", "1"), "logistic_com_code"));
    }

    @Test
    public void o3_requiredFields_answeredWithoutRequest() throws Exception {
        DistributionActivity da = distribution("1");
        click(da, R.id.bt_submit_distribution);
        // Missing fields are reported one at a time, in order: name, phone, then company.
        assertEquals("请输入配送人姓名", ShadowToast.getTextOfLatestToast());
        type(da, R.id.et_name_distribution, "小王");
        click(da, R.id.bt_submit_distribution);
        assertEquals("请输入配送人手机号码", ShadowToast.getTextOfLatestToast());
        click(da, R.id.iv_other_distribution);
        click(da, R.id.bt_submit_distribution);
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast());
        // State is still "1", showing that no failed check reached the server.
        assertEquals("1", str(record("orders", "id", "1"), "state"));
    }

    @Test
    public void o3_serverRefusal_showsItsMessage() throws Exception {
        // Order 3 is not in the state the server accepts. Its message is toasted as sent, and the
        // form stays open.
        DistributionActivity da = distribution("3");
        click(da, R.id.iv_platform_distribution);
        click(da, R.id.bt_submit_distribution);
        waitToast("订单不在备货中");
        assertFalse(da.isFinishing());
    }

    @Test
    public void o3_unknownToken_leadsToLogin() throws Exception {
        login(ROLE0_PHONE);
        // expireLogin runs after login but before start, so the first request DistributionActivity
        // sends meets the expired session.
        expireLogin();
        DistributionActivity da = start(DistributionActivity.class, new Intent().putExtra("order_shop_id", "1"));
        waitUntil(da::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(da).getNextStartedActivity().getComponent().getClassName());
        // Besides opening LoginActivity, the LastLogin entry in ACCOUNT_PREFS must be removed.
        assertNull(PreferencesUtils.getStringPreferences(ACCOUNT_PREFS, "LastLogin", null));
    }

    // O4 Buyer's evaluation of an order
    @Test
    public void o4_buyersEvaluation_showsScoresAndGoods() throws Exception {
        // Page 3 lists rated orders; the first row's button opens the buyer's evaluation.
        Activity oc = follow(tap(row(list(openOrders(), 3), 0), R.id.tv_bt_order));
        assertEquals(OrderCommentActivity.class, oc.getClass());
        // The order number is asserted without waiting, so it is set before any answer arrives.
        // The score needs waitText.
        assertEquals("订单号：S202400006", text(oc, R.id.tv_no_ordercomment));
        waitText(oc, R.id.tv_fraction_sj_ordercomment, "4.80");
        ListView goods = (ListView) oc.findViewById(R.id.mylv_ordercomment);
        assertEquals(2, goods.getAdapter().getCount());
    }

    @Test
    public void o4_orderWithoutEvaluation_showsServerMessage() throws Exception {
        login(ROLE0_PHONE);
        // Order 1 has no evaluation, and the server's message is toasted.
        start(OrderCommentActivity.class, new Intent().putExtra("order_shop_id", "1").putExtra("trade_no", "S202400001"));
        waitToast("该订单还没有评价");
    }

    // O5 Track or mark delivered
    @Test
    public void o5_shopDelivery_markDelivered() throws Exception {
        MainActivity main = openOrders();
        // On page 2, row 1 is order S202400004, delivered by the shop. Its button opens a popup
        // naming the deliverer.
        View r = row(list(main, 2), 1);
        assertEquals("订单号：S202400004", text(r, R.id.tv_no_order));
        tap(r, R.id.tv_bt_order);
        View pw = popup().getContentView();
        assertEquals("小刘", text(pw, R.id.tv_name));
        // performClick returns true only when a listener is attached.
        assertTrue(pw.findViewById(R.id.iv_ysd).performClick());
        waitToast("操作成功");
        // Marking the order delivered moves order 4 to state "5".
        assertEquals("5", str(record("orders", "id", "4"), "state"));
    }

    @Test
    public void o5_deliveredOrder_hidesDeliveredButton_thirdPartyOpensTracking() throws Exception {
        MainActivity main = openOrders();
        ListView lv = list(main, 2);
        tap(row(lv, 2), R.id.tv_bt_order);
        // Row 2 is already delivered, so its popup hides the delivered button.
        assertFalse(popup().getContentView().findViewById(R.id.iv_ysd).getVisibility() == View.VISIBLE);
        tap(row(lv, 0), R.id.tv_bt_order);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Row 0 is shipped by a third party. Its button opens WebActivity with a url ending in the
        // order's shop id, 3.
        assertTrue(web.getStringExtra("url").endsWith("o_order_shop_id=3"));
    }

    // O6 Payment details popup
    @Test
    public void o6_paymentDetails_showsAmountsAndMethod() throws Exception {
        tap(row(list(openOrders(), 1), 1), R.id.tv_paymentdetails_order);
        View pw = popup().getContentView();
        // The popup shows ￥25.00 as the paid amount, and ￥20.00 under 支付宝付款.
        assertEquals("￥25.00", text(pw, R.id.et_payprice_paydetail));
        assertEquals("支付宝付款", text(pw, R.id.tv_other_paydetail));
        assertEquals("￥20.00", text(pw, R.id.et_other_paydetail));
    }

    // O7 Order invoice
    @Test
    public void o7_invoice_showsCompanyInvoice() throws Exception {
        ListView lv = list(openOrders(), 3);
        // Row 1 has no invoice, so its invoice button is hidden; row 0 opens InvoiceActivity.
        assertFalse(row(lv, 1).findViewById(R.id.tv_invoice_order).getVisibility() == View.VISIBLE);
        Activity inv = follow(tap(row(lv, 0), R.id.tv_invoice_order));
        assertEquals(InvoiceActivity.class, inv.getClass());
        assertEquals("单位", text(inv, R.id.tv_invoice_head));
        assertEquals("城东餐饮公司", text(inv, R.id.tv_invoice_companyname));
    }

    // O8 Chat with the buyer
    @Test
    public void o8_chatWithBuyer_opensConversation() throws Exception {
        MainActivity main = openOrders();
        tap(row(list(main, 1), 0), R.id.iv_contact);
        Intent chat = next(main);
        // The chat intent is a "rong" scheme URI carrying the buyer's id and name as query
        // parameters.
        assertEquals("rong", chat.getData().getScheme());
        assertEquals("u_1", chat.getData().getQueryParameter("targetId"));
        assertEquals("张三", chat.getData().getQueryParameter("title"));
    }

    // O9 Refunds list
    @Test
    public void o9_refundsList_opensRefundDetail() throws Exception {
        ListView lv = list(openOrders(), 4);
        // Page 4 lists 3 refunds. Row 1 is R202400001, and its detail is opened with id "1".
        assertEquals(3, lv.getAdapter().getCount());
        View r = row(lv, 1);
        assertEquals("退款编号：R202400001", text(r, R.id.tv_no_order));
        assertEquals("待审核", text(r, R.id.tv_type_order));
        Activity ra = follow(tap(r, R.id.tv_bt_order));
        assertEquals("1", ra.getIntent().getStringExtra("order_shop_refund_id"));
    }

    @Test
    public void o9_refundsList_pagesOnAfterAFailureAndEndsOnAnEmptyPage() throws Exception {
        for (int i = 0; i < 17; i++) {
            JsonObject r = record("refunds", "id", "1").deepCopy();
            // Seventeen copies get ids "100" to "116". With the 3 existing refunds that makes 20,
            // exactly two pages of 10, so the third page comes back empty.
            r.addProperty("id", "" + (100 + i));
            server.table("refunds").add(r);
        }
        ListView lv = list(openOrders(), 4);
        assertEquals(10, lv.getAdapter().getCount());
        BGARefreshLayout refresh = (BGARefreshLayout) ((View) lv.getParent()).findViewById(R.id.rl_listview_refresh);
        loadMoreAfterALostTry(refresh);
        waitUntil(() -> lv.getAdapter().getCount() == 20);
        // beginLoadingMore is repeated until the toast appears, because one call may not reach the
        // empty third page.
        waitUntil(() -> {
            refresh.beginLoadingMore(); // the third page is empty: no more after it
            return "无更多数据".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    // O10 Refund detail
    @Test
    public void o10_refundDetail_showsPendingRefund() throws Exception {
        login(ROLE0_PHONE);
        RefundActivity ra = refund("1");
        waitText(ra, R.id.tv_refund_name, "李四");
        assertEquals("仅退款", text(ra, R.id.tv_refund_type));
        assertEquals("6.00元", text(ra, R.id.tv_refund_money));
        // Refund 1 is pending, so the approve and reject bar ll_refund is shown.
        assertTrue(ra.findViewById(R.id.ll_refund).isShown());
    }

    @Test
    public void o10_handledRefund_showsReasonInsteadOfButtons() throws Exception {
        login(ROLE0_PHONE);
        RefundActivity ra = refund("2");
        waitText(ra, R.id.tv_refund_reason, "同意退款");
        assertEquals("退货退款", text(ra, R.id.tv_refund_type));
        // Refund 2 is already handled, so its reason shows and the bar is hidden.
        assertFalse(ra.findViewById(R.id.ll_refund).isShown());
    }

    // O11 Approve or reject a refund
    @Test
    public void o11_approveRefund_updatesServerAndRefreshesRefunds() throws Exception {
        MainActivity main = openOrders();
        ListView lv = list(main, 4);
        Activity ra = follow(tap(row(lv, 1), R.id.tv_bt_order));
        waitText(ra, R.id.tv_refund_name, "李四");
        // Approving takes a remark through the dialog. Afterwards refund 1 is in state "2", and
        // the list row reads 退款成功, which shows the refunds list reloaded after the detail closed.
        verify((RefundActivity) ra, R.id.imgbtn_ty, "同意");
        waitUntil(ra::isFinishing);
        assertEquals("2", str(record("refunds", "id", "1"), "state"));
        waitUntil(() -> lv.getAdapter() != null && "退款成功".equals(text(row(lv, 1), R.id.tv_type_order)));
    }

    @Test
    public void o11_rejectRefund_keepsReason() throws Exception {
        login(ROLE0_PHONE);
        RefundActivity ra = refund("1");
        waitText(ra, R.id.tv_refund_name, "李四");
        verify(ra, R.id.imgbtn_bh, "菠菜完好");
        waitUntil(ra::isFinishing);
        // Rejecting stores state "3", and the remark is kept as the refund's reason.
        assertEquals("3", str(record("refunds", "id", "1"), "state"));
        assertEquals("菠菜完好", str(record("refunds", "id", "1"), "reason"));
    }

    // O12 Delivery fees
    @Test
    public void o12_deliveryFees_loadedAndSaved() throws Exception {
        login(ROLE0_PHONE);
        LogisticsActivity la = start(LogisticsActivity.class);
        waitText(la, R.id.et_logistics_fd, "20.00");
        type(la, R.id.et_logistics_fd, "30");
        click(la, R.id.bt_submit_logistics);
        waitToast("保存成功");
        // "30" was typed, but the stored max_fee is expected as "30.00" in shop 1's logistic
        // object.
        assertEquals("30.00", str(shop1().getAsJsonObject("logistic"), "max_fee"));
    }

    @Test
    public void o12_emptyFee_answeredWithoutRequest() throws Exception {
        login(ROLE0_PHONE);
        LogisticsActivity la = start(LogisticsActivity.class);
        waitText(la, R.id.et_logistics_fd, "20.00");
        // Clearing the other fee field alone is enough to block the save; max_fee stays "20.00".
        type(la, R.id.et_logistics_out, "");
        type(la, R.id.et_logistics_fd, "30");
        click(la, R.id.bt_submit_logistics);
        assertEquals("请输入续重费用", ShadowToast.getTextOfLatestToast());
        assertEquals("20.00", str(shop1().getAsJsonObject("logistic"), "max_fee"));
    }

    // O13 Shop ratings
    @Test
    public void o13_shopRatings_showsAverages() throws Exception {
        login(ROLE0_PHONE);
        EvaluateActivity ea = start(EvaluateActivity.class);
        // The shop's two averages are expected as 3.90 and 3.50.
        waitText(ea, R.id.tv_fraction_sj, "3.90");
        assertEquals("3.50", text(ea, R.id.tv_fraction_wl));
    }

    // O14 Tracking number entry
    @Test
    public void o14_manualEntry_returnsTrimmedNumberToAddFood() throws Exception {
        login(ROLE0_PHONE);
        // The camera permission is granted so the scan button goes on to start its activity for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddFoodActivity add = start(AddFoodActivity.class, new Intent().putExtra("foodtypejsonlist", new ArrayList<FoodtypeJsonInfo>())
                .putExtra("tree_id", "112").putExtra("food_name", "白菜"));
        click(add, R.id.iv_sm_addfood);
        // The recorded request intent is reused both to start CaptureActivity and to hand its
        // result back, so receiveResult matches the original request.
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        CaptureActivity ca = start(CaptureActivity.class, request);
        type(ca, R.id.et_wlno_write, " SF1001 ");
        click(ca, R.id.bt_write);
        // The spaces typed around the number are trimmed before it is put in the "resultString"
        // extra.
        assertEquals("SF1001", shadowOf(ca).getResultIntent().getStringExtra("resultString"));
        shadowOf(add).receiveResult(request, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
        // The upload marker shows only after AddFoodActivity receives the result.
        assertTrue(add.findViewById(R.id.tv_isupload_addfood).isShown());
    }

    @Test
    public void o14_emptyTrackingNumber_answeredWithoutResult() throws Exception {
        login(ROLE0_PHONE);
        WriteActivity wa = start(WriteActivity.class);
        // A number made only of spaces counts as empty, so no result is set and the activity stays
        // open.
        type(wa, R.id.et_wlno_write, "  ");
        click(wa, R.id.bt_write);
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        assertFalse(wa.isFinishing());
    }

    // ---- helpers ----

    private MainActivity openOrders() throws Exception {
        login(ROLE0_PHONE);
        MainActivity main = start(MainActivity.class);
        // Tests that use this should call it before any other login, since it logs in again.
        click(main, R.id.main_rb_order);
        return main;
    }

    /** Page i of the orders tab's pager, its list once it has rows. */
    private ListView list(FragmentActivity a, int page) {
        // A one-element array lets the lambda hand the list back to this method.
        ListView[] lv = new ListView[1];
        waitUntil(() -> {
            // This is the tag FragmentPagerAdapter gives its pages: "android:switcher:" plus the
            // pager id and the position.
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + page);
            // The fragment or its view is null until the pager has created that page.
            lv[0] = f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.lv_listview);
            // A page with no rows never satisfies the wait.
            return lv[0] != null && lv[0].getAdapter() != null && lv[0].getAdapter().getCount() > 0;
        });
        return lv[0];
    }

    private Activity tap(View row, int id) {
        // The assert fails if no click listener is attached to the view.
        assertTrue(row.findViewById(id).performClick());
        // Idling the main looper runs the posted work. Started activities, popups and toasts are
        // then recorded before the caller checks them.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (Activity) row.getContext();
    }

    private DistributionActivity distribution(String orderId) throws Exception {
        login(ROLE0_PHONE);
        DistributionActivity da = start(DistributionActivity.class, new Intent().putExtra("order_shop_id", orderId));
        // Idling lets the form's first queued tasks run before the test presses anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return da;
    }

    /** Opens the company wheel, turns it to the given row and confirms. */
    private void pickCompany(DistributionActivity da, int index) {
        Dialog[] d = new Dialog[1];
        waitUntil(() -> {
            // The click is repeated until a dialog holding a NumberPicker shows, because the
            // company list may not be ready at first.
            da.findViewById(R.id.tv_logisticsname_distribution).performClick();
            d[0] = ShadowDialog.getLatestDialog();
            return d[0] != null && d[0].isShowing() && find(d[0].getWindow().getDecorView(), NumberPicker.class, null) != null;
        });
        // setValue moves the wheel straight to the row index; 0 is the company stored as
        // "shunfeng".
        find(d[0].getWindow().getDecorView(), NumberPicker.class, null).setValue(index);
        // The confirm button is found by its text 确定.
        assertTrue(find(d[0].getWindow().getDecorView(), TextView.class, "确定").performClick());
    }

    private RefundActivity refund(String id) {
        return start(RefundActivity.class, new Intent().putExtra("order_shop_refund_id", id));
    }

    /** Taps approve or reject, writes the remark in the dialog and confirms. */
    private void verify(RefundActivity ra, int button, String remark) {
        click(ra, button);
        // The dialog opened by the button is the latest one Robolectric recorded.
        Dialog d = ShadowDialog.getLatestDialog();
        EditText et = (EditText) d.findViewById(R.id.et_remark);
        // Focus is requested before setText, and the remark is confirmed through iv_qd.
        et.requestFocus();
        et.setText(remark);
        assertTrue(d.findViewById(R.id.iv_qd).performClick());
    }

    private JsonObject shop1() {
        // The shops record with id "1"; its logistic object holds the delivery fees.
        return record("shops", "id", "1");
    }
}
