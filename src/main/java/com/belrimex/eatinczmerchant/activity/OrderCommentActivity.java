/*
 * Shows the customer review of one merchant order. The order id, trade number and time come from
 * the launching Intent; the trade number and time fill the header, and the order id is posted to
 * the server to fetch the review. On a successful reply, three rating bars and their labels get
 * the shop, logistics and rider scores. A list adapter is built over the reviewed goods, and each
 * row shows the dish picture, its score, the review text and a grid of review photos. Tapping a
 * photo opens ImagePageActivity at that photo. Status 100 sends the user to login, and any other
 * non-200 status shows the server's message.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.CommentGoodsInfo;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.OrderCommentInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.view.MyListView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

/**
 * 订单评价
 */
public class OrderCommentActivity extends BaseActivity
{
    /**
     * These three are overwritten in getdata by getStringExtra, which returns null for a missing
     * extra, so the empty defaults do not survive a missing key.
     */
    private String order_shop_id = "";
    private String trade_no = "";
    private String time = "";
    private TextView tv_no_ordercomment, tv_time_ordercomment, tv_fraction_sj_ordercomment, tv_fraction_wl_ordercomment, tv_fraction_qs_ordercomment;
    private RatingBar ratingbar_sj_ordercomment, ratingbar_wl_ordercomment, ratingbar_qs_ordercomment;
    private MyListView mylv_ordercomment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordercomment);
        // Must run before initView, because initView shows trade_no and time and its request sends
        // order_shop_id.
        getdata();
        initView();
    }

    private void getdata()
    {
        order_shop_id = getIntent().getStringExtra("order_shop_id");
        trade_no = getIntent().getStringExtra("trade_no");
        time = getIntent().getStringExtra("time");
    }

    private void initView()
    {
        setTitleBack();
        setTitleName("订单评价");
        tv_no_ordercomment = (TextView) findViewById(R.id.tv_no_ordercomment);
        tv_time_ordercomment = (TextView) findViewById(R.id.tv_time_ordercomment);
        ratingbar_sj_ordercomment = (RatingBar) findViewById(R.id.ratingbar_sj_ordercomment);
        ratingbar_wl_ordercomment = (RatingBar) findViewById(R.id.ratingbar_wl_ordercomment);
        ratingbar_qs_ordercomment = (RatingBar) findViewById(R.id.ratingbar_qs_ordercomment);
        tv_fraction_sj_ordercomment = (TextView) findViewById(R.id.tv_fraction_sj_ordercomment);
        tv_fraction_wl_ordercomment = (TextView) findViewById(R.id.tv_fraction_wl_ordercomment);
        tv_fraction_qs_ordercomment = (TextView) findViewById(R.id.tv_fraction_qs_ordercomment);
        mylv_ordercomment = (MyListView) findViewById(R.id.mylv_ordercomment);
        tv_no_ordercomment.setText("订单号：" + trade_no);
        tv_time_ordercomment.setText(time);
        // The request is sent only after every view is bound, because the response handler writes
        // straight into these fields.
        OrderComment();
    }

    /**
     * 订单评论接口
     */
    private void OrderComment()
    {
        // Both callbacks dismiss this dialog as their first step, so it closes on success, on a
        // null response and on a network error alike.
        getlDialog().show();
        Map<String, String> requestMap = VolleyUtil.getRequestMap(OrderCommentActivity.this);
        // The session token comes from the user info held by the LocalData singleton and goes with
        // the order id on top of the base map from VolleyUtil.
        requestMap.put("token", LocalData.getInstance().getUserInfo().getToken());
        requestMap.put("order_shop_id", order_shop_id);

        // The anonymous TypeToken subclass keeps the full generic type
        // DataResult<OrderCommentInfo> so Gson can build the nested data object; a plain class
        // literal would lose the type argument.
        VolleyUtil.postObjectApi("https://api.merchant.example/api/web/index.php/v1shop/comment/order-comment", requestMap, new TypeToken<DataResult<OrderCommentInfo>>() {}.getType(), new ResponseListener<DataResult<OrderCommentInfo>>()
        {

            @Override
            public void onErrorResponse(VolleyError error)
            {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<OrderCommentInfo> response)
            {
                getlDialog().dismiss();
                // A null response gets the generic request-failure toast and nothing on screen
                // changes.
                if (response == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                // 200 means success, 100 means the session needs a new login, and anything else is
                // shown as the server's message.
                if (200 == response.getStatus()) {
                    if (response.getData() != null) {
                        // Each score feeds two views: Float.valueOf gives the rating bar its
                        // value, and BaseConstant.format2Bit turns the same value into the text
                        // beside it.
                        ratingbar_sj_ordercomment.setRating(Float.valueOf(response.getData().getShop_score()));
                        ratingbar_wl_ordercomment.setRating(Float.valueOf(response.getData().getLogistic_score()));
                        ratingbar_qs_ordercomment.setRating(Float.valueOf(response.getData().getRider_score()));
                        tv_fraction_sj_ordercomment.setText(BaseConstant.format2Bit(response.getData().getShop_score()));
                        tv_fraction_wl_ordercomment.setText(BaseConstant.format2Bit(response.getData().getLogistic_score()));
                        tv_fraction_qs_ordercomment.setText(BaseConstant.format2Bit(response.getData().getRider_score()));
                        // With no reviewed goods, no adapter is set, so the list keeps whatever it
                        // already showed.
                        if (response.getData().getCommentGoods() != null
                            && response.getData().getCommentGoods().size() > 0) {
                            CommonAdapter<CommentGoodsInfo> commentGoodsAdap = new CommonAdapter<CommentGoodsInfo>(OrderCommentActivity.this, response.getData().getCommentGoods(),
                                    R.layout.item_ordercomment)
                            {
                                @Override
                                public void convert(ViewHolder holder, CommentGoodsInfo model)
                                {
                                    // The else branch runs only when the address is empty and
                                    // passes that same empty string, so every row's image view
                                    // goes to the loader with the same options either way.
                                    if (!model.getGoodsFood().getPic().equals("")) {
                                        getImageLoader().displayImage(model.getGoodsFood().getPic(), (ImageView) holder.getView(R.id.iv_pic_ordercomment),
                                                getImageLoaderMrOptions());
                                    }
                                    else {
                                        getImageLoader().displayImage("", (ImageView) holder.getView(R.id.iv_pic_ordercomment),
                                                getImageLoaderMrOptions());
                                    }
                                    ((RatingBar) holder.getView(R.id.rab_food_ordercomment)).setRating(Float.valueOf(model.getScore()));
                                    // The row's score is handled like the order scores above:
                                    // parsed for the small rating bar and formatted for its label.
                                    holder.setText(R.id.tv_fraction_ordercomment, BaseConstant.format2Bit(model.getScore()));
                                    holder.setText(R.id.tv_content_ordercomment, model.getContent());
                                    // Rows are reused by the adapter, so this grid may still hold
                                    // the previous review's photos; both branches below replace
                                    // its adapter.
                                    GridViewForNoScroll gv_pic_ordercomment = (GridViewForNoScroll) holder.getView(R.id.gv_pic_ordercomment);
                                    if (model.getPics() != null && model.getPics().size() > 0) {
                                        // Inside this nested adapter, the name model refers to one
                                        // picsInfo photo, not the outer CommentGoodsInfo.
                                        gv_pic_ordercomment.setAdapter(new CommonAdapter<CommentGoodsInfo.picsInfo>(OrderCommentActivity.this, model.getPics(), R.layout.item_pic2)
                                        {

                                            @Override
                                            public void convert(ViewHolder holder, com.belrimex.eatinczmerchant.mod.CommentGoodsInfo.picsInfo model)
                                            {
                                                ImageView iv_pic2_item = (ImageView) holder.getView(R.id.item_iv_pic2);
                                                getImageLoader().displayImage(model.getUrl(), iv_pic2_item, getImageLoaderMrOptions());
                                            }
                                        });
                                        // The listener is set again on every bind so that it reads
                                        // the photos of the review now shown in this row.
                                        gv_pic_ordercomment.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                        {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                                            {
                                                // The full address list is rebuilt in grid order on
                                                // each tap, so position lines up with it; tapping
                                                // the second of three photos sends three URLs and
                                                // selectPos 1.
                                                ArrayList<String> picurlList = new ArrayList<String>();
                                                for (int index = 0; index < model.getPics().size(); index++) {
                                                    picurlList.add(model.getPics().get(index).getUrl());
                                                }
                                                Intent intent = new Intent();
                                                intent.setClass(OrderCommentActivity.this, ImagePageActivity.class);
                                                intent.putExtra("picurlList", picurlList);
                                                intent.putExtra("selectPos", position);
                                                startActivity(intent);
                                            }
                                        });
                                    } else {
                                        gv_pic_ordercomment.setAdapter(null);// 复用的条目不留上一条评价的图片
                                    }
                                }
                            };
                            // Each successful response replaces the whole adapter rather than
                            // appending to it.
                            mylv_ordercomment.setAdapter(commentGoodsAdap);
                        }

                    }

                }
                else if (100 == response.getStatus()) {
                    toLogin();
                }
                else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }
}
