/*
 * Shows one tenant's details taken entirely from intent extras: name, phone, lease period,
 * planting model, income, profit and cost, and a list of food items. getdata must run before
 * initView, because the views read tenantInfo, foodlist and area. The lease end is computed by
 * adding 365 days to the verify time. Tapping a list row opens the food detail screen for that
 * item's id, tagged with type "tenant".
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.FoodInfo;
import com.belrimex.eatinczmerchant.mod.TenantInfo;
import com.belrimex.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 租户详情
 */
public class TenantActivity extends BaseActivity {
    private TextView tv_name_tenant, tv_phone_tenant, tv_data_tenant, tv_mainfood_tenant, tv_inmoney_tenant, tv_lrmoney_tenant, tv_cbmoney_tenant, tv_remark_tenant;
    private MyListView mlv_tenant;
    private TenantInfo tenantInfo;
    private ArrayList<FoodInfo> foodlist = new ArrayList<>();
    /**
     * Multiplies the per-unit model figures. It defaults to 0 when the extra is missing, which
     * makes all three money amounts 0.
     */
    private double area = 0;

    CommonAdapter commAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenant);
        getdata();
        initView();
    }

    private void getdata() {
        tenantInfo = (TenantInfo) getIntent().getSerializableExtra("tenantInfo");
        foodlist = (ArrayList<FoodInfo>) getIntent().getSerializableExtra("foodlist");
        area = getIntent().getDoubleExtra("area", 0);
    }

    private void initView() {
        setTitleBack();
        setTitleName("租户信息");
        tv_name_tenant = (TextView) findViewById(R.id.tv_name_tenant);
        tv_phone_tenant = (TextView) findViewById(R.id.tv_phone_tenant);
        tv_data_tenant = (TextView) findViewById(R.id.tv_data_tenant);
        tv_mainfood_tenant = (TextView) findViewById(R.id.tv_mainfood_tenant);
        tv_inmoney_tenant = (TextView) findViewById(R.id.tv_inmoney_tenant);
        tv_lrmoney_tenant = (TextView) findViewById(R.id.tv_lrmoney_tenant);
        tv_cbmoney_tenant = (TextView) findViewById(R.id.tv_cbmoney_tenant);
        tv_remark_tenant = (TextView) findViewById(R.id.tv_remark_tenant);
        mlv_tenant = (MyListView) findViewById(R.id.mlv_tenant);

        tv_name_tenant.setText(tenantInfo.getNickname());
        tv_phone_tenant.setText(tenantInfo.getPhone());
        // An empty verify time leaves the date view untouched. Otherwise the view shows
        // "start至end", and the end part is empty if the start cannot be parsed.
        if (!tenantInfo.getVerify_time().equals("")) {
            String time1 = tenantInfo.getVerify_time();
            time1 = time1 + "至" + ConinueTime(time1);
            tv_data_tenant.setText(time1);
        }

        tv_mainfood_tenant.setText(tenantInfo.getPlant_model_name() + "（" + tenantInfo.getPlant_model_content() + "）");

        // Each model figure is parsed from text and scaled by area. Example: income "1200" with
        // area 2.5 gives 3000.0, which is then passed as text to format2Bit.
        double in = Double.valueOf(tenantInfo.getPlant_model_income()) * area;
        double lr = Double.valueOf(tenantInfo.getPlant_model_profit()) * area;
        double cb = Double.valueOf(tenantInfo.getPlant_model_cost()) * area;

        tv_inmoney_tenant.setText("收入：" + BaseConstant.format2Bit(in + ""));
        tv_lrmoney_tenant.setText("利润：" + BaseConstant.format2Bit(lr + ""));
        tv_cbmoney_tenant.setText("成本：" + BaseConstant.format2Bit(cb + ""));

        tv_remark_tenant.setText(tenantInfo.getRemark());


        // The adapter is only attached when the extra list has items.
        if (foodlist.size() > 0) {
            showList(foodlist);
        }

        mlv_tenant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(TenantActivity.this, FoodDetailActivity.class);
                // position indexes foodlist, the same list handed to the adapter, so the row and
                // the opened item match.
                intent.putExtra("goods_food_id", foodlist.get(position).getId());
                intent.putExtra("type", "tenant");
                startActivity(intent);
            }
        });

    }

    /**
     * 租期止
     */
    public String ConinueTime(String start) {
        // The start value must match "yyyy-MM-dd HH:mm:ss" exactly, and the end is formatted the
        // same way.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = sdf.parse(start);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";// 不是完整的日期时间，算不出租期止
        }
        long myTime = (d.getTime());
        // Long.valueOf(365) forces long arithmetic. 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 ms
        // would overflow int. The result is exactly 365 days, so a span containing a leap day ends
        // one calendar day before the same date a year later.
        myTime = myTime + Long.valueOf(365) * 24 * 60 * 60 * 1000;
        return sdf.format(new Date(myTime));
    }

    /**
     * 显示列表
     */
    private void showList(ArrayList<FoodInfo> mlist) {
        commAdapter = new CommonAdapter<FoodInfo>(this, mlist, R.layout.item_tenantfood) {
            @Override
            public void convert(ViewHolder helper, FoodInfo item) {
                // Items without a picture still call displayImage with an empty string, so the
                // loader rebinds the reused row image instead of leaving it alone.
                if (!item.getPic().equals(""))
                    getImageLoader().displayImage(item.getPic(), (ImageView) helper.getView(R.id.my_pic_cp), getImageLoaderOptions());
                else
                    getImageLoader().displayImage("", (ImageView) helper.getView(R.id.my_pic_cp), getImageLoaderOptions());

                helper.setText(R.id.tv_name_cp, item.getName());
                helper.setText(R.id.tv_time_cp, item.getCreate_time());
                // Scans the attributes for the first one keyed "名字" and shows its value as the
                // sale name, stopping at that match.
                if (item.getGoods_food_attrs() != null && item.getGoods_food_attrs().size() > 0)
                    for (int i = 0; i < item.getGoods_food_attrs().size(); i++) {
                        if (item.getGoods_food_attrs().get(i).getKey().equals("名字")) {
                            helper.setText(R.id.tv_csname_cp, "出售：" + item.getGoods_food_attrs().get(i).getValue());
                            break;
                        }
                    }
                helper.setText(R.id.tv_pp_cp, "品牌：" + item.getBrand());

                helper.setText(R.id.tv_price_cp, "价格：" + item.getPrice() + "元/" + item.getUnit());
                helper.setText(R.id.tv_num_cp, "数量：" + item.getLeft_amount() + item.getUnit());

                // The score is formatted by format2Bit, and the sales count is followed directly
                // by the item's unit.
                helper.setText(R.id.tv_pjxl_cp, "菜品评价/销量：" + BaseConstant.format2Bit(item.getGoods_score()) + "分/" + item.getSale_num() + item.getUnit());

            }
        };
        mlv_tenant.setAdapter(commAdapter);
    }
}
