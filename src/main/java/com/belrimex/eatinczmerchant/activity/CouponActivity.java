/*
 * Lists the shop's coupons fetched from the server and opens the add-coupon screen from its
 * button. The list loads once in onCreate and again on each "AddCoupon" broadcast, so the receiver
 * is registered before the first load and unregistered in onDestroy. Each load shows the shared
 * loading dialog and dismisses it on both success and error. Status 200 replaces the list adapter,
 * 100 sends the user to log in, and any other status shows the server message.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.CouponInfo;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 优惠券：本店的优惠券列表和发布优惠券，发布后收到 "AddCoupon" 广播重新加载
 */
public class CouponActivity extends BaseActivity {
    private ListView lv_coupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setTitleBack();
        setTitleName("优惠券");
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        findViewById(R.id.bt_add_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CouponActivity.this, AddCouponActivity.class));
            }
        });
        setBoardCast();
        CouponList_URL();
    }

    /**
     * Any intent with the filtered action triggers a full reload; its extras are not read.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CouponList_URL();
        }
    };

    private void setBoardCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("AddCoupon");
        registerReceiver(mListenerID, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in onCreate; unregistering a receiver that is not
        // registered throws, so both calls stay in the same lifecycle pair.
        unregisterReceiver(mListenerID);
    }

    /**
     * Posts the common request fields plus the token. The TypeToken keeps the full generic type,
     * so Gson can parse the body as a DataResult holding a list of CouponInfo.
     */
    private void CouponList_URL() {
        getlDialog().show();
        Map<String, String> maps = VolleyUtil.getRequestMap(this);
        // The token comes from the stored user info, so that info must be present when this screen
        // loads.
        maps.put("token", LocalData.getInstance().getUserInfo().getToken());
        Type type = new TypeToken<DataResult<ArrayList<CouponInfo>>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://shop.example/api/web/index.php/v1shop/coupon/list", maps, type, new ResponseListener<DataResult<ArrayList<CouponInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<ArrayList<CouponInfo>> response) {
                getlDialog().dismiss();
                // A null body counts as a failed request and gets the same message as a network
                // error.
                if (response == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                } else if (200 == response.getStatus()) {
                    // Each success builds a new adapter over the returned list instead of updating
                    // the old one.
                    lv_coupon.setAdapter(new CommonAdapter<CouponInfo>(CouponActivity.this, response.getData(), R.layout.item_coupon) {
                        @Override
                        public void convert(ViewHolder holder, CouponInfo item) {
                            // Joins the two amounts into the spend-and-discount label; for
                            // example, full 100 and discount 10 reads as 满100减10.
                            holder.setText(R.id.tv_money_itemcoupon, "满" + item.getFull_money() + "减" + item.getDiscount_money());
                            holder.setText(R.id.tv_endtime_itemcoupon, "截止日期：" + item.getEnd_data());
                            holder.setText(R.id.tv_num_itemcoupon, "数量：" + item.getNum());
                        }
                    });
                } else if (100 == response.getStatus()) {
                    // Status 100 means the login is no longer valid; toLogin clears the saved
                    // login and closes this screen.
                    toLogin();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }
}
