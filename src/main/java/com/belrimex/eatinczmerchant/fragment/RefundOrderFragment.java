/*
 * Shows the merchant's refund records as a paged list with pull-to-refresh and load-more. A reload
 * comes from the first layout, a pull-down or an "OrderRefundRefresh" broadcast, and each goes
 * through resetPageData, which rewinds to page 1, drops the adapter and calls OrderRefundList.
 * Load-more instead advances pageIndex and calls the same request. On success the rows go to
 * showList, which builds the adapter for the first page and appends later pages to the shared
 * list. A page that fails rolls pageIndex back so the next load-more asks for it again.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.FoodDetailActivity;
import com.belrimex.eatinczmerchant.activity.RefundActivity;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.RefundInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.view.MyListView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class RefundOrderFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Null means the next successful page builds a new adapter in showList instead of appending to
     * the old one; resetPageData sets it back to null.
     */
    CommonAdapter commAdapter;
    private ListView lv_listview;
    private BGARefreshLayout mRefreshLayout;
    private RelativeLayout titlebar_refresh;
    private int index;
    /**
     * Row count of the last page that came back with status 200, or 0 if that page was empty;
     * load-more reads it to decide whether another page may exist.
     */
    private int listsize = 0;
    private static final String ARG_INDEX = "index";

    /**
     * 当前页码
     */
    private int pageIndex = 1;
    /**
     * Rows currently shown. On the first page after a reset showList stores the page's own list
     * here, and later pages are appended to it; resetPageData sets it to null.
     */
    ArrayList<RefundInfo> list = new ArrayList<>();

    /**
     * 物流单号
     */
    private String logistic_no = "";
    /**
     * 订单ID
     */
    private String order_shop_id = "";


    /**
     * Puts section_number in the arguments under ARG_INDEX so onCreate can read it back into
     * index, also when the system recreates the fragment.
     */
    public static RefundOrderFragment newInstance(int section_number) {
        RefundOrderFragment fragment = new RefundOrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, section_number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBoardCast();// 每个实例注册一次，与 onDestroy 的注销成对
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_listview, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);


    }

    public void onDetach() {
        super.onDetach();

    }

    /**
     * Any broadcast carrying the action set up in setBoardCast reloads the list from page 1.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //重新加载列表
            resetPageData();
        }
    };

    private void setBoardCast() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("OrderRefundRefresh");
        // Registered on the host activity once, in onCreate; onDestroy unregisters it on the same
        // activity.
        getActivity().registerReceiver(mListenerID, filter);

    }

    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mListenerID);
    }


    /**
     * Makes this fragment the refresh layout's delegate, so pulls and load-more reach the two
     * callbacks below, then starts the first load. lv_listview must be found before resetPageData
     * clears its adapter.
     */
    private void initView(View view) {
        titlebar_refresh = (RelativeLayout) view.findViewById(R.id.titlebar_refresh);
        titlebar_refresh.setVisibility(View.GONE);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.eat);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.bg_title);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        lv_listview = (ListView) view.findViewById(R.id.lv_listview);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        resetPageData();
    }

    //下拉刷新的时候的监听事件
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        resetPageData();
    }

    //上拉加载更多的时候的监听事件
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // A page of exactly 10 rows (the page_size sent in OrderRefundList) is taken to mean more
        // may follow; fewer, e.g. 7, ends paging. An empty page sets listsize to 0.
        if (listsize == 10) {
            // The page is advanced before the request is sent, and OrderRefundList rolls it back
            // if the page fails. Returning true keeps the load-more footer until a callback ends
            // it.
            pageIndex++;
            OrderRefundList();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();//停止加载
        }
        // Returning false tells the layout that no load was started.
        return false;
    }


    /**
     * 重置页面数据
     */
    private void resetPageData() {
        // Clearing the adapter makes showList build a fresh one from whatever page arrives next,
        // so old rows are never merged with page 1. If page 1 comes back empty the list view stays
        // blank.
        pageIndex = 1;
        list = null;
        commAdapter = null;
        lv_listview.setAdapter(null);
        OrderRefundList();
    }


    private void OrderRefundList() {

        // The progress dialog shown here is dismissed in every branch of both callbacks.
        getlDialog().show();
        Map<String, String> parms = VolleyUtil.getRequestMap(getActivity());
        parms.put("token", LocalData.getInstance().getUserInfo().getToken());
        // page counts from 1. page_size must stay equal to the 10 tested in
        // onBGARefreshLayoutBeginLoadingMore.
        parms.put("page", pageIndex + "");
        parms.put("page_size", "10");
        // Gson needs the full generic type to parse data as a list of RefundInfo, and the
        // anonymous TypeToken subclass captures it.
        Type type = new TypeToken< DataResult<ArrayList<RefundInfo>>>(){}.getType();
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/order/order-shop-refund-list", parms, type, new ResponseListener<DataResult<ArrayList<RefundInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getlDialog().dismiss();
                // Both indicators are stopped because either a pull-down or a load-more may have
                // started this request.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();//停止加载
                showVolleyError(volleyError);
                if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
            }

            @Override
            public void onResponse(DataResult<ArrayList<RefundInfo>> dataResult) {

                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();//停止刷新
                mRefreshLayout.endLoadingMore();//停止加载
                if (dataResult == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    return;
                }
                // Status 200 is success, 100 sends the user to log in, and any other status shows
                // the server's message.
                if (200 == dataResult.getStatus()) {
                    listsize = 0;// 这一页为空时即没有更多数据
                    // A null or empty page changes nothing on screen.
                    if (dataResult.getData() != null && dataResult.getData().size() > 0) {
                        listsize = dataResult.getData().size();
                        // showList appends these rows, or builds the adapter if a reset has
                        // cleared it.
                        showList(dataResult.getData());
                    }

                } else if (100 == dataResult.getStatus()) {
                    toLogin();
                } else {
                    CustomToast.show(dataResult.getMessage());
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                }
            }

        });


    }

    private void showList(ArrayList<RefundInfo> dataList) {
        // First page after a reset: the adapter is built around dataList itself, and list points
        // to the same object.
        if (commAdapter == null) {
            list = dataList;
            commAdapter = new CommonAdapter<RefundInfo>(getActivity(), dataList, R.layout.item_order) {

                @Override
                public void convert(ViewHolder helper, RefundInfo item) {


                    // Refund rows reuse the item_order layout with the order-only block and the
                    // payment details hidden.
                    helper.getView(R.id.ll_order).setVisibility(View.GONE);
                    helper.getView(R.id.tv_paymentdetails_order).setVisibility(View.GONE);
                    helper.setText(R.id.tv_no_order, "退款编号：" + item.getTrade_no());
                    helper.setText(R.id.tv_bt_order, "查看详情");
                    // State codes 0 to 3 map to pending review, refunding, refunded and refund
                    // failed.
                    if (item.getState().equals("0")) {
                        helper.setText(R.id.tv_type_order, "待审核");
                    } else if (item.getState().equals("1")) {
                        helper.setText(R.id.tv_type_order, "退款中");
                    } else if (item.getState().equals("2")) {
                        helper.setText(R.id.tv_type_order, "退款成功");
                    } else if (item.getState().equals("3")) {
                        helper.setText(R.id.tv_type_order, "退款失败");
                    }


                    MyListView mylv = (MyListView) helper.getView(R.id.mylv_order);

                    // The nested food list is filled only when the refund has food items, else emptied.
                    if (item.getRefund_food() != null && item.getRefund_food().size() > 0) {
                        // Each refund row gets its own food adapter over that refund's food list.
                        // Each food row shows the picture, name, unit price per unit, quantity and
                        // subtotal.
                        CommonAdapter<RefundInfo.FoodInfo> myadapter = new CommonAdapter<RefundInfo.FoodInfo>(getActivity(), item.getRefund_food(), R.layout.item_cp) {
                            @Override
                            public void convert(ViewHolder holder, RefundInfo.FoodInfo item_cp) {
                                getImageLoader().displayImage(
                                        item_cp.getGoods_food_pic(),
                                        (ImageView) holder.getView(R.id.iv_pic_cp),
                                        getImageLoaderOptions());
                                holder.setText(R.id.tv_name_cp, item_cp.getGoods_food_name());
                                // For a unit price of 12 and a unit of 份 the text reads 价格：12元/份.
                                holder.setText(R.id.tv_price_cp, "价格：" + item_cp.getUnit_price() + "元/" + item_cp.getUnit());
                                holder.setText(R.id.tv_num_cp, "数量：" + item_cp.getNum() + item_cp.getUnit());
                                holder.setText(R.id.tv_money_cp, "小计：" + item_cp.getTotal_price() + "元");

                            }
                        };
                        mylv.setAdapter(myadapter);

                        mylv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), FoodDetailActivity.class);
                                // Position i indexes the same refund's food list the nested
                                // adapter was built from, so the tapped food's id is the one sent.
                                intent.putExtra("goods_food_id", item.getRefund_food().get(i).getId());
                                startActivity(intent);
                            }
                        });

                    } else {
                        mylv.setAdapter(null);// 复用的条目不留上一笔退款的菜品
                    }

                    // The listener is set again on every bind, so a recycled row opens the refund
                    // it now shows by passing that refund's id to RefundActivity.
                    helper.getView(R.id.tv_bt_order).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), RefundActivity.class);
                            intent.putExtra("order_shop_refund_id", item.getId());
                            startActivity(intent);
                        }
                    });

                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Later pages are copied into list one row at a time. If list is null or empty it is
            // replaced by the new page, and the adapter is then given list.
            if (list != null && list.size() != 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    list.add(dataList.get(i));
                }
            } else {
                list = dataList;
            }
            commAdapter.onDateChange(list);
        }

    }
}
