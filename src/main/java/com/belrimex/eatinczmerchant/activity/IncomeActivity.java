/*
 * Shows the merchant's money log for a date range. Both date labels start as today, and each fetch
 * posts the token, the range widened to a full day at each end, the page number and a page size of
 * 10. Pull-to-refresh and any accepted date change go through resetPageData, which returns to page
 * 1 and discards the list and adapter. Load-more advances pageIndex only when the last page held
 * exactly 10 rows. Each successful response rewrites the outgoing, incoming and balance totals and
 * adds its rows. A failed request steps pageIndex back so the same page is requested again, and
 * status 100 sends the user to login.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.adapter.CommonAdapter;
import com.belrimex.eatinczmerchant.adapter.ViewHolder;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.InComeInfo;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.view.CustomToast;
import com.belrimex.view.DatePickerPopWin;
import com.belrimex.view.OnTimeSetListener;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IncomeActivity extends BaseActivity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
	private ImageView iv_back_income;
	private TextView tv_tx_income;
	TextView tv_startime_income, tv_endtime_income, tv_outmoney_income, tv_inmoney_income, tv_totalmoney_income;
	double totalmoney;
	LinearLayout ll_startime_income, ll_endtime_income;
	private DatePickerPopWin datePickerPopWin;
	private BGARefreshLayout mRefreshLayout;
	private ListView lv_income;
	/**
	 * Number of rows in the last successful page; 0 when that page was empty, which ends paging.
	 */
	private int listsize = 0;
	CommonAdapter commAdapter;
	/**
	 * Page numbers sent to the server start at 1.
	 */
	private int pageIndex = 1;
	List<InComeInfo.InComeListInfo> list = new ArrayList<InComeInfo.InComeListInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		initView();
	}

	private void initView() {
		iv_back_income = (ImageView) findViewById(R.id.iv_back_income);
		tv_tx_income = (TextView) findViewById(R.id.tv_tx_income);

		iv_back_income.setOnClickListener(this);
		tv_tx_income.setOnClickListener(this);
		tv_startime_income = (TextView) findViewById(R.id.tv_startime_income);
		tv_endtime_income = (TextView) findViewById(R.id.tv_endtime_income);
		tv_outmoney_income = (TextView) findViewById(R.id.tv_outmoney_income);
		tv_inmoney_income = (TextView) findViewById(R.id.tv_inmoney_income);
		tv_totalmoney_income = (TextView) findViewById(R.id.tv_totalmoney_income);
		ll_startime_income = (LinearLayout) findViewById(R.id.ll_startime_income);
		ll_endtime_income = (LinearLayout) findViewById(R.id.ll_endtime_income);
		ll_startime_income.setOnClickListener(this);
		ll_endtime_income.setOnClickListener(this);

		// This yyyy-MM-dd pattern is the same one getTime parses and the request appends
		// time-of-day to, so all three must stay in step.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String dateStr = formatter.format(curDate);
		tv_startime_income.setText(dateStr);
		tv_endtime_income.setText(dateStr);


		mRefreshLayout = (BGARefreshLayout) findViewById(R.id.rl_listview_refresh);
		mRefreshLayout.setDelegate(this);
		mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);

		lv_income = (ListView) findViewById(R.id.lv_listview);
		lv_income.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// position indexes list, which showList passes to the adapter as its data. A row
				// whose remark contains the withdrawal word opens the withdrawal list.
				if(list.get(position).getRemark().contains("提现")){
					startActivity(new Intent(IncomeActivity.this, WithDrawalsListActivity.class));
				}
			}
		});
		IncomeList();
	}

	@Override
	public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
		resetPageData();
	}

	@Override
	public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {

		//上一页满10条时加载下一页，否则没有更多数据。
		if (listsize == 10) {
			// A full page of 10 suggests more rows, so the next page is requested; for example, 10
			// rows on page 2 leads to a request for page 3. A page of 7 rows ends paging.
			// Returning true leaves the loading-more state for the response callbacks to end.
			pageIndex++;

			IncomeList();
			return true;
		} else {
			CustomToast.show("无更多数据");
			mRefreshLayout.endLoadingMore();
			// The loading-more state is ended here because no request will end it.
			return false;
		}
	}

	//重置页面
	private void resetPageData(){
		pageIndex = 1;
		// Nulling both the list and the adapter makes the next showList call take its first branch
		// and build a new adapter over the fresh page.
		list = null;
		commAdapter = null;
		// Clearing the adapter empties the visible list at once, before the request returns.
		lv_income.setAdapter(null);

		IncomeList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back_income://返回
				finish();
				break;
			case R.id.tv_tx_income:
				Intent intent = new Intent(this, WithDrawalsActivity.class);
				// Passes the balance exactly as displayed, a string with two decimals, not a
				// number.
				intent.putExtra("totalmoney", tv_totalmoney_income.getText().toString().trim());
				startActivity(intent);
				break;
			case R.id.ll_startime_income:
				goToChooseStarDate(tv_startime_income);
				break;
			case R.id.ll_endtime_income:
				goToChooseEndDate(tv_endtime_income);
				break;
		}
	}

	/**
	 * Parses a yyyy-MM-dd label to epoch milliseconds at midnight in the default time zone. Text
	 * that cannot be parsed yields 0, the epoch, after the stack trace is printed.
	 */
	public Long getTime(String user_time) {
		long l = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date d;
		try {
			d = sdf.parse(user_time);
			l = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}

	protected void goToChooseStarDate(final TextView tv) {

		// One popup is created lazily and shared with goToChooseEndDate. Each call replaces its
		// time listener, so the chooser that opened it last decides which label the picked date
		// goes to.
		if (datePickerPopWin == null) {
			datePickerPopWin = new DatePickerPopWin(this, 0);
			datePickerPopWin.setDayView();
			datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
		}
		datePickerPopWin.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(String dateDesc) {

				// A start date equal to the end date is accepted. A later start date is refused
				// and the label is left unchanged.
				if (getTime(dateDesc) <= getTime(tv_endtime_income.getText().toString())) {
					tv.setText(dateDesc);
					tv.setTextColor(getResources().getColor(R.color.black1));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

					resetPageData();
				} else {
					CustomToast.show("起始时间不能大于结束时间");
				}
			}
		});
		datePickerPopWin.setOnDismissListener(dismissListener);
		// The window is dimmed while the picker is open; dismissListener sets the alpha back to 1
		// when it closes.
		setAlpha(0.5f);
		datePickerPopWin.showAtLocation(tv_startime_income, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	protected PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {
			setAlpha(1f);
		}
	};

	protected void goToChooseEndDate(final TextView tv) {

		if (datePickerPopWin == null) {
			datePickerPopWin = new DatePickerPopWin(this, 0);
			datePickerPopWin.setDayView();
			datePickerPopWin.setAnimationStyle(R.style.popwin_anim_style);
		}
		datePickerPopWin.setOnTimeSetListener(new OnTimeSetListener() {
			@Override
			public void onTimeSet(String dateDesc) {
				// An end date equal to the start date is accepted, which allows a single-day
				// range.
				if (getTime(dateDesc) >= getTime(tv_startime_income.getText().toString())) {
					tv.setText(dateDesc);
					tv.setTextColor(getResources().getColor(R.color.black1));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					resetPageData();
				} else {
					CustomToast.show("结束时间不能小于起始时间");
				}
			}
		});
		datePickerPopWin.setOnDismissListener(dismissListener);
		setAlpha(0.5f);
		// The start label is the anchor here as well; with bottom gravity it only supplies the
		// window to attach to, not the position.
		datePickerPopWin.showAtLocation(tv_startime_income, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	private void IncomeList() {
		getlDialog().show();
		Map<String, String> map = VolleyUtil.getRequestMap(this);
		// The request token comes from the stored user info, so a logged-in user is required.
		map.put("token", LocalData.getInstance().getUserInfo().getToken());
		// A start and end of the same day become that day at 00:00:00 through 23:59:59, covering
		// the whole day.
		map.put("start_time", tv_startime_income.getText().toString().trim() + " 00:00:00");
		map.put("end_time", tv_endtime_income.getText().toString().trim() + " 23:59:59");
		map.put("page", pageIndex + "");
		map.put("page_size", "10");

		VolleyUtil.postObjectApi("https://www.api-host.example/api/web/index.php/v1shop/money/log", map,
				new TypeToken<DataResult<InComeInfo>>() {
				}.getType(),
				new ResponseListener<DataResult<InComeInfo>>() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						getlDialog().dismiss();
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						showVolleyError(volleyError);
						// Undoing the increment from load-more means the next load-more asks for
						// the same page again; page 1 is never decremented.
						if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
					}

					@Override
					public void onResponse(DataResult<InComeInfo> getIncomeInfoDataResult) {
						getlDialog().dismiss();
						mRefreshLayout.endRefreshing();
						mRefreshLayout.endLoadingMore();
						if (getIncomeInfoDataResult == null) {
							CustomToast.show(getString(R.string.http_request_fail));
							if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
						} else if (200 == getIncomeInfoDataResult.getStatus()) {
							// Reset before the check below, so an empty or missing list leaves 0
							// and the next load-more reports that there is no more data.
							listsize = 0;// 这一页为空时即没有更多数据
							DecimalFormat df = new DecimalFormat("0.00");
							// Amounts arrive as strings and are shown with two decimals, for
							// example "12.5" becomes "12.50". Only the outgoing total gets a text
							// prefix.
							tv_outmoney_income.setText("支出：" + df.format(Double.parseDouble(getIncomeInfoDataResult.getData().getOut_money())));
							tv_inmoney_income.setText(df.format(Double.parseDouble(getIncomeInfoDataResult.getData().getIn_money())));
							tv_totalmoney_income.setText(df.format(Double.parseDouble(getIncomeInfoDataResult.getData().getMoney())));
							if (getIncomeInfoDataResult.getData().getList() != null && getIncomeInfoDataResult.getData().getList().size() > 0) {
								listsize = getIncomeInfoDataResult.getData().getList().size();
								showList(getIncomeInfoDataResult.getData().getList());
							}

						} else if (100 == getIncomeInfoDataResult.getStatus()) {
							// Status 100 goes to login without adjusting pageIndex.
							toLogin();
						} else {
							CustomToast.show(getIncomeInfoDataResult.getMessage());
							if (pageIndex > 1) pageIndex--;// 这一页没有取到，下次仍取这一页
						}
					}
				});
	}

	/**
	 * The first page after a reset builds the adapter directly over mod. Later pages are appended
	 * into list and the adapter is told about the change. If list is empty, mod replaces it.
	 */
	private void showList(ArrayList<InComeInfo.InComeListInfo> mod) {
		if(commAdapter == null){
			list = mod;
			commAdapter = new CommonAdapter<InComeInfo.InComeListInfo>(IncomeActivity.this, list,
					R.layout.item_income) {

				@Override
				public void convert(ViewHolder holder, InComeInfo.InComeListInfo inComeListInfo) {
					holder.setText(R.id.tv_title_income, inComeListInfo.getRemark());
					holder.setText(R.id.tv_time_income, inComeListInfo.getCreate_time());

					// An is_in_out of "1" marks income, shown with "+" in orange; any other value
					// is shown with "-" in black.
					if (inComeListInfo.getIs_in_out().equals("1")){
						holder.setText(R.id.tv_price_income, "+" + inComeListInfo.getChange_price());
						holder.setTextcolor(R.id.tv_price_income, getResources().getColor(R.color.orange));
					}else {
						holder.setText(R.id.tv_price_income, "-" + inComeListInfo.getChange_price());
						holder.setTextcolor(R.id.tv_price_income, getResources().getColor(R.color.black1));
					}
				}
			};
			lv_income.setAdapter(commAdapter);
		} else {

			if(list != null && list.size() != 0) {

				for (int i = 0; i < mod.size(); i++) {
					list.add(mod.get(i));
				}
			} else {
				list = mod;
			}

			// The adapter receives the same list object, so appended rows appear after this
			// refresh.
			commAdapter.onDateChange(list);
		}
	}
}
