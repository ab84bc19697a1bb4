/*
 * Shows comments for one food item in four tabs held in a ViewPager: all, positive, neutral and
 * negative. The item id comes from the "goods_food_id" intent extra. Each tab is a
 * FoodCommentFragment created with its index 0 to 3 and that id. A RadioGroup and the pager are
 * kept in step in both directions. The static change...num methods rewrite the tab labels with
 * counts, working on the static button fields that initView sets.
 */
package com.belrimex.eatinczmerchant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.fragment.FoodCommentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍：餐品评论
 */
public class FoodCommentActivity extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * Static so that the static change...num methods can reach them. They hold the buttons from
     * the latest initView and stay null until it has run.
     */
    private static RadioButton rb_qb,rb_hp,rb_zp,rb_cp;
    private RadioGroup rg_comment;
    private String goods_food_id = "";
    private final String[] titles = {"全部", "好评", "中评", "差评"};
    private List<Fragment> fragment = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foodcomment);
        goods_food_id = getIntent().getStringExtra("goods_food_id");
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("评价");
        rg_comment = (RadioGroup)findViewById(R.id.rg_comment);
        mViewPager = (ViewPager)findViewById(R.id.vp_foodcomment);
        rb_qb = (RadioButton)findViewById(R.id.rb_qb);
        rb_hp = (RadioButton)findViewById(R.id.rb_hp);
        rb_zp = (RadioButton)findViewById(R.id.rb_zp);
        rb_cp = (RadioButton)findViewById(R.id.rb_cp);
        // This fragment order fixes the mapping both listeners use: index 0 is all, 1 positive, 2
        // neutral and 3 negative.
        fragment.add(FoodCommentFragment.newInstance(0,goods_food_id));
        fragment.add(FoodCommentFragment.newInstance(1,goods_food_id));
        fragment.add(FoodCommentFragment.newInstance(2,goods_food_id));
        fragment.add(FoodCommentFragment.newInstance(3,goods_food_id));
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return fragment.get(position);
            }

            @Override
            public int getCount() {
                return fragment.size();
            }
        };
        mViewPager.setAdapter(adapter);
        // A limit of 4 with only four pages keeps every page in place as the user switches tabs,
        // instead of only the neighbours kept by the default limit of 1.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {}
            @Override
            public void onPageSelected(int position) {
                // Any position above 2 checks the negative tab; with four pages, that happens only
                // at position 3.
                if (position == 0) {
                    rg_comment.check(R.id.rb_qb);
                } else if (position == 1) {
                    rg_comment.check(R.id.rb_hp);
                } else if (position == 2) {
                    rg_comment.check(R.id.rb_zp);
                } else {
                    rg_comment.check(R.id.rb_cp);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {}
        });
        rg_comment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each button back to its page index. Together with onPageSelected, this
                // keeps the tab and the page matched whichever one the user moves.
                switch (checkedId) {
                    case R.id.rb_qb:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_hp:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_zp:
                        mViewPager.setCurrentItem(2);
                        break;
                    case R.id.rb_cp:
                        mViewPager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * For example, a number of 12 shows as 全部(12). Calling this before initView has bound rb_qb
     * throws a NullPointerException; the same holds for the other three methods.
     */
    public static void changeqbnum(int number) {
        rb_qb.setText("全部("+number+")");

    }
    public static void changehpnum(int number) {
        rb_hp.setText("好评("+number+")");
    }
    public static void changezpnum(int number) {
        rb_zp.setText("中评("+number+")");
    }
    public static void changecpnum(int number) {
        rb_cp.setText("差评("+number+")");
    }

}
