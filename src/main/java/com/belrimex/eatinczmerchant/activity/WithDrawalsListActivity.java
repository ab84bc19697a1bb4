/*
 * Shows a paged list of withdrawal records loaded from a server API ten at a time, with
 * pull-to-refresh and load-more through BGARefreshLayout. WithDrawalsList_URL posts the token and
 * the current pageIndex, and a successful non-empty page goes to showList, which either builds the
 * adapter or appends to the held list. resetPageData runs on pull-down and on the refresh
 * broadcast; it sets pageIndex back to 1 and drops the adapter so the next response rebuilds the
 * rows. The size of the last page decides whether load-more requests another page, and failed
 * requests roll pageIndex back. Each row's state code chooses its label, its color and which
 * action views appear, and those views open a popup or MailActivity.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.WithDrawalsInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class WithDrawalsListActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ListView lv_listview;
    private BGARefreshLayout mRefreshLayout;
    /**
     * Size of the last page received. An empty page sets it to 0.
     */
    private int listsize = 0;
    /**
     * One-based page number sent as "page". It is raised before a load-more request and lowered
     * again when that request fails.
     */
    private int pageIndex = 1;
    /**
     * While this is null, the next showList call builds a new adapter from the response.
     * resetPageData sets it back to null.
     */
    CommonAdapter commAdapter;
    /**
     * Rows now shown. After a first page it refers to that response's list, and later pages are
     * appended into it.
     */
    ArrayList<WithDrawalsInfo> list = new ArrayList<WithDrawalsInfo>();
    /**
     * The popup shown most recently. Each show method replaces it, and each OK button dismisses
     * whatever this field holds at the moment of the click.
     */
    private PopupWindow popupWindo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynews);

        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        setBoardCast();
        initView();
        // First load of page 1. commAdapter is still null, so the response takes the create branch
        // of showList.
        WithDrawalsList_URL();
    }
    /**
     * Any broadcast with the refresh action reloads the list from page 1.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageData();
        }
    };
    private void setBoardCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrimex.eatinczmerchant.WithDrawalsRefresh");
        registerReceiver(mListenerID, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mListenerID);
    }
    private void initView() {
        setTitleBack();
        setTitleName("提现记录");

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        lv_listview = (ListView) findViewById(R.id.lv_listview);
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // 在这里加载最新数据
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Only a full page (10, the page_size sent) suggests more rows. For example, 23 records
        // arrive as pages of 10, 10 and 3; after the third page listsize is 3, so the next pull
        // shows the toast. Returning true keeps the footer loading until a callback ends it.
        if (listsize == 10) {
            pageIndex ++;
            WithDrawalsList_URL();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }
    /**
     * Detaching the adapter empties the screen at once. The next non-empty response then creates a
     * new adapter and replaces list; if that response is empty, the screen stays blank.
     */
    private void resetPageData() {
        pageIndex = 1;
        //listview需要清空数据，重置adapter
        commAdapter = null;
        lv_listview.setAdapter(null);
        WithDrawalsList_URL();
    }
    private void showList(ArrayList<WithDrawalsInfo> list) {
        if (commAdapter == null) {
            // Keeps the response list as the held list so that later pages can be appended to it.
            this.list = list;
            commAdapter = new CommonAdapter<WithDrawalsInfo>(WithDrawalsListActivity.this, list, R.layout.item_withdrawals) {
                @Override
                public void convert(ViewHolder holder, final WithDrawalsInfo item) {
                    holder.setText(R.id.tv_time_record, item.getCreate_time());
                    holder.setText(R.id.tv_cardno_record, item.getBank_card());
                    holder.setText(R.id.tv_money_record, "-" + item.getMoney());

                    // Row views may be reused, so both action views are hidden first and each
                    // state branch shows again only the ones it needs. Without this, a reused row
                    // could keep the action views of an earlier state.
                    holder.getView(R.id.tv_jg_record).setVisibility(View.GONE);
                    holder.getView(R.id.tv_yj_record).setVisibility(View.GONE);
                    // Action views by state code: "1" shows neither; "2" shows the remark view;
                    // "3" shows remark and mail; "4" shows both, with the mail text depending on
                    // type.
                    if (item.getState().equals("1")) {
                        holder.setText(R.id.tv_state_record, "审核中");
                        holder.setTextcolor(R.id.tv_state_record, getResources().getColor(R.color.green));

                    } else if (item.getState().equals("2")) {
                        holder.setText(R.id.tv_state_record, "审核拒绝");
                        holder.setTextcolor(R.id.tv_state_record, getResources().getColor(R.color.text_gray));
                        holder.getView(R.id.tv_jg_record).setVisibility(View.VISIBLE);
                    } else if (item.getState().equals("3")) {
                        holder.setText(R.id.tv_state_record, "审核通过");
                        holder.setTextcolor(R.id.tv_state_record, getResources().getColor(R.color.green));

                        holder.getView(R.id.tv_jg_record).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_yj_record).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_yj_record, "邮寄发票 >");
                        holder.setTextcolor(R.id.tv_yj_record,  getResources().getColor(R.color.orange));

                    } else if (item.getState().equals("4")) {
                        holder.setText(R.id.tv_state_record, "已打款");
                        holder.setTextcolor(R.id.tv_state_record, getResources().getColor(R.color.orange));
                        holder.getView(R.id.tv_jg_record).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_yj_record).setVisibility(View.VISIBLE);

                        // A non-empty type selects the green view-info label, and an empty type
                        // selects the orange mail label. The click handler below makes the same
                        // test.
                        if (!item.getType().equals("")) {
                            holder.setText(R.id.tv_yj_record, "查看邮寄信息 >");
                            holder.setTextcolor(R.id.tv_yj_record, getResources().getColor(R.color.green));
                        } else {
                            holder.setText(R.id.tv_yj_record, "邮寄发票 >");
                            holder.setTextcolor(R.id.tv_yj_record, getResources().getColor(R.color.orange));
                        }
                    }
                    // The listeners are set on every bind, even when the views are hidden. Each
                    // one captures the item of this bind, so a reused row acts on its current
                    // record.
                    holder.getView(R.id.tv_jg_record).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopupWindow(item.getRemark());
                        }
                    });
                    holder.getView(R.id.tv_yj_record).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Matches the display branches. State "3", or state "4" with an empty
                            // type, opens MailActivity with the record id as "account_out_id".
                            // State "4" with type "1" shows the name and phone popup, type "2"
                            // shows the logistics popup, and any other type does nothing.
                            if (item.getState().equals("3")) {
                                Intent intent = new Intent();
                                intent.setClass(WithDrawalsListActivity.this, MailActivity.class);
                                intent.putExtra("account_out_id", item.getId());
                                startActivity(intent);
                            } else if (item.getState().equals("4")) {
                                if (!item.getType().equals("")) {
                                    if (item.getType().equals("1")) {
                                        showMailPopupWindow2(item);
                                    } else if (item.getType().equals("2")){
                                        showMailPopupWindow1(item);
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(WithDrawalsListActivity.this, MailActivity.class);
                                    intent.putExtra("account_out_id", item.getId());
                                    startActivity(intent);
                                }

                            }
                        }
                    });
                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Append branch. An empty or null held list simply takes the new page; otherwise each
            // row is added in order, and the whole list is then passed to the adapter.
            if (this.list == null || this.list.size() == 0) {
                this.list = list;
            } else {
                for (int i=0; i<list.size(); i++) {
                    this.list.add(list.get(i));
                }
            }
            commAdapter.onDateChange(this.list);
        }
    }
    /**
     * Builds a focusable popup the size of the default display that shows the record's remark. Its
     * OK button dismisses popupWindo, which is still this popup unless another one opened in
     * between.
     */
    private void showPopupWindow(String content) {
        View contentView = LayoutInflater.from(WithDrawalsListActivity.this).inflate(R.layout.pw_remark, null);
        TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        TextView tv_content = (TextView) contentView.findViewById(R.id.tv_content);
        tv_content.setText(content);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        popupWindo = new PopupWindow(contentView, display.getWidth(), display.getHeight(),true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        // A background drawable is set because on older platform versions a PopupWindow without a
        // background ignores outside touches and the back key.
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
    /**
     * Popup with the logistics company and tracking number, used for state "4" with type "2".
     */
    private void showMailPopupWindow1(WithDrawalsInfo withDrawalsInfo) {
        View contentView = LayoutInflater.from(WithDrawalsListActivity.this).inflate(R.layout.pw_mail1, null);
        TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        TextView tv_logistics_company = (TextView) contentView.findViewById(R.id.tv_logistics_company);
        TextView tv_logistics_number = (TextView) contentView.findViewById(R.id.tv_logistics_number);
        tv_logistics_company.setText(withDrawalsInfo.getLogistic_company());
        tv_logistics_number.setText(withDrawalsInfo.getLogistic_no());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        popupWindo = new PopupWindow(contentView, display.getWidth(), display.getHeight(),true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
    /**
     * Popup with the name and phone number, used for state "4" with type "1".
     */
    private void showMailPopupWindow2(WithDrawalsInfo withDrawalsInfo) {
        View contentView = LayoutInflater.from(WithDrawalsListActivity.this).inflate(R.layout.pw_mail2, null);
        TextView btnOk = (TextView) contentView.findViewById(R.id.btn_ok);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        TextView tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
        tv_name.setText(withDrawalsInfo.getName());
        tv_phone.setText(withDrawalsInfo.getPhone());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        popupWindo = new PopupWindow(contentView, display.getWidth(), display.getHeight(),true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * The loading dialog stays up until one of the callbacks runs. Both callbacks end refreshing
     * and loading-more, so neither indicator is left spinning whatever the outcome.
     */
    private void WithDrawalsList_URL() {
        getlDialog().show();
        Map<String, String> maps = VolleyUtil.getRequestMap(this);
        maps.put("token", LocalData.getInstance().getUserInfo().getToken());
        maps.put("page", "" + pageIndex);
        maps.put("page_size", "" + 10);

        // The anonymous TypeToken subclass keeps the full generic type, so the response is parsed
        // as DataResult holding an ArrayList of WithDrawalsInfo.
        Type type = new TypeToken<DataResult<ArrayList<WithDrawalsInfo>>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/shop-account-out/list", maps, type, new ResponseListener<DataResult<ArrayList<WithDrawalsInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                showVolleyError(error);
                // The page never drops below 1. For example, if a load-more from page 2 to page 3
                // fails, pageIndex returns to 2, and the next load-more asks for page 3 again.
                if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
            }

            @Override
            public void onResponse(final DataResult<ArrayList<WithDrawalsInfo>> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (response == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                } else {
                    if (200 == response.getStatus()) {
                        listsize = 0;// 这一页为空时即没有更多数据
                        // Null or empty data leaves the list unchanged.
                        if (response.getData() != null && response.getData().size() > 0){
                            listsize = response.getData().size();
                            showList(response.getData());
                        }
                    } else if (100 == response.getStatus()) {
                        toLogin();
                    } else {
                        CustomToast.show(response.getMessage());
                        if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    }
                }
            }
        });
    }
}
