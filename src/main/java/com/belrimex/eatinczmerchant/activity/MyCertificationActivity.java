/*
 * Shows the merchant's stored verification data: real name, ID number and bank card number as
 * text, and three ID pictures in a list. Everything comes from the cached user info in LocalData,
 * and no request is made. Each picture is loaded by ImageLoader and sized to the screen width
 * minus a 20 dp margin, keeping its aspect ratio.
 */
package com.belrimex.eatinczmerchant.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class MyCertificationActivity extends BaseActivity {
    private TextView tv_truename_my;
    private TextView tv_idcard_my;
    private TextView tv_bankcard_my;
    private MyListView mylv_idcard;
    /**
     * initView fills this once with three entries in the order a, b, c, even when a getter returns
     * null.
     */
    private ArrayList<String> picurlList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mycertification);
        super.onCreate(savedInstanceState);
        initView();
    }
    private void initView() {
        setTitleBack();
        setTitleName("我的认证");
        tv_truename_my = (TextView) findViewById(R.id.tv_truename_my);
        tv_idcard_my = (TextView) findViewById(R.id.tv_idcard_my);
        tv_bankcard_my = (TextView) findViewById(R.id.tv_bankcard_my);
        mylv_idcard = (MyListView) findViewById(R.id.mylv_idcard);

        tv_truename_my.setText(LocalData.getInstance().getUserInfo().getRealname());
        tv_idcard_my.setText(LocalData.getInstance().getUserInfo().getId_num());
        tv_bankcard_my.setText(LocalData.getInstance().getUserInfo().getBank_card_no());

        picurlList.add(LocalData.getInstance().getUserInfo().getId_pic_a());
        picurlList.add(LocalData.getInstance().getUserInfo().getId_pic_b());
        picurlList.add(LocalData.getInstance().getUserInfo().getId_pic_c());

        showList(picurlList);
    }
    /**
     * Each row loads its picture on its own and resizes its ImageView only when the bitmap
     * arrives.
     */
    private void showList(ArrayList<String> piclistpic) {
        CommonAdapter<String> adapter = new CommonAdapter<String>(this,piclistpic,R.layout.item_pic_gardendetail) {
            @Override
            public void convert(ViewHolder holder, String pic) {
                final ImageView iv_pic = (ImageView)holder.getView(R.id.iv_pic);
                ImageLoader.getInstance().loadImage(pic, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // Height follows the bitmap's ratio with integer division. For example, a
                        // 1080 px wide screen with 20 dp equal to 60 px gives width 1020, and an
                        // 800 by 600 image gives height 1020 * 600 / 800 = 765.
                        int width = ScreenUtils.getInstance().getWidth() - ScreenUtils.dp2px(mContext, 20.0F);
                        ViewGroup.LayoutParams lp = iv_pic.getLayoutParams();
                        lp.width = width;// 宽度为屏幕宽度减去边距
                        lp.height = (width * loadedImage.getHeight() / loadedImage
                                .getWidth());
                        iv_pic.setLayoutParams(lp);
                        iv_pic.setImageBitmap(loadedImage);
                    }
                });
            }
        };
        mylv_idcard.setAdapter(adapter);
    }
}
