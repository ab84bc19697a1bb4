/*
 * Shows the detail screen for one food item of a merchant's shop and lets the merchant act on it.
 * onCreate reads the item id (and an optional "type" extra) from the Intent, binds the views, and
 * starts the detail request. When that request succeeds, the response is stored in foodInfo and
 * setData fills the screen. The verify state and sale state in foodInfo decide the two operation
 * views' labels and whether price and amount are editable, and onClick uses the same state to
 * choose between take-off-sale, restore, delete, save and show-reason. The sale, delete and save
 * requests each broadcast "AddFood" and close the screen when the server answers with status 200.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.FoodInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.util.ScreenUtils;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.view.MyListView;
import com.belrimex.view.MyScrollView;
import com.belrimex.view.SlideShowView;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both back buttons, the comment row and the two operation views,
 * and as the scroll listener that fades the title bar.
 */
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener, MyScrollView.onScrollChangedListener {

    private FrameLayout fl_fooddetail;
    private MyScrollView mScrollView;
    private LinearLayout title_home;
    private ImageView titlebar_home_back;
    private TextView titlebar_name_home;

    private SlideShowView ssv_fooddetail;
    private ImageView iv_back_fooddetail;
    private ImageView iv_pic_fooddetail;
    private TextView tv_name_fooddetail;
    private TextView tv_brand_fooddetail;
    private TextView tv_address_fooddetail;
    private TextView tv_price_fooddetail;
    private TextView tv_priceunit_fooddetail;
    private TextView tv_amount_fooddetail;
    private TextView tv_unit_fooddetail;
    private GridViewForNoScroll gv_services_fooddetail;
    private LinearLayout ll_comment_fooddetail;
    private TextView tv_commentnum_fooddetail;
    private TextView tv_guige_fooddetail;
    private TextView tv_discription_fooddetail;
    private MyListView mylv_fooddetail;
    private WebView wv_fooddetail;
    private EditText et_price_fooddetail;
    private EditText et_amount_fooddetail;
    private TextView tv_operation1_fooddetail;
    private TextView tv_operation2_fooddetail;

    /**
     * Height in pixels of the header picture, measured once after the first layout; it is the
     * scroll distance over which the title bar goes from transparent to opaque. It stays 0 until
     * that layout runs.
     */
    private int mHeight;
    /**
     * Kept in a field so the OK button's listener can dismiss the same popup it sits in.
     */
    private PopupWindow popupWindo;

    /**
     * Null until the detail request returns status 200 with data; setData, onClick, the popup and
     * the sale, delete and save requests all read it.
     */
    private FoodInfo foodInfo;
    private String goods_food_id;
    /**
     * Target sale state for FoodSale: onClick sets "0" just before taking the item off sale and
     * "1" just before restoring it.
     */
    private String is_on_sale;
    private String food_name = "";
    /**
     * Defaults to "" so setData can call equals on it; any non-empty "type" extra makes setData
     * switch the screen to read-only with no operation views.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fooddetail);
        // Reads the extra only when it is present, so type keeps "" instead of taking null when no
        // extra was passed.
        if(getIntent().hasExtra("type")){
            type = getIntent().getStringExtra("type");
        }
        // Sent with the detail request and passed on to the comment screen.
        goods_food_id = getIntent().getStringExtra("goods_food_id");
        initView();
    }

    private void initView() {
        fl_fooddetail = (FrameLayout) findViewById(R.id.fl_fooddetail);
        mScrollView = (MyScrollView) findViewById(R.id.msv_fooddetail);
        title_home = (LinearLayout) findViewById(R.id.title_home);
        titlebar_home_back = (ImageView) findViewById(R.id.titlebar_home_back);
        titlebar_name_home = (TextView) findViewById(R.id.titlebar_name_home);
        ssv_fooddetail = (SlideShowView) findViewById(R.id.ssv_fooddetail);
        iv_back_fooddetail = (ImageView) findViewById(R.id.iv_back_fooddetail);
        iv_pic_fooddetail = (ImageView) findViewById(R.id.iv_pic_fooddetail);
        tv_name_fooddetail = (TextView) findViewById(R.id.tv_name_fooddetail);
        tv_brand_fooddetail = (TextView) findViewById(R.id.tv_brand_fooddetail);
        tv_address_fooddetail = (TextView) findViewById(R.id.tv_address_fooddetail);
        tv_price_fooddetail = (TextView) findViewById(R.id.tv_price_fooddetail);
        tv_priceunit_fooddetail = (TextView) findViewById(R.id.tv_priceunit_fooddetail);
        tv_amount_fooddetail = (TextView) findViewById(R.id.tv_amount_fooddetail);
        tv_unit_fooddetail = (TextView) findViewById(R.id.tv_unit_fooddetail);
        gv_services_fooddetail = (GridViewForNoScroll) findViewById(R.id.gv_services_fooddetail);
        ll_comment_fooddetail = (LinearLayout) findViewById(R.id.ll_comment_fooddetail);
        tv_commentnum_fooddetail = (TextView) findViewById(R.id.tv_commentnum_fooddetail);
        tv_guige_fooddetail = (TextView) findViewById(R.id.tv_guige_fooddetail);
        tv_discription_fooddetail = (TextView) findViewById(R.id.tv_discription_fooddetail);
        mylv_fooddetail = (MyListView) findViewById(R.id.mylv_fooddetail);
        wv_fooddetail = (WebView) findViewById(R.id.wv_fooddetail);
        et_price_fooddetail = (EditText) findViewById(R.id.et_price_fooddetail);
        // Only the price field gets the EditInputFilter from BaseConstant; the amount field keeps
        // the default filters.
        BaseConstant.EditInputFilter filter = new BaseConstant.EditInputFilter(et_price_fooddetail);
        InputFilter[] f = new InputFilter[]{filter};
        et_price_fooddetail.setFilters(f);
        et_amount_fooddetail = (EditText) findViewById(R.id.et_amount_fooddetail);
        tv_operation1_fooddetail = (TextView) findViewById(R.id.tv_operation1_fooddetail);
        tv_operation2_fooddetail = (TextView) findViewById(R.id.tv_operation2_fooddetail);
        titlebar_home_back.setOnClickListener(this);
        iv_back_fooddetail.setOnClickListener(this);
        ll_comment_fooddetail.setOnClickListener(this);
        tv_operation1_fooddetail.setOnClickListener(this);
        tv_operation2_fooddetail.setOnClickListener(this);
        mScrollView.addOnScrollChangedListener(this);
        // Heights are only known after layout, so the header height is read here and not in
        // onCreate.
        fl_fooddetail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this body run only once, even though later
                // layouts fire the same callback.
                fl_fooddetail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mHeight = iv_pic_fooddetail.getHeight();
                // Applies the title bar state for the current offset, so the bar looks right
                // before the user scrolls.
                onScrollChanged(mScrollView.getScrollY());
            }
        });
        // Called after every view is bound and listened to, because the response handler fills
        // those views.
        FoodDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_home_back:
            case R.id.iv_back_fooddetail:
                finish();
                break;
            case R.id.ll_comment_fooddetail:
                Intent intent = new Intent();
                intent.setClass(this, FoodCommentActivity.class);
                intent.putExtra("goods_food_id", goods_food_id);
                startActivity(intent);
                break;
            case R.id.tv_operation1_fooddetail:
                // verify_state "1" and on sale: take it off sale; "1" and off sale: delete; "-1":
                // delete; any other verify state: nothing. This matches the labels setData puts on
                // this view.
                if (foodInfo.getVerify_state().equals("1")) {
                    if(foodInfo.getIs_on_sale().equals("1")) {
                        is_on_sale = "0";
                        FoodSale();
                    }else{
                        FoodDelete();
                    }
                }else if(foodInfo.getVerify_state().equals("-1")){
                    FoodDelete();
                }
                break;
            case R.id.tv_operation2_fooddetail:
                // verify_state "1" and on sale: save the edited price and amount; "1" and off
                // sale: put it back on sale; "-1": show the refusal reason; any other state:
                // nothing.
                if (foodInfo.getVerify_state().equals("1")) {
                    if(foodInfo.getIs_on_sale().equals("1")) {
                        FoodUpdate();
                    }else{
                        is_on_sale = "1";
                        FoodSale();
                    }
                }else if(foodInfo.getVerify_state().equals("-1")){
                    showPopupWindow();
                }
                break;
        }
    }

    /**
     * Builds a popup the size of the whole display from pw_dialog1 and shows the verify reason
     * from foodInfo in it.
     */
    private void showPopupWindow() {

        View alert_view = LayoutInflater.from(this).inflate(R.layout.pw_dialog1, null);
        Button btn_ok = (Button) alert_view.findViewById(R.id.btn_ok);
        TextView tv_content = (TextView) alert_view.findViewById(R.id.tv_content);
        // An empty reason shows the fixed label text instead of a blank box.
        if (foodInfo.getVerify_reason().equals("")) {
            tv_content.setText("拒绝原因");
        } else {
            tv_content.setText(foodInfo.getVerify_reason());
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindo.dismiss();
            }
        });
        Display disp = this.getWindowManager().getDefaultDisplay();
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        popupWindo = new PopupWindow(alert_view, disp.getWidth(), disp.getHeight(), true);
        popupWindo.setOutsideTouchable(true);
        popupWindo.setFocusable(true);
        // An empty ColorDrawable is used as the background; on older Android versions a
        // PopupWindow needs a background before outside touches can dismiss it.
        ColorDrawable cd = new ColorDrawable();
        popupWindo.setBackgroundDrawable(cd);
        // 让弹出框覆盖在状态栏之上
        this.fitPopupWindowOverStatusBar(popupWindo);
        popupWindo.showAtLocation(alert_view, Gravity.CENTER, 0, 0);

    }

    /**
     * Works in minutes since midnight, both ends inclusive: 14:00 is 840 and 14:30 is 870, so
     * 14:30 returns true and 14:31 (871) returns false. The 16:00–16:30 window works the same way.
     */
    private boolean isInTime(){
        Calendar ca = Calendar.getInstance();
        int hour = ca.get(Calendar.HOUR_OF_DAY);// 24小时制
        int minute = ca.get(Calendar.MINUTE);
        int n = hour * 60 + minute;
        if ((n >= 14 * 60) && (n <= 14 * 60 + 30)) {// 14:00~14:30
            return true;
        }
        if ((n >= 16 * 60) && (n <= 16 * 60 + 30)) {// 16:00~16:30
            return true;
        }
        return false;
    }

    @Override
    public void onScrollChanged(int scrollY) {
        if (scrollY <= 0) {
            title_home.setBackgroundColor(Color.argb(0, 63, 195, 162));
            titlebar_home_back.setVisibility(View.GONE);
            titlebar_name_home.setVisibility(View.GONE);
        } else if (scrollY > 0 && scrollY <= mHeight) {
            float scale = (float) scrollY / mHeight;
            title_home.setBackgroundColor(Color.argb((int) (255 * scale), 63, 195, 162));
            // The back button and title only appear once the bar is more than 30% opaque.
            if (scale > 0.3) {
                titlebar_home_back.setVisibility(View.VISIBLE);
                titlebar_name_home.setVisibility(View.VISIBLE);
            } else {
                titlebar_home_back.setVisibility(View.GONE);
                titlebar_name_home.setVisibility(View.GONE);
            }
        } else {
            title_home.setBackgroundColor(Color.argb(255, 63, 195, 162));
            titlebar_home_back.setVisibility(View.VISIBLE);
            titlebar_name_home.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills every view from foodInfo. FoodDetail calls it only after a status 200 response with
     * non-null data.
     */
    private void setData() {
        getImageLoader().displayImage(foodInfo.getPic(), iv_pic_fooddetail, getImageLoaderOptions());
        tv_name_fooddetail.setText(foodInfo.getName());
        tv_brand_fooddetail.setText("（" + foodInfo.getBrand() + "）");
        tv_address_fooddetail.setText(foodInfo.getFrom_place());
        tv_price_fooddetail.setText(foodInfo.getPrice());
        tv_priceunit_fooddetail.setText(" 元/" + foodInfo.getUnit());
        tv_amount_fooddetail.setText(foodInfo.getLeft_amount());
        tv_unit_fooddetail.setText(" " + foodInfo.getUnit());
        // The edit fields start with the current price and amount, so saving without edits sends
        // the same values back.
        et_price_fooddetail.setText(foodInfo.getPrice());
        et_amount_fooddetail.setText(foodInfo.getLeft_amount());
        tv_commentnum_fooddetail.setText("评价（" + foodInfo.getComment_num() + "）");
        // Joins the attributes as "key：value" pairs separated by two spaces. For example,
        // [(A,1),(B,2)] gives "A：1  B：2". An empty list shows the fixed placeholder text.
        if (foodInfo.getGoods_food_attrs().size() > 0) {
            String name = "";
            for (int i = 0; i < foodInfo.getGoods_food_attrs().size(); i++) {
                if (i == 0) {
                    name = foodInfo.getGoods_food_attrs().get(0).getKey() + "："
                            + foodInfo.getGoods_food_attrs().get(0).getValue();
                } else {
                    name += "  " + foodInfo.getGoods_food_attrs().get(i).getKey() + "："
                            + foodInfo.getGoods_food_attrs().get(i).getValue();
                }
            }
            tv_guige_fooddetail.setText(name);
        } else {
            tv_guige_fooddetail.setText("无");
        }
        // Splits the comma-separated services into grid items, so "a,b" shows two cells. A null or
        // empty value leaves the grid without an adapter.
        if (foodInfo.getSpecial_service() != null && !foodInfo.getSpecial_service().equals("")) {
            showgridList(Arrays.asList(foodInfo.getSpecial_service().split(",")));
        }
        // Copies the banner URLs into an array for the slideshow; the click listener passed with
        // them does nothing.
        if (foodInfo.getGoods_banners() != null && foodInfo.getGoods_banners().size() > 0) {
            String[] imageUrls = new String[foodInfo.getGoods_banners().size()];
            for (int i = 0; i < foodInfo.getGoods_banners().size(); i++) {
                imageUrls[i] = foodInfo.getGoods_banners().get(i).getUrl();
            }
            ssv_fooddetail.initAndSetImagesUrl(imageUrls, new SlideShowView.OnImageClickListener() {
                @Override
                public void onClick(View view, int position) {
                }
            });
        }
        // An HTML description takes precedence: the plain text and the picture list are hidden and
        // only the WebView shows content. Otherwise the text and the picture list are used.
        if (foodInfo.getDescribe_html() != null && !foodInfo.getDescribe_html().equals("")) {
            tv_discription_fooddetail.setVisibility(View.GONE);
            mylv_fooddetail.setVisibility(View.GONE);
            wv_fooddetail.setVisibility(View.VISIBLE);

            WebSettings webSettings = wv_fooddetail.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            webSettings.setUseWideViewPort(true);
            webSettings.setDisplayZoomControls(false);//不显示缩放的按钮
            // The body is wrapped by getHtmlData. With a null base URL, WebView uses about:blank
            // as the page's base.
            String datass = getHtmlData(foodInfo.getDescribe_html());
            wv_fooddetail.loadDataWithBaseURL(null, "" + datass, "text/html", "UTF-8", null);
        } else {
            tv_discription_fooddetail.setVisibility(View.VISIBLE);
            mylv_fooddetail.setVisibility(View.VISIBLE);
            wv_fooddetail.setVisibility(View.GONE);
            tv_discription_fooddetail.setText(foodInfo.getDiscription());
            if (foodInfo.getGoods_pics() != null && foodInfo.getGoods_pics().size() > 0) {
                showList(foodInfo.getGoods_pics());
            }
        }
        // Both operation views are made visible first, and the state branches below may hide them
        // again.
        tv_operation1_fooddetail.setVisibility(View.VISIBLE);
        tv_operation2_fooddetail.setVisibility(View.VISIBLE);
        // verify_state "1" and on sale: price and amount are editable and the labels are
        // take-off-sale and save. "1" and off sale: read-only, with delete and restore labels.
        if (foodInfo.getVerify_state().equals("1")) {
            if (foodInfo.getIs_on_sale().equals("1")){//在售中
                tv_operation1_fooddetail.setText("下 架");
                tv_operation2_fooddetail.setText("保 存");
                et_price_fooddetail.setVisibility(View.VISIBLE);
                et_amount_fooddetail.setVisibility(View.VISIBLE);
                tv_price_fooddetail.setVisibility(View.GONE);
                tv_amount_fooddetail.setVisibility(View.GONE);
            }else{//已下架
                tv_operation1_fooddetail.setText("删 除");
                tv_operation2_fooddetail.setText("恢 复");
                et_price_fooddetail.setVisibility(View.GONE);
                et_amount_fooddetail.setVisibility(View.GONE);
                tv_price_fooddetail.setVisibility(View.VISIBLE);
                tv_amount_fooddetail.setVisibility(View.VISIBLE);
            }

        } else {
            // Any state other than "1" starts read-only with no operation views; "-1" then shows
            // them again with delete and refusal-reason labels.
            setview();
            if (foodInfo.getVerify_state().equals("-1")) {
                tv_operation1_fooddetail.setVisibility(View.VISIBLE);
                tv_operation2_fooddetail.setVisibility(View.VISIBLE);
                tv_operation1_fooddetail.setText("删 除");
                tv_operation2_fooddetail.setText("拒绝原因");
                et_price_fooddetail.setVisibility(View.GONE);
                et_amount_fooddetail.setVisibility(View.GONE);
                tv_price_fooddetail.setVisibility(View.VISIBLE);
                tv_amount_fooddetail.setVisibility(View.VISIBLE);
            }
        }
        // A non-empty type overrides all of the above and leaves the screen read-only with no
        // operation views.
        if (!type.equals("")) {
            setview();
        }
    }

    // 将内容包装成完整的HTML页面，图片宽度自适应
    private String getHtmlData(String bodyHTML) {
        // The viewport fixes the page width to the device width and turns off user scaling; the
        // style shrinks images to fit the container width and keeps their aspect ratio.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
        return head + bodyHTML + "</body></html>";
    }

    /**
     * Read-only layout: hides both operation views and the edit fields and shows the plain price
     * and amount texts.
     */
    private void setview() {
        tv_operation1_fooddetail.setVisibility(View.GONE);
        tv_operation2_fooddetail.setVisibility(View.GONE);
        et_price_fooddetail.setVisibility(View.GONE);
        et_amount_fooddetail.setVisibility(View.GONE);
        tv_price_fooddetail.setVisibility(View.VISIBLE);
        tv_amount_fooddetail.setVisibility(View.VISIBLE);
    }

    //服务展示
    private void showgridList(List<String> list) {
        // Each service cell shows its text in orange next to the same fixed icon.
        CommonAdapter serviceAdapter = new CommonAdapter<String>(this, list, R.layout.item_service) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.tv_service, item);
                helper.setTextcolor(R.id.tv_service, getResources().getColor(R.color.orange));
                helper.getView(R.id.iv_service).setBackgroundResource(R.mipmap.fbcp_xzb);
            }
        };
        gv_services_fooddetail.setAdapter(serviceAdapter);
    }

    //图片展示
    private void showList(List<FoodInfo.picsInfo> list) {
        // Each row loads its picture through the ImageLoader singleton and sizes the view only
        // when the bitmap arrives.
        CommonAdapter listAdapter = new CommonAdapter<FoodInfo.picsInfo>(this, list, R.layout.item_pic_gardendetail) {
            @Override
            public void convert(ViewHolder helper, final FoodInfo.picsInfo item) {
                // Declared final so the asynchronous load callback can reach the row's view.
                final ImageView iv_pic = (ImageView) helper.getView(R.id.iv_pic);
                ImageLoader.getInstance().loadImage(item.getUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The width is the screen width minus 20dp, and the height keeps the
                        // bitmap's aspect ratio. For example, on a 1080 px screen at density 3,
                        // WIDTH is 1080 - 60 = 1020; an 800x600 bitmap then gets height
                        // 600*1020/800 = 765. The multiplication comes before the division so
                        // integer division loses less.
                        int screenW = ScreenUtils.getInstance().getWidth();
                        int WIDTH = screenW - ScreenUtils.dp2px(mContext, 20);
                        ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
                        params.width = WIDTH;
                        int height = loadedImage.getHeight();
                        int width = loadedImage.getWidth();
                        params.height = height * WIDTH / width;
                        iv_pic.setLayoutParams(params);
                        iv_pic.setImageBitmap(loadedImage);
                    }
                });
            }
        };
        mylv_fooddetail.setAdapter(listAdapter);
    }

    /**
     * 商品详情
     */
    private void FoodDetail() {
        // The loading dialog is shown here and dismissed first in both callbacks, so it closes on
        // success and on failure.
        getlDialog().show();
        // The base request map from VolleyUtil gets the stored user token and the item id added to
        // it.
        final Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_food_id", goods_food_id);
        // The response is parsed as DataResult<FoodInfo>. Status 200 with data stores the item and
        // renders it; 200 without data only closes the dialog; 100 sends the user to login; any
        // other status shows the server message.
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/food/item", map, new TypeToken<DataResult<FoodInfo>>() {
        }.getType(), new ResponseListener<DataResult<FoodInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<FoodInfo> response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == response.getStatus()) {
                    if (response.getData() != null) {
                        foodInfo = response.getData();
                        setData();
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
     * Sends the loaded item's id and is_on_sale, which onClick must set first. Status 200 shows
     * the server message, broadcasts "AddFood" and closes the screen. Any other status only shows
     * the message, with no login redirect for 100.
     */
    private void FoodSale() {
        getlDialog().show();
        final Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_food_id", foodInfo.getId());
        map.put("is_on_sale", is_on_sale);
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/food/sale", map, new TypeToken<DataResult<UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<UserInfo>>() {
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
                if (200 == response.getStatus()) {
                    CustomToast.show(response.getMessage());
                    // Other screens registered for the "AddFood" action are told about the change
                    // before this one finishes.
                    Intent broadIntent = new Intent("AddFood");
                    sendBroadcast(broadIntent);
                    finish();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Deletes the loaded item by id. Success and failure are handled the same way as in FoodSale.
     */
    private void FoodDelete() {
        getlDialog().show();
        final Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_food_id", foodInfo.getId());
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/food/delete", map, new TypeToken<DataResult<UserInfo>>() {
        }.getType(), new ResponseListener<DataResult<UserInfo>>() {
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
                if (200 == response.getStatus()) {
                    CustomToast.show(response.getMessage());
                    Intent broadIntent = new Intent("AddFood");
                    sendBroadcast(broadIntent);
                    finish();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }

    /**
     * Sends the trimmed text of the price and amount fields as they are, along with the loaded
     * item's id. The response is parsed as a raw DataResult because only its status and message
     * are read.
     */
    private void FoodUpdate() {
        getlDialog().show();
        final Map<String, String> map = VolleyUtil.getRequestMap(this);
        map.put("token", LocalData.getInstance().getUserInfo().getToken());
        map.put("goods_food_id", foodInfo.getId());
        map.put("price", et_price_fooddetail.getText().toString().trim());
        map.put("left_amount", et_amount_fooddetail.getText().toString().trim());
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/food/update-price-and-num", map, new TypeToken<DataResult>() {
        }.getType(), new ResponseListener<DataResult>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult response) {
                getlDialog().dismiss();
                if (response == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                }
                if (200 == response.getStatus()) {
                    Intent broadIntent = new Intent("AddFood");
                    sendBroadcast(broadIntent);
                    // On success a fixed toast is shown instead of the server message, after the
                    // "AddFood" broadcast and before the screen closes.
                    CustomToast.show("保存成功");
                    finish();
                } else {
                    CustomToast.show(response.getMessage());
                }
            }
        });
    }

}
