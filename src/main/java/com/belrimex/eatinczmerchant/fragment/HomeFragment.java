/*
 * Shows the merchant home screen with sales statistics and the unread chat count. onCreate
 * registers a receiver for the broadcast NotificationReceiver sends, so each arriving push
 * refreshes the badge, and onDestroy unregisters it. initView binds the views, wires the help and
 * chat icons, and loads statistics once per view. onResume refreshes the badge when the IM client
 * is connected and the user is logged in. The statistics response fills the totals, today's
 * figures from the last day entry, and the chart of recent days.
 */
package com.belrimex.eatinczmerchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.activity.ConversationListActivity;
import com.belrimex.eatinczmerchant.activity.WebActivity;
import com.belrimex.eatinczmerchant.base.BaseFragment;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.StatisticInfo;
import com.belrimex.view.ChartView;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Map;

/**
 * 首页经营统计
 */
public class HomeFragment extends BaseFragment {

    private static final String ARG_INDEX = "index";

    private int index;

    private ImageView iv_kf_home, iv_help;

    private TextView tv_unreadnum;

    private ChartView cv_chartView;

    private TextView tv_totalmoney, tv_monthorder, tv_totalorder, tv_money_today, tv_order_today;
    //消息监听
    BroadcastReceiver mListenerID = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UnreadCount();
        }
    };

    public static HomeFragment newInstance(int index) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBoardCast();// 每个实例注册一次，与 onDestroy 的注销成对
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    private void setBoardCast() {
        //注册消息广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.belrimex.eatinczmerchant.PushNotificationMessage");
        // Registers on the host activity, which must be attached at this point; in onCreate it is.
        getActivity().registerReceiver(mListenerID, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销消息广播
        getActivity().unregisterReceiver(mListenerID);
    }

    private void initView(View view) {

        iv_kf_home = (ImageView) view.findViewById(R.id.iv_kf_home);
        iv_help = (ImageView) view.findViewById(R.id.iv_help);

        cv_chartView = (ChartView) view.findViewById(R.id.cv_chartView);

        tv_totalmoney = (TextView) view.findViewById(R.id.tv_totalmoney);
        tv_monthorder = (TextView) view.findViewById(R.id.tv_monthorder);
        tv_totalorder = (TextView) view.findViewById(R.id.tv_totalorder);
        tv_money_today = (TextView) view.findViewById(R.id.tv_money_today);
        tv_order_today = (TextView) view.findViewById(R.id.tv_order_today);
        tv_unreadnum = (TextView) view.findViewById(R.id.tv_unreadnum);

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // Opens the help page in WebActivity with a url and a title.
                intent.putExtra("url", "http://www.eatery.example/web/help.html");
                intent.putExtra("titleName", "帮助信息");
                startActivity(intent);
            }
        });
        iv_kf_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ConversationListActivity.class));
            }
        });

        // Runs each time the view is created, so statistics reload whenever the view is rebuilt.
        GetStatisticInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed only when the IM instance and client exist, the connection is not
        // DISCONNECTED, and the user is logged in. Broadcasts call UnreadCount without these
        // checks.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null && RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            if (BaseConstant.isLogin()) {
                UnreadCount();
            }
        }
    }

    /**
     * 刷新未读消息数
     */
    private void UnreadCount() {

        // Only a positive total shows the badge; for example, 3 shows "3". Zero hides it.
        if (RongIM.getInstance().getTotalUnreadCount() > 0) {
            tv_unreadnum.setText("" + RongIM.getInstance().getTotalUnreadCount());
            tv_unreadnum.setVisibility(View.VISIBLE);
        } else {
            tv_unreadnum.setVisibility(View.GONE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The chart is null before the view exists. Hiding the fragment dismisses its popup, and
        // showing it again redisplays the details at the last clicked index.
        if (cv_chartView != null) {
            if (hidden) {
                if (cv_chartView.mPopWin != null)
                    cv_chartView.mPopWin.dismiss();
            } else {
                cv_chartView.showDetails(cv_chartView.clickIndex);
            }
        }
    }


    private void GetStatisticInfo() {

            getlDialog().show();
            Map<String, String> requestMap = VolleyUtil.getRequestMap(getActivity());
            requestMap.put("token", LocalData.getInstance().getUserInfo().getToken());

            VolleyUtil.postObjectApi("https://www.eatery.example/api/web/index.php/v1shop/statistic/get-statistic-info", requestMap, new TypeToken<DataResult<StatisticInfo>>() {
            }.getType(), new ResponseListener<DataResult<StatisticInfo>>() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    getlDialog().dismiss();
                    showVolleyError(error);
                }

                @Override
                public void onResponse(DataResult<StatisticInfo> data) {
                    getlDialog().dismiss();
                    if (data == null) {
                        CustomToast.show(getString(R.string.http_request_fail));
                        return;
                    }
                    if (200 == data.getStatus()) {
                        if (data.getData() != null) {

                            // An empty day list leaves every statistic view unchanged.
                            if (data.getData().getNewest_7_day_data().size() > 0) {

                                tv_totalmoney.setText(data.getData().getTotal_money());
                                tv_monthorder.setText(data.getData().getThis_month_order_num());
                                tv_totalorder.setText(data.getData().getTotal_order_num());

                                // The last entry is taken as today; with 7 entries that is index
                                // 6.
                                int size = data.getData().getNewest_7_day_data().size();
                                tv_money_today.setText(data.getData().getNewest_7_day_data().get(size - 1).getMoney());
                                tv_order_today.setText(data.getData().getNewest_7_day_data().get(size - 1).getNum());


                                String[] xlabels = new String[data.getData().getNewest_7_day_data().size()];
                                String[] value = new String[data.getData().getNewest_7_day_data().size()];

                                for (int i = 0; i < data.getData().getNewest_7_day_data().size(); i++) {
                                    // Keeps characters 5 through 9, which is the MM-dd part of a
                                    // yyyy-MM-dd string. A date shorter than 10 characters throws
                                    // StringIndexOutOfBoundsException.
                                    xlabels[i] = data.getData().getNewest_7_day_data().get(i).getDate().substring(5, 10);
                                    value[i] = data.getData().getNewest_7_day_data().get(i).getMoney();
                                }

                                // The title, labels and values are all set before fresh redraws
                                // the chart.
                                cv_chartView.setTitle("");
                                cv_chartView.setxLabel(xlabels);
                                cv_chartView.setData(value);

                                cv_chartView.fresh();
                            }

                        }
                    } else if (100 == data.getStatus()) {
                        // Status 100 sends the user to log in.
                        toLogin();
                    } else {
                        CustomToast.show(data.getMessage());
                    }
                }
            });

    }


}
