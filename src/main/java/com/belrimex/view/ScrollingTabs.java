/*
 * Horizontal strip that builds one tab view per ViewPager page from a TabAdapter and keeps the
 * selection in step with the pager both ways: page changes select the tab, and tab taps change the
 * page. Tabs are rebuilt whenever the pager, the adapter or the width mode is set, but only once
 * the pager, its adapter and the tab adapter are all present, so the setters may be called in any
 * order. The scroll position and offset are kept for subclasses that draw indicators.
 */
package com.belrimex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟随 ViewPager 的标签栏：每页一个标签（由 TabAdapter 提供），点标签切换页面
 */
public class ScrollingTabs extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; it holds the tabs and separators in page order.
     */
    protected final LinearLayout tabContainer;
    // 标签（不含分隔线）
    protected final List<View> tabs = new ArrayList<View>();
    protected ViewPager viewPager;
    private TabAdapter tabAdapter;
    private boolean equalWidth;
    /**
     * -1 means no tab is selected yet; selectTab skips a position equal to this value.
     */
    private int selectedTab = -1;
    // 滑动中的页面和偏移，子类画指示器用
    protected int scrollPosition;
    protected float scrollOffset;

    public ScrollingTabs(Context context) {
        this(context, null);
    }

    public ScrollingTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport makes the container at least as wide as the view, so weighted equal-width
        // tabs span the whole strip.
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 标签等分整个宽度
     */
    public void setEqualWidth(boolean equalWidth) {
        this.equalWidth = equalWidth;
        initTabs();
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // setOnPageChangeListener replaces any listener set earlier on the pager through the same
        // method.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                // Redraws so that a subclass indicator can follow the page as it is dragged.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initTabs();
    }

    public void setTabAdapter(TabAdapter tabAdapter) {
        this.tabAdapter = tabAdapter;
        initTabs();
    }

    private void initTabs() {
        if (viewPager == null || viewPager.getAdapter() == null || tabAdapter == null) {
            return;
        }
        tabContainer.removeAllViews();
        tabs.clear();
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                View separator = tabAdapter.getSeparator();
                // A separator is added only if it has no parent yet, so an adapter that returns
                // the same view each time gets a separator in the first gap only.
                if (separator != null && separator.getParent() == null) {
                    tabContainer.addView(separator);
                }
            }
            final int position = i;
            View tab = tabAdapter.getView(i);
            LinearLayout.LayoutParams params = equalWidth
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabContainer.addView(tab, params);
            tabs.add(tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                    // 已在这一页时 ViewPager 不回调
                    selectTab(position);
                }
            });
        }
        // Reset so that selectTab runs even when the current page equals the tab selected before
        // the rebuild.
        selectedTab = -1;
        scrollPosition = viewPager.getCurrentItem();
        scrollOffset = 0;
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        if (tabAdapter == null || position == selectedTab || position >= tabs.size()) {
            return;
        }
        selectedTab = position;
        // Every other tab is told it is unselected before the chosen tab is told it is selected.
        for (int i = 0; i < tabs.size(); i++) {
            if (i != position) {
                tabAdapter.onTabUnSelected(i, tabContainer);
            }
        }
        tabAdapter.onTabSelected(position, tabContainer);
        final View tab = tabs.get(position);
        // Posted so the scroll runs after layout has given the tab its position; for example, a
        // tab at left 300 and width 100 in a 400-wide strip scrolls to 300 + 50 - 200 = 150.
        post(new Runnable() {
            @Override
            public void run() {
                // 选中的标签滚到中间
                smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }

    public interface TabAdapter {
        View getView(int position);

        View getSeparator();

        void onTabSelected(int position, ViewGroup tabContainer);

        void onTabUnSelected(int position, ViewGroup tabContainer);
    }
}
