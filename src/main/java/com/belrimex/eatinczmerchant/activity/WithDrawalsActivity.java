/*
 * Lets a merchant request a cash withdrawal to a bank card. onCreate starts two requests: one
 * loads the selectable banks into bankList, and the other loads the withdrawable amount into
 * presentedMoney and displays it. Tapping the bank field opens a wheel picker filled from
 * bankList, which records bank_code and the bank name. Tapping submit checks the form against
 * presentedMoney, then posts the apply request and closes the screen on success. Each request
 * shows the loading dialog, dismisses it on both response and error, and treats status 200 as
 * success.
 */
package com.belrimex.eatinczmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrimex.eatinczmerchant.R;
import com.belrimex.eatinczmerchant.base.BaseActivity;
import com.belrimex.eatinczmerchant.constant.BaseConstant;
import com.belrimex.eatinczmerchant.mod.BankInfo;
import com.belrimex.eatinczmerchant.mod.DataResult;
import com.belrimex.eatinczmerchant.mod.LocalData;
import com.belrimex.eatinczmerchant.mod.PresentedMoneyInfo;
import com.belrimex.eatinczmerchant.mod.UserInfo;
import com.belrimex.view.CustomToast;
import com.belrimex.volley.net.ResponseListener;
import com.belrimex.volley.net.VolleyUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * eatinczmerchant 提现
 */
