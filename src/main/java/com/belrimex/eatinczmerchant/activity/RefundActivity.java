/*
 * Shows the details of one shop refund request and lets the merchant accept or reject it with a
 * typed remark. onCreate reads the refund id from the intent, and initView binds the views and
 * then calls GardenSale. GardenSale posts that id and, on status 200 with data, stores the result
 * in refundDetailInfo and calls setData to fill the views and the picture grid. Each action button
 * first sets the shared is_pass field and then opens showInputDialog. Confirming the dialog passes
 * is_pass and the remark to OrderRefundVerify, which on success broadcasts "OrderRefundRefresh"
 * and closes the screen.
 */
package com.belrimex.eatinczmerchant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.RefundDetailInfo;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.view.GridViewForNoScroll;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RefundActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_refund_reason;
    private ImageButton imgbtn_bh,imgbtn_ty;
    private TextView tv_refund_type,tv_refund_reason,tv_refund_name,tv_refund_phone,tv_refund_orderno,tv_refund_money,tv_refund_explain,tv_refund_time,tv_refund_code;
    private GridViewForNoScroll gv_refund;
    private LinearLayout ll_refund;
    private RefundDetailInfo refundDetailInfo;
    /**
     * Taken from the "order_shop_refund_id" intent extra and sent as the same key in both the
     * detail and the verify request.
     */
    private String order_shop_refund_id = "";
    /**
     * Filled by setData with the refund's picture URLs. The same list backs the grid adapter and
     * is passed whole to the image viewer.
     */
    private ArrayList<String> picurlList=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        // Must be read before initView, because initView ends by sending the detail request, which
        // uses this id.
        order_shop_refund_id = getIntent().getStringExtra("order_shop_refund_id");
        initView();
    }

    private void initView() {
        setTitleBack();
        setTitleName("退款详情");
        tv_refund_name = (TextView)findViewById(R.id.tv_refund_name);
        tv_refund_phone = (TextView)findViewById(R.id.tv_refund_phone);
        tv_refund_orderno = (TextView)findViewById(R.id.tv_refund_orderno);
        ll_refund = (LinearLayout)findViewById(R.id.ll_refund);
        tv_refund_type = (TextView)findViewById(R.id.tv_refund_type);
        tv_refund_money = (TextView)findViewById(R.id.tv_refund_money);
        tv_refund_explain = (TextView)findViewById(R.id.tv_refund_explain);
        tv_refund_time = (TextView)findViewById(R.id.tv_refund_time);
        tv_refund_code = (TextView)findViewById(R.id.tv_refund_code);
        gv_refund = (GridViewForNoScroll)findViewById(R.id.gv_refund);
        imgbtn_bh = (ImageButton)findViewById(R.id.imgbtn_bh);
        imgbtn_ty = (ImageButton)findViewById(R.id.imgbtn_ty);
        ll_refund_reason = (LinearLayout)findViewById(R.id.ll_refund_reason);
        tv_refund_reason = (TextView)findViewById(R.id.tv_refund_reason);
        imgbtn_bh.setOnClickListener(this);
        imgbtn_ty.setOnClickListener(this);
        // Opens the viewer with every picture URL plus the tapped index, so tapping the third cell
        // passes selectPos 2.
        gv_refund.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                intent.setClass(RefundActivity.this, ImagePageActivity.class);
                intent.putExtra("picurlList",picurlList);
                intent.putExtra("selectPos",position);
                startActivity(intent);
            }
        });
        // Runs after every view is bound, so setData in the response callback can fill them.
        GardenSale();
    }

    @Override
    public void onClick(View v) {
        // imgbtn_bh sets is_pass to "2" and imgbtn_ty sets it to "1". The value is not sent yet:
        // it waits in the field until the dialog is confirmed.
        switch (v.getId()){
            case R.id.imgbtn_bh:
                is_pass = "2";
                showInputDialog(this);
                break;
            case R.id.imgbtn_ty:
                is_pass = "1";
                showInputDialog(this);
                break;
        }
    }

    /**
     * Read only when the dialog's confirm button fires, not when the dialog is built, so it holds
     * whichever button was clicked last.
     */
    private String is_pass = "";
    /**
     * Builds a non-cancelable dialog from dialog_inputtext. Both buttons hide the keyboard and
     * dismiss the dialog, and only the confirm button then submits the review.
     */
    public void showInputDialog(final Activity mActivity) {
        final AlertDialog builder = new AlertDialog.Builder(mActivity).create();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_inputtext, null);
        final EditText et_remark = (EditText) view.findViewById(R.id.et_remark);
        ImageView ivCancle = (ImageView) view.findViewById(R.id.iv_qx);
        ImageView ivConfirm = (ImageView) view.findViewById(R.id.iv_qd);
        ivCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(builder.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                builder.dismiss();
            }
        });
        ivConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(mActivity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(builder.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                builder.dismiss();
                // The remark is trimmed, and an empty remark is still submitted as the reason.
                OrderRefundVerify(is_pass,et_remark.getText().toString().trim());
            }
        });
        // show() comes first because the AlertDialog builds its own content while showing. Calling
        // getWindow().setContentView afterwards replaces that content with the custom view.
        builder.show();
        //点击旁边的地方不会消失
        builder.setCancelable(false);
        builder.getWindow().setContentView(view);
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 允许对话框中的输入框获得焦点并弹出输入法
        builder.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //设置显示键盘
        builder.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // A 200 ms delay lets the dialog window attach before the field takes focus and the
        // keyboard is requested.
        et_remark.postDelayed(new Runnable() {
            public void run() {
                et_remark.setFocusable(true);
                et_remark.setFocusableInTouchMode(true);
                et_remark.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) et_remark.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_remark, 0);
            }
        }, 200);
    }

    /**
     * A state of "0" shows the action buttons and hides the reason row, and any other state does
     * the reverse. A refund_type of "1" picks the first label, and every other value picks the
     * second.
     */
    private void setData() {
        if(refundDetailInfo.getOrder_shop_refund().getState().equals("0")){
            ll_refund.setVisibility(View.VISIBLE);
            ll_refund_reason.setVisibility(View.GONE);
        }else{
            ll_refund.setVisibility(View.GONE);
            ll_refund_reason.setVisibility(View.VISIBLE);
        }
        if(refundDetailInfo.getOrder_shop_refund().getRefund_type().equals("1")){
            tv_refund_type.setText("仅退款");
        }else{
            tv_refund_type.setText("退货退款");
        }
        tv_refund_name.setText(refundDetailInfo.getOrderShop().getContact_person());
        tv_refund_phone.setText(refundDetailInfo.getOrderShop().getContact_phone());
        tv_refund_orderno.setText(refundDetailInfo.getOrderShop().getTrade_no());
        // The amount is shown as returned, with the currency unit appended as text.
        tv_refund_money.setText(refundDetailInfo.getOrder_shop_refund().getPrice_all()+"元");
        tv_refund_explain.setText(refundDetailInfo.getOrder_shop_refund().getRemark());
        tv_refund_time.setText(refundDetailInfo.getOrder_shop_refund().getCreate_time());
        tv_refund_code.setText(refundDetailInfo.getOrder_shop_refund().getTrade_no());
        tv_refund_reason.setText(refundDetailInfo.getOrder_shop_refund().getReason());
        // With a null or empty picture list, the grid never gets an adapter and stays empty.
        if(refundDetailInfo.getOrder_shop_refund_pics()!=null&&refundDetailInfo.getOrder_shop_refund_pics().size()>0){
            for(int i=0;i<refundDetailInfo.getOrder_shop_refund_pics().size();i++){
                picurlList.add(refundDetailInfo.getOrder_shop_refund_pics().get(i).getPic());
            }
            showList(picurlList);
        }
    }

    /**
     * Each cell loads its URL into item_iv_pic through the base class image loader and its shared
     * options.
     */
    private void showList(final List<String> list) {
        CommonAdapter<String> slideAdapter = new CommonAdapter<String>(this, list, R.layout.item_pic) {
            @Override
            public void convert(ViewHolder holder, String pic) {
                ImageView iv_pic = (ImageView) holder.getView(R.id.item_iv_pic);
                getImageLoader().displayImage(pic, iv_pic, getImageLoaderOptions());
            }
        };
        gv_refund.setAdapter(slideAdapter);
    }

    /**
     * 退款详情
     */
    private void GardenSale() {
        // The loading dialog is dismissed first in both callbacks, so it closes whatever the
        // outcome.
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("order_shop_refund_id", order_shop_refund_id);
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the body
        // as DataResult<RefundDetailInfo>.
        Type type = new TypeToken<DataResult<RefundDetailInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/order/order-shop-refund-detail", params, type, new ResponseListener<DataResult<RefundDetailInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<RefundDetailInfo> dataResult) {
                getlDialog().dismiss();
                // A null result shows a generic failure toast. Status 200 renders only when data
                // is present, status 100 sends the user to login, and any other status shows the
                // server message.
                if (dataResult == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                } else if (200 == dataResult.getStatus()) {
                    if (dataResult.getData() != null) {
                        refundDetailInfo = dataResult.getData();
                        setData();
                    }
                } else if (100 == dataResult.getStatus()) {
                    toLogin();
                } else {
                    CustomToast.show(dataResult.getMessage());
                }
            }
        });
    }

    /**
     * 审核退款
     */
    private void OrderRefundVerify(String is_pass,String reason) {
        getlDialog().show();
        Map<String, String> params = VolleyUtil.getRequestMap(this);
        params.put("token", LocalData.getInstance().getUserInfo().getToken());
        params.put("order_shop_refund_id", order_shop_refund_id);
        params.put("is_pass", is_pass);
        params.put("reason", reason);
        // The body is parsed as DataResult<UserInfo>, but only its status and message are read.
        Type type = new TypeToken<DataResult<UserInfo>>() {
        }.getType();
        VolleyUtil.postObjectApi("https://www.merchant-api.example/api/web/index.php/v1shop/order/order-shop-refund-verify", params, type, new ResponseListener<DataResult<UserInfo>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                getlDialog().dismiss();
                showVolleyError(error);
            }

            @Override
            public void onResponse(DataResult<UserInfo> dataResult) {
                getlDialog().dismiss();
                if (dataResult == null) {
                    CustomToast.show(getString(R.string.http_request_fail));
                    return;
                } else if (200 == dataResult.getStatus()) {
                    // Listeners for the "OrderRefundRefresh" action are notified before this
                    // screen closes, so the list can reload the reviewed refund.
                    Intent intent = new Intent("OrderRefundRefresh");
                    sendBroadcast(intent);
                    finish();
                } else {
                    CustomToast.show(dataResult.getMessage());
                }
            }
        });
    }
}
