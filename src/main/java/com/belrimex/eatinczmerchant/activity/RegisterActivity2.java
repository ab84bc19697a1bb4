/*
 * Collects three identity photos for a merchant registration, uploads them with a logo and any
 * extra shop pictures one at a time, then posts the whole registration form. The text fields and
 * image paths arrive as extras from the previous screen and are read once in onCreate. Each photo
 * tile opens a single-select picker, and the shared type field decides which slot the compressed,
 * decoded result fills. The register button checks all three slots, then starts a chain of
 * AsyncTasks: logo, file1, file2, file3, then each urlList path. Each task starts the next from
 * onPostExecute only after a 200 status, and the last picture upload calls RegisterTask.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.ImageInfo;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.JsonUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {
	
	private TextView bt_register2;
	private ImageView iv_zmz,iv_fmz,iv_scsfz;
	/**
	 * Decoded previews. GoToRegister requires all three, and onDestroy recycles them.
	 */
	private Bitmap photoBitmap1,photoBitmap2,photoBitmap3;
	/**
	 * Compressed copies of the picked images; the upload chain sends their absolute paths.
	 */
	private File file1,file2,file3;
	private String phone,code,password,role,address,lng,lat,realname,id_num,bank_card_no,name,discription,filepath,shop_type,business_name,business_no;
	/**
	 * Local paths of extra shop pictures; getData replaces this initial empty list with the
	 * "urlList" extra.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();;
	/**
	 * Each tile has its own request code, but all three results take the same branch, because the
	 * target slot comes from type rather than from the code.
	 */
	private final static int REQUEST_CAMERA_CODE_zm=11;
	private final static int REQUEST_CAMERA_CODE_fm=12;
	private final static int REQUEST_CAMERA_CODE_sc=13;
	/**
	 * Server URLs filled in by the upload tasks, each only after its upload returns status 200;
	 * RegisterTask sends them as they stand.
	 */
	private String logo="",id_pic_a="",id_pic_b="",id_pic_c="";
	/**
	 * Set by the last tapped tile to "zm", "fm" or "sc"; comImg reads it when the picker returns,
	 * so the most recent tap decides which slot gets the image.
	 */
	private String type ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		// Extras are stored before any click can start an upload or registration that reads them.
		getData();
		setView();
	}
	
	/**
	 * Copies each registration field from the launching intent; a key that was not put leaves its
	 * field null. filepath is the image uploaded first and stored as logo.
	 */
	private void getData(){
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		password = getIntent().getStringExtra("password");
		role = getIntent().getStringExtra("role");
		address = getIntent().getStringExtra("address");
		lng = getIntent().getStringExtra("lng");
		lat = getIntent().getStringExtra("lat");
		realname = getIntent().getStringExtra("realname");
		id_num = getIntent().getStringExtra("id_num");
		bank_card_no = getIntent().getStringExtra("bank_card_no");
		name = getIntent().getStringExtra("name");
		discription = getIntent().getStringExtra("discription");
		filepath = getIntent().getStringExtra("filepath");
		urlList = getIntent().getStringArrayListExtra("urlList");
		shop_type = getIntent().getStringExtra("shop_type");
		business_name = getIntent().getStringExtra("business_name");
		business_no = getIntent().getStringExtra("business_no");
	}
	
	private void setView(){
		setTitleBack();
		setTitleName("注册");
		iv_zmz = (ImageView) findViewById(R.id.iv_zmz);
		iv_fmz = (ImageView) findViewById(R.id.iv_fmz);
		iv_scsfz = (ImageView) findViewById(R.id.iv_scsfz);
		bt_register2 = (TextView) findViewById(R.id.bt_register2);
		iv_zmz.setOnClickListener(this);
		iv_fmz.setOnClickListener(this);
		iv_scsfz.setOnClickListener(this);
		bt_register2.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zmz:
			// type is recorded before the permission request, so comImg can find the target slot
			// when the picker result arrives later.
			type="zm";
			// Runs once the base class reports the permission; the picker allows one image and
			// offers the camera.
			requestReadCameraPermissions(new CheckPermListener() {
				@Override
				public void superREADPermission() {
					PhotoPickerIntent intent = new PhotoPickerIntent(RegisterActivity2.this);
					intent.setSelectModel(SelectModel.SINGLE);
					intent.setShowCarema(true);
					startActivityForResult(intent, REQUEST_CAMERA_CODE_zm);
				}
			});
			break;
		case R.id.iv_fmz:
			type="fm";
			requestReadCameraPermissions(new CheckPermListener() {
				@Override
				public void superREADPermission() {
					PhotoPickerIntent intent = new PhotoPickerIntent(RegisterActivity2.this);
					intent.setSelectModel(SelectModel.SINGLE);
					intent.setShowCarema(true);
					startActivityForResult(intent, REQUEST_CAMERA_CODE_fm);
				}
			});
			break;
		case R.id.iv_scsfz:
			type="sc";
			requestReadCameraPermissions(new CheckPermListener() {
				@Override
				public void superREADPermission() {
					PhotoPickerIntent intent = new PhotoPickerIntent(RegisterActivity2.this);
					intent.setSelectModel(SelectModel.SINGLE);
					intent.setShowCarema(true);
					startActivityForResult(intent, REQUEST_CAMERA_CODE_sc);
				}
			});
			break;
		case R.id.bt_register2:
			GoToRegister();
			break;
		default:
			break;
		}
	}
	
	private void GoToRegister(){
		// Slots are checked in order, so the toast names only the first missing photo. Both file
		// and bitmap are required because decodeFile can return null even when a compressed file
		// exists.
		if(file1 == null || photoBitmap1 == null){
			CustomToast.show("请上传身份证正面照");
		}else if(file2 == null || photoBitmap2 == null){
			CustomToast.show("请上传身份证反面照");
		}else if(file3 == null || photoBitmap3 == null){
			CustomToast.show("请上传身份证手持照");
		}else{
			// Starts the upload chain with the logo path. The dialog shown in ImgUploadTasK is
			// dismissed in RegisterTask's response callbacks.
			new ImgUploadTasK().execute(filepath);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// recycle frees each preview's pixel memory; the isRecycled check keeps a bitmap from
		// being recycled twice.
		if(photoBitmap1 != null && !photoBitmap1.isRecycled()){
			this.photoBitmap1.recycle();
		}
		if(photoBitmap2 != null && !photoBitmap2.isRecycled()){
			this.photoBitmap2.recycle();
		}
		if(photoBitmap3 != null && !photoBitmap3.isRecycled()){
			this.photoBitmap3.recycle();
		}
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick changes nothing, so existing previews and files stay.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CAMERA_CODE_zm:
				// The picker returns its selection as a string list under "select_result".
				loadimagePaths(data.getStringArrayListExtra("select_result"));
				break;
			case REQUEST_CAMERA_CODE_fm:
				loadimagePaths(data.getStringArrayListExtra("select_result"));
				break;
			case REQUEST_CAMERA_CODE_sc:
				loadimagePaths(data.getStringArrayListExtra("select_result"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理选中的第一张图片
	 */
	private void loadimagePaths(ArrayList<String> paths){
		// Only the first path is used because the picker runs in single-select mode.
		comImg(paths.get(0));
	}

	
	/**
	 * Compresses the picked image by passing 307200 (300 × 1024) to FileUtils.compressImg, decodes
	 * the copy and shows it in the tile chosen by type. For example, type "fm" sets file2 and
	 * photoBitmap2 and updates iv_fmz.
	 */
	private void comImg(String paths){
		try {
			if(type.equals("zm")){
				file1 = FileUtils.compressImg(new File(paths), 307200L);
				// BitmapFactory.decodeFile returns null for a file it cannot decode, which leads
				// to the toast below and leaves this slot failing the GoToRegister check.
				photoBitmap1= BitmapFactory.decodeFile(file1.getAbsolutePath());// 解码文件
				
				if (file1 != null && photoBitmap1 != null) {
					iv_zmz.setImageBitmap(photoBitmap1);
				} else {
					CustomToast.show("图片不存在，请选择其他图片！");
				}
				
			}else if(type.equals("fm")){
				file2 = FileUtils.compressImg(new File(paths), 307200L);
				photoBitmap2= BitmapFactory.decodeFile(file2.getAbsolutePath());// 解码文件
				if (file2 != null && photoBitmap2 != null) {
					iv_fmz.setImageBitmap(photoBitmap2);
				} else {
					CustomToast.show("图片不存在，请选择其他图片！");
				}
			}else if(type.equals("sc")){
				file3 = FileUtils.compressImg(new File(paths), 307200L);
				photoBitmap3= BitmapFactory.decodeFile(file3.getAbsolutePath());// 解码文件
				if (file3 != null && photoBitmap3 != null) {
					iv_scsfz.setImageBitmap(photoBitmap3);
				} else {
					CustomToast.show("图片不存在，请选择其他图片！");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs only after the last extra picture upload. It starts from VolleyUtil.getRequestMap and
	 * adds every form field, the four uploaded URLs, and pics, the comma-joined list of extra
	 * picture URLs.
	 */
	private void RegisterTask(){
		Map<String, String> params = VolleyUtil.getRequestMap(RegisterActivity2.this);
		params.put("phone", phone);
		params.put("code", code);
		params.put("password", password);
		params.put("role", role);
		params.put("address", address);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("realname", realname);
		params.put("id_num", id_num);
		params.put("bank_card_no", bank_card_no);
		params.put("id_pic_a", id_pic_a);
		params.put("id_pic_b", id_pic_b);
		params.put("id_pic_c", id_pic_c);
		params.put("name", name);
		params.put("logo", logo);
		params.put("discription", discription);
		params.put("pics", pics);
		params.put("shop_type", shop_type);
		// The business name and number are sent only when shop_type is "1".
		if (shop_type.equals("1")){
			params.put("business_name", business_name);
			params.put("business_no", business_no);
		}
		// The response is parsed into DataResult<UserInfo>, and both callbacks dismiss the dialog
		// opened before the uploads.
		VolleyUtil.postObjectApi("https://www.shop-service.example/api/web/index.php/v1shop/shop/register-apply", params, new TypeToken<DataResult<UserInfo>>(){}.getType(), new ResponseListener<DataResult<UserInfo>>() {
			@Override
			public void onErrorResponse(VolleyError error) {
				getlDialog().dismiss();
				showVolleyError(error);
			}

			@Override
			public void onResponse(DataResult<UserInfo> response) {
				getlDialog().dismiss();
				if (response == null) {
					CustomToast.show(getString(R.string.http_request_fail));
					return;
				}
				// On status 200 this screen and the two earlier registration screens close through
				// their instant fields; any other status only shows the server message.
				if (200 == response.getStatus()) {
					CustomToast.show(response.getMessage());
					RegisterActivity2.this.finish();
					RegisterActivity1.instant.finish();
					RegisterActivity.instant.finish();
				}else{
					CustomToast.show(response.getMessage());
				}
			}
		});
	}

	/**
	 * Fourth link: stores the third identity photo URL in id_pic_c, then starts the extra picture
	 * uploads from the first urlList entry.
	 */
	public class ImgUploadScTasK extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return BaseConstant.updatePic(params[0]);
		}

		@Override
		protected void onPostExecute(String json) throws JsonParseException{
			if (JsonUtils.getJsonElement(json) == null) {
				showUploadFail();
			}else {
				ImageInfo bean = (ImageInfo) CommonUtils.fromJson(json, new TypeToken<ImageInfo>(){}.getType(), "yyyy-MM-dd HH:mm:ss");
				if(bean != null && 200 == bean.getStatus()){
					id_pic_c = bean.getRes_url();
					if (urlList.size()!=0){
						index=0;
						// index and pics are reset so a repeated registration attempt does not
						// append to URLs from an earlier run.
						pics ="";
						String url = urlList.get(0);
						new UploadPicsTasK().execute(url);
					}
				}else{
					showUploadFail();
				}
			}
		}
	}

	/**
	 * Third link: stores file2's URL in id_pic_b, then uploads file3.
	 */
	public class ImgUploadFmTasK extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return BaseConstant.updatePic(params[0]);
		}

		@Override
		protected void onPostExecute(String json) throws JsonParseException{
			if (JsonUtils.getJsonElement(json) == null) {
				showUploadFail();
			}else {
				ImageInfo bean = (ImageInfo) CommonUtils.fromJson(json, new TypeToken<ImageInfo>(){}.getType(), "yyyy-MM-dd HH:mm:ss");
				if(bean != null && 200 == bean.getStatus()){
					id_pic_b = bean.getRes_url();
					new ImgUploadScTasK().execute(file3.getAbsolutePath());
				}else{
					showUploadFail();
				}
			}
		}
	}

	/**
	 * Second link: stores file1's URL in id_pic_a, then uploads file2.
	 */
	public class ImgUploadZmTasK extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return BaseConstant.updatePic(params[0]);
		}

		@Override
		protected void onPostExecute(String json) throws JsonParseException{
			if (JsonUtils.getJsonElement(json) == null) {
				showUploadFail();
			}else {
				ImageInfo bean = (ImageInfo) CommonUtils.fromJson(json, new TypeToken<ImageInfo>(){}.getType(), "yyyy-MM-dd HH:mm:ss");
				if(bean != null && 200 == bean.getStatus()){
					id_pic_a = bean.getRes_url();
					new ImgUploadFmTasK().execute(file2.getAbsolutePath());
				}else{
					showUploadFail();
				}
			}
		}
	}
	
	/**
	 * First link: shows the loading dialog, uploads the path from the filepath extra and stores
	 * its URL as logo, then uploads file1.
	 */
	public class ImgUploadTasK extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@Override
		protected String doInBackground(String... params) {
			return BaseConstant.updatePic(params[0]);
		}

		@Override
		protected void onPostExecute(String json) throws JsonParseException{
			// A response that JsonUtils turns into no element counts as a failed upload, and the
			// chain stops here without registering.
			if (JsonUtils.getJsonElement(json) == null) {
				showUploadFail();
			}else {
				ImageInfo bean = (ImageInfo) CommonUtils.fromJson(json, new TypeToken<ImageInfo>(){}.getType(), "yyyy-MM-dd HH:mm:ss");
				if(bean != null && 200 == bean.getStatus()){
					logo = bean.getRes_url();
					new ImgUploadZmTasK().execute(file1.getAbsolutePath());
				}else{
					showUploadFail();
				}
			}
		}
	}


	/**
	 * Shared by UploadPicsTasK runs: index is the urlList position being uploaded, and pics
	 * collects the returned URLs.
	 */
	int index=0;
	String pics ="";
	/**
	 * Uploads urlList entries one after another, one task per entry. Each success appends its URL
	 * and starts the next; after the last one RegisterTask runs. For example, three paths give
	 * pics "u0,u1,u2" once index reaches 3.
	 */
	public class UploadPicsTasK extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			return BaseConstant.updatePic(params[0]);
		}

		@Override
		protected void onPostExecute(String json) throws JsonParseException{
			if (JsonUtils.getJsonElement(json) == null) {
				showUploadFail();
			}else {
				ImageInfo bean = (ImageInfo) CommonUtils.fromJson(json, new TypeToken<ImageInfo>(){}.getType(), "yyyy-MM-dd HH:mm:ss");
				if(bean != null && 200 == bean.getStatus()){
					String url = bean.getRes_url();
					// The first URL is stored without a leading comma, so the list has separators
					// only between entries.
					if (pics.trim().equals("")){
						pics = url;
					}else {
						pics+=(","+url);
					}
					index++;
					if(index < urlList.size()){
						String path = urlList.get(index);
						new UploadPicsTasK().execute(path);
					}else{
						RegisterTask();
					}
				}else{
					// A failed upload in the middle stops the chain; later paths are not uploaded
					// and registration is not sent.
					showUploadFail();
				}
			}
		}
	}

}
