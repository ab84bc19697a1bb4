/*
 * Robolectric tests of the money and messaging screens (bill, withdrawals, invoice mailing,
 * coupons, messages, announcement, chat, finance links, library pictures), run against a fake
 * server whose tables the tests seed and edit. Most tests log in as role 0, change rows with
 * `addRows` or `record`, start a screen and poll until its list fills. Assertions read the UI and
 * also the server tables, to prove which requests were stored or never sent. Helpers drive the
 * app's own widgets: `pickDate` sets the three number pickers of a date popup, and `chooseBank`
 * keeps clicking until the bank wheel dialog appears. The list helpers assume the screen's list
 * has the id `lv_listview`.
 */
package com.belrimex.eatinczmerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.activity.AddCouponActivity;
import com.belrimex.eatinczmerchant.activity.AddFoodActivity;
import com.belrimex.eatinczmerchant.activity.ConversationActivity;
import com.belrimex.eatinczmerchant.activity.ConversationListActivity;
import com.belrimex.eatinczmerchant.activity.CouponActivity;
import com.belrimex.eatinczmerchant.activity.FoodDetailActivity;
import com.belrimex.eatinczmerchant.activity.GardenDetailActivity;
import com.belrimex.eatinczmerchant.activity.IncomeActivity;
import com.belrimex.eatinczmerchant.activity.LoginActivity;
import com.belrimex.eatinczmerchant.activity.MailActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity;
import com.belrimex.eatinczmerchant.activity.MainActivity1;
import com.belrimex.eatinczmerchant.activity.MessageDetailActivity;
import com.belrimex.eatinczmerchant.activity.MyNewsActivity;
import com.belrimex.eatinczmerchant.activity.NoticeActivity;
import com.belrimex.eatinczmerchant.activity.RuralFinanceActivity;
import com.belrimex.eatinczmerchant.activity.SelectPicsActivity;
import com.belrimex.eatinczmerchant.activity.WebActivity;
import com.belrimex.eatinczmerchant.activity.WithDrawalsActivity;
import com.belrimex.eatinczmerchant.activity.WithDrawalsListActivity;
import com.belrimex.eatinczmerchant.adapter.PicAdapter;
import com.belrimex.eatinczmerchant.mod.FoodtypeJsonInfo;
import com.belrimex.eatinczmerchant.mod.JpushInfo;
import com.belrimex.eatinczmerchant.mod.PicsInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

/** Bill, withdrawals, invoices, coupons, messages, announcement, chat, rural finance, library pictures (M12–M23). */
public class MoneyMessagesTest extends AppTestBase {
    /**
     * Used as the date January 1 of last year: as a start date it widens the range to cover older
     * seeded rows, and as an end date it falls before the default start.
     */
    private static final int LAST_YEAR = LocalDate.now().getYear() - 1;

    // M12 Bill
    @Test
    public void m12_bill_showsRangeTotalsAndOpensWithdrawalRecords() throws Exception {
        login(ROLE0_PHONE);
        IncomeActivity a = start(IncomeActivity.class);
        // With the default range only income shows. Moving the start back to last year brings in
        // the withdrawals, giving 225.00 of expenses and 6 rows.
        waitText(a, R.id.tv_inmoney_income, "50.00");
        click(a, R.id.ll_startime_income);
        pickDate(LAST_YEAR, 1, 1);
        waitText(a, R.id.tv_outmoney_income, "支出：225.00");
        assertEquals(6, rows(a));
        // Finds the withdrawal row by its title; the amount shows with a minus sign, and tapping
        // the row opens the withdrawal records.
        int pos = rowWith(a, R.id.tv_title_income, "提现申请 中国工商银行");
        assertEquals("-200.00", text(row(a, pos), R.id.tv_price_income));
        list(a).performItemClick(row(a, pos), pos, pos);
        assertOpened(a, WithDrawalsListActivity.class);
    }

    @Test
    public void m12_bill_millionsKeepTheirCents() throws Exception {
        login(ROLE0_PHONE);
        // One income of 1234567.89 is added to the seeded 50.00, so the total must read 1234617.89
        // with both decimals intact.
        addRows("money_logs", 1, "remark", "订单收入", "is_in_out", "1", "change_price", "1234567.89");
        IncomeActivity a = start(IncomeActivity.class);
        waitText(a, R.id.tv_inmoney_income, "1234617.89");
    }

