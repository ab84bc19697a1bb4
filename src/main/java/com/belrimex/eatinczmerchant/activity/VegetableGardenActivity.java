/*
 * Shows a two-page garden screen: a ViewPager of two VegetableGardenListFragment pages driven by a
 * TriangleScrollingTabs strip. initView builds the fragments and attaches the pager adapter. It
 * then hands the pager and a tab adapter to the tab strip, which inflates one tab view per title
 * and recolors tabs as the selection changes. The add icon is hidden at start but is wired to open
 * CreateGardenActivity in add mode.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.fragment.VegetableGardenListFragment;
import com.belrimex.view.ScrollingTabs;
import com.belrimex.view.TriangleScrollingTabs;

import java.util.ArrayList;
import java.util.List;

/**
 * eatinczmerchant 菜园管理页面
 */
public class VegetableGardenActivity extends BaseActivity {

	TextView titlebar_name;// 标题
	private TriangleScrollingTabs mScrollingTabs;
	private ViewPager mViewPager;
	private final String[] titles = { "待审核", "已拒绝" };

	private static final String ARG_INDEX = "index";

	/**
	 * Page fragments in adapter order, paired by position with titles.
	 */
	private List<Fragment> fragment = new ArrayList<>();

	private int index;
	ImageView iv_add_cy;

	/**
	 * Nothing in this class assigns it, so it keeps its default of 0 and the pager opens on the
	 * first page.
	 */
	private int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_discovery);
		initView();
	}

	private void initView() {
		setTitleBack();
		setTitleName("菜园");
		iv_add_cy = (ImageView) findViewById(R.id.iv_add_cy);
		mViewPager = (ViewPager) findViewById(R.id.vp_goods);
		mScrollingTabs = (TriangleScrollingTabs) findViewById(R.id.stv_goods);

		iv_add_cy.setVisibility(View.GONE);
		iv_add_cy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VegetableGardenActivity.this,
						CreateGardenActivity.class);
				intent.putExtra("type", "add");
				startActivity(intent);
			}
		});

		// Arguments -1 and -2 go to pages 0 and 1. Because getCount reports titles.length, this
		// list must hold at least as many fragments as there are titles.
		fragment.add(VegetableGardenListFragment.newInstance(-1));
		fragment.add(VegetableGardenListFragment.newInstance(-2));

		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return titles.length;
			}

			@Override
			public Fragment getItem(int position) {
				return (fragment.get(position));
			}
		});

		// A limit of 4 is more than the two pages, so both fragments stay attached while the user
		// switches between them.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setCurrentItem(pos);

		mScrollingTabs.setEqualWidth(true);
		mScrollingTabs.setViewPager(mViewPager);
		tabAdapter = new ScrollingTabs.TabAdapter() {
			@Override
			public View getView(int position) {
				View view = getLayoutInflater().inflate(R.layout.triangletab,
						null);

				TextView tabTitle = (TextView) view
						.findViewById(R.id.tv_tabs);
				// Guards against positions past the titles array; such a tab is inflated with no
				// title text set.
				if (position < titles.length) {
					tabTitle.setText(titles[position]);
				}
				return view;
			}

			@Override
			public void onTabSelected(int position, ViewGroup parent) {

				// Tabs are looked up by position among the parent's children, so the parent must
				// hold one child per tab, in order.
				View view = parent.getChildAt(position);
				TextView textView = (TextView) view
						.findViewById(R.id.tv_tabs);
				// The selected tab turns green; onTabUnSelected restores black1.
				textView.setTextColor(getResources().getColor(R.color.green));
				View ss = view.findViewById(R.id.v_tabs_xian);
			}

			@Override
			public void onTabUnSelected(int position, ViewGroup parent) {

				View view = parent.getChildAt(position);
				TextView textView = (TextView) view
						.findViewById(R.id.tv_tabs);
				textView.setTextColor(getResources()
						.getColor(R.color.black1));
				View ss = view.findViewById(R.id.v_tabs_xian);
			}

			@Override
			public View getSeparator() {
				return null;
			}
		};
		mScrollingTabs.setTabAdapter(tabAdapter);

	}

	/**
	 * Assigned in initView just before setTabAdapter; null until then.
	 */
	ScrollingTabs.TabAdapter tabAdapter;

}
