/*
 * Shows the second-level subcategories of the category passed in, one list row each, with a
 * non-scrolling grid of that subcategory's third-level entries under its name. Tapping an entry
 * stores its id in tree_id, refreshes the grids so only that entry is drawn highlighted, and opens
 * FoodTypeActivity2 with the entry's attributes, pictures, id and name. Every inner grid adapter
 * reads the shared tree_id field when it binds.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.FoodTypeInfo;
import com.belrimex.eatinczmerchant.mod.FoodtypeInfo1;
import com.belrimex.eatinczmerchant.mod.FoodtypeInfo2;
import com.belrimex.view.GridViewForNoScroll;

import java.util.ArrayList;

public class FoodTypeActivity1 extends BaseActivity {
	public static FoodTypeActivity1 instant;
	
	private ListView lv_foodtype1;
	private FoodTypeInfo foodtypeinfo;
	
	/**
	 * Empty until the first tap, so at first no entry matches and none is highlighted.
	 */
	private String tree_id = "";//点击的分类id（三级fileid）
	
	/**
	 * Kept as a field so click handlers inside the inner grids can refresh the outer list.
	 */
	private CommonAdapter commAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodtype1);
		instant = this;
		// Requires the "foodtypeinfo" extra from FoodTypeActivity; initView calls getName on it at
		// once.
		foodtypeinfo = (FoodTypeInfo) getIntent().getSerializableExtra("foodtypeinfo");
		initView();
	}
	private void initView() {
		setTitleBack();
		setTitleName(foodtypeinfo.getName());
		lv_foodtype1 = (ListView) findViewById(R.id.lv_foodtype1);
		// With no subcategories no adapter is set, and the screen shows only the title bar.
		if(foodtypeinfo.getSons() != null && foodtypeinfo.getSons().size() >0){
			showList(foodtypeinfo.getSons());
		}
	}
	
	private void showList (final ArrayList<FoodtypeInfo1> lists){
		commAdapter = new CommonAdapter<FoodtypeInfo1>(FoodTypeActivity1.this, lists, R.layout.item_foodtype1) {
			
			@Override
			public void convert(ViewHolder helper, FoodtypeInfo1 item) {
				helper.setText(R.id.tv_foodtype1, item.getName()+"：");
				GridViewForNoScroll gv_foodtype1 = (GridViewForNoScroll) helper.getView(R.id.gv_foodtype1);
				if(item.getSons() != null && item.getSons().size() > 0){
					// A new inner adapter is built each time a row is bound, and each one reads
					// the shared tree_id.
					CommonAdapter<FoodtypeInfo2> commAdapter1 = new CommonAdapter<FoodtypeInfo2>(FoodTypeActivity1.this, item.getSons(), R.layout.item_foodtype1_name) {
						
						@Override
						public void convert(ViewHolder helper, final FoodtypeInfo2 item2) {
							helper.setText(R.id.tv_foodtype1_name, item2.getName());
							// Comparing ids against tree_id decides each cell's look: the green
							// shape for the tapped entry, the gray shape for the others.
							if(tree_id.equals(item2.getId())){
								helper.getView(R.id.tv_foodtype1_name).setBackgroundResource(R.drawable.shape_coner_green1);
								helper.setTextcolor(R.id.tv_foodtype1_name, getResources().getColor(R.color.bg_title));
							}else{
								helper.getView(R.id.tv_foodtype1_name).setBackgroundResource(R.drawable.shape_coner_gray);
								helper.setTextcolor(R.id.tv_foodtype1_name, getResources().getColor(R.color.black1));
							}
							helper.getView(R.id.tv_foodtype1_name).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// tree_id is updated before the refreshes so that the
									// rebinding sees the new id.
									tree_id = item2.getId();
									// Refreshes this row's grid. The outer refresh on the next
									// line rebinds every row, so an entry highlighted in another
									// row goes back to gray.
									notifyDataSetChanged();
									commAdapter.notifyDataSetChanged();
									Intent intent = new Intent(FoodTypeActivity1.this,FoodTypeActivity2.class);
									// These extras are read under the same keys in
									// FoodTypeActivity2.getData.
									intent.putExtra("foodtypelist3", item2.getAttr());
									intent.putExtra("pics", item2.getPics());
									intent.putExtra("tree_id", tree_id);
									intent.putExtra("name", item2.getName());
									startActivity(intent);
								}
							});
						}
					};
					gv_foodtype1.setAdapter(commAdapter1);
				}else{
					gv_foodtype1.setAdapter(null);// 复用的条目不留上一个分类的名称
				}
			}
		};
		lv_foodtype1.setAdapter(commAdapter);
	}
}
