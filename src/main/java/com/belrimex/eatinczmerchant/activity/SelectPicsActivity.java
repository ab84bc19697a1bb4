/*
 * Lists the pictures handed in by the caller and returns the URL of the one tapped. The caller
 * passes an ArrayList of PicsInfo under the "pics" extra. Each row loads its URL through the base
 * class image loader, and a tap sets result code 200 with the URL under "url", then finishes.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.PicsInfo;

import java.util.ArrayList;

public class SelectPicsActivity extends BaseActivity {

    private ListView lv_pics;
    private ArrayList<PicsInfo> piclist = new ArrayList<PicsInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // The extra replaces the empty default list and is cast to ArrayList<PicsInfo>; the same
        // list backs both the adapter and the click handler.
        piclist = (ArrayList<PicsInfo>) getIntent().getSerializableExtra("pics");
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("选择图片");
        lv_pics = (ListView) findViewById(R.id.lv_listview);

        lv_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Position i indexes piclist directly, which matches the adapter's rows because
                // both use the same list.
                intent.putExtra("url",piclist.get(i).getUrl());
                // The result code is 200 rather than RESULT_OK, so the caller must check for 200
                // to read the URL.
                setResult(200,intent);
                finish();
            }
        });
        showList(piclist);
    }

    CommonAdapter commAdapter;
    private void showList(ArrayList<PicsInfo> picsList) {
        // convert runs for each row, binding only the picture view, with the loader options from
        // the base class.
        commAdapter = new CommonAdapter<PicsInfo>(SelectPicsActivity.this, picsList, R.layout.item_pic1) {
            @Override
            public void convert(ViewHolder holder, final PicsInfo info) {
                final ImageView iv_pic = (ImageView) holder.getView(R.id.item_iv_pic1);
                getImageLoader().displayImage(info.getUrl(), iv_pic, getImageLoaderMrOptions());
            }
        };
        lv_pics.setAdapter(commAdapter);
    }

}
