/*
 * Loads the top-level food categories from the server and shows them as a grid of name and picture
 * cells. onCreate sets the layout and calls initView, which attaches the cell click handler before
 * starting the request in GetFoodType. On success the response list replaces foodTypelist and is
 * then handed to showgridList, so the grid and the click handler read the same list. Tapping a
 * cell opens FoodTypeActivity1 with that category object.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.FoodTypeInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public class FoodTypeActivity extends BaseActivity {
/**
 * Set in onCreate to the most recently created instance of this screen.
 */
public static FoodTypeActivity instant;
	
	private GridView gv_foodtype;
	
	/**
	 * Starts empty and is replaced only by a successful non-empty response, so before that there
	 * are no cells to click.
	 */
	private ArrayList<FoodTypeInfo> foodTypelist = new ArrayList<FoodTypeInfo>();//一级菜品分类
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foodtype);
		instant = this;
		initView();
	}
	
	private void initView() {
		setTitleBack();
		setTitleName("选择品类");
		gv_foodtype = (GridView) findViewById(R.id.gv_foodtype);
		gv_foodtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(FoodTypeActivity.this,FoodTypeActivity1.class);
				// The grid's adapter shows this same list, so the clicked position indexes it
				// directly; FoodTypeActivity1 reads the object back under the key "foodtypeinfo".
				intent.putExtra("foodtypeinfo", foodTypelist.get(arg2));
				startActivity(intent);
			}
		});
		GetFoodType();
	}
	
	private void GetFoodType() {
		// The loading dialog is shown once here and dismissed in both the response and the error
		// callback, so it closes whichever way the request ends.
		getlDialog().show();
		Map<String, String> params = VolleyUtil.getRequestMap(FoodTypeActivity.this);
		// The request needs the logged-in user's token, so stored user info must exist before this
		// screen opens.
		params.put("token", LocalData.getInstance().getUserInfo().getToken());
		VolleyUtil.postObjectApi("https://api.example/api/web/index.php/v1shop/food-type/childrens", params, new TypeToken<DataResult<ArrayList<FoodTypeInfo>>>(){}.getType(), new ResponseListener<DataResult<ArrayList<FoodTypeInfo>>>() {

			@Override
			public void onResponse(DataResult<ArrayList<FoodTypeInfo>> response) {
				getlDialog().dismiss();
				if (null == response) {
					CustomToast.show(getString(R.string.http_request_fail));
					return;
				}
				// Status 200 is success, 100 sends the user to login, and any other status shows
				// the server's message; a success with null or empty data leaves the grid as it
				// was.
				if (200 == response.getStatus()) {
					if(null != response.getData() && response.getData().size() > 0){
						foodTypelist = response.getData();
						showgridList(response.getData());
					}
                } else if (100 == response.getStatus()) {
                	toLogin();
                }else{
                	CustomToast.show(response.getMessage());
                }
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				showVolleyError(error);
			}
		});
	}
	
	private void showgridList (final ArrayList<FoodTypeInfo> list){
		CommonAdapter<FoodTypeInfo> commAdapter = new CommonAdapter<FoodTypeInfo>(FoodTypeActivity.this, list, R.layout.item_foodtype) {
			
			@Override
			public void convert(ViewHolder helper, FoodTypeInfo item) {
				helper.setText(R.id.tv_title_foodtype,item.getName());
				ImageView riv_pic = (ImageView) helper.getView(R.id.riv_pic_foodtype);
				// equals is called on getPic(), so a category with a null picture would throw
				// here; both branches use the same image options.
				if(!item.getPic().equals("")){
					getImageLoader().displayImage(item.getPic(), riv_pic,getImageLoaderMrOptions());
				}else{
					getImageLoader().displayImage("", riv_pic,getImageLoaderMrOptions());
				}
			}
		};
		gv_foodtype.setAdapter(commAdapter);
	}
}
