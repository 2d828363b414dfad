/*
 * Fetches a list of rush-buy items of type "1" into a RecyclerView and runs their countdowns
 * through a shared timer manager. setContentView looks up the views, then initData builds the
 * adapter over the shared data list, starts its observable and fetches. A successful response
 * numbers the new items, resets the timer manager, hands it the list and restarts the countdown.
 * An empty first response shows a no-data view, and an error shows a system-error view whose retry
 * runs initData again. index is never changed in this class, so every fetch asks for offset "0".
 */
package com.soltebex.eshop.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.MainActivity;
import com.soltebex.eshop.adapter.PrepareRushBuyResultAdapter;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.cutdown.PrepareRushBuyCountDownTimerManager;
import com.soltebex.eshop.entity.RushBuy;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.eshop.utils.StringUtils;
import com.soltebex.interfaces.HttpRequestCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PrePareRushBuyListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = PrePareRushBuyListFragment.class
			.getSimpleName();
	private View rootView;
	private ViewStub systemerror_stub;
	private View systemerrorview;
	private ViewStub nodata_stub;
	private View nodataview;
	/**
	 * Shared with the adapter and with the countdown manager, so clearing or appending here
	 * changes what both see.
	 */
	private List<RushBuy> data = new ArrayList<RushBuy>();
	private String index = "0";
	private RecyclerView rushbuy_recyclerview;
	private PrepareRushBuyResultAdapter prepareadapter;

	/**
	 * The stub inflates only once, and later calls re-show the cached view.
	 */
	private void systemErrorInflate() {
		rushbuy_recyclerview.setVisibility(View.GONE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.VISIBLE);
		} else {
			systemerrorview = systemerror_stub.inflate();
		}
	}

	private void systemErrorDismiss() {
		rushbuy_recyclerview.setVisibility(View.VISIBLE);
		if (systemerrorview != null) {
			systemerrorview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setTitle() {
		setHeadViewVisiable(false);
	}

	private void noDataInflate() {
		rushbuy_recyclerview.setVisibility(View.GONE);
		if (nodataview != null) {
			nodataview.setVisibility(View.VISIBLE);
		} else {
			nodataview = nodata_stub.inflate();
		}
	}

	private void noDataDismiss() {
		if (nodataview != null) {
			nodataview.setVisibility(View.GONE);
		}
		rushbuy_recyclerview.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	protected View setContentView(Context ctx) {
		rootView = LayoutInflater.from(ctx).inflate(
				R.layout.fragment_preparerushbuy_listview, null, false);
		initView();
		initData();
		return rootView;
	}

	/**
	 * Sends only the offset and type "1", with no user id or token. Results are appended, and
	 * initData clears data before each call.
	 */
	private void getRushBuyList(boolean isShow, String index) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("begin", index);
		map.put("type", "1");
		HttpRequest.getInstance().get(getActivity(),
				"http://203.0.113.10/lbt-eshop-web/api/rob/rushingPurchase", map, isShow, TAG, Request.Method.POST, false,
				new HttpRequestCallback<JSONObject>() {
					@Override
					public void onResult(JSONObject result) {
						Gson gson = new Gson();
						try {
							// The no-data view appears only when the server returns exactly "[]"
							// and nothing is loaded yet.
							if (StringUtils.isEqual(result.getString("data"),
									"[]") && data.size() == 0) {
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
														getActivity(),
														MainActivity.class));
											}
										});

							} else {
								Type listType = new TypeToken<LinkedList<RushBuy>>() {
								}.getType();
								LinkedList<RushBuy> list = gson.fromJson(result
										.getJSONArray("data").toString(),
										listType);
								if (list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										RushBuy rushBuy = list.get(i);
										// Each item is numbered by its position in this response.
										// Three items get 0, 1 and 2, which match their positions
										// in data because data was empty before the fetch.
										rushBuy.refreshrushbuyid = i;
										data.add(rushBuy);
									}
									// Old timers are cleared before the adapter rebinds and before
									// the manager gets the new list and starts counting again.
									PrepareRushBuyCountDownTimerManager
											.getInstance().clearTimers();
									prepareadapter.notifyDataSetChanged();
									// 设置刷新数据集合
									PrepareRushBuyCountDownTimerManager
											.getInstance().setDatas(data);
									PrepareRushBuyCountDownTimerManager
											.getInstance().startCountDown();
								}
								noDataDismiss();
								systemErrorDismiss();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						systemErrorInflate();
						TextView login_tv = (TextView) systemerrorview
								.findViewById(R.id.codeerror_login);
						login_tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Retry rebuilds everything: it clears data, creates a new
								// adapter, starts its observable again and refetches.
								initData();
							}
						});

					}
				});

	}

	/**
	 * Creates a fresh adapter and layout manager on every call, so a retry replaces the old
	 * adapter rather than reusing it.
	 */
	private void initData() {
		data.clear();
		prepareadapter = new PrepareRushBuyResultAdapter(getActivity(), data);
		rushbuy_recyclerview.setLayoutManager(new LinearLayoutManager(
				getActivity()));
		rushbuy_recyclerview.setAdapter(prepareadapter);
		prepareadapter.startObservable();
		getRushBuyList(true, index);
	}

	private void initView() {
		systemerror_stub = (ViewStub) rootView
				.findViewById(R.id.system_error_layout);
		nodata_stub = (ViewStub) rootView.findViewById(R.id.no_data_layout);
		rushbuy_recyclerview = (RecyclerView) rootView.findViewById(R.id.rushbuy_recyclerview);
	}

	@Override
	protected void onCancelHttpRequest() {
		HttpRequest.getInstance().cancelPendingRequests(TAG);
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
