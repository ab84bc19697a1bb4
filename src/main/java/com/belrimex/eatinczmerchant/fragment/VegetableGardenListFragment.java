/*
 * Shows one filtered list of gardens as a paged grid filled from a POST request, with
 * pull-to-refresh, load-more and tap-to-open. Each reload path (first view creation, pull-down and
 * a "CreateGarden" broadcast) goes through resetPageData, which clears the grid and fetches page
 * 1, while load-more raises pageIndex and fetches the next page. The GetGardenList callbacks close
 * the dialog and refresh indicators, move pageIndex back on failure, push count_dcl to
 * VegetableGardenFragment.changenum and hand rows to showList. showList builds the adapter for the
 * first page after a reset and appends later pages to the shared list.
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
import android.widget.GridView;
import android.widget.ImageView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.GardenDetailActivity;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.Arith;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.GardenInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.NewGardenInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class VegetableGardenListFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Bundle key under which newInstance stores index and onCreate reads it back.
     */
    private static final String ARG_INDEX = "index";
    /**
     * Filter selector for the request: negative values send verify_state index+1, others send
     * verify_state 1 and state index; e.g. -1 gives verify_state 0, while 2 gives verify_state 1
     * and state 2.
     */
    private int index;
    /**
     * Size of the last page received. Load-more continues only while this equals the
     * page size of 10. An empty or null page sets it to 0; a failed response leaves it unchanged.
     */
    private int listsize = 0;
    /**
     * One-based page number, sent as "page". Only load-more advances it, a failed page takes it back,
     * and resetPageData puts it back to 1.
     */
    private int pageIndex = 1;
    private BGARefreshLayout mRefreshLayout;

    private GridView lv_gridview;
    /**
     * Rows behind the grid; the click listener reads it by grid position, resetPageData sets it to
     * null, and showList either adopts a new page as this list or appends to it.
     */
    ArrayList<GardenInfo> list = new ArrayList<>();
    /**
     * Null right after a reset, which tells showList to build a fresh adapter instead of
     * appending.
     */
    CommonAdapter commAdapter;
    /**
     * Registered on the hosting activity, it reloads from page 1 whenever a broadcast with action
     * "CreateGarden" arrives.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            resetPageData();
        }
    };

    /**
     * Stores index in the fragment arguments, which Android keeps when it recreates the fragment,
     * so onCreate can read it back.
     */
    public static VegetableGardenListFragment newInstance(int index) {
        VegetableGardenListFragment vegetableGardenAllFragment = new VegetableGardenListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        vegetableGardenAllFragment.setArguments(args);
        return vegetableGardenAllFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the hosting activity once per instance. onDestroy unregisters it, so the
        // two calls stay paired one to one.
        setBoardCast();
        if (getArguments() != null) {
            // Without arguments index stays 0, which sends verify_state 1 with state 0.
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview, container, false);

        // initView finds the views before it calls resetPageData, because that first load uses
        // lv_gridview at once and its callbacks use mRefreshLayout.
        initView(view);

        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setBoardCast()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CreateGarden");
        getActivity().registerReceiver(mListenerID, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mListenerID);
    }

    private void initView(View view) {
        // 为BGARefreshLayout设置代理
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_gridview_refresh);
        // With this delegate the layout calls the pull-down and load-more callbacks below.
        mRefreshLayout.setDelegate(this);

        // 设置下拉刷新和上拉加载更多的风格     参数1：应用程序上下文，参数2：是否具有上拉加载更多功能
        BGAMoocStyleRefreshViewHolder refreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        refreshViewHolder.setOriginalImage(R.mipmap.eat);
        refreshViewHolder.setUltimateColor(R.color.bg_title);
        mRefreshLayout.setRefreshViewHolder(refreshViewHolder);

        lv_gridview = (GridView) view.findViewById(R.id.lv_gridview);
        // Opens the detail screen with the id of the row at the tapped position in list.
        lv_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GardenDetailActivity.class);
                intent.putExtra("goods_garden_id",list.get(position).getId());
                startActivity(intent);
            }
        });
        // The first page loads here, once the grid and refresh layout exist.
        resetPageData();
    }

    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        resetPageData();

    }

    //上拉加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Only a full last page leads to another request: after a page of 10 this asks for the
        // next page, after a page of 7 it stops. pageIndex moves first so the request carries the
        // new number; failures move it back.
        if (listsize == 10) {
            pageIndex++;
            GetGardenList();
            return true;
        } else {
            CustomToast.show("无更多数据");
            // No request is sent on this path, so the footer is closed here instead of in a
            // response callback.
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    /**
     * Drops the old rows and adapter and empties the grid before fetching page 1, so the first
     * response replaces the content rather than being appended. listsize keeps its old value until
     * a 200 response sets it.
     */
    private void resetPageData() {
        pageIndex = 1;
        list = null;
        commAdapter = null;
        lv_gridview.setAdapter(null);
        GetGardenList();
    }

    private void GetGardenList() {

        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(getActivity());
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        if (index<0)
        {
            map.put("verify_state",""+(index+1));
        }else {
            map.put("verify_state","1");
            map.put("state",""+index);
        }
        map.put("page",""+pageIndex);
        // page_size has to match the 10 that load-more compares listsize against, or paging stops
        // early or asks past the end.
        map.put("page_size","10");

        VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/garden/new-get-garden-list",map,new TypeToken<DataResult<NewGardenInfo>>(){}.getType(),new ResponseListener<DataResult<NewGardenInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Both indicators are ended because the request may have come from either a
                // pull-down or a load-more.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                showVolleyError(error);
                if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
            }

            @Override
            public void onResponse(DataResult<NewGardenInfo> response) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (response == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    return;
                }
                // 200 means success, 100 sends the user to login, and any other status shows the
                // server message and moves the page back.
                if (200 == response.getStatus()) {
                    listsize = 0;// 这一页为空时即没有更多数据
                    if (response.getData()!= null)
                    {
                        // count_dcl arrives as text: null or empty counts as 0, otherwise it is
                        // parsed to an int for VegetableGardenFragment.changenum.
                        if (response.getData().getCount_dcl()!=null&&!response.getData().getCount_dcl().equals(""))
                        {
                            VegetableGardenFragment.changenum(Integer.valueOf(response.getData().getCount_dcl()));
                        }else {
                            VegetableGardenFragment.changenum(0);
                        }

                        // An empty page leaves the grid as it is.
                        if (response.getData().getGoodsGardens()!=null&&response.getData().getGoodsGardens().size()>0)
                        {
                            // Recorded before showList so the next load-more sees how full this
                            // page was.
                            listsize = response.getData().getGoodsGardens().size();
                            showList(response.getData().getGoodsGardens());
                        }
                    }
                } else if (100 == response.getStatus()) {
                    toLogin();
                } else {
                    CustomToast.show(response.getMessage());
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                }
            }
        });
    }



    /**
     * For the first page after a reset, the fragment adopts the received list as its own and binds
     * a new adapter to it. Later pages are copied onto the end of this.list and the grown list
     * goes to the adapter; e.g. pages of 10 and then 4 rows leave this.list with 14 rows.
     */
    private void showList(ArrayList<GardenInfo> list) {

        if (commAdapter == null) {
            this.list = list;
            commAdapter = new CommonAdapter<GardenInfo>(getActivity(), list, R.layout.item_vegetablegarden) {
                @Override
                public void convert(ViewHolder holder, GardenInfo item) {

                    // Type ids 1, 2 and 3 each pick a badge image for tv_type_cy; other ids set
                    // none in this method.
                    if (item.getO_goods_garden_type_id().equals("1"))
                    {
                        holder.getView(R.id.tv_type_cy).setBackgroundResource(R.mipmap.bqj);
                    }else if (item.getO_goods_garden_type_id().equals("2"))
                    {
                        holder.getView(R.id.tv_type_cy).setBackgroundResource(R.mipmap.bqq);
                    }else if (item.getO_goods_garden_type_id().equals("3"))
                    {
                        holder.getView(R.id.tv_type_cy).setBackgroundResource(R.mipmap.bqt);
                    }

                    if (!item.getPic().equals(""))
                    {
                        getImageLoader().displayImage(item.getPic(),((ImageView) (holder.getView(R.id.iv_pic_vegetablegarden))),getImageLoaderOptions());
                    }else {
                        getImageLoader().displayImage("",((ImageView) (holder.getView(R.id.iv_pic_vegetablegarden))),getImageLoaderOptions());
                    }

                    holder.setText(R.id.tv_name_cy,item.getName());
                    holder.setText(R.id.tv_mj_cy,"面积："+item.getArea()+"亩");
                    // The yearly price is help_fee + land_fee + flow_fee, added with Arith and
                    // formatted by BaseConstant.format2Bit; e.g. fees of 100, 200 and 50 show as
                    // the formatted 350 with the "/年" suffix.
                    Double flow_fee = Double.valueOf(item.getFlow_fee());
                    Double help_fee = Double.valueOf(item.getHelp_fee());
                    Double land_fee = Double.valueOf(item.getLand_fee());
                    Double area = Double.valueOf(item.getArea());
                    holder.setText(R.id.tv_price_cy,"￥"+BaseConstant.format2Bit(""+Arith.add(Arith.add(help_fee,land_fee),flow_fee))+"/年");
                }
            };
            lv_gridview.setAdapter(commAdapter);
        } else {
            // When the held list is null or empty, the new page simply becomes it; otherwise its
            // rows are appended in order.
            if (this.list != null && this.list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    this.list.add(list.get(i));
                }
            } else {
                this.list = list;
            }
            // The adapter gets the combined list, so the grid shows every page loaded since the
            // last reset.
            commAdapter.onDateChange(this.list);
        }
    }
}
