/*
 * Shows one tab of a dish's comments in a pull-to-refresh list, fetched from the server ten at a
 * time. newInstance stores the tab index and food id, and onCreate reads them back. initView wires
 * the refresh layout and starts the first load through resetPageData. FoodList posts the page
 * request, updates the matching tab count on FoodCommentActivity, and hands the comments to
 * showList, which builds the adapter on the first page and appends later pages. pageIndex,
 * listsize, list and commAdapter carry the paging state between calls, and a failed load rolls
 * pageIndex back.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.belrimex.eatinczmerchant.activity.FoodCommentActivity;
import com.belrimex.eatinczmerchant.activity.ImagePageActivity;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.CommentInfo;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.FoodCommentInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * 菜品评论
 */
public class FoodCommentFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private static final String ARG_INDEX = "index";

    /**
     * Tab number, sent as "tab" and used to pick which count FoodCommentActivity updates: 0 total,
     * 1 good, 2 middle, 3 bad.
     */
    private int index;
    private String goods_food_id;

    private RelativeLayout titlebar_refresh;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_listview;
    /**
     * Size of the last successful page. A value of 10, equal to page_size, means another page may
     * exist.
     */
    private int listsize = 0;
    /**
     * One-based page number sent as "page".
     */
    private int pageIndex = 1;
    CommonAdapter commAdapter;


    /**
     * Accumulated comments backing commAdapter. It is set to null on every reset.
     */
    ArrayList<CommentInfo> list = new ArrayList<CommentInfo>();


    /**
     * Keeps both values in the arguments bundle, so a fragment the system recreates still knows
     * its tab and dish.
     */
    public static FoodCommentFragment newInstance(int index, String goods_food_id) {
        FoodCommentFragment fragment = new FoodCommentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        args.putString("goods_food_id", goods_food_id);
        fragment.setArguments(args);
        return fragment;
    }


    public FoodCommentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, index stays 0 and goods_food_id stays null.
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
            goods_food_id = getArguments().getString("goods_food_id");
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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Must come after lv_listview is found, because resetPageData clears its adapter.
        resetPageData();
    }


    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // More pages load only after a full page. For 25 comments the pages hold 10, 10 and 5, and
        // the next pull shows the no-more toast. pageIndex is raised before the request, and the
        // callbacks lower it again if the load fails.
        if (listsize == 10) {
            pageIndex++;
            FoodList();
            return true;
        } else {
            CustomToast.show("无更多数据");
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    /**
     * Setting commAdapter to null sends the next showList call into its creation branch, so a
     * refresh replaces the list instead of appending to it.
     */
    private void resetPageData() {
        pageIndex = 1;
        list = null;
        commAdapter = null;
        lv_listview.setAdapter(null);
        FoodList();
    }


    private void FoodList() {
        // The loading dialog shown here is dismissed in both callbacks.
        getlDialog().show();
        Map<String, String> requestMap = VolleyUtil.getRequestMap(getActivity());
        requestMap.put("token", LocalData.getInstance().getUserInfo().getToken());
        requestMap.put("goods_food_id", goods_food_id);
        requestMap.put("tab", "" + index);
        requestMap.put("page", "" + pageIndex);
        // Must match the 10 that onBGARefreshLayoutBeginLoadingMore compares listsize against.
        requestMap.put("page_size", "" + 10);

        VolleyUtil.postObjectApi("https://www.eatery.example/api/web/index.php/v1shop/comment/get-comment-list-by-food", requestMap, new TypeToken<DataResult<FoodCommentInfo>>() {
        }.getType(), new ResponseListener<DataResult<FoodCommentInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                // Both endings are called because this callback serves both a refresh and a
                // load-more.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                showVolleyError(error);
                // The check keeps pageIndex at 1 or above.
                if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
            }

            @Override
            public void onResponse(DataResult<FoodCommentInfo> data) {
                getlDialog().dismiss();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                if (data == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    return;
                }
                if (200 == data.getStatus()) {
                    // listsize stays 0 when the data or the comment list is null or empty, which
                    // blocks the next load-more.
                    listsize = 0;// 这一页为空时即没有更多数据
                    if (data.getData() != null) {

                        // Integer.valueOf throws NumberFormatException if the count string is not
                        // numeric. An index outside 0 to 3 updates no count.
                        if(index == 0){
                            FoodCommentActivity.changeqbnum(Integer.valueOf(data.getData().getTotal_num()));
                        }else if(index == 1){
                            FoodCommentActivity.changehpnum(Integer.valueOf(data.getData().getGood_num()));
                        }else if(index == 2){
                            FoodCommentActivity.changezpnum(Integer.valueOf(data.getData().getMiddle_num()));
                        }else if(index == 3){
                            FoodCommentActivity.changecpnum(Integer.valueOf(data.getData().getBad_num()));
                        }


                        if (data.getData().getComment_list() != null && data.getData().getComment_list().size() > 0) {
                            listsize = data.getData().getComment_list().size();

                            // Numbers each comment within its page, starting at 0. convert hides
                            // the divider line for number 0.
                            for (int i = 0; i < data.getData().getComment_list().size(); i++) {
                                data.getData().getComment_list().get(i).setNo(i);
                            }
                            showList(data.getData().getComment_list());
                        }
                    }
                } else if (100 == data.getStatus()) {
                    // Status 100 sends the user to log in, and pageIndex is left unchanged.
                    toLogin();
                } else {
                    CustomToast.show(data.getMessage());
                    if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                }
            }
        });

    }


    /**
     * 创建通用adapter
     */
    private void showList(final ArrayList<CommentInfo> data) {
        // The first page after a reset creates the adapter over data. Later pages take the else
        // branch and are appended.
        if (commAdapter == null) {
            list = data;
            commAdapter = new CommonAdapter<CommentInfo>(getActivity(), data, R.layout.item_foodcomment) {
                @Override
                public void convert(ViewHolder holder, final CommentInfo item) {


                    // Both branches call displayImage on the same view, so a reused row's old
                    // picture is always replaced. An empty logo takes the second branch.
                    if(!item.getLogo().equals("")){
                        getImageLoader().displayImage(item.getLogo(), (ImageView)(holder.getView(R.id.iv_pic_foodcomment)), getImageLoaderHeadOptions());
                    }else{
                        getImageLoader().displayImage("", (ImageView)(holder.getView(R.id.iv_pic_foodcomment)), getImageLoaderHeadOptions());
                    }

                    if(item.getNo() == 0){
                        holder.getView(R.id.v_xian_foodcomment).setVisibility(View.GONE);
                    }else{
                        holder.getView(R.id.v_xian_foodcomment).setVisibility(View.VISIBLE);
                    }

                    holder.setText(R.id.tv_name_foodcomment, item.getNickname());
                    holder.setText(R.id.tv_time_foodcomment, item.getCreate_time());
                    // The score is formatted by BaseConstant.format2Bit and prefixed with the dish
                    // label.
                    holder.setText(R.id.tv_fraction_foodcomment, "菜品：" + BaseConstant.format2Bit(item.getScore()));
                    holder.setText(R.id.tv_content_foodcomment, item.getContent());

                    final GridViewForNoScroll gridView = holder.getView(R.id.gv_pic_foodcomment);

                    if (item.getPics() != null && item.getPics().size() > 0) {
                        gridView.setAdapter(new CommonAdapter<CommentInfo.PicInfo>(getActivity(), item.getPics(), R.layout.item_pic2) {
                            @Override
                            public void convert(ViewHolder holder, CommentInfo.PicInfo item1) {
                                ImageView iv_pic = holder.getView(R.id.item_iv_pic2);
                                getImageLoader().displayImage(item1.getPic(), iv_pic, getImageLoaderMrOptions());
                            }
                        });

                        // A tap collects every picture URL of this comment and opens
                        // ImagePageActivity at the tapped position.
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                ArrayList<String> picurlList = new ArrayList<String>();
                                for (int i = 0; i < item.getPics().size(); i++) {
                                    picurlList.add(item.getPics().get(i).getPic());
                                }

                                Intent intent = new Intent();
                                intent.setClass(getActivity(), ImagePageActivity.class);
                                intent.putExtra("picurlList", picurlList);
                                intent.putExtra("selectPos", position);
                                startActivity(intent);
                            }
                        });
                    } else {
                        gridView.setAdapter(null);// 复用的条目不留上一条评价的图片
                    }
                }
            };
            lv_listview.setAdapter(commAdapter);
        } else {
            // A non-empty list gets the new page appended. Otherwise data becomes the list. The
            // adapter is then given the combined list.
            if (list != null && list.size() != 0) {
                for (int i = 0; i < data.size(); i++) {
                    list.add(data.get(i));
                }
            } else {
                list = data;
            }
            commAdapter.onDateChange(list);
        }
    }
}
