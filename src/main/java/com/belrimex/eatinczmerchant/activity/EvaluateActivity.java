/*
 * Shows the merchant's reputation scores in four categories: food, shop, logistic and rider, going
 * by the getters used. initView binds four RatingBars and four TextViews as matching pairs, then
 * posts the user's token to the comment detail endpoint. On a 200 response, each score in
 * EvaluateInfo is written both as a star rating and, through BaseConstant.format2Bit, as text.
 * Status 100 sends the user to login, and any other status shows the server's message.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.EvaluateInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * 信誉评分
 */
public class EvaluateActivity extends BaseActivity {
    /**
     * The suffixes pair each bar with a text view: cp with the food score, sj with shop, wl with
     * logistic and qs with rider, as the response handler assigns them.
     */
    private RatingBar ratingbar_cp,ratingbar_sj,ratingbar_wl,ratingbar_qs;
    private TextView tv_fraction_cp,tv_fraction_sj,tv_fraction_wl,tv_fraction_qs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        initView();
    }
    private void initView() {
        setTitleBack();
        setTitleName("信誉评价");
        ratingbar_cp = (RatingBar)findViewById(R.id.ratingbar_cp);
        ratingbar_sj = (RatingBar)findViewById(R.id.ratingbar_sj);
        ratingbar_wl = (RatingBar)findViewById(R.id.ratingbar_wl);
        ratingbar_qs = (RatingBar)findViewById(R.id.ratingbar_qs);
        tv_fraction_cp = (TextView)findViewById(R.id.tv_fraction_cp);
        tv_fraction_sj = (TextView)findViewById(R.id.tv_fraction_sj);
        tv_fraction_wl = (TextView)findViewById(R.id.tv_fraction_wl);
        tv_fraction_qs = (TextView)findViewById(R.id.tv_fraction_qs);
        // Called last, so every view field is bound before the response handler writes to them.
        CommentDetail();
    }

    //评论详情
    private void CommentDetail() {
        getlDialog().show();
        Map<String,String> params = VolleyUtil.getRequestMap(EvaluateActivity.this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        VolleyUtil.postObjectApi("https://www.shop-api.example/api/web/index.php/v1shop/comment/detail", params,new TypeToken<DataResult<EvaluateInfo>>(){}.getType(),
                new ResponseListener<DataResult<EvaluateInfo>>(){

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        getlDialog().dismiss();
                        showVolleyError(volleyError);
                    }

                    @Override
                    public void onResponse(DataResult<EvaluateInfo> response) {
                        // The dialog is dismissed first in both callbacks, including when the
                        // response is null.
                        getlDialog().dismiss();
                        if (null == response) {
                            CustomToast.show(EvaluateActivity.this.getString(R.string.http_request_fail));
                            return;
                        }
                        if (200 == response.getStatus()){
                            // With null data the views keep their layout defaults and no message
                            // is shown.
                            if (response.getData() != null){
                                // Float.valueOf converts each score for setRating. The matching
                                // text view gets the same score through format2Bit, so the bar and
                                // its number come from one value.
                                ratingbar_cp.setRating(Float.valueOf(response.getData().getFood_score()));
                                ratingbar_sj.setRating(Float.valueOf(response.getData().getShop_score()));
                                ratingbar_wl.setRating(Float.valueOf(response.getData().getLogistic_score()));
                                ratingbar_qs.setRating(Float.valueOf(response.getData().getRider_score()));
                                tv_fraction_cp.setText(BaseConstant.format2Bit(response.getData().getFood_score()));
                                tv_fraction_sj.setText(BaseConstant.format2Bit(response.getData().getShop_score()));
                                tv_fraction_wl.setText(BaseConstant.format2Bit(response.getData().getLogistic_score()));
                                tv_fraction_qs.setText(BaseConstant.format2Bit(response.getData().getRider_score()));
                            }
                        }  else if (100==response.getStatus()) {
                            toLogin();
                        } else {
                            CustomToast.show(response.getMessage());
                        }
                    }
                });
    }
}
