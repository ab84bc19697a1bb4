/*
 * Builds the order screen: a title bar and a swipeable pager of five child pages, which are four
 * MyOrderListFragment instances keyed 0 to 3 and one RefundOrderFragment, linked to a triangle tab
 * strip. newInstance stores the starting page in the arguments, onCreate reads it back, and
 * initView selects it after the pager adapter is set. The tab adapter inflates one label per page
 * from the titles array and recolors labels as tabs are selected or unselected. The static
 * changenum updates a badge TextView shared by all instances, so it must be called only after some
 * instance has run initView.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.IncomeActivity;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.view.ScrollingTabs;
import com.belrimex.view.TriangleScrollingTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the starting page and onCreate reads it back.
     */
    private static final String ARG_INDEX = "index";
    TextView titlebar_name;
    ImageView titlebar_back, titlebar_search;
    /**
     * Static so that changenum can reach it without an instance; it holds the badge from the most
     * recently built view.
     */
    private static TextView tv_tab_num;
    private ScrollingTabs.TabAdapter tabAdapter;
    private TriangleScrollingTabs mScrollingTabs;
    private ViewPager mViewPager;
    private int index;
    /**
     * Order matches the pages added in initView, and its length is the pager's page count, so the
     * two must stay the same size (five).
     */
    private final String[] titles = new String[]{"全部订单", "待处理", "已发货", "已评价", "退款"};
    /**
     * Pages are built once in initView and handed out by position through the pager adapter.
     */
    private List<Fragment> fragment = new ArrayList<Fragment>();


    public static MyOrderFragment newInstance(int index) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, index stays 0 and the first tab is shown.
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myorder, container,
                false);
        getData();
        initView(view);
        return view;
    }

    private void initView(View view) {
        titlebar_name = (TextView) view.findViewById(R.id.titlebar_name);
        titlebar_back = (ImageView) view.findViewById(R.id.titlebar_back);
        titlebar_search = (ImageView) view.findViewById(R.id.titlebar_search);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("我的订单");
        tv_tab_num = (TextView) view.findViewById(R.id.tv_tab_num);
        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        titlebar_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), IncomeActivity.class);
                startActivity(intent);
            }
        });
        mViewPager = (ViewPager) view.findViewById(R.id.vp);
        mScrollingTabs = (TriangleScrollingTabs) view.findViewById(R.id.stv);
        // Cleared first so that a recreated view does not append a second set of five pages to
        // this field.
        fragment.clear();
        fragment.add(MyOrderListFragment.newInstance(0));
        fragment.add(MyOrderListFragment.newInstance(1));
        fragment.add(MyOrderListFragment.newInstance(2));
        fragment.add(MyOrderListFragment.newInstance(3));
        fragment.add(RefundOrderFragment.newInstance(0));
        // getItem returns the prebuilt page at position i, and getCount comes from titles, so a
        // title without a matching page would fail in fragment.get.
        mViewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int i) {
                return fragment.get(i);
            }
        });
        // With five pages, a limit of 5 keeps all of them alive, so switching tabs never recreates
        // a page.
        mViewPager.setOffscreenPageLimit(5);
        // For example, newInstance(4) opens on the refund page.
        mViewPager.setCurrentItem(index);
        mScrollingTabs.setEqualWidth(true);
        mScrollingTabs.setViewPager(mViewPager);
        tabAdapter = new ScrollingTabs.TabAdapter() {
            @Override
            public View getView(int position) {
                View view;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.triangletab, null);
                TextView tv_tabs = (TextView) view.findViewById(R.id.tv_tabs);
                // Positions beyond the titles array keep the layout's default label text.
                if (position < titles.length) {
                    tv_tabs.setText(titles[position]);
                }
                return view;
            }

            @Override
            public void onTabSelected(int position, ViewGroup viewGroup) {
                View view;
                // The child at this position is the tab view built by getView, so its label is
                // found by the same id.
                view = viewGroup.getChildAt(position);
                TextView tv_tabs = ((TextView) view.findViewById(R.id.tv_tabs));
                tv_tabs.setTextColor(getResources().getColor(R.color.green));
                View v_tabs_xian = view.findViewById(R.id.v_tabs_xian);
            }


            @Override
            public void onTabUnSelected(int position, ViewGroup viewGroup) {
                View view = viewGroup.getChildAt(position);
                TextView tv_tabs = ((TextView) view.findViewById(R.id.tv_tabs));
                tv_tabs.setTextColor(getResources().getColor(R.color.black1));
                View v_tabs_xian = view.findViewById(R.id.v_tabs_xian);
            }

            @Override
            public View getSeparator() {
                return null;
            }
        };
        mScrollingTabs.setTabAdapter(tabAdapter);
    }

    private void getData() {

    }

    /**
     * 改变数量
     */
    public static void changenum(int num) {
        // A positive count is shown as text, for example 3 becomes "3"; zero or a negative count
        // hides the badge.
        if (num > 0) {
            tv_tab_num.setVisibility(View.VISIBLE);
            tv_tab_num.setText(num + "");
        } else {
            tv_tab_num.setVisibility(View.GONE);
        }
    }
}
