/*
 * Shows one merchant garden listing, fetched by its id, and lets the merchant act on it. onCreate
 * registers a refresh broadcast and calls initView, which binds the views and starts
 * GetGardenDetail. That response is stored in gardenDetailInfo, and setData renders it, choosing
 * the title, buttons and panels from verify_state and state. Button taps go through onClick to the
 * sale, delete and verify requests, each of which broadcasts "CreateGarden" and closes the page on
 * success. Camera tiles resolve a play address through GetVideo_URL and the camera SDK, and the
 * contact icon opens a RongIM chat, fetching the tenant's profile first when the cache lacks it.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allcam.surveillance.AllcamSdk;
import com.allcam.surveillance.ApiCallback;
import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.Arith;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.CameraBean;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.DateBean;
import com.belrimex.eatinczmerchant.mod.GardenDetailInfo;
import com.belrimex.eatinczmerchant.mod.LiveInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.PlantRecordInfo;
import com.belrimex.eatinczmerchant.mod.PlantSituationInfo;
import com.belrimex.eatinczmerchant.mod.RYUserInfo;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.view.MyListView;
import com.belrimex.view.RoundImageView;
import com.belrimex.view.SlideShowView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Map;


/**
 * The activity is the shared click listener for the fixed buttons; views built at run time (camera
 * tiles, invoice link, popup button, title actions) get their own anonymous listeners.
 */
