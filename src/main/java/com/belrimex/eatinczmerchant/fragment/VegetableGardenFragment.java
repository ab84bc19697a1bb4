/*
 * Builds the garden screen from a title bar, an add button and a ViewPager of four
 * VegetableGardenListFragment pages driven by triangle scrolling tabs. initView creates the pages
 * with list arguments 1, 2, 3 and 0 in the order of the tab titles and opens the page chosen by
 * index. The selected tab is coloured green and the others black1. The title bar's right text
 * opens VegetableGardenActivity, and the add icon opens CreateGardenActivity in "add" mode.
 * changenum updates a static badge TextView from outside the fragment.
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
import com.belrimex.eatinczmerchant.activity.CreateGardenActivity;
import com.belrimex.eatinczmerchant.activity.VegetableGardenActivity;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.view.ScrollingTabs;
import com.belrimex.view.TriangleScrollingTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜园界面
 */
public class VegetableGardenFragment extends BaseFragment {

    /**
     * Starting tab position, read from the arguments in onCreate; it stays 0 when no arguments
     * were given.
     */
    private int index;
    private static final String ARG_INDEX = "index";
    ImageView              iv_add_cy;
    private ViewPager    mViewPager;
    ScrollingTabs.TabAdapter tabAdapter;

    TextView titlebar_name;
    /**
     * Tab labels; their count of four also sets the page count, and position n shows the list
     * created with the nth value of 1, 2, 3, 0.
     */
    private final String[]              titles   = new String[]{"待出租","待处理","已出租","已下架"};
    private TriangleScrollingTabs mScrollingTabs;
    /**
     * Static so that changenum can be called without an instance; it points at the badge view set
     * by the most recent initView.
     */
    private static TextView tv_tab_num;

    public static VegetableGardenFragment newInstance(int index) {
        VegetableGardenFragment fragment = new VegetableGardenFragment();
        Bundle arg = new Bundle();
        arg.putInt(ARG_INDEX, index);
        fragment.setArguments(arg);
        return fragment;
    }

    public VegetableGardenFragment() {
    }

    private List<Fragment> fragment       = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tv_tab_num = (TextView) view.findViewById(R.id.tv_tab_num1);
        titlebar_name = (TextView) view.findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("菜园");
        titlebar_right = (TextView) view.findViewById(R.id.titlebar_right);
        titlebar_right.setVisibility(View.VISIBLE);
        titlebar_right.setText("待审核");
        titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),VegetableGardenActivity.class);
                startActivity(intent);
            }
        });
        iv_add_cy = (ImageView) view.findViewById(R.id.iv_add_cy);

        mViewPager = (ViewPager) view.findViewById(R.id.vp_goods);
        mScrollingTabs = (TriangleScrollingTabs) view.findViewById(R.id.stv_goods);

        iv_add_cy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),CreateGardenActivity.class);
                intent.putExtra("type","add");
                startActivity(intent);
            }
        });

        // This order must match titles: tab 0 shows list 1 and the last tab shows list 0.
        fragment.add(VegetableGardenListFragment.newInstance(1));
        fragment.add(VegetableGardenListFragment.newInstance(2));
        fragment.add(VegetableGardenListFragment.newInstance(3));
        fragment.add(VegetableGardenListFragment.newInstance(0));

        // 设置Adapter
        mViewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragment.get(position);
            }
        });



        // A limit of 4 covers every other page on either side of the current one, so all four
        // pages are created and none is torn down when switching tabs.
        mViewPager.setOffscreenPageLimit(4);
        // Opens the page given by index; for example, index 2 opens the third tab.
        mViewPager.setCurrentItem(index);

        mScrollingTabs.setEqualWidth(true);
        mScrollingTabs.setViewPager(mViewPager);

        tabAdapter = new ScrollingTabs.TabAdapter() {

            @Override
            public View getView(int position) {
                View tab = getActivity().getLayoutInflater().inflate(R.layout.triangletab, null);
                TextView tv_tabs = (TextView) tab.findViewById(R.id.tv_tabs);
                // Positions past the four titles get a tab with no text set.
                if (position < titles.length) {
                    tv_tabs.setText(titles[position]);
                }
                return tab;
            }

            @Override
            public View getSeparator() {
                return null;
            }

            @Override
            public void onTabSelected(int position, ViewGroup tabView) {
                View view = tabView.getChildAt(position);
                TextView tv_tabs = (TextView) view.findViewById(R.id.tv_tabs);
                tv_tabs.setTextColor(getResources().getColor(R.color.green));
                View v_tabs_xian = view.findViewById(R.id.v_tabs_xian);
            }

            @Override
            public void onTabUnSelected(int position, ViewGroup tabView) {
                View view = tabView.getChildAt(position);
                TextView tv_tabs = (TextView) view.findViewById(R.id.tv_tabs);
                tv_tabs.setTextColor(getResources().getColor(R.color.black1));
                View v_tabs_xian = view.findViewById(R.id.v_tabs_xian);
            }
        };

        mScrollingTabs.setTabAdapter(tabAdapter);




    }

    /**
     * A positive num is shown on the badge, so 3 shows "3", while zero or a negative value hides
     * it. tv_tab_num is only assigned in initView, so that must have run at least once before this
     * is called.
     */
    public static void changenum(int num){
        if (num > 0){
            tv_tab_num.setVisibility(View.VISIBLE);
            tv_tab_num.setText(num+"");
        }else {
            tv_tab_num.setVisibility(View.GONE);
        }
    }


}
