/*
 * Shows a two-page dish screen: a ViewPager holding two VarietyofdishesListFragment pages, kept in
 * step with a two-button RadioGroup. Swiping to a page checks the matching button, and checking a
 * button moves the pager, so either control drives the other. The two static methods let other
 * code rewrite the button captions with a count. They work only after initView has stored the
 * buttons.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.fragment.VarietyofdishesListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * eatinczmerchant 菜品管理页面
 */
public class VarietyofdishesActivity extends BaseActivity {

	TextView titlebar_name;// 标题
	private ViewPager mViewPager;
	private final String[] titles = { "待审核", "已拒绝" };

	private static final String ARG_INDEX = "index";

	/**
	 * Pages in adapter order: index 0 pairs with rb_sj and index 1 with rb_xj. The adapter serves
	 * these same instances rather than building new ones.
	 */
	private List<Fragment> fragment = new ArrayList<>();

	private int index;

	private View v_tabs_sj, v_tabs_xj;

	/**
	 * Static so that changesjnum and changexjnum can reach the buttons without an instance; each
	 * onCreate overwrites them with the newest activity's buttons.
	 */
	private static RadioButton rb_sj, rb_xj;

	private RadioGroup rg_cp;

	private int pos;

	private ImageView iv_add_cp;

	LinearLayout ll_search_goods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_varietyofdishes);
		initView();
	}

	private void getData() {
		pos = getIntent().getIntExtra("pos", 0);
	}

	private void initView() {
		setTitleBack();
		setTitleName("菜品");
		mViewPager = (ViewPager) findViewById(R.id.vp_varietyofdishes);
		rg_cp = (RadioGroup) findViewById(R.id.rg_cp);
		rb_sj = (RadioButton) findViewById(R.id.rb_sj);
		rb_xj = (RadioButton) findViewById(R.id.rb_xj);
		v_tabs_sj = findViewById(R.id.v_tabs_sj);
		v_tabs_xj = findViewById(R.id.v_tabs_xj);
		iv_add_cp = (ImageView) findViewById(R.id.iv_add_cp);
		iv_add_cp.setVisibility(View.GONE);

		// Page 0 is built with argument -1 and page 1 with -2. The listeners below assume exactly
		// these two pages in this order.
		fragment.add(VarietyofdishesListFragment.newInstance(-1));
		fragment.add(VarietyofdishesListFragment.newInstance(-2));

		mViewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {

				return fragment.get(position);
			}

			@Override
			public int getCount() {
				return fragment.size();
			}

		});

		mViewPager.setCurrentItem(0);
		// Keeps the RadioGroup in step with swipes. Checking a button fires the checked-change
		// listener, which calls setCurrentItem on the page already shown, so the two callbacks
		// settle after one round.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Any index other than 0 is treated as the second page.
				if (index == 0) {
					rg_cp.check(R.id.rb_sj);
					// Both indicator views end up invisible whichever page is chosen.
					v_tabs_sj.setVisibility(View.INVISIBLE);
					v_tabs_xj.setVisibility(View.INVISIBLE);
				} else {
					rg_cp.check(R.id.rb_xj);
					v_tabs_sj.setVisibility(View.INVISIBLE);
					v_tabs_xj.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Moves the pager to the page of the checked button; ids other than the two buttons change
		// nothing.
		rg_cp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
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
				default:
					break;
				}
			}
		});

		// Opens FoodTypeActivity. The icon starts GONE, so this runs only once the icon is made
		// visible.
		iv_add_cp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VarietyofdishesActivity.this,
						FoodTypeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shows a count on the first button, e.g. num 3 gives 待审核(3). initView must have run first,
	 * since rb_sj is null until then.
	 */
	public static void changesjnum(int num) {
		rb_sj.setText("待审核" + "(" + num + ")");
	}

	/**
	 * Works like changesjnum but for the second button, e.g. num 0 gives 已拒绝(0).
	 */
	public static void changexjnum(int num) {
		rb_xj.setText("已拒绝" + "(" + num + ")");
	}

}
