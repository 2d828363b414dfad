/*
 * Shows shipment tracking for one order. It posts the id from the orderid extra with the user's
 * token, appends the returned tracking entries to data for LogiticsListAdapter, and writes the
 * carrier, waybill number and a state label into three header text views. Two ViewStubs supply an
 * empty-result view and a network-error view, and each inflate/dismiss pair switches between one
 * of them and the list. initView wires the views and the adapter before initData starts the fetch,
 * and the error view's retry link calls initData again.
 */
package com.soltebex.eshop.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.LogiticsListAdapter;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.entity.Logitics;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.eshop.view.MyListView;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SelectLogiticsActivity extends BaseActivity {
	private static final String TAG = SelectLogiticsActivity.class
			.getSimpleName();
	private MyListView listView;
	private LogiticsListAdapter adapter;
	/**
	 * Passed to LogiticsListAdapter; the response callback only appends to it, and the adapter is
	 * notified afterwards.
	 */
	private List<Logitics> data = new ArrayList<Logitics>();

	private TextView logitics_state;
	private TextView logitics_name;
	private TextView logitics_ordernumber;

	private ViewStub nodata_stub;
	private View nodataview;
	private ViewStub systemerror_stub;
	private View systemerrorview;

	/**
	 * Hides the list and shows the error view, inflating the stub on first use since a ViewStub
	 * can be inflated only once.
	 */
	private void systemErrorInflate() {
		listView.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			systemerrorview = systemerror_stub.inflate();
		}
	}

	/**
	 * Restores the list; a null systemerrorview means the error view was never shown, so there is
	 * nothing to hide.
	 */
	private void systemErrorDismiss() {
		listView.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}

	private void noDataInflate() {
		listView.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			nodataview = nodata_stub.inflate();
		}
	}

	private void noDataDismiss() {
		listView.setVisibility(View.VISIBLE);
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(true);
		setTitleText("查看物流");
		setBackViewVisiable(true);
		setBackViewOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_selectlogitics);
		MyApplication.getInstance().add(this);
		initView();
	}

	private void initData() {
		getLogiticsList(true);
	}

	private void initView() {
		logitics_state = (TextView) this.findViewById(R.id.logitics_state);
		logitics_name = (TextView) this.findViewById(R.id.logitics_name);
		logitics_ordernumber = (TextView) this
				.findViewById(R.id.logitics_ordernumber);
		nodata_stub = (ViewStub) findViewById(R.id.no_data_layout);
		systemerror_stub = (ViewStub) findViewById(R.id.system_error_layout);
		listView = (MyListView) this.findViewById(R.id.logitics_lines);
		adapter = new LogiticsListAdapter(SelectLogiticsActivity.this, data,
				R.layout.activity_selectlogitics_item);
		listView.setAdapter(adapter);
		// Called last so the adapter and both stub references exist before any response can
		// arrive.
		initData();
	}

	/**
	 * The request is tagged TAG so onCancelHttpRequest can cancel it; isShow is passed unchanged
	 * as the fourth argument of HttpRequest.get.
	 */
	private void getLogiticsList(boolean isShow) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", MyApplication.getInstance().getCurrentUser().token);
		map.put("id", getIntent().getStringExtra("orderid"));
		HttpRequest.getInstance().get(SelectLogiticsActivity.this,
				"http://203.0.113.10/lbt-eshop-web/api/getExpressInfo/get", map, isShow,
				TAG, Method.POST, true, new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						Gson gson = new Gson();
						try {
							// The response's data field is an object whose own data array holds
							// the tracking entries. The list branch runs when that field's text is
							// neither [] nor null, or when entries are already loaded.
							if (!StringUtils.isEqual(result.getString("data")
									.toString(), "[]")
									&& !StringUtils.isEqual(result.getString(
											"data").toString(), "null")
									|| data.size() != 0) {
								Type listType = new TypeToken<LinkedList<Logitics>>() {
								}.getType();
								LinkedList<Logitics> list = gson.fromJson(
										result.getJSONObject("data")
												.getJSONArray("data")
												.toString(), listType);
								if (list.size() > 0) {
									for (Logitics bean : list) {
										data.add(bean);
									}
								}
								noDataDismiss();
								systemErrorDismiss();
							} else {
								// noDataInflate assigns nodataview on its first call, so the
								// lookups below find a view. The empty view shows the server's
								// message text and a link to MainActivity.
								noDataInflate();
								systemErrorDismiss();
								ImageView nodata_img = (ImageView) nodataview
										.findViewById(R.id.nodata_img);
								nodata_img
										.setImageResource(R.drawable.icon_emptyorder);
								TextView nodata_desc = (TextView) nodataview
										.findViewById(R.id.nodata_desc);
								nodata_desc.setText(StringUtils.josnExist(
										result, "message"));
								TextView nodata_see = (TextView) nodataview
										.findViewById(R.id.nodata_see);
								nodata_see
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												startActivity(new Intent(
														SelectLogiticsActivity.this,
														MainActivity.class));
											}
										});
							}
							adapter.notifyDataSetChanged();
							// state is read from the data object. A non-numeric value makes
							// parseInt throw, which skips the carrier and number updates below,
							// and a number outside 0 to 7 leaves the label unchanged; for example,
							// state 3 selects the fourth label.
							switch (Integer.parseInt(StringUtils.josnExist(
									result.getJSONObject("data"), "state"))) {
							case 0:
								logitics_state.setText("在途中");
								break;
							case 1:
								logitics_state.setText("已揽收");
								break;
							case 2:
								logitics_state.setText("疑难");
								break;
							case 3:
								logitics_state.setText("已签收");
								break;
							case 4:
								logitics_state.setText("退签");
								break;
							case 5:
								logitics_state.setText("同城派送中");
								break;
							case 6:
								logitics_state.setText("退回");
								break;
							case 7:
								logitics_state.setText("转单");
								break;
							}
							// If data is not a JSON object, getJSONObject throws and these header
							// updates are skipped by the catch.
							logitics_name.setText(StringUtils.josnExist(
									result.getJSONObject("data"), "com"));
							logitics_ordernumber.setText(StringUtils
									.josnExist(result.getJSONObject("data"),
											"nu"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network failure the error view replaces the list, and its
						// codeerror_login link retries through initData.
						systemErrorInflate();
						TextView login_tv = (TextView) systemerrorview
								.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								initData();
							}
						});
					}
				});

	}

	@Override
	protected void onCancelHttpRequest() {
		// Cancels pending requests issued under TAG when BaseActivity asks for it.
		HttpRequest.getInstance().cancelPendingRequests(TAG);

	}

}
