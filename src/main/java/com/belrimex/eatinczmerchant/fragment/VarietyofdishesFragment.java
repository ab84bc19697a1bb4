/*
 * Builds the dishes screen: a title bar whose right button opens VarietyofdishesActivity, an add
 * icon that opens FoodTypeActivity, and a two-page ViewPager of VarietyofdishesListFragment kept
 * in step with a two-button RadioGroup. Selecting a page checks the matching button, and checking
 * a button moves to the matching page. The cycle ends because the second call targets the page or
 * button that is already selected. The radio buttons are held in static fields, so the static
 * changesjnum and changexjnum can rewrite their labels with counts once initView has run.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.FoodTypeActivity;
import com.belrimex.eatinczmerchant.activity.VarietyofdishesActivity;
import com.belrimex.eatinczmerchant.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class VarietyofdishesFragment extends BaseFragment  {

    LinearLayout ll_search_goods;
    private int index;
    private int pos;
    private static final String ARG_INDEX = "index";
    TextView titlebar_name;
    private ViewPager mViewPager;
    private RadioGroup rg_cp;
    /**
     * Static, so they refer to the buttons of the view built most recently; they stay null until
     * initView first runs.
     */
    private static RadioButton rb_sj,rb_xj;
    private ImageView iv_add_cp;
    private final String[] titles = {"上市中","已下架"};
    private List<Fragment> fragment = new ArrayList<>();
    private View v_tabs_sj,v_tabs_xj;

    public static VarietyofdishesFragment newInstance(int section_number) {
        VarietyofdishesFragment fragment = new VarietyofdishesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, section_number);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_varietyofdishes, container, false);
        // getData runs before initView and reads pos from the host activity's intent, which gives
        // 0 when the extra is absent.
        getData();
        initView(view);
        return view;
    }

    private void getData() {
        Intent intent = getActivity().getIntent();
        pos = intent.getIntExtra("pos",0);
    }




    private void initView(View v) {
        titlebar_name = (TextView) v.findViewById(R.id.titlebar_name);
        titlebar_name.setVisibility(View.VISIBLE);
        titlebar_name.setText("菜品");

        titlebar_right = (TextView) v.findViewById(R.id.titlebar_right);
        titlebar_right.setVisibility(View.VISIBLE);
        titlebar_right.setText("待审核");
        // Opens VarietyofdishesActivity with no extras.
        titlebar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), VarietyofdishesActivity.class);
                startActivity(intent);
            }
        });

        mViewPager = (ViewPager) v.findViewById(R.id.vp_varietyofdishes);
        rg_cp = (RadioGroup) v.findViewById(R.id.rg_cp);
        rb_sj = (RadioButton) v.findViewById(R.id.rb_sj);
        rb_xj = (RadioButton) v.findViewById(R.id.rb_xj);
        v_tabs_sj = v.findViewById(R.id.v_tabs_sj);
        v_tabs_xj = v.findViewById(R.id.v_tabs_xj);
        iv_add_cp = (ImageView) v.findViewById(R.id.iv_add_cp);

        // Page 0 gets argument 1 and pairs with rb_sj (上市中); page 1 gets argument 0 and pairs with
        // rb_xj (已下架). The two listeners below rely on this order.
        fragment.add(VarietyofdishesListFragment.newInstance(1));
        fragment.add(VarietyofdishesListFragment.newInstance(0));

        // Pages are served straight from the fragment list, so getCount follows its size.
        mViewPager.setAdapter(new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int arg0) {
                return fragment.get(arg0);
            }

            @Override
            public int getCount() {
                return fragment.size();
            }
        });
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 checks rb_sj and any other position checks rb_xj. Both branches leave
                // both tab indicator views invisible.
                if (position == 0) {
                    rg_cp.check(R.id.rb_sj);
                    v_tabs_sj.setVisibility(View.INVISIBLE);
                    v_tabs_xj.setVisibility(View.INVISIBLE);
                } else {
                    rg_cp.check(R.id.rb_xj);
                    v_tabs_sj.setVisibility(View.INVISIBLE);
                    v_tabs_xj.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rg_cp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids map back to pages 0 and 1; any other id is ignored.
                switch (checkedId) {
                    case R.id.rb_sj:
                        mViewPager.setCurrentItem(0);
                        v_tabs_sj.setVisibility(View.INVISIBLE);
                        v_tabs_xj.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.rb_xj:
                        mViewPager.setCurrentItem(1);
                        v_tabs_sj.setVisibility(View.INVISIBLE);
                        v_tabs_xj.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // Opens FoodTypeActivity with no extras.
        iv_add_cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FoodTypeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Writes the listed count into rb_sj, so a size of 5 gives 上市中(5). It must not be called
     * before initView has set rb_sj, or it dereferences null.
     */
    public static void changesjnum(int size){
        rb_sj.setText("上市中("+size+")");

    }

    /**
     * Same for rb_xj, so a size of 0 gives 已下架(0); it also needs initView to have run first.
     */
    public static void changexjnum(int size){
        rb_xj.setText("已下架("+size+")");

    }


}
