/*
 * Shows the merchant's notices as a paged list with swipe-to-delete rows. ShopMessageList posts
 * the page number and a page size of 10, then passes each non-empty page to showList. On the first
 * page showList builds the adapter; on later pages it appends to the shared list field.
 * Pull-to-refresh drops the adapter and starts again at page 1, while load-more asks for the next
 * page only when the last page came back full. Tapping a row opens a screen chosen from the JSON
 * in its extra field, and the row's delete button removes the notice on the server and then from
 * the list.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.ExtraInfo;
import com.belrimex.eatinczmerchant.mod.JpushInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.MessageInfo;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class MyNewsActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate{
    private Context context = this;
    private ListView lv_listview;
    CommonAdapter commAdapter;
    /**
     * Row count of the most recently received page, reset to 0 on every status-200 reply;
     * load-more compares it with the page size 10 to decide whether another page can exist.
     */
    private int listsize = 0;
    private BGARefreshLayout mRefreshLayout;
    /**
     * 1-based page number sent as "page"; it goes up by one before a load-more request and back
     * down by one when that request does not deliver a page.
     */
    private int pageIndex = 1;
    public boolean isClick;
    int size;
    /**
     * Position in list of the row last chosen for deletion, set just before delData runs and used
     * by its success handler to remove that row.
     */
    private int index;

    /**
     * Rows currently bound to the adapter; the first page's list becomes this object and later
     * pages are appended into it.
     */
    ArrayList<MessageInfo> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mynews);
        initView();
        ShopMessageList();
    }

    private void initView() {
        setTitleBack();
        setTitleName("我的消息");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // A full page of 10 means another page may follow. For example, if page 2 returned 7 rows,
        // listsize is 7, so the next pull shows the no-more-data toast and ends loading at once,
        // returning false without sending a request.
        if (listsize == 10) {
            pageIndex++;
            ShopMessageList();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    private void resetPageData() {
        pageIndex = 1;
        // With the adapter null, the next showList call takes its first-page path and replaces
        // list with the new page instead of appending to the old rows.
        commAdapter = null;
        lv_listview.setAdapter(null);
        ShopMessageList();
    }

    private void ShopMessageList() {
        // Either refresh or load-more can start this request, so both callbacks dismiss the dialog
        // and end both gestures.
        getlDialog().show();
        final Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("page", pageIndex + "");
        params.put("page_size", "10");
        // The anonymous TypeToken subclass keeps the full generic type so the reply can be parsed
        // into a list of MessageInfo.
        Type mType = new TypeToken<DataResult<ArrayList<MessageInfo>>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.api-server.example/api/web/index.php/v1shop/notice/list", params, mType, new ResponseListener<DataResult<ArrayList<MessageInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                showVolleyError(arg0);
                if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
            }

            @Override
            public void onResponse(DataResult<ArrayList<MessageInfo>> stringDataResult) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (null == stringDataResult) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                } else if (200 == stringDataResult.getStatus()) {
                    listsize = 0;// 这一页为空时即没有更多数据
                    // A missing or empty page leaves the current rows untouched and listsize at 0,
                    // which stops further load-more.
                    if (null != stringDataResult.getData() && stringDataResult.getData().size() > 0) {
                        listsize = stringDataResult.getData().size();
                        showList(stringDataResult.getData());
                    }
                } else if (100 == stringDataResult.getStatus()) {
                    toLogin();
                } else {
                    CustomToast.show(stringDataResult.getMessage());
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                }
            }
        });
    }
    private void showList(final ArrayList<MessageInfo> list) {
        if (null == commAdapter) {
            this.list = list;
            commAdapter = new CommonAdapter<MessageInfo>(MyNewsActivity.this, list, R.layout.item_mynews) {
                @Override
                public void convert(final ViewHolder helper, final MessageInfo item) {
                    // The row body is set to exactly one screen width; the touch listener treats a
                    // row whose scrollX is above 0 as swiped open, so the row scrolls sideways to
                    // show the views beside the body, such as ll_del_new.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) helper.getView(R.id.item_body).getLayoutParams();
                    params.width = ScreenUtils.getInstance().getWidth();
                    // An empty or "[]" extra gets the fallback title. Text starting with "{" is
                    // parsed as ExtraInfo and its type picks the title. Any other text also gets
                    // the fallback title.
                    if (!item.getExtra().equals("") && !item.getExtra().equals("[]")){
                        if (item.getExtra().substring(0, 1).equals("{")){
                            Type mType = new TypeToken<ExtraInfo>() {
                            }.getType();
                            ExtraInfo info = (ExtraInfo) CommonUtils.fromJson(item.getExtra(), mType, "yyyy-MM-dd HH:mm:ss");
                            // order and order_add_shop share one title, as do order_garden and
                            // garden_add_shop; a type not listed here does not set the title.
                            if (info.getType().equals("order") || info.getType().equals("order_add_shop")){
                                helper.setText(R.id.item_tv_title,"菜品订单");
                            }else if (info.getType().equals("food_varify_shop")){
                                helper.setText(R.id.item_tv_title,"菜品审核");
                            }else if (info.getType().equals("order_garden") || info.getType().equals("garden_add_shop") ){
                                helper.setText(R.id.item_tv_title,"菜园订单");
                            }else if (info.getType().equals("garden_varify_shop") ){
                                helper.setText(R.id.item_tv_title,"菜园审核");
                            }else if (info.getType().equals("notice_shop") ){
                                helper.setText(R.id.item_tv_title,"系统消息");
                            }
                        }else {
                            helper.setText(R.id.item_tv_title,"系统消息");
                        }
                    }else {
                        helper.setText(R.id.item_tv_title,"系统消息");
                    }
                    helper.setText(R.id.item_tv_time,item.getCreate_time());
                    helper.setText(R.id.item_tv_content,item.getContent());
                    helper.getView(R.id.item_body).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For a click, the extra is parsed as JpushInfo; a null result or type
                            // notice_shop falls through to showDetail, as does an empty or "[]"
                            // extra.
                            if (!item.getExtra().equals("") && !item.getExtra().equals("[]")){
                                Type mType = new TypeToken<JpushInfo>() {
                                }.getType();
                                JpushInfo info = (JpushInfo) CommonUtils.fromJson(item.getExtra(), mType, "yyyy-MM-dd HH:mm:ss");
                                if (info != null && !"notice_shop".equals(info.getType())){
                                    // The two "add" types open the role's main screen:
                                    // MainActivity for role "0", MainActivity1 otherwise.
                                    // CLEAR_TOP brings an existing instance forward, and the
                                    // extras "push" and the parsed JpushInfo go with it.
                                    if (info.getType().equals("order_add_shop")){
                                        Intent intent = new Intent();
                                        if (LocalData.getInstance().getUserInfo().getRole().equals("0")){
                                            intent.setClass(context, MainActivity.class);
                                        }else {
                                            intent.setClass(context, MainActivity1.class);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("type", "push");
                                        intent.putExtra("jpushInfo", info);
                                        context.startActivity(intent);
                                    }else if (info.getType().equals("garden_add_shop")){
                                        Intent intent = new Intent();
                                        if (LocalData.getInstance().getUserInfo().getRole().equals("0")){
                                            intent.setClass(context, MainActivity.class);
                                        }else {
                                            intent.setClass(context, MainActivity1.class);
                                        }
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("type", "push");
                                        intent.putExtra("jpushInfo", info);
                                        context.startActivity(intent);
                                    }else if (info.getType().equals("food_varify_shop")){
                                        Intent intent = new Intent();
                                        intent.setClass(MyNewsActivity.this, FoodDetailActivity.class);
                                        intent.putExtra("goods_food_id", info.getId());
                                        startActivity(intent);
                                    }else if (info.getType().equals("garden_varify_shop")){
                                        Intent intent = new Intent();
                                        intent.setClass(MyNewsActivity.this, GardenDetailActivity.class);
                                        intent.putExtra("goods_garden_id", info.getId());
                                        startActivity(intent);
                                    }
                                } else {
                                    showDetail(item);
                                }

                            } else {
                                showDetail(item);
                            }

                        }
                    });
                    helper.getView(R.id.ll_del_new).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finds the tapped item's position by id in the current list; if ids
                            // repeat, the last match wins.
                            for (int i = 0; i < MyNewsActivity.this.list.size(); i++){
                                if (item.getId().equals(MyNewsActivity.this.list.get(i).getId())){
                                    MyNewsActivity.this.index = i;
                                }
                            }
                            delData(MyNewsActivity.this.index, item.getId());
                        }
                    });
                    helper.getView(R.id.item_body).setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Counts the visible rows; for example, first visible 3 and
                                    // last visible 7 give size 5.
                                    size = lv_listview.getLastVisiblePosition() - lv_listview.getFirstVisiblePosition() + 1;
                                    isClick = true;
                                    // Close any other visible row that is still swiped open
                                    for (int i = lv_listview.getFirstVisiblePosition(); i < lv_listview.getLastVisiblePosition() + 1; i++) {
                                        // Converts an adapter position into a child index of the
                                        // ListView; with first visible 3, position 5 is child 2.
                                        final int pos = i - lv_listview.getFirstVisiblePosition();
                                        if (i != helper.getPosition() && lv_listview.getChildAt(pos).getScrollX() > 0) {
                                            while (lv_listview.getChildAt(pos).getScrollX() > 0) {
                                                lv_listview.getChildAt(pos).scrollTo(0, 0);
                                                lv_listview.getChildAt(pos).computeScroll();
                                            }
                                            // Consuming the press means it only closes the other
                                            // open row and does not reach this row's click
                                            // listener; returning false below lets the click go
                                            // on.
                                            return true;
                                        }
                                    }
                                    break;
                            }
                            return false;
                        }
                    });
                }
            };
            lv_listview.setAdapter(commAdapter);
        }else {
            // Later pages are appended to the existing list and the adapter receives the whole
            // list; if that list is empty, the new page takes its place.
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            } else {
                this.list = list;
            }
            commAdapter.onDateChange(this.list);
        }
    }

    private void showDetail(MessageInfo item) {
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("messageinfo", item);
        startActivity(intent);
    }

    /**
     * Posts the notice id for deletion. On status 200 the row at field index is removed locally
     * and the adapter refreshed, and every visible child is scrolled back to 0 so no reused row
     * stays swiped open.
     */
    private void delData(final int position, String good_id) {
        Map<String, String> params = VolleyUtil.getRequestMap(context);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("id", good_id);
        getlDialog().show();
        Type mType = new TypeToken<DataResult<Object>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.api-server.example/api/web/index.php/v1shop/notice/del", params, mType, new ResponseListener<DataResult<Object>>() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                getlDialog().dismiss();
                showVolleyError(arg0);
            }

            @Override
            public void onResponse(DataResult<Object> stringDataResult) {
                getlDialog().dismiss();
                if (null == stringDataResult) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else if (200 == stringDataResult.getStatus()) {
                    MyNewsActivity.this.list.remove(index);
                    commAdapter.onDateChange(MyNewsActivity.this.list);
                    for (int i = 0; i < lv_listview.getChildCount(); i++) {
                        lv_listview.getChildAt(i).scrollTo(0, 0);
                    }
                } else if (100 == stringDataResult.getStatus()) {
                    toLogin();
                } else {
                    // Other statuses show msg_nodata when on page 1, or msg_nomoredata otherwise.
                    CustomToast.show(getString(pageIndex == 1 ? R.string.msg_nodata : R.string.msg_nomoredata));
                }
            }
        });
    }
}
