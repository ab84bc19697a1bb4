/*
 * Collects the first page of merchant registration (avatar, shop name, identity, address, personal
 * and bank details, a description and supporting pictures), then forwards it with the phone, code
 * and password it received to RegisterActivity2. Clicks on the avatar, on the grid cell just past
 * the last picture and on the address open pickers inside permission callbacks. Their results
 * return through onActivityResult, which compresses images or stores the picked location. The
 * identity popup sets role and shop_type, which decide whether the company fields are shown and
 * required. Validation is split between onClick and GoToRegister, and it stops at the first empty
 * field with a toast.
 */
package com.belrimex.eatinczmerchant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.foamtrace.photopicker.ImageCaptureManager;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.RegPicAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.view.RoundImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set in onCreate to the most recently created instance, giving static access to it; onDestroy
	 * does not clear it.
	 */
	public static RegisterActivity1 instant;
	
	/**
	 * Request code for the single avatar pick; the next one is for the multi-picture pick, so
	 * onActivityResult can tell the two picker results apart.
	 */
	private static final int REQUEST_CAMERA_CODE = 11;
	private static final int REQUEST_CAMERA_CODE1 = 111;
	private EditText et_reg_name,et_reg_truename,et_reg_idcard,et_reg_bankcard,et_reg_content;
	private RoundImageView riv_reg_photo;
	private GridViewForNoScroll gv_reg_pic;
	private TextView tv_reg_identity,tv_reg_address;
	private TextView bt_register_next1;
	private LinearLayout ll_reg_company;
	private EditText et_reg_companyname,et_reg_companycode;

	
	private PopupWindow popwindow;
	private ArrayList<String> identitylist = new ArrayList<String> ();// 身份列表
	/**
	 * Address text and coordinates are filled only by the result with code 200; Lat and Lng are
	 * boxed and stay null until then.
	 */
	private String Adrs = "";
	private Double Lat,Lng;// 经纬度
	private String phone,code,password;
	private String role = "";// 用户身份 0 代表站长 1 代表种植户 2 代表企业 3 代表经纪人 4 第三方合作
	/**
	 * Starts as "0", so the company fields are not required until an identity other than index 3
	 * is chosen in the popup.
	 */
	private String shop_type = "0";//业主类型 null-社员；0-个人；1-企业	
	private String filepath = "";// 头像文件

	/**
	 * Absolute paths of compressed gallery pictures, rebuilt in the background by comImg1; these
	 * are what RegisterActivity2 receives.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();// 图片地址	
	private ImageCaptureManager captureManager;// 相机
	private RegPicAdapter adapter;

	/**
	 * Decoded avatar kept so onDestroy can recycle it.
	 */
	private Bitmap photoBitmap;// 用于存放拍照图片的Bitmap
	/**
	 * Original picked paths, passed back to the picker so earlier selections appear checked.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String> ();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		instant = this;
		// Extras are read before the views are bound, and both must be done before any click can
		// reach GoToRegister.
		getData();
		setView();
	}
	
	private void getData() {
		
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		code = intent.getStringExtra("code");
		password = intent.getStringExtra("password");

	}
	
	private void setView() {
		
		setTitleBack();
		setTitleName("注册");

		et_reg_name = (EditText) findViewById(R.id.et_reg_name);		
		et_reg_truename = (EditText) findViewById(R.id.et_reg_truename);
		et_reg_idcard = (EditText) findViewById(R.id.et_reg_idcard);
		et_reg_bankcard = (EditText) findViewById(R.id.et_reg_bankcard);
		et_reg_content = (EditText) findViewById(R.id.et_reg_content);
		
		riv_reg_photo = (RoundImageView) findViewById(R.id.riv_reg_photo);// 头像
		gv_reg_pic = (GridViewForNoScroll) findViewById(R.id.gv_reg_pic);// 实力图片
		
		tv_reg_identity = (TextView) findViewById(R.id.tv_reg_identity);// 身份
		tv_reg_address = (TextView) findViewById(R.id.tv_reg_address);// 地址

		bt_register_next1 = (TextView) findViewById(R.id.bt_register_next1);
		
		ll_reg_company = (LinearLayout) findViewById(R.id.ll_reg_company);
		et_reg_companyname = (EditText) findViewById(R.id.et_reg_companyname);	
		et_reg_companycode = (EditText) findViewById(R.id.et_reg_companycode);
		
		tv_reg_identity.setOnClickListener(this);
		tv_reg_address.setOnClickListener(this);
		riv_reg_photo.setOnClickListener(this);
		bt_register_next1.setOnClickListener(this);
		
		adapter = new RegPicAdapter(this, urlList, imagePaths);
		gv_reg_pic.setAdapter(adapter);
		gv_reg_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Only the cell just past the last compressed picture opens the picker; with two
				// pictures shown, position 2 does and positions 0 and 1 do nothing.
				if(position == adapter.geturlLists().size()){
					requestReadCameraPermissions(new CheckPermListener() {/*相册权限*/		
						@Override
						public void superREADPermission() {
							PhotoPickerIntent  intent = new PhotoPickerIntent(RegisterActivity1.this);
							intent.setSelectModel(SelectModel.MULTI);
							intent.setShowCarema(true); // 是否显示拍照
							intent.setMaxTotal(15); // 最多选择照片数量
							intent.setSelectedPaths(adapter.getimagePaths()); // 已选中的照片地址， 用于回显选中状态

							startActivityForResult(intent, REQUEST_CAMERA_CODE1);
						}
					});
				}
			}
		});		
	}
	
	@Override
	public void onClick(View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every click first hides the soft keyboard before being dispatched by view id.
		if (imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		switch (v.getId()) {
		case R.id.bt_register_next1:			
			
			// filepath stays empty until an avatar has been compressed and decoded successfully.
			if(filepath.equals("")){
				CustomToast.show("请选择头像");
			} else if(et_reg_name.getText().toString().trim().length() == 0){
				CustomToast.show("请输入店名");	
			} else if(tv_reg_identity.getText().toString().trim().length() == 0){
				CustomToast.show("请选择身份");
			} else if(shop_type.equals("1")){
				if(et_reg_companyname.getText().toString().trim().length() == 0){
					CustomToast.show("请输入企业名称");	
				} else if(et_reg_companycode.getText().toString().trim().length() == 0){
					CustomToast.show("请输入企业代码");	
				} else {
					GoToRegister();
				}
			} else {
				GoToRegister();
			}
			break;
		
		case R.id.riv_reg_photo:			
			requestReadCameraPermissions(new CheckPermListener() {/*相册权限*/		
				@Override
				public void superREADPermission() {
					PhotoPickerIntent intent = new PhotoPickerIntent(RegisterActivity1.this);
					intent.setSelectModel(SelectModel.SINGLE);
					intent.setShowCarema(true); // 是否显示拍照
	
					startActivityForResult(intent, REQUEST_CAMERA_CODE);
				}
			});
			break;
			
		case R.id.tv_reg_identity:
			
			// The list is cleared first so repeated clicks do not append duplicate labels; each
			// label's index becomes the role code.
			identitylist.clear();
			identitylist.add("驿站");
			identitylist.add("种植大户");
			identitylist.add("企业");
			identitylist.add("经纪人");
			identitylist.add("合作社");
			
			showPopupWindow(this, tv_reg_identity, identitylist);
			break;
			
		case R.id.tv_reg_address:

			requestLocationPermissions(new CheckPermListener() {/*定位*/
				@Override
				public void superREADPermission() {
					// 添加地址
					Intent mIntent = new Intent(RegisterActivity1.this,MapPointActivity.class);					
					// The picked location is read in onActivityResult's branch for result code
					// 200, not under request code 1 in the RESULT_OK switch.
					startActivityForResult(mIntent, 1);		
				}
			}); 

			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Second half of validation, reached only after avatar, shop name, identity and, when
	 * required, the company fields have passed; the order of checks decides which toast appears
	 * first.
	 */
	private void GoToRegister(){
		
		if(tv_reg_address.getText().toString().trim().length() == 0){
			CustomToast.show("请选择地址");
		} else if(et_reg_truename.getText().toString().trim().length() == 0){
			CustomToast.show("请输入真实姓名");
		} else if(et_reg_idcard.getText().toString().trim().length() == 0){
			CustomToast.show("请输入身份证号");
		} else if(et_reg_bankcard.getText().toString().trim().length() == 0){
			CustomToast.show("请输入银行卡号");
		} else if(et_reg_content.getText().toString().trim().length() == 0){
			CustomToast.show("请输入实力展示");
		} else if(urlList.size() == 0){
			CustomToast.show("请上传证明实力的图片");
		} else {
			Intent intent = new Intent();
			intent.setClass(RegisterActivity1.this, RegisterActivity2.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			intent.putExtra("password", password);
			intent.putExtra("role", role);
			intent.putExtra("address", Adrs);
			// Concatenation turns the boxed coordinate into text, e.g. 116.4 becomes "116.4"; an
			// unset value would become "null".
			intent.putExtra("lng", ""+ Lng);
			intent.putExtra("lat", ""+ Lat);
			intent.putExtra("realname", et_reg_truename.getText().toString().trim());
			intent.putExtra("id_num", et_reg_idcard.getText().toString().trim());
			intent.putExtra("bank_card_no", et_reg_bankcard.getText().toString().trim());

			intent.putExtra("name", et_reg_name.getText().toString().trim());// 店名
			intent.putExtra("discription", et_reg_content.getText().toString().trim());// 实力展示
			intent.putExtra("filepath", filepath);// 头像文件
			// Sent as a serializable ArrayList; it holds the compressed paths, not the originals
			// in imagePaths.
			intent.putExtra("urlList", urlList);// 图片地址	

			intent.putExtra("shop_type", shop_type);
			intent.putExtra("business_name", et_reg_companyname.getText().toString().trim());// 企业名称
			intent.putExtra("business_no", et_reg_companycode.getText().toString().trim());// 企业代码	

			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Picker results arrive with RESULT_OK and are routed by request code; any other result
		// code except 200 is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case 1:
				// A camera capture path is wrapped in a one-item list because loadimagePaths reads
				// only the first entry.
				if(captureManager.getCurrentPhotoPath() != null){
					// 刷新图片画廊
					captureManager.galleryAddPic();
					ArrayList<String> photoList = new ArrayList<>();
					photoList.add(captureManager.getCurrentPhotoPath());
					// 处理图片并保存
					loadimagePaths(photoList);
				}
				break;
				
			case REQUEST_CAMERA_CODE:
				// 加载所有选择的图片
				ArrayList<String> imagePathList = data.getStringArrayListExtra("select_result");
				// 处理图片并保存
				loadimagePaths(imagePathList);
				break;
				
			case REQUEST_CAMERA_CODE1:
				// 加载所有选择的图片
				ArrayList<String> imagelst = data.getStringArrayListExtra("select_result");
				// 处理图片并保存
				loadimagePaths1(imagelst);
				break;
				
			default:
				break;
			}
			
		} else if(resultCode == 200){
			
			Adrs = data.getStringExtra("adrs");
			// Missing coordinates default to 0.
			Lat = data.getDoubleExtra("lat", 0);
			Lng = data.getDoubleExtra("lng", 0);
			
			tv_reg_address.setText(Adrs);						
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the avatar bitmap only if one was decoded and not already recycled.
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			System.gc();
		}
	}

	private void loadimagePaths(ArrayList<String> imagePaths){
		// Only the first path is used, matching the single-select mode of the avatar picker.
		comImg(imagePaths.get(0));		
	}
	
	/**
	 * 压缩图片
	 * @param filePath
	 */
	private void comImg(String filePath){
		
        try {
        	File file = new File(filePath);
			// Passes 300 * 1024 = 307,200 as the second argument, the same value used for gallery
			// pictures.
			File compressFile = FileUtils.compressImg(file, 300 * 1024);

			photoBitmap = compressFile == null ? null : BitmapFactory.decodeFile(compressFile.getAbsolutePath());

			// filepath is set only when both compression and decoding succeed, so a failed pick
			// keeps the previous avatar and its path.
			if (compressFile != null && photoBitmap != null) {
				filepath = compressFile.getAbsolutePath();
				riv_reg_photo.setImageBitmap(photoBitmap);
			} else {
				CustomToast.show("图片不存在，请选择其他图片！");
			}
		} catch (IOException e) {
			e.printStackTrace();
			CustomToast.show("图片不存在，请选择其他图片！");
		}
	}

	private void loadimagePaths1(ArrayList<String> imagelst){
		// Both lists are replaced rather than cleared: the grid's current adapter keeps the old
		// ones until comImg1 finishes, and the picker returns the whole selection, including paths
		// passed in as preselected.
		imagePaths = new ArrayList<>();
		urlList = new ArrayList<>();

		imagePaths.addAll(imagelst);
		comImg1(imagelst);
	}
	
	/**
	 * 压缩图片
	 * @param paths
	 */
	public void comImg1(final ArrayList<String> paths){
		
		 // Compression runs off the main thread while a progress dialog covers the screen; the
		 // grid is rebuilt in onPostExecute back on the main thread.
		 new AsyncTask<Void, Void, Void>() {
			private ProgressDialog dialog = null;
			 
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog.show(RegisterActivity1.this, "", "图片处理中...");
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				for (int i = 0; i < paths.size(); i++) {
					try {
						File file = new File(paths.get(i));
						File compressFile = FileUtils.compressImg(file, 300 * 1024);	
						if(compressFile != null){					
							urlList.add(compressFile.getAbsolutePath());						
						}				
					} catch (IOException e) {				
					}
				}					
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}				
				// A new adapter is needed because the old one still references the lists replaced
				// in loadimagePaths1.
				adapter = new RegPicAdapter(RegisterActivity1.this, urlList, imagePaths);
				gv_reg_pic.setAdapter(adapter);
			}
		}.execute();
	}
	
	@Override
	public void showPopupWindow(Activity context, final TextView anchorview, final ArrayList<String> data)
    {		/* 列表弹窗 */
		//加载弹出框的布局
		View contentView = LayoutInflater.from(this).inflate(R.layout.pw_listview, null);
		ListView lv_content = (ListView) contentView.findViewById(R.id.lv_content);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popwindow.dismiss();			
				// 用户身份 0 代表站长 1 代表种植户 2 代表企业 3 代表经纪人 4 第三方合作
				role = position+"";	
				
				// Only index 3 is treated as an individual (shop_type "0") and hides the company
				// fields; every other identity counts as a company and shows them.
				if(role.equals("3")){
					shop_type = "0";
					ll_reg_company.setVisibility(View.GONE);
				}else {
					shop_type = "1";
					ll_reg_company.setVisibility(View.VISIBLE);
				}
				
				anchorview.setText(data.get(position));
			}
		});
		lv_content.setAdapter(new CommonAdapter<String>(context, data, R.layout.item_listview_simple) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.textview, item);
			}
		});

		int locations[] = new int[2];
		anchorview.getLocationOnScreen(locations);		
		// The popup starts right below the anchor and fills the rest of the screen: with the
		// anchor's top at 400 px, height 100 and a 1920 px display, it opens at y 500 with height
		// 1420, as wide as the anchor.
		int popupHeight = locations[1] + anchorview.getHeight();
		int popupheight = getWindowManager().getDefaultDisplay().getHeight()-popupHeight;
		int popupWidth = anchorview.getWidth();
		// 创建弹出框
		popwindow = new PopupWindow(contentView, popupWidth - ScreenUtils.dp2px(this, 0), popupheight, true);
		popwindow.setOutsideTouchable(true);
		fitPopupWindowOverStatusBar(popwindow);
		popwindow.setBackgroundDrawable(new ColorDrawable());
		popwindow.showAtLocation(contentView, Gravity.NO_GRAVITY, locations[0] + ScreenUtils.dp2px(this, 0), popupHeight);
    }
}
