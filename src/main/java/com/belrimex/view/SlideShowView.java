/*
 * Frame that holds a ViewPager of network images with a row of dots laid over the bottom centre.
 * initAndSetImagesUrl builds one ImageView and one dot per URL, installs a new adapter over those
 * views and starts the timer; autoPlay then moves ahead one page per interval, and each page
 * selection recolours the dots. The timer runs only with two or more images; it stops on detach
 * and restarts on attach.
 */
package com.belrimex.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrimex.util.ScreenUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播图：网络图片自动翻页，底部圆点指示当前页，点击图片回调
 */
public class SlideShowView extends FrameLayout {

    /**
     * Auto-play delay in milliseconds.
     */
    private static final int INTERVAL = 4000;

    private final ViewPager viewPager;
    private final LinearLayout ll_dots;
    private ImageView[] imageViews = new ImageView[0];

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (imageViews.length > 1) {
                // Wraps to the first page: with three images, index 2 moves to (2 + 1) % 3 = 0.
                // The runnable reposts itself, so one post starts an endless chain.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.length);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll_dots = new LinearLayout(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = ScreenUtils.dp2px(getContext(), 8);
        addView(ll_dots, params);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public void initAndSetImagesUrl(String[] imageUrls, final OnImageClickListener listener) {
        // Any pending step is dropped first, so repeated calls never run two chains.
        removeCallbacks(autoPlay);
        // A null array is treated as empty: no pages, no dots and no timer.
        imageViews = new ImageView[imageUrls == null ? 0 : imageUrls.length];
        ll_dots.removeAllViews();
        for (int i = 0; i < imageViews.length; i++) {
            final int position = i;
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(imageUrls[i], iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v, position);
                    }
                }
            });
            imageViews[i] = iv;

            View dot = new View(getContext());
            // Dots are 6dp squares with 3dp margins on both sides, so they sit 6dp apart;
            // updateDots makes them round.
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(ScreenUtils.dp2px(getContext(), 6), ScreenUtils.dp2px(getContext(), 6));
            dotParams.leftMargin = dotParams.rightMargin = ScreenUtils.dp2px(getContext(), 3);
            ll_dots.addView(dot, dotParams);
        }
        // With one image or none, no dots are shown.
        ll_dots.setVisibility(imageViews.length > 1 ? View.VISIBLE : View.GONE);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt view for a position is added on instantiate and removed on destroy,
                // so the same view goes back in when its page is recreated.
                container.addView(imageViews[position]);
                return imageViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(0);
        // Called directly because setCurrentItem(0) may not fire onPageSelected when the pager is
        // already on page 0.
        updateDots(0);
        if (imageViews.length > 1) {
            postDelayed(autoPlay, INTERVAL);
        }
    }

    private void updateDots(int position) {
        for (int i = 0; i < ll_dots.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white, and the others are the same white at 0x80 alpha,
            // about half opacity.
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            ll_dots.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before posting keeps a re-attach from starting a second chain.
        removeCallbacks(autoPlay);
        if (imageViews.length > 1) {
            postDelayed(autoPlay, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the chain so it does not keep posting while the view is off screen.
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    public interface OnImageClickListener {
        void onClick(View view, int position);
    }
}
