/*
 * Shows the growth records of one garden order in a pull-to-refresh list that loads ten records
 * per page. A pull to refresh, and the first load, reset to page 1 and clear the shown list. A
 * load-more gesture asks for the next page only when the last page came back with exactly ten
 * records. A successful page is passed to showList, which builds the adapter on the first page and
 * appends to the list after that. When a request fails or the server rejects it, pageIndex is
 * moved back so the same page is asked for next time.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.PlantRecordInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class PlantRecordActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate
{
    private String order_garden_id;
    private BGARefreshLayout mRefreshLayout;
    private ListView lv_listview;
    /**
     * A null adapter tells showList that nothing is shown yet, so it must create the adapter
     * instead of appending.
     */
    CommonAdapter<PlantRecordInfo> commAdapter;
    /**
     * Size of the last successful page; only a value of 10 lets loading more go on.
     */
    private int listsize = 0;
    /**
     * Pages are numbered from 1, and the number is sent as the page parameter.
     */
    private int pageIndex = 1;
    /**
     * After the first page is shown, this is the same list the adapter was built with, and later
     * pages are added to it.
     */
    ArrayList<PlantRecordInfo> list = new ArrayList<PlantRecordInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        order_garden_id = getIntent().getStringExtra("order_garden_id");
        initView();
    }

    private void initView()
    {
        setTitleBack();
        setTitleName("成长记录");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
        mRefreshLayout.setDelegate(this);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.mipmap.eat);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.bg_title);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        lv_listview = (ListView) findViewById(R.id.lv_listview);
        lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
        // The first load uses the same reset path as a pull to refresh.
        resetPageData();
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout)
    {
        resetPageData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout)
    {
        // Example: page 1 returns 10 records, so pageIndex becomes 2 and page 2 is requested; if
        // page 2 then returns 7, the next gesture shows the no-more-data toast instead.
        if (listsize == 10) {
            pageIndex++;
            PlantRecordList();
            return true;
        }
        else {
            CustomToast.show("无更多数据");
            // No request is started on this branch, so the loading-more indicator has to be
            // stopped here.
            mRefreshLayout.endLoadingMore();
            return false;
        }
    }

    private void resetPageData()
    {
        pageIndex = 1;
        // Clearing both list and adapter makes showList treat the next page as a first page, and
        // setAdapter(null) empties the screen while the request runs.
        list = null;
        commAdapter = null;
        lv_listview.setAdapter(null);
        PlantRecordList();
    }

    /**
     * 成长记录列表接口
     */
    private void PlantRecordList()
    {
        // The dialog and both refresh indicators are closed in every callback, because either a
        // refresh or a load-more may have started this request.
        getlDialog().show();
        Map<String, String> requestMap = VolleyUtil.getRequestMap(PlantRecordActivity.this);
        requestMap.put("token", LocalData.getInstance().getUserInfo().getToken());
        requestMap.put("order_garden_id", order_garden_id);
        requestMap.put("page", pageIndex + "");
        // page_size matches the check for exactly 10 in onBGARefreshLayoutBeginLoadingMore.
        requestMap.put("page_size", "10");

        VolleyUtil.postObjectApi("https://api.merchant.example/api/web/index.php/v1shop/plant-record/list", requestMap, new TypeToken<DataResult<ArrayList<PlantRecordInfo>>>() {}.getType(),
                new ResponseListener<DataResult<ArrayList<PlantRecordInfo>>>()
                {

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        getlDialog().dismiss();
                        // Both end calls are made because this callback cannot tell whether a
                        // refresh or a load-more started the request.
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        showVolleyError(error);
                        if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                    }

                    @Override
                    public void onResponse(DataResult<ArrayList<PlantRecordInfo>> response)
                    {
                        getlDialog().dismiss();
                        mRefreshLayout.endRefreshing();
                        mRefreshLayout.endLoadingMore();
                        if (response == null) {
                            CustomToast.show(getString(R.string.http_request_fail));
                            if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                            return;
                        }
                        if (200 == response.getStatus()) {
                            listsize = 0;// 这一页为空时即没有更多数据
                            if (response.getData() != null && response.getData() != null && response.getData().size() > 0) {
                                // For example, a full page sets listsize to 10 and keeps paging
                                // open, while 4 records end it.
                                listsize = response.getData().size();
                                showList(response.getData());
                            }
                        }
                        else if (100 == response.getStatus()) {
                            toLogin();
                        }
                        else {
                            CustomToast.show(response.getMessage());
                            if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
                        }

                    }
                });
    }

    private void showList(ArrayList<PlantRecordInfo> response)
    {

        // On the first page, the response list becomes the backing list and the adapter wraps it
        // directly.
        if (commAdapter == null) {
            list = response;
            commAdapter = new CommonAdapter<PlantRecordInfo>(this, response, R.layout.item_platrecord)
            {
                @Override
                public void convert(ViewHolder holder, PlantRecordInfo model)
                {
                    if (!model.getLogo().equals("")) {
                        getImageLoader().displayImage(model.getLogo(), (ImageView) holder.getView(R.id.riv_logo_plantrecord), getImageLoaderMrOptions());
                    }
                    else {
                        getImageLoader().displayImage("", (ImageView) holder.getView(R.id.riv_logo_plantrecord), getImageLoaderMrOptions());
                    }
                    holder.setText(R.id.tv_name_plantrecord, model.getTitle());
                    holder.setText(R.id.tv_time_plantrecord, model.getCreate_time());
                    holder.setText(R.id.tv_content_plantrecord, model.getContent());
                }
            };
            lv_listview.setAdapter(commAdapter);
        }
        else {
            // If there is no backing list yet, or it is empty, the new page replaces it instead of
            // being appended.
            if (list == null || list.size() == 0) {
                list = response;
            }
            else {
                // The new records are added after the earlier ones in server order, so the list
                // stays in page order.
                for (int i = 0; i < response.size(); i++) {
                    list.add(response.get(i));
                }
            }
            // The merged list goes to the existing adapter's onDateChange, so scrolling keeps its
            // place instead of a new adapter being set.
            commAdapter.onDateChange(list);
        }
    }

}
