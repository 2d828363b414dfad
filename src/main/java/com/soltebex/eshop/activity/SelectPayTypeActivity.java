/*
 * Payment-method screen for the order total given in the totalallprice extra. It copies the
 * pending order list from MyApplication and fetches which payment options are enabled, then shows
 * two fixed entries whose flags come from that response. Tapping the first row posts the order
 * list to the server. The returned pay string is run through the Alipay PayTask on a background
 * thread, and the raw result comes back to the main thread through mHandler, which sorts it into
 * success, pending or failure. Only success opens MainActivity and sends the loginreceiver
 * broadcast.
 */
package com.soltebex.eshop.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.soltebex.eshop.R;
import com.soltebex.eshop.adapter.PayTypeListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.PayType;
import com.soltebex.eshop.utils.CommonUtil;
import com.soltebex.eshop.utils.CustomerDialog;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.PayResult;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayTypeActivity extends BaseActivity implements
		OnItemClickListener {
	private ListView paytype_listview;
	private static final String TAG = SelectPayTypeActivity.class
			.getSimpleName();
	/**
	 * Backs the adapter. It is filled only in getPayTypeData, with Alipay at index 0 and the
	 * second method at index 1, the order onItemClick relies on.
	 */
	private List<PayType> datalist = new ArrayList<PayType>();
	private PayTypeListAdapter adapter;
	private Context mContext;
	private CustomerDialog dialog;
	private TextView machine_paytotal;
	/**
	 * Copy of the application's order data, serialized into orderList when paying.
	 */
	private List<AlipayData> alipayData = new ArrayList<AlipayData>();

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setTitleText("支付方式");
		setBackViewVisiable(true);
		setBackViewOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_selectpaytype);
		MyApplication.getInstance().add(this);
		mContext = this;
		initView();
		initData();
	}

	private void initData() {
		// Cleared first, then refilled, so the list holds a fresh copy of the current application
		// data.
		alipayData.clear();
		alipayData.addAll(MyApplication.getInstance().getAlipayData());
		// The adapter starts on an empty list; rows appear only after notifyDataSetChanged in the
		// fetch result.
		adapter = new PayTypeListAdapter(this, datalist,
				R.layout.activity_paytype_choose_item);
		paytype_listview.setAdapter(adapter);
		getPayTypeData();
	}

	private void initView() {
		machine_paytotal = (TextView) findViewById(R.id.machine_paytotal);
		paytype_listview = (ListView) findViewById(R.id.paytype_listview);
		paytype_listview.setOnItemClickListener(this);
		// The extra must be a numeric string; otherwise parseDouble throws NumberFormatException
		// during onCreate.
		machine_paytotal.setText("￥"
				+ CommonUtil.formatincometext(Double.parseDouble(getIntent()
						.getStringExtra("totalallprice"))));
	}

	private void getPayTypeData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		HttpRequest.getInstance().get(this, "http://203.0.113.10/eshop-web/api/pay/getPaymentInit", map,
				true, TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResult(JSONObject result) {
						try {
							// Entries are added before the flags are parsed, so their positions 0
							// and 1 are fixed whatever the response holds.
							datalist.add(new PayType("0", "支付宝支付", "支付宝安全支付",
									0));
							datalist.add(new PayType("1", "米多米支付", "米多米快捷支付",
									0));

								// A flag value that is not numeric throws NumberFormatException;
								// the catch then skips notifyDataSetChanged.
								datalist.get(0).flag =
												Integer.parseInt(StringUtils.josnExist(result.getJSONObject("data"), "alipay_flag"));
								datalist.get(1).flag =
												Integer.parseInt(StringUtils.josnExist(result.getJSONObject("data"), "mdmpay_flag"));

							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/** 取消网络请求 **/
	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only position 0 has a case; a tap on position 1 does nothing.
		switch (position) {
		case 0:
			payByAlipay();
			break;
		}
	}

	/**
	 * The "what" value that marks messages carrying a pay result.
	 */
	private static final int SDK_PAY_FLAG = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Parses the raw result string; its resultStatus alone selects the branch below.
				PayResult payResult = new PayResult((String) msg.obj);
				Log.e("payResult==", "==" + payResult);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					showToast(SelectPayTypeActivity.this, "支付成功");
					// Success opens MainActivity with checkedId 3, closes this screen, then sends
					// the loginreceiver broadcast.
					Intent intent = new Intent(SelectPayTypeActivity.this,
							MainActivity.class);
					intent.putExtra("checkedId",3);
					startActivity(intent);
					finish();
					Intent loginintent = new Intent(
							"com.soltebex.eshop.loginreceiver");
					sendBroadcast(loginintent);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						showToast(SelectPayTypeActivity.this, "支付确认中");
					} else {
						showToast(SelectPayTypeActivity.this, "支付失败");
					}
				}
				break;
			default:
				break;
			}
		};
	};

	private void payByAlipay() {
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("token", MyApplication.getInstance().getCurrentUser().token);
			// The list goes through Gson, then JSONArray, then back to a string. A JSONException
			// is only printed, and the request is still sent, with the token but without
			// orderList.
			map.put("orderList", new JSONArray(gson.toJson(alipayData)).toString());
		} catch (JSONException e) {
			 e.printStackTrace();
		}
		HttpRequest.getInstance().jsonobjectpost(this,
				"http://203.0.113.10/eshop-web/api/pay/payByAlipay", map, true, TAG, true,
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						try {
							// The "data" field is the pay string handed unchanged to PayTask.pay.
							final String payInfo = StringUtils.josnExist(result, "data");
							Runnable payRunnable = new Runnable() {
								@Override
								public void run() {
									// PayTask.pay blocks until the payment flow ends, so it runs
									// on its own thread rather than the UI thread.
									PayTask alipay = new PayTask(
											SelectPayTypeActivity.this);
									String result = alipay.pay(payInfo, true);
									Message msg = new Message();
									msg.what = SDK_PAY_FLAG;
									msg.obj = result;
									// Posts the result to mHandler on the main thread with what
									// set to SDK_PAY_FLAG.
									mHandler.sendMessage(msg);
								}
							};
							// 必须异步调用
							Thread payThread = new Thread(payRunnable);
							payThread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

}
