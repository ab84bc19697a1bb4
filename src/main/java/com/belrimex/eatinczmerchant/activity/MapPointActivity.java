/*
 * Form that collects an address plus a latitude and longitude typed by hand and returns them to
 * the caller. Submit checks the address first, then both coordinates, and finishes with result
 * code 200 only when all three are usable.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.view.CustomToast;

/**
 * 填写地址和经纬度，返回 200："adrs"、"lat"、"lng"
 */
public class MapPointActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_address_mappoint, et_lat_mappoint, et_lng_mappoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappoint);
        setTitleBack();
        setTitleName("选择地址");
        et_address_mappoint = (EditText) findViewById(R.id.et_address_mappoint);
        et_lat_mappoint = (EditText) findViewById(R.id.et_lat_mappoint);
        et_lng_mappoint = (EditText) findViewById(R.id.et_lng_mappoint);
        findViewById(R.id.bt_mappoint).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String adrs = et_address_mappoint.getText().toString().trim();
        if (adrs.length() == 0) {
            CustomToast.show("请输入地址");
            return;
        }
        double lat, lng;
        try {
            // Both numbers are parsed inside one try, so a bad latitude stops before the longitude
            // is read. Input such as "30.5" passes, while an empty field or "abc" shows the error
            // toast; only the number format is checked.
            lat = Double.parseDouble(et_lat_mappoint.getText().toString().trim());
            lng = Double.parseDouble(et_lng_mappoint.getText().toString().trim());
        } catch (NumberFormatException e) {
            CustomToast.show("请输入正确的经纬度");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("adrs", adrs);
        // The coordinates go back as double extras, so the caller must read them with
        // getDoubleExtra.
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        setResult(200, intent);
        finish();
    }
}
