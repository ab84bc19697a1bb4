/*
 * Full-screen pager over a list of image URLs passed in the intent, opening at a chosen index.
 * Each page is a bare ImageView created when the pager needs it and removed when the pager drops
 * it.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看大图：extras "picurlList"、"selectPos"
 */
public class ImagePageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagepage);
        final ArrayList<String> picurlList = getIntent().getStringArrayListExtra("picurlList");
        ViewPager vp_imagepage = (ViewPager) findViewById(R.id.vp_imagepage);
        vp_imagepage.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A missing list gives zero pages, so instantiateItem is not reached with a null
                // list.
                return picurlList == null ? 0 : picurlList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are matched by the view itself, which is exactly what instantiateItem
                // returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv_pic = new ImageView(ImagePageActivity.this);
                getImageLoader().displayImage(picurlList.get(position), iv_pic);
                // The view must be added to the container before it is returned, or the pager
                // shows nothing for that page.
                container.addView(iv_pic);
                return iv_pic;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Defaults to the first page; ViewPager clamps an index past the end to the last page.
        vp_imagepage.setCurrentItem(getIntent().getIntExtra("selectPos", 0));
    }
}
