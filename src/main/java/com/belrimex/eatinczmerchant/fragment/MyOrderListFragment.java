/*
 * Shows one tab of the merchant's orders, filtered by the order state passed in at creation, as a
 * paged list with pull-to-refresh and load-more. Each load posts the token, state, page number and
 * a page size of 10 to the order list endpoint; the reply also updates the pending count in
 * MyOrderFragment, and each row's buttons open detail screens or popups. Shipping (OrderSend) and
 * confirming delivery (OrderFinish) send an "OrderRefresh" broadcast, and every live instance has
 * a receiver for it that reloads from page one. All popups share the popupWindo field, and
 * OrderSend and OrderFinish read their order id and logistics number from fields that must be set
 * before they are called.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.DistributionActivity;
import com.belrimex.eatinczmerchant.activity.FoodDetailActivity;
import com.belrimex.eatinczmerchant.activity.InvoiceActivity;
import com.belrimex.eatinczmerchant.activity.OrderCommentActivity;
import com.belrimex.eatinczmerchant.activity.WebActivity;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.Arith;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.NewOrderInfo;
import com.belrimex.eatinczmerchant.mod.OrderInfo;
import com.belrimex.eatinczmerchant.mod.OrderShopFoodsInfo;
import com.belrimex.eatinczmerchant.mod.RYUserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.view.MyListView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as its own refresh delegate, so pull-down and pull-up gestures on the layout call back into
 * the two BGARefreshLayout methods below.
 */