    @Test
    public void m12_bill_loadsMoreByTensUntilAShortPage() throws Exception {
        login(ROLE0_PHONE);
        // 10 added rows plus the 1 seeded row make 11. The first page shows 10, one load-more adds
        // the 11th, and a second load-more finds nothing and toasts 无更多数据.
        addRows("money_logs", 10, "remark", "订单收入", "is_in_out", "1", "change_price", "1.00");
        IncomeActivity a = start(IncomeActivity.class);
        waitUntil(() -> rows(a) == 10);
        a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh).beginLoadingMore();
        waitUntil(() -> rows(a) == 11);
        a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh).beginLoadingMore();
        waitToast("无更多数据");
    }

    @Test
    public void m12_bill_refreshReloadsFirstPage() throws Exception {
        login(ROLE0_PHONE);
        IncomeActivity a = start(IncomeActivity.class);
        waitUntil(() -> rows(a) == 1);
        // The added row reaches the list only through the pull-to-refresh, which reloads from the
        // first page.
        addRows("money_logs", 1, "remark", "新的收入", "is_in_out", "1", "change_price", "9.00");
        a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh).beginRefreshing();
        waitUntil(() -> rows(a) == 2);
        assertTrue(texts(list(a), R.id.tv_title_income).contains("新的收入"));
    }

    @Test
    public void m12_bill_endBeforeStartIsRefused() throws Exception {
        login(ROLE0_PHONE);
        IncomeActivity a = start(IncomeActivity.class);
        // The end date is remembered so the test can check that the refused pick leaves the field
        // unchanged.
        String today = text(a, R.id.tv_endtime_income);
        click(a, R.id.ll_endtime_income);
        pickDate(LAST_YEAR, 1, 1);
        waitToast("结束时间不能小于起始时间");
        assertEquals(today, text(a, R.id.tv_endtime_income));
    }

    // M13 Apply for a withdrawal
    @Test
    public void m13_withdrawal_applySavesRequest() throws Exception {
        login(ROLE0_PHONE);
        IncomeActivity income = start(IncomeActivity.class);
        click(income, R.id.tv_tx_income);
        WithDrawalsActivity a = (WithDrawalsActivity) follow(income);
        chooseBank(a, 1);
        assertEquals("中国农业银行", text(a, R.id.tv_bank_tx));
        fillWithdrawal(a, "100");
        click(a, R.id.bt_tx);
        waitToast("提交成功");
        // The newest withdrawal row must hold the chosen bank's code, the card, the name, the
        // amount formatted to two decimals and state 1.
        JsonObject w = last("withdrawals");
        assertEquals("ABC|6228480400001111222|钱二|100.00|1", String.join("|", str(w, "bank_code"), str(w, "bank_card"),
                str(w, "account_name"), str(w, "money"), str(w, "state")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void m13_withdrawal_rulesPageAndRecordsOpen() throws Exception {
        login(ROLE0_PHONE);
        WithDrawalsActivity a = start(WithDrawalsActivity.class);
        click(a, R.id.tv_rule_tx);
        Intent web = assertOpened(a, WebActivity.class);
        // The rules link opens a web screen whose URL and title are passed as extras; the
        // title-bar button opens the records list.
        assertEquals("http://shop.example/web/rules.html|提现规则", web.getStringExtra("url") + "|" + web.getStringExtra("titleName"));
        click(a, R.id.titlebar_right);
        assertOpened(a, WithDrawalsListActivity.class);
    }

    @Test
    public void m13_withdrawal_emptyCardNumberIsAskedForWithoutRequest() throws Exception {
        login(ROLE0_PHONE);
        WithDrawalsActivity a = start(WithDrawalsActivity.class);
        click(a, R.id.bt_tx);
        waitToast("请输入银行卡号");
        // The table still has its 6 seeded rows, so the empty card number was caught before any
        // request was sent.
        assertEquals(6, server.table("withdrawals").size());
    }

    @Test
    public void m13_withdrawal_amountMustBePositiveAndWithinAvailable() throws Exception {
        login(ROLE0_PHONE);
        WithDrawalsActivity a = start(WithDrawalsActivity.class);
        chooseBank(a, 0);
        // An amount of 0 and an amount of 99999 (above what is available) are both refused on the
        // device, and the table keeps its 6 rows.
        fillWithdrawal(a, "0");
        click(a, R.id.bt_tx);
        waitToast("提现金额要大于0");
        type(a, R.id.et_money_tx, "99999");
        click(a, R.id.bt_tx);
        waitToast("提现金额不能大于可提现金额");
        assertEquals(6, server.table("withdrawals").size());
    }

    @Test
    public void m13_withdrawal_serverRefusalShowsItsMessage() throws Exception {
        login(ROLE0_PHONE);
        WithDrawalsActivity a = start(WithDrawalsActivity.class);
        chooseBank(a, 0);
        // The shop's balance is zeroed after the page has loaded its available amount, so the
        // local check passes and the server's refusal message is the one shown.
        record("shops", "id", "1").addProperty("money", "0.00");
        fillWithdrawal(a, "100");
        click(a, R.id.bt_tx);
        waitToast("超出可提现金额");
        assertFalse(a.isFinishing());
    }

    // M14 Withdrawal records
    @Test
    public void m14_withdrawalRecords_showStatesAndPopups() throws Exception {
        login(ROLE0_PHONE);
        WithDrawalsListActivity a = start(WithDrawalsListActivity.class);
        waitUntil(() -> rows(a) == 5);
        // The five records cover each state label. Row 1's result link shows the refusal reason in
        // a popup, and row 4's mail link shows the courier company and tracking number.
        assertEquals("[审核中, 审核拒绝, 审核通过, 已打款, 已打款]", texts(list(a), R.id.tv_state_record).toString());
        row(a, 1).findViewById(R.id.tv_jg_record).performClick();
        assertEquals("银行卡号与姓名不符", popupText());
        row(a, 4).findViewById(R.id.tv_yj_record).performClick();
        assertEquals("顺丰速运 SF1234567890", text(popupView(), R.id.tv_logistics_company) + " " + text(popupView(), R.id.tv_logistics_number));
    }

    @Test
    public void m14_withdrawalRecords_mailLinkByTypeOfPaidRecord() throws Exception {
        login(ROLE0_PHONE);
        // Blanking record 5's `type` turns row 4's link into 邮寄发票 >, which opens `MailActivity`
        // for that record. Row 3 still shows its pickup contact in a popup.
        record("withdrawals", "id", "5").addProperty("type", "");
        WithDrawalsListActivity a = start(WithDrawalsListActivity.class);
        waitUntil(() -> rows(a) == 5);
        row(a, 3).findViewById(R.id.tv_yj_record).performClick();
        assertEquals("赵一 13800000000", text(popupView(), R.id.tv_name) + " " + text(popupView(), R.id.tv_phone));
        assertEquals("邮寄发票 >", text(row(a, 4), R.id.tv_yj_record));
        row(a, 4).findViewById(R.id.tv_yj_record).performClick();
        assertEquals("5", assertOpened(a, MailActivity.class).getStringExtra("account_out_id"));
    }

    @Test
    public void m14_withdrawalRecords_pageThenReloadOnRefreshBroadcast() throws Exception {
        login(ROLE0_PHONE);
        // 6 added rows plus the shop's 5 make 11. The list shows 10, then 11 after load-more, and
        // the refresh broadcast reloads the first page of 10.
        addRows("withdrawals", 6, "bank_card", "6222", "money", "1.00", "state", "1");
        WithDrawalsListActivity a = start(WithDrawalsListActivity.class);
        waitUntil(() -> rows(a) == 10);
        loadMoreAfterALostTry(a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh));
        waitUntil(() -> rows(a) == 11);
        a.sendBroadcast(new Intent("com.belrimex.eatinczmerchant.WithDrawalsRefresh"));
        waitUntil(() -> rows(a) == 10);
    }

    // M15 Invoice mailing
    @Test
    public void m15_invoiceMailing_byPickupSavesContact() throws Exception {
        login(ROLE0_PHONE);
        WithDrawalsListActivity list = start(WithDrawalsListActivity.class);
        waitUntil(() -> rows(list) == 5);
        row(list, 2).findViewById(R.id.tv_yj_record).performClick();
        // Row 2 (record 3) opens the mailing form; choosing `iv_owner` selects pickup, which is
        // saved as type 1 with the name and phone.
        MailActivity a = (MailActivity) follow(list);
        click(a, R.id.iv_owner);
        type(a, R.id.et_name, "赵一");
        type(a, R.id.et_phone, "13800000001");
        click(a, R.id.bt_submit_mail);
        waitToast("提交成功");
        JsonObject w = record("withdrawals", "id", "3");
        assertEquals("1 赵一 13800000001", str(w, "type") + " " + str(w, "name") + " " + str(w, "phone"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void m15_invoiceMailing_byCourierSendsCompanyAndNumber() throws Exception {
        login(ROLE0_PHONE);
        // Starts the form directly for record 3. The default courier mode asks for a company name
        // first, and a complete submission is saved as type 2.
        MailActivity a = start(MailActivity.class, new Intent().putExtra("account_out_id", "3"));
        click(a, R.id.bt_submit_mail);
        waitToast("请输入物流公司名称");
        type(a, R.id.et_name_logistics, "中通快递");
        type(a, R.id.et_no_logistics, "ZT100");
        click(a, R.id.bt_submit_mail);
        waitToast("提交成功");
        JsonObject w = record("withdrawals", "id", "3");
        assertEquals("2 中通快递 ZT100", str(w, "type") + " " + str(w, "logistic_company") + " " + str(w, "logistic_no"));
    }

    @Test
    public void m15_invoiceMailing_serverRefusalShowsItsMessage() throws Exception {
        login(ROLE0_PHONE);
        // Record 1 passes the local checks but is refused by the server; the message is shown and
        // the form stays open.
        MailActivity a = start(MailActivity.class, new Intent().putExtra("account_out_id", "1"));
        type(a, R.id.et_name_logistics, "中通快递");
        type(a, R.id.et_no_logistics, "ZT100");
        click(a, R.id.bt_submit_mail);
        waitToast("该提现不能寄送发票");
        assertFalse(a.isFinishing());
    }

    // M16 Coupons
    @Test
    public void m16_coupons_addSavesCouponAndTheListShowsIt() throws Exception {
        login(ROLE0_PHONE);
        CouponActivity c = start(CouponActivity.class);
        ListView coupons = c.findViewById(R.id.lv_coupon);
        // Waits until the one seeded coupon is listed; after the new one is added the list holds
        // 2, with the new coupon first.
        waitUntil(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 1);
        click(c, R.id.bt_add_coupon);
        AddCouponActivity a = (AddCouponActivity) follow(c);
        type(a, R.id.et_minprice_coupon, "100");
        type(a, R.id.et_price_coupon, "10");
        type(a, R.id.et_num_coupon, "50");
        click(a, R.id.tv_endtime_coupon);
        // Picks December 31 of next year. The shown date is checked only by its year-month prefix,
        // and the stored end is that text plus ` 23:59:59`; the amounts are stored with two
        // decimals while the count stays an integer.
        pickDate(LocalDate.now().getYear() + 1, 12, 31);
        click(a, R.id.bt_submit_coupon);
        waitToast("发布成功");
        String end = text(a, R.id.tv_endtime_coupon);
        assertTrue(end, end.startsWith((LocalDate.now().getYear() + 1) + "-12-"));
        JsonObject cp = last("coupons");
        assertEquals("100.00 10.00 50 " + end + " 23:59:59",
                str(cp, "full_money") + " " + str(cp, "discount_money") + " " + str(cp, "num") + " " + str(cp, "end_data"));
        assertTrue(a.isFinishing());
        waitUntil(() -> coupons.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("满100.00减10.00", "截止日期：" + end + " 23:59:59", "数量：50"),
                visibleTexts(row(coupons, 0)));
        assertEquals("满50.00减5.00", visibleTexts(row(coupons, 1)).get(0));
    }

    @Test
    public void m16_coupons_emptyMinSpendIsAskedForWithoutRequest() throws Exception {
        login(ROLE0_PHONE);
        AddCouponActivity a = start(AddCouponActivity.class);
        click(a, R.id.bt_submit_coupon);
        waitToast("请输入最低消费");
        // The coupons table keeps its single seeded row, so no request was sent.
        assertEquals(1, server.table("coupons").size());
    }

    @Test
    public void m16_coupons_serverRefusalShowsItsMessage() throws Exception {
        login(ROLE0_PHONE);
        // Minimum spend and discount are both 10, which the server refuses because the discount
        // must be smaller.
        AddCouponActivity a = fillCoupon("10");
        waitToast("优惠金额必须小于满减金额");
        assertFalse(a.isFinishing());
    }

    // M17 My messages
    @Test
    public void m17_messages_titlesByTypeAndDishMessageOpensDish() throws Exception {
        login(ROLE0_PHONE);
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 6);
        // Titles follow each message's type. Row 1, a dish review, opens dish 1's detail.
        assertEquals("[菜品订单, 菜品审核, 菜园审核, 菜园订单, 系统消息, 系统消息]", texts(list(a), R.id.item_tv_title).toString());
        row(a, 1).findViewById(R.id.item_body).performClick();
        assertEquals("1", assertOpened(a, FoodDetailActivity.class).getStringExtra("goods_food_id"));
    }

    @Test
    public void m17_messages_orderMessagesOpenMainScreenByRole() throws Exception {
        login(ROLE0_PHONE);
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 6);
        // Role 0's garden-order message opens `MainActivity` with a push type and id, while role
        // 1's order message opens `MainActivity1`.
        row(a, 3).findViewById(R.id.item_body).performClick();
        Intent main = assertOpened(a, MainActivity.class);
        assertEquals("push garden_add_shop 2", main.getStringExtra("type") + " "
                + ((JpushInfo) main.getSerializableExtra("jpushInfo")).getType() + " " + ((JpushInfo) main.getSerializableExtra("jpushInfo")).getId());
        login(ROLE1_PHONE);
        MyNewsActivity b = start(MyNewsActivity.class);
        waitUntil(() -> rows(b) == 2);
        row(b, 0).findViewById(R.id.item_body).performClick();
        assertEquals("order_add_shop", ((JpushInfo) assertOpened(b, MainActivity1.class).getSerializableExtra("jpushInfo")).getType());
    }

    @Test
    public void m17_messages_gardenReviewOpensGarden() throws Exception {
        login(ROLE0_PHONE);
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 6);
        row(a, 2).findViewById(R.id.item_body).performClick();
        assertEquals("1", assertOpened(a, GardenDetailActivity.class).getStringExtra("goods_garden_id"));
    }

    @Test
    public void m17_messages_loadMoreThenRefresh() throws Exception {
        login(ROLE0_PHONE);
        // 5 added plus 6 seeded make 11: the first page shows 10, load-more shows 11, and refresh
        // goes back to 10.
        addRows("notices", 5, "title", "通知", "content", "内容", "extra", "");
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 10);
        a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh).beginLoadingMore();
        waitUntil(() -> rows(a) == 11);
        a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh).beginRefreshing();
        waitUntil(() -> rows(a) == 10);
    }

    // M18 Delete a message
    @Test
    public void m18_deleteMessage_removesRowAndRecord() throws Exception {
        login(ROLE0_PHONE);
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 6);
        // Deleting row 2 (notice 3) removes both the list row and the server record.
        row(a, 2).findViewById(R.id.ll_del_new).performClick();
        waitUntil(() -> rows(a) == 5);
        assertEquals("[菜品订单, 菜品审核, 菜园订单, 系统消息, 系统消息]", texts(list(a), R.id.item_tv_title).toString());
        assertEquals(null, record("notices", "id", "3"));
    }

    // M19 Message detail
    @Test
    public void m19_messageDetail_systemMessageShowsTitleContentTime() throws Exception {
        login(ROLE0_PHONE);
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 6);
        row(a, 4).findViewById(R.id.item_body).performClick();
        Activity d = follow(a);
        assertEquals(MessageDetailActivity.class, d.getClass());
        // Row 4 is a system message; its detail shows the title, the content and a time of
        // 09:00:00 four days ago.
        assertEquals("平台维护通知|平台将于本周六凌晨维护两小时|" + LocalDate.now().minusDays(4) + " 09:00:00",
                text(d, R.id.tv_title_messagedetail) + "|" + text(d, R.id.tv_content_messagedetail) + "|" + text(d, R.id.tv_time_messagedetail));
    }

    @Test
    public void m19_messageDetail_messageWithoutExtraOpensDetail() throws Exception {
        login(ROLE0_PHONE);
        MyNewsActivity a = start(MyNewsActivity.class);
        waitUntil(() -> rows(a) == 6);
        row(a, 5).findViewById(R.id.item_body).performClick();
        assertEquals("入驻成功", text(follow(a), R.id.tv_title_messagedetail));
        // After a refresh, a message whose extra is plain text still opens the detail instead of
        // failing to parse.
        record("notices", "id", "6").addProperty("extra", "审核已通过"); // extra that is not a JSON object
        a.<BGARefreshLayout>findViewById(R.id.rl_listview_refresh).beginRefreshing();
        waitUntil(() -> rows(a) == 6);
        row(a, 5).findViewById(R.id.item_body).performClick();
        assertEquals("入驻成功", text(follow(a), R.id.tv_title_messagedetail));
    }

    // M20 Shop announcement
    @Test
    public void m20_announcement_loadsAndPublishes() throws Exception {
        login(ROLE0_PHONE);
        NoticeActivity a = start(NoticeActivity.class);
        // The current announcement is loaded into the edit box; publishing saves the new text on
        // shop 1 and closes the screen.
        waitText(a, R.id.et_notice, "本店每天早上8点前下单当日送达。");
        type(a, R.id.et_notice, "周日休息");
        click(a, R.id.titlebar_right);
        waitToast("发布成功");
        assertEquals("周日休息", str(record("shops", "id", "1"), "notice"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void m20_announcement_emptyTextIsAskedForWithoutRequest() throws Exception {
        login(ROLE1_PHONE);
        NoticeActivity a = start(NoticeActivity.class);
        click(a, R.id.titlebar_right);
        waitToast("请输入需要发布的内容");
        // Role 1's shop 2 keeps an empty announcement, because an empty text is refused on the
        // device.
        assertEquals("", str(record("shops", "id", "2"), "notice"));
        assertFalse(a.isFinishing());
    }

    // status 100 while loading: M12, M13, M14, M17, M20
    @Test
    public void expiredLogin_eachListScreenOpensLogin() throws Exception {
        for (Class<? extends Activity> cls : java.util.List.of(IncomeActivity.class, WithDrawalsActivity.class,
                WithDrawalsListActivity.class, MyNewsActivity.class, NoticeActivity.class)) {
            // Each screen gets a fresh login that is then expired, so its first load returns the
            // expired status and must open login.
            login(ROLE0_PHONE);
            expireLogin();
            assertOpened(start(cls), LoginActivity.class);
        }
    }

    // M21 Chat
    @Test
    public void m21_chat_privateChatIntentReconnectsAndShowsConversation() throws Exception {
        login(ROLE0_PHONE);
        ConversationListActivity from = start(ConversationListActivity.class);
        // The IM library builds the private-chat intent, which must resolve through the manifest
        // to `ConversationActivity`. Started with that intent, the screen takes its title from it,
        // shows the other side's name and ends up connected.
        RongIM.getInstance().startPrivateChat(from, "u_3", "李四");
        Intent sent = shadowOf(from).getNextStartedActivity();
        ResolveInfo target = from.getPackageManager().resolveActivity(sent, 0);
        assertEquals(ConversationActivity.class.getName(), target.activityInfo.name);
        ConversationActivity c = start(ConversationActivity.class, sent);
        assertEquals("李四", text(c, R.id.titlebar_name));
        waitUntil(() -> visibleTexts(c.findViewById(R.id.conversation)).contains("李四"));
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void m21_chat_whenConnectedOpensWithoutTokenRequestAndBackCloses() throws Exception {
        login(ROLE0_PHONE);
        // Connects before the login is expired, so the chat screen can only attach its
        // conversation fragment if it uses the existing connection without fetching a token.
        RongIM.connect("rong:1", null);
        waitUntil(() -> RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        expireLogin();
        ConversationActivity c = start(ConversationActivity.class, chatIntent("u_3", ""));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(c.getSupportFragmentManager().findFragmentById(R.id.conversation));
        c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(c.isFinishing());
    }

    @Test
    public void m21_chat_reconnectedChatNamesTheOtherSideNotTheShop() throws Exception {
        login(ROLE0_PHONE);
        ConversationActivity c = start(ConversationActivity.class, chatIntent("u_5", ""));
        waitUntil(() -> c.getSupportFragmentManager().findFragmentById(R.id.conversation) != null);
        // The reconnected chat lists `u_5` under its own id, not under the shop's name.
        assertEquals(Arrays.asList("u_5"), visibleTexts(c.findViewById(R.id.conversation)));
    }

    @Test
    public void m21_chat_fromPushOpensMainScreenByRole() throws Exception {
        login(ROLE1_PHONE);
        // With `push=true` in the link, role 1 is sent to `MainActivity1` and the chat screen
        // finishes.
        ConversationActivity c = start(ConversationActivity.class, chatIntent("u_3", "&push=true&pushId=9"));
        assertOpened(c, MainActivity1.class);
        assertTrue(c.isFinishing());
    }

    // M22 Rural finance links
    @Test
    public void m22_ruralFinance_rowsOpenTheirPages() throws Exception {
        String token = login(ROLE0_PHONE);
        RuralFinanceActivity a = start(RuralFinanceActivity.class);
        StringBuilder opened = new StringBuilder();
        for (int id : new int[]{R.id.ll_xddb, R.id.ll_bxgs, R.id.ll_dksq}) {
            click(a, id);
            Intent web = assertOpened(a, WebActivity.class);
            opened.append(web.getStringExtra("titleName")).append(' ').append(web.getStringExtra("url")).append('\n');
        }
        // Each of the three rows opens a web screen; only the loan page uses https and appends the
        // session token.
        assertEquals("信贷担保 http://www.shop-service.example/web/company_page.html\n"
                + "保险公司 http://www.shop-service.example/web/insurance_company.html\n"
                + "贷款申请 https://www.shop-service.example/web/loan_question.html?token=" + token + "\n", opened.toString());
    }

    // M23 Pick a library picture
    @Test
    public void m23_libraryPicture_urlReturnsToAddFood() throws Exception {
        AddFoodActivity add = startAddFood();
        click(add, R.id.iv_tk_addfood);
        // The URL picked in the library must become the only entry in the add-food picture
        // adapter.
        String url = pickLibraryPicture(add, 1);
        assertEquals("[" + url + "]", ((PicAdapter) add.<GridView>findViewById(R.id.gv_pic_addfood).getAdapter()).geturlLists().toString());
        assertTrue(url.endsWith("/files/tomato2.png"));
    }

    @Test
    public void m23_libraryPicture_atMostThree() throws Exception {
        AddFoodActivity add = startAddFood();
        // Three picks fill every slot; the fourth click only shows a toast and starts no picker.
        for (int i = 0; i < 3; i++) {
            click(add, R.id.iv_tk_addfood);
            pickLibraryPicture(add, 0);
        }
        click(add, R.id.iv_tk_addfood);
        waitToast("最多上传3张");
        assertEquals(null, shadowOf(add).getNextStartedActivityForResult());
    }

    private AddFoodActivity startAddFood() throws Exception {
        String token = login(ROLE0_PHONE);
        // Walks the food-type tree through two levels of `sons` to its first leaf and takes that
        // leaf's pictures, passing them in as the screen's picture library.
        JsonArray pics = post("v1shop/food-type/childrens", "token", token).getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("sons").get(0).getAsJsonObject().getAsJsonArray("sons").get(0).getAsJsonObject().getAsJsonArray("pics");
        ArrayList<PicsInfo> list = new Gson().fromJson(pics, new TypeToken<ArrayList<PicsInfo>>() {
        }.getType());
        return start(AddFoodActivity.class, new Intent().putExtra("pics", list).putExtra("tree_id", "101")
                .putExtra("food_name", "番茄").putExtra("foodtypejsonlist", new ArrayList<FoodtypeJsonInfo>()));
    }

    // AddFoodActivity 以请求码打开 SelectPicsActivity，选第 pos 张，结果交回 AddFoodActivity
    private String pickLibraryPicture(AddFoodActivity add, int pos) {
        ShadowActivity.IntentForResult req = shadowOf(add).getNextStartedActivityForResult();
        SelectPicsActivity s = start(SelectPicsActivity.class, req.intent);
        list(s).performItemClick(row(s, pos), pos, pos);
        // Result code 200 is what the picker returns on a pick; `receiveResult` hands it, with the
        // original request intent, to `AddFoodActivity`.
        assertEquals(200, shadowOf(s).getResultCode());
        shadowOf(add).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        return shadowOf(s).getResultIntent().getStringExtra("url");
    }

    private AddCouponActivity fillCoupon(String discount) {
        AddCouponActivity a = start(AddCouponActivity.class);
        type(a, R.id.et_minprice_coupon, "10");
        type(a, R.id.et_price_coupon, discount);
        type(a, R.id.et_num_coupon, "5");
        click(a, R.id.tv_endtime_coupon);
        pickDate(LocalDate.now().getYear() + 1, 12, 31);
        click(a, R.id.bt_submit_coupon);
        return a;
    }

    private Intent chatIntent(String targetId, String more) {
        // Builds the IM deep link with the package name as host and the target id also used as
        // title; `more` is appended as-is, so it must begin with `&`.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/conversation/private?targetId=" + targetId + "&title=" + targetId + more));
    }

    // 等可提现金额到达；滚轮选银行：银行列表到达前点击只提示，到达后弹出滚轮
    private void chooseBank(WithDrawalsActivity a, int index) {
        waitUntil(() -> text(a, R.id.tv_money_tx).startsWith("截止本月前可提现金额"));
        // A one-element array lets the polling lambda pass the dialog out. The loading dialog
        // returned by `getlDialog` is excluded, so only a newly shown wheel counts.
        Dialog[] wheel = new Dialog[1];
        waitUntil(() -> {
            a.findViewById(R.id.tv_bank_tx).performClick();
            wheel[0] = ShadowDialog.getLatestDialog();
            return wheel[0] != null && wheel[0] != a.getlDialog();
        });
        View root = wheel[0].getWindow().getDecorView();
        // Sets the first number picker to the bank index, then confirms with the 确定 text view.
        find(root, NumberPicker.class, null).setValue(index);
        find(root, TextView.class, "确定").performClick();
    }

    private void fillWithdrawal(WithDrawalsActivity a, String money) {
        type(a, R.id.et_bankcard_tx, "6228480400001111222");
        type(a, R.id.et_bankcardname_tx, "钱二");
        type(a, R.id.et_money_tx, money);
    }

    // DatePickerPopWin：设定年、月、日，点“确定”
    private void pickDate(int year, int month, int day) {
        ViewGroup root = (ViewGroup) popup().getContentView();
        // Assumes the popup's second child holds the three pickers in year, month, day order;
        // month and day are passed as shown, with January as 1.
        ViewGroup pickers = (ViewGroup) root.getChildAt(1);
        int[] values = {year, month, day};
        for (int i = 0; i < 3; i++) {
            ((NumberPicker) pickers.getChildAt(i)).setValue(values[i]);
        }
        find(root, TextView.class, "确定").performClick();
    }

    private void addRows(String table, int n, String... keyValues) {
        // Seeded rows get ids 100, 101 and so on, shop 1, and today's date with times 07:10, 07:11
        // and so on. `keyValues` must come in pairs, and a pair that repeats `id`, `o_shop_id` or
        // `create_time` overrides the default.
        JsonArray t = server.table(table);
        for (int i = 0; i < n; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(100 + i));
            r.addProperty("o_shop_id", "1");
            r.addProperty("create_time", LocalDate.now() + " 07:" + (10 + i) + ":00");
            for (int k = 0; k < keyValues.length; k += 2) {
                r.addProperty(keyValues[k], keyValues[k + 1]);
            }
            t.add(r);
        }
    }

    private JsonObject last(String table) {
        JsonArray t = server.table(table);
        // Returns the most recently appended row, which is the one a successful submission added;
        // an empty table throws.
        return t.get(t.size() - 1).getAsJsonObject();
    }

    private static int rows(Activity a) {
        ListAdapter ad = list(a).getAdapter();
        // The adapter is `null` until the first load arrives, so 0 is returned and polling can
        // continue.
        return ad == null ? 0 : ad.getCount();
    }

    /** The screen's list (lv_listview). */
    private static ListView list(Activity a) {
        return a.findViewById(R.id.lv_listview);
    }

    private static View row(Activity a, int pos) {
        return row(list(a), pos);
    }

    private static int rowWith(Activity a, int id, String value) {
        // Takes the first row whose text matches; the assertion fails with the missing text as its
        // message.
        int pos = texts(list(a), id).indexOf(value);
        assertTrue(value, pos >= 0);
        return pos;
    }
}