public class GardenDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the "goods_garden_id" intent extra; getStringExtra returns null when
     * that extra is absent.
     */
    private String goods_garden_id = "";
    /**
     * Null until the first successful GetGardenDetail response; setData and every click handler
     * read it, and each reload replaces it wholesale.
     */
    private GardenDetailInfo gardenDetailInfo;
    private SlideShowView ssv_gardendetail;
    private ImageView iv_video_gardendetail;
    private ImageView iv_playvideo_gardendetail;
    private TextView tv_btn_gardendetail;
    private TextView tv_name_gardendetail;
    private TextView tv_price_gardendetail;
    private TextView tv_area_gardendetail;
    private TextView tv_mainfood_gardendetail;
    private TextView tv_landwarrant_gardendetail;
    private TextView tv_purpose_gardendetail;
    private TextView tv_address_gardendetail;
    private TextView tv_contactperson_gardendetail;
    private TextView tv_contactphone_gardendetail;
    private TextView tv_discription_gardendetail;
    private ImageView iv_vr_gardendetail;
    private MyListView mylv_gardendetail;
    private WebView wv_gardendetail;
    private LinearLayout ll_order_gardendetail;
    private RoundImageView riv_photo_zh;
    private TextView tv_orderno_zh;
    private TextView tv_name_zh;
    private TextView tv_phone_zh;
    private TextView tv_mainfood_zh;
    private TextView tv_remark_zh;
    private ImageView iv_jt_gardendetail;
    private TextView tv_invoice_gardendetail;
    private ImageView iv_contact_gardendetail;
    private LinearLayout ll_operation_gardendetail;
    private TextView tv_operation1_gardendetail;
    private TextView tv_operation2_gardendetail;
    private TextView tv_adoption_fee_gardendetail;
    private TextView tv_help_fee_gardendetail;
    private TextView tv_land_fee_gardendetail;
    private LinearLayout ll_plantsituation_gardendetail;
    private MyListView mlv_plantsituation;
    private LinearLayout ll_plantrecord_gardendetail;
    private TextView tv_plantrecord_more;
    private MyListView mlv_plantrecord;
    /**
     * Kept in a field so the popup's own OK button can dismiss it.
     */
    private PopupWindow popupWindo;
    /**
     * Set by onClick just before GardenVerify sends it as "is_pass": "1" from the second operation
     * button, "0" from the first.
     */
    private String is_pass;
    /**
     * Set by onClick just before GardenSale: state "0" sends "1", state "1" sends "0"; for any
     * other state it keeps its previous value, null if never set.
     */
    private String is_on_sale;
    private FrameLayout fl_live;
    private ImageView iv_live_left;
    private ImageView iv_live_right;
    private HorizontalScrollView hsv_live;
    private LinearLayout ll_live;
    /**
     * Reassigned for every tile in setViewAdater, so after the loop it refers only to the last
     * tile.
     */
    private LinearLayout ll_item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, whose findViewById calls need the inflated
        // layout.
        setContentView(R.layout.activity_gardendetail);
        // Camera SDK credentials are set up front so they are in place by the time a tile tap
        // reaches refreshCameraurl.
        allcamSdk.updateUserAuth("ALLCAM_USER", "ALLCAM_PASSWORD");
        // Registered here and unregistered in onDestroy, so other screens can send "Gardendetail"
        // to make this page reload while it exists.
        setBoardCast();
        // The id has to be read before initView, because initView ends by calling GetGardenDetail,
        // which sends it.
        goods_garden_id = getIntent().getStringExtra("goods_garden_id");
        initView();
    }

    /**
     * Listens for the single "Gardendetail" action; mListenerID is a field initialised at
     * construction, so it already exists when this runs in onCreate.
     */
    private void setBoardCast() {
        IntentFilter myIntentFilter = new IntentFilter();
        String action_id = "Gardendetail";
        myIntentFilter.addAction(action_id);
        registerReceiver(mListenerID, myIntentFilter);
    }

    private AllcamSdk allcamSdk = AllcamSdk.getInstance();

    /**
     * Each matching broadcast triggers a full refetch; setData then re-renders, resetting panels
     * and replacing the old camera tiles.
     */
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GetGardenDetail();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in setBoardCast.
        unregisterReceiver(mListenerID);
    }


    /**
     * Binds every view once, wires the shared click listener and captures screen metrics before
     * the first fetch, because setData and setViewAdater rely on these fields and on dm being
     * filled.
     */
    private void initView() {
        setTitleBack();
        ssv_gardendetail = (SlideShowView) findViewById(R.id.ssv_gardendetail);
        iv_video_gardendetail = (ImageView) findViewById(R.id.iv_video_gardendetail);
        iv_playvideo_gardendetail = (ImageView) findViewById(R.id.iv_playvideo_gardendetail);
        tv_btn_gardendetail = (TextView) findViewById(R.id.tv_btn_gardendetail);
        tv_name_gardendetail = (TextView) findViewById(R.id.tv_name_gardendetail);
        tv_price_gardendetail = (TextView) findViewById(R.id.tv_price_gardendetail);
        tv_area_gardendetail = (TextView) findViewById(R.id.tv_area_gardendetail);
        tv_mainfood_gardendetail = (TextView) findViewById(R.id.tv_mainfood_gardendetail);
        tv_landwarrant_gardendetail = (TextView) findViewById(R.id.tv_landwarrant_gardendetail);
        tv_purpose_gardendetail = (TextView) findViewById(R.id.tv_purpose_gardendetail);
        tv_address_gardendetail = (TextView) findViewById(R.id.tv_address_gardendetail);
        tv_contactperson_gardendetail = (TextView) findViewById(R.id.tv_contactperson_gardendetail);
        tv_contactphone_gardendetail = (TextView) findViewById(R.id.tv_contactphone_gardendetail);
        tv_discription_gardendetail = (TextView) findViewById(R.id.tv_discription_gardendetail);
        iv_vr_gardendetail = (ImageView) findViewById(R.id.iv_vr_gardendetail);
        mylv_gardendetail = (MyListView) findViewById(R.id.mylv_gardendetail);
        wv_gardendetail = (WebView) findViewById(R.id.wv_gardendetail);
        ll_order_gardendetail = (LinearLayout) findViewById(R.id.ll_order_gardendetail);
        riv_photo_zh = (RoundImageView) findViewById(R.id.riv_photo_zh);
        tv_orderno_zh = (TextView) findViewById(R.id.tv_orderno_zh);
        tv_name_zh = (TextView) findViewById(R.id.tv_name_zh);
        tv_phone_zh = (TextView) findViewById(R.id.tv_phone_zh);
        tv_mainfood_zh = (TextView) findViewById(R.id.tv_mainfood_zh);
        tv_remark_zh = (TextView) findViewById(R.id.tv_remark_zh);
        iv_jt_gardendetail = (ImageView) findViewById(R.id.iv_jt_gardendetail);
        tv_invoice_gardendetail = (TextView) findViewById(R.id.tv_invoice_gardendetail);
        iv_contact_gardendetail = (ImageView) findViewById(R.id.iv_contact_gardendetail);
        ll_operation_gardendetail = (LinearLayout) findViewById(R.id.ll_operation_gardendetail);
        tv_operation1_gardendetail = (TextView) findViewById(R.id.tv_operation1_gardendetail);
        tv_operation2_gardendetail = (TextView) findViewById(R.id.tv_operation2_gardendetail);
        tv_adoption_fee_gardendetail = (TextView) findViewById(R.id.tv_adoption_fee_gardendetail);
        tv_help_fee_gardendetail = (TextView) findViewById(R.id.tv_help_fee_gardendetail);
        tv_land_fee_gardendetail = (TextView) findViewById(R.id.tv_land_fee_gardendetail);
        ll_plantsituation_gardendetail = (LinearLayout) findViewById(R.id.ll_plantsituation_gardendetail);
        mlv_plantsituation = (MyListView) findViewById(R.id.mlv_plantsituation);
        ll_plantrecord_gardendetail = (LinearLayout) findViewById(R.id.ll_plantrecord_gardendetail);
        tv_plantrecord_more = (TextView) findViewById(R.id.tv_plantrecord_more);
        mlv_plantrecord = (MyListView) findViewById(R.id.mlv_plantrecord);

        fl_live = (FrameLayout) findViewById(R.id.fl_live);
        iv_live_left = (ImageView) findViewById(R.id.iv_live_left);
        iv_live_right = (ImageView) findViewById(R.id.iv_live_right);
        hsv_live = (HorizontalScrollView) findViewById(R.id.hsv_live);
        ll_live = (LinearLayout) findViewById(R.id.ll_live);


        // All eight fixed buttons share onClick, which switches on the view id.
        ll_order_gardendetail.setOnClickListener(this);
        tv_btn_gardendetail.setOnClickListener(this);
        iv_playvideo_gardendetail.setOnClickListener(this);
        iv_vr_gardendetail.setOnClickListener(this);
        tv_operation1_gardendetail.setOnClickListener(this);
        tv_operation2_gardendetail.setOnClickListener(this);
        tv_plantrecord_more.setOnClickListener(this);
        iv_contact_gardendetail.setOnClickListener(this);


        // dm must be filled here, before setViewAdater sizes each tile as a third of its
        // widthPixels.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Show the left/right arrows only while there is more content to scroll in that direction
        hsv_live.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                if (action == MotionEvent.ACTION_MOVE) {

                    // Example: content 1440 px wide, viewport 1080 px, scrolled 360 px gives 1440
                    // <= 360 + 1080, so the end is reached and the right arrow hides; at scrollX
                    // 200 it shows.
                    if (((HorizontalScrollView) v).getChildAt(0).getMeasuredWidth() <= v.getScrollX() + v.getWidth()) {
                        iv_live_right.setVisibility(View.GONE);
                    } else {
                        iv_live_right.setVisibility(View.VISIBLE);
                    }
                    if (v.getScrollX() == 0) {
                        iv_live_left.setVisibility(View.GONE);
                    } else {
                        iv_live_left.setVisibility(View.VISIBLE);
                    }
                }

                // Returning false leaves the event to the scroll view so scrolling still works;
                // the arrows update only while the finger is moving.
                return false;
            }
        });
        GetGardenDetail();
    }

    /**
     * False until setViewAdater first runs; later calls clear the earlier tiles so a reload does
     * not append duplicates.
     */
    boolean isaddview = false;

    /**
     * Builds one tappable tile per camera entry into ll_live, each a third of the screen wide, so
     * three fit across: on a 1080 px screen each tile is 360 px. Tiles are labelled with a fixed
     * prefix and a 1-based index, and tapping one requests that device's play address.
     */
    private void setViewAdater(final ArrayList<LiveInfo> data) {
        if (isaddview) {
            ll_live.removeAllViews();
        }
        isaddview = true;
        for (int i = 0; i < data.size(); i++) {

            View itemView = LayoutInflater.from(this).inflate(R.layout.item_live, null);
            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_live);
            // The tile is added before its layout params are read: a view inflated with a null
            // parent has none, and addView gives it the container's default LinearLayout params,
            // which the cast below relies on.
            ll_live.addView(ll_item);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_item.getLayoutParams();
            params.width = dm.widthPixels / 3;
            ll_item.setLayoutParams(params);

            // The index tag is how the click listener maps a tile back to its device entry.
            ll_item.setTag(i);
            ll_item.setGravity(Gravity.CENTER);
            ImageView iv_pic_live = (ImageView) ll_item.findViewById(R.id.iv_pic_live);
            TextView tv_title_live = (TextView) ll_item.findViewById(R.id.tv_title_live);
            tv_title_live.setText("直播" + (i + 1));

            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getTag() holds a boxed Integer, so equals(j) matches only the tile's own
                    // index; the device is read from gardenDetailInfo's list, the same list
                    // setData passed in as data.
                    for (int j = 0; j < data.size(); j++) {
                        if (v.getTag().equals(j)) {
                            GetVideo_URL(gardenDetailInfo.getDev_list().get(j).getId());
                        }
                    }
                }
            });
        }
    }


    /**
     * Every branch reads gardenDetailInfo, so these buttons depend on a detail response having
     * arrived.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_contact_gardendetail:
                // Chat ids are the tenant's user id with a "u_" prefix; a cached profile lets the
                // chat open at once under the right name.
                UserInfo info = RongUserInfoManager.getInstance().getUserInfo("u_" + gardenDetailInfo.getOrder_info().getO_user_id());
                if (info != null) {
                    RongIM.getInstance().startPrivateChat(this, "u_" + gardenDetailInfo.getOrder_info().getO_user_id(), info.getName());
                } else {
                    // On a cache miss the profile is fetched from the server, which fills the
                    // cache and then opens the chat.
                    GetUserInfoByUid("u_" + gardenDetailInfo.getOrder_info().getO_user_id());

                }
                break;
            case R.id.iv_playvideo_gardendetail:
                // Plays the garden's video URL full screen with an empty title.
                JCVideoPlayerStandard.startFullscreen(this, JCVideoPlayerStandard.class, gardenDetailInfo.getVideo(), "");
                break;
            case R.id.iv_vr_gardendetail:
                intent.setClass(this, WebActivity.class);
                intent.putExtra("url", gardenDetailInfo.getVr_url());
                intent.putExtra("titleName", "VR");
                startActivity(intent);
                break;
            case R.id.tv_plantrecord_more:
                intent.setClass(this, PlantRecordActivity.class);
                // The record list screen is keyed by the order's garden id, not by
                // goods_garden_id.
                intent.putExtra("order_garden_id", gardenDetailInfo.getO_order_garden_id());
                startActivity(intent);
                break;
            case R.id.tv_operation2_gardendetail:
                // For verify_state "-1" setData gave this button the reason label, so it shows the
                // reason popup; otherwise it approves by sending is_pass "1".
                if (gardenDetailInfo.getVerify_state().equals("-1")) {
                    showPopupWindow();
                } else {
                    is_pass = "1";
                    GardenVerify();
                }

                break;
            case R.id.tv_operation1_gardendetail:
                // With verify_state "-1" this button deletes the listing; in the review layout it
                // rejects by sending is_pass "0".
                if (gardenDetailInfo.getVerify_state().equals("-1")) {
                    GardenDelete();
                } else {
                    is_pass = "0";
                    GardenVerify();
                }

                break;
            case R.id.tv_btn_gardendetail:
                // Flips the sale state: state "0" requests is_on_sale "1", and state "1" requests
                // "0".
                if (gardenDetailInfo.getState().equals("0")) {
                    is_on_sale = "1";
                } else if (gardenDetailInfo.getState().equals("1")) {
                    is_on_sale = "0";
                }
                GardenSale();
                break;
            case R.id.ll_order_gardendetail:
                // The order row opens tenant details only in state "3"; area is parsed to a Double
                // here, so a non-numeric area throws NumberFormatException.
                if (gardenDetailInfo.getState().equals("3")) {
                    intent.setClass(this, TenantActivity.class);
                    intent.putExtra("tenantInfo", gardenDetailInfo.getOrder_info());
                    intent.putExtra("foodlist", gardenDetailInfo.getGoods_food_list());
                    intent.putExtra("area", Double.valueOf(gardenDetailInfo.getArea()));
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Shows the stored verify_reason in a modal popup the size of the display; when the reason is
     * empty, a fixed label is shown in its place.
     */
    private void showPopupWindow() {
        View convertView = LayoutInflater.from(this).inflate(R.layout.pw_dialog1, null);
        Button btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        if (gardenDetailInfo.getVerify_reason().equals("")) {
            tv_content.setText("拒绝原因");
        } else {
            tv_content.setText(gardenDetailInfo.getVerify_reason());
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
            }
        });

        Display display = getWindowManager().getDefaultDisplay();

        // Sizing the popup to the full display and making it focusable lets it cover the screen
        // and take input until OK dismisses it.
        popupWindo = new PopupWindow(convertView, display.getWidth(), display.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        popupWindo.setBackgroundDrawable(new ColorDrawable());
        fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(convertView, Gravity.CENTER, 0, 0);

    }

    /**
     * Filled in initView and read by setViewAdater for the tile width.
     */
    DisplayMetrics dm;

    /**
     * Renders gardenDetailInfo into the views after every successful fetch, so it first hides the
     * order and operation panels and lets the status branches turn on what applies.
     */
    private void setData() {
        getImageLoader().displayImage(gardenDetailInfo.getVideo_pic(), iv_video_gardendetail, getImageLoaderOptions());

        // Resetting both panels before branching keeps a reload after a status change from leaving
        // a stale panel visible.
        ll_order_gardendetail.setVisibility(View.GONE);
        ll_operation_gardendetail.setVisibility(View.GONE);
        // With verify_state "1", state picks the layout: "0" shows the sale button and a delete
        // title action, "1" an edit title action and the sale button, "2" the order and operation
        // panels without the arrow, "3" the order panel with its arrow.
        if (gardenDetailInfo.getVerify_state().equals("1")) {
            if (gardenDetailInfo.getState().equals("0")) {
                setTitleName("下架详情");
                tv_btn_gardendetail.setVisibility(View.VISIBLE);
                tv_btn_gardendetail.setText("恢复");
                setTitleSubmit("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GardenDelete();

                    }
                });
            } else if (gardenDetailInfo.getState().equals("1")) {
                setTitleName("出租详情");
                setTitleSubmit("编辑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GardenDetailActivity.this, CreateGardenActivity.class);
                        intent.putExtra("type", "update");
                        intent.putExtra("gardenDetailInfo", gardenDetailInfo);
                        startActivity(intent);
                    }
                });
                tv_btn_gardendetail.setVisibility(View.VISIBLE);
                tv_btn_gardendetail.setText("下架");
            } else if (gardenDetailInfo.getState().equals("2")) {

                setTitleName("审核详情");
                ll_order_gardendetail.setVisibility(View.VISIBLE);
                ll_operation_gardendetail.setVisibility(View.VISIBLE);
                tv_btn_gardendetail.setVisibility(View.GONE);
                iv_jt_gardendetail.setVisibility(View.GONE);
            } else if (gardenDetailInfo.getState().equals("3")) {

                setTitleName("出租详情");
                ll_order_gardendetail.setVisibility(View.VISIBLE);
                tv_btn_gardendetail.setVisibility(View.GONE);
                iv_jt_gardendetail.setVisibility(View.VISIBLE);
            }
        } else {

            // Any verify_state other than "1" hides the sale button; "0" shows no actions, and any
            // other value (such as "-1") gets an edit action plus the delete and reason buttons
            // that onClick handles for "-1".
            tv_btn_gardendetail.setVisibility(View.GONE);
            if (gardenDetailInfo.getVerify_state().equals("0")) {
                setTitleName("待审核详情");
                ll_operation_gardendetail.setVisibility(View.GONE);
            } else {
                setTitleName("拒绝详情");
                setTitleSubmit("编辑", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GardenDetailActivity.this, CreateGardenActivity.class);
                        intent.putExtra("type", "update");
                        intent.putExtra("gardenDetailInfo", gardenDetailInfo);
                        startActivity(intent);
                    }
                });
                ll_operation_gardendetail.setVisibility(View.VISIBLE);
                tv_operation1_gardendetail.setVisibility(View.VISIBLE);
                tv_operation1_gardendetail.setText("删除");
                tv_operation2_gardendetail.setVisibility(View.VISIBLE);
                tv_operation2_gardendetail.setText("拒绝原因");
            }
        }
        // Only "0" hides the VR entry; any other value shows it.
        if (gardenDetailInfo.getIs_vr().equals("0")) {
            iv_vr_gardendetail.setVisibility(View.GONE);
        } else {
            iv_vr_gardendetail.setVisibility(View.VISIBLE);
        }

        tv_adoption_fee_gardendetail.setText("流量费：" + gardenDetailInfo.getFlow_fee() + "元/年");
        tv_help_fee_gardendetail.setText("种植费：" + gardenDetailInfo.getHelp_fee() + "元/年");
        tv_land_fee_gardendetail.setText("土地租金：" + gardenDetailInfo.getLand_fee() + "元/年");


        // These parse the fee strings shown above; Double.valueOf throws NumberFormatException on
        // a non-numeric fee, so rendering stops before the name and price are set.
        double flowFee = Double.valueOf(gardenDetailInfo.getFlow_fee());
        double helpFee = Double.valueOf(gardenDetailInfo.getHelp_fee());
        double landFee = Double.valueOf(gardenDetailInfo.getLand_fee());

        double area = Double.valueOf(gardenDetailInfo.getArea());
        // Yearly price is the sum of the three fees
        double price = Arith.add(Arith.add(helpFee, landFee), flowFee);


        tv_name_gardendetail.setText(gardenDetailInfo.getName());
        // Example: help 1200, land 800 and flow 100 sum to 2100.0, and price + "" passes "2100.0"
        // to BaseConstant.format2Bit for display.
        tv_price_gardendetail.setText(BaseConstant.format2Bit(price + ""));
        tv_area_gardendetail.setText(gardenDetailInfo.getArea());
        tv_mainfood_gardendetail.setText("主营菜品：" + gardenDetailInfo.getMain_food());
        tv_landwarrant_gardendetail.setText("土地权证：" + gardenDetailInfo.getLand_warrant());
        tv_purpose_gardendetail.setText("菜园用途：" + gardenDetailInfo.getPurpose());
        tv_address_gardendetail.setText("菜园地址：" + gardenDetailInfo.getAddress());
        tv_contactperson_gardendetail.setText("联  系  人：" + gardenDetailInfo.getContact_person());
        tv_contactphone_gardendetail.setText("联系方式：" + gardenDetailInfo.getContact_phone());

        // Tenant fields are filled only when an order with a trade number exists; otherwise they
        // keep their earlier text, and the row itself is visible only for states "2" and "3".
        if (gardenDetailInfo.getOrder_info() != null && gardenDetailInfo.getOrder_info().getTrade_no() != null) {
            getImageLoader().displayImage(gardenDetailInfo.getOrder_info().getLogo(), riv_photo_zh, getImageLoaderHeadOptions());
            tv_orderno_zh.setText("订单号：" + gardenDetailInfo.getOrder_info().getTrade_no());
            tv_name_zh.setText("租户姓名：" + gardenDetailInfo.getOrder_info().getNickname());
            tv_phone_zh.setText("联系方式：" + gardenDetailInfo.getOrder_info().getPhone());
            tv_mainfood_zh.setText("主营菜品：" + gardenDetailInfo.getOrder_info().getPlant_model_name() + "（" + gardenDetailInfo.getOrder_info().getPlant_model_content() + "）");
            tv_remark_zh.setText("备注内容：" + gardenDetailInfo.getOrder_info().getRemark());
        }

        // The invoice link appears only for an invoice with a non-null id, and its listener passes
        // that invoice object to the invoice screen.
        if (gardenDetailInfo.getOrder_invoice() != null && gardenDetailInfo.getOrder_invoice().getId() != null) {
            tv_invoice_gardendetail.setVisibility(View.VISIBLE);
            tv_invoice_gardendetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(GardenDetailActivity.this, InvoiceActivity.class);
                    intent.putExtra("InvoiceInfo", gardenDetailInfo.getOrder_invoice());
                    startActivity(intent);
                }
            });
        } else {
            tv_invoice_gardendetail.setVisibility(View.GONE);
        }


        // Banner URLs are copied in order into an array for the slideshow, and taps on a slide do
        // nothing; with no banners the slideshow is left uninitialised.
        if (gardenDetailInfo.getBanners() != null && gardenDetailInfo.getBanners().size() > 0) {
            String[] datas = new String[gardenDetailInfo.getBanners().size()];
            for (int i = 0; i < gardenDetailInfo.getBanners().size(); i++) {
                datas[i] = gardenDetailInfo.getBanners().get(i).getUrl();
            }
            ssv_gardendetail.initAndSetImagesUrl(datas, new SlideShowView.OnImageClickListener() {
                @Override
                public void onClick(View view, int position) {
                }
            });
        }
        // A non-empty HTML description takes precedence: it goes into the WebView and the plain
        // text and picture list are hidden; otherwise the reverse.
        if (gardenDetailInfo.getDescribe_html() != null && !gardenDetailInfo.getDescribe_html().equals("")) {
            tv_discription_gardendetail.setVisibility(View.GONE);
            mylv_gardendetail.setVisibility(View.GONE);
            wv_gardendetail.setVisibility(View.VISIBLE);

            // JavaScript and zoom are enabled, and wide viewport with overview mode scales the
            // page to the view width, while the on-screen zoom controls stay hidden.
            WebSettings settings = wv_gardendetail.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            settings.setUseWideViewPort(true);
            settings.setDisplayZoomControls(false);
            String Data = getHtmlData(gardenDetailInfo.getDescribe_html());
            wv_gardendetail.loadDataWithBaseURL(null, "" + Data, "text/html", "UTF-8", null);
        } else {
            tv_discription_gardendetail.setVisibility(View.VISIBLE);
            mylv_gardendetail.setVisibility(View.VISIBLE);
            wv_gardendetail.setVisibility(View.GONE);

            tv_discription_gardendetail.setText(gardenDetailInfo.getDiscription());
            if (gardenDetailInfo.getPics() != null && gardenDetailInfo.getPics().size() > 0) {
                CommonAdapter<GardenDetailInfo.PicInfo> adapter = new CommonAdapter<GardenDetailInfo.PicInfo>(GardenDetailActivity.this, gardenDetailInfo.getPics(), R.layout.item_pic_gardendetail) {
                    @Override
                    public void convert(ViewHolder helper, final GardenDetailInfo.PicInfo item) {
                        final ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
                        // The bitmap is loaded manually rather than through displayImage so the
                        // view can be sized to the image's aspect ratio once it arrives.
                        ImageLoader.getInstance().loadImage(item.getUrl(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // Example: a 1080 px screen less 20 dp (60 px at density 3) gives
                                // 1020; an 800x600 image then gets height 1020 * 600 / 800 = 765,
                                // with integer division.
                                int imgWidth = ScreenUtils.getInstance().getWidth() - ScreenUtils.dp2px(mContext, 20);
                                ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
                                params.width = imgWidth;
                                params.height = imgWidth * loadedImage.getHeight() / loadedImage.getWidth();
                                iv_pic.setLayoutParams(params);
                                iv_pic.setImageBitmap(loadedImage);
                            }
                        });


                    }
                };
                mylv_gardendetail.setAdapter(adapter);
            }
        }
        // This section and the record list below are shown only for a non-empty list; otherwise
        // their visibility is left as it was.
        if (gardenDetailInfo.getPlant_situation() != null && gardenDetailInfo.getPlant_situation().size() > 0) {
            ll_plantsituation_gardendetail.setVisibility(View.VISIBLE);
            CommonAdapter<PlantSituationInfo> adapter1 = new CommonAdapter<PlantSituationInfo>(GardenDetailActivity.this, gardenDetailInfo.getPlant_situation(), R.layout.item_platsituation) {
                @Override
                public void convert(ViewHolder helper, PlantSituationInfo item) {
                    helper.setText(R.id.tv_name_plantsituation, item.getPlant_product_name());
                    helper.setText(R.id.tv_num_plantsituation, item.getPlant_num());
                    helper.setText(R.id.tv_date_plantsituation, item.getCycle());
                    helper.setText(R.id.tv_output_plantsituation, item.getTurnout());

                }
            };
            mlv_plantsituation.setAdapter(adapter1);
        }
        if (gardenDetailInfo.getPlant_record() != null && gardenDetailInfo.getPlant_record().size() > 0) {
            ll_plantrecord_gardendetail.setVisibility(View.VISIBLE);
            CommonAdapter<PlantRecordInfo> adapter2 = new CommonAdapter<PlantRecordInfo>(GardenDetailActivity.this, gardenDetailInfo.getPlant_record(), R.layout.item_platrecord) {
                @Override
                public void convert(ViewHolder helper, PlantRecordInfo item) {
                    // An empty logo still goes through displayImage with "" as the URI, so a
                    // recycled row's old picture is replaced by what the options give for an empty
                    // URI.
                    if (!item.getLogo().equals("")) {
                        getImageLoader().displayImage(item.getLogo(), (ImageView) helper.getView(R.id.riv_logo_plantrecord), getImageLoaderMrOptions());
                    } else {
                        getImageLoader().displayImage("", (ImageView) helper.getView(R.id.riv_logo_plantrecord), getImageLoaderMrOptions());
                    }
                    helper.setText(R.id.tv_name_plantrecord, item.getTitle());
                    helper.setText(R.id.tv_time_plantrecord, item.getCreate_time());
                    helper.setText(R.id.tv_content_plantrecord, item.getContent());
                }
            };
            mlv_plantrecord.setAdapter(adapter2);
        }

        // The camera strip shows for at least one device; the right arrow starts visible only for
        // more than two devices, and the touch listener updates both arrows afterwards.
        if (gardenDetailInfo.getDev_list() != null && gardenDetailInfo.getDev_list().size() > 0) {
            fl_live.setVisibility(View.VISIBLE);
            if (gardenDetailInfo.getDev_list().size() > 2) {
                iv_live_right.setVisibility(View.VISIBLE);
            } else {
                iv_live_left.setVisibility(View.GONE);
                iv_live_right.setVisibility(View.GONE);
            }
            setViewAdater(gardenDetailInfo.getDev_list());
        } else {
            fl_live.setVisibility(View.GONE);
        }

    }

    /**
     * Wraps the server fragment in a full page whose viewport meta fits the device width and whose
     * CSS caps images at the page width while keeping their proportions.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
                " <style>img{max-width: 100%; width:auto; height:auto;}</style>" +
                "</head><body>";
        String end = "</body></html>";
        String html = head + bodyHTML + end;
        return html;
    }

    /**
     * Fetches the listing for goods_garden_id with the user's token: status 200 with data stores
     * and renders it, 100 sends the user to login, and any other status toasts the server message;
     * a null body shows the generic request-failure text.
     */
    private void GetGardenDetail() {
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_garden_id", goods_garden_id);
        String url = "https://www.garden-merchant.example/api/web/index.php/v1shop/garden/get-garden-item";


        VolleyUtil.postObjectApi(url, map, new TypeToken<DataResult<GardenDetailInfo>>() {
        }.getType(), new ResponseListener<DataResult<GardenDetailInfo>>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                getlDialog().dismiss();
                showVolleyError(e);
            }

            @Override
            public void onResponse(DataResult<GardenDetailInfo> m) {
                // Dismissing first in both callbacks closes the loading dialog whichever way the
                // request ends.
                getlDialog().dismiss();
                if (m == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                // A 200 without data leaves the page unchanged and shows no message.
                if (200 == (m.getStatus())) {
                    if (m.getData() != null) {
                        gardenDetailInfo = m.getData();
                        setData();
                    }
                } else if (100 == (m.getStatus())) {
                    toLogin();
                } else {
                    CustomToast.show(m.getMessage());
                }
            }
        });
    }

    /**
     * Sends the sale value chosen in onClick for the loaded listing's id; on 200 it shows the
     * server message, broadcasts "CreateGarden" and closes this page, and otherwise it only shows
     * the message.
     */
    private void GardenSale() {
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_garden_id", gardenDetailInfo.getId());
        map.put("is_on_sale", is_on_sale);
        String url = "https://www.garden-merchant.example/api/web/index.php/v1shop/garden/sale";


        VolleyUtil.postObjectApi(url, map, new TypeToken<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                getlDialog().dismiss();
                showVolleyError(e);
            }

            @Override
            public void onResponse(DataResult<com.belrimex.eatinczmerchant.mod.UserInfo> m) {
                getlDialog().dismiss();
                if (m == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == (m.getStatus())) {
                    CustomToast.show(m.getMessage());
                    // "CreateGarden" is the action other screens receive; this page's own reload
                    // action is "Gardendetail".
                    Intent intent = new Intent("CreateGarden");
                    sendBroadcast(intent);
                    finish();
                } else {
                    CustomToast.show(m.getMessage());
                }
            }
        });
    }

    /**
     * Deletes the loaded listing; success is handled as in GardenSale: message, "CreateGarden"
     * broadcast, then finish.
     */
    private void GardenDelete() {
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_garden_id", gardenDetailInfo.getId());
        String url = "https://www.garden-merchant.example/api/web/index.php/v1shop/garden/delete";


        VolleyUtil.postObjectApi(url, map, new TypeToken<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                getlDialog().dismiss();
                showVolleyError(e);
            }

            @Override
            public void onResponse(DataResult<com.belrimex.eatinczmerchant.mod.UserInfo> m) {
                getlDialog().dismiss();
                if (m == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == (m.getStatus())) {
                    CustomToast.show(m.getMessage());
                    Intent intent = new Intent("CreateGarden");
                    sendBroadcast(intent);
                    finish();
                } else {
                    CustomToast.show(m.getMessage());
                }
            }
        });
    }

    /**
     * Sends the review decision held in is_pass and closes the page on success like the other two
     * actions; none of these three treat status 100 as a login prompt, unlike GetGardenDetail.
     */
    private void GardenVerify() {
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_garden_id", gardenDetailInfo.getId());
        map.put("is_pass", is_pass);
        String url = "https://www.garden-merchant.example/api/web/index.php/v1shop/garden/verify";


        VolleyUtil.postObjectApi(url, map, new TypeToken<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<com.belrimex.eatinczmerchant.mod.UserInfo>>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                getlDialog().dismiss();
                showVolleyError(e);
            }

            @Override
            public void onResponse(DataResult<com.belrimex.eatinczmerchant.mod.UserInfo> m) {
                getlDialog().dismiss();
                if (m == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == (m.getStatus())) {
                    CustomToast.show(m.getMessage());
                    Intent intent = new Intent("CreateGarden");
                    sendBroadcast(intent);
                    finish();
                } else {
                    CustomToast.show(m.getMessage());
                }
            }
        });
    }


    /**
     * Asks the server for one camera's play address, identified by the device id together with the
     * listing id.
     */
    private void GetVideo_URL(String id) {
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_garden_id", gardenDetailInfo.getId());
        map.put("id", id);
        String url = "https://www.garden-merchant.example/api/web/index.php/v1shop/dev/get-video-url";


        VolleyUtil.postObjectApi(url, map, new TypeToken<DataResult<DateBean>>() {
        }.getType(), new ResponseListener<DataResult<DateBean>>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                getlDialog().dismiss();
                showVolleyError(e);
            }

            @Override
            public void onResponse(final DataResult<DateBean> m) {
                getlDialog().dismiss();
                if (m == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == (m.getStatus())) {
                    // RTSP streams play directly; anything else is resolved through the camera SDK first
                    if (m.getData().getUrl().contains("rtsp")) {
                        CameraBean camera = new CameraBean();
                        camera.setPlayUrl(m.getData().getUrl());
                        Intent intent = new Intent(getApplicationContext(), RealTimeVideoPlayerActivity.class);
                        intent.putExtra("camera_bean", camera);
                        startActivity(intent);
                    } else {
                        // Any address without "rtsp" in it is handed to the camera SDK as a camera
                        // id to resolve.
                        refreshCameraurl(m.getData().getUrl());
                    }

                } else {
                    CustomToast.show(m.getMessage());
                }
            }
        });
    }

    /**
     * Resolves a camera id to a live URL through AllcamSdk, using the credentials set in onCreate;
     * success opens the same player screen as the RTSP path, and failure shows a fixed toast.
     */
    private void refreshCameraurl(String videoId) {
        AllcamSdk.getInstance().getCameraLiveUrl(videoId, new ApiCallback<String>() {
            @Override
            public void onResponse(boolean isSuc, int errCode, String videoPalyUrl) {
                if (isSuc) {
                    CameraBean camera = new CameraBean();
                    camera.setPlayUrl(videoPalyUrl);
                    Intent intent = new Intent(getApplicationContext(), RealTimeVideoPlayerActivity.class);
                    intent.putExtra("camera_bean", camera);
                    startActivity(intent);
                } else {
                    CustomToast.show("播放失败");
                }
            }
        });

    }

    /**
     * Looks up a chat user's nickname and logo by uid, sending no token, unlike the other
     * requests; on success it seeds the RongIM cache and opens the chat, so the next contact tap
     * takes the cached path in onClick.
     */
    private void GetUserInfoByUid(final String uid) {
        getlDialog().show();
        Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("uid", uid);
        String url = "https://www.garden-merchant.example/api/web/index.php/v1shop/shop/get-user-info-by-uid";


        VolleyUtil.postObjectApi(url, map, new TypeToken<DataResult<RYUserInfo>>() {
        }.getType(), new ResponseListener<DataResult<RYUserInfo>>() {

            @Override
            public void onErrorResponse(VolleyError e) {
                getlDialog().dismiss();
                showVolleyError(e);
            }

            @Override
            public void onResponse(DataResult<RYUserInfo> m) {
                getlDialog().dismiss();
                if (m == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == (m.getStatus())) {
                    if (m.getData() != null) {
                        // The cache entry is keyed by the same "u_" uid that onClick looks up, and
                        // "&original=0" is appended to the logo URL before it is parsed.
                        RongIM.getInstance().refreshUserInfoCache(new UserInfo(uid, m.getData().getNickname(), Uri.parse(m.getData().getLogo() + "&original=0")));
                        RongIM.getInstance().startPrivateChat(GardenDetailActivity.this, uid, m.getData().getNickname());
                    }
                } else {
                    CustomToast.show(m.getMessage());
                }
            }
        });
    }
}