public class MyOrderListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private static final String ARG_INDEX = "index";

    private BGARefreshLayout mRefreshLayout;
    private ListView lv_listview;
    private RelativeLayout titlebar_refresh;
    CommonAdapter commAdapter;
    /**
     * Size of the last page received, set to 0 on each successful reply and to the page's length
     * when it has orders; load-more compares it with the page size of 10 to decide whether another
     * page may exist.
     */
    private int listsize=0;
    /**
     * One-based page number sent as "page"; moved back by one when a page beyond the first fails,
     * so the next attempt asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Orders shown so far, built up page by page; resetPageData sets it to null and showList
     * replaces it with the first page it gets.
     */
    ArrayList<OrderInfo> list=new ArrayList<>();
    /**
     * The single popup on screen: each showPopupWindow method overwrites it, and the close buttons
     * dismiss whichever was created last.
     */
    private PopupWindow popupWindo;
    /**
     * Order state filter from the fragment arguments, sent unchanged as the "state" request
     * parameter.
     */
    private int index;
    /**
     * Request parameters read by OrderSend and OrderFinish; callers must set them before calling
     * those methods.
     */
    private String logistic_no="",order_shop_id="";
    /**
     * Reloads the list from page one whenever an "OrderRefresh" broadcast arrives, including the
     * ones this fragment sends itself after shipping or finishing an order.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageData();
        }
    };

    /**
     * The state index goes into the arguments Bundle instead of a field, so the platform restores
     * it if it recreates the fragment.
     */
    public static MyOrderListFragment newInstance(int index) {
        MyOrderListFragment fragment = new MyOrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBoardCast();// 每个实例注册一次，与 onDestroy 的注销成对
        // With no arguments, index keeps its default of 0 and is sent as state "0".
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_listview, container, false);
        initView(view);
        return view;
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    //广播通知刷新页面
    private void setBoardCast() {
        IntentFilter filter=new IntentFilter();
        filter.addAction("OrderRefresh");
        // The receiver is registered on the host activity, so onDestroy must unregister it from
        // that same activity.
        getActivity().registerReceiver(mListenerID, filter);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy still needs getActivity() to return the activity
        // that registered the receiver.
        getActivity().unregisterReceiver(mListenerID);
    }
    private void initView(View view) {
        titlebar_refresh=(RelativeLayout)view.findViewById(R.id.titlebar_refresh);
        // This list sits inside another screen, so its own title bar is hidden.
        titlebar_refresh.setVisibility(View.GONE);
        mRefreshLayout=(BGARefreshLayout)view.findViewById(R.id.rl_listview_refresh);
        // 为BGARefreshLayout 设置代理
        mRefreshLayout.setDelegate(this);
        // 设置下拉刷新和上拉加载更多的风格
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.eat);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.bg_title);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

        lv_listview=(ListView)view.findViewById(R.id.lv_listview);

        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            }
        });
        // The first load has to run after lv_listview is assigned, because resetPageData clears
        // that list view's adapter.
        resetPageData();
    }
    //显示物流信息 popupwindow
    private void showPopupWindow(final OrderInfo item) {

        // Builds a full-screen popup with the order's logistics company name and tracking number,
        // plus a button that opens a tracking web page.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_other, null);
        TextView tv_logisticsname=(TextView)contentView.findViewById(R.id.tv_logisticsname);
        TextView tv_logisticsno  =(TextView)contentView.findViewById(R.id.tv_logisticsno);
        ImageView iv_qx =(ImageView)contentView.findViewById(R.id.iv_qx);
        ImageView iv_detail  =(ImageView)contentView.findViewById(R.id.iv_detail);
        tv_logisticsname.setText(item.getLogistic_com_name());
        tv_logisticsno.setText(item.getLogistic_no());
        iv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindo.dismiss();
            }
        });
        iv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindo.dismiss();
                // Only the company code "shunfeng" gets the order-specific tracking page keyed by
                // the order id; every other code opens the general kuaidi100 site.
                if (item.getLogistic_com_code().equals("shunfeng")){
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("titleName","物流信息");
                    intent.putExtra("url", "http://www.merchant-shop.example/web/logistic.html?o_order_shop_id=" + item.getId());
                    startActivity(intent);
                }else {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), WebActivity.class);
                    intent.putExtra("titleName","查看物流");
                    intent.putExtra("url", "https://www.kuaidi100.com/");
                    startActivity(intent);
                }

            }
        });
        // 设置PopupWindow的View
        Display d = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
        // The popup is as large as the default display, and its focusable flag is true, so it
        // takes key and touch input until dismissed.
        popupWindo = new PopupWindow(contentView, d.getWidth(), d.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        // 设置PopupWindow背景
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        // Applied after size, touch settings and background are set, and before showAtLocation
        // displays the popup.
        fitPopupWindowOverStatusBar(popupWindo);
        //展示PopupWindow显示的位置
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
 private void showPopupWindow1(final OrderInfo item) {

     // Builds the popup for merchant-delivered orders, showing the delivery person's name and
     // phone, a close button and a confirm-delivery button.
     View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_shop, null);
     TextView tv_name=(TextView)contentView.findViewById(R.id.tv_name);
     TextView tv_phone   =(TextView)contentView.findViewById(R.id.tv_phone);
     ImageView iv_qd =(ImageView)contentView.findViewById(R.id.iv_qd);
     ImageView iv_ysd  =(ImageView)contentView.findViewById(R.id.iv_ysd);
     // State "5" means the order is already delivered, so the confirm-delivery button is hidden
     // and delivery cannot be confirmed twice.
     if (item.getState().equals("5")){
         iv_ysd.setVisibility(View.GONE);
     }else {
         iv_ysd.setVisibility(View.VISIBLE);
     }
     tv_name.setText(item.getLogistic_person());
     tv_phone.setText(item.getLogistic_phone());
     iv_qd.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             popupWindo.dismiss();
         }
     });
     iv_ysd.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             popupWindo.dismiss();
             // OrderFinish reads order_shop_id from the field, so the field must be assigned
             // before the call.
             order_shop_id=item.getId();
             OrderFinish();
         }
     });
     // 设置PopupWindow的View
     Display d = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
     popupWindo = new PopupWindow(contentView, d.getWidth(), d.getHeight(), true);
     popupWindo.setOutsideTouchable(true);
     popupWindo.setFocusable(true);
     // 设置PopupWindow背景
     popupWindo.setBackgroundDrawable(new ColorDrawable());
     fitPopupWindowOverStatusBar(popupWindo);
     //展示PopupWindow显示的位置
     popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
}
    //显示支付详情 popupwindow
    private void showPopupWindow2(final OrderInfo orderInfo) {
        // Builds the payment breakdown popup: order total, delivery fee, discount shown as a
        // negative amount, amount paid, gift-card part and the part paid by the named method.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pw_paydetail, null);
        TextView et_totalprice_paydetail=(TextView)contentView.findViewById(R.id.et_totalprice_paydetail);
        TextView et_logisticprice_paydetail=(TextView)contentView.findViewById(R.id.et_logisticprice_paydetail);
        TextView et_discountprice_paydetail=(TextView)contentView.findViewById(R.id.et_discountprice_paydetail);
        TextView et_payprice_paydetail=(TextView)contentView.findViewById(R.id.et_payprice_paydetail);
        TextView et_balance_paydetail=(TextView)contentView.findViewById(R.id.et_balance_paydetail);
        TextView tv_other_paydetail=(TextView)contentView.findViewById(R.id.tv_other_paydetail);
        TextView et_other_paydetail=(TextView)contentView.findViewById(R.id.et_other_paydetail);
        TextView btn_ok=(TextView)contentView.findViewById(R.id.btn_ok);
        et_totalprice_paydetail.setText("￥" + orderInfo.getPrice_all() );
        et_logisticprice_paydetail.setText("￥" + orderInfo.getPrice_logistic() );
        et_discountprice_paydetail.setText("-￥" + orderInfo.getPrice_discount() );
        // The paid amount is price_payable plus gift-card money, added with Arith.add and
        // formatted with format2Bit; for example "30.5" and "9.5" give 40.0. Both strings must
        // parse as doubles, or Double.valueOf throws.
        et_payprice_paydetail.setText("￥" + BaseConstant.format2Bit((Arith.add(Double.valueOf(orderInfo.getPrice_payable()),Double.valueOf(orderInfo.getPrice_gift_card_money())))+""));
        et_balance_paydetail.setText("￥" + orderInfo.getPrice_gift_card_money());
        // Methods "0" to "3" map to Alipay, WeChat, UnionPay and third-party labels; any other
        // value leaves the layout's default label in place.
        if(orderInfo.getPaid_method().equals("0")){
            tv_other_paydetail.setText("支付宝付款");
        }else if(orderInfo.getPaid_method().equals("1")){
            tv_other_paydetail.setText("微信付款");
        }else if(orderInfo.getPaid_method().equals("2")){
            tv_other_paydetail.setText("银联付款");
        }else if(orderInfo.getPaid_method().equals("3")){
            tv_other_paydetail.setText("第三方付款");
        }
        // This line shows price_payable alone, the part not covered by the gift card.
        et_other_paydetail.setText("￥" + orderInfo.getPrice_payable());
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    popupWindo.dismiss();
            }
        });
        // 设置PopupWindow的View
        Display d = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕宽、高用
        popupWindo = new PopupWindow(contentView, d.getWidth(), d.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        // 设置PopupWindow背景
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        //展示PopupWindow显示的位置
        popupWindo.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is a result code defined by this app, not the platform's RESULT_OK; the returned
        // Intent must carry "resultString", which is taken as the tracking number.
        if (resultCode==200){
            logistic_no=data.getStringExtra("resultString");
            // An empty tracking number sends nothing; a non-empty one ships the order whose id is
            // in order_shop_id.
            if(!logistic_no.equals("")){
                OrderSend();
            }

        }
    }
    //-------------------刷新接口-----------------
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down always discards the loaded pages and starts again from page one.
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Another page is requested only when the last page was full. With pages of 10, 10 and 4
        // the third load leaves listsize at 4 and the next pull shows "no more data"; with exactly
        // 20 orders the third request returns nothing, listsize becomes 0, and the pull after that
        // stops.
        if(listsize==10) {
            pageIndex++;
            OrderList();
            // Returning true tells the layout a load is running; OrderList's callbacks call
            // endLoadingMore when it finishes.
            return true;
        }else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
        }
        return false;
    }

    private void resetPageData() {
        pageIndex = 1;
        // Clearing both list and commAdapter makes the next showList build a new adapter instead
        // of appending to old rows.
        list = null;
        commAdapter = null;
        // Detaching the adapter empties the screen at once, so an empty first page leaves no stale
        // rows.
        lv_listview.setAdapter(null);
        OrderList();
    }
    //获取最新订单列表-----------------------------------------------
    private void OrderList() {
        // Both callbacks close the progress dialog and end both the refresh and the load-more
        // animations, whichever gesture started the request.
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(getActivity());
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("state", index+"");
        map.put("page", pageIndex+"");
        map.put("page_size", "10");
        // The reply's data holds the pending count and this page's orders.
        VolleyUtil.postObjectApi("https://www.merchant-shop.example/api/web/index.php/v1shop/order/new-list", map, new TypeToken<DataResult<NewOrderInfo>>() {
        }.getType(), new ResponseListener<DataResult<NewOrderInfo>>() {
            @Override
            public void onErrorResponse(VolleyError exception) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                showVolleyError(exception);
                if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
            }

            @Override
            public void onResponse(DataResult<NewOrderInfo> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                } else {
                    if (200 == response.getStatus()) {
                        listsize = 0;// 这一页为空时即没有更多数据
                        if (response.getData()!=null) {
                            if (response.getData().getCount_dcl()!=null&&!response.getData().getCount_dcl().equals("")){
                                // count_dcl must be a numeric string for Integer.valueOf; a null
                                // or empty value resets the badge in MyOrderFragment to 0.
                                MyOrderFragment.changenum(Integer.valueOf(response.getData().getCount_dcl()));
                            }else {
                                MyOrderFragment.changenum(0);
                            }
                            // Only a non-empty page reaches showList, so an empty page leaves the
                            // rows already shown and only records listsize as 0.
                            if (response.getData().getOrder_list()!=null&&response.getData().getOrder_list().size()>0) {
                                listsize=response.getData().getOrder_list().size();
                                showList(response.getData().getOrder_list());
                            }
                        }
                    }else if (100 == response.getStatus()){
                        // Status 100 is handled as a session that needs a new login, and pageIndex
                        // is not rolled back.
                        toLogin();
                    } else {
                        CustomToast.show(response.getMessage());
                        if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    }
                }
            }
        });
    }
    //显示列表item----------------
    private void showList(final ArrayList<OrderInfo>  dataList) {
        // The first page after a reset creates the adapter over that page's list; later pages are
        // appended to list and passed to the existing adapter.
        if (commAdapter == null) {
            list=dataList;
            commAdapter = new CommonAdapter<OrderInfo>(getActivity(), list, R.layout.item_order) {
                @Override
                public void convert(final com.belrimex.eatinczmerchant.adapter.ViewHolder holder, final OrderInfo item) {
                    holder.setText(R.id.tv_no_order, "订单号：" + item.getTrade_no());

                    // Rows are reused, so every bind first sets the button bar, action button and
                    // delivery-method views to defaults, and each state branch turns on only what
                    // it needs.
                    holder.getView(R.id.ll_btn_order).setVisibility(View.GONE);
                    holder.getView(R.id.tv_bt_order).setVisibility(View.VISIBLE);// 复用的条目可能是“待发货”隐藏过的
                    holder.getView(R.id.tv_delivery_method).setVisibility(View.GONE);
                    //state: 1-备货中 2-待发货 5-已送达 6-已评价 100-交易关闭，其余显示已发货

                    holder.setTextcolor(R.id.tv_type_order, getResources().getColor(R.color.orange));
                    // State "1" offers the stock-ready action, "2" shows the bar without a button,
                    // "6" offers the review, "100" greys out the label and shows no buttons, and
                    // every other state is labelled delivered ("5") or shipped, with a logistics
                    // button and its delivery method.
                    if (item.getState().equals("1")){
                        holder.setText(R.id.tv_type_order, "备货中");
                        holder.getView(R.id.ll_btn_order).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_bt_order, "备货完成");

                    }else if (item.getState().equals("2")){
//                        待发货
                        holder.setText(R.id.tv_type_order, "待发货");
                        holder.getView(R.id.ll_btn_order).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_bt_order).setVisibility(View.GONE);
                    }else if (item.getState().equals("6")){
//                        已评价，查看评价
                        holder.setText(R.id.tv_type_order, "已评价");
                        holder.getView(R.id.ll_btn_order).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_bt_order, "查看评价");
                    }else if (item.getState().equals("100")) {
//                        交易关闭
                        holder.setTextcolor(R.id.tv_type_order, getResources().getColor(R.color.text_hui));
                        holder.setText(R.id.tv_type_order, "交易关闭");
                    }else {
//                        其他状态
                        if (item.getState().equals("5")){
                            holder.setText(R.id.tv_type_order, "已送达");
                        }else {
                            holder.setText(R.id.tv_type_order, "已发货");
                        }
                        holder.getView(R.id.ll_btn_order).setVisibility(View.VISIBLE);
                        holder.getView(R.id.tv_delivery_method).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_bt_order, "查看物流");
                        // Delivery methods "0", "1" and "2" are platform, merchant and third-party
                        // delivery; other values leave the text from the row's last bind.
                        if (item.getDelivery_method().equals("0")){
                            holder.setText(R.id.tv_delivery_method, "配送方式：平台配送");
                        }else if (item.getDelivery_method().equals("1")){
                            holder.setText(R.id.tv_delivery_method, "配送方式：商家配送");
                        }else if (item.getDelivery_method().equals("2")){
                            holder.setText(R.id.tv_delivery_method, "配送方式：第三方配送");
                        }

                    }
                    holder.setText(R.id.tv_time_order,  "下单时间："+item.getCreate_time());
                    holder.setText(R.id.tv_delivery_time_order,  "送达时间："+item.getDelivery_time());
                    holder.setText(R.id.tv_contact_person,  "收货人："+item.getContact_person());
                    holder.setText(R.id.tv_contact_phone,  item.getContact_phone());
                    holder.setText(R.id.tv_contact_address,  "收货地址："+item.getAddress());
                    // The remark must not be null, since equals is called on it; an empty remark
                    // hides the message row.
                    if (item.getRemark().equals("")) {
                        holder.getView(R.id.ll_remark_order).setVisibility(View.GONE);
                    }else {
                        holder.getView(R.id.ll_remark_order).setVisibility(View.VISIBLE);
                        holder.setText(R.id.tv_message_order, "留言：" + item.getRemark());
                    }
                    if (item.getOrderShopFoods()!=null&&item.getOrderShopFoods().size()>0){
                        // Counts food lines in the order, not units: two lines with quantities 3
                        // and 1 show 2 items.
                        holder.setText(R.id.tv_totalnum_order, "共"+item.getOrderShopFoods().size()+"件");
                    }else{
                        holder.setText(R.id.tv_totalnum_order, "共0件");
                    }
                    // Same total as the payment popup: payable amount plus gift-card money,
                    // formatted with format2Bit and followed by the yuan unit.
                    holder.setText(R.id.tv_totalprice_order, BaseConstant.format2Bit((Arith.add(Double.valueOf(item.getPrice_payable()),Double.valueOf(item.getPrice_gift_card_money())))+"")+"元");

                    MyListView lv =holder.getView(R.id.mylv_order);
                    if (item.getOrderShopFoods()!=null&&item.getOrderShopFoods().size()>0){
                        // Each order row holds a nested list with one adapter per bind, listing
                        // image, name, unit price, quantity and subtotal for each food line.
                        lv.setAdapter(new CommonAdapter<OrderShopFoodsInfo>(getActivity(), item.getOrderShopFoods(), R.layout.item_cp) {
                            @Override
                            public void convert(com.belrimex.eatinczmerchant.adapter.ViewHolder holder, OrderShopFoodsInfo o) {
                                getImageLoader().displayImage(o.getGoods_food_pic(), (ImageView) holder.getView(R.id.iv_pic_cp), getImageLoaderOptions());
                                holder.setText(R.id.tv_name_cp, o.getGoods_food_name());
                                holder.setText(R.id.tv_price_cp, "价格："+o.getUnit_price()+"元/"+o.getUnit());
                                holder.setText(R.id.tv_num_cp, "数量："+o.getNum()+o.getUnit());
                                holder.setText(R.id.tv_money_cp, "小计："+o.getTotal_price()+"元");
                                ImageView iv_tui = holder.getView(R.id.iv_tui);
                                // Per the is_refund codes in the comment below, "2" shows the
                                // refund-succeeded icon, "3" the refund-refused icon, and any
                                // other value besides "-1" the refund-in-progress icon.
                                if (o.getIs_refund().equals("-1")){
                                    iv_tui.setVisibility(View.GONE);
                                }else {//is_refund 是否退款 -1否 2同意退款 3拒绝退款 其余退款中
                                    iv_tui.setVisibility(View.VISIBLE);
                                    if (o.getIs_refund().equals("2")){
                                        iv_tui.setImageResource(R.mipmap.tkcg);
                                    }else if (o.getIs_refund().equals("3")){
                                        iv_tui.setImageResource(R.mipmap.tksb);
                                    }else {
                                        iv_tui.setImageResource(R.mipmap.tkz);
                                    }
                                }
                            }
                        });
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent=new Intent();
                                intent.setClass(getActivity(), FoodDetailActivity.class);
                                // The click position indexes the same food list the nested adapter
                                // was built from, so it picks the tapped food's id.
                                intent.putExtra("goods_food_id",item.getOrderShopFoods().get(position).getO_goods_food_id());
                                startActivity(intent);
                            }
                        });

                    } else {
                        lv.setAdapter(null);// 复用的条目不留上一个订单的菜品
                    }

                    // The click handler checks the state again when tapped instead of using the
                    // button text, so it must cover the same states as the labels set above.
                    holder.getView(R.id.tv_bt_order).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (item.getState().equals("1")){
                                Intent intent=new Intent();
                                intent.setClass(getActivity(), DistributionActivity.class);
                                intent.putExtra("order_shop_id",item.getId());
                                startActivity(intent);
                            }else if (item.getState().equals("6")){
                                //        已评价，查看评价
                                Intent intent=new Intent();
                                intent.setClass(getActivity(), OrderCommentActivity.class);
                                intent.putExtra("order_shop_id",item.getId());
                                intent.putExtra("trade_no",item.getTrade_no());
                                intent.putExtra("time",item.getCreate_time());
                                startActivity(intent);
                            }else {
                                // Merchant delivery ("1") opens the delivery-person popup;
                                // platform and third-party orders open the order's tracking page
                                // in WebActivity.
                                if (item.getDelivery_method().equals("1")){
                                    //            商家配送，显示配送人信息
                                    showPopupWindow1(item);
                                }else {
//                    已发货，查看物流
                                    Intent intent=new Intent();
                                    intent.setClass(getActivity(), WebActivity.class);
                                    intent.putExtra("titleName","物流信息");
                                    intent.putExtra("url", "http://www.merchant-shop.example/web/logistic.html?o_order_shop_id=" + item.getId());
                                    startActivity(intent);
                                }

                            }
                        }
                    });
                    // The invoice button appears only when the order has an invoice with an id,
                    // and it passes that invoice object to InvoiceActivity.
                    if (item.getOrder_invoice()!=null&&item.getOrder_invoice().getId()!=null){
                        holder.getView(R.id.tv_invoice_order).setVisibility(View.VISIBLE);

                        holder.getView(R.id.tv_invoice_order).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent();
                                intent.setClass(getActivity(), InvoiceActivity.class);
                                intent.putExtra("InvoiceInfo",item.getOrder_invoice());
                                startActivity(intent);
                            }
                        });
                    }else {
                        holder.getView(R.id.tv_invoice_order).setVisibility(View.GONE);
                    }
                    holder.getView(R.id.tv_paymentdetails_order).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPopupWindow2(item);
                        }
                    });
                    holder.getView(R.id.iv_contact).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // Chat ids are the buyer's user id with a "u_" prefix; if RongIM has
                            // no cached profile for it, the profile is fetched first and the chat
                            // opens from that callback.
                            io.rong.imlib.model.UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo("u_" + item.getO_user_id());
                            if(userInfo!=null){
                                RongIM.getInstance().startPrivateChat(getActivity(), "u_" + item.getO_user_id(), userInfo.getName());
                            }else {
                                GetUserInfoByUid("u_" + item.getO_user_id());
                            }
                        }
                    });
                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // Adds the new page after the orders already shown and passes the grown list to the
            // adapter to redraw.
            if(list==null||list.size()==0){
                list=dataList;
            }else{
                for(int i=0;i<dataList.size();i++){
                    list.add(dataList.get(i));
                }
            }
            commAdapter.onDateChange(list);
        }
    }
    //下发货单-----------------
    private void OrderSend() {
        // Ships the order in order_shop_id with the tracking number in logistic_no; the reply's
        // data is not read, only its status and message.
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(getActivity());
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("order_shop_id", order_shop_id);
        map.put("logistic_no", logistic_no);
        VolleyUtil.postObjectApi("https://www.merchant-shop.example/api/web/index.php/v1shop/order/send", map, new TypeToken<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError exception) {
                getlDialog().dismiss();
                showVolleyError(exception);
            }

            @Override
            public void onResponse(DataResult<com.belrimex.eatinczmerchant.mod.UserInfo> response) {
                getlDialog().dismiss();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else {
                    if (200 == response.getStatus()) {
                        CustomToast.show("发货成功");
                        Intent intent=new Intent("OrderRefresh");
                        // This broadcast reaches the receiver of every registered instance of this
                        // fragment, so all order tabs reload, this one included.
                        getActivity().sendBroadcast(intent);
                    } else {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }
    //获取融云信息----------------
    private void GetUserInfoByUid(final String uid) {
        // Fetches a buyer's nickname and logo for the "u_"-prefixed id without a token, stores
        // them in RongIM's user cache, then opens the private chat.
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(getActivity());
        map.put("uid", uid);
        VolleyUtil.postObjectApi("https://www.merchant-shop.example/api/web/index.php/v1shop/shop/get-user-info-by-uid", map, new TypeToken<DataResult<RYUserInfo>>() {
        }.getType(), new ResponseListener<DataResult<RYUserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError exception) {
                getlDialog().dismiss();
                showVolleyError(exception);
            }

            @Override
            public void onResponse(DataResult<RYUserInfo> response) {
                getlDialog().dismiss();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else {
                    if (200 == response.getStatus()) {
                        if(response.getData()!=null){
                            // "&original=0" is appended to the logo URL unchanged before it is
                            // parsed into the avatar Uri.
                            RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(uid, response.getData().getNickname(),
                                    Uri.parse(response.getData().getLogo() +"&original=0")));
                            RongIM.getInstance().startPrivateChat(getActivity(), uid, response.getData().getNickname());
                        }
                    } else {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }
    //确定送达-----------------
    private void OrderFinish() {
        // Marks the order in order_shop_id as delivered; on success it broadcasts "OrderRefresh"
        // so the order moves to its new state tab.
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(getActivity());
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("order_shop_id", order_shop_id);
        VolleyUtil.postObjectApi("https://www.merchant-shop.example/api/web/index.php/v1shop/order/finish", map, new TypeToken<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError exception) {
                getlDialog().dismiss();
                showVolleyError(exception);
            }

            @Override
            public void onResponse(DataResult<com.belrimex.eatinczmerchant.mod.UserInfo> response) {
                getlDialog().dismiss();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else {
                    if (200 == response.getStatus()) {
                        CustomToast.show("操作成功");
                        Intent intent=new Intent("OrderRefresh");
                        getActivity().sendBroadcast(intent);
                    } else {
                        CustomToast.show(response.getMessage());
                    }
                }
            }
        });
    }
}
