/*
 * Lets the merchant choose one option for each non-name attribute of the chosen category, then
 * opens AddFoodActivity. getData reads the extras from FoodTypeActivity2, and initView builds list
 * and foodtypejsonlist, two lists in matching order tied together by each attribute's index.
 * showList draws one row of option tags per attribute. A tag tap writes the chosen option into
 * that attribute's slot in foodtypejsonlist. Submit checks that every slot is filled before
 * passing the key/value list, pictures, tree_id and food name on.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.FoodTypeInfo3;
import com.belrimex.eatinczmerchant.mod.FoodtypeJsonInfo;
import com.belrimex.eatinczmerchant.mod.PicsInfo;
import com.belrimex.view.CustomToast;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Set;

public class FoodTypeActivity3 extends BaseActivity {
public static FoodTypeActivity3 instant;
	
	private String tree_id = "";//点击的分类id（三级fileid）
	private String food_name = "";//点击的分类的name
	private String food_attr_json = "";//菜品规格
	private Button bt_submit_foodtype3;
	private ListView lv_foodtype3;
	private CommonAdapter commAdapter; 
	
	private ArrayList<FoodTypeInfo3> foodtypelist3 = new ArrayList<FoodTypeInfo3>(); 
	/**
	 * Non-name attributes in their original order; position i here matches position i in
	 * foodtypejsonlist.
	 */
	private ArrayList<FoodTypeInfo3> list = new ArrayList<FoodTypeInfo3>();
	/**
	 * One key/value entry per attribute in list; an empty value means nothing is chosen yet.
	 */
	private ArrayList<FoodtypeJsonInfo> foodtypejsonlist = new ArrayList<FoodtypeJsonInfo>();
	private ArrayList<PicsInfo> pics = new ArrayList<PicsInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodtype3);
		instant = this;
		getData();
		initView();
	}
	
	private void getData(){
		food_name = getIntent().getStringExtra("food_name");
		tree_id = getIntent().getStringExtra("tree_id");
		foodtypelist3 = (ArrayList<FoodTypeInfo3>) getIntent().getSerializableExtra("foodtypelist3");
		pics = (ArrayList<PicsInfo>) getIntent().getSerializableExtra("pics");
	}
	
	private void initView() {
		setTitleBack();
		setTitleName("菜品规格选择");
		bt_submit_foodtype3 = (Button) findViewById(R.id.bt_submit_foodtype3);
		lv_foodtype3 = (ListView) findViewById(R.id.lv_foodtype3);
		// index counts only non-name attributes. For selects [名字, X, Y], X gets 0 and Y gets 1,
		// which are their positions in list and in foodtypejsonlist. setHas(false) clears any
		// selection flag carried over in the passed objects.
		if(foodtypelist3.size() > 0){
			int index = 0;
			for(int i =0;i<foodtypelist3.size();i++){
				if(!foodtypelist3.get(i).getSelect().equals("名字")){
					foodtypelist3.get(i).setIndex(index);
					foodtypelist3.get(i).setHas(false);
					list.add(foodtypelist3.get(i));
					index++;
				}
			}
			// The adapter is set before foodtypejsonlist is filled below. Taps can only come after
			// onCreate returns, so every index slot exists by then.
			showList(list);
			for(int i =0;i<list.size();i++){
				FoodtypeJsonInfo info = new FoodtypeJsonInfo();
				// The key is the attribute's label, which the submit check also uses in its
				// prompt.
				info.setKey(list.get(i).getSelect());
				info.setValue("");
				foodtypejsonlist.add(info);
			}
		}
		
		bt_submit_foodtype3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The check stops at the first empty value and prompts "请选择" plus that key, so
				// only one missing attribute is reported per press.
				boolean iffull = true;
				for(int i = 0;i<foodtypejsonlist.size();i++){
					if(foodtypejsonlist.get(i).getValue().equals("")){
						iffull = false;
						CustomToast.show("请选择" + foodtypejsonlist.get(i).getKey());
						break;
					}
				}
				// With no non-name attributes the loop does not run and submit proceeds at once
				// with an empty list.
				if(iffull){
					Intent intent = new Intent(FoodTypeActivity3.this,AddFoodActivity.class);
            		intent.putExtra("foodtypejsonlist", foodtypejsonlist);
            		intent.putExtra("pics", pics);
            		intent.putExtra("tree_id", tree_id);
            		intent.putExtra("food_name", food_name);
            		startActivity(intent); 
				}
			}
		});
	}
	
	private void showList (final ArrayList<FoodTypeInfo3> lists){
		commAdapter = new CommonAdapter<FoodTypeInfo3>(FoodTypeActivity3.this, lists, R.layout.item_foodtype3) {
			
			@Override
			public void convert(ViewHolder helper, final FoodTypeInfo3 item) {
				helper.setText(R.id.tv_foodtype3, item.getSelect()+"：");
				final TagFlowLayout flowlayout_foodtype3 = (TagFlowLayout) helper.getView(R.id.flowlayout_foodtype3);
				// The tag labels copy getOption in order, so a tag's position is also its index in
				// getOption in the click handler.
				if(item.getOption() != null && item.getOption().size() > 0){
					String[] mVals = new String[item.getOption().size()];
					for(int i = 0;i < item.getOption().size();i++){
						mVals[i] = item.getOption().get(i);
					}
					final LayoutInflater mInflater = LayoutInflater.from(FoodTypeActivity3.this);
			        flowlayout_foodtype3.setAdapter(new TagAdapter<String>(mVals)
			        {
			            @Override
			            public View getView(FlowLayout parent, int position, String s)
			            {
			                TextView tv = (TextView) mInflater.inflate(R.layout.tv, flowlayout_foodtype3, false);
			                tv.setText(s);
			                return tv;
			            }
			        });
				}else{
					flowlayout_foodtype3.removeAllViews();// 复用的条目不留上一个规格的选项
				}
				// Both listeners are set again on each bind so they act on the item now shown in
				// the row, not on one from an earlier bind.
				flowlayout_foodtype3.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
					
					@Override
					public void onSelected(Set<Integer> selectPosSet) {
						// has records whether this row currently has a selected tag.
						if(selectPosSet.toString().equals("[]")){
							item.setHas(false);
						}else{
							item.setHas(true);
						}
					}
				});
				flowlayout_foodtype3.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
		        {
		            @Override
		            public boolean onTagClick(View view, int position, FlowLayout parent)
		            {
		            	// A selected tag writes its option into this attribute's slot, and
		            	// deselecting clears the slot, so submit then asks for it again.
		            	if(item.isHas()){
		            		foodtypejsonlist.get(item.getIndex()).setValue(item.getOption().get(position));
		            	}else{
		            		foodtypejsonlist.get(item.getIndex()).setValue("");
		            	}
		            	return true;
		            }
		        });
			}
		};
		lv_foodtype3.setAdapter(commAdapter);
	}
}