public class WithDrawalsActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Empty until the bank-list request returns a non-empty list; both the picker entries and its
	 * position lookups read from it.
	 */
	private ArrayList<BankInfo> bankList = new ArrayList<>();
	private EditText et_bankcard_tx, et_bankcardname_tx;// 银行卡号/持卡人姓名
	private EditText et_money_tx;// 提现金额
	private TextView tv_bank_tx;// 选择银行
	private TextView tv_money_tx, tv_rule_tx;
	private Button bt_tx;
	/**
	 * Upper bound for a withdrawal. It stays 0 until the amount request succeeds, so any positive
	 * amount is refused before that.
	 */
	private double presentedMoney;

	/**
	 * Bank id chosen in the picker and sent as bank_code; empty until a bank is picked.
	 */
	private String bank_code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawals);
		initView();
		// The two requests are sent without waiting for each other. Each one shows and dismisses
		// the loading dialog from getlDialog.
		GetBankList();
		PresentedMoney();
	}

	private void initView() {
		setTitleBack();
		setTitleName("提现");
		setTitleSubmit("提现记录", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(WithDrawalsActivity.this,
						WithDrawalsListActivity.class);
				startActivity(intent);
			}
		});

		et_money_tx = (EditText) findViewById(R.id.et_money_tx);
		et_money_tx.setFilters(new InputFilter[] { new BaseConstant.EditInputFilter(
				et_money_tx) });
		et_bankcard_tx = (EditText) findViewById(R.id.et_bankcard_tx);
		et_bankcardname_tx = (EditText) findViewById(R.id.et_bankcardname_tx);
		tv_bank_tx = (TextView) findViewById(R.id.tv_bank_tx);
		tv_money_tx = (TextView) findViewById(R.id.tv_money_tx);
		tv_rule_tx = (TextView) findViewById(R.id.tv_rule_tx);
		bt_tx = (Button) findViewById(R.id.bt_tx);

		bt_tx.setOnClickListener(this);
		tv_bank_tx.setOnClickListener(this);
		tv_rule_tx.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_tx:
			gotoSubmit();
			break;
		case R.id.tv_rule_tx:
			Intent intent = new Intent(WithDrawalsActivity.this,
					WebActivity.class);
			intent.putExtra("url", "http://shop.example/web/rules.html");
			intent.putExtra("titleName", "提现规则");
			startActivity(intent);
			break;
		case R.id.tv_bank_tx:
			// Picker entries are built in bankList order, so the chosen position indexes bankList
			// directly for both the code and the name.
			if (bankList.size() > 0) {
				ArrayList<String> list = new ArrayList<>();
				for (int i = 0; i < bankList.size(); i++) {
					list.add(bankList.get(i).getValue());
				}
				BaseConstant.alertBottomWheelOption(WithDrawalsActivity.this, list,
						new BaseConstant.OnWheelViewClick() {
							@Override
							public void onClick(View view, int postion) {
								// Code and visible name are set together here, so the bank name
								// checked in gotoSubmit comes with its matching code.
								bank_code = bankList.get(postion).getId();
								tv_bank_tx
										.setText(bankList.get(postion).getValue());
							}
						});
			} else {
				// Shown when the bank request failed or returned no banks.
				CustomToast.show("没有获取到银行信息");
			}
			break;
		}
	}

	private void gotoSubmit() {
		// Checks run in form order and stop at the first empty field, so only one message shows
		// per tap.
		if (et_bankcard_tx.getText().toString().trim().length() == 0) {
			CustomToast.show("请输入银行卡号");
			return;
		}
		if (tv_bank_tx.getText().toString().trim().length() == 0) {
			CustomToast.show("请选择所属银行");
			return;
		}
		if (et_bankcardname_tx.getText().toString().trim().length() == 0) {
			CustomToast.show("请输入持卡户名");
			return;
		}
		if (et_money_tx.getText().toString().trim().length() == 0) {
			CustomToast.show("请输入提现金额");
			return;
		}

		// Parsed only after the emptiness check, e.g. "12.50" becomes 12.5.
		double moneyEnt = Double.valueOf(et_money_tx.getText().toString()
				.trim());

		// Catches inputs such as "0" or "0.00", which parse to exactly 0.0.
		if(moneyEnt == 0){
			CustomToast.show("提现金额要大于0");
			return;
		}

		// For example, with presentedMoney at 100.0, entering 100 passes and 100.01 is refused.
		if (moneyEnt > presentedMoney) {
			CustomToast.show("提现金额不能大于可提现金额");
			return;
		}

		WithDrawalsApply();

	}

	private void GetBankList() {
		getlDialog().show();
		Map<String, String> map = VolleyUtil.getRequestMap(this);
		UserInfo user = LocalData.getInstance().getUserInfo();
		map.put("token", user.getToken());
		String url = "https://shop.example/api/web/index.php/v1shop/shop-account-out/bank-list";
		Type type = new TypeToken<DataResult<ArrayList<BankInfo>>>() {
		}.getType();
		VolleyUtil.postObjectApi(url, map, type,
				new ResponseListener<DataResult<ArrayList<BankInfo>>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						showVolleyError(error);
					}

					@Override
					public void onResponse(DataResult<ArrayList<BankInfo>> result) {
						getlDialog().dismiss();
						if (result == null) {
							CustomToast.show(getString(R.string.http_request_fail));
							return;
						}
						// A null or empty list keeps the earlier bankList, so the picker then
						// reports that no bank info was received.
						if (200 == result.getStatus()) {
							if (result.getData() != null
									&& result.getData().size() > 0) {
								bankList = result.getData();
							}
						} else if (100 == result.getStatus()) {// token验证失败
							toLogin();
						} else if (100 != result.getStatus()) {
							CustomToast.show(result.getMessage());
						}
					}

				});
	}

	private void PresentedMoney() {
		getlDialog().show();
		Map<String, String> map = VolleyUtil.getRequestMap(this);
		UserInfo user = LocalData.getInstance().getUserInfo();
		map.put("token", user.getToken());
		String url = "https://shop.example/api/web/index.php/v1shop/shop-account-out/presented-money";
		Type type = new TypeToken<DataResult<PresentedMoneyInfo>>() {
		}.getType();
		VolleyUtil.postObjectApi(url, map, type,
				new ResponseListener<DataResult<PresentedMoneyInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						showVolleyError(error);
					}

					@Override
					public void onResponse(DataResult<PresentedMoneyInfo> result) {
						getlDialog().dismiss();
						if (result == null) {
							CustomToast.show(getString(R.string.http_request_fail));
							return;
						}
						if (200 == result.getStatus()) {
							if (result.getData() != null) {
								// A null or empty money string counts as 0 rather than being
								// parsed.
								if (result.getData().getMoney() != null
										&& !result.getData().getMoney()
												.equals("")) {
									presentedMoney = Double.valueOf(result
											.getData().getMoney());
								} else {
									presentedMoney = 0;
								}
								// Shows the parsed double, so a money string "88" displays as
								// 88.0元.
								tv_money_tx.setText("截止本月前可提现金额"
										+ presentedMoney + "元");
							}
						} else if (100 == result.getStatus()) {// token验证失败
							toLogin();
						} else {
							CustomToast.show(result.getMessage());
						}
					}

				});
	}

	private void WithDrawalsApply() {
		getlDialog().show();
		Map<String, String> map = VolleyUtil.getRequestMap(this);
		UserInfo user = LocalData.getInstance().getUserInfo();
		map.put("token", user.getToken());
		// Values are sent trimmed; money goes as the typed string, not the parsed double.
		map.put("bank_number", et_bankcard_tx.getText().toString().trim());
		map.put("bank_code", bank_code);
		map.put("name", et_bankcardname_tx.getText().toString().trim());
		map.put("money", et_money_tx.getText().toString().trim());
		String url = "https://shop.example/api/web/index.php/v1shop/shop-account-out/apply";
		Type type = new TypeToken<DataResult<UserInfo>>() {
		}.getType();
		VolleyUtil.postObjectApi(url, map, type,
				new ResponseListener<DataResult<UserInfo>>() {

					@Override
					public void onErrorResponse(VolleyError error) {
						getlDialog().dismiss();
						showVolleyError(error);
					}

					@Override
					public void onResponse(DataResult<UserInfo> result) {
						getlDialog().dismiss();
						if (result == null) {
							CustomToast.show(getString(R.string.http_request_fail));
							return;
						}
						// Only 200 closes the screen. Any other status, 100 included, just shows
						// the server message and keeps the form open for another try.
						if (200 == result.getStatus()) {
							CustomToast.show("提交成功");
							finish();
						} else {
							CustomToast.show(result.getMessage());
						}
					}

				});
	}

}
