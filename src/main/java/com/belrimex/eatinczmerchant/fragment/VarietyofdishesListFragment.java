/*
 * Shows the dishes for one status in a pull-to-refresh list, with a local name filter and taps
 * that open a dish's detail screen. resetPageData clears the adapter and asks FoodList for page 1.
 * FoodList posts the request with verify_state and is_on_sale derived from index. On success it
 * stores the items in allList, pushes the matching count to a parent screen and hands the items to
 * showList. showList either builds a new adapter over the given list or appends to the current
 * one, so callers null commAdapter first when the content must be replaced. The first view build,
 * a pull-down and an "AddFood" broadcast each reload from page 1.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.FoodDetailActivity;
import com.belrimex.eatinczmerchant.activity.VarietyofdishesActivity;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.FoodInfo;
import com.belrimex.eatinczmerchant.mod.FoodListInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * 菜品界面
 */
public class VarietyofdishesListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    /**
     * Bundle key under which newInstance stores index and onCreate reads it back.
     */
    private static final String ARG_INDEX = "index";
    private BGARefreshLayout mRefreshLayout;
    private ListView     lv_listview;
    private EditText     et_search_name;
    /**
     * Selects which dishes are requested and which counter is updated: 0 and 1 are sent as
     * is_on_sale with verify_state 1, while negative values are sent as verify_state index+1. The
     * value 1 also changes the item button text.
     */
    private int index;
    /**
     * Item count of the last response, 0 when it was empty. Load-more goes on only while this is exactly 10.
     */
    private int          listsize  = 0;
    /**
     * 1-based page number sent to the server; load-more raises it and a failed fetch lowers it
     * back.
     */
    private int          pageIndex = 1;
    private RelativeLayout titlebar_refresh;
    /**
     * Null means the next showList builds a fresh adapter over its argument instead of appending,
     * which is why every full reload or filter change nulls it first.
     */
    CommonAdapter        commAdapter;
    /**
     * list backs the adapter and is what item clicks read from. allList holds the last
     * server result, and searchList holds the local filter of it.
     */
    ArrayList<FoodInfo>  list      = new ArrayList<>();
    /**
     * Replaced, not appended, on each non-empty response, so the filter only ever searches the
     * items of the latest response.
     */
    ArrayList<FoodInfo> allList = new ArrayList<>();
    ArrayList<FoodInfo> searchList = new ArrayList<>();

    /**
     * Passes index through the arguments Bundle, which the system keeps when it recreates the
     * fragment.
     */
    public static VarietyofdishesListFragment newInstance(int index) {
        VarietyofdishesListFragment fragment = new VarietyofdishesListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    public VarietyofdishesListFragment() {
    }

    /**
     * A broadcast matching the filter from setBoardCast, the "AddFood" action, throws away the
     * shown list and refetches from page 1.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            resetPageData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBoardCast();// 每个实例注册一次，与 onDestroy 的注销成对
        if (getArguments() != null) {
            // Without arguments index keeps its default 0, which requests the is_on_sale=0 list.
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_varietyofdisheslist, container, false);
        initView(view);

        return view;
    }


    @Override
    public void onAttach(Context context) {//注入上下文
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy. The two must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    private void setBoardCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AddFood");
        getActivity().registerReceiver(this.mListenerID, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(this.mListenerID);
        // Closes any soft keyboard the search box may have opened before the fragment goes away.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                et_search_name.getWindowToken(), 0);
    }

    private void hideInput(Context context,View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    private void initView(View view) {
        et_search_name = (EditText) view.findViewById(R.id.et_search_name);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        // Pull-down header drawn from the eat image in the title colour; the footer loading view
        // is turned off two lines below.
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.eat);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.bg_title);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mRefreshLayout.setIsShowLoadingMoreView(false);

        lv_listview = (ListView) view.findViewById(R.id.lv_listview);

        // Reads from list, which showList keeps pointed at the list the adapter shows, so the
        // tapped position matches whether the full or the filtered list is on screen.
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FoodDetailActivity.class);
                intent.putExtra("goods_food_id", list.get(i).getId());
                startActivity(intent);
            }
        });

        et_search_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank input restores the full last result. Other text keeps only items whose
                // name contains the trimmed text, compared case-sensitively by String.contains;
                // for example "beef" keeps "beef stew" and drops "Beef soup".
                if ( et_search_name.getText().toString().trim().length() == 0){
                    // Clearing list, commAdapter and the ListView adapter first makes showList
                    // build a new adapter showing only the given list instead of appending to what
                    // is on screen.
                    list = null;
                    commAdapter = null;
                    lv_listview.setAdapter(null);
                    searchList.clear();
                    showList(allList);
                }else {
                    list = null;
                    commAdapter = null;
                    lv_listview.setAdapter(null);
                   searchList.clear();
                    for (int i = 0 ; i < allList.size();i++){
                         if (allList.get(i).getName().contains(et_search_name.getText().toString().trim())){
                             searchList.add(allList.get(i));
                         }
                    }
                    showList(searchList);
                }
            }
        });



        // The keyboard's search key hides the keyboard and then runs the same filter as typing.
        // Returning true marks the action handled, while other actions return false and keep their
        // default handling.
        et_search_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(inputMethodManager.isActive()){
                        inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                    }

                    if ( et_search_name.getText().toString().trim().length() == 0){
                        list = null;
                        commAdapter = null;
                        lv_listview.setAdapter(null);
                        searchList.clear();
                        showList(allList);
                    }else {
                        list = null;
                        commAdapter = null;
                        lv_listview.setAdapter(null);
                        searchList.clear();
                        for (int i = 0 ; i < allList.size();i++){
                            if (allList.get(i).getName().contains(et_search_name.getText().toString().trim())){
                                searchList.add(allList.get(i));
                            }
                        }
                        showList(searchList);
                    }
                    return true;
                }
                return false;
            }
        });

        // Loads page 1 as soon as the views exist; lv_listview must already be set above because
        // resetPageData clears its adapter.
        resetPageData();

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // A response of exactly 10 items is taken to mean more may follow. For example, listsize
        // 10 after page 1 moves to page 2 and fetches it, while any other count, including 0,
        // shows a no-more-data toast and ends the footer.
        if (listsize == 10) {
            pageIndex++;
            FoodList();
            // The loading-more state stays on until one of FoodList's callbacks ends it.
            return true;
        }
        CustomToast.show("无更多数据");
        mRefreshLayout.endLoadingMore();
        return false;
    }

    /**
     * Detaching the adapter before refetching makes the next response replace the list rather than
     * be appended to it.
     */
    private void resetPageData() {
        list = null;
        commAdapter = null;
        lv_listview.setAdapter(null);
        pageIndex = 1;
        FoodList();
    }

    private void FoodList() {
        // The progress dialog is dismissed in both callbacks below.
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(getActivity());
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("search", "");
        // For example, index -1 sends verify_state 0 and index -2 sends verify_state -1, with no
        // is_on_sale, while index 1 sends verify_state 1 and is_on_sale 1.
        if (index < 0) {
            params.put("verify_state", (index + 1) + "");
        } else {
            params.put("verify_state", "1");
            params.put("is_on_sale", index + "");
        }

        params.put("page", pageIndex + "");
        params.put("page_size", "10000");
        VolleyUtil.postObjectApi(
                "https://www.shop-api.example/api/web/index.php/v1shop/food/list", params,
                new TypeToken<DataResult<FoodListInfo>>() {
                }.getType(),
                new ResponseListener<DataResult<FoodListInfo>>() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getlDialog().dismiss();
                        // Both refresh states are ended here because the request may have come
                        // from a pull-down or from a load-more.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        showVolleyError(error);
                        if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    }

                    @Override
                    public void onResponse(DataResult<FoodListInfo> response) {
                        getlDialog().dismiss();
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        // A missing body is treated like a failed request.
                        if (response == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                            if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                            return;
                        }
                        // 200 is success and 100 sends the user to login. Any other status shows
                        // the server message and steps the page number back so a retry asks for
                        // the same page.
                        if (200 == (response.getStatus())) {
                            listsize = 0;// 这一页为空时即没有更多数据
                            if (response.getData() != null) {
                                // Only the count matching this screen's index is pushed to the
                                // host's static counter; an index other than 0, 1, -1 or -2 pushes
                                // none.
                                if (index == 0) {
                                    VarietyofdishesFragment.changexjnum(Integer.valueOf(response.getData().getNot_sale_goods_num()));
                                } else if (index == 1) {
                                    VarietyofdishesFragment.changesjnum(Integer.valueOf(response.getData().getSale_goods_num()));
                                } else if (index == -1) {
                                    VarietyofdishesActivity.changesjnum(Integer.valueOf(response.getData().getVerifing_goods_num()));
                                } else if (index == -2) {
                                    VarietyofdishesActivity.changexjnum(Integer.valueOf(response.getData().getVerify_fail_goods_num()));
                                }

                                // On a missing or empty list nothing is shown and listsize stays 0;
                                // an empty first page also empties allList.
                                if (response.getData().getGoods_food_list() != null && response.getData().getGoods_food_list().size() > 0) {
                                    listsize = (response.getData().getGoods_food_list().size());
                                    // Numbers the items 0, 1, 2… in response order; convert shows
                                    // the v_xian_cp divider only on No 0, that is, above the first
                                    // item of each response.
                                    for (int i = 0; i < response.getData().getGoods_food_list().size(); i++) {
                                        response.getData().getGoods_food_list().get(i).setNo(i);
                                    }

                                    allList = response.getData().getGoods_food_list();

                                    // When commAdapter is still set, as after a load-more, these
                                    // items are appended to the shown list rather than replacing
                                    // it.
                                    showList(response.getData().getGoods_food_list());
                                } else if (pageIndex == 1) {
                                    allList = new ArrayList<>();
                                }
                            }

                        } else if (100 == (response.getStatus())) {
                            toLogin();
                        } else {
                            CustomToast.show(response.getMessage());
                            if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                        }

                    }
                });
    }

    /**
     * With no adapter, binds a new one directly to the given list object and records it in list.
     * Otherwise it appends the items to list, or adopts the given list when list is null or empty,
     * and then tells the adapter to redraw.
     */
    private void showList(ArrayList<FoodInfo> list) {
        if (commAdapter == null) {
            this.list = list;
            commAdapter = new CommonAdapter<FoodInfo>(getActivity(),
                    list, R.layout.item_varietyofdishes) {
                @Override
                public void convert(ViewHolder holder, FoodInfo o) {
                    // getPic must not be null here because equals is called on it; an empty path
                    // is passed to the image loader as "".
                    if (!o.getPic().equals("")) {
                        getImageLoader().displayImage(o.getPic(), (ImageView) holder.getView(R.id.my_pic_cp), getImageLoaderMrOptions());
                    }else {
                        getImageLoader().displayImage("", (ImageView) holder.getView(R.id.my_pic_cp), getImageLoaderMrOptions());
                    }
                    if (o.getNo() == 0) {
                        holder.getView(R.id.v_xian_cp).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.v_xian_cp).setVisibility(View.GONE);
                    }
                    holder.setText(R.id.tv_name_cp, o.getName());
                    holder.setText(R.id.tv_time_cp, o.getCreate_time());
                    // The sold name comes from the first attribute whose key is "名字"; with no such
                    // attribute, or no attributes at all, the dish name is used.
                    boolean useFoodName = true;
                    if (o.getGoods_food_attrs() != null && o.getGoods_food_attrs().size() > 0 ){
                        for (int i = 0 ; i < o.getGoods_food_attrs().size();i++){
                            if (o.getGoods_food_attrs().get(i).getKey().equals("名字")){
                                holder.setText(R.id.tv_csname_cp, "出售：" + o.getGoods_food_attrs().get(i).getValue());
                                useFoodName = false;
                                break;
                            }
                        }
                    }
                    if (useFoodName)
                        holder.setText(R.id.tv_csname_cp, "出售：" + o.getName());
                    holder.setText(R.id.tv_pp_cp, "品牌：" + o.getBrand());
                    holder.setText(R.id.tv_price_cp, "价格：" + o.getPrice() + "元/" + o.getUnit());
                    holder.setText(R.id.tv_num_cp, "数量：" + o.getLeft_amount() + o.getUnit());
                    // The score is formatted by BaseConstant.format2Bit and then shown together
                    // with the sales count and unit.
                    holder.setText(R.id.tv_pjxl_cp, "菜品评价/销量：" + BaseConstant.format2Bit(o.getGoods_score()) + "分/" + o.getSale_num() + o.getUnit());
                    // Only the index 1 list labels its button as view-and-edit; every other list
                    // shows view-details.
                    if (index == 1){
                        holder.setText(R.id.tv_look_cp,"查看编辑");
                    }else {
                        holder.setText(R.id.tv_look_cp,"查看详情");
                    }

                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            if (this.list == null || this.list.size() == 0) {
                this.list = list;
            } else {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            }
            commAdapter.onDateChange(this.list);
        }
    }

}
