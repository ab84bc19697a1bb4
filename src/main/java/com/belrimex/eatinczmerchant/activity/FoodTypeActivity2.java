/*
 * Shows the dish names of the chosen third-level category as tags, with "全部" first, and forwards
 * the tapped name to the next step. getData must run before initView, because initView reads the
 * name, the attributes and the pictures it stores. Attributes whose select is "名字" supply the tag
 * labels, and the rest are gathered into list. If list is non-empty a tap opens FoodTypeActivity3
 * to choose their values; otherwise it goes straight to AddFoodActivity.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.FoodTypeInfo3;
import com.belrimex.eatinczmerchant.mod.FoodtypeJsonInfo;
import com.belrimex.eatinczmerchant.mod.PicsInfo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Set;

public class FoodTypeActivity2 extends BaseActivity {
public static FoodTypeActivity2 instant;
	
	private TagFlowLayout mFlowLayout;
	/**
	 * Tag labels. Index 0 is always "全部", and the remaining entries are the name options in order.
	 */
	private String[] mVals;
	
	private String tree_id = "";//点击的分类id（三级fileid）
	private String name = "";//点击的分类的name
	
	private ArrayList<FoodTypeInfo3> foodtypelist3 = new ArrayList<FoodTypeInfo3>(); 
	private ArrayList<FoodTypeInfo3> list = new ArrayList<FoodTypeInfo3>();//菜品属性
	private ArrayList<FoodtypeJsonInfo> foodtypejsonlist = new ArrayList<FoodtypeJsonInfo>();//菜品规格集合
	private ArrayList<PicsInfo> pics = new ArrayList<PicsInfo>();//图片
	
	private boolean isselect = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodtype2);
		instant = this;
		getData();
		initView();
	}
	
	private void getData(){
		name = getIntent().getStringExtra("name");
		tree_id = getIntent().getStringExtra("tree_id");
		// The cast expects the list put in by FoodTypeActivity1; initView calls size() on it, so
		// it must not be null.
		foodtypelist3 = (ArrayList<FoodTypeInfo3>) getIntent().getSerializableExtra("foodtypelist3");
		pics = (ArrayList<PicsInfo>) getIntent().getSerializableExtra("pics");
	}
	
	private void initView() {
		setTitleBack();
		setTitleName(name);
		mFlowLayout = (TagFlowLayout) findViewById(R.id.flowlayout_foodtype2);
		
		// Each attribute whose select is "名字" and that has options rebuilds mVals, so if there are
		// several, the last one wins. Options ["A","B"] give ["全部","A","B"].
		if(foodtypelist3.size() > 0){
			for(int i =0;i<foodtypelist3.size();i++){
				if(foodtypelist3.get(i).getSelect().equals("名字") && foodtypelist3.get(i).getOption().size()>0){
					mVals = new String[foodtypelist3.get(i).getOption().size() + 1];
					mVals[0] = "全部";
					for(int j =0;j<foodtypelist3.get(i).getOption().size();j++){
						mVals[j+1] = foodtypelist3.get(i).getOption().get(j);
					}
				}
			}
		}
		// With no usable name options there is still a single "全部" tag, so a tap always has a
		// label.
		if(mVals == null || mVals.length == 0){
			mVals = new String[1];
			mVals[0] = "全部";
		}
		// list holds the attributes other than the name. Only its size is used here, to choose the
		// next screen.
		if(foodtypelist3.size() > 0){
			for(int i =0;i<foodtypelist3.size();i++){
				if(!foodtypelist3.get(i).getSelect().equals("名字")){
					list.add(foodtypelist3.get(i));
				}
			}
		}
		final LayoutInflater mInflater = LayoutInflater.from(this);
        mFlowLayout.setAdapter(new TagAdapter<String>(mVals)
        {
            @Override
            public View getView(FlowLayout parent, int position, String s)
            {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
                tv.setText(s);
                return tv;
            }
        });
        
        // isselect is true only while the last reported selection set was non-empty, and the click
        // handler moves on only when it is true.
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
			
			@Override
			public void onSelected(Set<Integer> selectPosSet) {
				// An empty set prints as "[]", so this is a test for no selection.
				if(selectPosSet.toString().equals("[]")){
					isselect = false;
				}else{
					isselect = true;
				}
			}
		});
        
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
            	if(isselect){
            		String foodname = "";
                	// "全部" stands for the category as a whole, so the category's own name becomes
                	// the dish name.
                	if(mVals[position].equals("全部")){
                		foodname = name;
                	}else{
                		foodname = mVals[position];
                	}
                	if(list.size() > 0){
                		Intent intent = new Intent(FoodTypeActivity2.this,FoodTypeActivity3.class);
                		intent.putExtra("foodtypelist3", foodtypelist3);
                		intent.putExtra("pics", pics);
                		intent.putExtra("tree_id", tree_id);
                		intent.putExtra("food_name", foodname);
                		startActivity(intent);
                	}else{
                		Intent intent = new Intent(FoodTypeActivity2.this,AddFoodActivity.class);
                		// This class never adds to foodtypejsonlist, so AddFoodActivity gets an
                		// empty spec list on this path, where there are no extra attributes to
                		// choose.
                		intent.putExtra("foodtypejsonlist", foodtypejsonlist);
                		intent.putExtra("pics", pics);
                		intent.putExtra("tree_id", tree_id);
                		intent.putExtra("food_name", foodname);
                		startActivity(intent); 
                	}
            	}
            	// Returns true for every tap, whether or not it opened the next screen.
            	return true;
            }
        });
	}
}
