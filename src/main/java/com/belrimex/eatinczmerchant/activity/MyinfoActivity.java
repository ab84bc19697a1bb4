/*
 * Builds a read-only profile screen entirely from the user info cached in LocalData, with no
 * network request. initView copies logo, name, phone, role, address and description into their
 * views. It also collects the pic URL of each apply_pics entry into picurlList and shows them in a
 * non-scrolling grid, and tapping a cell opens ImagePageActivity at that picture.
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
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.view.RoundImageView;

import java.util.ArrayList;

public class MyinfoActivity extends BaseActivity implements View.OnClickListener{
    private RoundImageView riv_photo_my;
    private TextView tv_phone_my,tv_name_my,tv_role_my;
    private TextView tv_address_my,tv_discription_my;
    private GridViewForNoScroll gv_pic_my;
    /**
     * URLs of the application pictures, filled once in initView and passed whole to the image
     * viewer.
     */
    private ArrayList<String> picurlList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myinfo);
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView() {
        setTitleBack();
        setTitleName("个人信息");
        riv_photo_my = (RoundImageView) findViewById(R.id.riv_photo_my);
        tv_phone_my = (TextView) findViewById(R.id.tv_phone_my);
        tv_name_my = (TextView) findViewById(R.id.tv_name_my);
        tv_role_my = (TextView) findViewById(R.id.tv_role_my);
        tv_address_my = (TextView) findViewById(R.id.tv_address_my);
        tv_discription_my = (TextView) findViewById(R.id.tv_discription_my);
        gv_pic_my = (GridViewForNoScroll) findViewById(R.id.gv_pic_my);
        // The logo is loaded only when the URL is non-null and non-empty; otherwise the round
        // image keeps what the layout gives it.
        if (LocalData.getInstance().getUserInfo().getLogo() != null && !LocalData.getInstance().getUserInfo().getLogo().equals("")){
            getImageLoader().displayImage(LocalData.getInstance().getUserInfo().getLogo(), riv_photo_my, getImageLoaderHeadOptions());
        }
        tv_name_my.setText(LocalData.getInstance().getUserInfo().getName());
        tv_phone_my.setText(LocalData.getInstance().getUserInfo().getPhone());
        // Role codes "0" to "4" map to five labels; any other code leaves tv_role_my with its
        // layout text.
        if (LocalData.getInstance().getUserInfo().getRole().equals("0")){
            tv_role_my.setText("驿站");
        }else if (LocalData.getInstance().getUserInfo().getRole().equals("1")){
            tv_role_my.setText("种植大户");
        }else if (LocalData.getInstance().getUserInfo().getRole().equals("2")){
            tv_role_my.setText("企业");
        }else if (LocalData.getInstance().getUserInfo().getRole().equals("3")){
            tv_role_my.setText("经纪人");
        }else if (LocalData.getInstance().getUserInfo().getRole().equals("4")){
            tv_role_my.setText("合作社");
        }
        tv_address_my.setText(LocalData.getInstance().getUserInfo().getAddress());
        tv_discription_my.setText(LocalData.getInstance().getUserInfo().getDiscription());
        // The grid gets an adapter only when there is at least one picture; with none, it stays
        // empty and has no cells to tap.
        if (LocalData.getInstance().getUserInfo().getApply_pics() != null && LocalData.getInstance().getUserInfo().getApply_pics().size() > 0){
            for (int i = 0; i < LocalData.getInstance().getUserInfo().getApply_pics().size(); i++){
                picurlList.add(LocalData.getInstance().getUserInfo().getApply_pics().get(i).getPic());
            }
            showList(picurlList);
        }
        gv_pic_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(MyinfoActivity.this, ImagePageActivity.class);
                // Sends the whole URL list plus the tapped position so the viewer opens on that
                // picture.
                intent.putExtra("picurlList", picurlList);
                intent.putExtra("selectPos", position);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
    private void showList(final ArrayList<String> picurlList) {
        // Each cell loads its URL through the shared image loader with the default options from
        // the base class.
        CommonAdapter mCommonAdapter = new CommonAdapter<String>(MyinfoActivity.this, picurlList, R.layout.item_pic) {
            @Override
            public void convert(final ViewHolder helper, final String picurl) {
                ImageView view = (ImageView) helper.getView(R.id.item_iv_pic);
                getImageLoader().displayImage(picurl, view, getImageLoaderOptions());
            }
        };
        gv_pic_my.setAdapter(mCommonAdapter);
    }
}
