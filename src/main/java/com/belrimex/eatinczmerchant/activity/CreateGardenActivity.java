/*
 * Builds and submits a form that creates a new garden listing or edits an existing one, chosen by
 * the intent's "type" extra. The form holds text fields, two picture grids (up to six pictures and
 * up to three banners), an optional recorded video with a thumbnail, an address picked on a map
 * screen, and a garden type picked from a list loaded from the server. On submit, entries that
 * already start with "http" are kept as remote URLs and local files are queued. Uploads then run
 * strictly one after another: video, thumbnail, pictures, banners, then the add or update request.
 * The chain is driven through shared fields (pics, pics1, logo, index, index1, videopath,
 * VideoPreviewPicture), and any failed step stops it.
 */
package com.belrimex.eatinczmerchant.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.foamtrace.photopicker.ImageCaptureManager;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.GaedenPicAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.GardenDetailInfo;
import com.belrimex.eatinczmerchant.mod.GardenTypeInfo;
import com.belrimex.eatinczmerchant.mod.ImageInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.ImageUtils;
import com.belrimex.util.JsonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One onClick handles every tappable view by switching on its id, so a new clickable view needs
 * both a listener set in initView and a case there.
 */
public class CreateGardenActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_adoption_fee_cy, et_help_fee_cy, et_land_fee_cy, et_tdqz_cy, et_cyyt_cy, et_contact_cy, et_contacttype_cy, et_zycp_cy, et_content_cy, et_mj_cy ,et_name_cy;
    private TextView tv_address_cy, bt_submit_cy,tv_type_addcy;
    private GridViewForNoScroll gv_pic_cy, gv_bannerpic_cy;
    private ImageView iv_video, iv_video_add, iv_video_del, iv_video_play;
    /**
     * adapter drives the six-picture grid and adapter1 drives the three-banner grid; both are
     * replaced by new instances after each compression run, so code reads these fields at the
     * moment it needs them.
     */
    private GaedenPicAdapter adapter, adapter1;
    private PopupWindow popwindow;
    private Bitmap bmp;
    /**
     * Request codes for startActivityForResult; REQUEST_VIDEO_CODE is also compared against the
     * result code, because the video screen's answer is recognised by its result code.
     */
    private static final int REQUEST_VIDEO_CODE = 10;
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;
    private ImageCaptureManager captureManager;
    /**
     * urlList and picList feed the picture grid; in edit mode both are seeded with the same remote
     * URLs, and loadimagePaths rebuilds urlList from the adapter's picLists before appending newly
     * compressed files.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Last selection handed back by the photo picker for the picture grid; it stays null until the
     * first pick.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Same three lists as above, but for the banner grid.
     */
    private ArrayList<String> urlList1 = new ArrayList<>();
    private ArrayList<String> picList1 = new ArrayList<>();
    private ArrayList<String> imagePaths1 = null;
    /**
     * Empty means no video. Otherwise it holds a local file path after recording, or a remote URL
     * once loaded in edit mode or uploaded; the "http" prefix decides both playback and whether
     * gotoSend uploads it.
     */
    private String videopath = "";
    /**
     * Local thumbnail file path after Video() runs, replaced by the remote URL once
     * VideoPicUploadTasK succeeds; sent as video_pic.
     */
    private String VideoPreviewPicture = "";

    /**
     * Request code for the banner picker, so its result goes to loadimagePaths1 instead of the
     * picture grid.
     */
    private static final int REQUEST_CAMERA_CODE1 = 111;
    /**
     * "update" selects edit mode and the update request; any other value selects create mode and
     * the add request.
     */
    private String type;
    private GardenDetailInfo gardenDetailInfo;
    /**
     * GardenTypelist and list are parallel: list holds the names at the same positions, so a row
     * tapped in the popup indexes both.
     */
    private ArrayList<GardenTypeInfo> GardenTypelist=new ArrayList<>();
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Empty until the user picks a type, or set from the existing garden in edit mode; sent as
     * garden_type_id.
     */
    private String garden_type_id="";
    /**
     * Filled from the map screen's result or from the edited garden. Lat and Lng are built from
     * doubles, so a missing extra becomes "0.0".
     */
    private  String Adrs="",Lat,Lng;
    /**
     * initView runs before getData because getData writes into the views and lists that initView
     * sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addcy);
        initView();
        getData();
    }

    /**
     * Binds every view, registers click listeners, attaches the pick handlers to both grids, and
     * starts loading the garden type list.
     */
    private void initView() {
        setTitleBack();
        et_name_cy = (EditText) findViewById(R.id.et_name_cy);
        et_mj_cy = (EditText) findViewById(R.id.et_mj_cy);
        et_adoption_fee_cy = (EditText) findViewById(R.id.et_adoption_fee_cy);
        et_help_fee_cy = (EditText) findViewById(R.id.et_help_fee_cy);
        et_land_fee_cy = (EditText) findViewById(R.id.et_land_fee_cy);
        // The three fee fields share the same BaseConstant.EditInputFilter type, each with its own
        // instance bound to that field.
        et_adoption_fee_cy.setFilters(new InputFilter[] { new BaseConstant.EditInputFilter(et_adoption_fee_cy) });
        et_help_fee_cy.setFilters(new InputFilter[] { new BaseConstant.EditInputFilter(et_help_fee_cy) });
        et_land_fee_cy.setFilters(new InputFilter[] { new BaseConstant.EditInputFilter(et_land_fee_cy) });
        et_tdqz_cy = (EditText) findViewById(R.id.et_tdqz_cy);
        et_cyyt_cy = (EditText) findViewById(R.id.et_cyyt_cy);
        et_contact_cy = (EditText) findViewById(R.id.et_contact_cy);
        et_contacttype_cy = (EditText) findViewById(R.id.et_contacttype_cy);
        et_zycp_cy = (EditText) findViewById(R.id.et_zycp_cy);
        et_content_cy = (EditText) findViewById(R.id.et_content_cy);
        tv_address_cy = (TextView) findViewById(R.id.tv_address_cy);
        tv_type_addcy = (TextView) findViewById(R.id.tv_type_addcy);
        tv_type_addcy.setOnClickListener(this);
        tv_address_cy.setOnClickListener(this);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_video_add = (ImageView) findViewById(R.id.iv_video_add);
        iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
        iv_video_del = (ImageView) findViewById(R.id.iv_video_del);
        iv_video_add.setOnClickListener(this);
        iv_video_play.setOnClickListener(this);
        iv_video_del.setOnClickListener(this);
        bt_submit_cy = (TextView) findViewById(R.id.bt_submit_cy);
        bt_submit_cy.setOnClickListener(this);
        gv_pic_cy = (GridViewForNoScroll) findViewById(R.id.gv_pic_cy);
        adapter =new GaedenPicAdapter(this,urlList,picList,imagePaths,6);
        gv_pic_cy.setAdapter(adapter);
        gv_pic_cy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap at the position equal to the entry count, one past the last picture,
                // opens the picker; taps on existing pictures are not handled here.
                if (position == adapter.geturlLists().size()) {
                    //打开系统相册或者拍照
                    requestReadCameraPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intent1 = new PhotoPickerIntent(CreateGardenActivity.this);
                            intent1.setSelectModel(SelectModel.MULTI);
                            intent1.setShowCarema(true);
                            // The picker may add only what is left of six, for example four kept
                            // pictures leave room for two more.
                            intent1.setMaxTotal(6 - adapter.getpicLists().size());
                            // The adapter's imagePaths are handed over as the picker's
                            // already-selected paths.
                            intent1.setSelectedPaths(adapter.getimagePaths());
                            startActivityForResult(intent1, REQUEST_CAMERA_CODE);
                        }
                    });
                }
            }
        });
        gv_bannerpic_cy = (GridViewForNoScroll) findViewById(R.id.gv_bannerpic_cy);
        adapter1 =new GaedenPicAdapter(this,urlList1,picList1,imagePaths1,3);
        gv_bannerpic_cy.setAdapter(adapter1);
        gv_bannerpic_cy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == adapter1.geturlLists().size()) {
                    //打开系统相册或者拍照
                    requestReadCameraPermissions(new CheckPermListener() {
                        @Override
                        public void superREADPermission() {
                            PhotoPickerIntent intent = new PhotoPickerIntent(CreateGardenActivity.this);
                            intent.setSelectModel(SelectModel.MULTI);
                            intent.setShowCarema(true);
                            // Same rule with a limit of three, for example one kept banner leaves
                            // room for two.
                            intent.setMaxTotal(3 - adapter1.getpicLists().size());
                            intent.setSelectedPaths(adapter1.getimagePaths());
                            startActivityForResult(intent, REQUEST_CAMERA_CODE1);
                        }
                    });
                }
            }
        });
        // The type list is requested during view setup; the type field ignores taps until names
        // have arrived.
        GetGardenTypeList();
    }

    /**
     * Reads the mode and, in edit mode, fills every field and both grids from the passed
     * GardenDetailInfo.
     */
    private void getData() {
        type = getIntent().getStringExtra("type");
        // The intent must carry a non-null "type" extra, since equals is called on it.
        if (type.equals("update")) {
            setTitleName("编辑菜园");
            gardenDetailInfo = (GardenDetailInfo) getIntent().getSerializableExtra("gardenDetailInfo");
            tv_type_addcy.setText(gardenDetailInfo.getGoods_garden_type_name());
            garden_type_id=gardenDetailInfo.getO_goods_garden_type_id();
            et_name_cy.setText(gardenDetailInfo.getName());
            et_mj_cy.setText(gardenDetailInfo.getArea());
            et_adoption_fee_cy.setText(gardenDetailInfo.getFlow_fee());
            et_help_fee_cy.setText(gardenDetailInfo.getHelp_fee());
            et_land_fee_cy.setText(gardenDetailInfo.getLand_fee());
            et_tdqz_cy.setText(gardenDetailInfo.getLand_warrant());
            et_cyyt_cy.setText(gardenDetailInfo.getPurpose());
            et_contact_cy.setText(gardenDetailInfo.getContact_person());
            et_contacttype_cy.setText(gardenDetailInfo.getContact_phone());
            et_zycp_cy.setText(gardenDetailInfo.getMain_food());
            et_content_cy.setText(gardenDetailInfo.getDiscription());
            Adrs=gardenDetailInfo.getAddress();
            Lng=gardenDetailInfo.getLng();
            Lat=gardenDetailInfo.getLat();
            videopath=gardenDetailInfo.getVideo();
            VideoPreviewPicture=gardenDetailInfo.getVideo_pic();
            // getVideo must not return null here. A non-empty video hides the add button and shows
            // the thumbnail, play and delete buttons, loading the remote preview image through the
            // image loader.
            if (videopath.length() > 0) {
                iv_video_add.setVisibility(View.GONE);
                iv_video.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.VISIBLE);
                iv_video_del.setVisibility(View.VISIBLE);
                getImageLoader().displayImage(VideoPreviewPicture, iv_video, getImageLoaderOptions());
            }
            tv_address_cy.setText(Adrs);
            // Existing banners and pictures go in as remote URLs, so gotoSend later passes them
            // through without uploading them again.
            for (int j = 0; j < gardenDetailInfo.getBanners().size(); j++) {
                picList1.add(gardenDetailInfo.getBanners().get(j).getUrl());
                urlList1.add(gardenDetailInfo.getBanners().get(j).getUrl());
            }
            for (int i = 0; i < gardenDetailInfo.getPics().size(); i++) {
                picList.add(gardenDetailInfo.getPics().get(i).getUrl());
                urlList.add(gardenDetailInfo.getPics().get(i).getUrl());
            }
        } else {
            setTitleName("发布菜园");
        }
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden for every tapped view before its action runs.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        switch (v.getId()) {
            case R.id.bt_submit_cy:
                gotoSend();
                break;
            case R.id.iv_video_add:
                // If a permission check returns false, a toast is shown and the method returns. An
                // exception thrown by either check is swallowed, and the recorder is still
                // launched.
                try {
                    if (!CommonUtils.getPermisein(this, "android.permission.CAMERA")) {
                        Toast.makeText(this, "您的相机不可用，请检查相机功能是否禁用", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (!CommonUtils.isVoicePermission()) {
                        Toast.makeText(this, "您的录音不可用，请检查录音功能是否禁用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }
                // VideoActivity answers with result code REQUEST_VIDEO_CODE, which
                // onActivityResult handles outside the RESULT_OK branch.
                startActivityForResult(new Intent(this, VideoActivity.class), REQUEST_VIDEO_CODE);
                break;
            case R.id.iv_video_del:
                // Clearing both strings means gotoSend skips the video upload and the request
                // sends empty video and video_pic values.
                videopath = "";
                VideoPreviewPicture = "";
                iv_video_add.setVisibility(View.VISIBLE);
                iv_video.setVisibility(View.GONE);
                iv_video_play.setVisibility(View.GONE);
                iv_video_del.setVisibility(View.GONE);
                break;
            case R.id.iv_video_play:
                // videopath must be at least four characters long for substring. Remote URLs are
                // played as they are, and local paths are passed through Uri.parse first.
                if(videopath.substring(0,4).equals("http")){
                    JCVideoPlayerStandard.startFullscreen(this, JCVideoPlayerStandard.class,videopath, "");
                }else{
                    JCVideoPlayerStandard.startFullscreen(this, JCVideoPlayerStandard.class,Uri.parse(videopath).toString(), "");
                }
                break;
            case R.id.tv_address_cy:
                requestLocationPermissions(new CheckPermListener() {
                    @Override
                    public void superREADPermission() {
                        Intent intent = new Intent(CreateGardenActivity.this, MapPointActivity.class);
                        // The map screen is opened with request code 1, but its answer is
                        // recognised in onActivityResult by result code 200.
                        startActivityForResult(intent, 1);
                    }
                });
                break;
            case R.id.tv_type_addcy:
                // The popup opens only once GetGardenTypeList has filled the name list.
                if (list.size() > 0) {
                    showPopupWindow1(tv_type_addcy, list);
                }
                break;
        }
    }

    /**
     * Local files still waiting to be uploaded, for pictures and banners; both lists are rebuilt
     * on every submit.
     */
    private ArrayList<String> uploadurlList = new ArrayList<>();
    private ArrayList<String> uploadurlList1 = new ArrayList<>();
    /**
     * Checks the required inputs in a fixed order and stops at the first empty one with a prompt;
     * banners are checked before pictures. Only when everything is filled does it sort the grid
     * entries and start the upload chain.
     */
    private void gotoSend() {
        if (et_name_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入菜园名称");
        }else if (et_mj_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入菜园面积");
        }else if (et_adoption_fee_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入流量费");
        }else if (et_help_fee_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入种植费");
        }else if (et_land_fee_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入土地租金");
        }else if (et_tdqz_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入土地权证");
        }else if (et_cyyt_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入菜园用途");
        } else if (tv_address_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请选择菜园地址");
        } else if (et_contact_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入联系人");
        } else if (et_contacttype_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入联系方式");
        }else if (et_zycp_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入主营菜品");
        }else if (et_content_cy.getText().toString().trim().length() == 0) {
            CustomToast.show("请输入菜园介绍");
        } else if (adapter1.geturlLists().size() == 0) {
            CustomToast.show("请上传菜园轮播图片");
        }else if (adapter.geturlLists().size() == 0) {
            CustomToast.show("请上传菜园图片");
        }  else {
            // The accumulators are reset so that a new submit after a failed upload does not keep
            // URLs from the earlier attempt.
            pics="";
            logo="";
            pics1="";
            uploadurlList.clear();
            uploadurlList1.clear();
            // Each entry must have at least four characters. Remote entries join pics in grid
            // order and the rest are queued, for example [remote1, local2, remote3] gives pics
            // "remote1,remote3" and the queue [local2]; the queued value is read from the urlList
            // field at the same index.
            for(int i=0;i<adapter.geturlLists().size();i++){
                if(adapter.geturlLists().get(i).substring(0,4).equals("http")){
                    if(pics.trim().equals("")){
                        pics=adapter.geturlLists().get(i);
                    }else{
                        pics=pics+","+adapter.geturlLists().get(i);
                    }
                }else{
                    uploadurlList.add(urlList.get(i));
                }
            }
            for(int i=0;i<adapter1.geturlLists().size();i++){
                // logo takes the first banner only when that banner is already remote; otherwise
                // it stays empty until UploadPicsTasK1 sets it from the first uploaded banner.
                if(adapter1.geturlLists().get(0).substring(0,4).equals("http")){
                    logo=adapter1.geturlLists().get(0);
                }
                if(adapter1.geturlLists().get(i).substring(0,4).equals("http")){
                    if(pics1.trim().equals("")){
                        pics1=adapter1.geturlLists().get(i);
                    }else{
                        pics1=pics1+","+adapter1.geturlLists().get(i);
                    }
                }else{
                    uploadurlList1.add(urlList1.get(i));
                }
            }
            // A local video starts the chain with the video upload, which then uploads the
            // thumbnail before the pictures; a remote video or no video goes straight to the
            // pictures.
            if (videopath.length() > 0 && !videopath.startsWith("http")) {
                List<File> fileList = new ArrayList<>();
                fileList.add(new File(videopath));
                UploadVideo(fileList);
            } else {
                UploadPicsAndSend();
            }
        }
    }

    /**
     * 上传菜园图片，再上传轮播图片，然后提交菜园
     */
    private void UploadPicsAndSend() {
        // Pictures are uploaded first. UploadPicsTasK starts the banner queue itself when it
        // finishes, and if both queues are empty the form is submitted at once. VideoPicUploadTasK
        // also enters here after the thumbnail upload.
        if(uploadurlList.size()!=0){
            index=0;
            String url=uploadurlList.get(index);
            new UploadPicsTasK().execute(url);
        }else if(uploadurlList1.size()!=0){
            index1=0;
            String url=uploadurlList1.get(index1);
            new UploadPicsTasK1().execute(url);
        }else{
            // The mode read in getData chooses between the update and add requests.
            if (type.equals("update")) {
                UpdateGarden();
            } else {
                AddGarden();
            }
        }
    }
    /**
     * pics and pics1 hold comma-joined remote URLs for pictures and banners, and logo holds one
     * banner URL; gotoSend clears all three and the upload tasks append to them.
     */
    String pics = "";
    String logo = "";
    String pics1 = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are sorted first by result code: RESULT_OK results are split by request code, a
        // result code of 10 comes from the video screen and 200 from the map screen. The data
        // intent is read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    loadimagePaths(list);
                    break;
                case 1:
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        loadimagePaths(paths);
                    }
                    break;
                // A preview result replaces the picture grid's selection in the same way as a
                // fresh pick.
                case REQUEST_PREVIEW_CODE:
                    loadimagePaths(data.getStringArrayListExtra("preview_result"));
                    break;
                case REQUEST_CAMERA_CODE1:
                    ArrayList<String> list1 = data.getStringArrayListExtra("select_result");
                    loadimagePaths1(list1);
                    break;
            }
        } else if (resultCode == REQUEST_VIDEO_CODE) {
            if (requestCode == REQUEST_VIDEO_CODE) {
                videopath=data.getStringExtra("path");
                Video();
            }
        } else if (resultCode == 200) {
            Adrs = data.getStringExtra("adrs");
            // The coordinates are read as doubles with 0 as default and turned into strings, for
            // example 30.5 becomes "30.5".
            Lat = data.getDoubleExtra("lat", 0) + "";
            Lng = data.getDoubleExtra("lng", 0) + "";
            tv_address_cy.setText(Adrs);
        }
    }

    /**
     * Rebuilds urlList from the pictures the adapter still holds, then appends compressed copies
     * of the new selection. For example, two kept pictures and three new picks give two entries
     * now and five after compression if all three succeed.
     */
    private void loadimagePaths(ArrayList<String> list) {
        imagePaths = new ArrayList<>();
        // A new list object is created, so the adapter built earlier still holds the old one until
        // comImg installs a new adapter.
        urlList = new ArrayList<>();
        picList=adapter.getpicLists();
        for (int i = 0; i < adapter.getpicLists().size(); i++) {
            urlList.add(adapter.getpicLists().get(i));
        }
        imagePaths.addAll(list);
        // Compression runs off the main thread; the grid shows the new pictures only after
        // comImg's onPostExecute.
        comImg(list);
    }

    /**
     * Compresses each chosen image off the UI thread with a size argument of 1024 * 300 = 307,200,
     * then rebuilds the picture grid from urlList.
     */
    public void comImg(final ArrayList<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(CreateGardenActivity.this, "", "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                // A file that fails, by returning null or throwing IOException, is skipped without
                // notice, so the grid can end up with fewer pictures than were picked.
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        File file = FileUtils.compressImg(new File(paths.get(i)), 1024 * 300);
                        if (file != null) {
                            // urlList is appended from the background thread; nothing reads it
                            // until onPostExecute runs on the UI thread.
                            urlList.add(file.getAbsolutePath());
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
                // A new adapter is installed instead of refreshing the old one, so the adapter
                // field now points at the rebuilt lists that gotoSend and the pick handler read.
                adapter =new GaedenPicAdapter(CreateGardenActivity.this,urlList,picList,imagePaths,6);
                gv_pic_cy.setAdapter(adapter);
            }
        }.execute();
    }
    /**
     * Same rebuild as loadimagePaths, for the banner grid with its own lists.
     */
    private void loadimagePaths1(ArrayList<String> list1) {
        imagePaths1 = new ArrayList<>();
        urlList1 = new ArrayList<>();
        picList1=adapter1.getpicLists();
        for (int i = 0; i < adapter1.getpicLists().size(); i++) {
            urlList1.add(adapter1.getpicLists().get(i));
        }
        imagePaths1.addAll(list1);
        comImg1(list1);
    }

    /**
     * Same compression as comImg, but it appends to urlList1 and rebuilds the banner grid with a
     * limit of three.
     */
    public void comImg1(final ArrayList<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(CreateGardenActivity.this, "", "图片处理中...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                for (int i = 0; i < paths.size(); i++) {
                    try {
                        File file = FileUtils.compressImg(new File(paths.get(i)), 1024 * 300);
                        if (file != null) {
                            urlList1.add(file.getAbsolutePath());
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
                adapter1 =new GaedenPicAdapter(CreateGardenActivity.this,urlList1,picList1,imagePaths1,3);
                gv_bannerpic_cy.setAdapter(adapter1);
            }
        }.execute();
    }
    /**
     * Extracts a frame at time zero from the recorded video, saves it to a file whose path becomes
     * VideoPreviewPicture, and then shows the saved image in place of the add button.
     */
    public void Video() {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog = ProgressDialog.show(CreateGardenActivity.this, "", "视频处理中...");
            }

            @Override
            protected Void doInBackground(Void... params) {
                //视频缩略图
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // videopath must be a readable local file here, since this runs right after
                // recording.
                retriever.setDataSource(videopath);
                // With time 0 and OPTION_CLOSEST_SYNC, the retriever returns the sync frame
                // nearest the start of the video.
                bmp = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                try {
                    VideoPreviewPicture = FileUtils.saveImg(bmp);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                        bmp = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The thumbnail is decoded again from the saved file, and the resulting bitmap
                // stays in bmp until onDestroy recycles it.
                bmp = ImageUtils.getBitmapByPath(VideoPreviewPicture);
                iv_video_add.setVisibility(View.GONE);
                iv_video.setVisibility(View.VISIBLE);
                iv_video_play.setVisibility(View.VISIBLE);
                iv_video_del.setVisibility(View.VISIBLE);
                //视频缩略图
                iv_video.setImageBitmap(bmp);
            }
        }.execute();
    }

    /**
     * Recycles the thumbnail bitmap held in bmp, if any, once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // A fullscreen player gets the back press first; the activity closes only if the player
        // does not consume it.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All players are released when the activity pauses, so no video keeps playing off screen.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Shows the type names in a popup placed right under the given view, as wide as it and
     * reaching to the bottom of the screen. Tapping a row stores the id at that index in
     * GardenTypelist and shows the name at the same index.
     */
    public void showPopupWindow1(final TextView tv, final ArrayList<String> list) {
        View view = LayoutInflater.from(this).inflate(R.layout.pw_listview, null);

        ListView listView = (ListView) view.findViewById(R.id.lv_content);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popwindow.dismiss();
                garden_type_id=GardenTypelist.get(position).getId();
                tv.setText(list.get(position));
            }
        });
        listView.setAdapter(new CommonAdapter<String>(this, list, R.layout.item_listview_simple) {
            @Override
            public void convert(ViewHolder holder, String s) {
                holder.setText(R.id.textview, s);
            }
        });
        // For example, a screen 1920 pixels high with the view at y 400 and 100 pixels tall gives
        // top 500 and a popup height of 1420.
        int[] position = new int[2];
        tv.getLocationOnScreen(position);
        int top = tv.getHeight()+ position[1];
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        int height = screenHeight - top;
        int width=tv.getWidth();
        // The last argument makes the popup focusable, so it takes touches and the back key until
        // dismissed.
        popwindow = new PopupWindow(view, width- ScreenUtils.dp2px(this, 0), height, true);
        popwindow.setOutsideTouchable(true);
        fitPopupWindowOverStatusBar(popwindow);// 修复弹出的PopupWindow全屏显示不正确的问题
        // A background drawable is set because, on many Android versions, a PopupWindow without
        // one is not dismissed by outside touches.
        popwindow.setBackgroundDrawable(new ColorDrawable());
        int left = position[0] + ScreenUtils.dp2px(this, 0);
        popwindow.showAtLocation(view, Gravity.NO_GRAVITY, left, top);
    }

    /**
     * Loads the garden types with the user's token. Status 200 fills the two parallel lists, 100
     * sends the user to login, and any other status shows the server message.
     */
    private void GetGardenTypeList() {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        Type type = new TypeToken<DataResult<ArrayList<GardenTypeInfo>>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://api.vegshop.example/api/web/index.php/v1shop/garden/get-garden-type-list", params, type, new ResponseListener<DataResult<ArrayList<GardenTypeInfo>>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getlDialog().dismiss();
                showVolleyError(volleyError);
            }

            @Override
            public void onResponse(DataResult<ArrayList<GardenTypeInfo>> response) {
                getlDialog().dismiss();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                // An empty or null data list leaves the name list empty, so tapping the type field
                // does nothing.
                if (200 == response.getStatus()) {
                    if (response.getData() != null && response.getData().size() > 0) {
                        // Names are appended in server order, keeping list and GardenTypelist
                        // aligned; the list is not cleared first, and this method is only called
                        // from initView.
                        GardenTypelist = response.getData();
                        for (int i = 0; i < GardenTypelist.size(); i++) {
                            list.add(GardenTypelist.get(i).getName());
                        }
                    }
                } else if (100 == response.getStatus()) {
                    toLogin();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }
    /**
     * Sends the local video as a multipart file field. On status 200, videopath becomes the
     * returned remote URL and the thumbnail upload starts. Any failure shows showUploadFail and
     * stops the chain, and because videopath stays local, the next submit uploads it again.
     */
    public void UploadVideo(List<File> fileList) {
        if (!getlDialog().isShowing()) {
            getlDialog().show();
        }
        // The upload posts an empty parameter map plus the files under the "file" field name.
        VolleyUtil.postMultparamiApi("https://api.vegshop.example/api/web/index.php/site/upload", new HashMap<String, String>(), "file", fileList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        getlDialog().dismiss();
                        Type type = new TypeToken<ImageInfo>() {
                        }.getType();
                        ImageInfo dataResult = (ImageInfo) CommonUtils.fromJson(response, type, "yyyy-MM-dd HH:mm:ss");
                        if (null == dataResult) {
                            showUploadFail();
                            return;
                        }
                        if (200 == dataResult.getStatus()) {
                            // The dialog was dismissed above, and VideoPicUploadTasK shows it
                            // again in onPreExecute.
                            videopath = dataResult.getRes_url();
                            new VideoPicUploadTasK().execute(VideoPreviewPicture);
                        } else {
                            showUploadFail();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showUploadFail();
                    }
                });
    }
    /**
     * Sends the create request with trimmed field values and the URLs gathered by the upload
     * chain. On status 200 it broadcasts "CreateGarden", shows a review notice and closes the
     * activity.
     */
    private void AddGarden() {
        if (!getlDialog().isShowing()) {
            getlDialog().show();
        }
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token",LocalData.getInstance().getUserInfo().getToken());
        params.put("garden_type_id",garden_type_id);
        params.put("name",et_name_cy.getText().toString().trim());
        params.put("area",et_mj_cy.getText().toString().trim());
        params.put("flow_fee",et_adoption_fee_cy.getText().toString().trim());
        // adoption_fee is always sent as "0", while the field read from et_adoption_fee_cy goes
        // out as flow_fee.
        params.put("adoption_fee","0");
        params.put("help_fee",et_help_fee_cy.getText().toString().trim());
        params.put("land_fee",et_land_fee_cy.getText().toString().trim());
        params.put("land_warrant",et_tdqz_cy.getText().toString().trim());
        params.put("purpose",et_cyyt_cy.getText().toString().trim());
        params.put("contact_person",et_contact_cy.getText().toString().trim());
        params.put("contact_phone",et_contacttype_cy.getText().toString().trim());
        params.put("address",Adrs);
        params.put("lng",Lng);
        params.put("lat",Lat);
        params.put("main_food",et_zycp_cy.getText().toString().trim());
        params.put("discription",et_content_cy.getText().toString().trim());
        params.put("pics", pics);
        params.put("banners", pics1);
        params.put("logo", logo);
        params.put("video", videopath);
        params.put("video_pic", VideoPreviewPicture);
        Type type = new TypeToken<DataResult>() {
        }.getType();
        VolleyUtil.postObjectApi("https://api.vegshop.example/api/web/index.php/v1shop/garden/add", params, type, new ResponseListener<DataResult>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getlDialog().dismiss();
                showVolleyError(volleyError);
            }

            @Override
            public void onResponse( DataResult  response) {
                getlDialog().dismiss();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == response.getStatus()) {
                    // Other screens listening for the "CreateGarden" action are notified through a
                    // broadcast intent.
                    Intent intent1 = new Intent("CreateGarden");
                    sendBroadcast(intent1);
                    Toast.makeText(CreateGardenActivity.this,"您发布的菜园已提交后台，具体审核时间为周一～周五 8:00～18:00，请耐心等待~",Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }
    /**
     * Sends the same fields as AddGarden plus the edited garden's id. On status 200 it also
     * broadcasts "Gardendetail" before closing.
     */
    private void UpdateGarden() {
        if (!getlDialog().isShowing()) {
            getlDialog().show();
        }
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token",LocalData.getInstance().getUserInfo().getToken());
        // gardenDetailInfo is set only in edit mode, which is the only mode that reaches this
        // method.
        params.put("goods_garden_id",gardenDetailInfo.getId());
        params.put("garden_type_id",garden_type_id);
        params.put("name",et_name_cy.getText().toString().trim());
        params.put("area",et_mj_cy.getText().toString().trim());
        params.put("flow_fee",et_adoption_fee_cy.getText().toString().trim());
        params.put("adoption_fee","0");
        params.put("help_fee",et_help_fee_cy.getText().toString().trim());
        params.put("land_fee",et_land_fee_cy.getText().toString().trim());
        params.put("land_warrant",et_tdqz_cy.getText().toString().trim());
        params.put("purpose",et_cyyt_cy.getText().toString().trim());
        params.put("contact_person",et_contact_cy.getText().toString().trim());
        params.put("contact_phone",et_contacttype_cy.getText().toString().trim());
        params.put("address",Adrs);
        params.put("lng",Lng);
        params.put("lat",Lat);
        params.put("main_food",et_zycp_cy.getText().toString().trim());
        params.put("discription",et_content_cy.getText().toString().trim());
        params.put("pics", pics);
        params.put("banners", pics1);
        params.put("logo", logo);
        params.put("video", videopath);
        params.put("video_pic", VideoPreviewPicture);
        Type type = new TypeToken<DataResult>() {
        }.getType();
        VolleyUtil.postObjectApi("https://api.vegshop.example/api/web/index.php/v1shop/garden/update", params, type, new ResponseListener<DataResult>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                getlDialog().dismiss();
                showVolleyError(volleyError);
            }

            @Override
            public void onResponse(DataResult response) {
                getlDialog().dismiss();
                if (null == response) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == response.getStatus()) {
                    Intent intent1 = new Intent("CreateGarden");
                    sendBroadcast(intent1);
                    // The second broadcast lets a screen showing this garden's details react to
                    // the edit.
                    Intent intent2 = new Intent("Gardendetail");
                    sendBroadcast(intent2);
                    Toast.makeText(CreateGardenActivity.this,"您编辑的菜园已提交后台，具体审核时间为周一～周五 8:00～18:00，请耐心等待~",Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Uploads the thumbnail file through BaseConstant.updatePic on a background thread. The reply
     * must parse as JSON and carry status 200; VideoPreviewPicture then becomes the remote URL and
     * the picture uploads continue.
     */
    public class VideoPicUploadTasK extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!getlDialog().isShowing()) {
                getlDialog().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 上传文件
            return BaseConstant.updatePic(params[0]);
        }

        @Override
        protected void onPostExecute(String result) throws JsonParseException {
            super.onPostExecute(result);
            // A reply that does not parse as JSON is reported as an upload failure and ends the
            // chain.
            JsonElement jsonElement = JsonUtils.getJsonElement(result);
            if (null == jsonElement) {
                showUploadFail();
                return;
            }
            Type type = new TypeToken<ImageInfo>() {
            }.getType();
            ImageInfo dataResult = (ImageInfo) CommonUtils.fromJson(result, type, "yyyy-MM-dd HH:mm:ss");
            if (dataResult == null || 200 != dataResult.getStatus()) {
                showUploadFail();
                return;
            }
            if (200 == dataResult.getStatus()) {
                VideoPreviewPicture = dataResult.getRes_url();
                UploadPicsAndSend();
            }
        }
    }

    /**
     * Cursors into uploadurlList and uploadurlList1. Each finished task moves its cursor forward
     * and starts the next task, so at most one picture upload runs at a time.
     */
    int index = 0;
    int index1 = 0;
    /**
     * Uploads one queued picture; on success it appends the returned URL to pics and starts the
     * next file, the banner queue or the final request. Uploaded URLs come after the remote ones
     * already in pics, so the order sent can differ from grid order.
     */
    public class UploadPicsTasK extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!getlDialog().isShowing()) {
                getlDialog().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 上传文件
            return BaseConstant.updatePic(params[0]);
        }

        @Override
        protected void onPostExecute(String result) throws JsonParseException {
            super.onPostExecute(result);
            JsonElement jsonElement = JsonUtils.getJsonElement(result);
            if (null == jsonElement) {
                showUploadFail();
                return;
            }
            Type type = new TypeToken<ImageInfo>() {
            }.getType();
            ImageInfo dataResult = (ImageInfo) CommonUtils.fromJson(result, type, "yyyy-MM-dd HH:mm:ss");
            if (dataResult == null || 200 != dataResult.getStatus()) {
                showUploadFail();
                return;
            }
            if (200 == dataResult.getStatus()) {
                // For example, pics "remote1" with two queued files becomes "remote1,new1", then
                // "remote1,new1,new2", after which index reaches 2, equal to the queue size.
                String url = dataResult.getRes_url();
                if(pics.trim().equals("")){
                    pics=url;
                }else{
                    pics=pics+","+url;
                }
                index=index+1;
                // Any failure returns earlier and leaves index where it was; gotoSend resets both
                // pics and the queue on the next submit.
                if(index<uploadurlList.size()){
                    String url1=uploadurlList.get(index);
                    new UploadPicsTasK().execute(url1);
                }else{
                    // Banners are started only after the last picture, so the final request runs
                    // once both queues are done.
                    if(uploadurlList1.size()!=0){
                        index1=0;
                        String url2=uploadurlList1.get(index1);
                        new UploadPicsTasK1().execute(url2);
                    }else{
                        if (CreateGardenActivity.this.type.equals("update")) {
                            UpdateGarden();
                        } else {
                            AddGarden();
                        }
                    }
                }
            }
        }
    }
    /**
     * Uploads one queued banner, appends its URL to pics1 and starts the next banner; after the
     * last one it sends the add or update request.
     */
    public class UploadPicsTasK1 extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!getlDialog().isShowing()) {
                getlDialog().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // 上传文件
            return BaseConstant.updatePic(params[0]);
        }

        @Override
        protected void onPostExecute(String result) throws JsonParseException {
            super.onPostExecute(result);
            JsonElement jsonElement = JsonUtils.getJsonElement(result);
            if (null == jsonElement) {
                showUploadFail();
                return;
            }
            Type type = new TypeToken<ImageInfo>() {
            }.getType();
            ImageInfo dataResult = (ImageInfo) CommonUtils.fromJson(result, type, "yyyy-MM-dd HH:mm:ss");
            if (dataResult == null || 200 != dataResult.getStatus()) {
                showUploadFail();
                return;
            }
            if (200 == dataResult.getStatus()) {
                // As with pictures, uploaded banners follow any remote ones in pics1, for example
                // "remote1,new1".
                String url = dataResult.getRes_url();
                if(pics1.trim().equals("")){
                    // The first uploaded banner becomes logo only when pics1 was empty and no
                    // remote banner had already set logo.
                    if(logo.equals("")){
                        logo=url;
                    }
                    pics1=url;
                }else{
                    pics1=pics1+","+url;
                }
                index1=index1+1;
                // When index1 reaches the queue size, no banners remain and the form is submitted.
                if(index1<uploadurlList1.size()){
                    String url1=uploadurlList1.get(index1);
                    new UploadPicsTasK1().execute(url1);
                }else{
                    if (CreateGardenActivity.this.type.equals("update")) {
                        UpdateGarden();
                    } else {
                        AddGarden();
                    }
                }
            }
        }
    }
}
